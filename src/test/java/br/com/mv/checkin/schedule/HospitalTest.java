/*
 * Robolectric tests of the hospital list shown before scheduling when the app's own hospital is
 * not taken at once. Steps.offersScheduling and Steps.hospital change shared server data, so each
 * test that calls them puts the old values back in finally.
 */
package br.com.mv.checkin.schedule;

import android.app.Activity;
import android.content.Intent;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import br.com.mv.checkin.R;
import br.com.mv.checkin.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HospitalTest {

    @Test
    public void otherHospitalsAreListedWithTheirCallAndMapButtons() throws Exception {
        // The app's own hospital (R.string.client_key) is taken at once when offered, as ChoicesTest shows.
        Steps.offersScheduling("HC01", false);
        try {
            Activity choice = Steps.fromMenu(R.id.menu_clinic);
            assertEquals(Arrays.asList("Hospital Santa Luzia | agenda@santaluzia.example | +55 (11) 5000-4001"), Steps.rows(choice));
            SwipeMenuListView list = choice.findViewById(R.id.listView);
            // The swipe menu has two buttons. Index 1 is the map, which has no location for this
            // unit, and index 0 is the call, which starts a dial intent.
            list.smoothOpenMenu(0);
            list.getOpenMenuView().getChildAt(1).performClick();
            assertEquals("Localização não disponível para esta unidade.", Steps.alert());
            list.smoothOpenMenu(0);
            list.getOpenMenuView().getChildAt(0).performClick();
            Intent dial = shadowOf(choice).getNextStartedActivity();
            // The dialled number drops the formatting shown in the row and keeps only the plus
            // sign and the digits.
            assertEquals("+551150004001", dial.getData().getSchemeSpecificPart());
            Steps.tapRow(choice, "Hospital Santa Luzia");
            assertEquals("Hospital Santa Luzia", Steps.text(Host.next(choice), R.id.txt_top_scheduled));
        } finally {
            Steps.offersScheduling("HC01", true);
        }
    }

    @Test
    public void aMobileCallCentreNumberIsShownWhole() throws Exception {
        Steps.offersScheduling("HC01", false);
        // An 11-digit call-centre number is shown split 5+4 after the area code, whereas the
        // 10-digit number restored in finally is shown split 4+4.
        Steps.hospital("HSL02", "foneCallCenter", "11950004001");
        try {
            Activity choice = Steps.fromMenu(R.id.menu_clinic);
            assertEquals(Arrays.asList("Hospital Santa Luzia | agenda@santaluzia.example | +55 (11) 95000-4001"), Steps.rows(choice));
        } finally {
            Steps.hospital("HSL02", "foneCallCenter", "1150004001");
            Steps.offersScheduling("HC01", true);
        }
    }

    @Test
    public void theAppsHospitalTakenAtOnceIsLeftOutOfTheWayBack() throws Exception {
        // With no scheduling changes, the list screen is expected to take the app's own hospital
        // by itself and finish.
        Activity choice = Steps.fromMenu(R.id.menu_clinic);
        // Coming back to it would list the hospitals again and take the app's own at once once more.
        assertTrue(choice.isFinishing());
        // The screen the list started is the hospital's scheduling screen, so the user lands there
        // directly.
        assertEquals("Hospital Central", Steps.text(Host.next(choice), R.id.txt_top_scheduled));
    }
}
