/*
 * Prepares three authorized requests about account activation: a GET to activate with a key, a
 * POST to resend-pincode for a login, and a GET to isActive for a login. Each wraps its connection
 * in a RequestAsyncTask with code 1, 2 or 3. Each returns null when its input is rejected or when
 * a caught exception happens before the task is created.
 */
package br.com.norvolin.restfull.register;

import android.content.Context;

import br.com.norvolin.restfull.RequestAsyncTask;
import br.com.norvolin.restfull.RequestMethodConnection;
import br.com.norvolin.restfull.jsonconverter.JsonParse;
import br.com.norvolin.restfull.model.UserResponse;
import br.com.norvolin.restfull.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Locale;

public class UserActivation {

    public static RequestAsyncTask activation(String pincode, Context context, String REQUEST_URL, String authorizationToken) {
        Locale local = context.getResources().getConfiguration().locale;
        RequestAsyncTask requestAsyncTask = null;
        // A null or empty code only shows the alert; no request is prepared.
        if (pincode == null || pincode.isEmpty()) {
            if(local.getCountry().toLowerCase().equals("br")){
                Util.alertMessage("Código inválido!", context);
            }else{
                Util.alertMessage("Invalid code!", context);
            }
        } else {
            RequestMethodConnection requestMethodConnection = new RequestMethodConnection();

            HttpURLConnection con = requestMethodConnection
                    .requestConnection(
                            (REQUEST_URL + "activate?key=" + pincode),
                            "GET",
                            authorizationToken
                    );

             requestAsyncTask = new RequestAsyncTask(context, con, 1);
        }

        return requestAsyncTask;
    }

    public static RequestAsyncTask resendPincode(String login, Context context, String REQUEST_URL, String authorizationToken){

        RequestAsyncTask requestAsyncTask = null;
        try {
            // Only the query parameter is encoded; the JSON body carries the raw login, so "a b"
            // is sent as "a b" in the body but as "a+b" in the URL.
            String encodedLogin = URLEncoder.encode(login,"utf-8");
            RequestMethodConnection requestMethodConnection = new RequestMethodConnection();
            HttpURLConnection con = requestMethodConnection
                    .requestConnection(
                            REQUEST_URL+"resend-pincode?login="+encodedLogin,
                            "POST",
                            authorizationToken
                    );

            requestAsyncTask = new RequestAsyncTask(context, con, 2);

            UserResponse userResponse = new UserResponse();
            userResponse.login = login;

            // If toJson throws, the task created above is returned without data; if encoding fails
            // first, null is returned.
            requestAsyncTask.setData(JsonParse.toJson(userResponse));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return requestAsyncTask;
    }

    public static RequestAsyncTask isActive(String login, Context context, String REQUEST_URL, String authorizationToken){

        RequestAsyncTask requestAsyncTask = null;

        try {
            // UTF-8 is a charset every Java platform must support, so the
            // UnsupportedEncodingException branch is not expected to run.
            login = URLEncoder.encode(login,"utf-8");
            RequestMethodConnection requestMethodConnection = new RequestMethodConnection();
            HttpURLConnection con = requestMethodConnection
                    .requestConnection(
                            REQUEST_URL+"isActive?login="+login,
                            "GET",
                            authorizationToken
                    );

            requestAsyncTask = new RequestAsyncTask(context, con, 3);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return requestAsyncTask;
    }
}
