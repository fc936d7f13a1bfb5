/*
 * Keeps a solicitation's id, status and check-in id. It fills them from JSON, writes them to
 * SharedPreferences and reads them back, and rebuilds JSON from them.
 */
package br.com.mv.checkin.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolicitationData implements IData {
	public static final String KEY = "SolicitationData";
	public String id;
	public String status;
	public String checkinId;

	/**
	 * Reads the fields in the order id, status, checkinId. A missing key throws, so the remaining
	 * fields keep their earlier values.
	 */
	@Override
	public void loadData(JSONObject json) {
		try {
			id = json.getString("id");
			status = json.getString("status");
			checkinId = json.getString("checkinId");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		// The keys carry no prefix, so storing UnitData or UserData in the same preferences file
		// would overwrite this "id".
		editor.putString("id", this.id);
		editor.putString("status", this.status);
		editor.putString("checkinId", this.checkinId);
		editor.commit();
	}

	@Override
	public JSONObject getJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("checkinId", this.checkinId);
			jsonObject.accumulate("status", this.status);
			jsonObject.accumulate("id", this.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Missing keys come back as empty strings, never null.
	 */
	public static SolicitationData getSaved(SharedPreferences preferences) {
		SolicitationData newSolicitation = new SolicitationData();
		newSolicitation.id = preferences.getString("id", "");
		newSolicitation.status = preferences.getString("status", "");
		newSolicitation.checkinId = preferences.getString("checkinId", "");
		return newSolicitation;
	}

	@Override
	public JSONArray getStaticJSONArray() {
		return null;
	}

}
