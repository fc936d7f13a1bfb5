/*
 * Bundles an item id, its questions, a list of ScheduleObject and a flag read through
 * isConsideraPrestador. perguntas starts as an empty list but agendas starts null, so only agendas
 * needs a null check before its setter runs. consideraPrestador defaults to false.
 */
package br.com.mv.checkin.model.schedule;

import java.util.ArrayList;
import java.util.List;

public class ScheduleTimeOptions {
    private int idItemAgendamento;
    private List<ScheduleQuestion> perguntas = new ArrayList<ScheduleQuestion>();
    private List<ScheduleObject> agendas;
    private boolean consideraPrestador;

    public int getIdItemAgendamento() {
        return idItemAgendamento;
    }

    public void setIdItemAgendamento(int idItemAgendamento) {
        this.idItemAgendamento = idItemAgendamento;
    }

    public List<ScheduleQuestion> getPerguntas() {
        return perguntas;
    }

    public void setPerguntas(List<ScheduleQuestion> perguntas) {
        this.perguntas = perguntas;
    }

    public List<ScheduleObject> getAgendas() {
        return agendas;
    }

    public void setAgendas(List<ScheduleObject> agendas) {
        this.agendas = agendas;
    }

    public boolean isConsideraPrestador() {
        return consideraPrestador;
    }

    public void setConsideraPrestador(boolean consideraPrestador) {
        this.consideraPrestador = consideraPrestador;
    }

}
