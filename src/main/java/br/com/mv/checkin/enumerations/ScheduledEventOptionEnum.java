package br.com.mv.checkin.enumerations;

/**
 * Enum para definir quais tipos de index serao utilizados na interface de agendamento.
 */
public enum ScheduledEventOptionEnum {
	/**
	 *  Servico Medicos, Cursos
     */
	SERVICE,
	/**
	 * Plano de saude
     */
	HEALTH_PLAN,
	/**
	 * Medico
     */
	DOCTOR,
	/**
	 * Local de realizacao do servico
     */
	UNIT
}
