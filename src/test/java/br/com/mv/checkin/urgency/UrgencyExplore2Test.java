package br.com.mv.checkin.urgency;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.activities.screens.*;
import br.com.mv.checkin.start.Host;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrgencyExplore2Test {
    @Test
    public void explore() throws Exception {
        Session.loginDemo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-23.5614); here.setLongitude(-46.6559);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        LocalAreaListActivity.selectedIndex = "3"; LocalAreaListActivity.selectedName = "Ortopedia";
        LocalListActivity units = Host.start(LocalListActivity.class, new Intent(RuntimeEnvironment.getApplication(), LocalListActivity.class).putExtra("urgencyId", "3"));
        System.out.println("UNITS " + Host.texts(units));
        SwipeMenuListView lv = (SwipeMenuListView) units.findViewById(R.id.listView);
        lv.smoothOpenMenu(0);
        lv.getOpenMenuView().getChildAt(0).performClick();
        Host.settle();
        Intent call = shadowOf(units).getNextStartedActivity();
        System.out.println("CALL " + call);
        lv.smoothOpenMenu(1);
        lv.getOpenMenuView().getChildAt(1).performClick();
        Activity map = Host.next(units);
        System.out.println("MAP1 " + Host.texts(map));
        shadowOf(units).clickMenuItem(R.id.map_break_point);
        Activity map2 = Host.next(units);
        System.out.println("MAP2 " + Host.texts(map2));
        shadowOf(map2).clickMenuItem(R.id.map_come_back_list);
        System.out.println("FIN " + map2.isFinishing());
        shadowOf(units).clickMenuItem(R.id.map_config);
        Activity conf = Host.next(units);
        System.out.println("CONF " + Host.texts(conf));
        conf.findViewById(R.id.btn_one).performClick();
        ((Switch) conf.findViewById(R.id.swt_sus)).setChecked(false);
        shadowOf(conf).clickMenuItem(R.id.action_confirm);
        System.out.println("FIN " + conf.isFinishing());
        Activity conf2 = Host.start(ConfigurationUnitListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConfigurationUnitListActivity.class));
        System.out.println("SUS " + ((Switch) conf2.findViewById(R.id.swt_sus)).isChecked()+ " " + ((Switch) conf2.findViewById(R.id.swt_private)).isChecked());
        LocalListActivity units2 = Host.start(LocalListActivity.class, new Intent(RuntimeEnvironment.getApplication(), LocalListActivity.class).putExtra("urgencyId", "3"));
        System.out.println("UNITS2 " + Host.texts(units2));
        shadowOf((ListView) units2.findViewById(R.id.listView)).performItemClick(0);
        Activity det = Host.next(units2);
        System.out.println("DET " + det + " " + Host.texts(det));
    }
}
