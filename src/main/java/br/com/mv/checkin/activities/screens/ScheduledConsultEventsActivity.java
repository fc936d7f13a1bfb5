/*
 * Drives the consultation-scheduling form. The user picks a service, then an insurance and its
 * plan, optionally a doctor, and a unit, and then opens the event search. Each row's tap opens a
 * SelectOptionActivity picker, fed either by a ScheduleController request answered in
 * callbackControllerListener or by an OkHttp callback, and the chosen id and label come back
 * through onActivityResult. Selections live in the shared ScheduleManager, which the insurance
 * row, unit row and search button check, so a service must be chosen before an insurance, and both
 * before a unit or a search. Rows are disabled while a request or picker is pending and enabled
 * again by the callbacks and by onResume.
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
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.model.schedule.Doctor;
import br.com.mv.checkin.model.schedule.HealthInsurance;
import br.com.mv.checkin.model.schedule.InsurancePlan;
import br.com.mv.checkin.model.schedule.LastScheduleAppointment;
import br.com.mv.checkin.util.Util;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledConsultEventsActivity extends ScheduledGeneralEventsActivity {

    /**
     * Singleton that sends every schedule request made here. Some answers come back through
     * callbackControllerListener under the event names below, others through the OkHttp callbacks
     * built further down.
     */
    private ScheduleController scheduleController = ScheduleController.getInstance();
    /**
     * Shared singleton holding the current client, the chosen schedule item, insurance, plan,
     * doctor and unit, and the lists fetched for them. Its state outlives this screen, which is
     * why onCreate clears the selections first.
     */
    private ScheduleManager scheduleManager = ScheduleManager.getInstance();

    /**
     * The four tappable rows, which enableViews always enables and disables together. The
     * TextViews below show the label chosen in each picker.
     */
    private LinearLayout specialistLayout, healthplanLayout, doctorLayout, unitLayout;
    private TextView specialistChoose, healthplanChoose, doctorChoose, healthplantypeChoose, unitChoose;
    private TextView txtTopClient;
    private LinearLayout linearLaterClient;

    /**
     * Public and static, so it outlives the activity. loadHealthplanData sets it to the card name
     * when the chosen card belongs to a dependent, and back to null otherwise.
     */
    public static String patient = null;

    /**
     * Event names passed to the controller and compared in callbackControllerListener to route
     * each answer. A name with no branch there is handled only by the superclass.
     */
    private static final String EVENT_GET_LAST_EVENT_BY_CLIENT = "EVENT_GET_LAST_EVENT_BY_CLIENT";

    private static final String EVENT_GET_SCHEDULE_ITEMS = "EVENT_GET_SCHEDULE_ITEMS";
    private static final String EVENT_DOCTOR = "EVENT_DOCTOR";

    /**
     * Every request from this screen uses this type, and gotoFindHandler passes it on.
     */
    private static final String SCHEDULE_TYPE = "A";

    /**
     * Key and label properties given to every picker opened here: each JSON item is keyed by its
     * id field and listed by its nome field.
     */
    private static final String SEL_KEY = "id";
    private static final String SEL_PROP = "nome";

    // guarda valores para retornar ao preencher
    static String serviceName = "";
    /**
     * Together with serviceName, these package-private statics outlive any one instance. Within
     * this class they are only read, by loadServiceValues and loadUnitValues.
     */
    static String serviceAreaName = "";
    static String unitName = "";

    /**
     * Property read on each schedule item by the service picker, both for the active check and as
     * the message shown for an inactive item; see scheduleItemsCallback.
     */
    final String BLOCKED_ITEM_MSG_KEY = "mensagemBloqueio";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_events_new);
        // CLIENT_KEY and needLogin are inherited fields, set here before any request is sent.
        CLIENT_KEY = getString(R.string.client_key);
        needLogin = true;

        // Clears the earlier picks kept in the shared manager, so a reopened screen starts empty.
        // It must run before any request whose answer stores new data.
        scheduleManager.resetAllSelected();

        initScreen();

        // initViews must come before enableViews and initData, because both use the views it looks
        // up.
        initViews();

        enableViews(false);

        initData();

        // Fetches the client's schedule items under EVENT_DOCTOR. callbackControllerListener
        // stores the answer and also enables the rows again.
        loadDoctors();
    }

    private void loadDoctors(){
         scheduleController.listScheduleItems(
                this,
                scheduleManager.getCurrentClient().getId(),
                EVENT_DOCTOR,
                SCHEDULE_TYPE,
                this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again after each picker closes. It refreshes the service label
        // from the statics and enables the rows that a tap had disabled.
        loadServiceValues();
        loadUnitValues();
        enableViews(true);
    }

    private void initData() {
        // Shows the name held in the static field of ScheduledEventsUnitOptionActivity.
        // txtTopClient is only assigned in initViews, so this call must follow it.
        txtTopClient.setText(ScheduledEventsUnitOptionActivity.selectedName);
    }

    /**
     * Disabling the rows keeps a second tap from sending a second request or opening a second
     * picker while one is pending.
     */
    private void enableViews(boolean value){
        specialistLayout.setEnabled(value);
        healthplanLayout.setEnabled(value);
        doctorLayout.setEnabled(value);
        unitLayout.setEnabled(value);
    }

    private void initViews() {

        specialistLayout = (LinearLayout) findViewById(R.id.menu_specialist);
        specialistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables every row, not only this one. They come back through enableViews(true)
                // in a callback or in onResume.
                enableViews(false);
                gotoSelectItem(0);
            }
        });
        specialistChoose = (TextView) findViewById(R.id.specialist_choose);

        healthplanLayout = (LinearLayout) findViewById(R.id.menu_healthplan);
        healthplanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row disables itself before checking. When a check fails, the same handler
                // enables it again, because no picker will open to be followed by onResume.
                v.setEnabled(false);
                if (scheduleManager.getCurrentScheduleItem() == null){
                    showMissingItemDialog("scheduleItem");
                    v.setEnabled(true);
                } else {
                    gotoSelectItem(1);
                }
            }
        });
        healthplanChoose = (TextView) findViewById(R.id.healthplan_choose);
        healthplantypeChoose = (TextView) findViewById(R.id.healthplantype_choose);

        doctorLayout = (LinearLayout) findViewById(R.id.menu_doctor);
        doctorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                gotoSelectItem(2);
            }
        });
        doctorChoose = (TextView) findViewById(R.id.doctor_choose);

        unitLayout = (LinearLayout) findViewById(R.id.menu_unit);
        unitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                // A unit is only looked up for a chosen schedule item and insurance, and
                // chooseUnit reads both ids, so both are checked here first.
                if (scheduleManager.getCurrentScheduleItem() == null){
                    showMissingItemDialog("scheduleItem");
                    v.setEnabled(true);
                } else if (!isOkHealthPlanAndInsurance()) {
                    showMissingItemDialog("insuranceItem");
                    v.setEnabled(true);
                } else {
                    gotoSelectItem(3);
                }
            }
        });
        unitChoose = (TextView) findViewById(R.id.unit_choose);

        Button btnFind = (Button) findViewById(R.id.find_action);
        btnFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks as the unit row: the search needs a schedule item and an insurance
                // in the manager.
                if (scheduleManager.getCurrentScheduleItem() == null){
                    showMissingItemDialog("scheduleItem");
                    v.setEnabled(true);
                } else if (!isOkHealthPlanAndInsurance()) {
                    showMissingItemDialog("insuranceItem");
                    v.setEnabled(true);
                } else {
                    gotoFindHandler();
                }
            }
        });

        txtTopClient = (TextView) findViewById(R.id.txt_top_scheduled);
        linearLaterClient = (LinearLayout) findViewById(R.id.linear_later_client);

        linearLaterClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.treatmentMultipleClicks(view);
                // Closes the screen only when the client key string resource is empty. Otherwise
                // the tap has no effect beyond the multiple-click handling.
                if (CLIENT_KEY.isEmpty()) {
                    finish();
                }
            }
        });
    }

    /**
     * Both flags test getCurrentInsurance, so the result is true exactly when an insurance is set;
     * the current plan does not enter into it. With no insurance both flags are false and the
     * ternary yields false.
     */
    private boolean isOkHealthPlanAndInsurance(){
        boolean isOkHealthPlan = false;
        if (scheduleManager.getCurrentInsurance() != null){
            isOkHealthPlan = true;
        }
        boolean isOkInsurance = false;
        if (scheduleManager.getCurrentInsurance() != null){
            isOkInsurance = true;
        }
        return !isOkHealthPlan || !isOkInsurance ? false : true;
    }

    /**
     * Only the schedule type goes into the intent. The selections themselves stay in the shared
     * manager.
     */
    private void gotoFindHandler() {
        Intent it = new Intent(ScheduledConsultEventsActivity.this, EventListActivity.class);
        it.putExtra("scheduleType", SCHEDULE_TYPE);
        startActivity(it);

    }

    private void loadUnitValues(){
        if (!unitName.isEmpty()){
        }
        // The rows are enabled here whatever unitName holds.
        enableViews(true);
    }

    private void loadServiceValues(){
        // Rebuilds the specialist label from the statics. For example, serviceName Cardiologia and
        // serviceAreaName Adulto give Cardiologia / Adulto. With serviceName empty the label is
        // left as it is, even when an area name is set.
        if (!serviceName.isEmpty()){
            String serviceOption = serviceName;
            if (!serviceAreaName.isEmpty()){
                serviceOption += " / " + serviceAreaName;
            }
            specialistChoose.setText(serviceOption);
        }
    }

    /**
     * Maps a row index to its picker: 0 service, 1 insurance, 2 doctor, 3 unit. Any other value
     * does nothing, which leaves the tapped row disabled.
     */
    private void gotoSelectItem(int id){
        switch (id){
            case 0:
                // Once a doctor has been picked, services are listed for that doctor instead of
                // for the whole client. The answer goes to an OkHttp callback rather than to the
                // controller listener.
                if (scheduleManager.getCurrentDoctor() != null) {
                    chooseScheduleItemByDoctor();
                    break;
                }
                chooseScheduleItem();
                break;
            case 1:
                showChooseHealthPlanScreen(SCHEDULE_TYPE);
                break;
            case 2:
                chooseDoctor();
                break;
            case 3:
                chooseUnit();
                break;
        }
    }

    /**
     * The answer arrives in callbackControllerListener as EVENT_GET_SCHEDULE_ITEMS, which hides
     * this loading either when it opens the picker or when parsing fails.
     */
    private void chooseScheduleItem(){
        int id = scheduleManager.getCurrentClient().getId();
        showLoading(getString(R.string.loading));
        scheduleController.listScheduleItems(
                this,
                id,
                EVENT_GET_SCHEDULE_ITEMS,
                SCHEDULE_TYPE,
                this);

    }

    /**
     * Shows no loading. scheduleItemsCallback enables the rows again after parsing, whether or not
     * the picker opens.
     */
    private void chooseScheduleItemByDoctor(){
        int integrator = scheduleManager.getCurrentClient().getIntegrador().getId();
        int doctorId = scheduleManager.getCurrentDoctor().getId();
        scheduleController.listScheduleItensByDoctor(this,integrator,doctorId,scheduleItemsCallback());
    }

    private void chooseHealthPlan(){
        int scheduleItemId = scheduleManager.getCurrentScheduleItem().getId();
        int integratorId = scheduleManager.getCurrentClient().getIntegrador().getId();
        showLoading(getString(R.string.loading));
        this.scheduleController.listInsuranceBySchedule(this,
                integratorId,
                scheduleItemId,
                SCHEDULE_TYPE,
                insuranceItemsCallback());
    }

    private void chooseHealthPlanNew(){
        int scheduleItemId = scheduleManager.getCurrentScheduleItem().getId();
        int integratorId = scheduleManager.getCurrentClient().getIntegrador().getId();
        showLoading(getString(R.string.loading));
        this.scheduleController.listInsuranceBySchedule(this,
                integratorId,
                scheduleItemId,
                SCHEDULE_TYPE,
                loadInsuranceItemsCallback());
    }

    /**
     * Runs after a service is picked, and only for a logged-in user, so that the insurances
     * accepted for that service are stored before the insurance row is used.
     */
    private void loadHealthPlanByScheduleItem(){
        int scheduleItemId = scheduleManager.getCurrentScheduleItem().getId();
        int integratorId = scheduleManager.getCurrentClient().getIntegrador().getId();
        showLoading(getString(R.string.loading));
        this.scheduleController.listInsuranceBySchedule(this,
                integratorId,
                scheduleItemId,
                SCHEDULE_TYPE,
                loadHealthPlanByScheduleItemCallback());
    }

    /**
     * The response is only stored, then the loading shown by loadHealthPlanByScheduleItem is
     * hidden. A failed call leaves the stored insurance list as it was and hides the loading too.
     */
    private okhttp3.Callback loadHealthPlanByScheduleItemCallback(){
        return new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> hideLoading());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseData = response.body().string();
                    scheduleManager.storeInsuranceItems(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(() -> hideLoading());
            }
        };
    }

    /**
     * Opens the plan picker for the current insurance. The header shows the insurance already
     * chosen, for example Convênio » followed by the text of healthplanChoose. It needs a current
     * insurance with a non-null plan list, which loadInsurancePlan checks; an empty list opens
     * nothing.
     */
    private void chooseHealthPlanType() {
        Gson gs = new Gson();
        String jsonGroup;
        List<InsurancePlan> insurancePlanList = scheduleManager.getCurrentInsurance().getPlanos();
        if(!insurancePlanList.isEmpty()){
            jsonGroup = gs.toJson(insurancePlanList);
            Intent it = new Intent(this, SelectOptionActivity.class);
            it.putExtra("DATA_VARIABLE", jsonGroup);
            String chosenInsurance = "<strong>Convênio</strong> » " + healthplanChoose.getText().toString();
            SelectOptionConfig config =  new SelectOptionConfig("Plano", "Pesquisar por nome", SEL_KEY, SEL_PROP, chosenInsurance);
            it.putExtra("SelectOptionConfig",config);
            // Resets the picker's static controller before launching, as chooseDoctor also does.
            // Pickers opened through parseAndLoadResponseData do not reset it.
            SelectOptionActivity.controller = null;
            startActivityForResult(it,REQUEST_CODE_LIST_HEALTH_PLAN_TYPE);
        }
    }

    /**
     * Returns true when shouldHealthPlanHaveSomeHealthPlanType reports the case, and then also
     * clears the insurance and its labels. With showMessage false the clearing happens silently,
     * as in setCurrentInsuranceByLastEvent. With showMessage true the current schedule item must
     * be set, since its name goes into the message.
     */
    private boolean hasErrorOnCurrentInsurancePlans(boolean showMessage){
        boolean hasError = true;
        if(shouldHealthPlanHaveSomeHealthPlanType()){
            if(showMessage){
                String warningStr = "Para %0% não há planos disponíveis para o convênio %1%.";
                // words lists the schedule item name, then the insurance name, for the %0% and %1%
                // markers in that order.
                String[] words = new String[]{scheduleManager.getCurrentScheduleItem().getNome(),scheduleManager.getCurrentInsurance().getNome()};
                warningStr = Util.getDynamicString(warningStr, words);
                showRequestError(500,warningStr);
            }
            clearCurrentInsurance();
        } else {
            hasError = false;
        }
        return hasError;
    }

    private void clearCurrentInsurance(){
        // Resets the insurance and plan in the manager and blanks both labels, keeping the screen
        // and the stored state in step. The casts name the model-type setter overloads for null.
        scheduleManager.setCurrentInsurance((br.com.mv.checkin.model.schedule.HealthInsurance) null);
        scheduleManager.setCurrentPlan((br.com.mv.checkin.model.schedule.InsurancePlan) null);
        healthplanChoose.setText("");
        healthplantypeChoose.setText("");
    }

    private void chooseUnit(){
        int integrador = scheduleManager.getCurrentClient().getIntegrador().getId();
        // Reads the ids without null checks, because the unit row confirms the schedule item and
        // insurance before gotoSelectItem(3) reaches here.
        int scheduleItem = scheduleManager.getCurrentScheduleItem().getId();
        int insurance = scheduleManager.getCurrentInsurance().getId();
        showLoading(getString(R.string.loading));
        this.scheduleController.listUnitsByItem(this, integrador, scheduleItem, insurance,SCHEDULE_TYPE,
                unitsCallback());
    }

    private void chooseDoctor(){
        Gson gs = new Gson();
        List<Doctor> doctorsList = scheduleManager.getDoctorsList();
        String jsonDoctors = gs.toJson(doctorsList);
        Intent it = new Intent(this, SelectOptionActivity.class);
        it.putExtra("DATA_VARIABLE", jsonDoctors);
        SelectOptionConfig config =  new SelectOptionConfig(getString(R.string.doctor), getString(R.string.search_by_name), SEL_KEY, SEL_PROP);
        it.putExtra("SelectOptionConfig",config);
        SelectOptionActivity.controller = null;
        startActivityForResult(it,REQUEST_CODE_LIST_DOCTOR);
    }

    private void loadLastEventByClient(){
        if (isLogged()) {
            if (scheduleManager.scheduleUser != null){
                showLoading(getString(R.string.loading));
                int idUser = scheduleManager.scheduleUser.id;
                int idClient = scheduleManager.getCurrentClient().getId();
                this.scheduleController.getLastEventByUserAndClient(this,EVENT_GET_LAST_EVENT_BY_CLIENT, idUser, idClient,getApplication());
            }
        }
    }

    /// CALLBACKS ///
    private okhttp3.Callback scheduleItemsCallback(){
        final Context activity = this;
        return new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseData = response.body().string();
                    // Parsed only to fail early on a body that is not an array; on JSONException
                    // nothing is stored and no picker opens. The whole array is shown, unlike the
                    // EVENT_GET_SCHEDULE_ITEMS path, which shows the itensAgendamento of the first
                    // element.
                    JSONArray json = new JSONArray(responseData);

                    scheduleManager.storeScheduleItems(responseData);
                    SelectOptionConfig selectOptionConfig = new SelectOptionConfig(getString(R.string.schedule_item), getString(R.string.search_specialty), SEL_KEY, SEL_PROP);
                    // Items are judged by their mensagemBloqueio property, compared with an empty
                    // value, and the same property supplies the text shown for a blocked item.
                    selectOptionConfig.setActiveProperty(BLOCKED_ITEM_MSG_KEY,"");
                    selectOptionConfig.setInactiveMessageProp(BLOCKED_ITEM_MSG_KEY);
                    parseAndLoadResponseData(activity, json.toString(), selectOptionConfig , REQUEST_CODE_LIST_SERVICE_ITEMS);

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Re-enables the rows even when parsing fails, so the screen is never left
                    // locked. On OkHttp's thread: the rows are touched on the UI thread.
                    runOnUiThread(() -> enableViews(true));
                }

            }
        };
    }

    private okhttp3.Callback insuranceItemsCallback(){
        final Context activity = this;
        return new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseData = response.body().string();
                    scheduleManager.storeInsuranceItems(responseData);
                    SelectOptionConfig selectOptionConfig = new SelectOptionConfig("Convênio", "Pesquisar por nome", SEL_KEY, SEL_PROP);
                    // REQUEST_CODE_LIST_HEALTH_PLAN marks the result as an insurance choice.
                    parseAndLoadResponseData(activity,responseData,selectOptionConfig,REQUEST_CODE_LIST_HEALTH_PLAN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private okhttp3.Callback unitsCallback(){
        final Context activity = this;
        return new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on the UI thread because OkHttp calls onFailure on its own thread. It hides
                // the loading started in chooseUnit and restores the unit row that the tap
                // disabled.
                runOnUiThread(() -> {
                hideLoading();
                unitLayout.setEnabled(true);
                showRequestError(500, getString(R.string.unexpected_error));
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseData = response.body().string();
                    // The raw body is both stored in the manager and handed to the picker
                    // unchanged.
                    scheduleManager.storeUnits(responseData);
                    SelectOptionConfig selectOptionConfig = new SelectOptionConfig("Selecionar unidade", "Pesquisar por nome", SEL_KEY, SEL_PROP);
                    parseAndLoadResponseData(activity,responseData,selectOptionConfig,REQUEST_CODE_LIST_UNIT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Builds the picker intent with the JSON and config, and starts it for reqCode, whose result
     * comes back to onActivityResult. ctx must implement IControllerListener; every caller passes
     * this activity.
     */
    private void parseAndLoadResponseData(Context ctx, final String data, final SelectOptionConfig selectOptionConfig, int reqCode) {

        IControllerListener listener;

        Intent it = new Intent(ctx, SelectOptionActivity.class);
        it.putExtra("DATA_VARIABLE", data);
        it.putExtra("SelectOptionConfig",selectOptionConfig);

        listener = (IControllerListener) ctx;
        // Called from OkHttp callbacks too: the dialog and the picker are touched on the UI thread.
        runOnUiThread(() -> {
        listener.hideLoading();

        startActivityForResult(it, reqCode);
        });
    }

    @Override
    public void callbackControllerListener(String eventName, JSONArray result) {
        // The superclass sees every event first; the branches below add this screen's handling.
        super.callbackControllerListener(eventName, result);

        if (eventName.equals(EVENT_GET_LAST_EVENT_BY_CLIENT)) {
            if (result != null) {
                LastScheduleAppointment lastAppointment = null;
                Gson g = new Gson();
                try {
                    // Only the first element is read. An empty array throws JSONException here,
                    // leaving lastAppointment null, and the loading is hidden either way.
                    lastAppointment = g.fromJson(result.get(0).toString(), LastScheduleAppointment.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    hideLoading();
                }
                // A last appointment without an insurance name preselects nothing.
                if (lastAppointment != null && lastAppointment.getNomeConvenio() != null){
                    setCurrentInsuranceByLastEvent(lastAppointment);
                }
            }
        } else if (eventName.equals(EVENT_GET_SCHEDULE_ITEMS)) {
            if (result != null) {
                try {
                    String responseData = result.toString();
                    JSONArray json = new JSONArray(responseData);
                    // The whole response is stored, but the picker shows the itensAgendamento
                    // string of the first element. An empty array throws before anything is
                    // stored; a missing key throws after storing, and both take the error path
                    // below.
                    JSONObject firstResult = (JSONObject) json.get(0);
                    // saving response json to variable
                    scheduleManager.storeScheduleItems(responseData);
                    SelectOptionConfig selectOptionConfig = new SelectOptionConfig(getString(R.string.schedule_item), getString(R.string.search_specialty), SEL_KEY, SEL_PROP);
                    selectOptionConfig.setActiveProperty(BLOCKED_ITEM_MSG_KEY,"");
                    selectOptionConfig.setInactiveMessageProp(BLOCKED_ITEM_MSG_KEY);
                    parseAndLoadResponseData(this, firstResult.getString("itensAgendamento"), selectOptionConfig, REQUEST_CODE_LIST_SERVICE_ITEMS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // No picker opens: the loading shown by chooseScheduleItem goes, the rows
                    // come back and the user is told.
                    hideLoading();
                    enableViews(true);
                    showRequestError(500, getString(R.string.unexpected_error));
                }
            }
        } else if (eventName.equals(EVENT_DOCTOR)) {
            if (result != null) {
                try {
                    String responseData = result.toString();
                    JSONArray json = new JSONArray(responseData);
                    // get(0) makes an empty array throw before storeScheduleItems runs, so in that
                    // case nothing is stored.
                    JSONObject firstResult = (JSONObject) json.get(0);
                    // saving response json to variable
                    scheduleManager.storeScheduleItems(responseData);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    // The rows are enabled whether parsing succeeds, fails or result is null,
                    // since onCreate started with them disabled.
                    enableViews(true);
                }
            } else {
                enableViews(true);
            }

            hideLoading();

        }
    }

    /**
     * Preselects the insurance and plan of the client's last appointment by id.
     * hasErrorOnCurrentInsurancePlans(false) may clear the insurance silently. The labels are
     * filled only when both an insurance and a plan end up set, and the plan label is hidden when
     * the plan has no name.
     */
    private void setCurrentInsuranceByLastEvent(LastScheduleAppointment lastAppointment){
        scheduleManager.setCurrentInsurance(lastAppointment.getIdConvenio());
        if (!hasErrorOnCurrentInsurancePlans(false)) {
            if (scheduleManager.getCurrentInsurance() != null) {
                scheduleManager.setCurrentPlan(lastAppointment.getIdPlano());
                if (scheduleManager.getCurrentPlan() != null) {
                    healthplanChoose.setText(scheduleManager.getCurrentInsurance().getNome());
                    if (scheduleManager.getCurrentPlan().getNome() != null) {
                        healthplantypeChoose.setText(scheduleManager.getCurrentPlan().getNome());
                        healthplantypeChoose.setVisibility(View.VISIBLE);
                    } else {
                        healthplantypeChoose.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * A cancelled picker returns early, so earlier choices and labels stay as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // se nao selecionou item
        if (resultCode != RESULT_OK)
            return;

        Bundle r = data.getExtras();

        switch(requestCode){
            case REQUEST_CODE_LIST_SERVICE_ITEMS: // escolher Serviço
                // The service label is set, then its id becomes the current schedule item. Only
                // for a logged-in user is the insurance list for that item fetched.
                int scheduleItemId = setSelectedItem(specialistChoose,r);
                scheduleManager.setCurrentScheduleItem(scheduleItemId);
                if(isLogged()){
                    loadHealthPlanByScheduleItem();
                }
                break;

            case REQUEST_CODE_LIST_HEALTH_PLAN: // escolher Convênio
                int insuranceId = setSelectedItem(healthplanChoose, r);
                scheduleManager.setCurrentInsurance(insuranceId);
                // Clears the plan label left from an earlier insurance, then opens the plan picker
                // when the new insurance has plans.
                healthplantypeChoose.setText("");
                loadInsurancePlan();
                break;

            case REQUEST_CODE_LIST_HEALTH_PLAN_TYPE:// escolher tipo de plano de saúde
                int planId = setSelectedItem(healthplantypeChoose, r);
                scheduleManager.setCurrentPlan(planId);
                healthplantypeChoose.setVisibility(View.VISIBLE);
                break;

            case REQUEST_CODE_LIST_DOCTOR:
                int selectedDoctorId = setSelectedItem(doctorChoose, r);
                // A set doctor changes what the service row lists; see gotoSelectItem.
                scheduleManager.setCurrentDoctor(selectedDoctorId);
                break;

            case REQUEST_CODE_LIST_UNIT:
                int selectedUnitId = setSelectedItem(unitChoose, r);
                scheduleManager.setCurrentUnit(selectedUnitId);
                break;

            case REQUEST_CODE_HEALTH_PLAN_ON_CHECKIN:
                // This request code carries a health-plan card rather than an id and label pair.
                loadHealthplanData(r);

        }

    }

    /**
     * Guards chooseHealthPlanType, which needs a current insurance with a non-null, non-empty plan
     * list. Without plans nothing opens and the plan label stays empty.
     */
    private void loadInsurancePlan(){
        HealthInsurance insurance = scheduleManager.getCurrentInsurance();
        if(insurance != null && insurance.getPlanos() != null && !insurance.getPlanos().isEmpty()) {
            chooseHealthPlanType();
        }
    }

    // insere o item escolhido na tela e retorna o id selecionado
    private int setSelectedItem(TextView label, Bundle r){
        // Shows the chosen label and returns its id, which arrives as a string; for example,
        // SELECTED_DATA_ID 42 returns 42. A missing or non-numeric id throws
        // NumberFormatException.
        String selectedDataLabel = r.getString("SELECTED_DATA_LABEL");
        label.setText(selectedDataLabel);

        closeKeyboard(label.getWindowToken());

        int selectedDataId = Integer.parseInt(r.getString("SELECTED_DATA_ID"));

        return selectedDataId;
    }

    /**
     * Takes a health-plan card from the check-in flow and makes it the only stored insurance.
     */
    private void loadHealthplanData(Bundle bundle){
        CardHealthPlanItemListView item = (CardHealthPlanItemListView)bundle.get("SELECTED_HEALTH_PLAN");
        if (item.isDependent()) {
            patient = item.getCardName();
        } else {
            patient = null;
        }

        healthplanChoose.setText(item.getTitle());
        // Wraps the card's string form in brackets so storeInsuranceItems receives a one-element
        // array, then selects the insurance by the card's ANS code.
        String JSON = "[" + item.toString() + "]";

        scheduleManager.storeInsuranceItems(JSON);
        scheduleManager.setCurrentInsuranceByANSCode(item.getHealthPlanAnsCode());
        scheduleManager.getCurrentInsurance();

    }
}
