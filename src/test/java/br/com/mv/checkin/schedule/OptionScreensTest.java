package br.com.mv.checkin.schedule;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.screens.ConsultationScheduleScreenActivity;
import br.com.mv.checkin.activities.screens.ExamScheduleScreenActivity;
import br.com.mv.checkin.activities.screens.ScheduledEventsDoctorOptionActivity;
import br.com.mv.checkin.activities.screens.ScheduledEventsHealthPlanOptionActivity;
import br.com.mv.checkin.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class OptionScreensTest {

    static <T extends Activity> T open(Class<T> screen) {
        Host.boot();
        return Host.start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    @Test
    public void consultationAndExamOptionFieldsTakeWhatTheirPickersListed() throws Exception {
        Activity consultation = open(ConsultationScheduleScreenActivity.class);
        Steps.choose(consultation, R.id.option_1, "Cardiologia");
        Steps.choose(consultation, R.id.option_5, "Camila Torres Mendes");
        Activity exam = open(ExamScheduleScreenActivity.class);
        Steps.choose(exam, R.id.option_1, "Glicemia de jejum");

        assertEquals(Arrays.asList("Cardiologia", "Camila Torres Mendes", "Glicemia de jejum"),
                Arrays.asList(Steps.text(consultation, R.id.option_1), Steps.text(consultation, R.id.option_5),
                        Steps.text(exam, R.id.option_1)));
    }

    @Test
    public void doctorAndPlanOptionScreensOpenWithTheirLists() {
        assertNotNull(open(ScheduledEventsDoctorOptionActivity.class).findViewById(R.id.listView));
        assertNotNull(open(ScheduledEventsHealthPlanOptionActivity.class).findViewById(R.id.listView));
    }
}
