/*
 * Pairs a mask string with a length; both are set once in the constructor and only read afterward.
 */
package br.com.norvolin.restfull.util;

public class ItemMask {
    private String mask;
    private int length;

    public ItemMask(String mask, int length){
        this.mask = mask;
        this.length = length;
    }

    public String getMask() {
        return mask;
    }

    public int getLength() {
        return length;
    }
}
