/*
 * Holds a consultation-scheduling entry as public string fields. loadData reads a JSON object, and
 * save, getSaved and getJSON all use the same seven keys (name under "firstName"), so a saved
 * entry round-trips through getSaved. It also supplies fixed option lists for specialties,
 * covenants, health plans, units and doctors, each turned into a JSON array by createJSONArray.
 * getStaticJSONArray returns sample entries built from NotificationData instead of this class.
 */
package br.com.mv.checkin.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationScheduleData implements IData {

    public static final String KEY = "ConsultationScheduleData";

    public String id;
    public String name;
    public String logo;
    public String description;
    public String time;
    public String distance;
    public String specialties;

    /**
     * Keys are read in order, so the first missing one throws JSONException and leaves the
     * remaining fields unchanged.
     */
    @Override
    public void loadData(JSONObject json) {
        try {
            this.id          = json.getString("id");
            this.name        = json.getString("firstName");
            this.description = json.getString("description");
            this.time        = json.getString("time");
            this.distance    = json.getString("distance");
            this.logo        = json.getString("logo");
            this.specialties = json.getString("specialties");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.putString("id", id);
        editor.putString("firstName", name);
        editor.putString("description", description);
        editor.putString("time", time);
        editor.putString("distance", distance);
        editor.putString("logo", logo);
        editor.putString("specialties", specialties);
        // commit writes synchronously and blocks until stored.
        editor.commit();
    }

    @Override
    public JSONObject getJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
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
     * Each field defaults to "" when its key is absent.
     */
    public static ConsultationScheduleData getSaved(SharedPreferences preferences) {
        ConsultationScheduleData currentConsultationScheduleData = new ConsultationScheduleData();
        currentConsultationScheduleData.id          = preferences.getString( "id", "");
        currentConsultationScheduleData.name        = preferences.getString( "firstName", "");
        currentConsultationScheduleData.description = preferences.getString( "description", "");
        currentConsultationScheduleData.time        = preferences.getString( "time", "");
        currentConsultationScheduleData.distance    = preferences.getString( "distance", "");
        currentConsultationScheduleData.logo        = preferences.getString( "logo", "");
        currentConsultationScheduleData.specialties = preferences.getString( "specialties", "");
        return currentConsultationScheduleData;
    }

    /**
     * Turns each string into an object {"id": index-as-string, "name": value}, keeping array
     * order. For example, a list {"A","B"} gives [{"id":"0","name":"A"},{"id":"1","name":"B"}].
     */
    private JSONArray createJSONArray(String list[]) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < list.length; i++) {
            try {
                JSONObject currentObject = new JSONObject();
                // String concatenation makes the id text, so index 3 becomes "3", not the number
                // 3.
                currentObject.put("id", "" + i);
                currentObject.put("name", list[i]);
                result.put(currentObject);
            } catch (JSONException e) {
                // The catch sits inside the loop, so a failing element is skipped and the rest are
                // still added.
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 29 names, giving ids "0" to "28".
     */
    public JSONArray getStaticMedicalSpecialtyJSONArray() {
        String list[] = {"Acupuntura", "Alergia", "Angiologia", "Cardiologia", "Clínica Geral",
                "Coloproctologia", "Dermatologia", "Endocrinologia", "Fisiatria",
                "Gastroenterologia", "Geriatria", "Ginecologia", "Hematologia", "Homeopatia",
                "Infectologia", "Nefrologia", "Neurologia", "Nutrição", "Nutrologia",
                "Oftalmologia", "Oncologia", "Ortopedia e Traumatologia", "Otorrinolaringologia",
                "Pediatria", "Pneumologia", "Psicopedagogia", "Psiquiatria", "Reumatologia",
                "Urologia"};
        return createJSONArray(list);
    }

    /**
     * Six names, giving ids "0" to "5".
     */
    public JSONArray getStaticCovenantJSONArray() {
        String list[] = {"Amil", "Sulamérica Saúde", "Bradesco Saúde", "Hapvida", "Unilife",
                "Unimed"};
        return createJSONArray(list);
    }

    /**
     * Five names, giving ids "0" to "4".
     */
    public JSONArray getStaticHealthPlanJSONArray() {
        String list[] = {"Plano Prata", "Plano Ouro", "Plano Diamante", "Plano Pérola", "Plano Rubi"};
        return createJSONArray(list);
    }

    /**
     * Eight names, giving ids "0" to "7".
     */
    public JSONArray getStaticUnityJSONArray() {
        String list[] = {"Hospital Santa Joana", "Hospital de Ortopedia e Fraturas",
                "Hospital São Matheus", "Hospital São Marcos", "Hospital Jaime da Fonte",
                "Real Hospital Português", "Hospital Esperança", "Hospital Memorial São José"};
        return createJSONArray(list);
    }

    /**
     * Five names, giving ids "0" to "4".
     */
    public JSONArray getStaticDoctorJSONArray() {
        String list[] = {"Marina Costa Pires", "Fábio Augusto Lopes",
                "Paula Regina Medeiros", "Vinícius Souza Araújo",
                "Camila Torres Mendes"};
        return createJSONArray(list);
    }

    /**
     * Five fixed entries with ids "1" to "5". Their JSON shape comes from
     * NotificationData.getJSON, not from this class's getJSON. Here description holds
     * comma-separated specialties and time holds a wait-time sentence.
     */
    @Override
    public JSONArray getStaticJSONArray() {
        JSONArray list = new JSONArray();


        NotificationData notificationData1 = new NotificationData();
        notificationData1.id = "1";
        notificationData1.name = "Hospital 9 de Julho";
        notificationData1.description = "Clínica geral, Ortopedia, Pediatria";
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
