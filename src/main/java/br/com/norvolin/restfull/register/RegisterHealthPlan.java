/*
 * Prepares three authorized requests against the health-plan endpoints: a POST that creates a
 * person's plan from a PersonHealthPlan serialized to JSON, a GET listing plans, and a GET listing
 * plan types for one plan id. Each method gets an HttpURLConnection from RequestMethodConnection
 * and wraps it in a RequestAsyncTask with its own code, 1, 2 or 3. Unlike the other classes in
 * this package, these are instance methods, so callers need a RegisterHealthPlan object.
 */
package br.com.norvolin.restfull.register;

import android.content.Context;

import br.com.norvolin.restfull.RequestAsyncTask;
import br.com.norvolin.restfull.RequestMethodConnection;
import br.com.norvolin.restfull.jsonconverter.JsonParse;
import br.com.norvolin.restfull.model.PersonHealthPlan;

import java.net.HttpURLConnection;

public class RegisterHealthPlan  {

    public RequestAsyncTask registerHealthPlan(PersonHealthPlan person, Context context, String REQUEST_URL, String authorizationToken){

        RequestAsyncTask requestAsyncTask = null;

        try {
            HttpURLConnection con = new RequestMethodConnection()
                    .requestConnection(
                            REQUEST_URL + "person_health_plans/create",
                            "POST",
                            authorizationToken
                    );

            requestAsyncTask = new RequestAsyncTask(context, con, 1);
            // The task exists before the body is serialized, so if JsonParse.toJson throws
            // IllegalAccessException the task is still returned, but with no data set.
            requestAsyncTask.setData(JsonParse.toJson( person));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return requestAsyncTask;
    }

    public RequestAsyncTask listHealthPlan(Context context, String REQUEST_URL, String authorizationToken){

        String url =REQUEST_URL + "healthplans";
        HttpURLConnection con = new RequestMethodConnection()
                .requestConnection(
                        url,
                        "GET",
                        authorizationToken
                );

        return new RequestAsyncTask(context, con, 2);
    }

    public RequestAsyncTask listHealthPlanType(Long id,Context context, String REQUEST_URL, String authorizationToken){

        // The id is concatenated as is, so 7 gives ".../healthplantype/byHealthPlanId/7"; a null
        // id puts the text "null" in the path.
        String url =REQUEST_URL + "healthplantype/byHealthPlanId/"+id;
        HttpURLConnection con = new RequestMethodConnection()
                .requestConnection(
                        url,
                        "GET",
                        authorizationToken
                );

        return new RequestAsyncTask(context, con, 3);
    }
}
