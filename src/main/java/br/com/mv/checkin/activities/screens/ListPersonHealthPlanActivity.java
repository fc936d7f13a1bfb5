/*
 * Shows the person's health plans fetched from the REST API, and lets the user open one, add one
 * or delete one by swiping. onCreate reads the login and access token from shared preferences
 * before any request, and onResume then fetches the list. Every request runs through callback,
 * which attaches the finish and error listeners and starts the task. The request code handed to
 * the task (1 for the list, 2 for a delete) decides what happens with the answer, and a successful
 * delete fetches the list again.
 */
package br.com.mv.checkin.activities.screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import br.com.norvolin.restfull.Message;
import br.com.norvolin.restfull.RequestAsyncTask;
import br.com.norvolin.restfull.RequestMethodConnection;
import br.com.mv.checkin.R;
import br.com.mv.checkin.adapter.healthplan.ListHealthPlanAdapter;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.model.LoginData;
import br.com.mv.checkin.model.healthplan.PersonHealthPlan;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.MenuCreateSwipeListView;
import br.com.mv.checkin.util.Util;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ListPersonHealthPlanActivity extends AppCompatActivity {

    private SwipeMenuListView swipeHealthPlan;
    private List<PersonHealthPlan> personHealthPlans;
    private String userLogin;
    private String accessToken;
    private Button btnNewHealthPlan;
    private TextView txtInfoListPersonHealthPlan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_person_health_plan);

        this.loadAccessToken();
        this.initViews();

    }

    private void loadAccessToken() {
        // The login comes from "LoginData" and the token from "ApplicationData".
        SharedPreferences pref = getSharedPreferences("ApplicationData", MODE_PRIVATE);
        ApplicationData applicationData = ApplicationData.getSaved(pref);

        SharedPreferences prefApplication = getSharedPreferences("LoginData", MODE_PRIVATE);
        LoginData loginData = LoginData.getSaved(prefApplication);

        // Both values are read once, in onCreate; every later request uses these fields.
        this.userLogin = loginData.getLogin();
        this.accessToken = applicationData.accessToken;
    }

    /**
     * Called after each list response with a new adapter. The item listener reads the row from the
     * view, while the menu listener reads personHealthPlans at the same position.
     */
    private void setAdapterSwipeListView() {
        swipeHealthPlan.setAdapter(new ListHealthPlanAdapter(this.personHealthPlans, this.userLogin, this));
        swipeHealthPlan.setMenuCreator(MenuCreateSwipeListView.menuDelete(getApplicationContext()));

        swipeHealthPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                PersonHealthPlan personHealthPlan = (PersonHealthPlan) swipeHealthPlan.getItemAtPosition(position);

                Intent intent = new Intent(ListPersonHealthPlanActivity.this, DependentHealthPlanActivity.class);
                // The chosen plan travels as an extra, so PersonHealthPlan must be Serializable or
                // Parcelable for this putExtra overload to compile.
                intent.putExtra("personHealthPlan", personHealthPlan);
                startActivity(intent);
            }
        });

        swipeHealthPlan.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                final PersonHealthPlan item = personHealthPlans.get(position);
                // Index 0 is the delete entry from MenuCreateSwipeListView.menuDelete; returning
                // false closes the swipe menu after the click.
                switch (index) {
                    case 0:
                        delete(item);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching in onResume refreshes the list when the user comes back from the plan screen.
        this.loadPersonHealthPlan();
    }

    private void initViews() {
        this.txtInfoListPersonHealthPlan = (TextView) findViewById(R.id.txt_list_person_health_plan);
        this.swipeHealthPlan = (SwipeMenuListView) findViewById(R.id.lv_health_plan_list);
        this.btnNewHealthPlan = (Button)findViewById(R.id.btn_add_health_plan);

        this.btnNewHealthPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same screen as an item tap, but without a personHealthPlan extra.
                Intent intent = new Intent(ListPersonHealthPlanActivity.this, DependentHealthPlanActivity.class);
                startActivity(intent);
            }
        });

    }

    private void loadPersonHealthPlan() {
        try {
            // The login is URL-encoded and used both in the path and as the login parameter, and
            // page 0 with size 200 asks for at most the first 200 plans. Java always supports
            // UTF-8, so the catch below is not reached in practice.
            String encLogin = URLEncoder.encode(this.userLogin, "utf-8");

            RequestMethodConnection request = new RequestMethodConnection();
            HttpURLConnection con = request.requestConnection("https://checkin-api.example/checkin/api/person_health_plans/byLogin/" +
                    encLogin + "?login=" + encLogin + "&page=0&size=200", "GET", this.accessToken);

            RequestAsyncTask requestAsyncTask = new RequestAsyncTask(this, con, 1);

            callback(requestAsyncTask);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void delete(final PersonHealthPlan personHealthPlan) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.alert_warning_title);

        // With one plan left a different warning is shown, but yes still deletes it.
        if (this.personHealthPlans.size() == 1) {
            builder.setMessage(getString(R.string.warning_message_have_one_healthplan));
        } else {
            builder.setMessage(getString(R.string.warning_message_delete_healthplan));
        }

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Runs only on yes; request code 2 makes callback reload the list once the server
                // answers.
                RequestMethodConnection request = new RequestMethodConnection();
                HttpURLConnection con = request.requestConnection("https://checkin-api.example/checkin/api/person_health_plans/delete/" +
                        personHealthPlan.getId(), "DELETE", accessToken);

                RequestAsyncTask requestAsyncTask = new RequestAsyncTask(ListPersonHealthPlanActivity.this, con, 2);
                callback(requestAsyncTask);
            }
        });

        // The no button needs no action, because the dialog closes by itself after the click.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {}
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void callback(final RequestAsyncTask requestAsyncTask) {
        requestAsyncTask.setOnTaskFinishedEvent(new RequestAsyncTask.OnTaskExecutionFinished() {

            @Override
            public void OnTaskFihishedEvent(String result, int requestCode) {

                // A null result, or a request code other than 1 or 2, reveals the info text and
                // sets its height to wrap its content.
                if(result != null) {
                    switch (requestCode) {
                        case 1:
                            mountPersonHealthPlan(result);
                            break;

                        case 2:
                            loadPersonHealthPlan();
                            break;

                        default:
                            txtInfoListPersonHealthPlan.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            txtInfoListPersonHealthPlan.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                else {
                    txtInfoListPersonHealthPlan.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    txtInfoListPersonHealthPlan.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void OnTaskError(String error) {
                try {
                    // The error body is parsed as a Message and each run of whitespace is
                    // collapsed to one space, e.g. "Plan" followed by a newline and three spaces,
                    // then "expired", shows as "Plan expired".
                    Util.alertMessage(500, JsonParse.fromJson(error, Message.class).message.replaceAll("\\s+", " "), ListPersonHealthPlanActivity.this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });

        // The listeners are attached before execute, so no answer can arrive without them.
        requestAsyncTask.execute();
    }

    /**
     * Rebuilds personHealthPlans from the JSON array and converts each non-empty expiration date
     * with Util.formatDate. It then shows the info text only when the array is empty.
     */
    private void mountPersonHealthPlan(String result) {
        try {

            JSONArray jsonArray = new JSONArray(result);

            this.personHealthPlans = new ArrayList<PersonHealthPlan>();

            for (int i = 0; i < jsonArray.length(); i++) {
                PersonHealthPlan personHealthPlan = JsonParse.fromJson(jsonArray.get(i).toString(), PersonHealthPlan.class);

                if(personHealthPlan.getExpirationDate() != null && !personHealthPlan.getExpirationDate().isEmpty()) {
                    personHealthPlan.setExpirationDate(Util.formatDate(personHealthPlan.getExpirationDate()));
                }

                personHealthPlans.add(personHealthPlan);
            }

            if(jsonArray.length() > 0) {
                this.txtInfoListPersonHealthPlan.setVisibility(View.INVISIBLE);
            }
            else {
                this.txtInfoListPersonHealthPlan.setVisibility(View.VISIBLE);
            }

            // Reached only after the whole array has parsed; on an exception the previous adapter
            // stays.
            this.setAdapterSwipeListView();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }
}
