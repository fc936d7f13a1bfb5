package br.com.mv.checkin.model.schedule;

/**
 * A consultation type (tipo de marcação): {"id": int, "nome"}. The spinner shows toString.
 */
public class ConsultationType {

    private int id;
    private String nome;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    @Override
    public String toString() {
        return nome;
    }
}
