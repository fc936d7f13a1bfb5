/*
 * Serializable link between a login and a health plan and its type, with card number, expiration
 * date, observation and card picture kept as strings.
 */
package br.com.norvolin.restfull.model;

import java.io.Serializable;

public class PersonHealthPlan implements Serializable {

    public Long id;
    public HealthPlan healthPlan;
    public HealthPlanType healthPlanType;
    public String login;
    public String cardNumber;
    public String expirationDate;
    public String observation;
    public String cardPictureFront;
}
