/*
 * Ties a login to a HealthPlanType, a HealthPlan and card data, with cardPictureFront and
 * expirationDate kept as plain strings.
 */
package br.com.mv.checkin.model.healthplan;

public class CardHealthPlanPerson {

    public Long id;

    public String login;

    public HealthPlanType healthPlanType;

    public HealthPlan healthPlan;

    public String cardNumber;

    public String expirationDate;

    public String observation;

    public String cardPictureFront;
}
