/*
 * Drives the urgency check-in flow on Robolectric the way a person taps through it, then checks
 * the server's side through Made's HTTP helpers. Each test logs the demo user in first, because
 * Made's calls send the access token that login stores. The first test plants an open check-in for
 * the card. It expects the screen to warn about it, cancel it, make a new one and show its ticket.
 * The second expects a plan the server refuses to show the server's reason and leave no open
 * check-in.
 */
package br.com.mv.checkin.attendance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.screens.LocalAreaListActivity;
import br.com.mv.checkin.start.Host;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalCheckinTest {

    /**
     * Plan type code and card number that the server queries use; they have to belong to the plan
     * that the first test taps by name, or opened() would not find the check-in the screen made.
     */
    static final String UNIMED = "4567891", UNIMED_CARD = "00012345678901234";

    @Test
    public void cancelsTheOpenCheckinOfTheCardMakesTheNewOneAndShowsItsTicket() throws Exception {
        Session.loginDemo();
        // Made.checkin cancels any check-in already open for this card before creating one, so
        // exactly one is open when the screen starts; its id is kept to read its status
        // afterwards.
        long open = Made.checkin(UNIMED, UNIMED_CARD).getLong("id");
        final Activity screen = reachCheckin("Unimed Paulistana");
        // answer returns the dialog's texts read before its button is tapped, so the first dialog
        // must be the warning about an open check-in; a second dialog follows and is accepted too.
        assertTrue(Made.answer(BUTTON_POSITIVE).contains(screen.getString(R.string.alert_exist_checkin_open)));
        Made.answer(BUTTON_POSITIVE);

        // The old check-in is cancelled, not removed, so the server still lists it with its
        // status.
        assertEquals("CANCELED", Made.checkinStatus(open));
        JSONArray made = Made.opened(UNIMED, UNIMED_CARD);
        // Only the new check-in is open, so index 0 gives the locator the screen must show.
        assertEquals(1, made.length());
        assertTrue(Host.texts(screen).containsAll(Arrays.asList("Pronto Atendimento Vila Mariana", "Plano: Unimed Paulistana",
                "Localizador: " + made.getJSONObject(0).getString("locator"), "Serviço: Pronto-Socorro Adulto", "Confirmar")));
        // The QR code is set after other work, so each poll advances the main looper by 250 ms
        // until the image has a drawable or Host.until gives up.
        assertTrue(Host.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ((ImageView) screen.findViewById(R.id.current_qrcode)).getDrawable() != null;
        }));
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_confirm));
    }

    @Test
    public void aCheckinTheServerRefusesShowsItsReasonAndOpensNone() throws Exception {
        Session.loginDemo();
        reachCheckin("SulAmérica Saúde");
        Made.answer(BUTTON_POSITIVE);
        // The second dialog carries the server's refusal text.
        assertTrue(Made.answer(BUTTON_POSITIVE).contains("O plano SulAmérica Saúde não é aceito nesta unidade."));
        assertEquals(0, Made.opened("6246001", "88877766655544").length());
    }

    /** Goes from the urgency services through the units and the plans to the check-in screen, as a person taps. */
    static Activity reachCheckin(String plan) {
        // Granting both location permissions up front keeps the list screen from asking for them
        // mid-test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Set as the last known network fix so the screen reads this position instead of having
        // none.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-23.5614);
        here.setLongitude(-46.6559);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Activity screen = Host.start(LocalAreaListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalAreaListActivity.class));
        // Service, unit and plan are tapped in that order; each tap starts the next activity and
        // Host.next moves to it, so the returned screen is the one the plan tap opened.
        for (String row : new String[]{"Pronto-Socorro Adulto", "Pronto Atendimento Vila Mariana", plan}) {
            Made.tap((ListView) screen.findViewById(R.id.listView), row);
            screen = Host.next(screen);
        }
        return screen;
    }
}
