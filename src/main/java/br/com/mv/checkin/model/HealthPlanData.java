/*
 * Carries one health plan card and converts it between a server JSONObject, SharedPreferences and
 * a request body. loadData fills most fields and turns the expiration date from a milliseconds
 * string into a date string through Convert. save and getSaved keep their fields under matching
 * keys, while getJSON sends a smaller set. The three paths do not cover the same fields, so which
 * values survive depends on the path taken.
 */
package br.com.mv.checkin.model;

import android.content.SharedPreferences;

import br.com.mv.checkin.util.Convert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthPlanData implements IData {

    public static final String KEY = "HealthPlanData";

    public String id;
    public String healthPlanCardName;
    public String name;
    public String cardNumber;
    public String cardPictureFront;
    public String cardPictureBack;
    /**
     * save stores it as a real boolean; getSaved defaults it to false.
     */
    public boolean defaultPlan;
    public String expirationDate;
    public String healthPlanId;
    public String healthPlanTypeAnsCode;
    public String login;
    public String observation;
    /**
     * No method in this class reads or writes tableType or ansCode.
     */
    public String tableType;
    public String ansCode;

    @Override
    public void loadData(JSONObject json) {
        try {
            // Reading stops at the first missing key. For example, a reply without "login" leaves
            // login, defaultPlan and observation unset. cardPictureBack is never read from JSON at
            // all.
            this.id = json.getString("id");
            this.healthPlanCardName = json.getString("healthPlanCardName");
            this.name = json.getString("name");
            this.cardNumber = json.getString("cardNumber");
            this.cardPictureFront = json.getString("cardPictureFront");
            String miliseconds = json.getString("expirationDate");
            // From here on the field holds the converted string, which save stores and getJSON
            // sends as is.
            this.expirationDate = Convert.milisecondsStringToDateString(miliseconds);
            this.healthPlanId = json.getString("healthPlanId");
            this.healthPlanTypeAnsCode = json.getString("healthPlanTypeAnsCode");
            this.login = json.getString("login");
            this.defaultPlan = json.getBoolean("defaultPlan");
            this.observation = json.getString("observation");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.putString("id", this.id);
        editor.putString("healthPlanCardName", this.healthPlanCardName);
        editor.putString("name", this.name);
        editor.putString("cardNumber", this.cardNumber);
        editor.putString("cardPictureFront", this.cardPictureFront);
        editor.putString("cardPictureBack", this.cardPictureBack);
        editor.putString("expirationDate", this.expirationDate);
        editor.putString("healthPlanId", this.healthPlanId);
        editor.putString("healthPlanTypeAnsCode", this.healthPlanTypeAnsCode);
        editor.putString("login", this.login);
        // Typed as a boolean so that getSaved can read it back with getBoolean.
        editor.putBoolean("defaultPlan", this.defaultPlan);
        editor.putString("observation", this.observation);
        editor.commit();
    }

    @Override
    public JSONObject getJSON(){
        JSONObject jsonObject = new JSONObject();
        try {
            //Caso o id seja null nao manda na requisicao
            if (this.id != null) {
                jsonObject.accumulate("id", this.id);
            }
            // Only these keys go out; healthPlanId, defaultPlan, cardPictureBack, tableType and
            // ansCode are left off the body.
            jsonObject.accumulate("cardNumber", this.cardNumber);
            jsonObject.accumulate("healthPlanCardName", this.healthPlanCardName);
            jsonObject.accumulate("name", this.name);
            jsonObject.accumulate("cardPictureFront", this.cardPictureFront);
            jsonObject.accumulate("expirationDate", this.expirationDate);
            jsonObject.accumulate("healthPlanTypeAnsCode", this.healthPlanTypeAnsCode);
            jsonObject.accumulate("login", this.login);
            jsonObject.accumulate("observation", this.observation);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A field saved as null had its key removed, so it comes back as "". A missing id therefore
     * turns into an empty one after a round trip.
     */
    public static HealthPlanData getSaved(SharedPreferences preferences) {
        HealthPlanData currentHealthPlanData = new HealthPlanData();
        currentHealthPlanData.id = preferences.getString("id", "");
        currentHealthPlanData.healthPlanCardName = preferences.getString("healthPlanCardName", "");
        currentHealthPlanData.name = preferences.getString("name", "");
        currentHealthPlanData.cardNumber = preferences.getString("cardNumber", "");
        currentHealthPlanData.cardPictureFront = preferences.getString("cardPictureFront", "");
        currentHealthPlanData.cardPictureBack = preferences.getString("cardPictureBack", "");
        currentHealthPlanData.expirationDate = preferences.getString("expirationDate", "");
        currentHealthPlanData.healthPlanId = preferences.getString("healthPlanId", "");
        currentHealthPlanData.healthPlanTypeAnsCode = preferences.getString("healthPlanTypeAnsCode", "");
        currentHealthPlanData.login = preferences.getString("login", "");
        currentHealthPlanData.defaultPlan = preferences.getBoolean("defaultPlan", false);
        currentHealthPlanData.observation = preferences.getString("observation", "");

        return currentHealthPlanData;
    }

    @Override
    public JSONArray getStaticJSONArray() {
        // No fixed list exists for this type; callers get null, not an empty array.
        return null;
    }
}
