/*
 * onCreate binds the five form fields and, for an existing plan, sends a load request.
 * callbackControllerListener finds that plan by id in the reply and copies it into the form
 * through fillFields. The confirm item from the base class calls save, which checks the required
 * fields and builds a HealthPlanData. save then picks add or update by whether selectedId is
 * empty, and the EVENT_SAVE reply closes the screen. The two event names keep the load and save
 * replies apart, since both arrive in the same callback.
 */
package br.com.mv.checkin.activities.screens;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import br.com.mv.checkin.R;
import br.com.mv.checkin.controllers.HealthPlanController;
import br.com.mv.checkin.model.HealthPlanData;
import br.com.mv.checkin.model.PersonHealthPlanData;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.Util;
import br.com.mv.checkin.util.masks.DateMask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adds or edits one of the user's health plans. Extras: "login", "selectedId" ("" for a new
 * plan) and "healthPlanId". An existing plan is read again from the user's plan list to fill the
 * form; confirm sends it through HealthPlanController add (new) or update.
 */
public class HealthPlanMaintenanceScreenActivity extends GeneralMaintenanceScreenActivity {

    /**
     * Tags handed to the controller and given back to callbackControllerListener, which uses them
     * to tell which request a result belongs to.
     */
    private static final String EVENT_LOAD = "EVENT_LOAD";
    private static final String EVENT_SAVE = "EVENT_SAVE";

    private String login;
    private String selectedId;
    private EditText nameField;
    private EditText cardNumberField;
    private EditText cardNameField;
    private EditText expirationField;
    private EditText observationField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_plan_maintenance_screen);
        needLogin = true;
        initScreen();

        nameField = (EditText) findViewById(R.id.health_plan_name_field);
        cardNumberField = (EditText) findViewById(R.id.health_plan_card_number_field);
        cardNameField = (EditText) findViewById(R.id.health_plan_card_name_field);
        expirationField = (EditText) findViewById(R.id.health_plan_expiration_field);
        observationField = (EditText) findViewById(R.id.health_plan_observation_field);
        expirationField.addTextChangedListener(DateMask.insert(expirationField));

        login = getStringVariableFromBundle("login");
        selectedId = getStringVariableFromBundle("selectedId");

        // An empty selectedId marks a new plan: no load is sent and the form starts blank.
        if (!selectedId.isEmpty()) {
            HealthPlanController.getInstance().listHealthPlanByLogin(this, EVENT_LOAD, login, accessToken, getApplication());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the confirm item is handled here; any other item, such as home, falls through to
        // the base class.
        if (item.getItemId() == R.id.action_confirm) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        // Name and card number are required. trim makes whitespace-only text count as empty, and
        // the early return stops before any request is built.
        if (getFieldText(nameField).trim().isEmpty() || getFieldText(cardNumberField).trim().isEmpty()) {
            toast(getString(R.string.error_form_required_fields));
            return;
        }

        HealthPlanData data = new HealthPlanData();
        // The empty-to-null mapping matters because the null id is exactly what selects add
        // instead of update below.
        data.id = selectedId.isEmpty() ? null : selectedId;
        // healthPlanId is read from the extras at save time, not kept in a field.
        data.healthPlanId = getStringVariableFromBundle("healthPlanId");
        data.login = login;
        data.name = getFieldText(nameField).trim();
        data.cardNumber = getFieldText(cardNumberField).trim();
        data.healthPlanCardName = getFieldText(cardNameField).trim();
        // Sent as yyyy-MM-dd; an incomplete date is left out.
        data.expirationDate = Util.parseDateBRToUSA(getFieldText(expirationField));
        // Unlike the other text fields, observation is sent without trim.
        data.observation = getFieldText(observationField);

        if (data.id == null) {
            HealthPlanController.getInstance().add(this, EVENT_SAVE, data, this);
        } else {
            HealthPlanController.getInstance().update(this, EVENT_SAVE, data, this);
        }
    }

    @Override
    public void callbackControllerListener(String event, JSONArray result) {
        // A null result means the request never got an answer.
        if (result == null) {
            return;
        }
        // Any non-null EVENT_SAVE reply closes the screen, whatever its content.
        if (event.equals(EVENT_SAVE)) {
            finish();
        } else if (event.equals(EVENT_LOAD)) {
            try {
                // Every entry is parsed and its id compared with selectedId. A match fills the
                // form; if nothing matches, the form stays blank.
                for (int i = 0; i < result.length(); i++) {
                    PersonHealthPlanData plan = JsonParse.fromJson(result.get(i).toString(), PersonHealthPlanData.class);
                    if (selectedId.equals(plan.getId())) {
                        fillFields(plan);
                    }
                }
            } catch (IllegalAccessException | JSONException e) {
                // A parse failure stops the loop at that entry and is only logged, so later
                // entries are not checked.
                e.printStackTrace();
            }
        }
    }

    private void fillFields(PersonHealthPlanData plan) {
        // The plan name comes from the nested plan record; without it the name field is left
        // blank.
        if (plan.getHealthPlan() != null) {
            nameField.setText(plan.getHealthPlan().name);
        }
        cardNumberField.setText(plan.getCardNumber());
        cardNameField.setText(plan.getHealthPlanCardName());
        // getExpirationDate gives yyyy/MM/dd; the form shows dd/MM/yyyy.
        if (plan.getExpirationDate() != null && !plan.getExpirationDate().isEmpty()) {
            // Slashes are swapped for dashes first, so Util.formatDate receives yyyy-MM-dd, the
            // same form save sends.
            expirationField.setText(Util.formatDate(plan.getExpirationDate().replace("/", "-")));
        }
        observationField.setText(plan.getObservation());
    }
}
