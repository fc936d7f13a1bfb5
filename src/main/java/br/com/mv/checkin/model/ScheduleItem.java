/*
 * Describes one schedule item through getters and setters: its id, name, central item id, block
 * message, time, item type and exam type. It implements ScheduleComponent and supplies the name
 * through getNome.
 */
package br.com.mv.checkin.model;

import br.com.mv.checkin.model.schedule.ExamType;
import br.com.mv.checkin.model.schedule.ScheduleComponent;

public class ScheduleItem implements ScheduleComponent {
    /**
     * The int ids default to 0 when never set, so 0 cannot be told apart from an unset id.
     */
    private int id;
    private String nome;
    private int idItemCentral;
    private String mensagemBloqueio;
    private String hrRealizacao;
    private String tipoItem;
    private ExamType tipoExame;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The only member here marked as overriding ScheduleComponent; the other accessors belong to
     * this class alone.
     */
    @Override
    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getIdItemCentral() {
        return idItemCentral;
    }

    public void setIdItemCentral(int idItemCentral) {
        this.idItemCentral = idItemCentral;
    }

    public String getMensagemBloqueio() {
        return mensagemBloqueio;
    }

    public void setMensagemBloqueio(String mensagemBloqueio) {
        this.mensagemBloqueio = mensagemBloqueio;
    }

    public String getHrRealizacao() {
        return hrRealizacao;
    }

    public void setHrRealizacao(String hrRealizacao) {
        this.hrRealizacao = hrRealizacao;
    }

    public String getTipoItem() {
        return tipoItem;
    }

    public void setTipoItem(String tipoItem) {
        this.tipoItem = tipoItem;
    }

    public ExamType getTipoExame() {
        return tipoExame;
    }

    public void setTipoExame(ExamType tipoExame) {
        this.tipoExame = tipoExame;
    }
}
