/*
 * Holds one mutable boolean flag behind a getter and setter.
 */
package br.com.mv.checkin.model;

public class Active {

    private boolean isActive;

    public boolean isIsActive() {
        return isActive;
    }

    public void setIsActive(boolean active) {
        isActive = active;
    }
}
