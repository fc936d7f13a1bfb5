/*
 * Handles account registration and related user calls. registerNewUser first runs validUser, which
 * checks each required field, shows locale-dependent alerts and rewrites the User in place: name
 * split, digits-only CPF, reformatted birth date, prefixed mobile and gender code. Only after that
 * does mountUserResponse copy the rewritten fields into a UserResponse that is sent as JSON in an
 * authorized POST. getUserByLogin builds a GET by encoded login, and uploadPhoto skips
 * RequestAsyncTask and sends a multipart image through OkHttp to a caller-supplied callback.
 */
package br.com.norvolin.restfull.register;

import android.content.Context;

import br.com.norvolin.restfull.RequestAsyncTask;
import br.com.norvolin.restfull.RequestMethodConnection;
import br.com.norvolin.restfull.jsonconverter.JsonParse;
import br.com.norvolin.restfull.model.User;
import br.com.norvolin.restfull.model.UserResponse;
import br.com.norvolin.restfull.util.Util;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Locale;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.joda.time.DateTime;

public class RegisterUser {

    /**
     * Returns null when validation fails, so callers must check the result before using the task.
     */
    public static RequestAsyncTask registerNewUser(User registerUser, Context context, String REQUEST_URL, String authorizationToken) {

        RequestAsyncTask requestAsyncTask = null;

        try {
            // validUser changes registerUser, so it must run before mountUserResponse, which
            // copies those changed values.
            if (validUser(registerUser, context)) {
                RequestMethodConnection requestMethodConnection = new RequestMethodConnection();
                HttpURLConnection con = requestMethodConnection.requestConnection(
                        REQUEST_URL + "users/create", "POST",authorizationToken);

                requestAsyncTask = new RequestAsyncTask(context, con, 1);

                UserResponse userResponse = mountUserResponse(registerUser);

                requestAsyncTask.setData(JsonParse.toJson(userResponse));
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return requestAsyncTask;
    }

    /**
     * Checks do not stop at the first failure: every field is examined, several alerts can appear,
     * and validate only records whether any check failed. name, cpf, birthDate, phoneMobile,
     * gender and password must be non-null, since isEmpty or equals is called on them directly.
     */
    private static boolean validUser(User user, Context context) {

        Locale local = context.getResources().getConfiguration().locale;
        boolean validate = true;

        if (user == null) {
            Util.fieldsRequired(context, local);
            validate = false;
        } else {

            String[] names = user.name.split(" ");

            // A single-word name fails here, but the remaining checks still run.
            if (names.length < 2) {
                Util.fieldsRequired(context, local);
                validate = false;
            } else {
                if (!user.name.isEmpty()) {
                    user.lastName = "";
                    // The first word becomes firstName and the rest, joined by spaces, becomes
                    // lastName; user.name itself is left unchanged.
                    for (int i = 0; i < names.length; i++) {
                        if (i == 0)
                            user.firstName = names[i];
                        else {
                            user.lastName += names[i] + " ";
                        }
                    }
                    user.lastName = user.lastName.trim();
                }
            }

            if (user.cpf.isEmpty()) {
                Util.fieldsRequired(context, local);
                validate = false;
            } else {
                // Keeps only the digits, so "111.222.333-44" becomes "11122233344".
                user.cpf = user.cpf.replaceAll("\\D+", "");
            }

            if (user.birthDate.isEmpty()) {
                Util.fieldsRequired(context, local);
                validate = false;
            } else {
                DateTime dateTime = new DateTime(Util.parseStringToDate(user.birthDate));
                // birthDate is overwritten in place with the reformatted value that
                // mountUserResponse later copies.
                user.birthDate = Util.parseDateUSAToString(dateTime.toDate());
            }

            if (user.phoneMobile.isEmpty()) {
                Util.fieldsRequired(context, local);
                validate = false;
            } else {
                String phoneMobileClean = user.phoneMobile.replaceAll("\\D+", "");
                // Fewer than 11 digits after stripping non-digits triggers the alert and fails the
                // validation. Otherwise "55" is prefixed to the digits, e.g. "5511912345678".
                if (phoneMobileClean.length() < 11) {
                    validate = false;
                    if (local.getCountry().toLowerCase().equals("br")) {
                        Util.alertMessage("Digite um celular válido!", context);
                    } else {
                        Util.alertMessage("Enter valid cell phone", context);
                    }
                }
                else {
                    // The digits are taken again from the original text, which gives the same
                    // string as phoneMobileClean.
                    user.phoneMobile = "55"+user.phoneMobile.replaceAll("\\D+", "");
                }
            }

            if (user.gender.isEmpty()) {
                Util.fieldsRequired(context, local);
                validate = false;
            } else {
                // Values other than the two Portuguese labels pass through unchanged, so an
                // already coded "M" or "F" is kept.
                switch (user.gender) {
                    case "Masculino":
                        user.gender = "M";
                        break;
                    case "Feminino":
                        user.gender = "F";
                        break;
                    default:
                        break;
                }
            }

            if (!Util.isValidEmail(user.email)) {
                validate = false;
                if (local.getCountry().toLowerCase().equals("br")) {
                    Util.alertMessage("E-mail inválido!", context);
                } else {
                    Util.alertMessage("Invalid email!", context);
                }
            }

            // The confirmation is compared with email only when it is itself valid, so an invalid
            // confirmation gives just one alert for this pair; the comparison is case-sensitive.
            if (!Util.isValidEmail(user.confirmEmail)) {
                validate = false;
                if (local.getCountry().toLowerCase().equals("br")) {
                    Util.alertMessage("E-mail de confirmação inválido!", context);
                }else {
                    Util.alertMessage("Invalid confirmation email!", context);
                }
            } else if (!user.email.equals(user.confirmEmail)) {
                validate = false;
                if (local.getCountry().toLowerCase().equals("br")) {
                    Util.alertMessage("Confirmação de E-mail diferente do E-mail informado!", context);
                }else {
                    Util.alertMessage("Confirmation of email different from informed email!", context);
                }
            }

            // Password equality is checked even when both values are empty; password must be
            // non-null.
            if(!user.password.equals(user.confirmPassword)){
                validate = false;
                if(local.getCountry().toLowerCase().equals("br")) {
                    Util.alertMessage("Confirmação de senha diferente da senha informada!", context);
                }else {
                    Util.alertMessage("Confirmation of password other than the password entered!", context);
                }
            }
        }

        return validate;
    }

    private static UserResponse mountUserResponse(User registerUser) {
        UserResponse userResponse = new UserResponse();

        userResponse.birthDate = registerUser.birthDate;
        userResponse.cpf = registerUser.cpf;
        userResponse.email = registerUser.email;
        userResponse.firstName = registerUser.firstName;
        userResponse.gender = registerUser.gender;
        userResponse.lastName = registerUser.lastName;
        // login is filled from the email field, not from any other field of User.
        userResponse.login = registerUser.email;
        userResponse.password = registerUser.password;
        userResponse.phoneMobile = registerUser.phoneMobile;

        return userResponse;
    }

    public static RequestAsyncTask getUserByLogin(String login, Context context, String REQUEST_URL, String authorizationToken){

        // The encoded login appears twice, as a path segment and as the login query parameter; the
        // task code here is 0.
        String encodedLogin = Util.encoderStringUtf8(login);
       HttpURLConnection con = new RequestMethodConnection()
                .requestConnection(
                        REQUEST_URL + "users/login/"+encodedLogin+"?login="+encodedLogin,
                        "GET",
                        authorizationToken
                );

        return new RequestAsyncTask(context, con, 0);
    }

    /**
     * url is the base address, and "users/upload-picture" is appended to it. A new OkHttpClient is
     * made on each call, and the form carries the picture under "file" with its file name, always
     * labeled image/jpeg, plus login as a plain field.
     */
    public static void uploadPhoto(String url, Callback responseOfApi, File newPicture, String login, String authorizationToken){
        // Build Request Object
        OkHttpClient client = new OkHttpClient();
        RequestBody fileRequestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", newPicture.getName(), RequestBody.create(MediaType.parse("image/jpeg"), newPicture))
                .addFormDataPart("login", login)
                .build();

        // The bearer token goes in the Authorization header. enqueue below returns at once, and
        // OkHttp calls responseOfApi on one of its background threads, so UI work there must be
        // posted to the main thread.
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + authorizationToken)
                .url(url + "users/upload-picture")
                .post(fileRequestBody)
                .build();

        // Call api
        client.newCall(request).enqueue(responseOfApi);
    }
}
