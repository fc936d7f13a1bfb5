/*
 * Holds one health plan card for list display and can be passed around as a Serializable. Fields
 * are set through a twelve-argument constructor or through individual setters; the no-argument
 * constructor delegates with empty values. No field is checked, parsed or derived from another, so
 * getters return exactly what was stored.
 */
package br.com.mv.checkin.activities.components;

import java.io.Serializable;

public class CardHealthPlanItemListView implements ItemListView, Serializable {

    private String id;
    private String title;
    private String subtitle;
    private String description;
    private String healthPlanAnsCode;
    private String healthPlanTypeAnsCode;
    /**
     * Held as text; this class does no parsing or format check on it.
     */
    private String expirationDate;
    private String image;
    /**
     * Neither constructor sets active or idAgendaPrivado, so they start as false and null until
     * their setters run.
     */
    private boolean active;
    private String idAgendaPrivado;
    private String cardNumeber;
    private String cardName;
    private boolean dependent;
    private String healthPlanName;

    /**
     * Ten empty strings fill id through cardName, dependent is false and healthPlanName is empty.
     * active and idAgendaPrivado keep their defaults.
     */
    public CardHealthPlanItemListView(){
        this("", "", "", "", "", "", "", "", "", "", false, "");
    }

    /**
     * Twelve positional arguments, mostly Strings, so swapping two still compiles.
     */
    public CardHealthPlanItemListView(String id,
                                      String title,
                                      String subtitle,
                                      String description,
                                      String healthPlanAnsCode, String healthPlanTypeAnsCode, String expirationDate, String image, String cardNumeber, String cardName, boolean dependent, String healthPlanName) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.healthPlanAnsCode = healthPlanAnsCode;
        this.healthPlanTypeAnsCode = healthPlanTypeAnsCode;
        this.expirationDate = expirationDate;
        this.image = image;
        this.cardNumeber = cardNumeber;
        this.cardName = cardName;
        this.dependent = dependent;
        this.healthPlanName = healthPlanName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHealthPlanAnsCode() {
        return healthPlanAnsCode;
    }

    public void setHealthPlanAnsCode(String healthPlanAnsCode) {
        this.healthPlanAnsCode = healthPlanAnsCode;
    }

    public String getHealthPlanTypeAnsCode() {
        return healthPlanTypeAnsCode;
    }

    public void setHealthPlanTypeAnsCode(String healthPlanTypeAnsCode) {
        this.healthPlanTypeAnsCode = healthPlanTypeAnsCode;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getIdAgendaPrivado() {
        return idAgendaPrivado;
    }

    public void setIdAgendaPrivado(String idAgendaPrivado) {
        this.idAgendaPrivado = idAgendaPrivado;
    }

    public String getCardNumeber() {
        return cardNumeber;
    }

    public void setCardNumeber(String cardNumeber) {
        this.cardNumeber = cardNumeber;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public boolean isDependent() {
        return dependent;
    }

    public void setDependent(boolean dependent) {
        this.dependent = dependent;
    }

    public String getHealthPlanName() {
        return healthPlanName;
    }

    public void setHealthPlanName(String healthPlanName) {
        this.healthPlanName = healthPlanName;
    }
}
