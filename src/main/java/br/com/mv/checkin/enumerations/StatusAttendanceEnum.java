/*
 * Twelve status constants in two naming styles; valueOf matches names exactly, case included.
 */
package br.com.mv.checkin.enumerations;

public enum StatusAttendanceEnum {
	SCHEDULED,
	CANCELED,
	REALIZED,
	NOT_ATTEND,
	FINISHED,
	RESCHEDULE,
	Solicitado,
	Cancelado,
	Agendado,
	Realizado,
	Marcado,
	Confirmado
}
