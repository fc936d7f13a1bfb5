/*
 * Serializable request payload with public fields only. The boxed Long fields stay null when not
 * set, and origemAgendamento starts as "MOBILE".
 */
package br.com.mv.checkin.model.schedule;

import java.io.Serializable;
import java.util.List;

public class ScheduleAppointment implements Serializable {

    /**
     * Preset on every new instance, so an object whose caller never assigns this field still holds
     * "MOBILE"; assigning null replaces it.
     */
    public String origemAgendamento = "MOBILE";

    public String usuarioIntegrador;

    /**
     * Identifiers and numbers here are boxed Long, so null marks a value that was never set and is
     * distinct from 0.
     */
    public Long idMultiEmpresa;

    public Long idUnidade;

    public String nomeUnidade;

    public Long idPrestador;

    public String nomePrestadorRecurso;

    public String especialidadeExame;

    public String sexoPrestador;

    public String tipoAgendamento;

    public String motivoAgendamento;

    public Long protocoloAgendamento;

    public Long idPaciente;

    public Long dataNascimento;

    public String nomePai;

    public String nomeMae;

    public String cpf;

    public String sexoPaciente;

    public String emailPaciente;

    public String nomePaciente;

    public Long idCliente;

    public Long idConvenio;

    public Long idPlano;

    public String nrCarteiraPaciente;

    public Long idUsuario;

    public String nomeConvenio;

    public String nomePlano;

    public Long horarioAgendado;

    public String endereco;

    public Long idTipoMarcacao;

    public Long idServicoMarcacao;

    public Long idAgenda;

    public Long idHorario;

    /**
     * idsHorariosFilhos and respostas both start null and keep whatever list reference is
     * assigned; nothing here copies or checks them.
     */
    public List<Long> idsHorariosFilhos;

    public Long idItemAgendamento;

    public String tipoItemAgendamento;

    public String nrCelular;

    public List<Answer> respostas;

    public String instrucoesExame;

    public String outroPaciente;
}
