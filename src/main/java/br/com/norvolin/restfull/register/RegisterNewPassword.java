/*
 * Checks a password change locally and prepares a request only when the checks pass: an authorized
 * POST to change_password whose JSON NewPassword body holds the current password, the new password
 * and the login. A failed check shows one alert, in Portuguese when the device locale's country is
 * BR and in English otherwise, and the method then returns null instead of a task.
 */
package br.com.norvolin.restfull.register;

import android.content.Context;

import br.com.norvolin.restfull.RequestAsyncTask;
import br.com.norvolin.restfull.RequestMethodConnection;
import br.com.norvolin.restfull.jsonconverter.JsonParse;
import br.com.norvolin.restfull.model.NewPassword;
import br.com.norvolin.restfull.util.Util;

import java.net.HttpURLConnection;
import java.util.Locale;

public class RegisterNewPassword {

    public static RequestAsyncTask changePassword(String oldPassword, String newPassword, String confirmNewPassword, String login,
                                                  Context context, String REQUEST_URL, String authorizationToken){

        RequestAsyncTask requestAsyncTask = null;

        try {
            Locale local = context.getResources().getConfiguration().locale;

            // The match check runs first, so an empty old password is reported only once the new
            // password and its confirmation agree; confirmNewPassword must be non-null.
            if(!confirmNewPassword.equals(newPassword)){
                // The country code is lowercased before the comparison, so "BR" and "br" both
                // select the Portuguese text.
                if(local.getCountry().toLowerCase().equals("br")) {
                    Util.alertMessage("Nova senha não coincide coma a confirmação da senha!", context);
                }else{
                    Util.alertMessage("New password does not match password confirmation!", context);
                }
            } else if (oldPassword.isEmpty()) {
                if(local.getCountry().toLowerCase().equals("br")){
                    Util.alertMessage("Senha antiga deve ser preenchida!", context);
                }else {
                    Util.alertMessage("Old password must be filled in!", context);
                }
            } else {
                HttpURLConnection con = new RequestMethodConnection()
                        .requestConnection(
                                REQUEST_URL + "change_password",
                                "POST",
                                authorizationToken
                        );

                requestAsyncTask = new RequestAsyncTask(context, con, 1);

                NewPassword passwordChange = new NewPassword();
                passwordChange.currentPassword = oldPassword;
                passwordChange.newPassword = newPassword;
                passwordChange.login = login;

                // If JsonParse.toJson throws IllegalAccessException, the task created above is
                // still returned, but without data.
                requestAsyncTask.setData(JsonParse.toJson(passwordChange));
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return requestAsyncTask;
    }
}
