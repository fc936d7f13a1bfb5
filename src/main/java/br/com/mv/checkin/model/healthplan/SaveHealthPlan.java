/*
 * Creation payload keyed by login and healthPlanTypeAnsCode rather than an id, carrying card,
 * kinship, gender, birth date and Params entries.
 */
package br.com.mv.checkin.model.healthplan;

import java.util.List;

public class SaveHealthPlan {
    public String login;

    public String healthPlanTypeAnsCode;

    public String cardNumber;

    public String expirationDate;

    public String kinshipName;

    public String kinshipKey;

    public String healthPlanCardName;

    public String observation;

    public String gender;

    public String birthDate;

    public List<Params> params;
}
