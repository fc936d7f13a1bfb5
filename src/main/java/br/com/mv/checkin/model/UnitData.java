/*
 * Keeps a care unit's name, description, logo, specialties, phone and coordinates. The data is
 * read from JSON, saved to SharedPreferences, read back and rebuilt as JSON. The name is stored
 * and sent under the key firstName, and getSaved reads that same key, so the round trip through
 * preferences matches.
 */
package br.com.mv.checkin.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitData implements IData {
	public static final String KEY = "UnitData";
	public String name;
	public String id;
	public String description;
	public String logo;
	public String specialties;
	public String phone;
	public String latPosition;
	public String lonPosition;

	/**
	 * Reads only id, name, description and logo, stopping at the first missing key. Specialties,
	 * phone and both positions stay as they were.
	 */
	@Override
	public void loadData(JSONObject json) {
		try {
			id = json.getString("id");
			name = json.getString("name");
			description = json.getString("description");
			logo = json.getString("logo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends with commit, which writes synchronously. The plain "id" key is shared with
	 * SolicitationData and UserData if they use the same preferences file.
	 */
	@Override
	public void save(SharedPreferences.Editor editor) {
		editor.putString("id", this.id);
		editor.putString("firstName", this.name);
		editor.putString("description", this.description);
		editor.putString("logo", this.logo);
		editor.putString("specialties", this.specialties);
		editor.putString("phone", this.phone);
		editor.putString("latPosition", this.latPosition);
		editor.putString("lonPosition", this.lonPosition);
		editor.commit();
	}

	/**
	 * Null fields are left out, so a unit filled only by loadData lacks specialties, phone and
	 * positions here unless they are set directly.
	 */
	@Override
	public JSONObject getJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("id", this.id);
			jsonObject.accumulate("firstName", this.name);
			jsonObject.accumulate("description", this.description);
			jsonObject.accumulate("logo", this.logo);
			jsonObject.accumulate("specialties", this.specialties);
			jsonObject.accumulate("phone", this.phone);
			jsonObject.accumulate("latPosition", this.latPosition);
			jsonObject.accumulate("lonPosition", this.lonPosition);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static UnitData getSaved(SharedPreferences preferences) {
		UnitData currentUnitData = new UnitData();
		currentUnitData.id = preferences.getString("id", "");
		currentUnitData.name = preferences.getString("firstName", "");
		currentUnitData.description = preferences.getString("description", "");
		currentUnitData.logo = preferences.getString("logo", "");
		currentUnitData.specialties = preferences.getString("specialties", "");
		currentUnitData.phone = preferences.getString("phone", "");
		currentUnitData.latPosition = preferences.getString("latPosition", "");
		currentUnitData.lonPosition = preferences.getString("lonPosition", "");
		return currentUnitData;
	}

	/**
	 * Returns an empty array rather than null.
	 */
	@Override
	public JSONArray getStaticJSONArray() {
		return new JSONArray();
	}

}
