/*
 * Bean for a scheduled attendance whose private fields are reached only through getters and
 * setters, none of which validate or convert values. Its one piece of logic is getDateToCompare,
 * required by IPresentedCheckin, which turns the horarioAgendado string into a Date. The format a
 * caller passes to setHorarioAgendado therefore decides whether that method yields a value or
 * null. Identifiers are nullable Long wrappers, except idItemAgendamento, which is a String.
 */
package br.com.mv.checkin.model.schedule;

import br.com.mv.checkin.model.IPresentedCheckin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AttendanceSchedule implements IPresentedCheckin {
    private Long id;
    private Long idConvenio;
    private Long idPlano;
    private Long idAgendamento;
    private Long idMultiEmpresa;
    private Long idCliente;
    private String status;
    private String tpAgendamento;
    private Long idHorario;
    /**
     * Kept as a String while the other identifiers are Long, so nothing here checks that its
     * values are numeric.
     */
    private String idItemAgendamento;
    private Long idAgendamentoHospital;
    /**
     * The setter stores the given ScheduleUnit reference and the getter returns that same object,
     * so changes made through it show up in this schedule.
     */
    private ScheduleUnit unidade;
    private String nomePrestadorRecurso;
    private String especialidadeExame;
    /**
     * Must match dd/MM/yyyy/HH:mm:ss for getDateToCompare to produce a Date, and any other shape
     * yields null there.
     */
    private String horarioAgendado;
    private UserScheduleAttendance usuario;
    private String nomeConvenio;
    private String nomePlano;
    private Long idIntegrator;
    private String instrucaoExame;
    /**
     * Stored as a raw string, and unlike horarioAgendado it is never parsed in this class.
     */
    private String dtOperacao;
    private String autorOperacao;
    private String outroPaciente;
    private String statusAutorizacao;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTpAgendamento() {
        return tpAgendamento;
    }

    public void setTpAgendamento(String tpAgendamento) {
        this.tpAgendamento = tpAgendamento;
    }

    public String getIdItemAgendamento() {
        return idItemAgendamento;
    }

    public void setIdItemAgendamento(String idItemAgendamento) {
        this.idItemAgendamento = idItemAgendamento;
    }

    public ScheduleUnit getUnidade() {
        return unidade;
    }

    public void setUnidade(ScheduleUnit unidade) {
        this.unidade = unidade;
    }

    public String getNomePrestadorRecurso() {
        return nomePrestadorRecurso;
    }

    public void setNomePrestadorRecurso(String nomePrestadorRecurso) {
        this.nomePrestadorRecurso = nomePrestadorRecurso;
    }

    public String getEspecialidadeExame() {
        return especialidadeExame;
    }

    public void setEspecialidadeExame(String especialidadeExame) {
        this.especialidadeExame = especialidadeExame;
    }

    public String getHorarioAgendado() {
        return horarioAgendado;
    }

    /**
     * No format check happens here, so a bad value only shows up later as a null from
     * getDateToCompare.
     */
    public void setHorarioAgendado(String horarioAgendado) {
        this.horarioAgendado = horarioAgendado;
    }

    public Long getIdAgendamentoHospital() {
        return idAgendamentoHospital;
    }

    public void setIdAgendamentoHospital(Long idAgendamentoHospital) {
        this.idAgendamentoHospital = idAgendamentoHospital;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public UserScheduleAttendance getUsuario() {
        return usuario;
    }

    public void setUsuario(UserScheduleAttendance usuario) {
        this.usuario = usuario;
    }

    public Long getIdConvenio() {
        return idConvenio;
    }

    public void setIdConvenio(Long idConvenio) {
        this.idConvenio = idConvenio;
    }

    public Long getIdPlano() {
        return idPlano;
    }

    public void setIdPlano(Long idPlano) {
        this.idPlano = idPlano;
    }

    public String getNomeConvenio() {
        return nomeConvenio;
    }

    public void setNomeConvenio(String nomeConvenio) {
        this.nomeConvenio = nomeConvenio;
    }

    public String getNomePlano() {
        return nomePlano;
    }

    public void setNomePlano(String nomePlano) {
        this.nomePlano = nomePlano;
    }

    public Long getIdAgendamento() {
        return idAgendamento;
    }

    public void setIdAgendamento(Long idAgendamento) {
        this.idAgendamento = idAgendamento;
    }

    public Long getIdMultiEmpresa() {
        return idMultiEmpresa;
    }

    public void setIdMultiEmpresa(Long idMultiEmpresa) {
        this.idMultiEmpresa = idMultiEmpresa;
    }

    public Long getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(Long idCliente) {
        this.idCliente = idCliente;
    }

    public Long getIdHorario() {
        return idHorario;
    }

    public void setIdHorario(Long idHorario) {
        this.idHorario = idHorario;
    }

    public Long getIdIntegrator() {
        return idIntegrator;
    }

    public void setIdIntegrator(Long idIntegrator) {
        this.idIntegrator = idIntegrator;
    }

    public String getInstrucaoExame() {
        return instrucaoExame;
    }

    public void setInstrucaoExame(String instrucaoExame) {
        this.instrucaoExame = instrucaoExame;
    }

    public String getDtOperacao() {
        return dtOperacao;
    }

    public void setDtOperacao(String dtOperacao) {
        this.dtOperacao = dtOperacao;
    }

    public String getAutorOperacao() {
        return autorOperacao;
    }

    public void setAutorOperacao(String autorOperacao
    ) {
        this.autorOperacao = autorOperacao;
    }

    public String getOutroPaciente() {
        return outroPaciente;
    }

    public void setOutroPaciente(String outroPaciente) {
        this.outroPaciente = outroPaciente;
    }

    public String getStatusAutorizacao() {
        return statusAutorizacao;
    }

    public void setStatusAutorizacao(String statusAutorizacao) {
        this.statusAutorizacao = statusAutorizacao;
    }

    /**
     * Parses horarioAgendado with the pattern dd/MM/yyyy/HH:mm:ss: the date parts are split by
     * slashes, then one more slash comes before the time.
     */
    @Override
    public Date getDateToCompare() {

        // Starts null so that every failure path below still returns null.
        Date parsedDate = null;
        // A fresh formatter on each call avoids sharing SimpleDateFormat, which is not
        // thread-safe. It uses the JVM default time zone and lenient parsing, so a day of 32 rolls
        // into the next month instead of failing.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy/HH:mm:ss");

        try {
            // DateFormat.parse reads from the start of the string and ignores any text after the
            // time, and a null horarioAgendado throws NullPointerException here.
            parsedDate = formatter.parse(getHorarioAgendado());
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally discards any exception still in flight, so even the
            // NullPointerException from a null horarioAgendado ends as a null result instead of
            // propagating.
            return parsedDate;
        }
    }
}
