package br.com.mv.checkin.model;

/**
 * The same plan record as br.com.mv.checkin.model.healthplan.HealthPlan, under the name this
 * package uses.
 */
public class HealthPlan extends br.com.mv.checkin.model.healthplan.HealthPlan {
}
