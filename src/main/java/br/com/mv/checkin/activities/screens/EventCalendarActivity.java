/*
 * Lets the user pick a day from a month calendar and returns it to the caller as epoch
 * milliseconds. On each resume it reads the schedule options already held by the ScheduleManager
 * singleton, collects their distinct time values and marks the day of each one on the calendar. A
 * tap or long tap on any day ends the activity with RESULT_OK and the chosen instant under
 * SELECTED_DATE_VARIABLE, which EventListActivity reads in onActivityResult. The options must have
 * been stored before this screen resumes, because loadTimes indexes them without a check.
 */
package br.com.mv.checkin.activities.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.mv.checkin.R;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.model.ScheduleItem;
import br.com.mv.checkin.model.schedule.Client;
import br.com.mv.checkin.model.schedule.Doctor;
import br.com.mv.checkin.model.schedule.HealthInsurance;
import br.com.mv.checkin.model.schedule.InsurancePlan;
import br.com.mv.checkin.model.schedule.ScheduleObject;
import br.com.mv.checkin.model.schedule.ScheduleTime;
import br.com.mv.checkin.model.schedule.ScheduleUnit;

import com.marcohc.robotocalendar.RobotoCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EventCalendarActivity extends GeneralScreenActivity implements RobotoCalendarView.RobotoCalendarListener {

    private ScheduleManager scheduleManager = ScheduleManager.getInstance();
    private ScheduleItem scheduleItem;
    private int integrator;

    private Client currentClient;
    private HealthInsurance healthInsurance;
    private int insurancePlanId;
    /**
     * Distinct time values in epoch milliseconds, rebuilt by loadTimes on each resume and then
     * walked by mountTimes.
     */
    private List<Long> days;
    private int doctorId;
    private int unitId;

    /**
     * Extra key shared with EventListActivity, which reads the long stored under it from the
     * returned intent.
     */
    static final String SELECTED_DATE_VARIABLE = "SELECTED_DATE_VARIABLE";

    private RobotoCalendarView robotoCalendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_calendar);

        this.initActionBar();
        this.initViews();
    }

    private void initViews() {
        // Initialize robotoCalendarPicker
        robotoCalendarView = (RobotoCalendarView) findViewById(R.id.robotoCalendarPicker);

        Button markDayButton = (Button) findViewById(R.id.markDayButton);
        markDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendar = Calendar.getInstance();
                final Random random = new Random(System.currentTimeMillis());
                final int markCircleMode = random.nextInt(2);
                // nextInt(n) yields 0 to n-1, so in a 31-day month the value set here is 0 to 30.
                final int daySelected = random.nextInt(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, daySelected);
                // markCircleMode is 0 or 1, choosing one of the two circle markers.
                switch (markCircleMode) {
                    case 0:
                        robotoCalendarView.markCircleImage1(calendar);
                        break;
                    case 1:
                        robotoCalendarView.markCircleImage2(calendar);
                        break;
                }
            }
        });

        // Set listener, in this case, the same activity
        robotoCalendarView.setRobotoCalendarListener(this);

        // Show full week day names instead of short ones
        robotoCalendarView.setShortWeekDays(false);

        // Show the date title
        robotoCalendarView.showDateTitle(true);

        // Update view
        robotoCalendarView.updateView();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy's wrapper lets its custom fonts apply to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onDayClick(Calendar daySelectedCalendar) {
        // getTime().getTime() turns the tapped day into epoch milliseconds for the result.
        selectedDateHandler(daySelectedCalendar.getTime().getTime());
    }

    @Override
    public void onDayLongClick(Calendar daySelectedCalendar) {
        // handle the long click

        selectedDateHandler(daySelectedCalendar.getTime().getTime());
    }

    @Override
    public void onRightButtonClick() {

    }

    @Override
    public void onLeftButtonClick() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadTimes must run first: mountTimes iterates days, which is null until loadTimes has
        // built it once.
        this.loadTimes();
        this.mountTimes();
    }

    private void loadTimes(){
        // Reads only the first option's agendas; throws if no options were stored.
        List<ScheduleObject> scheduleObjectList = this.scheduleManager.getScheduleTimeOptions()[0].getAgendas();

        days = new ArrayList<Long>();
        for(ScheduleObject scheduleObject : scheduleObjectList){

            List<ScheduleTime> times = scheduleObject.getHorarios();

            for(ScheduleTime timesItem : times){

                long day = timesItem.getHora();

                // contains keeps equal instants once, but two different hours on the same day are
                // both kept and mark that day twice.
                if(!days.contains(day)){
                    days.add(day);
                }
            }
        }

    }

    private void mountTimes(){

        for (Long day : this.days){
            Calendar cal = Calendar.getInstance();
            final Date date = new Date(day);
            cal.setTime(date);

            // Each value is read as epoch milliseconds, and the whole day holding that instant
            // gets the marker.
            this.robotoCalendarView.markCircleImage2(cal);
        }

    }

    private void selectedDateHandler(long selectedDate){
        // The launching intent is reused as the result, so its extras go back as well, with the
        // selected date added.
        Intent result = getIntent();
        result.putExtra(SELECTED_DATE_VARIABLE, selectedDate);
        setResult(RESULT_OK, result);
        // finish delivers the result at once, so each visit to this screen yields at most one
        // pick.
        finish();
    }

    /**
     * Copies the current selections from ScheduleManager into fields, using 0 for any plan, doctor
     * or unit not chosen; requires a current client, whose integrator is read without a null
     * check.
     */
    private void loadDataToRequestItems(){
        this.scheduleItem = this.scheduleManager.getCurrentScheduleItem();
        this.integrator = this.scheduleManager.getCurrentClient().getIntegrador().getId();

        this.healthInsurance = this.scheduleManager.getCurrentInsurance();

        if (healthInsurance != null) {
            healthInsurance.getId();
        }

        this.insurancePlanId = 0;

        InsurancePlan insurancePlan = this.scheduleManager.getCurrentPlan();

        if (insurancePlan != null) {
            this.insurancePlanId = insurancePlan.getId();
        }

        Doctor doctor = this.scheduleManager.getCurrentDoctor();
        this.doctorId = 0;
        if (doctor != null) {
            this.doctorId = doctor.getId();
        }

        ScheduleUnit unit = this.scheduleManager.getCurrentUnit();
        this.unitId = 0;
        if (unit != null) {
            this.unitId = unit.getId();
        }

        this.currentClient = this.scheduleManager.getCurrentClient();
    }

    private void requestScheduleTimes(){
    }

}
