/*
 * Represents a check-in and maps it to and from JSON. loadData reads only the identifying fields
 * (id, qrCode, status, locator). loadCompleteData also unpacks the nested urgencyService, unit
 * (with its contact) and address objects into flat strings. Outgoing data has three shapes:
 * getJSON for a general object, getJSONToSave for creation with plan codes and question responses,
 * and getPrimaryKeyToCancel with just the QR code. isCheckin compares status with the SCHEDULED
 * enum name.
 */
package br.com.mv.checkin.model;

import android.content.SharedPreferences;

import br.com.mv.checkin.enumerations.StatusAttendanceEnum;
import br.com.mv.checkin.util.Convert;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckinData implements IData {

    public String  id;
    public String status;
    public String qrCode;
    public String locator;
    public String userId;
    public String unitId;
    public String urgencyServiceId;
    public String userLogin;
    public String creationDate;
    public String unitName;
    public String unitLogo;
    public String unitLat;
    public String unitLon;
    public String address;
    public String unitPhone;
    public String healthPlanAnsCode;
    public String healthPlanTypeAnsCode;
    public String cardNumber;
    public String healthPlanName;
    public List<QuestionAnswer> responses;

    /**
     * Any missing key throws JSONException at that point, leaving later fields unchanged.
     */
    @Override
    public void loadData(JSONObject json) {
        try {
            this.id     = json.getString("id");
            this.qrCode = json.getString("qrCode");
            this.status = json.getString("status");
            this.locator = json.getString("locator");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in order, so a missing key stops the load part-way. Top-level fields read before it
     * are kept, and the nested unit and address values after it stay as they were.
     */
    public void loadCompleteData(JSONObject json) {
        try {

            this.id          = json.getString("id");
            this.locator     = json.getString("locator");
            this.status      = json.getString("status");
            this.qrCode      = json.getString("qrCode");
            this.healthPlanName  = json.getString("healthPlan");
            this.creationDate = json.getString("creationDate");
            // The date is stored already converted, replacing the raw value read on the line
            // above.
            this.creationDate = Convert.treatmentStringDate(this.creationDate);

            //Pegar o urgency Service completo
            JSONObject urgencyServiceJson = json.getJSONObject("urgencyService");
            this.urgencyServiceId = urgencyServiceJson.getString("name");

            //Pegar a unidade completa
            JSONObject unitJson = json.getJSONObject("unit");
            this.unitName = unitJson.getString("name");
            this.unitLogo = unitJson.getString("logo");
            this.unitLat = unitJson.getString("latitude");
            this.unitLon = unitJson.getString("longitude");
            // The phone number sits one level deeper, inside the unit's "contact" object.
            this.unitPhone = unitJson.getJSONObject("contact").getString("phone");

            //Pegar o endereco completo
            JSONObject addressJson = json.getJSONObject("address");
            // Joins four address parts with ", ", for example address "Rua A 10", district
            // "Centro", cityId "5" and zipCode "50000-000" give "Rua A 10, Centro, 5, 50000-000".
            this.address = addressJson.getString("address");
            this.address += ", " + addressJson.getString("district");
            this.address += ", " + addressJson.getString("cityId");
            this.address += ", " + addressJson.getString("zipCode");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save(SharedPreferences.Editor editor) {}

    /**
     * Adds six keys to a fresh object. The "userLogin" key takes its value from userId.
     */
    @Override
    public JSONObject getJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("unitId", this.unitId);
            jsonObject.accumulate("urgencyServiceId", this.urgencyServiceId);
            jsonObject.accumulate("userLogin", this.userId);
            jsonObject.accumulate("status", this.status);
            jsonObject.accumulate("locator", this.locator);
            jsonObject.accumulate("address", this.address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Each key is added once to a new object, so accumulate behaves as put.
     */
    public JSONObject getJSONToSave() {
        JSONObject jsonObject = new JSONObject();
        try {

            // Plan codes are sent only when non-null and non-empty, so an empty code leaves its
            // key out entirely.
            if (healthPlanAnsCode != null && !healthPlanAnsCode.isEmpty()){
                jsonObject.accumulate("healthPlanAnsCode", this.healthPlanAnsCode);
            }

            if (healthPlanTypeAnsCode != null && !healthPlanTypeAnsCode.isEmpty()){
                jsonObject.accumulate("healthPlanTypeAnsCode", this.healthPlanTypeAnsCode);
            }

            // "responses" is always present, as an empty array when responses is null, and
            // otherwise holds one element per QuestionAnswer in list order.
            JSONArray responsesArray = new JSONArray();

            if (responses != null){
                for (QuestionAnswer qa : responses){
                    responsesArray.put(qa.toJSON());
                }
            }

            jsonObject.accumulate("login", this.userLogin);
            // unitId and urgencyServiceId must hold decimal integers, for example "12" becomes the
            // number 12. A null or non-numeric value throws NumberFormatException, which the
            // JSONException catch does not handle, so it propagates to the caller.
            jsonObject.accumulate("unitId", Integer.parseInt(this.unitId));
            jsonObject.accumulate("responses", responsesArray);
            jsonObject.accumulate("urgencyServiceId", Integer.parseInt(this.urgencyServiceId));
            jsonObject.accumulate("cardNumber", this.cardNumber);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public JSONArray getStaticJSONArray() {
        return null;
    }

    /**
     * status must not be null, or isEmpty throws.
     */
    public boolean isCheckin(){
        // Returns true only for an exact, case-sensitive match with "SCHEDULED". An empty status
        // returns false without comparing.
        return !this.status.isEmpty() ? this.status.equals(StatusAttendanceEnum.SCHEDULED.name()) : false;
    }

    /**
     * Builds a one-key object holding only qrCode, such as {"qrCode":"ABC123"}.
     */
    public JSONObject getPrimaryKeyToCancel() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("qrCode", this.qrCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
