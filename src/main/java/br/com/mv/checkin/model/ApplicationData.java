/*
 * Persists three app-wide settings (access token, first-access flag, tutorial flag) in
 * SharedPreferences. save writes them through an editor, and the static getSaved reads the same
 * three keys back into a new instance. The JSON methods of IData return an empty object or null
 * here.
 */
package br.com.mv.checkin.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores application data in SharedPreferences.
 */
public class ApplicationData implements IData {
    public static final String KEY = "ApplicationData";

    public String  accessToken;
    public boolean firstAccess;
    public boolean canShowTutorial;

    @Override
    public void loadData(JSONObject json) {

    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.putString(  "accessToken", accessToken);
        editor.putBoolean( "firstAccess", firstAccess);
        editor.putBoolean( "canShowTutorial", canShowTutorial);
        // commit writes synchronously, so the caller blocks until the values are stored.
        editor.commit();
    }

    @Override
    public JSONObject getJSON() {
        return new JSONObject();
    }

    /**
     * Keys must match those in save. With nothing stored, accessToken is "" and both flags come
     * back true.
     */
    public static ApplicationData getSaved(SharedPreferences preferences) {
        ApplicationData currentApplicationData = new ApplicationData();
        currentApplicationData.accessToken = preferences.getString( "accessToken", "" );
        currentApplicationData.firstAccess = preferences.getBoolean( "firstAccess", true );
        currentApplicationData.canShowTutorial = preferences.getBoolean( "canShowTutorial", true );
        return currentApplicationData;
    }

    @Override
    public JSONArray getStaticJSONArray() {
        return null;
    }
}
