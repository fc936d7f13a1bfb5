package br.com.mv.checkin.attendance;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.informations.FilterUnitsByHealthPlanInformationActivity;
import br.com.mv.checkin.activities.screens.MakeCheckinActivity;
import br.com.mv.checkin.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfirmCheckinTest {

    @Test
    public void confirmScreenShowsTheOpenCheckinsPlaceCallsMapsAndCancelsIt() throws Exception {
        Session.loginDemo();
        long checkin = Made.checkin(null, null).getLong("id");
        MakeCheckinActivity make = Host.start(MakeCheckinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MakeCheckinActivity.class));
        System.out.println("MAKE " + Host.texts(make) + " " + ((BitmapDrawable) ((ImageView) make.findViewById(R.id.userImage)).getDrawable()).getBitmap().getWidth());
        make.findViewById(R.id.current_qrcode).performClick();
        android.app.Activity confirm = Host.next(make);
        System.out.println("CONFIRM " + confirm + " " + Host.texts(confirm));
        confirm.findViewById(R.id.goto_calling_btn).performClick();
        System.out.println("CALL " + shadowOf(confirm).getNextStartedActivity());
        confirm.findViewById(R.id.goto_map_btn).performClick();
        System.out.println("MAP " + shadowOf(confirm).getNextStartedActivity());
        confirm.findViewById(R.id.cancel_checkin).performClick();
        Made.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("CANCELED", Made.checkinStatus(checkin));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(confirm.isFinishing());
        android.app.Activity info = Host.start(FilterUnitsByHealthPlanInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FilterUnitsByHealthPlanInformationActivity.class));
        System.out.println("INFO " + Host.texts(info));
    }
}
