/*
 * Turns a JSON array of health plans into PersonHealthPlanData objects kept in a map keyed by each
 * element's "id" string. The shared instance is created lazily with that key. storeFromJSON clears
 * the map and calls assembleFromJSON for each element, which hands the nested plan and plan-type
 * objects to Jackson and reads the remaining fields directly.
 */
package br.com.mv.checkin.manager;

import br.com.mv.checkin.model.HealthPlanData;
import br.com.mv.checkin.model.HealthPlanTypeData;
import br.com.mv.checkin.model.PersonHealthPlanData;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonHealthPlanManager extends DataManager {

	private static PersonHealthPlanManager INSTANCE;
	/**
	 * A LinkedHashMap keeps array order; a repeated id replaces the earlier value but keeps its
	 * first position.
	 */
	private Map<String, PersonHealthPlanData> resourcesMap = new LinkedHashMap<>();
	private ObjectMapper mapper;

	public static synchronized PersonHealthPlanManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PersonHealthPlanManager();
			INSTANCE.setMapKey("id");
		}

		return INSTANCE;
	}

	private PersonHealthPlanManager() {
		this.mapper = new ObjectMapper();
	}

	public void storeFromJSON(JSONArray jsonArray) throws JSONException, IOException {
		String mapKey = getMapKey();
		// Cleared before parsing, so a failure midway leaves only the elements before the failing
		// one.
		this.resourcesMap.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			PersonHealthPlanData personHealthPlan = assembleFromJSON(jsonObject);
			this.resourcesMap.put(jsonObject.getString(mapKey), personHealthPlan);
		}
	}

	public PersonHealthPlanData assembleFromJSON(JSONObject jsonObject) throws JSONException, IOException {
		JSONObject jsonHealthPlan = jsonObject.getJSONObject("healthPlan");
		JSONObject jsonHealthPlanType = jsonObject.getJSONObject("healthPlanType");
		String cardPictureFront = null;
		// isNull is true for a missing key as well as for JSON null, so the picture is optional;
		// every field read with getString must be present or JSONException is thrown.
		if (!jsonObject.isNull("cardPictureFront")) {
			cardPictureFront = jsonObject.getString("cardPictureFront");
		}

		HealthPlanData healthPlanData = this.mapper.readValue(jsonHealthPlan.toString(), HealthPlanData.class);
		HealthPlanTypeData healthPlanTypeData = this.mapper.readValue(jsonHealthPlanType.toString(),
				HealthPlanTypeData.class);
		return new PersonHealthPlanData(jsonObject.getString("id"), healthPlanData, healthPlanTypeData, cardPictureFront,
				jsonObject.getString("login"), jsonObject.getString("cardNumber"),
				jsonObject.getString("healthPlanCardName"), jsonObject.getString("expirationDate"),
				jsonObject.getString("observation"));
	}

	public Map<String, PersonHealthPlanData> getResourcesMap() {
		return resourcesMap;
	}

	public void setResourcesMap(Map<String, PersonHealthPlanData> resourcesMap) {
		this.resourcesMap = resourcesMap;
	}
}
