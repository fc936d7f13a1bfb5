/*
 * Holds a single active flag, with a getter and a setter.
 */
package br.com.norvolin.restfull.model;

public class Active {
    private boolean isActive;

    public boolean isIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }
}
