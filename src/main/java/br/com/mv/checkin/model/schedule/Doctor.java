package br.com.mv.checkin.model.schedule;

import java.io.Serializable;

/**
 * A doctor (prestador) of the scheduling server: {"id": int, "nome"}.
 */
public class Doctor implements ScheduleComponent, Serializable {

    private int id;
    private String nome;

    public Doctor(int id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getNome() {
        return nome;
    }
}
