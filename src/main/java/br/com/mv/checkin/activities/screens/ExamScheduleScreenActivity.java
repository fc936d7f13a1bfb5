/*
 * Schedules an exam from four tappable option fields (exam, covenant, health plan and unit). Each
 * tap asks the ExamScheduleController singleton for a list, tagged with an event string.
 * callbackControllerListener maps that event to a request code and opens SelectOptionActivity with
 * the JSON. onActivityResult writes the chosen label into the matching field. The controller is
 * initialized again with the inherited accessToken and userLogin on every onResume.
 */
package br.com.mv.checkin.activities.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.ItemSpinner;
import br.com.mv.checkin.controllers.ExamScheduleController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamScheduleScreenActivity extends GeneralMaintenanceScreenActivity {

    /**
     * Each event string marks which list call a result belongs to and maps one-to-one to the
     * request code with the same number.
     */
    private static final String EVENT_OPTION_1 = "EVENT_OPTION_1";
    private static final String EVENT_OPTION_2 = "EVENT_OPTION_2";
    private static final String EVENT_OPTION_3 = "EVENT_OPTION_3";
    private static final String EVENT_OPTION_4 = "EVENT_OPTION_4";
    /**
     * Codes start at 1 because 0 means "no match" in callbackControllerListener, and
     * onActivityResult accepts only codes above 0.
     */
    private static final int REQUEST_CODE_1 = 1;
    private static final int REQUEST_CODE_2 = 2;
    private static final int REQUEST_CODE_3 = 3;
    private static final int REQUEST_CODE_4 = 4;
    private TextView op1;
    private TextView op2;
    private TextView op3;
    private TextView op4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_schedule_screen);

        initScreen();
        // Views must be found before addEvents attaches listeners to them.
        initViews();
        addEvents();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including after SelectOptionActivity closes.
        loadController();
    }

    @Override
    protected void loadController() {
        ExamScheduleController.getInstance().initController(accessToken, userLogin);
    }

    private void loadOption1() {
        // The event string passed here is what callbackControllerListener compares against to pick
        // the request code.
        ExamScheduleController.getInstance().listExam(this, EVENT_OPTION_1, getApplication());
    }

    private void loadOption2() {
        ExamScheduleController.getInstance().listCovenant(this, EVENT_OPTION_2, getApplication());
    }

    private void loadOption3() {
        ExamScheduleController.getInstance().listHealthPlan(this, EVENT_OPTION_3, getApplication());
    }

    private void loadOption4() {
        ExamScheduleController.getInstance().listUnity(this, EVENT_OPTION_4, getApplication());
    }


    private void initViews() {
        op1 = (TextView) findViewById(R.id.option_1);
        op2 = (TextView) findViewById(R.id.option_2);
        op3 = (TextView) findViewById(R.id.option_3);
        op4 = (TextView) findViewById(R.id.option_4);
    }

    private void addEvents() {
        op1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOption1();
            }
        });

        op2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOption2();
            }
        });

        op3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOption3();
            }
        });

        op4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOption4();
            }
        });
    }

    /**
     * The list starts with a placeholder whose id is "-1" and whose text is labelOption, then adds
     * one entry per JSON object from its "id" and "firstName", e.g. a two-element array gives
     * three entries. A missing key throws JSONException, which is printed, and the spinner keeps
     * its old adapter.
     */
    private void populateSpinner(Spinner spinner, JSONArray result, String labelOption) {
        List<ItemSpinner> options = new ArrayList<>();

        ItemSpinner item = new ItemSpinner();

        item.setId("-1");
        item.setText(labelOption);

        options.add(item);

        try {
            for (int i = 0; i < result.length(); i++) {

                JSONObject jsonObject = (JSONObject) result.get(i);
                ItemSpinner item1 = new ItemSpinner();
                item1.setId(jsonObject.getString("id"));
                item1.setText(jsonObject.getString("firstName"));
                options.add(item1);
            }

            ArrayAdapter<ItemSpinner> spinnerArrayAdapter = new ArrayAdapter<ItemSpinner>(this, android.R.layout.simple_spinner_dropdown_item, options);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callbackControllerListener(String event, JSONArray result) {
        // A null result opens nothing.
        if (result != null) {


            Intent intent = new Intent(this, SelectOptionActivity.class);

            // The list goes to the picker as a JSON string under "DATA_VARIABLE".
            intent.putExtra("DATA_VARIABLE", result.toString());

            int currentRequestCode = 0;

            if (event.equals(EVENT_OPTION_1)) {
                currentRequestCode = REQUEST_CODE_1;
            } else if (event.equals(EVENT_OPTION_2)) {
                currentRequestCode = REQUEST_CODE_2;
            } else if (event.equals(EVENT_OPTION_3)) {
                currentRequestCode = REQUEST_CODE_3;
            } else if (event.equals(EVENT_OPTION_4)) {
                currentRequestCode = REQUEST_CODE_4;
            }

            // An unknown event leaves the code at 0, so no picker starts.
            if (currentRequestCode != 0)
                startActivityForResult(intent, currentRequestCode);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled pickers are ignored; only the returned label, not an id, is written into the
        // field that matches the request code.
        if (requestCode > 0 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();

          String result = extras.getString("SELECTED_DATA_LABEL");

            if (requestCode == REQUEST_CODE_1) {
                op1.setText(result);
            } else if (requestCode == REQUEST_CODE_2) {
                op2.setText(result);
            } else if (requestCode == REQUEST_CODE_3) {
                op3.setText(result);
            } else if (requestCode == REQUEST_CODE_4) {
                op4.setText(result);
            }

        }

    }

}
