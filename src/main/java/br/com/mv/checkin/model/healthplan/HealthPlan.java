package br.com.mv.checkin.model.healthplan;

/**
 * The plan record of br.com.norvolin.restfull.model.HealthPlan (id, name, ansCode, tableType),
 * with the getters the screens call.
 */
public class HealthPlan extends br.com.norvolin.restfull.model.HealthPlan {

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAnsCode() {
        return ansCode;
    }
}
