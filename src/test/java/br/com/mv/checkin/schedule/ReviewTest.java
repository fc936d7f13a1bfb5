/*
 * Tests the review screens that the free-times list leads to. The consultation review must require
 * a consultation type and keep it across a pause and resume; it must book once, and the same time
 * then reports itself as no longer free. The exam review must keep its questions across a pause
 * and resume, require the mandatory answers, warn on one answer and show instructions that must be
 * confirmed before it books. Each flow runs through the Steps helpers from the menu to the review.
 * After each click, Host.settle runs the pending work and Host.next takes up the screen that the
 * step started.
 */
package br.com.mv.checkin.schedule;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Arrays;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.screens.AttendanceActivity;
import br.com.mv.checkin.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    @Test
    public void reviewAsksTheTypeAndBooksTheConsultationOnTheServerOnce() throws Exception {
        Activity consult = Steps.consultation("Cardiologia");
        Steps.choose(consult, R.id.menu_unit, "Hospital Central - Paulista");
        // The first free time of the first row opens the review, so the tests do not depend on
        // which hours the server offers.
        Activity review = Steps.firstTime(Steps.freeTimes(consult));
        // The hour shown on the review is kept to compare with the success screen's date later.
        String hour = Steps.text(review, R.id.calendar_hour);
        assertTrue(Host.texts(review).containsAll(Arrays.asList("Cardiologia", "Dr. Ricardo Almeida", "Maria Souza",
                "Hospital Central - Paulista", "Avenida Paulista, 1000 - Bela Vista")));
        // Confirming before a type is chosen must only raise the alert checked next, without
        // booking.
        review.findViewById(R.id.confirm_button).performClick();
        assertEquals("Selecione o tipo de consulta.", Steps.alert());
        ((Spinner) review.findViewById(R.id.consultation_types_spinner)).setSelection(1);
        // The person leaves the screen and comes back to it before confirming.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(review);
        // Pausing and resuming before the second confirm checks that the chosen type survives the
        // screen leaving and coming back.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(review);
        review.findViewById(R.id.confirm_button).performClick();
        Host.settle();

        // The success screen is the one the booking started.
        Activity success = Host.next(review);
        String when = Steps.text(success, R.id.dialog_appointment_date);
        // The date text ends in " - " followed by the reviewed hour, so the booking kept the time
        // that was tapped.
        assertTrue(when, when.endsWith(" - " + hour));
        assertTrue(Host.texts(success).containsAll(Arrays.asList("Consulta agendada com sucesso!", "Cardiologia",
                "Maria Souza", "Dr. Ricardo Almeida", "Hospital Central - Paulista")));
        // Its confirm action is the way back to the menu (navigateUpTo, which Robolectric leaves without effect).
        assertTrue(shadowOf(success).clickMenuItem(R.id.action_confirm));
        // A freshly started attendance screen must list the new booking among its scheduled rows.
        Activity attendances = Host.start(AttendanceActivity.class, new Intent(RuntimeEnvironment.getApplication(), AttendanceActivity.class));
        // Builds the booking as the attendance rows show it: it drops everything up to and
        // including the first ", " and turns " - " into a single space, so "W, D - H" becomes "D
        // H".
        String booked = when.substring(when.indexOf(", ") + 2).replace(" - ", " ");
        assertTrue(Steps.rows(attendances, R.id.listViewScheduled).toString(),
                Steps.rows(attendances, R.id.listViewScheduled).stream().anyMatch(r -> r.contains("Cardiologia") && r.contains(booked)));

        // A second confirm on the same review must fail on the server with the taken-time alert,
        // so the earlier confirm booked exactly once.
        review.findViewById(R.id.confirm_button).performClick();
        Host.settle();
        assertEquals("Este horário não está mais disponível.", Steps.alert());
    }

    @Test
    public void examReviewWantsHarmlessAnswersAndTheInstructionsRead() throws Exception {
        Activity exam = Steps.exam();
        Steps.choose(exam, R.id.menu_healthplan, "Unimed Paulistana");
        Activity review = Steps.firstTime(Steps.freeTimes(exam));
        ViewGroup questions = review.findViewById(R.id.questions_layout);
        // The number of questions before the pause is the baseline.
        int asked = questions.getChildCount();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(review);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(review);
        Host.settle();
        // Resuming must not build the questions a second time; an equal child count shows they
        // were not appended again.
        assertEquals(asked, questions.getChildCount());
        review.findViewById(R.id.confirm_button).performClick();
        // With no answers given, confirming only warns.
        assertEquals("Responda todas as perguntas obrigatórias.", Steps.alert());
        Steps.radio(review, "Sim").performClick();
        // A "Sim" answer to the question raises its own warning at once, before any confirm.
        assertTrue(Steps.alert().startsWith("Para gestantes o exame é agendado pela central."));
        // "Não" is the answer that lets the confirm go on to the instructions.
        Steps.radio(review, "Não").performClick();
        review.findViewById(R.id.confirm_button).performClick();
        // The instructions come in a custom dialog whose content view is read directly.
        assertEquals("Jejum de 8 horas. Beber 1 litro de água 1 hora antes do exame.",
                Steps.text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)));
        // Only the dialog's confirm button books; after settling, the success screen follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        Host.settle();

        assertEquals("Exame agendado com sucesso!", Steps.text(Host.next(review), R.id.dialog_main_message));
    }
}
