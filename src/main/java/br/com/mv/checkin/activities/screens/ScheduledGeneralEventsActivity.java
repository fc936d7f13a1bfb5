/*
 * Base for scheduling screens. It holds the request codes that subclasses switch on in
 * onActivityResult and the ScheduleManager singleton that keeps the user's picks. Its helpers warn
 * about a missing pick, test whether the current insurance must be given a plan, and open the
 * health-plan screen. The schedule type given to showChooseHealthPlanScreen is kept in a static
 * field, so loadInsuranceItemsCallback can reopen that screen with the same type.
 */
package br.com.mv.checkin.activities.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import br.com.mv.checkin.R;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.model.schedule.InsurancePlan;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ScheduledGeneralEventsActivity extends GeneralScreenActivity {

    /**
     * Picker answers are routed by these codes, so each must keep a distinct value.
     */
    protected static final int REQUEST_CODE_LIST_SERVICE_ITEMS = 1;
    protected static final int REQUEST_CODE_LIST_SERVICE_ITEMS_TYPE = 2;
    protected static final int REQUEST_CODE_LIST_HEALTH_PLAN = 3;
    protected static final int REQUEST_CODE_LIST_HEALTH_PLAN_TYPE = 4;
    protected static final int REQUEST_CODE_LIST_DOCTOR = 5;
    protected static final int REQUEST_CODE_LIST_UNIT = 6;
    protected static final int REQUEST_CODE_HEALTH_PLAN_ON_CHECKIN = 7;
    /**
     * Static, so it is shared by every instance and outlives a screen; it is set before the
     * health-plan screen opens.
     */
    private static String currentScheduleType = "";
    protected final ScheduleManager scheduleManager = ScheduleManager.getInstance();
    /**
     * Static and assigned in ScheduledExamEventsActivity.onCreate, so the most recently created
     * screen sets it for every instance.
     */
    protected static String CLIENT_KEY;

    protected void showMissingItemDialog(String itemMissing) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_warning_title);
        String message;
        // Any key other than scheduleItem gets the no-insurance message.
        if (itemMissing.equals("scheduleItem")) {
            message = getString(R.string.exam_must_be_selected);
        } else {
            message = getString(R.string.no_insurance_selected);
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected boolean shouldHealthPlanHaveSomeHealthPlanType() {

        List<InsurancePlan> insurancePlanList = null;

        if (scheduleManager.getCurrentInsurance() != null) {
            insurancePlanList = scheduleManager.getCurrentInsurance().getPlanos();
        }

        // Needs a current client, and its exibePlano must be exactly S.
        String showPlan = scheduleManager.getCurrentClient().getExibePlano();

        boolean shouldShowPlan = (showPlan != null && showPlan.equals("S"));

        boolean hasPlan = (insurancePlanList != null && !insurancePlanList.isEmpty());//verificar se existem planos

        // Example: exibePlano S with two plans gives true; exibePlano N, a null insurance or an
        // empty plan list gives false.
        return (shouldShowPlan && hasPlan);

    }

    protected void showChooseHealthPlanScreen(String scheduleType) {

        currentScheduleType = scheduleType;

        LocalListActivity.selectedId = "1";

        Intent intent = new Intent(this, LocalHealthPlanActivity.class);

        intent.putExtra("IS_APPOINTMENT_VARIABLE", true);
        intent.putExtra("SCHEDULE_TYPE_VARIABLE", scheduleType);
        // The answer comes back under REQUEST_CODE_HEALTH_PLAN_ON_CHECKIN.
        startActivityForResult(intent, REQUEST_CODE_HEALTH_PLAN_ON_CHECKIN);
    }

    protected Callback loadInsuranceItemsCallback() {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonBody = response.body().string();
                    // Stores the list, then reopens the plan screen with the type kept by the last
                    // showChooseHealthPlanScreen call.
                    scheduleManager.storeInsuranceItems(jsonBody);

                    showChooseHealthPlanScreen(currentScheduleType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

}
