/*
 * Shows the user's open check-ins as swipeable pages and, when a schedule user exists, their
 * active scheduled attendances too, with buttons to call or map the shown unit and a menu action
 * to cancel it. Each resume clears the list and asks the check-in controller for open events.
 * Replies come back through callbackControllerListener, keyed by event constants: check-ins are
 * parsed first, and the schedule request is chained after them so both kinds land in one list.
 * Once loading ends, a new CustomPagerAdapter is built over that list and the page matching the id
 * from the intent is selected. Cancelling sends a request for the shown page and reloads on reply,
 * and after every reply the menu and buttons are re-evaluated.
 */
package br.com.mv.checkin.activities.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mv.checkin.MapActivity;
import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.AttendanceItemListView;
import br.com.mv.checkin.activities.components.CompleteItemListView;
import br.com.mv.checkin.controllers.CheckinController;
import br.com.mv.checkin.controllers.ScheduleController;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.model.Checkin;
import br.com.mv.checkin.model.ContactUnitPrincipalDTO;
import br.com.mv.checkin.model.IPresentedCheckin;
import br.com.mv.checkin.model.Unit;
import br.com.mv.checkin.model.schedule.AttendanceSchedule;
import br.com.mv.checkin.model.schedule.CancelScheduleAttendance;
import br.com.mv.checkin.model.schedule.Client;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.Util;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as the listener to both controllers, so every request it starts
 * answers in callbackControllerListener.
 */
public class CheckinWithPaginationScreenActivity extends GeneralScreenActivity {

