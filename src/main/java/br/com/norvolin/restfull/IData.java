/*
 * Contract for objects that save themselves to SharedPreferences and convert to and from JSON.
 */
package br.com.norvolin.restfull;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IData {
    void save(SharedPreferences.Editor editor);
    JSONObject getJSON();
    JSONArray getStaticJSONArray();
    void loadData(JSONObject jsonObject);
}
