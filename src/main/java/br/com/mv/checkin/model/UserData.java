/*
 * Keeps a user's profile and builds several payloads from it. loadData fills the fields from JSON,
 * save and getSaved round-trip them through SharedPreferences, and getUserJSON, getPatientJSON and
 * getUpgradeAuthoritiesJSON each build a different JSONObject. Several of these rewrite fields in
 * place, stripping non-digits from cpf or phoneMobile or reformatting birthDate, so calling them
 * changes the object as well as reading it. The password is sent by getUserJSON but is removed
 * rather than stored by save.
 */
package br.com.mv.checkin.model;

import android.content.SharedPreferences;
import android.util.Log;

import br.com.mv.checkin.util.Convert;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserData implements IData, Serializable {

    private static final String ROLE_USER = "ROLE_USER";
    private static final String ROLE_PATIENT = "ROLE_PATIENT";

    public static final String KEY = "UserData";
    public String id;
    public String firstName;
    public String lastName;
    public String cpf;
    public String gender;
    public String birthDate;
    public String phoneMobile;
    public String email;
    public String password;
    public String userId;
    public boolean activated;
    public String picture;
    /**
     * Starts empty and is not loaded, saved or sent by any method here; getUpgradeAuthoritiesJSON
     * builds its own role list.
     */
    public List<String> authorities = new ArrayList<String>();
    public String mother;
    public String father;
    private String qrcode;

    /**
     * Returns an empty string instead of null.
     */
    public String getQrcode() {
        if (this.qrcode == null)
            return "";
        else
            return qrcode;
    }

    /**
     * Stores the URL-encoded form, e.g. "a b&c" becomes "a+b%26c". loadData assigns qrcode
     * directly and skips this encoding.
     */
    public void setQrcode(String qrcode) throws UnsupportedEncodingException {
        this.qrcode = URLEncoder.encode(qrcode, "UTF-8");
    }

    /**
     * Each getString throws on a missing key, which ends loading with the earlier fields set.
     * birthDate must hold epoch milliseconds as text; a non-numeric value throws
     * NumberFormatException, which the JSONException catch does not stop. The log line runs only
     * when every field has loaded.
     */
    @Override
    public void loadData(JSONObject json) {
        try {
            id = json.getString("id");
            firstName = json.getString("firstName");
            lastName = json.getString("lastName");
            cpf = json.getString("cpf");
            gender = json.getString("gender");
            phoneMobile = json.getString("phoneMobile");
            userId = json.getString("userLogin");
            qrcode = json.getString("qrcode");
            email = json.getString("email");
            picture = json.getString("picture");
            mother = json.getString("motherName");
            father = json.getString("fatherName");
            DateTime timeInMilis = new DateTime(Long.parseLong(json.getString("birthDate")));
            birthDate = Convert.parseDateToString(timeInMilis.toDate());
            Log.i("loadData", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * cpf must be non-null. A non-empty cpf loses every non-digit, e.g. "123.456.789-09" becomes
     * "12345678909", and the field keeps that form.
     */
    @Override
    public void save(SharedPreferences.Editor editor) {
        if (!this.cpf.isEmpty()) {
            this.cpf = cpf.replaceAll("\\D+", "");
        }
        editor.putString("id", this.id);
        editor.putString("firstName", this.firstName);
        editor.putString("lastName", this.lastName);
        editor.putString("cpf", this.cpf);
        // Joda parses the string through DateTime(Object), and a null birthDate is read as the
        // current instant. The reformatted text replaces the field before it is stored.
        DateTime timeInMilis = new DateTime(this.birthDate);
        birthDate = Convert.parseDateToString(timeInMilis.toDate());
        editor.putString("birthDate", this.birthDate);
        editor.putString("gender", this.gender);
        editor.putString("phoneMobile", this.phoneMobile);
        editor.putString("email", this.email);
        // Removes any stored password, so getSaved afterwards returns an empty password.
        editor.remove("password");
        editor.putString("picture", this.picture);
        editor.putString("userLogin", this.userId);
        editor.putString("fatherName", this.father);
        editor.putString("motherName", this.mother);
        editor.commit();
    }

    /**
     * Returns an empty object; the payloads come from the three builders below.
     */
    @Override
    public JSONObject getJSON() {
        return new JSONObject();
    }

    /**
     * gender must be non-empty, and phoneMobile and cpf non-null; their digits-only forms
     * overwrite the fields. The email is sent as both email and login. birthDate is parsed with
     * Convert.parseStringToDate and left out when null. gender is cut to its first letter in upper
     * case, e.g. "female" becomes F.
     */
    public JSONObject getUserJSON() {
        JSONObject jsonObject = new JSONObject();
        String upperGender = this.gender.toUpperCase();
        this.phoneMobile = phoneMobile.replaceAll("\\D+", "");
        this.cpf = this.cpf.replaceAll("\\D+", "");
        DateTime birthdayTime = null;
        try {
            jsonObject.accumulate("firstName", this.firstName);
            jsonObject.accumulate("email", this.email);
            jsonObject.accumulate("login", this.email);
            jsonObject.accumulate("password", this.password);
            if (birthDate != null) {
                birthdayTime = new DateTime(Convert.parseStringToDate(this.birthDate));
            }
            jsonObject.accumulate("birthDate", birthdayTime);
            jsonObject.accumulate("cpf", this.cpf);
            jsonObject.accumulate("gender", upperGender.charAt(0));
            jsonObject.accumulate("phoneMobile", this.phoneMobile);
            jsonObject.accumulate("picture", this.picture);
            jsonObject.accumulate("motherName", mother);
            jsonObject.accumulate("fatherName", father);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Yields e.g. {"userLogin":…, "authorities":["ROLE_PATIENT","ROLE_USER"]}. put stores the
     * array itself as the value.
     */
    public JSONObject getUpgradeAuthoritiesJSON() {
        JSONObject jsonObject = new JSONObject();
        List<String> roles = new ArrayList<String>();
        roles.add(ROLE_PATIENT);
        roles.add(ROLE_USER);
        try {
            jsonObject.accumulate("userLogin", this.userId);
            jsonObject.put("authorities", new JSONArray(roles));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Unlike getUserJSON, it strips only phoneMobile, sends birthDate and cpf as stored, adds id,
     * lastName, userLogin and qrcode, and omits password.
     */
    public JSONObject getPatientJSON() {
        JSONObject jsonObject = new JSONObject();
        String upperGender = this.gender.toUpperCase();
        this.phoneMobile = phoneMobile.replaceAll("\\D+", "");
        try {
            jsonObject.accumulate("id", this.id);
            jsonObject.accumulate("birthDate", this.birthDate);
            jsonObject.accumulate("cpf", this.cpf);
            jsonObject.accumulate("firstName", this.firstName);
            jsonObject.accumulate("lastName", this.lastName);
            jsonObject.accumulate("gender", upperGender.charAt(0));
            jsonObject.accumulate("phoneMobile", this.phoneMobile);
            jsonObject.accumulate("userLogin", this.userId);
            jsonObject.accumulate("qrcode", this.qrcode);
            jsonObject.accumulate("email", this.email);
            jsonObject.accumulate("picture", this.picture);
            jsonObject.accumulate("motherName", mother);
            jsonObject.accumulate("fatherName", father);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reads the keys that save writes and fills in empty strings for missing ones. qrcode is not
     * restored, so getQrcode then yields an empty string, and activated stays false.
     */
    public static UserData getSaved(SharedPreferences preferences) {
        UserData currentPatient = new UserData();
        currentPatient.id = preferences.getString("id", "");
        currentPatient.firstName = preferences.getString("firstName", "");
        currentPatient.lastName = preferences.getString("lastName", "");
        currentPatient.cpf = preferences.getString("cpf", "");
        currentPatient.birthDate = preferences.getString("birthDate", "");
        currentPatient.gender = preferences.getString("gender", "");
        currentPatient.phoneMobile = preferences.getString("phoneMobile", "");
        currentPatient.email = preferences.getString("email", "");
        currentPatient.password = preferences.getString("password", "");
        currentPatient.userId = preferences.getString("userLogin", "");
        currentPatient.picture = preferences.getString("picture", "");
        currentPatient.father = preferences.getString("fatherName", "");
        currentPatient.mother = preferences.getString("motherName", "");
        return currentPatient;
    }

    /**
     * Returns null, unlike UnitData's empty array.
     */
    @Override
    public JSONArray getStaticJSONArray() {
        return null;
    }

}
