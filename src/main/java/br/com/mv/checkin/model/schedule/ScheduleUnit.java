/*
 * Holds one unit of the scheduling server as read from its JSON, with read-only getters for the
 * screens; getNome serves the ScheduleComponent interface, as it does in Doctor and InsurancePlan.
 */
package br.com.mv.checkin.model.schedule;

import java.io.Serializable;

/**
 * A unit of the scheduling server: {"id": int, "nome", "endereco", "idExterno": number,
 * "cliente": {Client}}.
 */
public class ScheduleUnit implements ScheduleComponent, Serializable {

    private int id;
    private String nome;
    private String endereco;
    /**
     * Boxed, so it stays null when the JSON lacks the key or the object comes from the
     * constructor, which never sets it; callers of getIdExterno must check for null before
     * unboxing.
     */
    private Long idExterno;
    private Client cliente;

    public ScheduleUnit(int id, String nome, String endereco, Client cliente) {
        this.id = id;
        this.nome = nome;
        this.endereco = endereco;
        this.cliente = cliente;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getNome() {
        return nome;
    }

    public String getEndereco() {
        return endereco;
    }

    public Long getIdExterno() {
        return idExterno;
    }

    public Client getCliente() {
        return cliente;
    }
}
