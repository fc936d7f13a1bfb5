/*
 * Row model for one of the user's health plans: all seven values are set once in the constructor
 * and only read back, since there are no setters.
 */
package br.com.mv.checkin.view;

/**
 * Model for an item_health_plan row. healthPlanId is the plan's id in the catalogue, id the
 * user's record.
 */
public class HealthPlanListView {

    /**
     * Both ids are boxed Long, so either may be null; code that unboxes them or compares them with
     * == must check for that first.
     */
    private Long id;
    private Long healthPlanId;
    private String name;
    private String type;
    private String cardNumber;
    private String cardName;
    /**
     * The expiration is kept as given text and never parsed here, so its format is whatever the
     * caller passed in.
     */
    private String expiration;

    public HealthPlanListView(Long id, Long healthPlanId, String name, String type, String cardNumber,
                              String cardName, String expiration) {
        this.id = id;
        this.healthPlanId = healthPlanId;
        this.name = name;
        this.type = type;
        this.cardNumber = cardNumber;
        this.cardName = cardName;
        this.expiration = expiration;
    }

    public Long getId() {
        return id;
    }

    public Long getHealthPlanId() {
        return healthPlanId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardName() {
        return cardName;
    }

    public String getExpiration() {
        return expiration;
    }
}
