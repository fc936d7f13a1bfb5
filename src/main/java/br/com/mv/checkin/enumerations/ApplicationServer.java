/*
 * Lists the two application server kinds as enum constants.
 */
package br.com.mv.checkin.enumerations;

public enum ApplicationServer {
	CHECKIN, AGENDA_PRIVADO
}
