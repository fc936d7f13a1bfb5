/*
 * The contract each data model follows: load from JSON, save to preferences, build JSON, and offer
 * a fixed sample list.
 */
package br.com.mv.checkin.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IData {
    public void loadData(JSONObject json);
    public void save(SharedPreferences.Editor editor);
    public JSONObject getJSON();
    public JSONArray getStaticJSONArray();
}
