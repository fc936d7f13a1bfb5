/*
 * Pairs one unit and one provider with their list of ScheduleTime entries. The int ids default to
 * 0, and the list stays null until setHorarios runs.
 */
package br.com.mv.checkin.model.schedule;

import java.util.List;

public class ScheduleDateConsultation {

    private int idUnidadeAtendimento;
    private String nomeUnidade;
    private int idPrestador;
    private String nomePrestador;
    private String sexoPrestador;
    /**
     * The list is shared by reference both ways. setHorarios keeps the caller's list and
     * getHorarios returns that same list, so additions or removals made through either side change
     * this object.
     */
    private List<ScheduleTime> horarios;


    public int getIdUnidadeAtendimento() {
        return idUnidadeAtendimento;
    }

    public void setIdUnidadeAtendimento(int idUnidadeAtendimento) {
        this.idUnidadeAtendimento = idUnidadeAtendimento;
    }

    public String getNomeUnidade() {
        return nomeUnidade;
    }

    public void setNomeUnidade(String nomeUnidade) {
        this.nomeUnidade = nomeUnidade;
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

    public List<ScheduleTime> getHorarios() {
        return horarios;
    }

    public void setHorarios(List<ScheduleTime> horarios) {
        this.horarios = horarios;
    }
}
