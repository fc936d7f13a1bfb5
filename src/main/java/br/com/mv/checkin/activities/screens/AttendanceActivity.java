/*
 * Shows the logged-in user's attendances in two tabs, open ones and canceled or finished ones,
 * each filled by up to two requests: check-in urgency events through CheckinController, and
 * hospital schedules through ScheduleController when a schedule user exists. Every reply comes
 * back through callbackControllerListener with its event tag. It is parsed into
 * AttendanceItemListView rows appended to the shared items list, and the list view is then
 * rebound. Swiping an open row cancels it: urgency rows after a confirmation dialog, schedule rows
 * after a server validation call whose reply triggers the real cancel. The cancel reply clears
 * items and reloads the open tab.
 */
package br.com.mv.checkin.activities.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.AttendanceItemListView;
import br.com.mv.checkin.adapter.AdapterAttendanceListView;
import br.com.mv.checkin.controllers.AttendanceController;
import br.com.mv.checkin.controllers.CheckinController;
import br.com.mv.checkin.controllers.ScheduleController;
import br.com.mv.checkin.enumerations.StatusAttendanceEnum;
import br.com.mv.checkin.manager.AttendanceManager;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.model.Attendance;
import br.com.mv.checkin.model.schedule.AttendanceSchedule;
import br.com.mv.checkin.model.schedule.CancelScheduleAttendance;
import br.com.mv.checkin.model.schedule.Client;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.Util;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;

public class AttendanceActivity extends GeneralListScreenActivity {

    /**
     * Tab labels are read from string resources in initViews and double as the TabHost tab ids, so
     * the tabId given to onTabChanged can be compared with them directly.
     */
    private static String TAB_NAME_1;
    private static String TAB_NAME_2;
    /**
     * Static, so the selected tab name is shared by every instance of this screen;
     * loadCurrentTabContent and setAdapter both branch on it.
     */
    private static String currentTab;
    private static String selectedId;

    /**
     * Event tags passed with each controller request and handed back to
     * callbackControllerListener, so it can tell which request answered.
     */
    private static final String EVENT_LIST_SCHEDULED_EVENTS = "EVENT_LIST_SCHEDULED_EVENTS";
    private static final String EVENT_LIST_EXCEPT_SCHEDULE_EVENTS = "EVENT_LIST_EXCEPT_SCHEDULED_EVENTS";
    private static final String EVENT_CANCEL_EVENT_BY_ID = "EVENT_CANCEL_EVENT_BY_ID";
    private static final String EVENT_ATTENDANCE_CANCEL = "EVENT_ATTENDANCE_CANCEL";
    private static final String EVENT_ATTENDANCE_SCHEDULE = "EVENT_ATTENDANCE_SCHEDULE";
    private static final String EVENT_CHECK_IS_CANCEL_SCHEDULE_ATTENDANCE = "EVENT_CHECK_IS_CANCEL_SCHEDULE_ATTENDANCE";
    private static final String EVENT_CANCEL_SCHEDULE_ATTENDANCE = "EVENT_CANCEL_SCHEDULE_ATTENDANCE";
    /**
     * Rows shown by the current list. initListView and the cancel replies reset it, and both
     * buildListItem overloads append to it, so the two replies for one tab end up merged in one
     * list.
     */
    protected List<AttendanceItemListView> items;
    /**
     * QR code of the urgency row waiting on the cancel dialog; cancelEvent sends it only when
     * non-empty.
     */
    private String currentIdToCancel = "";

