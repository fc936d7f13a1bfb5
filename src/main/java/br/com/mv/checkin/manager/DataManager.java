package br.com.mv.checkin.manager;

import br.com.mv.checkin.reflect.Reflector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for managers that index JSON objects or model objects by the value of a key field.
 */
abstract class DataManager<T> {

	private String mapKey;
	private JSONArray jsonArray;
	private Map<String, JSONObject> mappedResources = new HashMap<>();

	/**
	 * setMapKey must run first; entries add to earlier ones, a repeated key keeps the later
	 * object, and a missing key throws JSONException.
	 */
	public void mapResources(JSONArray jsonArray) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			this.mappedResources.put(jsonObject.getString(this.mapKey), jsonObject);
		}
	}
	
	/**
	 * Map all given objects by the value of the given field.
	 * 
	 * @param list
	 *            Objects to be mapped
	 * @param dataClass
	 *            Class of data to be mapped
	 * @param key
	 *            Variable for map key
	 * @return Map containing the objects
	 */
	public Map<String, T> mapObjects(List<T> list, Class<T> dataClass, String key) {
		Map<String, T> map = new HashMap<>();
		Reflector<T> reflector = new Reflector<>(dataClass, null);
		for (T data : list) {
			reflector.setInstance(data);
			// String.valueOf turns a null field into the key "null"; a repeated key keeps the last
			// object.
			String mapKey = String.valueOf(reflector.get(key));
			map.put(mapKey, data);
		}
		return map;
	}

	String getMapKey() {
		return mapKey;
	}

	void setMapKey(String mapKey) {
		this.mapKey = mapKey;
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}

	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	public Map<String, JSONObject> getMappedResources() {
		return mappedResources;
	}

	public void setMappedResources(Map<String, JSONObject> mappedResources) {
		this.mappedResources = mappedResources;
	}
}
