/*
 * Enum with a single constant, USUARIO, as the only author value.
 */
package br.com.mv.checkin.enumerations;

public enum AuthorOperation {
    USUARIO
}
