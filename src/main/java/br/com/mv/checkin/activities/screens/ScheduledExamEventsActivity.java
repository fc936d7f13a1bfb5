/*
 * Drives an exam-scheduling screen where the user picks an exam, then a health plan and a unit,
 * and then opens the event search. Each pick is stored in the shared ScheduleManager singleton,
 * and the row click handlers check it before letting a later step run. Lists come from
 * ScheduleController, either through callbackControllerListener, keyed by event name, or through
 * OkHttp callbacks. List responses that need a pick go to parseAndLoadResponseData, which opens
 * SelectOptionActivity, and the chosen entry comes back in onActivityResult by request code. Rows
 * are disabled while a request runs and enabled again in onResume or on an error.
 */
package br.com.mv.checkin.activities.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.CardHealthPlanItemListView;
import br.com.mv.checkin.activities.components.SelectOptionConfig;
import br.com.mv.checkin.controllers.IControllerListener;
import br.com.mv.checkin.controllers.ScheduleController;
import br.com.mv.checkin.model.ScheduleItem;
import br.com.mv.checkin.model.schedule.HealthInsurance;
import br.com.mv.checkin.model.schedule.InsurancePlan;
import br.com.mv.checkin.model.schedule.LastScheduleAppointment;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.Util;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledExamEventsActivity extends ScheduledGeneralEventsActivity {

    /**
     * Event names passed to ScheduleController; callbackControllerListener compares the returned
     * event with them to route each result.
     */
    private static final String EVENT_GET_SCHEDULE_ITEMS = "EVENT_GET_SCHEDULE_ITEMS";
    private static final String EVENT_GET_LAST_EVENT_BY_CLIENT = "EVENT_GET_LAST_EVENT_BY_CLIENT";
    /**
     * Passed as scheduleType to the next screens and as the item type of every request below.
     */
    private static final String EXAM_TYPE = "I";

    /**
     * Passed as the key and display property of each picker; the exam-type picker uses descricao
     * in place of SEL_PROP.
     */
    private static final String SEL_PROP = "nome";
    private static final String SEL_KEY = "id";
    final String BLOCKED_ITEM_MSG_KEY = "mensagemBloqueio";
    /**
     * Set by loadHealthplanData to the card name when the chosen card belongs to a dependent,
     * otherwise null; being static, it outlives this screen.
     */
    public static String patient;
    private final ScheduleController scheduleController = ScheduleController.getInstance();
    private LinearLayout examLayout;
    private TextView examChoose;
    private LinearLayout healthplanLayout;
    private TextView healthplanChoose;
    private TextView healthplantypeChoose;
    private LinearLayout unitLayout;
    private TextView unitChoose;
    /**
     * Header text, copied in initData from a static field of ScheduledEventsUnitOptionActivity.
     */
    private TextView txtTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scheduled_exam_events);
        // CLIENT_KEY is a static of the base class, so this value is seen by every instance of the
        // base class and its subclasses.
        CLIENT_KEY = this.getString(R.string.client_key);

        needLogin = true;

        // Runs before initViews wires the rows, so the null checks in the click handlers only see
        // choices made on this visit.
        scheduleManager.resetAllSelected();

        initScreen();
        // initViews must come before initData, because initData writes txtTop and calls
        // enableViews, and both use views looked up in initViews.
        initViews();
        initData();

        setTitle(getResources().getString(R.string.home_exam_title));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the rows after any picker or screen returns, including rows disabled by the
        // exam and unit clicks.
        enableViews(true);
    }

    /**
     * Covers only the three choice rows; the find button is not disabled here.
     */
    private void enableViews(boolean enabled) {
        examLayout.setEnabled(enabled);
        healthplanLayout.setEnabled(enabled);
        unitLayout.setEnabled(enabled);
    }

    private void initViews() {
        examLayout = (LinearLayout) findViewById(R.id.menu_exam);
        examLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exam row is disabled while the item list loads. It is enabled again in
                // onResume, or when the list request fails or is refused.
                enableViews(false);
                chooseExam();
            }
        });
        examChoose = (TextView) findViewById(R.id.specialist_choose);

        healthplanLayout = (LinearLayout) findViewById(R.id.menu_healthplan);
        healthplanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.treatmentMultipleClicks(v);
                v.setEnabled(false);
                // The plan screen needs an exam first; with one, LocalHealthPlanActivity opens,
                // its answer comes back under REQUEST_CODE_HEALTH_PLAN_ON_CHECKIN, and onResume
                // enables the row again.
                if (scheduleManager.getCurrentScheduleItem() == null) {
                    showMissingItemDialog("scheduleItem");
                } else {
                    showChooseHealthPlanScreen(EXAM_TYPE);
                }
            }
        });
        healthplanChoose = (TextView) findViewById(R.id.healthplan_choose);
        healthplantypeChoose = (TextView) findViewById(R.id.healthplantype_choose);

        unitLayout = (LinearLayout) findViewById(R.id.menu_unit);
        unitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.treatmentMultipleClicks(v);
                v.setEnabled(false);
                // Both earlier choices are needed to request units. When one is missing no screen
                // opens, so the row is enabled again here; otherwise onResume does it after the
                // unit picker returns.
                if (scheduleManager.getCurrentScheduleItem() == null) {
                    showMissingItemDialog("scheduleItem");
                    v.setEnabled(true);
                } else if (scheduleManager.getCurrentInsurance() == null) {
                    showMissingItemDialog("insuranceItem");
                    v.setEnabled(true);
                } else {
                    chooseUnit();
                }

            }
        });
        unitChoose = (TextView) findViewById(R.id.unit_choose);

        Button findButton = (Button) findViewById(R.id.find_action);
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.treatmentMultipleClicks(v);
                // Same two checks as the unit row; a unit is not required to search.
                if (scheduleManager.getCurrentScheduleItem() == null) {
                    showMissingItemDialog("scheduleItem");
                } else if (scheduleManager.getCurrentInsurance() == null) {
                    showMissingItemDialog("insuranceItem");
                } else {
                    gotoFindHandler();
                }

            }
        });

        LinearLayout linearLaterClient = (LinearLayout) findViewById(R.id.linear_exam_later_client);

        linearLaterClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Util.treatmentMultipleClicks(view);

                // Closes this screen only when the client key resource is empty; otherwise the tap
                // does nothing.
                if (CLIENT_KEY.isEmpty()) {
                    finish();
                }
            }
        });

        txtTop = (TextView) findViewById(R.id.txt_top_scheduled_exam);
    }

    /**
     * Only the schedule type goes in the intent; the picked exam, plan and unit stay in the
     * ScheduleManager singleton.
     */
    private void gotoFindHandler() {
        Intent intent = new Intent(this, EventListActivity.class);
        intent.putExtra("scheduleType", EXAM_TYPE);
        startActivity(intent);
    }

    private void initData() {
        txtTop.setText(ScheduledEventsUnitOptionActivity.selectedName);
        enableViews(true);
    }

    private void chooseExam() {
        // Needs a current client with an integrator. This activity is passed as context and
        // listener, so the list arrives in callbackControllerListener under
        // EVENT_GET_SCHEDULE_ITEMS, where the loading shown here is hidden by the picker or by the
        // error path.
        int integrator = scheduleManager.getCurrentClient().getIntegrador().getId();
        showLoading(getString(R.string.loading));

        this.scheduleController.listScheduleItems(this, integrator, EVENT_GET_SCHEDULE_ITEMS, EXAM_TYPE, this);
    }

    private void loadLastEventByClient() {
        if (this.isLogged() && this.scheduleManager.scheduleUser != null) {
            this.showLoading(this.getString(R.string.loading));
            int userId = this.scheduleManager.scheduleUser.id;
            int clientId = this.scheduleManager.getCurrentClient().getId();
            this.scheduleController.getLastEventByUserAndClient(this, EVENT_GET_LAST_EVENT_BY_CLIENT, userId, clientId, this.getApplication());
        }
    }

    private Callback scheduleItemsCallback() {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonBody = response.body().string();
                    JSONObject jsonObject = new JSONObject(jsonBody);
                    scheduleManager.storeScheduleItems(jsonBody);
                    if (scheduleManager.getExamType() != null &&
                            scheduleManager.getExamType().size() > 0) {
                        showScheduleItemTypeList(jsonObject.getString("tiposExame"));
                    } else {
                        showScheduleItemList(jsonObject.getString("itensAgendamento"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void showScheduleItemTypeList(String data) {
        try {
            // Exam types are shown by their descricao; the answer comes back as
            // REQUEST_CODE_LIST_SERVICE_ITEMS_TYPE.
            SelectOptionConfig selectOptionConfig = new SelectOptionConfig(
                    getString(R.string.schedule_item_type_label),
                    getString(R.string.search_specialty), SEL_KEY, "descricao");

            // The same mensagemBloqueio property is given as the active-state property, with an
            // empty value, and as the source of the inactive message.
            selectOptionConfig.setActiveProperty(BLOCKED_ITEM_MSG_KEY, "");
            selectOptionConfig.setInactiveMessageProp(BLOCKED_ITEM_MSG_KEY);

            this.parseAndLoadResponseData(this, data, selectOptionConfig, REQUEST_CODE_LIST_SERVICE_ITEMS_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showScheduleItemList(String data) {
        try {
            // Exam entries; the answer comes back as REQUEST_CODE_LIST_SERVICE_ITEMS.
            SelectOptionConfig selectOptionConfig = new SelectOptionConfig(
                    getString(R.string.schedule_item),
                    getString(R.string.search_specialty), SEL_KEY, SEL_PROP);

            selectOptionConfig.setActiveProperty(BLOCKED_ITEM_MSG_KEY, "");
            selectOptionConfig.setInactiveMessageProp(BLOCKED_ITEM_MSG_KEY);

            this.parseAndLoadResponseData(this, data, selectOptionConfig, REQUEST_CODE_LIST_SERVICE_ITEMS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void chooseHealthPlan() {
        int scheduleItem = scheduleManager.getCurrentScheduleItem().getId();
        int integrator = scheduleManager.getCurrentClient().getIntegrador().getId();
        showLoading(getString(R.string.loading));
        this.scheduleController.listInsuranceBySchedule(this, integrator, scheduleItem, EXAM_TYPE, insuranceItemsCallback());
    }

    private void chooseHealthPlanNew() {
        int scheduleItem = scheduleManager.getCurrentScheduleItem().getId();
        int integrator = scheduleManager.getCurrentClient().getIntegrador().getId();
        this.showLoading(this.getString(R.string.loading));
        this.scheduleController.listInsuranceBySchedule(this, integrator, scheduleItem, EXAM_TYPE, loadInsuranceItemsCallback());
    }

    /**
     * Called after an exam is picked, to keep the insurance list for that exam in the singleton;
     * unlike chooseUnit, it opens no picker.
     */
    private void loadHealthPlanByScheduleItem() {
        int scheduleItem = scheduleManager.getCurrentScheduleItem().getId();
        int integrator = scheduleManager.getCurrentClient().getIntegrador().getId();
        this.showLoading(this.getString(R.string.loading));
        this.scheduleController.listInsuranceBySchedule(this, integrator, scheduleItem, EXAM_TYPE, loadHealthPlanByScheduleItemCallback());
    }

    private Callback insuranceItemsCallback() {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonBody = response.body().string();
                    scheduleManager.storeInsuranceItems(jsonBody);
                    SelectOptionConfig selectOptionConfig = new SelectOptionConfig(
                            getString(R.string.health_plan),
                            getString(R.string.search_by_name), SEL_KEY, SEL_PROP);
                    parseAndLoadResponseData(ScheduledExamEventsActivity.this, jsonBody, selectOptionConfig, REQUEST_CODE_LIST_HEALTH_PLAN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Only stores the insurance list; unlike unitsCallback, it opens no picker.
     */
    private Callback loadHealthPlanByScheduleItemCallback() {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> hideLoading());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonBody = response.body().string();
                    scheduleManager.storeInsuranceItems(jsonBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hides the loading shown by loadHealthPlanByScheduleItem.
                runOnUiThread(() -> hideLoading());
            }
        };
    }

    /***
     * Se conseguir obter um convenio selecionado deve-se verificar se o mesmo possui um plano.
     * Se possuir um tipo de plano deve-se emitir msg de erro e limpar o convenio atual.
     *
     * @return true se o convenio atual foi limpo
     */
    private boolean hasErrorOnCurrentInsurancePlans(boolean showMessage) {

        // With showMessage false this condition is false, so the method returns false and leaves
        // the insurance untouched, which is how setCurrentInsuranceByLastEvent calls it. With
        // true, it clears the insurance whenever the client's exibePlano is S and the insurance
        // has at least one plan.
        if (showMessage && shouldHealthPlanHaveSomeHealthPlanType()) {

            if (showMessage) {
                String warningStr = "Para %0% não há planos disponíveis para o " +
                        "convênio %1%.";

                // The exam name and the insurance name are passed in the order of the %0% and %1%
                // markers; both must be set, since getNome is called on each.
                String[] words = {scheduleManager.getCurrentScheduleItem().getNome(),
                        scheduleManager.getCurrentInsurance().getNome()};
                warningStr = Util.getDynamicString(warningStr, words);
                // Goes through this class's showRequestError, which also hides loading and enables
                // the rows.
                showRequestError(500, warningStr);
            }

            // The user must then pick an insurance again, since its plan and both labels are gone
            // too.
            clearCurrentInsurance();
            return true;
        }
        return false;
    }

    private void chooseHealthPlanType() {
        try {
            List<InsurancePlan> insurancePlanList = scheduleManager.getCurrentInsurance().getPlanos();

            // The plan picker opens only if the check left the insurance in place and that
            // insurance has at least one plan.
            if (hasErrorOnCurrentInsurancePlans(true) || insurancePlanList.isEmpty())
                return;

            String insuranceJson = JsonParse.toJson(insurancePlanList);

            Intent intent = new Intent(this, SelectOptionActivity.class);
            intent.putExtra("DATA_VARIABLE", insuranceJson);

            // Heading naming the chosen insurance, taken from the label set when it was picked and
            // passed as the last picker argument.
            String chosenInsurance = ("<strong>Convênio</strong> » " +
                    healthplanChoose.getText().toString());

            SelectOptionConfig config = new SelectOptionConfig("Plano",
                    getString(R.string.search_by_name), SEL_KEY, SEL_PROP, chosenInsurance);
            intent.putExtra(SelectOptionConfig.class.getSimpleName(), config);

            // The chosen plan comes back under REQUEST_CODE_LIST_HEALTH_PLAN_TYPE.
            startActivityForResult(intent, REQUEST_CODE_LIST_HEALTH_PLAN_TYPE);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears insurance, plan and both labels together, so no plan stays selected without its
     * insurance.
     */
    private void clearCurrentInsurance() {
        HealthInsurance healthInsurance = null;
        InsurancePlan insurancePlan = null;
        scheduleManager.setCurrentInsurance(healthInsurance);
        scheduleManager.setCurrentPlan(insurancePlan);
        healthplanChoose.setText("");
        healthplantypeChoose.setText("");
    }

    /**
     * Callers check that an exam and an insurance are set first; the current unit is not needed.
     */
    private void chooseUnit() {
        int integrator = scheduleManager.getCurrentClient().getIntegrador().getId();
        int scheduleItem = scheduleManager.getCurrentScheduleItem().getId();
        int insurance = scheduleManager.getCurrentInsurance().getId();

        showLoading(getString(R.string.loading));
        this.scheduleController.listUnitsByItem(this, integrator, scheduleItem, insurance, EXAM_TYPE, unitsCallback());
    }

    private Callback unitsCallback() {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    hideLoading();
                    // showRequestError here is this class's override, so the rows disabled by the
                    // unit click are enabled again too.
                    showRequestError(500, getString(R.string.unexpected_error));
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonBody = response.body().string();
                    scheduleManager.storeUnits(jsonBody);
                    SelectOptionConfig selectOptionConfig = new SelectOptionConfig(
                            getString(R.string.select_unit),
                            getString(R.string.search_by_name), SEL_KEY, SEL_PROP);
                    // The picker is told to read each unit's active state from its ativo property,
                    // with S as the active value.
                    selectOptionConfig.setActiveProperty("ativo", "S");
                    parseAndLoadResponseData(ScheduledExamEventsActivity.this, jsonBody, selectOptionConfig, REQUEST_CODE_LIST_UNIT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * ctx must implement IControllerListener or the cast throws. Loading is hidden before the
     * picker opens, and the picker answers to onActivityResult with reqCode. Both run on the UI
     * thread, since OkHttp callbacks call this too.
     */
    private void parseAndLoadResponseData(Context ctx, String data, SelectOptionConfig selectOptionConfig, int reqCode) {
        Intent intent = new Intent(ctx, SelectOptionActivity.class);
        intent.putExtra("DATA_VARIABLE", data);
        intent.putExtra(SelectOptionConfig.class.getSimpleName(), selectOptionConfig);
        runOnUiThread(() -> {
        ((IControllerListener) ctx).hideLoading();
        startActivityForResult(intent, reqCode);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker keeps the previous choice and label;
        // with RESULT_OK, data must carry extras.
        if (resultCode == RESULT_OK) {
            Bundle r = data.getExtras();
            switch (requestCode) {
                case REQUEST_CODE_LIST_SERVICE_ITEMS:
                    // Each pick stores its id in the singleton through setSelectedItem, which also
                    // shows its label.
                    scheduleManager.setCurrentScheduleItem(setSelectedItem(examChoose, r));
                    // For a logged-in user, the insurance list for the new exam is loaded into the
                    // singleton right away.
                    if (this.isLogged())
                        loadHealthPlanByScheduleItem();
                    break;

                case REQUEST_CODE_LIST_SERVICE_ITEMS_TYPE:
                    // Second step of a two-step pick: the chosen type filters the stored exams and
                    // reopens the picker as an exam list, whose answer comes back as
                    // REQUEST_CODE_LIST_SERVICE_ITEMS.
                    this.filterScheduleItemByChosenType(r);
                    break;

                case REQUEST_CODE_LIST_HEALTH_PLAN:
                    scheduleManager.setCurrentInsurance(setSelectedItem(healthplanChoose, r));
                    // The plan label stays hidden until a plan is chosen; chooseHealthPlanType may
                    // also clear the insurance that was just set.
                    this.healthplantypeChoose.setVisibility(View.GONE);
                    this.chooseHealthPlanType();
                    break;

                case REQUEST_CODE_LIST_HEALTH_PLAN_TYPE:
                    scheduleManager.setCurrentPlan(setSelectedItem(healthplantypeChoose, r));
                    this.healthplantypeChoose.setVisibility(View.VISIBLE);
                    break;

                case REQUEST_CODE_LIST_UNIT:
                    scheduleManager.setCurrentUnit(setSelectedItem(unitChoose, r));
                    break;

                case REQUEST_CODE_HEALTH_PLAN_ON_CHECKIN:
                    this.loadHealthplanData(r);
                    break;
            }
        }
    }

    @Override
    public void showRequestError(int listenerIdentifier, String errorMessage) {
        super.showRequestError(listenerIdentifier, errorMessage);
        // A refused list request opens no picker and never reaches its callback, so the loading
        // the screen showed for it is hidden and the rows disabled for it are enabled again.
        hideLoading();
        enableViews(true);
    }

    @Override
    public void callbackControllerListener(String event, JSONArray result) {
        super.callbackControllerListener(event, result);

        if (event.equals(EVENT_GET_LAST_EVENT_BY_CLIENT)) {
            if (result != null) {
                LastScheduleAppointment lastAppointment = null;
                Gson gson = new Gson();
                // Only the first element is read. An empty array makes get(0) throw JSONException,
                // which leaves lastAppointment null, so nothing is applied; loading is hidden
                // either way.
                try {
                    lastAppointment = gson.fromJson(result.get(0).toString(), LastScheduleAppointment.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    this.hideLoading();
                }

                // The insurance is applied only when the appointment carries an insurance name.
                if (lastAppointment != null && lastAppointment.getNomeConvenio() != null) {
                    this.setCurrentInsuranceByLastEvent(lastAppointment);
                }
            }
        } else if (event.equals(EVENT_GET_SCHEDULE_ITEMS)) {
            try {
                String jsonBody = result.toString();
                JSONObject jsonObject = (JSONObject) new JSONArray(jsonBody).get(0);
                // getExamType is tested only after storeScheduleItems has received the whole array
                // text. With exam types present the type picker opens first; otherwise the exam
                // picker opens directly.
                scheduleManager.storeScheduleItems(jsonBody);
                if (scheduleManager.getExamType() != null &&
                        scheduleManager.getExamType().size() > 0) {
                    showScheduleItemTypeList(jsonObject.getString("tiposExame"));
                } else {
                    showScheduleItemList(jsonObject.getString("itensAgendamento"));
                }
            } catch (JSONException | NullPointerException e) {
                // A failed request (null result) or an unreadable list opens no picker, so the
                // loading shown by chooseExam is hidden and the rows it disabled are enabled again.
                e.printStackTrace();
                hideLoading();
                enableViews(true);
            }
        }
    }

    private void setCurrentInsuranceByLastEvent(LastScheduleAppointment lastAppointment) {
        // hasErrorOnCurrentInsurancePlans(false) never clears or returns true, so only a null
        // current insurance after this lookup stops the method.
        this.scheduleManager.setCurrentInsurance(lastAppointment.getIdConvenio());

        if (this.hasErrorOnCurrentInsurancePlans(false) || this.scheduleManager.getCurrentInsurance() == null)
            return;

        healthplanChoose.setText(this.scheduleManager.getCurrentInsurance().getNome());

        this.scheduleManager.setCurrentPlan(lastAppointment.getIdPlano());

        // With no plan found the plan label keeps its state; a plan without a name hides the label
        // but keeps its space, since it is set to INVISIBLE.
        if (this.scheduleManager.getCurrentPlan() != null) {
            if (this.scheduleManager.getCurrentPlan().getNome() != null) {
                healthplantypeChoose.setText(this.scheduleManager.getCurrentPlan().getNome());
                healthplantypeChoose.setVisibility(View.VISIBLE);
            } else {
                healthplantypeChoose.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The picker must return SELECTED_DATA_ID as a decimal integer string, such as "12". A null
     * value or any other text throws NumberFormatException after the label has already been set.
     */
    private int setSelectedItem(TextView labelView, Bundle r) {
        String selectedLabel = r.getString("SELECTED_DATA_LABEL");
        labelView.setText(selectedLabel);
        this.closeKeyboard(labelView.getWindowToken());

        return Integer.parseInt(r.getString("SELECTED_DATA_ID"));
    }

    private void loadHealthplanData(Bundle bundle) {
        // The whole card object comes back in the extras from LocalHealthPlanActivity.
        CardHealthPlanItemListView item = (CardHealthPlanItemListView) bundle.get("SELECTED_HEALTH_PLAN");

        healthplanChoose.setText(item.getTitle());

        if (item.isDependent()) {
            patient = item.getCardName();
        } else {
            patient = null;
        }

        // Wraps the card's toString text in brackets, so storeInsuranceItems gets array text
        // holding just this card; the current insurance is then chosen from it by
        // getHealthPlanAnsCode.
        String currentInsuranceArray = "[" + item.toString() + "]";

        this.scheduleManager.storeInsuranceItems(currentInsuranceArray);
        this.scheduleManager.setCurrentInsuranceByANSCode(item.getHealthPlanAnsCode());
        this.scheduleManager.getCurrentInsurance();


    }

    private void filterScheduleItemByChosenType(Bundle bundle) {
        // Same rule as setSelectedItem: SELECTED_DATA_ID must parse as an int.
        int selectedId = Integer.parseInt(bundle.getString("SELECTED_DATA_ID"));

        // Narrows the exams kept in the singleton to the chosen type; the result reopens the
        // picker as a plain exam list.
        List<ScheduleItem> items = this.scheduleManager.getScheduleItemsByExamTypeId(selectedId);

        try {
            String data = JsonParse.toJson(items);
            this.showScheduleItemList(data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
