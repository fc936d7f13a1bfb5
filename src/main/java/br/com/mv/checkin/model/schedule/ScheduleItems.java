/*
 * Carries five independent lists: schedule items, ExamType, Doctor, ConsultationType and
 * ScheduleUnit. Each list is null until its setter runs and is shared by reference with whoever
 * passed it in or reads it back.
 */
package br.com.mv.checkin.model.schedule;

import java.util.List;

public class ScheduleItems {

    /**
     * This list is typed with the ScheduleItem from the parent model package, not the ScheduleItem
     * declared in this package. Instances of the local class therefore cannot be placed in it.
     */
    private List<br.com.mv.checkin.model.ScheduleItem> itensAgendamento;
    private List<ExamType> tiposExame;
    private List<Doctor> prestadores;
    private List<ConsultationType> tiposMarcacao;
    private List<ScheduleUnit> unidadesAtendimento;


    public List<br.com.mv.checkin.model.ScheduleItem> getItensAgendamento() {
        return itensAgendamento;
    }

    public void setItensAgendamento(List<br.com.mv.checkin.model.ScheduleItem> itensAgendamento) {
        this.itensAgendamento = itensAgendamento;
    }

    public List<ScheduleUnit> getUnidadesAtendimento() {
        return unidadesAtendimento;
    }


    public void setUnidadesAtendimento(List<ScheduleUnit> unidadesAtendimento) {
        this.unidadesAtendimento = unidadesAtendimento;
    }

    public List<Doctor> getPrestadores() {
        return prestadores;
    }


    public void setPrestadores(List<Doctor> prestadores) {
        this.prestadores = prestadores;
    }

    public List<ConsultationType> getTiposMarcacao() {
        return tiposMarcacao;
    }


    public void setTiposMarcacao(List<ConsultationType> tiposMarcacao) {
        this.tiposMarcacao = tiposMarcacao;
    }


    public List<ExamType> getTiposExame() {
        return tiposExame;
    }


    public void setTiposExame(List<ExamType> tiposExame) {
        this.tiposExame = tiposExame;
    }
}
