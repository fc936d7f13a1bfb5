package br.com.mv.checkin.model;

/**
 * A plan table supported by a unit. type is compared with R.string.ans, R.string.sus and
 * R.string.private_health_plan.
 */
public class UnitAnsSuport {

    private String type;
    private String healthPlanTypeAnsCode;

    public String getType() {
        return type;
    }

    public String getHealthPlanTypeAnsCode() {
        return healthPlanTypeAnsCode;
    }
}
