/*
 * Follows an open check-in from the make-check-in screen into its confirmation, where the unit is
 * called, mapped and the check-in cancelled. It also checks that a place passed at launch is shown
 * without waiting. Actions are observed through the activities they start, and the cancel is
 * confirmed through Made.answer before the status is read back from the server. The confirmation
 * screen closes on a delay after a cancel, so the test advances the main looper's clock instead of
 * settling.
 */
package br.com.mv.checkin.attendance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.ConfirmCheckinActivity;
import br.com.mv.checkin.activities.informations.FilterUnitsByHealthPlanInformationActivity;
import br.com.mv.checkin.activities.screens.MakeCheckinActivity;
import br.com.mv.checkin.start.Host;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfirmCheckinTest {

    @Test
    public void confirmationShowsTheOpenCheckinsPlaceCallsAndMapsItsUnitCancelsItAndCloses() throws Exception {
        Session.loginDemo();
        long checkin = Made.checkin(null, null).getLong("id");
        MakeCheckinActivity make = Host.start(MakeCheckinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MakeCheckinActivity.class));
        // The user image is drawn as a bitmap 200 pixels wide.
        assertEquals(200, ((BitmapDrawable) ((ImageView) make.findViewById(R.id.userImage)).getDrawable()).getBitmap().getWidth());
        // Tapping the current QR code opens the confirmation for the open check-in.
        make.findViewById(R.id.current_qrcode).performClick();
        Activity confirm = Host.next(make);
        assertEquals(ConfirmCheckinActivity.class, confirm.getClass());
        assertTrue(Host.texts(confirm).contains("Pronto Atendimento Vila Mariana"));

        confirm.findViewById(R.id.goto_calling_btn).performClick();
        assertEquals("+551131002000", shadowOf(confirm).getNextStartedActivity().getData().getSchemeSpecificPart());
        confirm.findViewById(R.id.goto_map_btn).performClick();
        // The map intent is a geo URI with latitude and longitude printed to six decimals.
        assertEquals("geo:-23.589300,-46.634300", shadowOf(confirm).getNextStartedActivity().getDataString());
        confirm.findViewById(R.id.cancel_checkin).performClick();
        Made.answer(BUTTON_POSITIVE);
        assertEquals("CANCELED", Made.checkinStatus(checkin));
        // The screen is still open right after the cancel and is finishing only after ten seconds
        // of main looper time, so the close is delayed, not immediate.
        assertFalse(confirm.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(confirm.isFinishing());

        // The health plan filter information screen is started on its own and must show its title
        // text.
        Activity information = Host.start(FilterUnitsByHealthPlanInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FilterUnitsByHealthPlanInformationActivity.class));
        assertTrue(Host.texts(information).contains("Filtro de unidades por convênio"));
    }

    @Test
    public void thePlaceGivenAtLaunchIsShownAtOnce() throws Exception {
        Session.loginDemo();
        // Only setup runs before the assertion, so the place from the local extra must be on
        // screen without any settling.
        Activity confirm = Robolectric.buildActivity(ConfirmCheckinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConfirmCheckinActivity.class)
                        .putExtra("local", "Hospital Central")).setup().get();
        assertEquals("Hospital Central", ((TextView) confirm.findViewById(R.id.confirm_checkin_local)).getText().toString());
        // Lets any work the screen started finish before the test ends.
        Host.settle();
    }
}
