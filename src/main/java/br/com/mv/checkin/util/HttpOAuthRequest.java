/*
 * Fetches OAuth tokens from the token endpoint on background threads and reports the outcome to
 * one listener. loadApplicationToken asks for a client-credentials token directly.
 * loadRefreshToken first posts the user's login and password and keeps the returned refresh token;
 * AccessToken then exchanges it for an access token. Both paths end in execute, which stores the
 * access token, saves it to the ApplicationData preferences and notifies the listener, or calls
 * loginUnsuccess. context, listener and both tokens are static, so every instance shares them and
 * the most recent constructor or addListener call wins.
 */
package br.com.mv.checkin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import br.com.mv.checkin.model.ApplicationData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpOAuthRequest {
    public static final String URL_OAUTH = Constants.OAUTH_HOST + Constants.OAUTH_CONTEXT;
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final String APPLICATION_GRANT_TYPE = "client_credentials";
    private static final String USER_GRANT_TYPE = "password";
    private static final String VARIABLE_ACCESSTOKEN = "access_token";
    private static final String VARIABLE_REFRESHTOKEN = "refresh_token";
    private static Context context;
    private static IHttpOAuthRequestListener listener;
    public String loginUser;
    private String passwordUser;
    private static String REFRESH_TOKEN;
    private static String ACCESS_TOKEN;
    /**
     * Set by the load methods before their task starts; RefreshToken sends it as the grant type.
     */
    private String currentGrantType;

    public HttpOAuthRequest(Context context, String loginUser, String passwordUser) {
        // Writing through this still sets the static field shared by all instances.
        this.context = context;
        this.loginUser = loginUser;
        this.passwordUser = passwordUser;
    }

    public void addListener(IHttpOAuthRequestListener listener) {
        this.listener = listener;
    }

    public void loadApplicationToken() {
        currentGrantType = APPLICATION_GRANT_TYPE;
        new LoadAccessTokenToApplication().execute();
    }

    /**
     * Starts the password grant; the access token is requested only after the refresh token comes
     * back.
     */
    public void loadRefreshToken() {
        currentGrantType = USER_GRANT_TYPE;
        new RefreshToken().execute();

    }

    /**
     * Sends the stored refresh token. If none has been stored yet, String.valueOf turns the null
     * into the text "null".
     */
    public void loadAccessToken() {
        new AccessToken().execute();
    }

    /**
     * Save access token on SharedPreferences
     */
    public static void saveAccessToken() {
        // Loads the saved ApplicationData first and changes only its accessToken before writing it
        // back.
        SharedPreferences prefApplication = context.getSharedPreferences("ApplicationData", Context.MODE_PRIVATE);
        ApplicationData applicationData = ApplicationData.getSaved(prefApplication);
        applicationData.accessToken = ACCESS_TOKEN;
        SharedPreferences.Editor editor = context.getSharedPreferences("ApplicationData", Context.MODE_PRIVATE).edit();
        applicationData.save(editor);

    }

    /**
     * Runs on the UI thread from each task's onPostExecute. A null result or a missing
     * access_token key both end in loginUnsuccess. On success, the token is saved before the
     * listener is told.
     */
    public static void execute(JSONObject result) {
        if (result != null) {
            try {
                HttpOAuthRequest.ACCESS_TOKEN = result.getString(VARIABLE_ACCESSTOKEN);
                Log.i(VARIABLE_ACCESSTOKEN, "token received");
                saveAccessToken();
                if (listener != null)  {
                    Log.i("No","listener is "+ listener.toString());
                    listener.accessOAuthAuthorized(ACCESS_TOKEN);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) listener.loginUnsuccess();
            }
        } else {
            if (listener != null) listener.loginUnsuccess();
        }
    }

    public static JSONObject background(Map<String, Object> params) {
        JSONObject result = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(URL_OAUTH);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 15 s to connect and 10 s for each read.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            StringBuilder postData = new StringBuilder();
            // Builds a form body of key=value pairs joined by '&', each part URL-encoded as UTF-8,
            // in the map's iteration order. For example, grant_type=password and scope "read
            // write" give grant_type=password&scope=read+write.
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");
            // Client credentials go in an HTTP Basic header as Base64 of id:secret; NO_WRAP keeps
            // the value on one line.
            String toEncode = CLIENT_ID + ":" + CLIENT_SECRET;
            String encoded = "Basic " + Base64.encodeToString(toEncode.getBytes(), Base64.NO_WRAP);

            Locale locale = context.getResources().getConfiguration().locale;

            conn.setRequestProperty("Authorization", encoded);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", Integer.toString(postDataBytes.length));
            // Sends the device language and country joined by a dash, such as pt-BR.
            conn.setRequestProperty("Content-Language", locale.getLanguage() + "-" + locale.getCountry());
            conn.getOutputStream().write(postDataBytes);

            conn.getResponseCode();
            // For an error status, getInputStream throws IOException; the catch below handles it
            // and result stays null.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            // Only the first line of the response body is parsed as JSON.
            String returnedJson = reader.readLine().toString();
            result = new JSONObject(returnedJson);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Static, so it runs without an enclosing instance; it reads only constants and static
     * members.
     */
    public static class LoadAccessTokenToApplication extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            HttpOAuthRequest.execute(result);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // The client-credentials request carries no user fields.
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("grant_type", APPLICATION_GRANT_TYPE);
            data.put("scope", "read write");
            data.put("client_secret", CLIENT_SECRET);
            data.put("client_id", CLIENT_ID);
            return background(data);
        }
    }

    public class AccessToken extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            HttpOAuthRequest.execute(result);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("grant_type", "refresh_token");
            data.put("refresh_token", REFRESH_TOKEN);
            return background(data);
        }
    }

    /**
     * Non-static because doInBackground reads this instance's login, password and grant type.
     */
    public class RefreshToken extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    HttpOAuthRequest.REFRESH_TOKEN = result.getString(VARIABLE_REFRESHTOKEN);
                    Log.i(VARIABLE_REFRESHTOKEN, "token received");
                    // The second request starts only after the refresh token is stored, so
                    // AccessToken reads the value just set.
                    loadAccessToken();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) listener.loginUnsuccess();
                }
            } else {
                if (listener != null) listener.loginUnsuccess();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("username", loginUser);
            data.put("password", passwordUser);
            data.put("grant_type", currentGrantType);
            data.put("scope", "read write");
            data.put("client_secret", CLIENT_SECRET);
            data.put("client_id", CLIENT_ID);
            return background(data);
        }
    }

}
