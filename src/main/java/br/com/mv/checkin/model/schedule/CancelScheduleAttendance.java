/*
 * Cancellation payload combining identifiers also found in AttendanceSchedule with the patient's
 * name, email and nrCelular.
 */
package br.com.mv.checkin.model.schedule;

public class CancelScheduleAttendance {

    public Long idCliente;

    public Long idMultiEmpresa;

    public String nomePaciente;

    public String emailPaciente;

    public String nrCelular;

    public Long idHorario;

    public Long idAgendamento;

    public String tpAgendamento;
}
