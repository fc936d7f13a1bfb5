package br.com.mv.checkin.model.healthplan;

/**
 * The plan type record of br.com.norvolin.restfull.model.HealthPlanType, with the getters the
 * screens call.
 */
public class HealthPlanType extends br.com.norvolin.restfull.model.HealthPlanType {

    public String getName() {
        return name;
    }

    public String getAnsCode() {
        return ansCode;
    }
}
