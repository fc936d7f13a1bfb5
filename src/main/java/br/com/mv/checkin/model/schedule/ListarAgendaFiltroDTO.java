/*
 * Filter values in public fields; the two int fields read 0 when never assigned.
 */
package br.com.mv.checkin.model.schedule;

import java.util.List;

public class ListarAgendaFiltroDTO {

    public String agendarDataAtual;

    public List<String> tipoItemAgendamento;

    public int idItemAgendamento;

    public int idConvenio;
}
