/*
 * Works the attendance list's swipe menu and its canceled tab, using a check-in and appointments
 * made through Made after a demo login. Rows are located by record id with Made.row, which gives
 * -1 when the record is not listed. Cancellations are confirmed with Made.answer, and statuses are
 * then read back from the server. Check-ins and appointments report cancellation with different
 * words, CANCELED and CANCELADO. An appointment inside its unit's cancellation window stays
 * AGENDADO, and the reason is shown.
 */
package br.com.mv.checkin.attendance;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.screens.AttendanceActivity;
import br.com.mv.checkin.activities.screens.CheckinWithPaginationScreenActivity;
import br.com.mv.checkin.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    @Test
    public void cancelsACheckinAndAnAppointmentFromTheSwipeMenuAndOpensDetails() throws Exception {
        Session.loginDemo();
        long checkin = Made.checkin(null, null).getLong("id");
        long appointment = Made.appointment(302, 101, false).getLong("id");
        AttendanceActivity screen = Host.start(AttendanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttendanceActivity.class));
        SwipeMenuListView open = screen.findViewById(R.id.listViewScheduled);

        // Tapping the appointment row opens the paged details screen with the appointment id as a
        // string extra.
        open.performItemClick(null, Made.row(open, appointment), 0);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckinWithPaginationScreenActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(String.valueOf(appointment), details.getStringExtra("CURRENT_CHECKIN_VARIABLE"));

        // Child 0 of the open swipe menu is the cancel action; the check-in's cancel is confirmed
        // with the positive button.
        open.smoothOpenMenu(Made.row(open, checkin));
        open.getOpenMenuView().getChildAt(0).performClick();
        Made.answer(DialogInterface.BUTTON_POSITIVE);
        // The appointment is cancelled the same way, and the settle lets both cancellations finish
        // before the lists are read.
        open.smoothOpenMenu(Made.row(open, appointment));
        open.getOpenMenuView().getChildAt(0).performClick();
        Host.settle();

        assertEquals(-1, Made.row(open, checkin));
        assertEquals(-1, Made.row(open, appointment));
        assertEquals("CANCELED", Made.checkinStatus(checkin));
        assertEquals("CANCELADO", Made.appointmentStatus(appointment));
        ((TabHost) screen.findViewById(R.id.tabHost)).setCurrentTab(1);
        Host.settle();
        ListView finished = screen.findViewById(R.id.listViewCanceled);
        assertTrue(Made.row(finished, checkin) >= 0 && Made.row(finished, appointment) >= 0);

        // The appointment's row, reused for the check-in, keeps no cancellation line of it.
        View row = finished.getAdapter().getView(Made.row(finished, appointment), null, finished);
        // The row's texts serve as the assertion message, so a failure shows what the row held.
        assertTrue(Made.texts(row).toString(), Made.texts(row).toString().contains("Desmarcado em"));
        // The appointment's row is passed as convertView, so the adapter has to rebind it for the
        // check-in.
        row = finished.getAdapter().getView(Made.row(finished, checkin), row, finished);
        assertFalse(Made.texts(row).toString(), Made.texts(row).toString().contains("Desmarcado em"));
    }

    @Test
    public void anAppointmentTooCloseToCancelStaysAndTheReasonShows() throws Exception {
        Session.loginDemo();
        // Hospital Santa Luzia takes cancellations up to 24 h before; its soonest free time is within a day.
        long appointment = Made.appointment(322, 102, true).getLong("id");
        AttendanceActivity screen = Host.start(AttendanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttendanceActivity.class));
        SwipeMenuListView open = screen.findViewById(R.id.listViewScheduled);
        open.smoothOpenMenu(Made.row(open, appointment));
        open.getOpenMenuView().getChildAt(0).performClick();
        Host.settle();

        // The text Made.answer returns must include the reason, and after confirming, the
        // appointment is still scheduled.
        assertTrue(Made.answer(DialogInterface.BUTTON_POSITIVE).contains(screen.getString(R.string.error_is_check_schedule_attendance)));
        assertEquals("AGENDADO", Made.appointmentStatus(appointment));
    }
}
