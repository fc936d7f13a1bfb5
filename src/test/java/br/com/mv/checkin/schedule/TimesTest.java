/*
 * Tests the free-times list of a consultation. It checks that the list shows units, that the day
 * moves with the previous and next buttons and through a calendar picker, and that a time on a
 * later day books that day. It also checks that a service dropped from the server gives an error
 * and an empty list. Expected header texts are built with SimpleDateFormat in the default locale
 * from a Calendar that starts at today and is moved along with the screen.
 */
package br.com.mv.checkin.schedule;

import android.app.Activity;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.marcohc.robotocalendar.RobotoCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.screens.ConfirmConsultationActivity;
import br.com.mv.checkin.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimesTest {

    @Test
    public void freeTimesGoByDayAndByCalendarAndALaterDaysTimeIsBooked() throws Exception {
        Activity list = Steps.freeTimes(Steps.consultation("Cardiologia"));
        // The pattern must match the screen's header text exactly, in the same locale, for the
        // equality checks below to hold.
        SimpleDateFormat header = new SimpleDateFormat("EEEE, dd 'de' MMMM 'de' yyyy");
        Calendar day = Calendar.getInstance();
        String rows = Steps.rows(list).toString();
        // No loading dialog may remain once the list has been built.
        assertFalse(Steps.loading());
        assertTrue(rows, rows.contains("Hospital Central - Paulista") && rows.contains("Hospital Central - Vila Mariana"));

        // Previous on today leaves the header at today, so the list never steps into the past;
        // next then moves it exactly one day.
        list.findViewById(R.id.prev_date_button).performClick();
        assertEquals(header.format(day.getTime()), Steps.text(list, R.id.current_date_textview));
        list.findViewById(R.id.next_date_button).performClick();
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(header.format(day.getTime()), Steps.text(list, R.id.current_date_textview));

        list.findViewById(R.id.current_date_textview).performClick();
        Activity calendar = Steps.picker(list);
        RobotoCalendarView month = calendar.findViewById(R.id.robotoCalendarPicker);
        // Moves two more days ahead, three from today. If today is the 29th of a 30-day month,
        // that lands on the 2nd of the next month, so the calendar's right button must show that
        // month before getDayView can find the day.
        day.add(Calendar.DAY_OF_MONTH, 2);
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            month.getRightButtonView().performClick();
        }
        // The target day must show as activated in the calendar before it is tapped.
        assertTrue(month.getDayView(day.get(Calendar.DAY_OF_MONTH)).isActivated());
        month.getDayView(day.get(Calendar.DAY_OF_MONTH)).performClick();
        // The calendar's result is handed back, and the header must then show the chosen day.
        Steps.back(list, calendar);
        assertEquals(header.format(day.getTime()), Steps.text(list, R.id.current_date_textview));

        // The chosen day lists its own times, though the days before it have free times too.
        assertFalse(Steps.chip(list, 0).getText().toString().contains("/"));
        // The chip has no "/", so it is a time rather than a day chip, and firstTime taps it
        // straight away.
        Activity review = Steps.firstTime(list);
        assertEquals(ConfirmConsultationActivity.class, review.getClass());
        ((Spinner) review.findViewById(R.id.consultation_types_spinner)).setSelection(1);
        review.findViewById(R.id.confirm_button).performClick();
        Host.settle();
        String when = Steps.text(Host.next(review), R.id.dialog_appointment_date);
        // The success date must hold the chosen day as dd/MM/yyyy, which shows that the later day
        // was booked and not today.
        assertTrue(when, when.contains(new SimpleDateFormat("dd/MM/yyyy").format(day.getTime())));
    }

    @Test
    public void aServiceTheServerNoLongerOffersGivesAnErrorAndNoTimes() throws Exception {
        Activity consult = Steps.consultation("Cardiologia");
        // The service list of the server's scheduling seed is shared and mutable, and changing it
        // changes what the server answers.
        JsonArray services = Steps.seed("items");
        // The first seeded service is removed after the screen has chosen its service, so the
        // search asks for a service the server no longer has.
        JsonElement cardiology = services.remove(0);
        try {
            Activity list = Steps.freeTimes(consult);
            assertEquals("Ocorreu um erro inesperado. Tente novamente.", Steps.alert());
            assertFalse(Steps.loading());
            // After the error, the list must have no rows and no loading dialog.
            assertEquals(Collections.emptyList(), Steps.rows(list));
        } finally {
            // Restores the entry at index 0 through Gson's list view of the array, which writes
            // into the array, so later tests see the seed unchanged.
            services.asList().add(0, cardiology);
        }
    }
}
