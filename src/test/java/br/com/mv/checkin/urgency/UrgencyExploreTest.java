package br.com.mv.checkin.urgency;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.start.Host;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrgencyExploreTest {
    @Test
    public void explore() throws Exception {
        Session.loginDemo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-23.5614); here.setLongitude(-46.6559);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        MenuActivity menu = Host.start(MenuActivity.class, new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
        System.out.println("MENU " + Host.texts(menu));
        menu.findViewById(R.id.menu_find).performClick();
        Activity areas = Host.next(menu);
        System.out.println("AREAS " + areas + " " + Host.texts(areas));
        ListView lv = (ListView) areas.findViewById(R.id.listView);
        shadowOf(lv).performItemClick(0);
        Activity units = Host.next(areas);
        System.out.println("UNITS " + units + " " + Host.texts(units));
        Activity n = Host.next(units);
        System.out.println("NEXT " + n + " " + (n == null ? "" : Host.texts(n)));
        System.out.println("SEL " + br.com.mv.checkin.activities.screens.LocalListActivity.selectedIndex + " " + br.com.mv.checkin.activities.screens.LocalListActivity.selectedName);
        ListView cards = (ListView) n.findViewById(R.id.listView);
        shadowOf(cards).performItemClick(0);
        Activity q = Host.next(n);
        System.out.println("Q " + q + " " + (q == null ? "" : Host.texts(q)));
        System.out.println("CARDS " + cards.getAdapter().getCount());
        ListView ql = (ListView) q.findViewById(R.id.questions_layout);
        System.out.println("QL " + ql.getAdapter() + " " + ql.getHeight()+ " " + ql.getChildCount());
    }
}
