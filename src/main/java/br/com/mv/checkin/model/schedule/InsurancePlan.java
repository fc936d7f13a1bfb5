package br.com.mv.checkin.model.schedule;

import java.io.Serializable;

/**
 * A plan of a HealthInsurance: {"id": int, "nome"}.
 */
public class InsurancePlan implements ScheduleComponent, Serializable {

    private int id;
    private String nome;

    public int getId() {
        return id;
    }

    @Override
    public String getNome() {
        return nome;
    }
}
