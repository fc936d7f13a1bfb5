/*
 * Plain holder whose nested plan and type records and params list come with the card. Setters
 * exist only for id, healthPlan, healthPlanType and expirationDate. Being Serializable lets it
 * travel between screens, but that works only if the nested HealthPlan, HealthPlanType and Params
 * objects are serializable too.
 */
package br.com.mv.checkin.model.healthplan;

import java.io.Serializable;
import java.util.List;

/**
 * A card of the user or of a dependent, as listed by login and passed to the edit screen.
 * expirationDate and birthDate come as yyyy-MM-dd; gender is "M" or "F".
 */
public class PersonHealthPlan implements Serializable {

    private Long id;
    private HealthPlan healthPlan;
    private HealthPlanType healthPlanType;
    private String cardNumber;
    private String healthPlanCardName;
    private String expirationDate;
    private String observation;
    private String cardPictureFront;
    /**
     * A primitive boolean, so a card is treated as the user's own when this value is absent.
     */
    private boolean dependent;
    private String birthDate;
    private String gender;
    private String kinshipName;
    private List<Params> params;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public HealthPlan getHealthPlan() {
        return healthPlan;
    }

    public void setHealthPlan(HealthPlan healthPlan) {
        this.healthPlan = healthPlan;
    }

    public HealthPlanType getHealthPlanType() {
        return healthPlanType;
    }

    public void setHealthPlanType(HealthPlanType healthPlanType) {
        this.healthPlanType = healthPlanType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getHealthPlanCardName() {
        return healthPlanCardName;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * Takes the yyyy-MM-dd form the class expects; other formats are stored unchanged, since
     * nothing is checked.
     */
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getObservation() {
        return observation;
    }

    public String getCardPictureFront() {
        return cardPictureFront;
    }

    public boolean isDependent() {
        return dependent;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getGender() {
        return gender;
    }

    public String getKinshipName() {
        return kinshipName;
    }

    public List<Params> getParams() {
        return params;
    }
}
