/*
 * Serializable bean for a client's settings and contact data, implementing ScheduleComponent, with
 * private fields behind getters and setters and an inner Integrador holding a url, token and id.
 * toJSON and fromJSON delegate to JsonParse. Both catch its IllegalAccessException, print the
 * stack trace and return null. Flag-like settings such as ativo, exibePlano and usarCarteira are
 * kept as Strings, so their allowed values are not enforced here.
 */
package br.com.mv.checkin.model.schedule;

import br.com.mv.checkin.util.JsonParse;

import java.io.Serializable;
import java.util.List;

public class Client implements ScheduleComponent, Serializable {

    /**
     * This is a primitive int, so an unset id reads as 0 rather than null, unlike the Long
     * identifiers in AttendanceSchedule.
     */
    private int id;
    private String nome;
    private String cnpj;
    private String responsavel;
    private String cargoResponsavel;
    /**
     * Holds an instance of the inner Integrador class, which keeps a hidden reference to its own
     * enclosing Client.
     */
    private Integrador integrador;
    private String urlLogoTipo;
    private String fone;
    private String foneCallCenter;
    private String endereco;
    private String complemento;
    private String email;
    private String ativo;
    private String tpAgendamento;
    /**
     * Raw List, so element types are unchecked, and getUsuarios hands out the same list object,
     * which lets callers change it.
     */
    private List usuarios;
    private String tema;
    private String corCabecalho;
    private String corFonteCabecalho;
    private String key;
    /**
     * These are primitive ints that default to 0 when never set, and no range is checked when they
     * are set.
     */
    private int nrIntervaloAgendamento;
    private int nrIntervaloCancelamento;
    private String exibeTipoConsulta;
    private String exibePlano;
    private String agendarDataAtual;
    /**
     * Stored as a plain string, and nothing here parses or validates it.
     */
    private String timeZone;
    private String textoAviso;
    private String usarCarteira;
    private String exibeUnidade;
    private String permiteRespostaSMS;

    /**
     * Returns null instead of throwing when JsonParse.toJson raises IllegalAccessException, so
     * callers get null and need to check for it.
     */
    public String toJSON(){
        String json = null;
        try {
            // IllegalAccessException is the only exception caught, so any unchecked exception from
            // JsonParse propagates to the caller.
            json = JsonParse.toJson(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Works as a factory that neither reads nor changes the receiver's fields, returning only what
     * JsonParse.fromJson builds from the argument, or null on IllegalAccessException.
     */
    public Client fromJSON(String json) {

        Client client = null;

        try {
            // Client.class gives JsonParse the target type, and runtime exceptions from parsing
            // are not caught here.
            client = JsonParse.fromJson(json,Client.class);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return client;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) { this.id = id; }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) { this.cnpj = cnpj; }

    public String getResponsavel() { return responsavel; }

    public void setResponsavel(String responsavel) { this.responsavel = responsavel; }

    public String getCargoResponsavel() { return cargoResponsavel; }

    public void setCargoResponsavel(String cargoResponsavel) { this.cargoResponsavel = cargoResponsavel; }

    public Integrador getIntegrador() { return integrador; }

    /**
     * Accepts an Integrador created under any Client, and its hidden outer reference is not reset
     * to this one.
     */
    public void setIntegrador(Integrador integrador) { this.integrador = integrador; }

    public String getUrlLogoTipo() { return urlLogoTipo; }

    public void setUrlLogoTipo(String urlLogoTipo) { this.urlLogoTipo = urlLogoTipo; }

    public String getFone() { return fone; }

    public void setFone(String fone) { this.fone = fone; }

    public String getFoneCallCenter() {
        return foneCallCenter;
    }

    public void setFoneCallCenter(String foneCallCenter) {
        this.foneCallCenter = foneCallCenter;
    }

    public String getEndereco() { return endereco; }

    public void setEndereco(String endereco) { this.endereco = endereco; }

    public String getComplemento() { return complemento; }

    public void setComplemento(String complemento) { this.complemento = complemento; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getAtivo() { return ativo; }

    public void setAtivo(String ativo) { this.ativo = ativo; }

    public String getTpAgendamento() { return tpAgendamento; }

    public void setTpAgendamento(String tpAgendamento) { this.tpAgendamento = tpAgendamento; }

    public List getUsuarios() { return usuarios; }

    public void setUsuarios(List usuarios) { this.usuarios = usuarios; }

    public String getTema() { return tema; }

    public void setTema(String tema) { this.tema = tema; }

    public String getCorCabecalho() { return corCabecalho; }

    public void setCorCabecalho(String corCabecalho) { this.corCabecalho = corCabecalho; }

    public String getCorFonteCabecalho() { return corFonteCabecalho; }

    public void setCorFonteCabecalho(String corFonteCabecalho) { this.corFonteCabecalho = corFonteCabecalho; }

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key; }

    public int getNrIntervaloAgendamento() { return nrIntervaloAgendamento; }

    public void setNrIntervaloAgendamento(int nrIntervaloAgendamento) { this.nrIntervaloAgendamento = nrIntervaloAgendamento; }

    public int getNrIntervaloCancelamento() { return nrIntervaloCancelamento; }

    public void setNrIntervaloCancelamento(int nrIntervaloCancelamento) { this.nrIntervaloCancelamento = nrIntervaloCancelamento; }

    public String getExibeTipoConsulta() { return exibeTipoConsulta; }

    public void setExibeTipoConsulta(String exibeTipoConsulta) { this.exibeTipoConsulta = exibeTipoConsulta; }

    public String getExibePlano() { return exibePlano; }

    public void setExibePlano(String exibePlano) { this.exibePlano = exibePlano; }

    public String getAgendarDataAtual() { return agendarDataAtual; }

    public void setAgendarDataAtual(String agendarDataAtual){this.agendarDataAtual = agendarDataAtual;}

    public String getTimeZone() { return timeZone; }

    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }

    public String getTextoAviso() { return textoAviso; }

    public void setTextoAviso(String textoAviso) { this.textoAviso = textoAviso; }

    public String getUsarCarteira() {
        return usarCarteira;
    }

    public void setUsarCarteira(String usarCarteira) {
        this.usarCarteira = usarCarteira;
    }

    public String getExibeUnidade() {
        return exibeUnidade;
    }

    public void setExibeUnidade(String exibeUnidade) {
        this.exibeUnidade = exibeUnidade;
    }

    public String getPermiteRespostaSMS() {
        return permiteRespostaSMS;
    }

    public void setPermiteRespostaSMS(String permiteRespostaSMS) {
        this.permiteRespostaSMS = permiteRespostaSMS;
    }

    /**
     * As a non-static inner class, each Integrador needs an enclosing Client, and Java
     * serialization of an Integrador also writes that enclosing Client.
     */
    public class Integrador implements Serializable {

        private int id;
        private String url;
        private String token;
        private String usuarioIntegradorId;

        /**
         * The empty constructor still takes the enclosing Client implicitly, so it can only be
         * invoked through one, as in client.new Integrador().
         */
        public Integrador() {

        }


        public int getId() { return id; }

        public void setId(int id) { this.id = id; }

        public String getUrl() { return url; }

        public void setUrl(String url) { this.url = url; }

        public String getToken() { return token;  }

        public void setToken(String token) { this.token = token; }

        public String getUsuarioIntegradorId() { return usuarioIntegradorId; }

        public void setUsuarioIntegradorId(String usuarioIntegradorId) { this.usuarioIntegradorId = usuarioIntegradorId; }

    }

}
