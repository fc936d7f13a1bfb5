/*
 * Shows the health plan option screen: it loads that layout and runs the list-screen setup
 * inherited from GeneralListScreenActivity, and does nothing else.
 */
package br.com.mv.checkin.activities.screens;

import android.os.Bundle;

import br.com.mv.checkin.R;

public class ScheduledEventsHealthPlanOptionActivity extends GeneralListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_events_health_plan_option);
        initScreen();
    }

}
