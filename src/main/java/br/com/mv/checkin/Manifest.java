/*
 * Holds the app's custom permission name as a string constant.
 */
package br.com.mv.checkin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.mv.checkin.permission.C2D_MESSAGE";
    }
}
