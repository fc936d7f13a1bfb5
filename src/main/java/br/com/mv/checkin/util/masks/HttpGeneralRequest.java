/*
 * Holds a target URL and, when constructed, reads the access token saved in the private "UserData"
 * shared preferences into a static field. Because that field is shared, the most recently
 * constructed instance sets the token that every instance and other class sees.
 */
package br.com.mv.checkin.util.masks;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.mv.checkin.model.ApplicationData;

public class HttpGeneralRequest {
    private String url;
    private Context context;
    /**
     * Static and public, so each construction overwrites it for all readers.
     */
    public static String CURRENT_ACCESS_TOKEN;

    public HttpGeneralRequest(Context context, String url) {
        this.context = context;
        this.url = url;
        loadAccessToken();
    }

    private void loadAccessToken() {
        SharedPreferences prefs = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        ApplicationData appData = ApplicationData.getSaved(prefs);
        CURRENT_ACCESS_TOKEN = appData.accessToken;
    }

    public void get(String action) {

    }

    public void post(String action) {

    }

    public void put(String action) {

    }

    public void delete(String action) {

    }


}
