/*
 * Checks an email address and, when it is valid, prepares an authorized POST to reset_password
 * with the address URL-encoded in the query and also set, unencoded, as the task's data. Otherwise
 * it shows a locale-dependent alert and returns null.
 */
package br.com.norvolin.restfull.register;

import android.content.Context;

import br.com.norvolin.restfull.RequestAsyncTask;
import br.com.norvolin.restfull.RequestMethodConnection;
import br.com.norvolin.restfull.util.Util;

import java.net.HttpURLConnection;
import java.util.Locale;

public class ResetPassword {

    public static RequestAsyncTask resetPassword(String email, Context context, String REQUEST_URL, String authorizationToken) {

        RequestAsyncTask requestAsyncTask = null;
        Locale local = context.getResources().getConfiguration().locale;

        // email must be non-null; an empty string is rejected before Util.isValidEmail is called.
        if (!email.isEmpty() && Util.isValidEmail(email)) {

            RequestMethodConnection requestMethodConnection = new RequestMethodConnection();

           HttpURLConnection con = requestMethodConnection
                    .requestConnection(
                            REQUEST_URL + "reset_password?email=" + Util.encoderStringUtf8(email),
                            "POST",
                            authorizationToken
                    );

            requestAsyncTask = new RequestAsyncTask(context, con, 1);
            // The data is the plain address, not JSON, unlike the other POST builders in this
            // package.
            requestAsyncTask.setData(email);

        } else {
            if(local.getCountry().toLowerCase().equals("br")){
                Util.alertMessage("E-mail inválido!", context);
            }else{
                Util.alertMessage("Invalid email!", context);
            }
        }

        return requestAsyncTask;
    }
}
