/*
 * Pairs a question id with its answer value and renders them as a two-key JSONObject.
 */
package br.com.mv.checkin.model;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAnswer {
	public String questionId;
	public String value;

	public QuestionAnswer(String questionId, String value) {
		this.questionId = questionId;
		this.value = value;
	}

	/**
	 * A null field is left out of the object rather than written as null.
	 */
	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("questionId", questionId);
			jsonObject.accumulate("value", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
