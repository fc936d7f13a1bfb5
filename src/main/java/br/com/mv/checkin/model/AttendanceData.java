/*
 * Carries one attendance entry with public string fields and converts it between three forms.
 * loadData fills it from a server JSON object, save and getSaved move a subset of fields through
 * SharedPreferences, and getJSON builds a flat JSON object. getStaticJSONArray returns a fixed
 * sample list built through getJSON, so every entry has the same keys as getJSON.
 * getPrimaryKeyJSON reduces an entry to its qrCode. The field set each path touches differs, so a
 * value filled by one path is not necessarily carried by another.
 */
package br.com.mv.checkin.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceData implements IData {

    public static final String KEY = "AttendanceData";

    public String id;
    public String name;
    public String unitName;
    public String logo;
    public String urgencyService;
    public String description;
    public String doctor;
    public String dateHour;
    public String waiting;
    public String time;
    public String qrCode;

    /**
     * Reads id, the nested unit's name and logo, the nested urgency service's name, creationDate
     * into dateHour, and qrCode. On the first missing key a JSONException stops the load, so
     * fields read before it keep their new values and later ones keep their old ones.
     */
    @Override
    public void loadData(JSONObject json) {
        try {
            this.id          = json.getString("id");

            //Pegar os atributos da Unidade:
            JSONObject unitJson = json.getJSONObject("unit");
            this.unitName  = unitJson.getString("name");
            this.logo      = unitJson.getString("logo");

            //pegar os atributos de urgencia service:
            JSONObject urgencyServiceJson   = json.getJSONObject("urgencyService");
            this.urgencyService = urgencyServiceJson.getString("name");

            this.dateHour = json.getString("creationDate");
            // Fixed text set on every load, not taken from the JSON.
            this.waiting = "Tempo médio de espera: x minutos.";
            this.qrCode      = json.getString("qrCode");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes seven fields, storing name under "firstName". unitName, urgencyService, dateHour and
     * waiting are not written, so getSaved cannot return them.
     */
    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.putString("id", id);
        editor.putString("firstName", name);
        editor.putString("description", description);
        editor.putString("doctor", doctor);
        editor.putString("time", time);
        editor.putString("logo", logo);
        editor.putString("qrCode", qrCode);
        editor.commit();
    }

    /**
     * Each key is added once to a fresh object, so accumulate acts as a plain put here. The keys
     * match those used by save.
     */
    @Override
    public JSONObject getJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("id", this.id);
            jsonObject.accumulate("firstName", this.name);
            jsonObject.accumulate("description", this.description);
            jsonObject.accumulate("doctor", this.doctor);
            jsonObject.accumulate("time", this.time);
            jsonObject.accumulate("logo", this.logo);
            jsonObject.accumulate("qrCode", this.qrCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reads the seven keys save writes, defaulting each to "". Fields save does not write stay
     * null on the returned object.
     */
    public static AttendanceData getSaved(SharedPreferences preferences) {
        AttendanceData currentAttendanceData = new AttendanceData();
        currentAttendanceData.id          = preferences.getString( "id", "");
        currentAttendanceData.name        = preferences.getString( "firstName", "");
        currentAttendanceData.description = preferences.getString( "description", "");
        currentAttendanceData.doctor      = preferences.getString( "doctor", "");
        currentAttendanceData.time        = preferences.getString( "time", "");
        currentAttendanceData.logo        = preferences.getString( "logo", "");
        currentAttendanceData.qrCode      = preferences.getString( "qrCode", "");
        return currentAttendanceData;
    }

    /**
     * Builds eight fixed entries with ids "1" to "8". Each is serialized through getJSON, so each
     * has the seven getJSON keys. qrCode is never set on these entries.
     */
    @Override
    public JSONArray getStaticJSONArray() {
        JSONArray list = new JSONArray();

        AttendanceData attendanceData1 = new AttendanceData();
        attendanceData1.id          = "1";
        attendanceData1.name        = "Hospital 9 de Julho";
        attendanceData1.description = "Pronto Socorro";
        attendanceData1.doctor      = "Dra. Helena Prado Vasconcelos";
        attendanceData1.time        = "07/07/2016";
        attendanceData1.logo        = "hospital1";
        list.put(attendanceData1.getJSON());

        AttendanceData attendanceData2 = new AttendanceData();
        attendanceData2.id          = "2";
        attendanceData2.name        = "Hospital Santa Catarina";
        attendanceData2.description = "Clínica Geral";
        attendanceData2.doctor      = "Dr. Renato Lima Barbosa";
        attendanceData2.time        = "06/07/2016";
        attendanceData2.logo        = "hospital1";
        list.put(attendanceData2.getJSON());

        AttendanceData attendanceData3 = new AttendanceData();
        attendanceData3.id          = "3";
        attendanceData3.name        = "Hospital São Camilo";
        attendanceData3.description = "Cardiologia";
        attendanceData3.doctor      = "Dra. Luíza Campos Teixeira";
        attendanceData3.time        = "25/06/2016";
        attendanceData3.logo        = "hospital1";
        list.put(attendanceData3.getJSON());

        AttendanceData attendanceData4 = new AttendanceData();
        attendanceData4.id          = "4";
        attendanceData4.name        = "Hospital São Camilo";
        attendanceData4.description = "Clínica Geral";
        attendanceData4.doctor      = "Dr. Otávio Nunes Cardoso";
        attendanceData4.time        = "25/06/2016";
        attendanceData4.logo        = "hospital1";
        list.put(attendanceData4.getJSON());

        AttendanceData attendanceData5 = new AttendanceData();
        attendanceData5.id          = "5";
        attendanceData5.name        = "Hospital 9 de Julho";
        attendanceData5.description = "Cardiologia";
        attendanceData5.doctor      = "Dr. Rafael Monteiro Rocha";
        attendanceData5.time        = "23/04/2016";
        attendanceData5.logo        = "hospital1";
        list.put(attendanceData5.getJSON());

        AttendanceData attendanceData6 = new AttendanceData();
        attendanceData6.id          = "6";
        attendanceData6.name        = "Hospital 9 de Julho";
        attendanceData6.description = "Clínica Geral";
        attendanceData6.doctor      = "Dra. Helena Prado Vasconcelos";
        attendanceData6.time        = "23/04/2016";
        attendanceData6.logo        = "hospital1";
        list.put(attendanceData6.getJSON());

        AttendanceData attendanceData7 = new AttendanceData();
        attendanceData7.id          = "7";
        attendanceData7.name        = "Hospital 9 de Julho";
        attendanceData7.description = "Ortopedia";
        attendanceData7.doctor      = "Dr. Gustavo Ribeiro Antunes";
        attendanceData7.time        = "12/02/2016";
        attendanceData7.logo        = "hospital1";
        list.put(attendanceData7.getJSON());

        AttendanceData attendanceData8 = new AttendanceData();
        attendanceData8.id          = "8";
        attendanceData8.name        = "Hospital 9 de Julho";
        attendanceData8.description = "Clínica Geral";
        attendanceData8.doctor      = "Dra. Beatriz Almeida";
        attendanceData8.time        = "02/02/2016";
        attendanceData8.logo        = "hospital1";
        list.put(attendanceData8.getJSON());

        return list;
    }

    /**
     * Produces a one-key object such as {"qrCode":"ABC123"}, identifying the entry by its QR code
     * alone.
     */
    public JSONObject getPrimaryKeyJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("qrCode", this.qrCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
