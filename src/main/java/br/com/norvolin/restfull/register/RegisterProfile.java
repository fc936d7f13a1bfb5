/*
 * Prepares authorized requests for a person's profile: a GET that fetches a person by login, and a
 * POST that sends an edited Person converted into a PersonResponse. mountPerson splits the full
 * name, reformats birth date, mobile number and gender and copies identity fields, showing
 * Portuguese alerts for missing or invalid values. updateProfile then fills or clears the address
 * fields by postal code and serializes the result as the request body.
 */
package br.com.norvolin.restfull.register;

import android.content.Context;

import br.com.norvolin.restfull.RequestAsyncTask;
import br.com.norvolin.restfull.RequestMethodConnection;
import br.com.norvolin.restfull.jsonconverter.JsonParse;
import br.com.norvolin.restfull.model.Person;
import br.com.norvolin.restfull.model.PersonResponse;
import br.com.norvolin.restfull.model.UserResponse;
import br.com.norvolin.restfull.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.joda.time.DateTime;

public class RegisterProfile {

    public static RequestAsyncTask getPersonByLogin(String login, Context context, String REQUEST_URL, String authorizationToken){

        RequestAsyncTask requestAsyncTask = null;
        String url = null;

        try {
            // The encoded value replaces login and goes into both the path and the query, so "a
            // b@c" becomes "a+b%40c" twice.
            login = URLEncoder.encode(login,"utf-8");
            url = REQUEST_URL+"person/byLogin/"+login+"?login="+login;

            HttpURLConnection con = new RequestMethodConnection()
                    .requestConnection(
                            url,
                            "GET",
                            authorizationToken
                    );

            requestAsyncTask = new RequestAsyncTask(context, con, 1);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return requestAsyncTask;
    }

    /**
     * Unlike the other builders, path must be the complete request URL; no base URL is prepended.
     */
    public static RequestAsyncTask updateProfile(Person profile, String path, Context context, String authorizationToken){

        RequestAsyncTask requestAsyncTask = null;

        try {
            // Alerts raised inside mountPerson do not stop the update: the request is still built,
            // with the rejected fields left unset.
            PersonResponse personResponse = mountPerson(profile, context);

            // A null or empty postal code clears the four address fields and leaves zipCode
            // unassigned; otherwise all five are copied from profile.
            if(profile.zipCode == null || profile.zipCode.isEmpty()){
                personResponse.address = null;
                personResponse.district = null;
                personResponse.city = null;
                personResponse.state = null;
            }else {
                personResponse.address = profile.address;
                personResponse.district = profile.district;
                personResponse.city = profile.city;
                personResponse.state = profile.state;
                personResponse.zipCode = profile.zipCode;
            }
            HttpURLConnection con = new RequestMethodConnection().requestConnection(path, "POST",authorizationToken);
            requestAsyncTask = new RequestAsyncTask(context, con, 2);
            requestAsyncTask.setData(JsonParse.toJson(personResponse));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return requestAsyncTask;
    }

    private static PersonResponse mountPerson(Person profile, Context context) {
        PersonResponse personResponse = new PersonResponse();

        // Splits on single spaces: "First Middle Last" gives firstName "First" and lastName
        // "Middle Last"; a one-word name leaves lastName empty. fullName must be non-null.
        String []name = profile.fullName.split(" ");

        personResponse.user = new UserResponse();
        personResponse.user.lastName = "";
        for (int i=0; i < name.length; i++) {
            if(i==0){
                personResponse.user.firstName = name[i];
            }else {
                personResponse.user.lastName += name[i]+" ";
            }
        }
        personResponse.user.lastName = personResponse.user.lastName.trim();

        // The stored text is parsed by Util.parseStringToDate, wrapped in a Joda DateTime and
        // written back out by Util.parseDateUSAToString.
        if(profile.user.birthDate == null || profile.user.birthDate.isEmpty())
            Util.alertMessage("Data de nascimento obrigatoria!", context);
        else {
            DateTime dateTime = new DateTime(Util.parseStringToDate(profile.user.birthDate));
            personResponse.user.birthDate = Util.parseDateUSAToString(dateTime.toDate());
        }

        if(profile.user.phoneMobile == null || profile.user.phoneMobile.isEmpty())
            Util.alertMessage("Celular obrigatório!", context);
        else {
            String phoneMobileClean = profile.user.phoneMobile.replaceAll("\\D+","");
            // At least 11 digits must remain after removing non-digits, so "(21) 98765-4321"
            // becomes "5521987654321"; shorter numbers only alert and leave phoneMobile unset.
            if(phoneMobileClean.length() < 11)
                Util.alertMessage("Digite um celular válido!", context);
            else {
                personResponse.user.phoneMobile = "55"+profile.user.phoneMobile.replaceAll("\\D+","");
            }
        }

        // Only the two Portuguese labels map to "M" and "F"; any other value leaves gender unset,
        // and a null gender throws NullPointerException from the string switch.
        switch (profile.user.gender){
            case "Masculino":
                personResponse.user.gender = "M";
                break;
            case "Feminino":
                personResponse.user.gender = "F";
                break;
            default:
                break;
        }

        personResponse.user.login = profile.user.login;
        personResponse.user.cpf = profile.user.cpf;
        personResponse.user.email = profile.user.email;

        // An empty cns is sent as null rather than as an empty string.
        if(profile.cns==null || profile.cns.isEmpty()){
            personResponse.cns = null;
        }else {
            personResponse.cns = profile.cns;
        }

        return personResponse;
    }
}
