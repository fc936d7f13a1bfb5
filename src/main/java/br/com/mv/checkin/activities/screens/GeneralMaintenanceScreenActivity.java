package br.com.mv.checkin.activities.screens;

import android.view.Menu;

import br.com.mv.checkin.R;

/**
 * Base of the screens that end with a confirm action. It only puts R.id.action_confirm in the
 * action bar; each subclass handles that item in its own onOptionsItemSelected (for
 * LocalCheckinActivity and ScheduleSuccessActivity it is the only way out, as they ignore Back).
 * A subclass that overrides onCreateOptionsMenu without calling super shows no confirm item.
 */
public abstract class GeneralMaintenanceScreenActivity extends GeneralScreenActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_maintenance, menu);
        return true;
    }
}
