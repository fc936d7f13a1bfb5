/*
 * Plain holder for a plan type's name, ansCode, healthPlanId and own id, with one getter and one
 * setter per field; every field stays null until set.
 */
package br.com.mv.checkin.model;

public class HealthPlanTypeData {

    private String name;
    private String ansCode;
    private String healthPlanId;

    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAnsCode() {
        return ansCode;
    }

    public void setAnsCode(String ansCode) {
        this.ansCode = ansCode;
    }

    public String getHealthPlanId() {
        return healthPlanId;
    }

    public void setHealthPlanId(String healthPlanId) {
        this.healthPlanId = healthPlanId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