    /**
     * Intent-extra key for the item to open first. onResume reads it as a string id, and
     * getAttendanceItemVariableFromBundle reads it as an AttendanceItemListView.
     */
    public static final String CURRENT_CHECKIN_VARIABLE = "CURRENT_CHECKIN_VARIABLE";
    /**
     * Event tags sent with each controller request and matched in callbackControllerListener to
     * tell the replies apart.
     */
    private static final String EVENT_LIST_ALL_EVENTS = "EVENT_LIST_ALL_EVENTS";
    private static final String EVENT_CANCEL_EVENT = "EVENT_CANCEL_EVENT";
    private static final String EVENT_ATTENDANCE_SCHEDULE = "EVENT_ATTENDANCE_SCHEDULE";
    private static final String EVENT_GET_UNIT = "EVENT_GET_UNIT";
    private static final String EVENT_PHONE_PRINCIPAL = "EVENT_PHONE_PRINCIPAL";
    /**
     * Compared with a schedule's insurance name in needItemInsuranceCard, while EXAM is compared
     * with the schedule type to relabel the specialty field.
     */
    private static final String PUBLIC_INSURANCE = "SUS";
    private static final String PRIVATE_INSURANCE = "PARTICULAR";
    private static final String EXAM = "EXAME";
    private CustomPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Replaced by a new list on each loadItems and handed to a fresh adapter, so this field and
     * the adapter share one list object until the next reload.
     */
    private List<IPresentedCheckin> items;
    private Checkin checkin;
    private Button call;
    private Button map;
    /**
     * Kept from onPrepareOptionsMenu so that controller callbacks can run it again; it stays null
     * until the system first prepares the menu.
     */
    private Menu myMenu;
    private int currentIndex = 0;
    private ImageView[] dots;
    /**
     * Set to the check-in count from the first reply and raised by the schedule reply's count; a
     * total of zero leads to the no-events dialog.
     */
    private int numberOfPages;
    private LinearLayout linearLayout;
    /**
     * The page most recently read by a button click or by a cancel.
     */
    private IPresentedCheckin data;
    private Unit unit;
    private AttendanceSchedule attendanceSchedule;
    private CirclePageIndicator indicator;
    /**
     * The controllers and the manager are process-wide singletons, fetched once when the activity
     * object is built.
     */
    private ScheduleManager scheduleManager = ScheduleManager.getInstance();
    private Checkin checkinItem;
    private CheckinController checkinController = CheckinController.getInstance();
    private ScheduleController scheduleController = ScheduleController.getInstance();
    /**
     * Id of the item to jump to once pages are built, compared as a string with each item's id.
     */
    private String currentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_with_pagination_screen);
        // Marks the screen as needing a login; onResume skips all loading while isLogged() is
        // false.
        needLogin = true;
        initScreen();
        // Finds and wires the buttons once; their listeners read the adapter only at click time.
        initViews();

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isLogged()) {
            // Gives the controller the current token and login before any request, so it must run
            // before loadItems.
            loadController();
            // Read again on every resume, so each reload jumps back to the item named in the
            // intent.
            currentId = getStringVariableFromBundle(CURRENT_CHECKIN_VARIABLE);
            loadItems();

        }
    }

    /**
     * Adds the given item only when it is an urgency, then rebuilds the pager over the enlarged
     * list.
     */
    private void loadCurrentItem(AttendanceItemListView currentCheckin) {
        if (currentCheckin.isUrgency()) {
            items.add(currentCheckin);
            initViewPager(this, items);

        }
    }

    /**
     * Returns null when the intent has no extras or lacks the key; the cast expects the stored
     * extra to be an AttendanceItemListView.
     */
    private AttendanceItemListView getAttendanceItemVariableFromBundle() {
        Bundle extras = getIntent().getExtras();
        AttendanceItemListView item = null;
        if (extras != null && !extras.isEmpty() && extras.containsKey(CURRENT_CHECKIN_VARIABLE)) {
            item = (AttendanceItemListView) extras.get(CURRENT_CHECKIN_VARIABLE);
        }

        return item;
    }

    @Override
    protected void loadController() {
        checkinController.initController(accessToken, userLogin);
    }

    private void loadItems() {
        if (isLogged()) {
            // A fresh list drops the previous load's pages, while the pager keeps its old adapter
            // until a reply builds a new one.
            items = new ArrayList<>();
            // Starts the loading chain, whose reply returns to callbackControllerListener as
            // EVENT_LIST_ALL_EVENTS.
            checkinController.listOpenedEvents(this, EVENT_LIST_ALL_EVENTS, this);
        }
    }

    private void loadItemsFromScheduleSystem() {
        // Only a user known to the schedule system has attendances to fetch; the reply arrives as
        // EVENT_ATTENDANCE_SCHEDULE.
        if (scheduleManager.scheduleUser != null) {

            ScheduleController.getInstance().getAttendanceActive(this, EVENT_ATTENDANCE_SCHEDULE, scheduleManager.scheduleUser.id, this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_checkin_pagination, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Delete opens a confirmation first, and nothing is sent until the user agrees. Every
            // item, handled or not, still goes to the base class.
            case R.id.delete_checkin:
                askCancel();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        myMenu = menu;
        // The delete action and the call and map buttons appear only when at least one item is
        // loaded. A null or empty list, as during a reload, hides all three.
        if (items != null) {
            if (items.size() > 0) {
                menu.findItem(R.id.delete_checkin).setVisible(true);
                call.setVisibility(View.VISIBLE);
                map.setVisibility(View.VISIBLE);
            } else {
                menu.findItem(R.id.delete_checkin).setVisible(false);
                call.setVisibility(View.INVISIBLE);
                map.setVisibility(View.INVISIBLE);
            }
        } else {
            menu.findItem(R.id.delete_checkin).setVisible(false);
            call.setVisibility(View.INVISIBLE);
            map.setVisibility(View.INVISIBLE);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager_checkin);
        call = (Button) findViewById(R.id.checkin_unit_call);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons act on the page currently shown, read from the pager's own list
                // since a reload replaces items before its reply arrives. Schedule items carry no
                // phone here, so they always get the no-call message.
                data = pagerAdapter.checkins.get(viewPager.getCurrentItem());
                // A Checkin is called on its unit's contact phone, and a missing unit or contact
                // shows the no-call alert instead.
                if (data instanceof Checkin) {
                    checkinItem = (Checkin) pagerAdapter.checkins.get(viewPager.getCurrentItem());
                    if (checkinItem != null) {
                        Unit unit = checkinItem.getUnit();
                        if (unit != null) {
                            if (unit.getContact() != null) {
                                callLocalHandler(unit.getContact().getPhone());
                            } else {
                                Util.alertMessage(500, getResources().getString(R.string.no_call), CheckinWithPaginationScreenActivity.this);
                            }
                        } else {
                            Util.alertMessage(500, getResources().getString(R.string.no_call), CheckinWithPaginationScreenActivity.this);
                        }
                    }

                } else if (data instanceof AttendanceSchedule) {
                    Util.alertMessage(500, getResources().getString(R.string.no_call), CheckinWithPaginationScreenActivity.this);
                }
            }
        });
        map = (Button) findViewById(R.id.checkin_unit_map);
        map.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // As with the call button, the page is taken from the adapter's list at the
                // pager's current position.
                data = pagerAdapter.checkins.get(viewPager.getCurrentItem());
                if (data instanceof Checkin) {
                    checkinItem = (Checkin) pagerAdapter.checkins.get(viewPager.getCurrentItem());
                    if (checkinItem != null) {
                        // Both coordinates must be non-empty strings. They are parsed to doubles
                        // and sent to MapActivity with the unit name under the "item" extra.
                        if (checkinItem.getLatitude() != null && !checkinItem.getLatitude().isEmpty() && checkinItem.getLongitude() != null && !checkinItem.getLongitude().isEmpty()) {
                            CompleteItemListView item = new CompleteItemListView();
                            item.setLa(Double.parseDouble(checkinItem.getLatitude()));
                            item.setLo(Double.parseDouble(checkinItem.getLongitude()));
                            item.setTitle(checkinItem.getUnit().getName());
                            Intent intent = new Intent(CheckinWithPaginationScreenActivity.this, MapActivity.class);
                            intent.putExtra("item", item);
                            startActivity(intent);
                        } else {
                            Util.alertMessage(500, getResources().getString(R.string.no_location), CheckinWithPaginationScreenActivity.this);
                        }

                    }

                } else if (data instanceof AttendanceSchedule) {
                    Util.alertMessage(500, getResources().getString(R.string.no_location), CheckinWithPaginationScreenActivity.this);
                }
            }
        });
    }


    /**
     * Reads the shown page from the items field, and a null or empty list sends nothing.
     */
    private void cancelCurrentCheckin() {
        if (items != null && !items.isEmpty()) {
            data = items.get(viewPager.getCurrentItem());
            if (data instanceof Checkin) {
                // A Checkin is cancelled through the check-in controller, while a schedule item
                // needs a request built from its unit, client and user.
                checkinController.cancelEvent(this, EVENT_CANCEL_EVENT, (Checkin) data, getApplicationContext());

            } else if (data instanceof AttendanceSchedule) {
                CancelScheduleAttendance cancelObj = new CancelScheduleAttendance();
                AttendanceSchedule attendanceSchedule = (AttendanceSchedule) data;
                Client client = attendanceSchedule.getUnidade().getCliente();
                // Fills the cancel request: idMultiEmpresa takes the unit's external id, idHorario
                // the hospital scheduling id, and the patient fields take the account user's
                // email, name and phone.
                cancelObj.idAgendamento = attendanceSchedule.getId();
                cancelObj.idMultiEmpresa = attendanceSchedule.getUnidade().getIdExterno();
                cancelObj.idCliente = (long) client.getId();
                cancelObj.idHorario = attendanceSchedule.getIdAgendamentoHospital();
                cancelObj.emailPaciente = attendanceSchedule.getUsuario().email;
                cancelObj.nomePaciente = attendanceSchedule.getUsuario().nome;
                cancelObj.nrCelular = attendanceSchedule.getUsuario().fone;
                // The client's integrator id is sent beside the request. Both branches reply under
                // EVENT_CANCEL_EVENT, which reloads the whole list.
                scheduleController.cancelScheduleAttendance(this, EVENT_CANCEL_EVENT, cancelObj, (long) client.getIntegrador().getId());
            }
        }
    }

    /**
     * Yes runs the cancel and then dismisses, No only dismisses, and tapping outside also
     * dismisses because the dialog is cancelable.
     */
    private void askCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.ask_for_cancel_appointment);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes_item,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cancelCurrentCheckin();
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(R.string.no_item,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Counts the pages before the first Checkin or AttendanceSchedule whose id string equals id;
     * items of other types only advance the count. Example: for pages [Checkin 7, schedule 12] and
     * id "12", the loop stops at index 1. With no match, the count equals the page total, which
     * ViewPager clamps to the last page.
     */
    public void showItemById(String id) {
        int v = 0;
        for (IPresentedCheckin item : pagerAdapter.checkins) {
            if (item instanceof Checkin) {
                Checkin check = (Checkin) item;
                if (check.getId().toString().equals(id)) {
                    break;
                } else {
                    v++;
                }
            } else if (item instanceof AttendanceSchedule) {
                AttendanceSchedule check = (AttendanceSchedule) item;
                if (check.getId().toString().equals(id)) {
                    break;
                } else {
                    v++;
                }
            } else {
                v++;
            }

        }
        viewPager.setCurrentItem(v);
    }

    /**
     * Each call builds a new adapter over the given list, discarding all old pages, and rebinds
     * the dot indicator. The pager then starts on the first page unless showItemById moves it.
     */
    private void initViewPager(Context context, List<IPresentedCheckin> items, int currentPage) {
        pagerAdapter = new CustomPagerAdapter(context, items);
        viewPager.setAdapter(pagerAdapter);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
    }

    private void initViewPager(Context context, List<IPresentedCheckin> items) {
        initViewPager(context, items, 0);
    }

    /**
     * The dialog cannot be dismissed, so the only way out is OK, which closes the activity instead
     * of leaving an empty pager on screen.
     */
    private void noEventsToCurrentLogin() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_warning_title);
        builder.setMessage(R.string.no_events);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });


        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void callbackControllerListener(String event, JSONArray result) {
        if (event.equals(EVENT_LIST_ALL_EVENTS)) {
            if (result != null) {
                numberOfPages = result.length();
                LinearLayout.LayoutParams mPadding = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (numberOfPages == 1) {
                    mPadding.setMargins(0,
                            0, 0,
                            0);
                }

                try {
                    // Each array element is re-serialized and parsed into a Checkin. Because the
                    // catch sits outside the loop, a failure stops the loop but keeps the items
                    // already added.
                    if (numberOfPages > 0) {
                        for (int i = 0; i < numberOfPages; i++) {
                            JSONObject jsonObject = result.getJSONObject(i);
                            checkin = JsonParse.fromJson(jsonObject.toString(), Checkin.class);
                            items.add(checkin);
                        }
                    }

                } catch (JSONException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                // With a schedule user, the pager is built only after the second reply, so
                // check-ins and schedules appear together. Without one, it is built now, or the
                // no-events dialog opens.
                if (scheduleManager.scheduleUser != null) {
                    loadItemsFromScheduleSystem();
                }else {
                    if(numberOfPages==0){
                        noEventsToCurrentLogin();
                    }else{
                        initViewPager(this, items);
                        if (!currentId.isEmpty()) {
                            showItemById(currentId);
                        }
                    }
                }
            }
        } else if (event.equals(EVENT_ATTENDANCE_SCHEDULE)) {
            if (result != null) {
                // The page total now combines both replies: 2 check-ins and 3 schedules give 5,
                // and zero means there is nothing to show.
                numberOfPages = numberOfPages + result.length();
                long clientId = 0;
                // Walks the array from its last element, so schedules follow the check-ins in
                // reverse reply order. Here the catch is inside the loop, so a bad element is
                // skipped and the rest still load.
                for (int i = result.length() - 1; i >= 0; i--) {
                    try {
                        String jsonStr = result.get(i).toString();
                        AttendanceSchedule attendanceSchedule = JsonParse.fromJson(jsonStr, AttendanceSchedule.class);
                        items.add(attendanceSchedule);
                        if (clientId == 0) {
                            clientId = Long.valueOf(attendanceSchedule.getUnidade().getCliente().getId());
                        }
                    } catch (JSONException | IllegalAccessException e) {
                        e.printStackTrace();
                    }


                }
            }

            // Runs even when the reply is null, so the check-ins from the first reply are still
            // shown.
            initViewPager(this, items);
            if (currentId != null && !currentId.isEmpty()) {
                showItemById(currentId);
            }

            hideLoading();
            // The no-events dialog opens only after the pager and the loading indicator have been
            // handled.
            if (numberOfPages == 0) {
                noEventsToCurrentLogin();
            }
        } else if (event.equals(EVENT_CANCEL_EVENT)) {
            // Any cancel reply restarts the full load from the check-in list, so the cancelled
            // item drops out of the pages.
            loadItems();

        } else if (event.equals(EVENT_GET_UNIT)) {
            try {
                // Only the first array element is read as the unit, and both of its coordinates
                // must be non-empty before the map opens.
                unit = JsonParse.fromJson(result.getJSONObject(0).toString(), Unit.class);
                if (unit.getLatitude() != null && !unit.getLatitude().isEmpty() && unit.getLongitude() != null && !unit.getLongitude().isEmpty()) {
                    CompleteItemListView item = new CompleteItemListView();
                    item.setLa(Double.parseDouble(unit.getLatitude()));
                    item.setLo(Double.parseDouble(unit.getLongitude()));
                    item.setTitle(unit.getName());
                    Intent intent = new Intent(this, MapActivity.class);
                    intent.putExtra("item", item);
                    startActivity(intent);
                } else {
                    Util.alertMessage(500, getResources().getString(R.string.no_location), this);
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (event.equals(EVENT_PHONE_PRINCIPAL)) {
            if (result != null) {
                try {
                    // The first element is read as the principal contact, and its phone is passed
                    // to the dialer.
                    ContactUnitPrincipalDTO contact = JsonParse.fromJson(result.get(0).toString(), ContactUnitPrincipalDTO.class);

                    callLocalHandler(contact.getPhone());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        }

        onPrepareOptionsMenu(myMenu);
    }

    /**
     * Prefixes the number with "+" and sends it as a tel: URI with ACTION_VIEW, so "1234" becomes
     * "tel:+1234". This opens the dialer with the number rather than placing the call.
     */
    private void callLocalHandler(String contact) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts(
                "tel", "+" + contact, null));
        startActivity(intent);
    }

    /**
     * Builds a Gson object whose idMultiEmpresa is the client id, while the org.json variant below
     * takes the unit's external id instead. Both set tipoAgenda to "I".
     */
    private JsonObject createObjectByAttendanceSchedule(AttendanceSchedule item) {
        JsonObject obj = new JsonObject();
        obj.addProperty("idItemAgendamento", item.getIdItemAgendamento());
        obj.addProperty("idMultiEmpresa", item.getUnidade().getCliente().getId());
        obj.addProperty("tipoAgenda", "I");
        return obj;
    }

    private JSONObject createJSONObjectByAttendanceSchedule(AttendanceSchedule item) {
        JSONObject obj = new JSONObject();
        try {
            // On a new object, accumulate stores single values just as put does. A JSONException
            // is printed, and the partly filled object is still returned.
            obj.accumulate("idItemAgendamento", item.getIdItemAgendamento());
            obj.accumulate("idMultiEmpresa", item.getUnidade().getIdExterno());
            obj.accumulate("tipoAgenda", "I");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Holds the list by reference, so the page count follows that list's size. Each page is a
     * freshly inflated view that also serves as its own key.
     */
    private class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private List<IPresentedCheckin> checkins;

        public CustomPagerAdapter(Context context, List<IPresentedCheckin> items) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            checkins = items;
        }

        @Override
        public int getCount() {
            return checkins.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity comparison is enough to
            // match a view to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The layout depends on the item type: a Checkin uses the check-in card, and a
            // schedule uses the schedule layout with instruction fields.
            IPresentedCheckin item = checkins.get(position);
            View view = null;
            if (item instanceof Checkin) {
                view = mInflater.inflate(R.layout.item_checkin, null);
                ItemSupport itemHolder = new ItemSupport();
                itemHolder.item_unit_name = view(R.id.unit_name, view);
                itemHolder.item_date = view(R.id.item_date, view);
                itemHolder.item_protocol = view(R.id.item_protocol, view);
                itemHolder.item_service = view(R.id.item_service, view);
                itemHolder.item_status = view(R.id.item_status, view);
                itemHolder.item_doctor = view(R.id.item_doctor, view);
                itemHolder.insurance_label = view(R.id.insurance_label, view);
                itemHolder.item_plan_label = view(R.id.plan_label, view);
                itemHolder.item_health_plan_type = view(R.id.item_health_plan_type, view);
                itemHolder.item_image = (ImageView) view.findViewById(R.id.item_image);
                itemHolder.item_checkin_status = view(R.id.tcxt_checkin_status, view);
                itemHolder.item_patient_name = view(R.id.patient_name, view);
                itemHolder.label_status = view(R.id.txt_label_checkin_status, view);
                // The holder is stored in the view's tag, and any holder field not looked up for
                // the chosen layout stays null.
                view.setTag(itemHolder);
                loadCheckinData(itemHolder, (Checkin) item);
            } else if (item instanceof AttendanceSchedule) {
                view = mInflater.inflate(R.layout.activity_schedule_success, null);
                ItemSupport itemHolder = new ItemSupport();
                itemHolder.item_patient_name = view(R.id.dialog_patient_name, view);
                itemHolder.item_unit_name = view(R.id.dialog_unit_name, view);
                itemHolder.item_date = view(R.id.dialog_appointment_date, view);
                itemHolder.item_service = view(R.id.dialog_specialty_name, view);
                itemHolder.item_doctor = view(R.id.dialog_doctor_name, view);
                itemHolder.item_health_plan_type = view(R.id.dialog_advice, view);
                itemHolder.item_instructions = view(R.id.instructions_content, view);
                itemHolder.item_instructions_label = view(R.id.instructions_label, view);
                view.setTag(itemHolder);
                loadAttendanceScheduleData(itemHolder, (AttendanceSchedule) item, view);
            }
            container.addView(view);
            return view;
        }

        private void loadCheckinData(ItemSupport itemHolder, Checkin item) {
            // item_doctor receives the health plan name here, and the payment branch below may
            // overwrite it.
            itemHolder.item_unit_name.setText(item.getUnit().getName());
            itemHolder.item_protocol.setText(item.getLocator());
            itemHolder.item_service.setText(item.getUrgencyService().getName());
            itemHolder.item_status.setText(item.getStatus());
            itemHolder.item_doctor.setText(item.getHealthPlanName());
            // The status label is shown only with a non-empty status message; otherwise it keeps
            // the layout's default.
            if (item.getStatusMessage() != null && !item.getStatusMessage().isEmpty()) {
                itemHolder.item_checkin_status.setText(item.getStatusMessage());
                itemHolder.label_status.setVisibility(View.VISIBLE);
            }
            itemHolder.item_patient_name.setText(item.getHealthPlanCardName());
            // With a plan name, the insurance label is shown, and the plan-type line appears only
            // for types other than "PRIVATE" and "SUS". Without one, a payment other than
            // "Convênio" (in any case) replaces the text in item_doctor. "Convênio", or no payment
            // at all, hides both labels.
            if (item.getHealthPlanName() != null) {

                itemHolder.insurance_label.setVisibility(View.VISIBLE);
                if (item.getHealthPlanTypeName() != null) {
                    if (item.getHealthPlanTypeName().equals("PRIVATE") || item.getHealthPlanTypeName().equals("SUS")) {
                        itemHolder.item_plan_label.setVisibility(View.GONE);
                    } else {
                        itemHolder.item_health_plan_type.setText(item.getHealthPlanTypeName());
                        itemHolder.item_plan_label.setVisibility(View.VISIBLE);
                    }
                } else {
                    itemHolder.item_plan_label.setVisibility(View.GONE);
                }


            } else if (item.getPayment() != null && !item.getPayment().isEmpty()) {
                if (!item.getPayment().equalsIgnoreCase("Convênio")) {
                    itemHolder.item_doctor.setText(item.getPayment());
                    itemHolder.item_plan_label.setVisibility(View.GONE);
                } else {
                    itemHolder.insurance_label.setVisibility(View.GONE);
                    itemHolder.item_plan_label.setVisibility(View.GONE);
                }
            } else {
                itemHolder.insurance_label.setVisibility(View.GONE);
                itemHolder.item_plan_label.setVisibility(View.GONE);
            }
            // A millisecond timestamp string is preferred and formatted as day/month/year
            // hour:minute. Otherwise the raw creation date is shown with its dashes turned into
            // slashes.
            if (item.getCreationDateMillis() != null && !item.getCreationDateMillis().isEmpty()) {

                itemHolder.item_date.setText(Util.formatTime(Long.parseLong(item.getCreationDateMillis()), "dd/MM/yyyy HH:mm"));
            } else {
                itemHolder.item_date.setText(item.getCreationDate().replace("-", "/"));

            }

            // Picasso loads the QR code image asynchronously from its URL, and only when a URL is
            // present.
            if (item.getQrCode() != null && !item.getQrCode().isEmpty()) {
                Picasso.with(mContext).load(item.getQrCode()).into(itemHolder.item_image);
            }
        }

        /**
         * True for a non-null insurance name other than "PARTICULAR" and "SUS". For example, "SUS"
         * gives false, which selects the no-card advice text.
         */
        private boolean needItemInsuranceCard(AttendanceSchedule item) {
            return item.getNomeConvenio() != null && !item.getNomeConvenio().equals(PRIVATE_INSURANCE) && !item.getNomeConvenio().equals(PUBLIC_INSURANCE);
        }

        private void loadAttendanceScheduleData(ItemSupport itemHolder, AttendanceSchedule item, View view) {

            if (item.getTpAgendamento().equals(EXAM)) {
                TextView specialty_label_text = (TextView) view.findViewById(R.id.specialty_label);
                specialty_label_text.setText(R.string.exam);
            }
            // The layout's main message view is hidden on every schedule page.
            view.findViewById(R.id.dialog_main_message).setVisibility(View.GONE);
            // Another patient's name, when set, takes precedence over the account user's name.
            if (item.getOutroPaciente() != null && !item.getOutroPaciente().isEmpty()) {
                itemHolder.item_patient_name.setText(item.getOutroPaciente());
            } else {
                itemHolder.item_patient_name.setText(item.getUsuario().nome);
            }
            itemHolder.item_unit_name.setText(item.getUnidade().getNome());
            itemHolder.item_service.setText(item.getEspecialidadeExame());
            // With no provider name, the doctor field goes through toggleTextView and its label is
            // hidden.
            if (item.getNomePrestadorRecurso() == null) {
                toggleTextView(itemHolder.item_doctor, item.getNomePrestadorRecurso());
                view.findViewById(R.id.dialog_doctor_label).setVisibility(View.GONE);
            } else {
                itemHolder.item_doctor.setText(item.getNomePrestadorRecurso());
            }
            if (needItemInsuranceCard(item)) {
                itemHolder.item_health_plan_type.setText(getString(R.string.appointment_success_advice));

            } else {
                itemHolder.item_health_plan_type.setText(getString(R.string.appointment_no_card_success_advice));
            }

            // The scheduled time is a millisecond string, parsed and formatted with the weekday,
            // date and time.
            String dateString = Util.formatTime(Long.parseLong(item.getHorarioAgendado()), "EEEE, dd/MM/yyyy - HH:mm");
            itemHolder.item_date.setText(dateString);
            // Instructions are shown only when the item id is present and the text is non-empty;
            // otherwise they keep the layout's default.
            if (item.getIdItemAgendamento() != null && item.getInstrucaoExame() != null && !item.getInstrucaoExame().isEmpty()) {
                itemHolder.item_instructions.setText(item.getInstrucaoExame());
                itemHolder.item_instructions.setVisibility(View.VISIBLE);
                itemHolder.item_instructions_label.setVisibility(View.VISIBLE);
            }
        }

        private void showInstructions(String instructionString) {
        }

        /**
         * A view holder for both page layouts; each layout fills only the fields it has.
         */
        private class ItemSupport {
            TextView item_unit_name;
            TextView item_date;
            TextView item_protocol;
            TextView item_service;
            TextView item_status;
            ImageView item_image;
            TextView item_checkin_status;
            TextView item_patient_name;
            TextView item_doctor;
            TextView insurance_label;
            TextView item_plan_label;
            TextView item_health_plan_type;
            TextView label_status;
            TextView item_instructions;
            TextView item_instructions_label;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // runOnUiThread runs the removal at once when called on the UI thread, and otherwise
            // posts it to that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    container.removeView((View) object);
                }
            });

        }
    }
}
