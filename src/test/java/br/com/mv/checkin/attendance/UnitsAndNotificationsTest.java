package br.com.mv.checkin.attendance;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.screens.NotificationActivity;
import br.com.mv.checkin.activities.screens.UnitListScreenActivity;
import br.com.mv.checkin.start.Host;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnitsAndNotificationsTest {

    @Test
    public void unitListCallsAndMapsEachUnit() throws Exception {
        Host.boot();
        UnitListScreenActivity screen = Host.start(UnitListScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UnitListScreenActivity.class));
        ListView list = screen.findViewById(R.id.listView);
        android.view.View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.call_button).performClick();
        System.out.println("CALL " + shadowOf(screen).getNextStartedActivity());
        row.findViewById(R.id.map_button).performClick();
        System.out.println("MAP " + shadowOf(screen).getNextStartedActivity().getExtras());
    }

    @Test
    public void notificationsAreListed() throws Exception {
        Host.boot();
        NotificationActivity screen = Host.start(NotificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
        System.out.println("NOTIF " + Host.texts(screen));
    }
}