    private AttendanceManager attendanceManager = AttendanceManager.getInstance();
    private ScheduleManager scheduleManager = ScheduleManager.getInstance();
    /**
     * Cancel request built by loadCancelScheduleAttendance and reused, with idIntegrador, by both
     * the validation call and the cancel call, so it must be filled before
     * validateCancelAttendance runs.
     */
    private CancelScheduleAttendance cancelAttendance;
    private Long idIntegrador;
    //TODO: criar array com o mesmo padrão da classe Client.
    List<Attendance> attendanceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_list);
        // Flag for the base screen; this class itself only loads data from onResume when
        // isLogged() is true.
        this.needLogin = true;

        initScreen();
        initViews();
    }


    @Override
    protected void initListView() {
        this.lv = (SwipeMenuListView) findViewById(R.id.listViewScheduled);
        this.lv.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // A fresh empty list, so each tab load starts without the previous tab's rows.
        items = new ArrayList<AttendanceItemListView>() { };
    }

    /**
     * @info init views
     */
    private void initViews() {
        //instantiate tab layout
        TabHost tab = (TabHost) findViewById(R.id.tabHost);
        // setup() must run before tabs are added when a TabHost is found by id rather than hosted
        // by a TabActivity.
        tab.setup();

        TAB_NAME_1 = getString(R.string.attendance_tab_1);
        TAB_NAME_2 = getString(R.string.attendance_tab_2);
        currentTab = TAB_NAME_1;

        //scheduled events
        TabHost.TabSpec spec = tab.newTabSpec(TAB_NAME_1);
        spec.setContent(R.id.tab1);
        spec.setIndicator(TAB_NAME_1);
        tab.addTab(spec);

        //canceled/finished events
        spec = tab.newTabSpec(TAB_NAME_2);
        spec.setContent(R.id.tab2);
        spec.setIndicator(TAB_NAME_2);
        tab.addTab(spec);

        tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                // Updates the shared tab name first, because loadCurrentTabContent and the later
                // setAdapter calls branch on it.
                currentTab = tabId;
                loadCurrentTabContent();
            }
        });
    }

    /**
     * @info preload screen items, load content tab (Canceled or Opened)
     */
    private void loadCurrentTabContent() {
        // Clears items before the new requests go out, so their replies append to an empty list.
        this.initListView();
        if (currentTab.equals(TAB_NAME_1)) {
            this.loadScheduledItems();
        }
        else if (currentTab.equals(TAB_NAME_2)) {
            this.loadCanceledItems();
        }
    }

    /**
     * @info gets logged user information and uses it to initialize the controller.
     * Controller required for API calls and messages.
     */
    protected void onResume() {
        super.onResume();
        if (this.isLogged()) {
            // Controllers get the current token and login again on every resume, before any
            // request is sent.
            this.loadController();
            // Loading runs on every resume, so returning from the detail screen refreshes the open
            // tab's data.
            currentTab = TAB_NAME_1;
            loadCurrentTabContent();
        }
    }

    /**
     * @info passes loaded authentication data
     */
    protected void loadController() {
        AttendanceController.getInstance().initController(this.accessToken, this.userLogin);
        CheckinController.getInstance().initController(this.accessToken, this.userLogin);
    }

    /**
     * @info list all open/scheduled checkins for the logged user. Depends on
     * CheckinController.
     */
    private void loadScheduledItems() {
        // The two requests answer separately. Each reply appends its rows to items and rebinds the
        // adapter, so the list is drawn after the first reply and again, with both sets, after the
        // second.
        CheckinController.getInstance().listOpenedEvents(this, EVENT_LIST_SCHEDULED_EVENTS, this.getApplication());
        // Without a schedule user, only urgency check-ins are listed.
        if(scheduleManager.scheduleUser != null) {
            ScheduleController.getInstance().getAttendanceActive(this, EVENT_ATTENDANCE_SCHEDULE, scheduleManager.scheduleUser.id, this);
        }
    }

    /**
     * @info list all canceled/closed checkins for the logged user. Depends on
     * CheckinController.
     */
    private void loadCanceledItems() {
        // Same two-request pattern as loadScheduledItems, for the finished side.
        CheckinController.getInstance().listExceptOpenedEvents(this, EVENT_LIST_EXCEPT_SCHEDULE_EVENTS, this.getApplication());
        if(scheduleManager.scheduleUser != null) {
            ScheduleController.getInstance().getAttendanceFinalized(this, EVENT_ATTENDANCE_CANCEL, scheduleManager.scheduleUser.id, this);
        }
    }

    /**
     * @info redirect user to view checkin details. Increments list item click listener.
     * @param selectedItem - item clicked on checkin list
     */
    private void gotoEventDetails(AttendanceItemListView selectedItem) {
        Intent screen = new Intent(this, CheckinWithPaginationScreenActivity.class);
        // The detail screen receives the row id: the Attendance id for urgency rows, the schedule
        // id for schedule rows.
        screen.putExtra("CURRENT_CHECKIN_VARIABLE", selectedItem.getId());
        startActivity(screen);
    }

    /**
     * @info attach items to list (adapter). Increments list item click listener.
     * @param event - event tag of the loaded list
     */
    private void setAdapter(String event) {
        if(event.equals(EVENT_LIST_SCHEDULED_EVENTS) || event.equals(EVENT_ATTENDANCE_SCHEDULE)) {
            // Open-tab replies attach the swipe cancel menu to lv as initListView set it, then
            // look the same scheduled view up again.
            lv.setMenuCreator(getCancelMenuCreator());
            lv = (SwipeMenuListView) findViewById(R.id.listViewScheduled);
            lv.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        }
        else if(event.equals(EVENT_LIST_EXCEPT_SCHEDULE_EVENTS) || event.equals(EVENT_ATTENDANCE_CANCEL)) {
           // Finished rows get no swipe menu, so they cannot be canceled from here.
           lv = (SwipeMenuListView) findViewById(R.id.listViewCanceled);
            lv.setMenuCreator(null);
        }

        // A new adapter over the whole items list is set on every reply, which is how rows merged
        // from both requests appear together.
        lv.setAdapter(new AdapterAttendanceListView(this, items));
        if(currentTab.equals(TAB_NAME_1))
            lv.setEmptyView(findViewById(R.id.empty_list));
        else
            lv.setEmptyView(findViewById(R.id.empty_list_of_finished));

        //TODO: verificar se não é confluso para a UX.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position indexes items directly because the adapter was built over this same
                // list.
                AttendanceItemListView selected = items.get(position);

                //cancel related
                selectedId = selected.getId();

                //item redirect to event detailing screen (scheduled/confirmed/requested events only)
                // An unmapped (null) status opens nothing.
                if(StatusAttendanceEnum.SCHEDULED.equals(selected.getStatus()) ||
                        StatusAttendanceEnum.Marcado.equals(selected.getStatus()) || StatusAttendanceEnum.Confirmado.equals(selected.getStatus()) ||  StatusAttendanceEnum.Solicitado.equals(selected.getStatus())) {
                    // Example: a schedule row sent as "AGENDADO" maps to SCHEDULED and opens
                    // details, while "Agendado" maps to Agendado and opens nothing. Finished,
                    // canceled and rescheduled rows also open nothing.
                    gotoEventDetails(selected);
                }
            }
        });

        //TODO: verificar para alterar os eventos de erro relacionados ao deslize de cancelar.
        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                final AttendanceItemListView selected = items.get(position);
                selectedId = selected.getId();
                final String id = String.valueOf(selected.getIdAgendamento());
                // Schedule rows are validated on the server before canceling; urgency rows are
                // canceled by QR code once the user confirms.
                if(!selected.isUrgency()) {
                    // Fills cancelAttendance and idIntegrador first, because
                    // validateCancelAttendance sends that object.
                    AttendanceActivity.this.loadCancelScheduleAttendance(selected);
                    AttendanceActivity.this.validateCancelAttendance();
                } else {
                    AttendanceActivity.this.currentIdToCancel = selected.getQrCode();
                    AttendanceActivity.this.askCancel();
                }
                // Returning false lets the library close the swiped menu after the action.
                return  false;
            }
        });

    }

    // TODO: Criar classe Util para reaproveitamento desses métodos
    private void loadCancelScheduleAttendance(AttendanceItemListView attendance) {
        cancelAttendance = new CancelScheduleAttendance();
        cancelAttendance.idAgendamento = attendance.getIdAgendamento();
        cancelAttendance.idHorario = attendance.getIdHorario();
        cancelAttendance.idMultiEmpresa = attendance.getIdMultiEmpresa();
        // Client and integrator ids are cast to long for the request's fields.
        cancelAttendance.idCliente = (long) attendance.getIdCliente();
        cancelAttendance.nomePaciente = attendance.getNomePaciente();
        cancelAttendance.emailPaciente = attendance.getEmailPaciente();
        cancelAttendance.nrCelular = attendance.getNrCelular();
        cancelAttendance.tpAgendamento = attendance.getService();
        idIntegrador = (long)attendance.getIdIntegrator();
    }

    private void validateCancelAttendance() {
        // Only validates. The cancel itself is sent from callbackControllerListener when the
        // EVENT_CHECK_IS_CANCEL_SCHEDULE_ATTENDANCE reply arrives.
        ScheduleController.getInstance().validateCancelAttendance(this, EVENT_CHECK_IS_CANCEL_SCHEDULE_ATTENDANCE, this.cancelAttendance, this);
    }

    private void cancelScheduleAttendance() {
        // Sent with the same cancelAttendance and idIntegrador that went through validation.
        ScheduleController.getInstance().cancelScheduleAttendance(this, EVENT_CANCEL_SCHEDULE_ATTENDANCE, this.cancelAttendance, idIntegrador);
    }

    /**
     * @info check with user to confirm checkin cancelation. Delegates to CallBacks to
     * proceed with cancel operation.
     */
    private void askCancel(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.ask_for_cancel_appointment);
        // Cancelable, so back or a tap outside closes the dialog without canceling anything.
        builder.setCancelable(true);
        builder.setPositiveButton(
                R.string.yes_item,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the positive button sends the cancel request.
                        cancelEvent();
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                R.string.no_item,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * @info confirms user event cancelation. Triggers controller on valid IDs.
     */
    private void cancelEvent() {
        // An empty QR code sends nothing.
        if (!currentIdToCancel.isEmpty()) {
            // Its reply arrives as EVENT_CANCEL_EVENT_BY_ID, which clears items and reloads the
            // open tab.
            AttendanceController.getInstance().cancelEvent(this, EVENT_CANCEL_EVENT_BY_ID, currentIdToCancel, this.getApplication());
        } else {
            currentIdToCancel = "";
        }
    }

    /**
     * @info shows a specific message when the cancel validation fails (HTTP 417)
     */
    public void showRequestError(int statusCode, String title) {
        // Any status other than 417 keeps the caller's title.
        if(statusCode == 417) {
            title = super.getString(R.string.error_is_check_schedule_attendance);
            super.showRequestError(statusCode, title);
        } else {
           super.showRequestError(statusCode, title);
        }
    }

    /**
     * @info overwrites default callback methods
     * Depends on XXController classes, designed to write specific code overwriting
     * methods from base CallBack class
     * @param event - tag to trigger listener, not required.
     * @param result - object message.
     */
    public void callbackControllerListener(String event, JSONArray result) {
        // Tags not listed below are ignored.
        switch(event){
            case EVENT_CANCEL_EVENT_BY_ID:
                // The list is cleared here because loadScheduledItems does not clear it and its
                // replies append.
                items = new ArrayList<AttendanceItemListView>() {};
                this.loadScheduledItems();
                break;
            case EVENT_CHECK_IS_CANCEL_SCHEDULE_ATTENDANCE:
                // The validation reply arrived, so the actual cancel is sent now.
                this.cancelScheduleAttendance();
                break;
            case EVENT_CANCEL_SCHEDULE_ATTENDANCE:
                items = new ArrayList<AttendanceItemListView>() {};
                this.loadScheduledItems();
                break;
            case EVENT_LIST_SCHEDULED_EVENTS:
            case EVENT_LIST_EXCEPT_SCHEDULE_EVENTS:
            case EVENT_ATTENDANCE_SCHEDULE:
            case EVENT_ATTENDANCE_CANCEL:
                // All four list replies share one parser; the tag decides the model type and which
                // list view is bound.
                parseListResults(result, event);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    void parseListResults(JSONArray result, String event) {
        // A null or empty reply skips parsing but still reaches setAdapter, so the tab's empty
        // view appears.
        if (result != null && result.length() > 0) {
            try {
                boolean isUrgency = false;
                // Check-in replies hold Attendance objects and become urgency rows; schedule
                // replies hold AttendanceSchedule objects.
                if(event.equals(EVENT_LIST_SCHEDULED_EVENTS) || event.equals(EVENT_LIST_EXCEPT_SCHEDULE_EVENTS)) {
                    isUrgency = true;
                }
                if(isUrgency) {
                    //json serialization
                    for (int i=0; i<result.length(); i++) {
                        Attendance attendance = JsonParse.fromJson(result.getJSONObject(i).toString(), Attendance.class);
                        buildListItem(attendance);
                    }
                    // Hands AttendanceManager attendanceList, which holds every Attendance that
                    // buildListItem has added.
                    attendanceManager.mapObjects(attendanceList);
                } else {
                    //json serialization
                    for (int i=0; i<result.length(); i++) {
                        String jsonStr = result.get(i).toString();
                        AttendanceSchedule attendanceSchedule = JsonParse.fromJson(jsonStr, AttendanceSchedule.class);
                        buildListItem(attendanceSchedule);
                    }
                }


            } catch (JSONException | IllegalAccessException e) {
                // A parse failure keeps the rows built before it and still falls through to
                // setAdapter.
                e.printStackTrace();
            }
        }

        this.setAdapter(event);
    }

    /**
     * @info order list items by date.
     */
    private void orderItemsByDate() {
        Collections.sort(items, new Comparator<AttendanceItemListView>(){
            public int compare(AttendanceItemListView att1, AttendanceItemListView att2){
                return (att1.getDateToCompare() != null && att2.getDateToCompare() != null) ?
                        att1.getDateToCompare().compareTo(att2.getDateToCompare()) : 0;
            }
        });
    }

    /**
     * Turns one check-in Attendance into an urgency row. Its QR code is what the swipe cancel
     * sends. The unit's name, logo and description fill the central, image and doctor fields, but
     * only when a unit is present. The Attendance is also kept in attendanceList.
     */
    void buildListItem(Attendance attendance) {
        //mapping json object
        AttendanceItemListView item = new AttendanceItemListView();

        //assign values - mapping json object
        item.setUrgency(true);
        item.setQrCode(attendance.getQrCode());
        item.setId(attendance.getId().toString());
        if(attendance.getUnit() != null)
            item.setAttendanceCentral(attendance.getUnit().getName());

        if(attendance.getUnit() != null) {
            if(attendance.getUnit().getLogo() != null)
                item.setImage(attendance.getUnit().getLogo());

            if(attendance.getUnit().getDescription() != null)
                item.setDoctor(attendance.getUnit().getDescription());
        }

        item.setService(attendance.getUrgencyService().getName());
        if(attendance.getCreationDateMillis() != null && !attendance.getCreationDateMillis().isEmpty()) {
            // The creation time arrives as epoch milliseconds in a string; an absent or empty
            // value leaves the date unset.
            item.setDate(Util.formatTime(Long.parseLong(attendance.getCreationDateMillis()), "dd/MM/yyyy HH:mm"));
        }
        item.setStatus(attendance.getStatus());
        item.setStatusMessage(attendance.getStatusMessage());

        //TODO: necessário rever essa importação
        //add item values to list
        attendanceList.add(attendance);
        items.add(item);
    }

    /**
     * Turns one AttendanceSchedule into a non-urgency row. It keeps the schedule, slot, unit,
     * client and integrator ids and the patient's contact data, which loadCancelScheduleAttendance
     * later copies into the cancel request.
     */
    void buildListItem(AttendanceSchedule attendanceSchedule) {
        //mapping json object
        AttendanceItemListView item = new AttendanceItemListView();
        Client client = attendanceSchedule.getUnidade().getCliente();

        //assign values - mapping json object
        item.setUrgency(false);
        item.setTitle(attendanceSchedule.getEspecialidadeExame());
        item.setAttendanceCentral(client.getNome());
        item.setUnitName(attendanceSchedule.getUnidade().getNome());
        item.setImage(client.getUrlLogoTipo());
        item.setService(attendanceSchedule.getTpAgendamento());
        item.setDoctor(attendanceSchedule.getNomePrestadorRecurso());

        // convertAttendanceStatus maps the status text; an unmapped value leaves the status null.
        item.setStatus(this.convertAttendanceStatus(attendanceSchedule.getStatus()));
        // A blank or non-numeric scheduled time leaves the date empty.
        try {
            // Joda's DateTime built from epoch milliseconds uses the default time zone, and its
            // toString gives ISO-8601 text that Util.parseDateWithTime then formats.
            DateTime dd = new DateTime(Long.parseLong(attendanceSchedule.getHorarioAgendado()));
            item.setDate(Util.parseDateWithTime(dd.toString()));
        } catch (NumberFormatException e) {
            item.setDate("");
        }

        //novos atributos relacionados a atualização do agendamento
        item.setIdAgendamento(attendanceSchedule.getId());
        item.setIdCliente(client.getId());
        item.setIdHorario(attendanceSchedule.getIdAgendamentoHospital());
        item.setIdMultiEmpresa(attendanceSchedule.getUnidade().getIdExterno());
        item.setIdIntegrator(client.getIntegrador().getId());
        item.setEmailPaciente(attendanceSchedule.getUsuario().email);
        item.setNomePaciente(attendanceSchedule.getUsuario().nome);
        item.setNrCelular(attendanceSchedule.getUsuario().fone);
        // The row id is the schedule id, the same value as idAgendamento, so the detail screen and
        // selectedId use it.
        item.setId(attendanceSchedule.getId().toString());
        item.setDtOperacao(attendanceSchedule.getDtOperacao());
        item.setAutorOperacao(attendanceSchedule.getAutorOperacao());

        //add item values to list
        items.add(item);
    }

    /**
     * Matching is exact and case-sensitive: "AGENDADO" gives SCHEDULED while "Agendado" gives
     * Agendado. Any other text returns null. A null argument throws NullPointerException, because
     * a switch on a String dereferences it.
     */
    StatusAttendanceEnum convertAttendanceStatus(String status) {
        StatusAttendanceEnum st = null;
        switch(status) {
            case "FINALIZADO":
                st = StatusAttendanceEnum.FINISHED;
                break;
            case "ATENDIDO":
                st = StatusAttendanceEnum.REALIZED;
                break;
            case "CANCELADO":
                st = StatusAttendanceEnum.CANCELED;
                break;
            case "AGENDADO":
                st = StatusAttendanceEnum.SCHEDULED;
                break;
            case "REAGENDADO":
                st = StatusAttendanceEnum.RESCHEDULE;
                break;
            case "Marcado":
                st = StatusAttendanceEnum.Marcado;
                break;
            case "Agendado":
                st = StatusAttendanceEnum.Agendado;
                break;
            case "Confirmado":
                st =  StatusAttendanceEnum.Confirmado;
                break;
            default:
                break;
        }

        return st;
    }

}
