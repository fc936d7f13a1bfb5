/*
 * Shows the place of the user's check-in and closes on its own ten seconds after opening. The
 * place is first read from the launching intent's local extra. Then CheckinController is asked for
 * scheduled events, and when that answer arrives with check-in data, the unit name is written back
 * into the intent, the label is refreshed and the cancel button is wired.
 */
package br.com.mv.checkin.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.screens.GeneralScreenActivity;
import br.com.mv.checkin.controllers.CheckinController;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONArray;

public class ConfirmCheckinActivity extends GeneralScreenActivity {

    private Button cancelCheckin;

    private TextView local;

    private TextView description;

    private GoogleApiClient client;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_checkin);
        initScreen();
        cancelCheckin = (Button) findViewById(R.id.cancel_checkin);
        description = (TextView) findViewById(R.id.confirm_description_text);
        loadLocal();
        // The place, the position panel and the cancel button show the user's open check-in.
        CheckinController.getInstance().listScheduledEvents(this, EVENT_HAS_SCHEDULED_EVENT, this);
        // The timer starts right away, so the screen finishes after 10000 ms whether or not the
        // controller has answered.
        close();
    }

    @Override
    public void callbackControllerListener(String event, JSONArray result) {
        super.callbackControllerListener(event, result);
        // checkinData is inherited and is read only after the parent handler has run; a null value
        // leaves the screen as first shown.
        if (event.equals(EVENT_HAS_SCHEDULED_EVENT) && checkinData != null) {
            getIntent().putExtra("local", checkinData.unitName);
            loadLocal();
            loadLocalPositionFragment();
            cancelCheckin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askCancelEvent(checkinData);
                }
            });
        }
    }

    /**
     * Leaves the label unchanged when there are no extras or no local key.
     */
    private void loadLocal() {

        local = (TextView) findViewById(R.id.confirm_checkin_local);

        String localParam = "local";
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey(localParam)) {
                String text = extras.getString(localParam);
                local.setText(text);
            }
        }
    }


    private void close() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 10000L);
    }

    /**
     * Closes at once, ahead of the timer started by close().
     */
    public void confirmCheckin(View view) {
        finish();
    }
}
