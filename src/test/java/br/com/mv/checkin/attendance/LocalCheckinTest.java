package br.com.mv.checkin.attendance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.activities.screens.LocalAreaListActivity;
import br.com.mv.checkin.activities.screens.LocalCheckinActivity;
import br.com.mv.checkin.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalCheckinTest {

    @Test
    public void checkinCancelsTheOpenOneOfTheCardAndShowsTheNewTicket() throws Exception {
        System.out.println(System.currentTimeMillis() + " START");
        Session.loginDemo();
        System.out.println(System.currentTimeMillis() + " LOGGED");
        JSONObject open = Made.checkin("4567891", "00012345678901234");
        Activity screen = reachCheckin("Pronto-Socorro Adulto", "Pronto Atendimento Vila Mariana", "Unimed Paulistana");
        System.out.println(System.currentTimeMillis() + " SCREEN " + screen + " " + Host.texts(screen));
        Made.answer(DialogInterface.BUTTON_POSITIVE);
        Made.answer(DialogInterface.BUTTON_POSITIVE);
        System.out.println(System.currentTimeMillis() + " ANSWERED");
        List<String> texts = Host.texts(screen);
        System.out.println("TICKET " + texts);
        assertEquals("CANCELED", Made.checkinStatus(open.getLong("id")));
        Host.until(() -> ((ImageView) screen.findViewById(R.id.current_qrcode)).getDrawable() != null);
        shadowOf(screen).clickMenuItem(R.id.action_confirm);
        Intent next = shadowOf(screen).getNextStartedActivity();
        System.out.println("NEXT " + next + " finishing " + screen.isFinishing());
    }

    /** Goes from the urgency services through the units and the plans to the check-in screen, as a person taps. */
    static Activity reachCheckin(String service, String unit, String plan) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-23.5614);
        here.setLongitude(-46.6559);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Activity screen = Host.start(LocalAreaListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalAreaListActivity.class));
        for (String row : new String[]{service, unit, plan}) {
            System.out.println(System.currentTimeMillis() + " AT " + screen.getClass().getSimpleName() + " " + Host.texts(screen));
            Made.tap((ListView) screen.findViewById(R.id.listView), row);
            screen = Host.next(screen);
        }
        return screen;
    }
}
