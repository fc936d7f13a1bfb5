/*
 * Serializable item with public fields, all String except id, a boxed Long that stays null until
 * assigned.
 */
package br.com.mv.checkin.model.schedule;

import java.io.Serializable;

public class ScheduleItem implements Serializable {
    public String ativo;
    public String tipoExame;
    public String hrRealizacao;
    public String mensagemBloqueio;
    public String pendenciaInstrucao;
    public String idItemCentral;
    public Long id;
    public String nome;
    public String tipoItem;
    public String idProFat;
}
