/*
 * Immutable pair of a mask string and a length, set once in the constructor and only read
 * afterwards.
 */
package br.com.mv.checkin.util.masks;

public class ItemMask {
    private int length;
    private String mask;

    public ItemMask(String mask, int length) {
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
