/*
 * Mutable holder for one appointment record: a flat set of scalar fields plus two nested objects,
 * a ScheduleUser under usuario and a ScheduleUnit under unidade. Each field is private and reached
 * only through a plain getter and setter pair. No method reads or changes anything beyond its own
 * field, so the members share no state and can be called in any order. Setters accept any value,
 * including null for the object and String fields, and nothing is checked or derived.
 */
package br.com.mv.checkin.model.schedule;

public class LastScheduleAppointment {
    /**
     * The int, long and boolean fields start at 0 or false. A record built without calling their
     * setters therefore reports 0 or false rather than an absent value, and a stored 0 cannot be
     * told apart from one never set.
     */
    private int id;
    private long dtOperacao;
    private String status;
    private String tpAgendamento;
    private String motivo;
    /**
     * Unlike id and the other identifiers in this class, which are int, this one is a long, so
     * only it can hold values past the int range.
     */
    private long idAgendamentoHospital;
    /**
     * usuario and unidade stay null until their setters run, so callers must check them before
     * reading fields such as nome from the nested ScheduleUser.
     */
    private ScheduleUser usuario;
    private ScheduleUnit unidade;
    private int idItemAgendamento;
    private int idConvenio;
    private String nomeConvenio;
    private int idPlano;
    private String nomePlano;
    private int idPrestador;
    private String nomePrestadorRecurso;
    private String especialidadeExame;
    private String sexoPrestador;
    private String endereco;
    /**
     * horarioAgendado and dtOperacao are plain long values; nothing in this class converts,
     * compares or formats them.
     */
    private long horarioAgendado;
    private String autorOperacao;
    private boolean snNotificacaoLida;
    private int protocoloAgendamento;
    private String instrucaoExame;
    private String outroPaciente;
    private String nrCarteiraPaciente;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDtOperacao() {
        return dtOperacao;
    }

    public void setDtOperacao(long dtOperacao) {
        this.dtOperacao = dtOperacao;
    }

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

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public long getIdAgendamentoHospital() {
        return idAgendamentoHospital;
    }

    public void setIdAgendamentoHospital(long idAgendamentoHospital) {
        this.idAgendamentoHospital = idAgendamentoHospital;
    }

    public ScheduleUser getUsuario() {
        return usuario;
    }

    /**
     * The argument is stored as the same object, not a copy, so later edits made to that
     * ScheduleUser are also seen through getUsuario.
     */
    public void setUsuario(ScheduleUser usuario) {
        this.usuario = usuario;
    }

    public ScheduleUnit getUnidade() {
        return unidade;
    }

    public void setUnidade(ScheduleUnit unidade) {
        this.unidade = unidade;
    }

    public int getIdItemAgendamento() {
        return idItemAgendamento;
    }

    public void setIdItemAgendamento(int idItemAgendamento) {
        this.idItemAgendamento = idItemAgendamento;
    }

    public int getIdConvenio() {
        return idConvenio;
    }

    public void setIdConvenio(int idConvenio) {
        this.idConvenio = idConvenio;
    }

    public String getNomeConvenio() {
        return nomeConvenio;
    }

    public void setNomeConvenio(String nomeConvenio) {
        this.nomeConvenio = nomeConvenio;
    }

    public int getIdPlano() {
        return idPlano;
    }

    public void setIdPlano(int idPlano) {
        this.idPlano = idPlano;
    }

    public String getNomePlano() {
        return nomePlano;
    }

    public void setNomePlano(String nomePlano) {
        this.nomePlano = nomePlano;
    }

    public int getIdPrestador() {
        return idPrestador;
    }

    public void setIdPrestador(int idPrestador) {
        this.idPrestador = idPrestador;
    }

    public String getNomePrestadorRecurso() {
        return nomePrestadorRecurso;
    }

    public void setNomePrestadorRecurso(String nomePrestadorRecurso) {
        this.nomePrestadorRecurso = nomePrestadorRecurso;
    }

    public String getSexoPrestador() {
        return sexoPrestador;
    }

    public void setSexoPrestador(String sexoPrestador) {
        this.sexoPrestador = sexoPrestador;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getEspecialidadeExame() {
        return especialidadeExame;
    }

    public void setEspecialidadeExame(String especialidadeExame) {
        this.especialidadeExame = especialidadeExame;
    }

    public long getHorarioAgendado() {
        return horarioAgendado;
    }

    public void setHorarioAgendado(long horarioAgendado) {
        this.horarioAgendado = horarioAgendado;
    }

    public String getAutorOperacao() {
        return autorOperacao;
    }

    public void setAutorOperacao(String autorOperacao) {
        this.autorOperacao = autorOperacao;
    }

    /**
     * This accessor follows the JavaBeans rule for boolean properties and uses the is prefix, so
     * the bean property is snNotificacaoLida and it has no get form.
     */
    public boolean isSnNotificacaoLida() {
        return snNotificacaoLida;
    }

    public void setSnNotificacaoLida(boolean snNotificacaoLida) {
        this.snNotificacaoLida = snNotificacaoLida;
    }

    public int getProtocoloAgendamento() {
        return protocoloAgendamento;
    }

    public void setProtocoloAgendamento(int protocoloAgendamento) {
        this.protocoloAgendamento = protocoloAgendamento;
    }

    public String getInstrucaoExame() {
        return instrucaoExame;
    }

    public void setInstrucaoExame(String instrucaoExame) {
        this.instrucaoExame = instrucaoExame;
    }

    public String getOutroPaciente() {
        return outroPaciente;
    }

    public void setOutroPaciente(String outroPaciente) {
        this.outroPaciente = outroPaciente;
    }

    public String getNrCarteiraPaciente() {
        return nrCarteiraPaciente;
    }

    /**
     * Like every setter in this class, it stores the value exactly as given, with no null, range
     * or format check.
     */
    public void setNrCarteiraPaciente(String nrCarteiraPaciente) {
        this.nrCarteiraPaciente = nrCarteiraPaciente;
    }
}
