/*
 * Mutable record that combines unit, provider, item, patient and time fields with two nested
 * lists: convenios of HealthInsurance and horarios of ScheduleTime. All fields are private behind
 * plain getter and setter pairs that neither validate nor derive anything. No member depends on
 * another's state, so the calls can come in any order. The only links to other types are the
 * nested ScheduleItem, the lists and their element types.
 */
package br.com.mv.checkin.model.schedule;

import java.util.List;

public class ScheduleObject {

    /**
     * The int and long fields start at 0 until set, so 0 here can mean either a real value or one
     * never assigned.
     */
    private int id;
    /**
     * atendeSus, snEncaixe, snAgendaDinamica and tpHorario are kept as raw text. This class never
     * parses them into booleans or other types, so any meaning they carry lies with the code that
     * reads them.
     */
    private String atendeSus;
    private int idUnidadeAtendimento;
    private String enderecoUnidade;
    private String nomeUnidade;
    private int idMultiEmpresa;
    private int idPrestador;
    private String nomePrestador;
    private String sexoPrestador;
    private String tipoAgenda;
    /**
     * idItemAgendamento and itemAgendamento are set separately. Nothing keeps this id in step with
     * the nested item, so updating one leaves the other as it was.
     */
    private int idItemAgendamento;
    /**
     * Typed with the ScheduleItem from the parent model package rather than the ScheduleItem
     * declared in this package.
     */
    private br.com.mv.checkin.model.ScheduleItem itemAgendamento;
    /**
     * convenios and horarios stay null until their setters run; callers iterating them need a null
     * check first.
     */
    private List<HealthInsurance> convenios;
    private List<ScheduleTime> horarios;
    private String instrucao;
    private int idSetor;
    /**
     * hrAgenda is held as a String, while dtAgenda, hrItAgenda and hrFim are long; nothing in this
     * class converts between the two forms.
     */
    private long dtAgenda;
    private String hrAgenda;
    private int idPaciente;
    private String nomePaciente;
    private int idGrupoAgenda;
    private int idRecursoCentral;
    private String nomeRecursoCentral;
    private long hrItAgenda;
    private String snEncaixe;
    private String snAgendaDinamica;
    private String tpHorario;
    private long hrFim;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAtendeSus() {
        return atendeSus;
    }

    public void setAtendeSus(String atendeSus) {
        this.atendeSus = atendeSus;
    }

    public int getIdUnidadeAtendimento() {
        return idUnidadeAtendimento;
    }

    public void setIdUnidadeAtendimento(int idUnidadeAtendimento) {
        this.idUnidadeAtendimento = idUnidadeAtendimento;
    }

    public String getEnderecoUnidade() {
        return enderecoUnidade;
    }

    public void setEnderecoUnidade(String enderecoUnidade) {
        this.enderecoUnidade = enderecoUnidade;
    }

    public String getNomeUnidade() {
        return nomeUnidade;
    }

    public void setNomeUnidade(String nomeUnidade) {
        this.nomeUnidade = nomeUnidade;
    }

    public int getIdMultiEmpresa() {
        return idMultiEmpresa;
    }

    public void setIdMultiEmpresa(int idMultiEmpresa) {
        this.idMultiEmpresa = idMultiEmpresa;
    }

    public int getIdPrestador() {
        return idPrestador;
    }

    public void setIdPrestador(int idPrestador) {
        this.idPrestador = idPrestador;
    }

    public String getNomePrestador() {
        return nomePrestador;
    }

    public void setNomePrestador(String nomePrestador) {
        this.nomePrestador = nomePrestador;
    }

    public String getSexoPrestador() {
        return sexoPrestador;
    }

    public void setSexoPrestador(String sexoPrestador) {
        this.sexoPrestador = sexoPrestador;
    }

    public String getTipoAgenda() {
        return tipoAgenda;
    }

    public void setTipoAgenda(String tipoAgenda) {
        this.tipoAgenda = tipoAgenda;
    }

    public int getIdItemAgendamento() {
        return idItemAgendamento;
    }

    public void setIdItemAgendamento(int idItemAgendamento) {
        this.idItemAgendamento = idItemAgendamento;
    }

    public br.com.mv.checkin.model.ScheduleItem getItemAgendamento() {
        return itemAgendamento;
    }

    public void setItemAgendamento(br.com.mv.checkin.model.ScheduleItem itemAgendamento) {
        this.itemAgendamento = itemAgendamento;
    }

    /**
     * Returns the stored list itself, so changes made to it through this reference alter this
     * record.
     */
    public List<HealthInsurance> getConvenios() {
        return convenios;
    }

    public void setConvenios(List<HealthInsurance> convenios) {
        this.convenios = convenios;
    }

    public List<ScheduleTime> getHorarios() {
        return horarios;
    }

    /**
     * Keeps the caller's list without copying it, so later changes the caller makes to that list
     * show up here.
     */
    public void setHorarios(List<ScheduleTime> horarios) {
        this.horarios = horarios;
    }

    public int getIdSetor() {
        return idSetor;
    }

    public void setIdSetor(int idSetor) {
        this.idSetor = idSetor;
    }

    public long getDtAgenda() {
        return dtAgenda;
    }

    public void setDtAgenda(long dtAgenda) {
        this.dtAgenda = dtAgenda;
    }

    public String getHrAgenda() {
        return hrAgenda;
    }

    public void setHrAgenda(String hrAgenda) {
        this.hrAgenda = hrAgenda;
    }

    public int getIdPaciente() {
        return idPaciente;
    }

    public void setIdPaciente(int idPaciente) {
        this.idPaciente = idPaciente;
    }

    public String getNomePaciente() {
        return nomePaciente;
    }

    public void setNomePaciente(String nomePaciente) {
        this.nomePaciente = nomePaciente;
    }

    public int getIdGrupoAgenda() {
        return idGrupoAgenda;
    }

    public void setIdGrupoAgenda(int idGrupoAgenda) {
        this.idGrupoAgenda = idGrupoAgenda;
    }

    public int getIdRecursoCentral() {
        return idRecursoCentral;
    }

    public void setIdRecursoCentral(int idRecursoCentral) {
        this.idRecursoCentral = idRecursoCentral;
    }

    public String getNomeRecursoCentral() {
        return nomeRecursoCentral;
    }

    public void setNomeRecursoCentral(String nomeRecursoCentral) {
        this.nomeRecursoCentral = nomeRecursoCentral;
    }

    public long getHrItAgenda() {
        return hrItAgenda;
    }

    public void setHrItAgenda(long hrItAgenda) {
        this.hrItAgenda = hrItAgenda;
    }

    public String getSnEncaixe() {
        return snEncaixe;
    }

    public void setSnEncaixe(String snEncaixe) {
        this.snEncaixe = snEncaixe;
    }

    public String getSnAgendaDinamica() {
        return snAgendaDinamica;
    }

    public void setSnAgendaDinamica(String snAgendaDinamica) {
        this.snAgendaDinamica = snAgendaDinamica;
    }

    public String getTpHorario() {
        return tpHorario;
    }

    public void setTpHorario(String tpHorario) {
        this.tpHorario = tpHorario;
    }

    public long getHrFim() {
        return hrFim;
    }

    public void setHrFim(long hrFim) {
        this.hrFim = hrFim;
    }

    public String getInstrucao() {
        return instrucao;
    }

    /**
     * Like every setter in this class, it stores the value exactly as given, with no check.
     */
    public void setInstrucao(String instrucao) {
        this.instrucao = instrucao;
    }
}
