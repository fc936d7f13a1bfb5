package br.com.mv.checkin.model;

/**
 * One health plan accepted by a unit: {"healthPlan": {...}}.
 */
public class UnitHealthPlan {

    private HealthPlan healthPlan;

    public HealthPlan getHealthPlan() {
        return healthPlan;
    }
}
