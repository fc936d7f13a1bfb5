/*
 * Lets the user fill five consultation fields (specialty, covenant, health plan, unit, doctor),
 * each chosen from a list fetched by the ConsultationScheduleController singleton. Tapping a field
 * asks the controller for its list, tagged with an event name. The controller answers through
 * callbackControllerListener, which maps the event to a request code and opens
 * SelectOptionActivity with the list as a JSON string. The label chosen there comes back in
 * onActivityResult and becomes the text of the matching field. The event names, request codes and
 * views are matched by position, so all three must stay in step.
 */
package br.com.mv.checkin.activities.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.ItemSpinner;
import br.com.mv.checkin.controllers.ConsultationScheduleController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationScheduleScreenActivity extends GeneralMaintenanceScreenActivity {
    /**
     * Request codes 1 to 5 match the events and views with the same number. The callback uses 0 to
     * mean "no match", so these codes must stay nonzero.
     */
    private static final int REQUEST_CODE_1 = 1;
    private static final int REQUEST_CODE_2 = 2;
    private static final int REQUEST_CODE_3 = 3;
    private static final int REQUEST_CODE_4 = 4;
    private static final int REQUEST_CODE_5 = 5;
    /**
     * Passed to the controller and handed back in the callback to tell which list has arrived.
     */
    private static final String EVENT_OPTION_1 = "EVENT_OPTION_1";
    private static final String EVENT_OPTION_2 = "EVENT_OPTION_2";
    private static final String EVENT_OPTION_3 = "EVENT_OPTION_3";
    private static final String EVENT_OPTION_4 = "EVENT_OPTION_4";
    private static final String EVENT_OPTION_5 = "EVENT_OPTION_5";

    private TextView op1;
    private TextView op2;
    private TextView op3;
    private TextView op4;
    private TextView op5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_schedule_screen);

        // initViews must come before addEvents, which sets listeners on the views it binds.
        initScreen();
        initViews();
        addEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs every time the screen comes to the foreground, including after SelectOptionActivity
        // closes, so the controller is initialised again each time.
        loadController();
    }

    @Override
    protected void loadController() {
        // accessToken and userLogin are inherited from GeneralMaintenanceScreenActivity.
        ConsultationScheduleController.getInstance().initController(accessToken, userLogin);
    }

    /**
     * Each loadOptionN requests one list. The result comes back asynchronously in
     * callbackControllerListener with the same event string.
     */
    private void loadOption1() {
        ConsultationScheduleController.getInstance().listMedicalSpecialty(this, EVENT_OPTION_1, getApplication());
    }

    private void loadOption2() {
        ConsultationScheduleController.getInstance().listCovenant(this, EVENT_OPTION_2, getApplication());
    }

    private void loadOption3() {
        ConsultationScheduleController.getInstance().listHealthPlan(this, EVENT_OPTION_3, getApplication());
    }

    private void loadOption4() {
        ConsultationScheduleController.getInstance().listUnity(this, EVENT_OPTION_4, getApplication());
    }

    private void loadOption5() {
        ConsultationScheduleController.getInstance().listDoctor(this, EVENT_OPTION_5, getApplication());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so this screen adds no items of its own.
        return true;
    }

    private void initViews() {
        op1 = (TextView) findViewById(R.id.option_1);
        op2 = (TextView) findViewById(R.id.option_2);
        op3 = (TextView) findViewById(R.id.option_3);
        op4 = (TextView) findViewById(R.id.option_4);
        op5 = (TextView) findViewById(R.id.option_5);
    }

    private void addEvents() {
        op1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOption1();
            }
        });

        op2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOption2();
            }
        });

        op3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOption3();
            }
        });

        op4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOption4();
            }
        });

        op5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOption5();
            }
        });
    }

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

//            Populate the spinner
            ArrayAdapter<ItemSpinner> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, options);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null result is ignored and no picker opens. For example, EVENT_OPTION_3 gives request code
     * 3, and the answer from the picker then fills op3.
     */
    @Override
    public void callbackControllerListener(String event, JSONArray result) {
        if (result != null) {
            Intent intent = new Intent(this, SelectOptionActivity.class);
            // The array goes in as its JSON text, since an Intent extra cannot hold a JSONArray
            // directly.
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
            } else if (event.equals(EVENT_OPTION_5)) {
                currentRequestCode = REQUEST_CODE_5;
            }

            // An event that matches none of the five keeps code 0 and starts nothing.
            if (currentRequestCode != 0) {
                startActivityForResult(intent, currentRequestCode);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the field text unchanged. Only the returned label is kept; the
        // selected item's id is not stored here.
        if (requestCode > 0 && resultCode == Activity.RESULT_OK) {
            String result = data.getExtras().getString("SELECTED_DATA_LABEL");

            if (requestCode == REQUEST_CODE_1) {
                op1.setText(result);
            } else if (requestCode == REQUEST_CODE_2) {
                op2.setText(result);
            } else if (requestCode == REQUEST_CODE_3) {
                op3.setText(result);
            } else if (requestCode == REQUEST_CODE_4) {
                op4.setText(result);
            } else if (requestCode == REQUEST_CODE_5) {
                op5.setText(result);
            }
        }
    }
}
