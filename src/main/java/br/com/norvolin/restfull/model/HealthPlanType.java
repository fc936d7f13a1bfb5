/*
 * Serializable plan type that holds its plan both as healthPlanId and as a HealthPlan object.
 */
package br.com.norvolin.restfull.model;

import java.io.Serializable;

public class HealthPlanType implements Serializable {

    public int id;
    public int healthPlanId;
    public HealthPlan healthPlan;
    public String name;
    public String ansCode;

}
