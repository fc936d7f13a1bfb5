/*
 * Holds a login and a password and sends both in getJSON. Only the login is stored in
 * SharedPreferences; the password sits in a static field for the rest of the process. getSaved
 * pairs the stored login with that in-memory password, so after a restart it returns an empty
 * password.
 */
package br.com.mv.checkin.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginData implements IData {

    public static final String KEY = "LoginData";

    private String login;
    private String password;

    /**
     * The password is never written to the preferences: save keeps it in memory only, for the login
     * screen that getSaved fills next in this run (the automatic login after the activation).
     */
    private static String unsavedPassword;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void loadData(JSONObject json) {
        try {
            // The login is read from the "id" key, while save, getSaved and getJSON use "login".
            this.login = json.getString("id");
            this.password = json.getString("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.putString("login", this.login);
        // Also clears any password stored under this key before.
        editor.remove("password");
        // The field is static, so the last save from any instance wins.
        unsavedPassword = this.password;
        editor.commit();
    }

    @Override
    public JSONObject getJSON(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("login", this.login);
            jsonObject.accumulate("password", this.password);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally hands back the object even after an exception, holding
            // whatever keys were added before it.
            return jsonObject;
        }
    }

    @Override
    public JSONArray getStaticJSONArray() {
        return null;
    }

    public static LoginData getSaved(SharedPreferences preferences) {
        LoginData currentLogin = new LoginData();
        currentLogin.login = preferences.getString("login", "");
        currentLogin.password = unsavedPassword != null ? unsavedPassword : "";

        return currentLogin;
    }
}
