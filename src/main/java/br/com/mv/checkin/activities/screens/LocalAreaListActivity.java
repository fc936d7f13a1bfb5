/*
 * Shows the list of urgency services and opens the unit list for the one the user picks. Each
 * resume initializes LocalController with the inherited access token and login, then requests the
 * services. The controller answers through callbackControllerListener with "EVENT_LIST": each JSON
 * object is read into an UrgencyService with Gson, turned into a list item, and bound to the list
 * view. A tap stores the item's id and title in static fields that later screens read
 * (LocalCheckinActivity uses selectedId), then starts LocalListActivity with the id as the
 * "urgencyId" extra.
 */
package br.com.mv.checkin.activities.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.ItemListView;
import br.com.mv.checkin.activities.components.UrgencyServiceItemListView;
import br.com.mv.checkin.adapter.AdapterUrgencyServiceListView;
import br.com.mv.checkin.controllers.LocalController;
import br.com.mv.checkin.model.UrgencyService;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalAreaListActivity extends GeneralListScreenActivity {
    /**
     * Read from a string resource in onCreate, which runs before onResume and so before loadItems
     * reads it. An empty value lists every urgency service; any other value is passed to
     * listUrgencyServices.
     */
    private static String GH_CLIENT_KEY;
    /**
     * Static, so it outlives this screen; LocalCheckinActivity reads it as the urgency service id
     * of the check-in request.
     */
    public static String selectedId;

    public static String selectedName;

    UrgencyServiceItemListView selectedUrgency;
    boolean canProceed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_area_list);
        GH_CLIENT_KEY = getString(R.string.gh_client_key);
        initScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller gets the current token and login before each request, so a resumed screen
        // always asks with the values it holds now.
        loadController();
        loadItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void loadController() {
        LocalController.getInstance().initController(accessToken, userLogin);
    }

    private void loadItems() {
        if (GH_CLIENT_KEY.isEmpty()) {
            LocalController.getInstance().listAllUrgencyServices(this, "EVENT_LIST", getApplication());
        } else {
            LocalController.getInstance().listUrgencyServices(this, "EVENT_LIST", GH_CLIENT_KEY, getApplication());
        }
    }

    private void gotoUnits() {
        Intent i = new Intent(LocalAreaListActivity.this, LocalListActivity.class);
        i.putExtra("urgencyId", selectedUrgency.getId());
        startActivity(i);
    }

    private void setAdapter() {
        lv.setAdapter(new AdapterUrgencyServiceListView(this, items));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The position indexes the same items list that built the adapter, so the cast
                // matches the UrgencyServiceItemListView objects created in
                // callbackControllerListener.
                UrgencyServiceItemListView item = (UrgencyServiceItemListView) items.get(position);
                LocalAreaListActivity.selectedId = ((UrgencyServiceItemListView)items.get(position)).getId();
                LocalAreaListActivity.selectedName = item.getTitle();
                LocalAreaListActivity.this.selectedUrgency = item;
                gotoUnits();
            }
        });
    }

    @Override
    public void callbackControllerListener(String event, JSONArray result) {
        super.callbackControllerListener(event, result);
        if (event.equals("EVENT_LIST")) {

            // A fresh list replaces the old one, so repeated callbacks from later resumes do not
            // append duplicate entries.
            items = new ArrayList<ItemListView>() {};

            // A null result leaves the new list empty and the adapter is not rebound, so the view
            // keeps its previous adapter.
            if (result != null) {
                try {
                    UrgencyServiceItemListView item;
                    JSONObject jsonObject;
                    for (int i = 0; i < result.length(); i++) {
                        jsonObject = result.getJSONObject(i);
                        item = new UrgencyServiceItemListView();
                        Gson g = new Gson();
                        UrgencyService urgencyService = g.fromJson(jsonObject.toString(), UrgencyService.class);
                        item.setId(urgencyService.getId().toString());
                        item.setTitle(urgencyService.getName());

                        items.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setAdapter();
            }
        }
    }
}
