/*
 * Two screen tests. One checks that a unit row's call button starts an intent with the unit's
 * number and that its map button opens MapActivity carrying the unit as the serializable "item"
 * extra. The other checks that the notification list shows five rows with a known text. It also
 * checks that a reload callback with no result keeps those rows and lets the last one be tapped.
 */
package br.com.mv.checkin.attendance;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.mv.checkin.MapActivity;
import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.CompleteItemListView;
import br.com.mv.checkin.activities.screens.NotificationActivity;
import br.com.mv.checkin.activities.screens.UnitListScreenActivity;
import br.com.mv.checkin.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnitsAndNotificationsTest {

    @Test
    public void theFixedUnitListCallsAndMapsEachUnit() throws Exception {
        Host.boot();
        UnitListScreenActivity screen = Host.start(UnitListScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UnitListScreenActivity.class));
        ListView list = screen.findViewById(R.id.listView);
        // The row view comes straight from the adapter, so its buttons can be clicked without the
        // ListView laying it out; the test depends on a row showing that unit's name.
        View row = list.getAdapter().getView(Made.row(list, "Morumbi"), null, list);
        row.findViewById(R.id.call_button).performClick();
        // getSchemeSpecificPart drops the URI scheme, leaving only the number the call intent
        // carries.
        assertEquals("+550000000002", shadowOf(screen).getNextStartedActivity().getData().getSchemeSpecificPart());
        row.findViewById(R.id.map_button).performClick();
        // getNextStartedActivity takes intents in the order they started; the call intent was
        // already taken above, so this one is the map's.
        Intent map = shadowOf(screen).getNextStartedActivity();
        CompleteItemListView unit = (CompleteItemListView) map.getSerializableExtra("item");
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Morumbi", unit.getTitle());
        // Compared within 1e-4 because the longitude is a double.
        assertEquals(-46.717705, unit.getLo(), 1e-4);
    }

    @Test
    public void notificationsAreListed() throws Exception {
        Host.boot();
        NotificationActivity screen = Host.start(NotificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(Host.texts(screen).contains("Solicitação de confirmação de hemograma"));

        // A reload whose connection fails (no result) leaves the shown rows tappable.
        screen.callbackControllerListener("EVENT_LIST", null);
        // Position 4 is the last of the five rows; the null view still reaches the list's item
        // click handling.
        list.performItemClick(null, 4, 0);
        assertEquals(5, list.getAdapter().getCount());
    }
}
