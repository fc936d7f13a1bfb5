/*
 * Last step of the check-in flow. On creation it asks CheckinController whether the health-plan
 * card already has an open check-in. If one exists, the user may cancel the first one found; the
 * CANCEL_CHECKIN callback then leads to the confirmation dialog, as does an empty answer. A
 * confirmed request sends ids and answers taken from static fields of the earlier screens
 * (LocalListActivity, LocalAreaListActivity, LocalHealthPlanActivity). The returned check-in fills
 * the screen with the QR code, unit, plan, locator, patient and service, and shows the call and
 * map buttons. Every controller reply arrives in callbackControllerListener and is told apart by
 * its event string.
 */
package br.com.mv.checkin.activities.screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mv.checkin.MapActivity;
import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.activities.components.CompleteItemListView;
import br.com.mv.checkin.controllers.CheckinController;
import br.com.mv.checkin.model.Checkin;
import br.com.mv.checkin.model.CheckinData;
import br.com.mv.checkin.model.ContactUnitPrincipalDTO;
import br.com.mv.checkin.model.QuestionAnswer;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.Util;

import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalCheckinActivity extends GeneralMaintenanceScreenActivity {

    /**
     * Event names passed with each controller request and echoed back to
     * callbackControllerListener, which uses them to pick the handling branch.
     */
    public static final String EVENT_MAKE_CHECKIN = "EVENT_MAKE_CHECKIN";

    public static final String LOAD_USER_BY_LOGIN = "LOAD_USER_BY_LOGIN";
    public static final String EVENT_PHONE_CHECKIN = "EVENT_PHONE_CHECKIN";
    public static final String EVENT_LIST_ALL_CHECKIN = "EVENT_LIST_ALL_CHECKIN";
    public static final String EVENT_EXIST_CHECKIN_IS_OPEN = "EVENT_EXIST_CHECKIN_IS_OPEN";
    public static final String CANCEL_CHECKIN = "CANCEL_CHECKIN";
    /**
     * Static list sent as the responses of the check-in request when makeCheckin builds it.
     */
    public static List<QuestionAnswer> answers;
    private TextView patientName;
    private ImageView qrCodeImage;
    private TextView healthplanTextView;
    private TextView protocolTextView;
    private TextView areaTextView;
    private TextView averageTime;
    private Button btnCall;
    private Button btnMap;
    private TextView statusMessage;
    private TextView txtCheckinSuccess;
    private TextView txtInfoCheckinSuccess;
    private TextView unitTextView;
    private CheckinData checkinData;
    /**
     * The check-in shown on screen, set by readResult. It stays null until a make-check-in or list
     * result arrives, and the call and map buttons read it.
     */
    private Checkin checkin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_checkin);
        needLogin = true;
        initScreen();
        loadViews();
        // The controller is initialized with token and login before existCheckinOpen sends the
        // first request.
        loadController();
        existCheckinOpen();

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is dialed only when a check-in, its unit and the unit's contact are
                // all present; otherwise the tap does nothing.
                if (checkin != null) {
                    if (checkin.getUnit() != null && checkin.getUnit().getContact() != null) {
                        callLocalHandler(checkin.getUnit().getContact().getPhone());
                    }
                } else if (checkin != null) {
                    Util.alertMessage(500, getResources().getString(R.string.no_call), LocalCheckinActivity.this);
                }

            }
        });

        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both coordinates must be non-empty strings. They are parsed with
                // Double.parseDouble (for example "-8.05" gives -8.05) and sent to MapActivity
                // together with the unit name in a CompleteItemListView under the "item" extra.
                if (checkin.getLatitude() == null || checkin.getLatitude().isEmpty() || checkin.getLongitude() == null || checkin.getLongitude().isEmpty()) {
                    Util.alertMessage(500, getResources().getString(R.string.no_location), LocalCheckinActivity.this);
                } else {
                    CompleteItemListView item;
                    item = new CompleteItemListView();
                    item.setLa(Double.parseDouble(checkin.getLatitude()));
                    item.setLo(Double.parseDouble(checkin.getLongitude()));
                    item.setTitle(checkin.getUnit().getName());
                    Intent intent = new Intent(LocalCheckinActivity.this, MapActivity.class);
                    intent.putExtra("item", item);
                    startActivity(intent);
                }
            }
        });
    }

    private void existCheckinOpen() {
        // Card number and plan code come from LocalHealthPlanActivity's static fields; the reply
        // arrives as EVENT_EXIST_CHECKIN_IS_OPEN.
        CheckinController.getInstance().existCheckinOpen(this, LocalHealthPlanActivity.cardNumber, LocalHealthPlanActivity.healthPlanTypeAnsCode, EVENT_EXIST_CHECKIN_IS_OPEN);
    }

    @Override
    protected void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);

    }

    private void loadViews() {
        qrCodeImage = (ImageView) findViewById(R.id.current_qrcode);
        healthplanTextView = (TextView) findViewById(R.id.healthplan_text);
        protocolTextView = (TextView) findViewById(R.id.protocol_text);
        unitTextView = (TextView) findViewById(R.id.unit_name);
        statusMessage = (TextView) findViewById(R.id.status_message);
        areaTextView = (TextView) findViewById(R.id.area_text);
        averageTime = (TextView) findViewById(R.id.average_time_text);
        patientName = (TextView) findViewById(R.id.patient_name);
        txtCheckinSuccess = (TextView) findViewById(R.id.txt_checkin_success);
        txtInfoCheckinSuccess = (TextView) findViewById(R.id.txt_info_checkin_success);
        btnCall = (Button) findViewById(R.id.checkin_calling_btn);
        btnMap = (Button) findViewById(R.id.checkin_map_btn);
    }
    /**
     * The empty body makes the back key do nothing here. The screen is left through the dialogs or
     * the confirm menu action, which navigate up to MenuActivity.
     */
    @Override
      public void onBackPressed() {
    }

    private void listAllCheckinsByUser() {
        // Its result arrives as EVENT_LIST_ALL_CHECKIN and is shown through readResult, the same
        // way as a newly made check-in.
        CheckinController.getInstance().listScheduledEvents(this, EVENT_LIST_ALL_CHECKIN, getApplication());
    }

    @Override
    protected void loadController() {
        CheckinController.getInstance().initController(accessToken, userLogin);
    }

    private void tryMakeCheckin() {
        makeCheckin();
    }

    private void makeCheckin() {
        // Declared final so the positive-button listener can send it. Unit and urgency ids come
        // from the static selectedId fields of the two list screens.
        final CheckinData checkinData = new CheckinData();

        checkinData.unitId = LocalListActivity.selectedId;
        checkinData.urgencyServiceId = LocalAreaListActivity.selectedId;
        checkinData.userLogin = userLogin;
        checkinData.healthPlanTypeAnsCode = LocalHealthPlanActivity.healthPlanTypeAnsCode;
        checkinData.responses = answers;
        checkinData.cardNumber = LocalHealthPlanActivity.cardNumber;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_warning_title);
        builder.setMessage(R.string.confirm_checkin);
        // The dialog cannot be dismissed, so the user must choose. "No" finishes the activity
        // without sending anything.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The controller replies with EVENT_MAKE_CHECKIN, which leads to
                        // readResult.
                        CheckinController.getInstance().makeCheckin(LocalCheckinActivity.this, EVENT_MAKE_CHECKIN, checkinData, getApplication());
                    }
                });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void readResult(JSONArray result) throws JSONException {

        try {
            // Only the first element is used. An empty array makes get(0) throw a JSONException,
            // which the calling branch catches and prints.
            JSONObject jsonCheckin = (JSONObject) result.get(0);
            checkin = JsonParse.fromJson(jsonCheckin.toString(),Checkin.class);
            loadScreenData(checkin);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showRequestError(int responseCode, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Codes above 200 (for example 400 or 500) get the warning title, while 200 or lower get
        // the success title. In both cases OK returns to MenuActivity.
        if (responseCode > HttpURLConnection.HTTP_OK) {
            builder.setTitle(R.string.alert_warning_title);
        } else {
            builder.setTitle(R.string.alert_success_title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent upIntent = new Intent(LocalCheckinActivity.this, MenuActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes the activities stacked above an existing
                        // MenuActivity, which closes the check-in flow screens.
                        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        NavUtils.navigateUpTo(LocalCheckinActivity.this, upIntent);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void callbackControllerListener(String event, JSONArray result) {
        super.callbackControllerListener(event, result);
        if (event.equals(EVENT_MAKE_CHECKIN)) {
            if (result != null) {
                try {
                    readResult(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (event.equals(EVENT_LIST_ALL_CHECKIN)) {
            if (result != null) {
                try {
                    readResult(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (event.equals(LOAD_USER_BY_LOGIN)) {

        } else if (event.equals(EVENT_PHONE_CHECKIN)) {
            if (result != null) {
                try {
                    // The first element is read as the unit contact, and its phone is dialed
                    // through callLocalHandler.
                    ContactUnitPrincipalDTO contact = JsonParse.fromJson(result.get(0).toString(), ContactUnitPrincipalDTO.class);
                    callLocalHandler(contact.getPhone());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } else if (event.equals(EVENT_EXIST_CHECKIN_IS_OPEN)) {
            // A null reply shows no dialog and never reaches the check-in confirmation.
            if (result != null) {
                mountExcistCheckin(result);
            }
        } else if (event.equals(CANCEL_CHECKIN)) {
            // Once the open check-in is cancelled, the confirmation for a new check-in follows,
            // whatever the reply holds.
            tryMakeCheckin();
        }
    }

    private void mountExcistCheckin(JSONArray result) {
        try {
            // Every element is parsed before any decision. A parse exception aborts the whole
            // method, so neither the dialog nor the check-in step runs.
            final List<Checkin> checkins = new ArrayList<>();
            for (int i = 0; i < result.length(); i++) {
                Checkin checkin = JsonParse.fromJson(result.get(i).toString(), Checkin.class);
                checkins.add(checkin);
            }

            // When open check-ins exist, "Yes" cancels only the first one, and its CANCEL_CHECKIN
            // reply continues the flow; "No" returns to the menu. An empty list goes straight to
            // the confirmation dialog.
            if (checkins.size() > 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alert_warning_title);
                builder.setMessage(R.string.alert_exist_checkin_open);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                CheckinController.getInstance().cancelEvent(LocalCheckinActivity.this, CANCEL_CHECKIN, checkins.get(0), LocalCheckinActivity.this);
                            }
                        });

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent upIntent = new Intent(LocalCheckinActivity.this, MenuActivity.class);
                        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        NavUtils.navigateUpTo(LocalCheckinActivity.this, upIntent);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                tryMakeCheckin();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void callLocalHandler(String contact) {
        // A "+" is put before the stored number, so 12345 becomes tel:+12345. ACTION_VIEW with a
        // tel URI opens the dialer with that number.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", "+" + contact, null)));
    }

    private void loadScreenData(Checkin checkin) {
        // An empty URL skips the load. Picasso fetches the image asynchronously and sets it on
        // qrCodeImage when it arrives.
        String qrcodeUrl = checkin.getQrCode();
        if (!qrcodeUrl.isEmpty()) {
            Picasso.with(this).load(qrcodeUrl).into(qrCodeImage);
        }

        this.setTitle(checkin.getUnit().getName());
        unitTextView.setText(checkin.getUnit().getName());
        statusMessage.setText(checkin.getStatusMessage());

        // Without a health-plan name, the payment value is shown in the same text view under the
        // other label.
        if(checkin.getHealthPlanName() != null) {
            String healthplanText = "Plano: " + checkin.getHealthPlanName();
            healthplanTextView.setText(healthplanText);
        }else{
            healthplanTextView.setText("Convênio: " +checkin.getPayment());
        }

        if(checkin.getLocator() != null) {
            String protocolText = "Localizador: " + checkin.getLocator();
            protocolTextView.setText(protocolText);
        }

        patientName.setText("Paciente: " + checkin.getHealthPlanCardName());

        if(checkin.getUrgencyService().getName() != null) {
            String serviceText = "Serviço: " + checkin.getUrgencyService().getName();
            areaTextView.setText(serviceText);
        }

        // Static value from LocalListActivity, written to the view only when it has been set.
        if(LocalListActivity.averageTime != null) {
            averageTime.setText(LocalListActivity.averageTime);
        }
        // The buttons and success texts are made visible here, once the check-in data is on
        // screen.
        btnMap.setVisibility(View.VISIBLE);
        btnCall.setVisibility(View.VISIBLE);
        txtCheckinSuccess.setVisibility(View.VISIBLE);
        txtInfoCheckinSuccess.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The confirm action returns to MenuActivity the same way the dialogs do, clearing the
            // screens above it.
            case R.id.action_confirm:

                Intent upIntent = new Intent(LocalCheckinActivity.this, MenuActivity.class);
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(LocalCheckinActivity.this, upIntent);

                return true;

            default:

                return super.onOptionsItemSelected(item);

        }
    }

}
