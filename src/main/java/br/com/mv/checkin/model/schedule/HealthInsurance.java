/*
 * Insurer record implementing ScheduleComponent whose plans are held twice, in the planos list and
 * in insurancePlansMap keyed by Integer. Neither is derived from the other, so filling one leaves
 * the other unchanged.
 */
package br.com.mv.checkin.model.schedule;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthInsurance implements ScheduleComponent, Serializable {

    private int id;
    private String nome;
    private String nrRegistroANS;
    private boolean ativoCheckin;
    private List<InsurancePlan> planos;
    /**
     * Starts as an empty HashMap while planos starts null, so getPlanos returns null until
     * setPlanos is called.
     */
    private Map<Integer, InsurancePlan> insurancePlansMap = new HashMap<>();

    /**
     * The only constructor sets id and nome, leaving ativoCheckin false and nrRegistroANS null.
     */
    public HealthInsurance(int id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) { this.id = id; }

    public String getNome() { return nome; }

    public void setNome(String nome) { this.nome = nome; }

    public String getNrRegistroANS() { return nrRegistroANS; }

    public void setNrRegistroANS(String nrRegistroANS) { this.nrRegistroANS = nrRegistroANS; }

    public boolean isAtivoCheckin() { return ativoCheckin; }

    public void setAtivoCheckin(boolean ativoCheckin) { this.ativoCheckin = ativoCheckin; }

    public List<InsurancePlan> getPlanos() { return planos; }

    public void setPlanos(List<InsurancePlan> planos) { this.planos = planos; }

    public Map<Integer, InsurancePlan> getInsurancePlansMap() { return insurancePlansMap; }

    public void setInsurancePlansMap(Map<Integer, InsurancePlan> insurancePlansMap) { this.insurancePlansMap = insurancePlansMap; }
}
