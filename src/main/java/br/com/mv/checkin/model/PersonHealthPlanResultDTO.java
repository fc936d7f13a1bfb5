/*
 * Carries one person's health-plan card as returned in a result, with a numeric id, plan and
 * plan-type objects and a dependent flag, all reached through getters and setters.
 */
package br.com.mv.checkin.model;

import br.com.mv.checkin.util.Convert;

public class PersonHealthPlanResultDTO {
	/**
	 * A boxed Long, so it stays null until set, unlike dependent, which reads false.
	 */
	private Long id;
	private HealthPlan healthPlan;
	private HealthPlanType healthPlanType;
	private String cardPictureFront;
	private String login;
	private String cardNumber;
	private String expirationDate;
	private String healthPlanCardName;
	private boolean dependent;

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

	public String getCardPictureFront() {
		return cardPictureFront;
	}

	public void setCardPictureFront(String cardPictureFront) {
		this.cardPictureFront = cardPictureFront;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	/**
	 * Returns an empty string both for null and for the literal text "null", so callers never
	 * receive null. Any other value is passed through Convert.treatmentStringDate.
	 */
	public String getExpirationDate() {
		if (expirationDate != null && !expirationDate.equals("null")) {
			return Convert.treatmentStringDate(expirationDate);
		}
		return "";

	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getHealthPlanCardName() {
		return healthPlanCardName;
	}

	public void setHealthPlanCardName(String healthPlanCardName) {
		this.healthPlanCardName = healthPlanCardName;
	}

	public boolean isDependent() {
		return dependent;
	}

	public void setDependent(boolean dependent) {
		this.dependent = dependent;
	}
}
