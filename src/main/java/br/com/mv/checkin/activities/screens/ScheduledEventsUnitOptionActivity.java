/*
 * Lists the units (clients) where a consult or exam can be scheduled and, once one is chosen,
 * opens the matching events screen. onCreate reads the option and title from the intent extras,
 * and each onStart requests the clients through ScheduleController. The answer comes back through
 * callbackControllerListener into loadClient, which builds the list rows and registers each client
 * with ScheduleManager. A client whose key equals the white-label key, or whose name contains the
 * urgency service name, is picked without user input; otherwise a tap or swipe action decides. The
 * choice is stored in the static selectedId and selectedName and in ScheduleManager before the
 * next screen starts.
 */
package br.com.mv.checkin.activities.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import br.com.mv.checkin.MapActivity;
import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.activities.components.CompleteItemListView;
import br.com.mv.checkin.activities.components.ItemListView;
import br.com.mv.checkin.adapter.AdapterCompleteListView;
import br.com.mv.checkin.controllers.ScheduleController;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.model.schedule.Client;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.Util;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledEventsUnitOptionActivity extends GeneralListScreenActivity {
    public static final int CONSULT_OPTION = 1;
    public static final int EXAM_OPTION = 2;
    public static final String OPTION_VARIABLE = "OPTION_VARIABLE";
    /**
     * Static so other screens can read the chosen unit; onCreate resets both to an empty string.
     */
    public static String selectedId;//NOSONAR
    public static String selectedName;//NOSONAR

    /**
     * Read from a string resource in onCreate; when it is empty, loadClient never preselects a
     * client by key.
     */
    private static String CLIENT_KEY;
    private String scheduleType;
    /**
     * Stays 0 when the intent has no OPTION_VARIABLE extra, and then loadItems sends no request
     * and finishServiceChoose opens nothing.
     */
    private int currentOption;
    private static final String EVENT_GET_CLIENTS = "EVENT_GET_CLIENTS";
    ScheduleManager scheduleManager = ScheduleManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_events_unit_option);

        // With this set, loadItems only requests clients when isLogged() is true.
        this.needLogin = true;
        selectedId = "";
        selectedName = "";
        // Must be read here, before onStart, because loadClient calls isEmpty on it.
        CLIENT_KEY = getString(R.string.client_key);
        initScreen();
        initBundleValues();
    }

    private void initBundleValues() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null && !b.isEmpty()) {
                String sectionName;

                if (b.containsKey(OPTION_VARIABLE)) {
                    currentOption = b.getInt(OPTION_VARIABLE);
                }

                if (currentOption == EXAM_OPTION) {
                    this.scheduleType = "EXAME";
                } else {
                    this.scheduleType = "TODOS";
                }

                sectionName = b.getString("Title");
                this.setTitle(sectionName);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen requests and rebuilds the list again,
        // and the automatic selection can fire again.
        loadItems();
    }

    private void loadItems() {
        if (!this.needLogin || isLogged()) {
            // The type sent follows currentOption: 1 sends "CONSULTA" and 2 sends "EXAME"; any
            // other value sends nothing and the list keeps its previous contents.
            if(currentOption ==CONSULT_OPTION)
                ScheduleController.getInstance().getClients(this, EVENT_GET_CLIENTS, "CONSULTA", this.getApplication());
            else if(currentOption == EXAM_OPTION)
                ScheduleController.getInstance().getClients(this, EVENT_GET_CLIENTS, "EXAME", this.getApplication());
        }
    }

    private void selectCurrentClientByWhiteLabel(Client client) {
        selectedId = Integer.toString(client.getId());
        ScheduledEventsUnitOptionActivity.selectedName = client.getNome();
        this.scheduleManager.setCurrentClient(client.getId());

        // Left out of the back stack, as in checkSingleCustomer: onStart would match again on the
        // way back and reopen the next screen.
        finish();
        finishServiceChoose();
    }

    private void setAdapter() {
        lv.setAdapter(new AdapterCompleteListView(this, items));
        lv.setMenuCreator(getLocalMenuCreator());

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items, the same list the adapter was built from.
                CompleteItemListView item = (CompleteItemListView) items.get(position);
                selectedId = item.getId();
                ScheduledEventsUnitOptionActivity.selectedName = item.getTitle();
                // The id was made with Integer.toString in setClientInList, so parsing it gives
                // back the client's number.
                scheduleManager.setCurrentClient(Integer.parseInt(item.getId()));
                finishServiceChoose();
            }
        });

        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The swipe actions store the id in LocalListActivity.selectedId, not in this
                // class's field.
                LocalListActivity.selectedId = ((CompleteItemListView) ScheduledEventsUnitOptionActivity.this.items
                        .get(position)).getId();
                CompleteItemListView item = (CompleteItemListView) items.get(position);

                // Index 0 dials the unit and index 1 opens it on the map; any other index does
                // nothing.
                switch (index) {
                    case 0:
                        if (item.getContact() != null && !item.getContact().isEmpty()) {
                            callToNumber(item.getContact());
                        } else {
                            Util.alertMessage(500, getResources().getString(R.string.no_call),
                                    ScheduledEventsUnitOptionActivity.this);
                        }
                        break;

                    case 1:
                        // A latitude or longitude of exactly 0.0 is treated as having no location.
                        if (item.getLa() != 0.0 && item.getLo() != 0.0) {
                            Intent intent = new Intent(ScheduledEventsUnitOptionActivity.this, MapActivity.class);
                            intent.putExtra("item", item);
                            startActivity(intent);
                        } else {
                            Util.alertMessage(500, getResources().getString(R.string.no_location),
                                    ScheduledEventsUnitOptionActivity.this);
                        }
                        break;
                }
                return false;
            }
        });
        // Runs after the listeners are set, so when no unit matches, the list stays usable.
        checkSingleCustomer();
    }

    private void finishServiceChoose() {
        if(currentOption == CONSULT_OPTION) {
            Intent intent = new Intent(this, ScheduledConsultEventsActivity.class);
            startActivity(intent);
        } else if(currentOption == EXAM_OPTION) {
            Intent intent = new Intent(this, ScheduledExamEventsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void callbackControllerListener(String event, JSONArray result) {
        super.callbackControllerListener(event, result);
        // Other events are left to the parent class, and a null result leaves the current list
        // untouched.
        if (event.equals(EVENT_GET_CLIENTS)) {
            if (result != null) {
                loadClient(result);
            }
        }
    }

    private void checkSingleCustomer() {
        // The name match is a case-insensitive substring test, and the first matching row wins
        // because of the break.
        if((!MenuActivity.URGENCY_SERVICE_CLIENT_KEY.isEmpty())) {
            for (ItemListView itemListView : items) {
                CompleteItemListView item = (CompleteItemListView) itemListView;
                String nameUnit = item.getTitle();
                if (nameUnit.toLowerCase().contains(MenuActivity.URGENCY_SERVICE_CLIENT_NAME.toLowerCase())) {
                    selectedId = item.getId();
                    selectedName = item.getTitle();
                    scheduleManager.setCurrentClient(Integer.parseInt(item.getId()));
                    finish();
                    finishServiceChoose();
                    break;
                }
            }
        }
    }

    private void loadClient(JSONArray result) {
        boolean isClientKeyOk = false;
        // Each response replaces the whole list, so rows from an earlier load are not kept.
        items = new ArrayList<ItemListView>() {
        };
        try {
            for (int i = 0; i < result.length(); i++) {
                JSONObject jsonObject = result.getJSONObject(i);
                Client client = JsonParse.fromJson(jsonObject.toString(), Client.class);
                // Every client is listed and registered with ScheduleManager, even after a key
                // match; the loop goes on, so each client with a matching key triggers its own
                // selection.
                setClientInList(client);
                if (!CLIENT_KEY.isEmpty() && client.getKey().equals(CLIENT_KEY)) {
                    isClientKeyOk = true;
                    selectCurrentClientByWhiteLabel(client);
                }
            }
            // The adapter is only set when no client matched the key; otherwise the screen has
            // already been finished.
            if (!isClientKeyOk) {
                setAdapter();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setClientInList(Client client) {
        CompleteItemListView item = new CompleteItemListView();
        this.scheduleManager.addClient(client);
        item.setId(Integer.toString(client.getId()));
        item.setTitle(client.getNome());
        if (client.getFoneCallCenter() != null && !client.getFoneCallCenter().isEmpty()) {
            // A number of 10 or more characters is split into a 2-digit area code, the middle and
            // the last 4 digits: "1130001234" becomes "+55 (11) 3000-1234" and "11987654321"
            // becomes "+55 (11) 98765-4321". A shorter number is shown as it is.
            String phone = client.getFoneCallCenter();
            if (phone.length() > 9)
                item.setDescription("+55 " + String.format("(%s) %s-%s", phone.substring(0, 2),
                        phone.substring(2, phone.length() - 4), phone.substring(phone.length() - 4)));
            if (phone.length() < 10)
                item.setDescription(phone);

            // The contact is "55" plus the raw number, so "1130001234" becomes "551130001234";
            // this is what callToNumber receives for swipe index 0.
            item.setContact("55" + client.getFoneCallCenter());
        }
        item.setSubtitle(client.getEmail());
        item.setImage(client.getUrlLogoTipo());
        items.add(item);
    }
}
