/*
 * Robolectric tests check three things: the consultation and exam scheduling screens fill their
 * option fields from their pickers, the option picker narrows a search by its typed text and keeps
 * that text when it loads the next page, and the doctor and health-plan option screens build their
 * list views. Screens are started directly with explicit intents. Choices go through the shared
 * Steps helpers, which tap a field, open the picker the screen started for a result, tap the
 * matching row and hand the result back. The picker test fills a static controller field by
 * reflection and resets it in a finally block, because a static value would otherwise carry into
 * later tests.
 */
package br.com.mv.checkin.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.screens.ConsultationScheduleScreenActivity;
import br.com.mv.checkin.activities.screens.ExamScheduleScreenActivity;
import br.com.mv.checkin.activities.screens.ScheduledEventsDoctorOptionActivity;
import br.com.mv.checkin.activities.screens.ScheduledEventsHealthPlanOptionActivity;
import br.com.mv.checkin.activities.screens.SelectOptionActivity;
import br.com.mv.checkin.controllers.HealthPlanController;
import br.com.mv.checkin.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionScreensTest {

    /**
     * Host.boot runs on each call, so a test that opens two screens boots twice before starting
     * each one; the intent carries no extras, so each screen opens in its plain state.
     */
    static <T extends Activity> T open(Class<T> screen) {
        Host.boot();
        return Host.start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    @Test
    public void consultationAndExamOptionFieldsTakeWhatTheirPickersListed() throws Exception {
        // The consultation screen is read only after the exam screen has been opened and used, so
        // its chosen values must outlast another screen starting.
        Activity consultation = open(ConsultationScheduleScreenActivity.class);
        Steps.choose(consultation, R.id.option_1, "Cardiologia");
        Steps.choose(consultation, R.id.option_5, "Camila Torres Mendes");
        Activity exam = open(ExamScheduleScreenActivity.class);
        Steps.choose(exam, R.id.option_1, "Glicemia de jejum");

        // All three fields are compared in one list, so a failure shows every value side by side.
        assertEquals(Arrays.asList("Cardiologia", "Camila Torres Mendes", "Glicemia de jejum"),
                Arrays.asList(Steps.text(consultation, R.id.option_1), Steps.text(consultation, R.id.option_5),
                        Steps.text(exam, R.id.option_1)));
    }

    @Test
    public void pickerPagesASearchWithItsText() throws Exception {
        Session.loginDemo();
        // The field is static, so set(null, ...) fills it for every picker instance, and the
        // picker built next takes HealthPlanController as its source.
        Field controller = SelectOptionActivity.class.getDeclaredField("controller");
        controller.setAccessible(true);
        controller.set(null, HealthPlanController.getInstance());
        try {
            // The picker gets its starting rows as a JSON array of id/name objects, and the name
            // getHealthPlans in controllerMethod.
            Activity picker = Host.start(SelectOptionActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectOptionActivity.class)
                    .putExtra("DATA_VARIABLE", "[{\"id\":\"1\",\"name\":\"Unimed Paulistana\"},{\"id\":\"4\",\"name\":\"Amil\"}]")
                    .putExtra("controllerMethod", "getHealthPlans"));
            ((EditText) picker.findViewById(R.id.filter)).setText("Amil");
            // idleFor runs the main-looper tasks posted up to 500 ms ahead, so work the filter
            // schedules after the typing fires before the rows are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Host.settle();
            // The person scrolls to the end of the results, which asks for their next page.
            ListView list = picker.findViewById(R.id.listView);
            // The scroll listener is private, so it is read by reflection and driven directly; a
            // touch-scroll state and then onScroll with first row 0 and visible count equal to
            // total count report that the last row is on screen.
            Field listener = SelectOptionActivity.class.getDeclaredField("dataScrollListener");
            listener.setAccessible(true);
            AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) listener.get(picker);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            scroll.onScroll(list, 0, list.getCount(), list.getCount());
            Host.settle();

            List<String> rows = Steps.rows(picker);
            // The rows are the failure message, and the list must not be empty, because allMatch
            // alone is true for an empty list.
            assertTrue(rows.toString(), !rows.isEmpty() && rows.stream().allMatch(r -> r.contains("Amil")));
        } finally {
            // Runs even when an assertion fails, so the injected controller never leaks into other
            // tests.
            controller.set(null, null);
        }
    }

    @Test
    public void doctorAndPlanOptionScreensOpenWithTheirLists() {
        // Only checks that each screen inflates its list view after starting; the rows are not
        // read.
        assertNotNull(open(ScheduledEventsDoctorOptionActivity.class).findViewById(R.id.listView));
        assertNotNull(open(ScheduledEventsHealthPlanOptionActivity.class).findViewById(R.id.listView));
    }
}
