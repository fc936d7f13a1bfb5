/*
 * Shows the confirmation of a booked appointment or exam. onCreate reads the appointment, unit,
 * time, doctor and patient from intent extras, and loadViews writes them into the dialog fields,
 * addressed by the string keys declared below. The advice text depends on the plan name and the
 * headline on the item type. The doctor rows are hidden when no doctor was passed. Back is ignored
 * while the screen is showing, and the confirm action returns to MenuActivity.
 */
package br.com.mv.checkin.activities.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.model.schedule.Doctor;
import br.com.mv.checkin.model.schedule.ScheduleAppointment;
import br.com.mv.checkin.model.schedule.ScheduleTime;
import br.com.mv.checkin.model.schedule.ScheduleUnit;
import br.com.mv.checkin.util.Util;

public class ScheduleSuccessActivity extends GeneralMaintenanceScreenActivity {

    /**
     * Value of tipoItemAgendamento that marks an exam rather than a consultation.
     */
    private final static String APPOINTMENT_EXAM = "I";
    /**
     * Plan names for which no plan card is needed, so the no-card advice is shown.
     */
    private final static String PUBLIC_INSURANCE = "SUS";
    private final static String PRIVATE_INSURANCE = "PARTICULAR";

    /**
     * Keys handed to pair and view to find each field of the confirmation layout.
     */
    private final static String D_PATIENT_LABEL = "dialog_patient_label";
    private final static String D_PATIENT_NAME = "dialog_patient_name";
    private final static String D_MAIN_MSG = "dialog_main_message";
    private final static String D_DATE = "dialog_appointment_date";
    private final static String D_ADVICE = "dialog_advice";
    private final static String D_DOCTOR_NAME = "dialog_doctor_name";
    private final static String D_DOCTOR_LABEL = "dialog_doctor_label";
    private final static String D_UNIT_NAME = "dialog_unit_name";
    private final static String D_SPECIALTY = "dialog_specialty_name";

    /**
     * True only between onResume and onPause; onBackPressed reads it.
     */
    private boolean isShowedActivity=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_success);
        needLogin = true;
        initScreen();
        initActionBar();

        Bundle extras = this.getIntent().getExtras();
        // The extras bundle and the "unit" extra must be present, because both are dereferenced
        // without checks.
        ScheduleAppointment appointment = (ScheduleAppointment) extras.get("appointment");
        ScheduleUnit unit = (ScheduleUnit) extras.get("unit");
        ScheduleTime time = (ScheduleTime) extras.get("time");
        Doctor doctor = (Doctor) extras.get("doctor");
        String patient = extras.getString("patient");

        setTitle(unit.getNome());
        loadViews(appointment, unit, time, doctor, patient);


    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        // The up arrow is hidden while the home button stays clickable.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        isShowedActivity=true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        isShowedActivity=false;
    }

    // Back navigation is ignored while this screen is visible
    @Override
    public void onBackPressed(){
        if(!isShowedActivity) {
            super.onBackPressed();
        }
    }

    void loadViews( ScheduleAppointment appointment, ScheduleUnit unit, ScheduleTime time, Doctor doctor, String patient ){
        String advice = getString(R.string.appointment_success_advice);

        // A null, empty, "SUS" or "PARTICULAR" plan name makes needItemInsuranceCard false and
        // selects the no-card advice; any other name keeps the default advice.
        if(!needItemInsuranceCard(appointment)){
            advice = getString(R.string.appointment_no_card_success_advice);
        }

        String mainMessage = getString(R.string.success_appointment_title);

        // tipoItemAgendamento must be non-null, since equals is called on it.
        if(appointment.tipoItemAgendamento.equals(APPOINTMENT_EXAM)){
            mainMessage = getString(R.string.success_appointment_title_exam);
        }

        // Renders the time as the weekday name followed by day/month/year and a 24-hour hour and
        // minute.
        String appointmentDate = Util.formatTime(time.getHora(), "EEEE, dd/MM/yyyy - HH:mm");

        // The doctor name comes from appointment.nomePrestadorRecurso; the Doctor extra only
        // decides whether the doctor rows stay visible.
        setFields(new Pair[]{pair(D_MAIN_MSG,mainMessage),pair(D_DOCTOR_NAME,appointment.nomePrestadorRecurso),
                pair(D_UNIT_NAME,unit.getNome()),pair(D_SPECIALTY,appointment.especialidadeExame),
                pair(D_DATE,appointmentDate), pair(D_ADVICE,advice), pair(D_PATIENT_NAME,patient)});

        if(doctor==null){
            hideViews(new View[]{view(D_DOCTOR_NAME),view(D_DOCTOR_LABEL)});
        }


    }

    private boolean needItemInsuranceCard( ScheduleAppointment appointment ){
        return appointment.nomeConvenio != null  && !appointment.nomeConvenio.isEmpty()
                && !appointment.nomeConvenio.equals(PRIVATE_INSURANCE)
                && !appointment.nomeConvenio.equals(PUBLIC_INSURANCE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean returnValue;

        switch (id){

            case R.id.action_confirm:
                Intent intent = new Intent(this, MenuActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, navigateUpTo brings back an existing MenuActivity
                // and removes every activity above it, including this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(this, intent);
                returnValue=true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;

        }

        return returnValue;

    }


}
