/*
 * Robolectric tests of the scheduling choices: picking doctor, service, health plan and unit for a
 * consultation or an exam, the option picker with blocked entries, and recovery when the exam list
 * request is refused. They drive the screens through the Steps helpers. Results are read both from
 * the screen's labels and from ScheduleManager's shared current selection.
 */
package br.com.mv.checkin.schedule;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import br.com.mv.checkin.R;
import br.com.mv.checkin.controllers.AbstractController;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChoicesTest {

    @Test
    public void consultationTakesDoctorServiceFoundByNameCardAndUnit() throws Exception {
        // An exception on an OkHttp thread would end the app on a phone: each one is recorded.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // The default handler is swapped so that exceptions thrown on background threads during
        // the flow are collected instead of ending the run. The old handler is restored in
        // finally, before the list is checked, so later tests keep it even when the flow throws.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            takeDoctorServiceCardAndUnit();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), uncaught);
    }

    private static void takeDoctorServiceCardAndUnit() throws Exception {
        Activity consult = Host.next(Steps.fromMenu(R.id.menu_clinic));
        Steps.choose(consult, R.id.menu_doctor, "Dra. Fernanda Costa");
        consult.findViewById(R.id.menu_specialist).performClick();
        Host.settle();
        Activity services = Steps.picker(consult);
        ((EditText) services.findViewById(R.id.filter)).setText("orto");
        // The filter "orto" should leave exactly one row. Host.until waits for that instead of
        // reading the list before filtering ends.
        Host.until(() -> Steps.rows(services).size() == 1);
        Steps.tapRow(services, "Ortopedia");
        Steps.back(consult, services);
        // Back on the consultation screen, no request may still be shown as loading before the
        // next choices are made.
        assertFalse(Steps.loading());
        Steps.choose(consult, R.id.menu_healthplan, "Unimed Paulistana");
        Steps.choose(consult, R.id.menu_unit, "Hospital Central - Vila Mariana");
        consult.findViewById(R.id.linear_later_client).performClick();

        assertEquals(Arrays.asList("Hospital Central", "Ortopedia", "Unimed Paulistana", "Dra. Fernanda Costa",
                "Hospital Central - Vila Mariana"), Arrays.asList(Steps.text(consult, R.id.txt_top_scheduled),
                Steps.text(consult, R.id.specialist_choose), Steps.text(consult, R.id.healthplan_choose),
                Steps.text(consult, R.id.doctor_choose), Steps.text(consult, R.id.unit_choose)));
        // The chosen health plan must be recorded with id 101 in the shared ScheduleManager, not
        // only shown as text.
        assertEquals(101, ScheduleManager.getInstance().getCurrentInsurance().getId());
        // The app is made for one hospital (R.string.client_key), so there is no other to go back to.
        assertFalse(consult.isFinishing());
    }

    @Test
    public void examTakesTypeExamCardAndUnit() throws Exception {
        Activity exam = Steps.exam();
        assertFalse(Steps.loading());
        Steps.choose(exam, R.id.menu_healthplan, "Unimed Paulistana");
        Steps.choose(exam, R.id.menu_unit, "Hospital Central - Paulista");

        assertEquals(Arrays.asList("Hospital Central", "Ultrassonografia de abdome total", "Unimed Paulistana",
                "Hospital Central - Paulista"), Arrays.asList(Steps.text(exam, R.id.txt_top_scheduled_exam),
                Steps.text(exam, R.id.specialist_choose), Steps.text(exam, R.id.healthplan_choose), Steps.text(exam, R.id.unit_choose)));
        // The unit pick is likewise stored, here with id 201.
        assertEquals(201, ScheduleManager.getInstance().getCurrentUnit().getId());
    }

    @Test
    public void aRefusedExamListLeavesTheExamScreensRowsUsable() throws Exception {
        Activity exam = Host.next(Steps.fromMenu(R.id.menu_agenda));
        // The agenda no longer takes the session's token.
        AbstractController.accessToken = "expired";
        // Choosing the exam now meets a refused request. Afterwards the loading state must end and
        // both rows must stay enabled, so the user can try again or pick another plan.
        exam.findViewById(R.id.menu_exam).performClick();
        Host.settle();

        assertFalse(Steps.loading());
        assertTrue(exam.findViewById(R.id.menu_exam).isEnabled());
        assertTrue(exam.findViewById(R.id.menu_healthplan).isEnabled());
    }

    @Test
    public void pickerShowsBlockedOptionsWithTheirMessageAndReturnsTheChosenOne() throws Exception {
        Activity consult = Host.next(Steps.fromMenu(R.id.menu_clinic));
        consult.findViewById(R.id.menu_specialist).performClick();
        Host.settle();
        Activity picker = Steps.picker(consult);

        // A blocked option is listed with its message after " | ".
        assertEquals(Arrays.asList("Cardiologia", "Clínica Médica",
                "Dermatologia | Agendamento de Dermatologia apenas pela central: (11) 3100-1001.", "Ortopedia"),
                Steps.rows(picker));
        // Tapping the blocked option must leave the picker open. Tapping an allowed one sets
        // SELECTED_DATA_ID to its id, 301 for the first entry, and its name then appears in the
        // caller's label.
        Steps.tapRow(picker, "Dermatologia");
        assertFalse(picker.isFinishing());
        Steps.tapRow(picker, "Cardiologia");
        assertEquals("301", shadowOf(picker).getResultIntent().getStringExtra("SELECTED_DATA_ID"));
        Steps.back(consult, picker);
        assertEquals("Cardiologia", Steps.text(consult, R.id.specialist_choose));
    }
}
