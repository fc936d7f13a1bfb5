/*
 * Gets OAuth2 tokens by posting form-encoded grant requests to urlOauth, then stores the access
 * token and notifies a listener. loadApplicationToken sends a client_credentials grant.
 * loadRefreshToken sends a password grant with the user's login and password, keeps the refresh
 * token it returns and chains loadAccessToken, which trades that token for an access token with a
 * refresh_token grant. Both access-token paths end in execute, which saves the token through
 * ApplicationData and calls accessOAuthAuthorized. Context, listener, tokens and urlOauth are
 * static, so a constructor or addListener call replaces them for every instance and for tasks
 * still running.
 */
package br.com.norvolin.restfull.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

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

public class HttpOauthRequest {

    private static final String APPLICATION_GRANT_TYPE = "client_credentials";
    private static final String USER_GRANT_TYPE = "password";
    private static final String VARIABLE_ACCESSTOKEN = "access_token";
    private static final String VARIABLE_REFRESHTOKEN = "refresh_token";
    /**
     * Sent in the Basic Authorization header and also as form fields in the password and
     * client_credentials grants.
     */
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * Static; RefreshToken writes it and AccessToken reads it, so a password grant must have
     * succeeded before loadAccessToken runs.
     */
    private static String REFRESH_TOKEN;
    private static String ACCESS_TOKEN;
    private static Context context;
    private static IHttpOAuthRequestListener listener;

    public String loginUser;
    private String passwordUser;
    /**
     * Only RefreshToken reads it, and loadRefreshToken sets it to the password grant.
     */
    private String currentGrantType;

    /**
     * Must be set, here or through the four-argument constructor, before any request runs; a null
     * URL makes new URL throw, and the request then yields null.
     */
    public static String urlOauth;

    public HttpOauthRequest(Context ctx, String username, String password) {
        context = ctx;
        loginUser = username;
        passwordUser = password;
    }

    public HttpOauthRequest(Context ctx, String username, String password, String url) {
        context = ctx;
        loginUser = username;
        passwordUser = password;
        urlOauth = url;
    }

    public HttpOauthRequest(Context ctx) {
        context = ctx;
    }

    public void addListener(IHttpOAuthRequestListener listener) {
        HttpOauthRequest.listener = listener;
    }

    public void loadApplicationToken() {

        currentGrantType = APPLICATION_GRANT_TYPE;
        new LoadAccessTokenToApplication().execute();
    }

    public void loadRefreshToken() {

        currentGrantType = USER_GRANT_TYPE;
        new RefreshToken().execute();
    }

    public void loadAccessToken() {
        new AccessToken().execute();
    }

    /**
     * Reads the saved state first, so firstAccess and canShowTutorial keep their values and only
     * accessToken changes; it needs the static context that a constructor sets.
     */
    public static void saveAccessToken() {

        SharedPreferences prefApplication =
                context.getSharedPreferences(ApplicationData.KEY, Context.MODE_PRIVATE);
        ApplicationData applicationData = ApplicationData.getSaved(prefApplication);
        applicationData.accessToken = ACCESS_TOKEN;
        SharedPreferences.Editor editor =
                context.getSharedPreferences(ApplicationData.KEY, Context.MODE_PRIVATE).edit();
        applicationData.save(editor);
    }

    /**
     * A null response, or one without access_token, ends here silently with no listener call. The
     * token is saved before the listener runs, so the listener can read it back from preferences.
     */
    public static void execute(JSONObject response) {
        if (response != null) {
            try {
                ACCESS_TOKEN = response.getString(VARIABLE_ACCESSTOKEN);
                Log.i(VARIABLE_ACCESSTOKEN, "access token received");

                saveAccessToken();

                if(listener != null) {
                    Log.i("No", "listener is " + listener.toString());
                    listener.accessOAuthAuthorized(ACCESS_TOKEN);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronous POST that returns the first line of the response body parsed as JSON, or null
     * when the URL, network, status or parsing fails; it must run off the main thread.
     */
    public static JSONObject background(Map<String, Object> params) {
        URL url;
        BufferedReader reader = null;
        JSONObject result = null;
        String line = null;
        Locale currentLocale;
        byte[] postDataBytes = null;

        try {
            url = new URL(urlOauth);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(10000);
            con.setConnectTimeout(15000);
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Builds form encoding in map order, e.g.
                // grant_type=client_credentials&scope=read+write, because URLEncoder turns the
                // space into a plus.
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            postDataBytes = postData.toString().getBytes("UTF-8");

            String credentials = CLIENT_ID + ":" + CLIENT_SECRET;
            // NO_WRAP keeps the Base64 text free of line breaks, which would break the header
            // value.
            String basicAuth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

            currentLocale = context.getResources().getConfiguration().locale;

            con.setRequestProperty("Authorization", basicAuth);
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            con.setRequestProperty("Content-Length", Integer.toString(postDataBytes.length));
            // Locale language and country, e.g. pt-BR for Portuguese in Brazil.
            con.setRequestProperty("Content-Language",
                    currentLocale.getLanguage() + "-" + currentLocale.getCountry());
            con.getOutputStream().write(postDataBytes);

            // For statuses of 400 and up getInputStream throws, so server errors come back as
            // null.
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            // Only the first line is parsed; on an empty body readLine returns null, and the
            // NullPointerException that follows is caught below, which also yields null.
            line = reader.readLine().toString();
            result = new JSONObject(line);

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
     * Password grant; an inner class because it reads this instance's login and password.
     */
    public class RefreshToken extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);

            if (response != null) {
                try {
                    REFRESH_TOKEN = response.getString(VARIABLE_REFRESHTOKEN);
                    Log.i(VARIABLE_REFRESHTOKEN, "refresh token received");

                    loadAccessToken();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Reached when background returned null, so any failed login, including a network
                // error, reports loginUnsuccess.
                if(listener != null) {
                    listener.loginUnsuccess();
                }
            }
        }

        @Override
        protected JSONObject doInBackground(String... param) {
            Map<String,Object> params = new LinkedHashMap<>();
            params.put("username", loginUser);
            params.put("password", passwordUser);
            params.put("grant_type", currentGrantType);
            params.put("scope", "read write");
            params.put("client_secret", CLIENT_SECRET);
            params.put("client_id", CLIENT_ID);

            return background(params);
        }
    }

    /**
     * Trades the static refresh token for an access token.
     */
    public class AccessToken extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);

            HttpOauthRequest.execute(response);
        }

        @Override
        protected JSONObject doInBackground(String... param) {

            Map<String,Object> params = new LinkedHashMap<>();
            params.put("grant_type", VARIABLE_REFRESHTOKEN);
            params.put("refresh_token", REFRESH_TOKEN);

            return background(params);
        }
    }

    /**
     * Client credentials grant with no user; a failure gives no listener callback, because execute
     * ignores null.
     */
    public static class LoadAccessTokenToApplication extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);

            HttpOauthRequest.execute(response);
        }
        @Override
        protected JSONObject doInBackground(String... param) {

            Map<String,Object> params = new LinkedHashMap<>();
            params.put("grant_type", APPLICATION_GRANT_TYPE);
            params.put("scope", "read write");
            params.put("client_secret", CLIENT_SECRET);
            params.put("client_id", CLIENT_ID);

            return background(params);
        }
    }

}
