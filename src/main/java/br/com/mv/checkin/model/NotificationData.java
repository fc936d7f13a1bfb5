/*
 * Represents one notification with id, name, description, time text and logo, converted between
 * JSON and SharedPreferences under matching keys. The name travels under "firstName" everywhere.
 * getJSON writes the same five keys that loadData reads, so its output loads back in full.
 * getStaticJSONArray returns a fixed sample feed, and ExamScheduleData builds its own sample list
 * from this class as well.
 */
package br.com.mv.checkin.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData implements IData {

    public static final String KEY = "NotificationData";

    public String id;
    public String name;
    public String description;
    public String time;
    public String logo;

    @Override
    public void loadData(JSONObject json) {
        try {
            // getString throws at the first missing key, so later fields keep their old values;
            // the error is only printed.
            this.id = json.getString("id");
            this.name = json.getString("firstName");
            this.description = json.getString("description");
            this.time = json.getString("time");
            this.logo = json.getString("logo");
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
        editor.putString("logo", this.logo);
        // commit writes synchronously. A null field removes its key, which is later read back as
        // "".
        editor.commit();
    }

    @Override
    public JSONObject getJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Keys are distinct, so accumulate never turns a value into an array.
            jsonObject.accumulate("id", this.id);
            jsonObject.accumulate("firstName", this.name);
            jsonObject.accumulate("description", this.description);
            jsonObject.accumulate("time", this.time);
            jsonObject.accumulate("logo", this.logo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A field that was never saved is returned as "", never null.
     */
    public static NotificationData getSaved(SharedPreferences preferences) {
        NotificationData currentNotificationData = new NotificationData();
        currentNotificationData.id = preferences.getString("id", "");
        currentNotificationData.name = preferences.getString("firstName", "");
        currentNotificationData.description = preferences.getString("description", "");
        currentNotificationData.time = preferences.getString("time", "");
        currentNotificationData.logo = preferences.getString("logo", "");

        return currentNotificationData;
    }

    @Override
    public JSONArray getStaticJSONArray() {
        // Each call builds five sample entries in a new array, ids "1" to "5". time is
        // preformatted text with an hour and a day, so nothing here orders or parses it.
        JSONArray list = new JSONArray();

        NotificationData notificationData1 = new NotificationData();
        notificationData1.id = "1";
        notificationData1.name = "Hospital 9 de Julho";
        notificationData1.description = "Solicitação de confirmação de hemograma";
        notificationData1.time = "9h30 - 14/06/16";
        notificationData1.logo = "hospital1";

        list.put(notificationData1.getJSON());

        NotificationData notificationData2 = new NotificationData();
        notificationData2.id = "2";
        // This entry's name is a title rather than a place.
        notificationData2.name = "Atualização de dados";
        notificationData2.description = "Para melhor uso do aplicativo, favor complete seu cadastro!";
        notificationData2.time = "14h00 - 13/06/16";
        notificationData2.logo = "hospital2";

        list.put(notificationData2.getJSON());

        NotificationData notificationData3 = new NotificationData();
        notificationData3.id = "3";
        notificationData3.name = "Hospital São Camilo";
        notificationData3.description = "Check-in realizado com sucesso!";
        notificationData3.time = "15h27 - 11/06/16";
        notificationData3.logo = "hospital3";

        list.put(notificationData3.getJSON());

        NotificationData notificationData4 = new NotificationData();
        notificationData4.id = "4";
        notificationData4.name = "Hospital São Vicente";
        notificationData4.description = "Check-in realizado com sucesso!";
        notificationData4.time = "10h43 - 08/06/16";
        notificationData4.logo = "hospital4";

        list.put(notificationData4.getJSON());

        NotificationData notificationData5 = new NotificationData();
        notificationData5.id = "5";
        // Shares its name with the entry before it; only the id tells them apart.
        notificationData5.name = "Hospital São Vicente";
        notificationData5.description = "Solicitação de Check-in enviada com sucesso!";
        notificationData5.time = "10h35 - 08/06/16";
        notificationData5.logo = "hospital5";

        list.put(notificationData5.getJSON());


        return list;
    }
}
