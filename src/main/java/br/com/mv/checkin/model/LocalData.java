/*
 * Models a nearby place entry with the same seven string fields and keys as ExamScheduleData,
 * moved between JSON and SharedPreferences in the same way. The name travels under "firstName" in
 * every path, and specialties is one free-text string rather than an array. getStaticJSONArray and
 * getStaticQueuesJSONArray build fixed sample lists by filling LocalData objects and passing each
 * through getJSON.
 */
package br.com.mv.checkin.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalData implements IData {

    public static final String KEY = "HospitalData";

    public String id;
    public String name;
    public String description;
    public String time;
    public String distance;
    public String logo;
    public String specialties;

    @Override
    public void loadData(JSONObject json) {

        try {
            // The first missing key throws and ends reading, so later fields keep their previous
            // values; the error is only printed.
            this.id = json.getString("id");
            this.name = json.getString("firstName");
            this.description = json.getString("description");
            this.time = json.getString("time");
            this.distance = json.getString("distance");
            this.logo = json.getString("logo");
            this.specialties = json.getString("specialties");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.putString("id", this.id);
        editor.putString("firstName", this.name);
        editor.putString("description", this.description);
        editor.putString("time", this.time);
        editor.putString("distance", this.distance);
        editor.putString("logo", this.logo);
        editor.putString("specialties", this.specialties);
        // commit blocks until written and its result is ignored. Null fields remove their keys,
        // which getSaved then reads as "".
        editor.commit();
    }
    @Override
    public JSONObject getJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            // All keys are distinct, so accumulate behaves like put.
            jsonObject.accumulate("id", this.id);
            jsonObject.accumulate("firstName", this.name);
            jsonObject.accumulate("description", this.description);
            jsonObject.accumulate("time", this.time);
            jsonObject.accumulate("distance", this.distance);
            jsonObject.accumulate("logo", this.logo);
            jsonObject.accumulate("specialties", this.specialties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Every field comes out non-null, as "" when its key is absent.
     */
    public static LocalData getSaved(SharedPreferences preferences) {
        LocalData currentLocalData = new LocalData();
        currentLocalData.id = preferences.getString("id", "");
        currentLocalData.name = preferences.getString("firstName", "");
        currentLocalData.description = preferences.getString("description", "");
        currentLocalData.time = preferences.getString("time", "");
        currentLocalData.distance = preferences.getString("distance", "");
        currentLocalData.logo = preferences.getString("logo", "");
        currentLocalData.specialties = preferences.getString("specialties", "");

        return currentLocalData;
    }

    @Override
    public JSONArray getStaticJSONArray() {
        // Each call builds five new entries with ids "1" to "5". distance and time are display
        // text such as "2 Km", not numbers.
        JSONArray list = new JSONArray();

        LocalData localData1 = new LocalData();
        localData1.id = "1";
        localData1.name = "Hospital 9 de Julho";
        localData1.description = "Clínica geral, Ortopedia, Pediatria";
        localData1.time = "Tempo médio de espera: 8 min";
        localData1.distance = "2 Km";
        // One comma-separated string; nothing in this class splits it.
        localData1.specialties = "Cardiologia, Clínica Geral, Neurologia, Ortopedia";
        localData1.logo = "hospital1";

        list.put(localData1.getJSON());

        LocalData localData2 = new LocalData();
        localData2.id = "2";
        localData2.name = "Hospital Santa Catarina";
        localData2.description = "Clínica geral, Neurologia, Pediatria";
        localData2.time = "Tempo médio de espera: 12 min";
        localData2.distance = "3 Km";
        localData2.specialties = "Cardiologia, Clínica Geral, Neurologia";
        localData2.logo = "hospital2";

        list.put(localData2.getJSON());

        LocalData localData3 = new LocalData();
        localData3.id = "3";
        localData3.name = "Hospital São Camilo";
        localData3.description = "Cardiologia, Clínica geral";
        localData3.time = "Tempo médio de espera: 13 min";
        localData3.distance = "5 Km";
        localData3.specialties = "Cardiologia, Clínica Geral";
        localData3.logo = "hospital3";

        list.put(localData3.getJSON());

        LocalData localData4 = new LocalData();
        localData4.id = "4";
        localData4.name = "Hospital São Vicente";
        localData4.description = "Clínica geral, Ginecologia, Pediatria";
        localData4.time = "Tempo médio de espera: 12 min";
        localData4.distance = "6 Km";
        localData4.specialties = "Cardiologia, Clínica Geral, Ginecologia, Neurologia, Obstetrícia";
        localData4.logo = "hospital4";

        list.put(localData4.getJSON());

        LocalData localData5 = new LocalData();
        localData5.id = "5";
        localData5.name = "Hospital Unimed III";
        localData5.description = "Clínica geral, Otorrinolaringologista";
        localData5.time = "Tempo médio de espera: 13 min";
        localData5.distance = "6 Km";
        localData5.specialties = "Cardiologia, Clínica Geral, Neurologia";
        localData5.logo = "hospital5";

        list.put(localData5.getJSON());


        return list;
    }


    /**
     * Builds two queue entries that set only id and name; every other field is still null when
     * getJSON runs.
     */
    public JSONArray getStaticQueuesJSONArray() {
        JSONArray list = new JSONArray();

        LocalData localData1 = new LocalData();
        localData1.id = "1";
        localData1.name = "Pronto de socorro";

        list.put(localData1.getJSON());

        LocalData localData2 = new LocalData();
        localData2.id = "2";
        localData2.name = "Exames agendados: SID";

        list.put(localData2.getJSON());

        return list;
    }

}
