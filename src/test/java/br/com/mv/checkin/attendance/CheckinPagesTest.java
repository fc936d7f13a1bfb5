/*
 * Covers the paged check-in details screen: cancelling from its menu, calling and mapping the
 * shown page's unit, opening without an agenda user, and calling while the list reloads. open
 * starts the screen with a record id as the current-check-in extra. page builds the view for a
 * position straight from the pager's adapter, and find scans the pages for a text such as a
 * locator, returning -1 when none shows it. Cancelling drops a page only after a reload, so tests
 * wait with Host.until for the page count or the find result to change. The three helpers are
 * package-visible statics.
 */
package br.com.mv.checkin.attendance;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.components.CompleteItemListView;
import br.com.mv.checkin.activities.screens.CheckinWithPaginationScreenActivity;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.model.schedule.ScheduleUser;
import br.com.mv.checkin.start.Host;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckinPagesTest {

    @Test
    public void showsTheTappedOneCallsAndMapsItsUnitAndCancelsFromTheMenu() throws Exception {
        Session.loginDemo();
        JSONObject checkin = Made.checkin(null, null);
        long appointment = Made.appointment(302, 101, false).getLong("id");
        CheckinWithPaginationScreenActivity screen = open(String.valueOf(appointment));
        ViewPager pager = screen.findViewById(R.id.view_pager_checkin);
        // The page count before any cancel, so the drop by one can be checked.
        int pages = pager.getAdapter().getCount();

        // With the appointment's page shown, the delete menu item cancels it once the dialog is
        // confirmed.
        shadowOf(screen).clickMenuItem(R.id.delete_checkin);
        Made.answer(BUTTON_POSITIVE);
        assertEquals("CANCELADO", Made.appointmentStatus(appointment));
        assertTrue(Host.until(() -> pager.getAdapter().getCount() == pages - 1));

        // Moves to the check-in's page by its locator, because positions shift as pages are
        // removed.
        pager.setCurrentItem(find(pager, checkin.getString("locator")));
        screen.findViewById(R.id.checkin_unit_call).performClick();
        assertEquals("+551131002000", shadowOf(screen).getNextStartedActivity().getData().getSchemeSpecificPart());
        screen.findViewById(R.id.checkin_unit_map).performClick();
        // The map action passes the unit as a serializable item; its title is checked, and its
        // latitude to within 1e-6.
        CompleteItemListView item = (CompleteItemListView) shadowOf(screen).getNextStartedActivity().getSerializableExtra("item");
        assertEquals("Pronto Atendimento Vila Mariana", item.getTitle());
        assertEquals(-23.5893, item.getLa(), 1e-6);
        shadowOf(screen).clickMenuItem(R.id.delete_checkin);
        Made.answer(BUTTON_POSITIVE);
        assertEquals("CANCELED", Made.checkinStatus(checkin.getLong("id")));
        // Waits until no page shows the cancelled check-in's locator.
        assertTrue(Host.until(() -> find(pager, checkin.getString("locator")) == -1));
    }

    @Test
    public void showsTheTappedCheckinWithoutAnAgendaAccount() throws Exception {
        Session.loginDemo();
        JSONObject first = Made.checkin(null, null);
        // A second check-in, so the pager holds more than one page and opening on the tapped one
        // is a real choice.
        Made.checkin(LocalCheckinTest.UNIMED, LocalCheckinTest.UNIMED_CARD);
        ScheduleUser agendaUser = ScheduleManager.getInstance().scheduleUser;
        // The agenda user is cleared only while the screen starts and is restored right after.
        ScheduleManager.getInstance().scheduleUser = null;
        ViewPager pager = open(first.getString("id")).findViewById(R.id.view_pager_checkin);
        ScheduleManager.getInstance().scheduleUser = agendaUser;
        assertTrue(Made.texts(page(pager, pager.getCurrentItem())).contains(first.getString("locator")));
    }

    @Test
    public void callActsOnTheShownPageWhileTheListReloadsOnReturn() throws Exception {
        Session.loginDemo();
        JSONObject checkin = Made.checkin(null, null);
        // Built without an id extra; the check-in's page is then found by its locator.
        ActivityController<CheckinWithPaginationScreenActivity> controller = Robolectric.buildActivity(
                CheckinWithPaginationScreenActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                        CheckinWithPaginationScreenActivity.class)).setup();
        Host.settle();
        CheckinWithPaginationScreenActivity screen = controller.get();
        ViewPager pager = screen.findViewById(R.id.view_pager_checkin);
        pager.setCurrentItem(find(pager, checkin.getString("locator")));

        // Back on the screen, the call is tapped before the reloaded list comes back.
        controller.pause().resume();
        screen.findViewById(R.id.checkin_unit_call).performClick();
        // The call still uses the unit of the page shown, and this is asserted before settling.
        assertEquals("+551131002000", shadowOf(screen).getNextStartedActivity().getData().getSchemeSpecificPart());
        // Lets the reload finish before the test ends.
        Host.settle();
    }

    /**
     * The id is passed as a String extra, the same form the attendance list sends for an
     * appointment.
     */
    static CheckinWithPaginationScreenActivity open(String id) {
        return Host.start(CheckinWithPaginationScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckinWithPaginationScreenActivity.class)
                        .putExtra(CheckinWithPaginationScreenActivity.CURRENT_CHECKIN_VARIABLE, id));
    }

    /** The page that the pager shows at the position. */
    static View page(ViewPager pager, int position) {
        // instantiateItem builds the page into a throwaway FrameLayout, so reading a page does not
        // depend on which pages the pager currently holds.
        return (View) pager.getAdapter().instantiateItem(new FrameLayout(pager.getContext()), position);
    }

    /** The position of the page that shows the text, or -1. */
    static int find(ViewPager pager, String text) {
        // The adapter count is read on every pass, and the first matching page is returned.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (Made.texts(page(pager, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }
}
