package br.com.mv.checkin.model.schedule;

import java.io.Serializable;

/**
 * A free time of an agenda: {"idHorario": int, "hora": epoch ms, "idUnidade": int}. idAgenda is
 * not sent by the server; ScheduleManager stamps it with the id of the agenda holding the time.
 */
public class ScheduleTime implements Serializable {

    private int idHorario;
    private long hora;
    private int idUnidade;
    private int idAgenda;

    public int getIdHorario() {
        return idHorario;
    }

    public long getHora() {
        return hora;
    }

    public int getIdUnidade() {
        return idUnidade;
    }

    public int getIdAgenda() {
        return idAgenda;
    }

    public void setIdAgenda(int idAgenda) {
        this.idAgenda = idAgenda;
    }
}
