/*
 * Holds one place entry as seven string fields and moves it between a JSONObject and
 * SharedPreferences. loadData reads an object, getJSON writes the same keys, and save and getSaved
 * store and read them under those names too. The name field travels under "firstName" in all of
 * these paths, so getJSON output loads back through loadData. The class also builds fixed picker
 * lists through createJSONArray, and getStaticJSONArray returns sample entries built from
 * NotificationData.
 */
package br.com.mv.checkin.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamScheduleData implements IData {

    /**
     * Nothing in this class reads it; save and getSaved use plain keys without it.
     */
    public static final String KEY = "ExamScheduleData";

    public String id;
    public String name;
    public String description;
    public String time;
    public String distance;
    public String logo;
    public String specialties;

    @Override
    public void loadData(JSONObject json) {

        // Keys are read in field order and getString throws at the first missing one. For example,
        // a reply without "time" sets id, name and description, but leaves time, distance, logo
        // and specialties at their prior values, which are null on a new object. The error is only
        // printed and is not passed on.
        try {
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
        // commit writes synchronously and its result is ignored. A null field given to putString
        // removes its key, so getSaved reads that field back as "".
        editor.commit();
    }
    @Override
    public JSONObject getJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Every key is distinct, so accumulate acts like put here and never wraps values into
            // arrays.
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
     * Reads the keys save wrote. A key that was never saved comes back as "", so no field is null
     * after this call.
     */
    public static ExamScheduleData getSaved(SharedPreferences preferences) {
        ExamScheduleData currentExamScheduleData = new ExamScheduleData();
        currentExamScheduleData.id = preferences.getString("id", "");
        currentExamScheduleData.name = preferences.getString("firstName", "");
        currentExamScheduleData.description = preferences.getString("description", "");
        currentExamScheduleData.time = preferences.getString("time", "");
        currentExamScheduleData.distance = preferences.getString("distance", "");
        currentExamScheduleData.logo = preferences.getString("logo", "");
        currentExamScheduleData.specialties = preferences.getString("specialties", "");

        return currentExamScheduleData;
    }
    /**
     * Turns a plain list into objects with a positional id and a "name" key, not the "firstName"
     * that getJSON uses, keeping the same order. For the nine exams below, the ids run "0" to "8".
     * An empty array gives an empty JSONArray; a null one throws NullPointerException.
     */
    private JSONArray createJSONArray(String[] vector) {
        JSONArray list = new JSONArray();

        for (int i = 0; i < vector.length; i++) {
            // The try sits inside the loop, so an exception drops only that item and leaves a gap
            // in the ids.
            try {
                JSONObject currentObject = new JSONObject();
                currentObject.put("id", "" + i);
                currentObject.put("name", vector[i]);
                list.put(currentObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }
    /**
     * Each call builds a new JSONArray, so callers may change the result without affecting later
     * calls.
     */
    public JSONArray getStaticExamJSONArray() {
        String[] list = {"Verificação de sódio",
                        "Ureia e creatinina",
                        "TGO  e TGP",
                        "Ácido úrico",
                        "Ultrassom de abdômen total",
                        "Triglicérides",
                        "Glicemia de jejum",
                        "Homocisteína",
                        "Teste ergométrico"};

        return createJSONArray(list);
    }
    /**
     * Six entries, ids "0" to "5".
     */
    public JSONArray getStaticCovenantJSONArray() {
        String[] list = {"Amil",
                         "Sulamérica Saúde",
                         "Bradesco Saúde",
                         "Hapvida",
                         "Unilife",
                         "Unimed"};

        return createJSONArray(list);
    }
    /**
     * Five entries, ids "0" to "4".
     */
    public JSONArray getStaticHealthPlanJSONArray() {
        String[] list = {"Plano Prata",
                         "Plano Ouro",
                         "Plano Diamante",
                         "Plano Pérola",
                         "Plano Rubi"};

        return createJSONArray(list);
    }
    /**
     * Eight entries, ids "0" to "7".
     */
    public JSONArray getStaticUnityJSONArray() {
        String[] list = {"Hospital Santa Joana",
                         "Hospital de Ortopedia e Fraturas",
                         "Hospital São Matheus",
                         "Hospital São Marcos",
                         "Hospital Jaime da Fonte",
                         "Real Hospital Português",
                         "Hospital Esperança",
                         "Hospital Memorial São José"};

        return createJSONArray(list);
    }
    /**
     * Five entries, ids "0" to "4".
     */
    public JSONArray getStaticDoctorJSONArray() {
        String[] list = {"Paula Nogueira Campos",
                         "Rafael Teixeira Barros",
                         "Beatriz Fonseca Lima",
                         "Tiago Almeida Rocha",
                         "Renata Cunha Pires"};

        return createJSONArray(list);
    }
    @Override
    public JSONArray getStaticJSONArray() {
        // Items come from NotificationData.getJSON, so each carries only id, firstName,
        // description, time and logo. Passed to loadData, such an item sets the first four fields
        // and then throws at the absent "distance" key.
        JSONArray list = new JSONArray();

        NotificationData notificationData1 = new NotificationData();
        notificationData1.id = "1";
        notificationData1.name = "Hospital 9 de Julho";
        notificationData1.description = "Clínica geral, Ortopedia, Pediatria";
        // time holds display text, not a number, so nothing here parses it.
        notificationData1.time = "Tempo médio de espera: 8 min";
        notificationData1.logo = "hospital1";

        list.put(notificationData1.getJSON());

        NotificationData notificationData2 = new NotificationData();
        notificationData2.id = "2";
        notificationData2.name = "Hospital Santa Catarina";
        notificationData2.description = "Clínica geral, Neurologia, Pediatria";
        notificationData2.time = "Tempo médio de espera: 12 min";
        notificationData2.logo = "hospital2";

        list.put(notificationData2.getJSON());

        NotificationData notificationData3 = new NotificationData();
        notificationData3.id = "3";
        notificationData3.name = "Hospital São Camilo";
        notificationData3.description = "Cardiologia, Clínica geral";
        notificationData3.time = "Tempo médio de espera: 13 min";
        notificationData3.logo = "hospital3";

        list.put(notificationData3.getJSON());

        NotificationData notificationData4 = new NotificationData();
        notificationData4.id = "4";
        notificationData4.name = "Hospital São Vicente";
        notificationData4.description = "Clínica geral, Ginecologia, Pediatria";
        notificationData4.time = "Tempo médio de espera: 12 min";
        notificationData4.logo = "hospital4";

        list.put(notificationData4.getJSON());

        NotificationData notificationData5 = new NotificationData();
        notificationData5.id = "5";
        notificationData5.name = "Hospital Unimed III";
        notificationData5.description = "Clínica geral, Otorrinolaringologista";
        notificationData5.time = "Tempo médio de espera: 13 min";
        notificationData5.logo = "hospital5";

        list.put(notificationData5.getJSON());


        return list;
    }
}
