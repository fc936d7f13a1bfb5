/*
 * Opens an HttpURLConnection for a JSON request and sets its timeouts, method, bearer
 * authorization and content type without connecting; RequestAsyncTask takes the result.
 */
package br.com.norvolin.restfull;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RequestMethodConnection {

    /**
     * In milliseconds: 10 s to read and 20 s to connect.
     */
    private static final int READ_TIMEOUT = 10000;
    private static final int CONNECTION_TIMEOUT = 20000;
    private static final String AUTHORIZATION_PREFIX = "bearer ";

    public HttpURLConnection requestConnection(String urlEntry, String method, String token){
        HttpURLConnection con = null;

        try {
            URL url = new URL(urlEntry);
            con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(READ_TIMEOUT);
            con.setConnectTimeout(CONNECTION_TIMEOUT);
            con.setRequestMethod(method);

            // Without a token, the Authorization header holds only the prefix, and Accept and
            // api_key headers are added.
            if(token != null) {
                con.setRequestProperty("Authorization", AUTHORIZATION_PREFIX + token);
            } else {
                con.setRequestProperty("Authorization", AUTHORIZATION_PREFIX);
                con.setRequestProperty("Accept", "application/json");
                con.setRequestProperty("api_key", "apiKey");
            }

            con.setRequestProperty("Content-Type", "application/json");

            // Only non-GET requests get an output stream, which RequestAsyncTask writes for POST
            // and PUT.
            if(!method.equals("GET")){
                con.setDoOutput(true);
                con.setDoInput(true);
            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (Throwable t) {}

        // Null when the URL is malformed; if a later step fails, the connection is returned
        // configured only up to that step.
        return con;
    }
}
