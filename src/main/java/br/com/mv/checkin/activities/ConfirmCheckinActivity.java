package br.com.mv.checkin.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.screens.GeneralScreenActivity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Shows check-in confirmation text and closes when confirmed.
 */
public class ConfirmCheckinActivity extends GeneralScreenActivity {

    private Button cancelCheckin;

    private TextView local;

    private TextView description;

    private GoogleApiClient client;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_confirm_checkin);
        initScreen();
        cancelCheckin = (Button) findViewById(R.id.cancel_checkin);
        description = (TextView) findViewById(R.id.confirm_description_text);


    }

    private void loadLocal() {

        local = (TextView) findViewById(R.id.confirm_checkin_local);

        String localParam = "local";
        Bundle extras = getIntent().getExtras();
        if (!extras.isEmpty()) {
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
     * Public with a single View parameter, as an android:onClick handler needs. Confirming just
     * finishes the activity.
     */
    public void confirmCheckin(View view) {
        finish();
    }
}
