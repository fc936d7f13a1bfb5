package br.com.mv.checkin.schedule;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.activities.screens.AttendanceActivity;
import br.com.mv.checkin.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    @Test
    public void reviewAsksTheTypeAndBooksTheConsultationOnTheServer() throws Exception {
        Activity review = Steps.firstTime(Steps.freeTimes(Steps.consultation("Cardiologia")));
        System.out.println("REVIEW " + Host.texts(review));
        assertTrue(Host.texts(review).containsAll(Arrays.asList("Cardiologia", "Dr. Ricardo Almeida", "Maria Souza")));
        review.findViewById(R.id.confirm_button).performClick();
        assertEquals("Selecione o tipo de consulta.", Steps.alert());
        ((Spinner) review.findViewById(R.id.consultation_types_spinner)).setSelection(1);
        review.findViewById(R.id.confirm_button).performClick();
        Host.settle();

        Activity success = Host.next(review);
        System.out.println("SUCCESS " + (success == null ? null : Host.texts(success)));
        assertTrue(Host.texts(success).containsAll(Arrays.asList("Consulta agendada com sucesso!", "Cardiologia", "Maria Souza")));
        shadowOf(success).clickMenuItem(R.id.action_confirm);
        Intent next = shadowOf(success).getNextStartedActivity();
        System.out.println("NEXT " + next);
        Activity attendances = Host.start(AttendanceActivity.class, new Intent(RuntimeEnvironment.getApplication(), AttendanceActivity.class));
        System.out.println("ATT " + Steps.rows(attendances));
    }
}
