/*
 * Lists the free appointment times for one day, grouped by care unit, doctor and resource, and
 * lets the user step between days or pick one in EventCalendarActivity. onCreate reads the
 * schedule type from the launching intent, sets the day to now, wires the date controls and sends
 * one request through ScheduleController, built from the selections held by the ScheduleManager
 * singleton. The OkHttp callback stores the response in ScheduleManager and, on the UI thread,
 * turns it into rows in the inherited items list bound to the inherited list view. Tapping a time
 * stores it in ScheduleManager and opens ConfirmConsultationActivity with the same schedule type;
 * the calendar screen reads the same stored options to mark its days.
 */
package br.com.mv.checkin.activities.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.EventItemListView;
import br.com.mv.checkin.adapter.AdapterEventItemListView;
import br.com.mv.checkin.controllers.ScheduleController;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.model.ScheduleItem;
import br.com.mv.checkin.model.schedule.Client;
import br.com.mv.checkin.model.schedule.Doctor;
import br.com.mv.checkin.model.schedule.HealthInsurance;
import br.com.mv.checkin.model.schedule.InsurancePlan;
import br.com.mv.checkin.model.schedule.ScheduleObject;
import br.com.mv.checkin.model.schedule.ScheduleTime;
import br.com.mv.checkin.model.schedule.ScheduleUnit;
import br.com.mv.checkin.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class EventListActivity extends GeneralListScreenActivity {

    private ScheduleController scheduleController = ScheduleController.getInstance();

    private ScheduleManager scheduleManager = ScheduleManager.getInstance();

    private String scheduleType;

    /**
     * Static, so the shown day is shared across instances; onCreate resets it to now.
     */
    public static Date currentDate;
    /**
     * Set once when the class is initialised and not refreshed by onCreate; addDay treats it as
     * the earliest allowed day.
     */
    public static Date todayDate = new Date();

    private TextView currentDateTextView;
    private ImageView prevDateButton;
    private ImageView nextDateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);

        this.scheduleType = getIntent().getStringExtra("scheduleType");

        currentDate = new Date();

        this.initViews();
        this.initScreen();
        this.loadItems();

    }

    private void initViews() {
        currentDateTextView = (TextView) findViewById(R.id.current_date_textview);
        prevDateButton = (ImageView) findViewById(R.id.prev_date_button);
        nextDateButton = (ImageView) findViewById(R.id.next_date_button);

        prevDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDay(-1);
            }

        });

        nextDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDay(1);
            }

        });

        currentDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCalendarView();
            }

        });

        writeCurrentDate();

    }

    private void showCalendarView(){
        Intent intent = new Intent(this, EventCalendarActivity.class);
        // The chosen day comes back in onActivityResult under this request code.
        startActivityForResult(intent, REQUEST_CODE_DATE_FROM_CALENDAR);

    }

    /**
     * Moves the shown day by diff days unless the result falls before todayDate. Example: with
     * todayDate at 09:00 today and currentDate at 10:00 today, diff -1 gives 10:00 yesterday,
     * which is earlier and ignored, while diff 1 is accepted. The list is rebound with the items
     * already loaded; no new request is made.
     */
    private void addDay(int diff) {
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        c.add(Calendar.DAY_OF_MONTH, diff);
        if(!c.getTime().before(todayDate)){
            currentDate = c.getTime();
            writeCurrentDate();
            setAdapter();
        }
    }

    private void writeCurrentDate() {
        // In SimpleDateFormat pattern terms this gives the full weekday, a two-digit day, the full
        // month name and a four-digit year, with the quoted word printed as is.
        String dateString = Util.formatTime(currentDate.getTime(), "EEEE, dd 'de' MMMM 'de' yyyy");
        this.currentDateTextView.setText(dateString);
    }

    private void loadItems(){
        ScheduleItem scheduleItem = this.scheduleManager.getCurrentScheduleItem();
        // Requires a current client: its integrator id is read without a null check.
        int integrator = this.scheduleManager.getCurrentClient().getIntegrador().getId();

        HealthInsurance insurance = this.scheduleManager.getCurrentInsurance();

        // Each optional selection below goes out as 0 when nothing was chosen.
        int insuranceId = 0;
        if (insurance != null) {
            insuranceId = insurance.getId();
        }

        int insurancePlanId = 0;
        InsurancePlan insurancePlan = this.scheduleManager.getCurrentPlan();
        if (insurancePlan != null) {
            insurancePlanId = insurancePlan.getId();
        }

        int doctorId = 0;
        Doctor doctor = this.scheduleManager.getCurrentDoctor();
        if (doctor != null) {
            doctorId = doctor.getId();
        }

        int unitId = 0;
        ScheduleUnit unit = this.scheduleManager.getCurrentUnit();
        if (unit != null) {
            unitId = unit.getId();
        }

        Client currentClient = this.scheduleManager.getCurrentClient();

        // The callback hides this dialog on the failure path and, on the UI thread, after building
        // the list.
        showLoading(getString(R.string.loading));
        scheduleController.listTimesByScheduleItem(this, integrator, scheduleItem, this.scheduleType, currentClient, insuranceId, insurancePlanId, doctorId, unitId, insuranceTimesCallback());
    }

    private Callback insuranceTimesCallback() {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // On failure the list keeps whatever it showed; only the dialog is removed.
                runOnUiThread(() -> hideLoading());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // OkHttp's string() reads the whole body, which can be consumed only once per
                    // response.
                    String jsonBody = response.body().string();
                    // An error status or an unreadable body leaves no times of an earlier search.
                    scheduleManager.setScheduleTimeOptions(null);
                    scheduleManager.storeScheduleTimeOptions(jsonBody);

                    // On OkHttp's thread: the list and the dialog are touched on the UI thread.
                    runOnUiThread(() -> {
                    try {
                        mountScheduleObjects();
                    } catch (Exception e) {
                        // No schedule options to list: the empty list and the error are shown.
                        e.printStackTrace();
                        setAdapter();
                        showRequestError(500, getString(R.string.unexpected_error));
                    }
                    hideLoading();
                    });
                } catch (Exception e) {
                    // Errors while reading or storing the body are only logged here.
                    e.printStackTrace();
                }
            }
        };
    }

    private void mountScheduleObjects() {
        // Throws when no options were stored or the array is empty; the caller's catch then shows
        // the empty list and the error dialog.
        List<ScheduleObject> scheduleObjectList = this.scheduleManager.getScheduleTimeOptions()[0].getAgendas();

        Map<String, List<ScheduleObject>> mapGroupedList = mapScheduleObjectListGroupByUnitAndDoctor(scheduleObjectList);

        // HashMap iteration order decides the row order, not the order the server sent.
        for (Map.Entry<String, List<ScheduleObject>> entry : mapGroupedList.entrySet()) {
            List<ScheduleObject> objects = entry.getValue();
            ScheduleObject firstObject = entry.getValue().get(0);

            EventItemListView item = new EventItemListView();
            item.setId(Integer.toString(firstObject.getId()));
            item.setUnitName(firstObject.getNomeUnidade());
            item.setDoctor(firstObject.getNomePrestador());
            item.setResource(firstObject.getNomeRecursoCentral());
            item.setService(firstObject.getNomePaciente());

            // This is the first object's own list, so the addAll below extends it in place.
            // Example: two agendas with key "3-7-0" holding 2 and 3 times give one row with 5
            // times.
            List<ScheduleTime> times = firstObject.getHorarios();
            if (objects.size() > 1) {
                for (ScheduleObject object : objects) {
                    // The first object's times are already in the list
                    if (object != firstObject) {
                        times.addAll(object.getHorarios());
                    }
                }
            }

            item.setScheduleTimeList(times);

            // A group whose merged list is empty adds no row.
            if (times.size() > 0) {
                // items is not cleared here, so each call appends to whatever the list already
                // holds.
                this.items.add(item);
            }

        }

        setAdapter();

    }

    private Map<String, List<ScheduleObject>> mapScheduleObjectListGroupByUnitAndDoctor(List<ScheduleObject> scheduleObjectList) {
        Map<String, List<ScheduleObject>> map = new HashMap<>();

        String separator = "-";

        for (ScheduleObject scheduleObject : scheduleObjectList) {
            int unitId = scheduleObject.getIdUnidadeAtendimento();
            int doctorId = scheduleObject.getIdPrestador();
            int resourceId = scheduleObject.getIdRecursoCentral();

            // The separator keeps ids apart: unit 1 with doctor 23 gives "1-23-0", while unit 12
            // with doctor 3 gives "12-3-0".
            String key = unitId + separator + doctorId + separator + resourceId;

            // The first object seen for a key creates its list; later ones append, so each group
            // keeps the server's order.
            if (map.get(key) == null) {
                map.put(key, new ArrayList<ScheduleObject>());
            }
            map.get(key).add(scheduleObject);
        }

        return map;

    }

    /**
     * Stores the chosen time in ScheduleManager before opening the confirmation screen.
     */
    public void onTimeItemClick(long time) {
        this.scheduleManager.setCurrentTime(time);
        gotoConfirmScreen();

    }

    private void gotoConfirmScreen(){
        Intent intent = new Intent(this, ConfirmConsultationActivity.class);
        intent.putExtra("scheduleType", this.scheduleType);
        startActivity(intent);

    }

    /**
     * Not cancelable, and the key listener consumes every key, back included, so the dialog closes
     * only through its two buttons: log in or register.
     */
    @Override
    public void alertIsLogged() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.alert_title_global_health);
        builder.setMessage(R.string.alert_not_logged);

        builder.setCancelable(false);

        builder.setPositiveButton(
                R.string.alert_log_into,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EventListActivity.this.showLoginScreen();
                    }
                });
        builder.setNegativeButton(
                R.string.alert_register,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EventListActivity.this.showRegisterScreen();
                    }
                });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Prevent dialog close on back press button
                return true;
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful login the user goes on to the confirmation screen; super is called
        // only in this case.
        if (requestCode == REQUEST_CODE_TO_LOGIN_SCREEN) {
            if (resultCode == RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
                this.gotoConfirmScreen();
            }
        } else // Calendar Picker
        if (requestCode == REQUEST_CODE_DATE_FROM_CALENDAR) {
            if (resultCode == RESULT_OK) {
                // getLong falls back to 0 if the extra is absent.
                long selectedDate = data.getExtras().getLong(EventCalendarActivity.SELECTED_DATE_VARIABLE);
                this.onPastOrFutureTimeItemClick(selectedDate);
            }
        }
    }

    /**
     * Unlike addDay, no check against todayDate is made here, and the loaded items are rebound
     * without a new request.
     */
    public void onPastOrFutureTimeItemClick(long time) {
        currentDate = new Date(time);
        writeCurrentDate();
        setAdapter();

    }

    private void setAdapter(){
        final Context activity = this;

        // Posted to the UI thread so this method can be called from any thread; each call wraps
        // the shared items list in a new adapter, and empty_list shows when it has no rows.
        this.runOnUiThread(new Runnable() {
            public void run() {
                lv.setAdapter(new AdapterEventItemListView(activity, items));
                lv.setEmptyView(findViewById(R.id.empty_list));
            }
        });

        // Runs on the calling thread, so from a background thread it can run before the posted
        // runnable.
        hideLoading();
    }

    /**
     * Checked after REQUEST_CODE_TO_LOGIN_SCREEN in onActivityResult, so the two values must
     * differ.
     */
    static private final int REQUEST_CODE_DATE_FROM_CALENDAR = 1;

}
