/*
 * Holds one health-plan card linked to a person and turns part of it into a JSONObject for
 * sending. The nine-argument constructor or the setters fill the fields. getJSON then reads the
 * fields directly, so it sends the raw expiration date while getExpirationDate returns the
 * converted form. The plan and plan-type objects, birth date, gender and kinship fields are
 * reached only through their getters and are not part of the JSON.
 */
package br.com.mv.checkin.model;

import br.com.mv.checkin.util.Convert;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonHealthPlanData {
	private String id;
	private HealthPlanData healthPlan;
	private HealthPlanTypeData healthPlanType;
	private String cardPictureFront;
	private String login;
	private String cardNumber;
	private String expirationDate;
	private String observation;
	private String healthPlanCardName;
	private String birthDate;
	private String gender;
	private String kinshipKey;
	private String kinshipName;

	public PersonHealthPlanData() {
	}

	/**
	 * Leaves birthDate, gender, the kinship fields and healthPlanTypeAnsCode null. Note that
	 * healthPlanCardName comes before expirationDate in the argument order, unlike the field
	 * order.
	 */
	public PersonHealthPlanData(String id, HealthPlanData healthPlan, HealthPlanTypeData healthPlanType, String cardPictureFront, String login, String cardNumber, String healthPlanCardName, String expirationDate, String observation) {
		super();
		this.id = id;
		this.healthPlan = healthPlan;
		this.healthPlanType = healthPlanType;
		this.cardPictureFront = cardPictureFront;
		this.login = login;
		this.cardNumber = cardNumber;
		this.healthPlanCardName = healthPlanCardName;
		this.expirationDate = expirationDate;
		this.observation = observation;
	}

    /**
     * Public and outside the constructor, so it must be assigned directly to appear in getJSON
     * under the same key.
     */
    public String healthPlanTypeAnsCode;

	/**
	 * Adds each field under its own name, and org.json drops a key whose value is null, so unset
	 * fields are simply absent. On a JSONException the error is printed and the object built so
	 * far is returned.
	 */
	public JSONObject getJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			if (id != null)
				jsonObject.accumulate("id", id);
			jsonObject.accumulate("cardNumber", cardNumber);
			jsonObject.accumulate("healthPlanCardName", healthPlanCardName);
			jsonObject.accumulate("cardPictureFront", cardPictureFront);
			jsonObject.accumulate("expirationDate", expirationDate);
			jsonObject.accumulate("healthPlanTypeAnsCode", healthPlanTypeAnsCode);
			jsonObject.accumulate("login", login);
			jsonObject.accumulate("observation", observation);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public HealthPlanData getHealthPlan() {
		return healthPlan;
	}

	public void setHealthPlan(HealthPlanData healthPlan) {
		this.healthPlan = healthPlan;
	}

	public HealthPlanTypeData getHealthPlanType() {
		return healthPlanType;
	}

	public void setHealthPlanType(HealthPlanTypeData healthPlanType) {
		this.healthPlanType = healthPlanType;
	}

	public String getCardPictureFront() {
		return cardPictureFront;
	}

	public void setCardPictureFront(String cardPictureFront) {
		this.cardPictureFront = cardPictureFront;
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

	public String getHealthPlanCardName() {
		return healthPlanCardName;
	}

	public void setHealthPlanCardName(String healthPlanCardName) {
		this.healthPlanCardName = healthPlanCardName;
	}

	/**
	 * Null passes through unchanged; any other value goes through Convert.treatmentStringDate, so
	 * callers may get back a different text than the one that was set.
	 */
	public String getExpirationDate() {
		if (expirationDate != null)
			return Convert.treatmentStringDate(expirationDate);
		else {
			return expirationDate;
		}
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getKinshipKey() {
		return kinshipKey;
	}

	public void setKinshipKey(String kinshipKey) {
		this.kinshipKey = kinshipKey;
	}

	public String getKinshipName() {
		return kinshipName;
	}

	public void setKinshipName(String kinshipName) {
		this.kinshipName = kinshipName;
	}
}
