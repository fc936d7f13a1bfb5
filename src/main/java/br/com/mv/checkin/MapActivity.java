/*
 * Shows one map screen whose fragment depends on the launching intent: a single serialized item
 * gets a MapaFragment, while a serialized list of items plus a parcelable location gets a
 * MapFragmentBreakPoint. The title comes from the item or from the urgencyService extra, and the
 * menu offers one action that closes the screen.
 */
package br.com.mv.checkin;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import br.com.mv.checkin.activities.components.CompleteItemListView;
import br.com.mv.checkin.activities.screens.GeneralScreenActivity;
import br.com.mv.checkin.util.MapFragmentBreakPoint;
import br.com.mv.checkin.util.MapaFragment;

import java.util.List;

public class MapActivity extends GeneralScreenActivity {
    private CompleteItemListView item;
    private Location location;
    private List<CompleteItemListView> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            item = (CompleteItemListView) getIntent().getSerializableExtra("item");
            if (item != null) {
                setTitle(item.getTitle());
            }
            // When both extras are present, this list branch runs second, so the urgencyService
            // title replaces the item's title.
            items = (List<CompleteItemListView>) getIntent().getSerializableExtra("items");
            if (items != null) {
                setTitle(extras.getString("urgencyService"));

            }

        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction tx = manager.beginTransaction();
        // The single item wins over the list; if neither extra was sent, an empty transaction is
        // committed and the frame stays empty.
        if (item != null) {
            tx.replace(R.id.map_frame, new MapaFragment(item));
        } else {
            if (items != null) {
                this.location = getIntent().getParcelableExtra("location");
                tx.replace(R.id.map_frame, new MapFragmentBreakPoint(items, location));
            }
        }
        tx.commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_maps_come_back, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case R.id.map_come_back_list: {
                finish();
            }
            break;
            default:
        }

        // The super call runs for every selection, including after finish() for the back-to-list
        // item.
        return super.onOptionsItemSelected(item);
    }
}
