/*
 * Application-wide state kept in SharedPreferences: an access token and two flags. getSaved reads
 * it with defaults, and save writes it back. getJSON returns an empty object, getStaticJSONArray
 * returns null, and loadData ignores its input.
 */
package br.com.norvolin.restfull.oauth;

import android.content.SharedPreferences;

import br.com.norvolin.restfull.IData;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationData implements IData {

    /**
     * Name of the preferences file; HttpOauthRequest opens the same file to store new access
     * tokens.
     */
    public static final String KEY = "ApplicationData";
    public String accessToken;
    public boolean firstAccess;
    public boolean canShowTutorial;

    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.putString("accessToken", accessToken);
        editor.putBoolean("firstAccess", firstAccess);
        editor.putBoolean("canShowTutorial", canShowTutorial);
        // commit writes synchronously before it returns.
        editor.commit();
    }

    @Override
    public JSONObject getJSON() {
        JSONObject json = new JSONObject();
        return json;
    }

    @Override
    public JSONArray getStaticJSONArray() {
        return null;
    }

    @Override
    public void loadData(JSONObject json) {

    }

    public static ApplicationData getSaved(SharedPreferences prefAPP) {
        ApplicationData applicationData = new ApplicationData();
        applicationData.accessToken = prefAPP.getString("accessToken", "");
        // Both flags default to true, so with nothing saved the app reads as a first access with
        // the tutorial allowed; the token defaults to an empty string.
        applicationData.firstAccess = prefAPP.getBoolean("firstAccess", true);
        applicationData.canShowTutorial = prefAPP.getBoolean("canShowTutorial", true);
        return applicationData;
    }
}
