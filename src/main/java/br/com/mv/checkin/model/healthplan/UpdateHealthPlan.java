/*
 * Edit payload keyed by id that has no login or healthPlanTypeAnsCode fields, so it cannot carry
 * changes to either of them.
 */
package br.com.mv.checkin.model.healthplan;

import java.util.List;

public class UpdateHealthPlan {

    public Long id;

    public String healthPlanCardName;

    public String kinshipName;

    public String kinshipKey;

    public String gender;

    public String birthDate;

    public String cardNumber;

    public String expirationDate;

    public String observation;

    public List<Params> params;
}
