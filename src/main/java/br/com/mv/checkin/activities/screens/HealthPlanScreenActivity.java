/*
 * Lists the logged-in user's health plans and lets the user open, add or delete one, with all data
 * going through HealthPlanController. onResume reloads the controller and asks for the list under
 * the event EVENT_LIST. The controller answers through callbackControllerListener, which parses
 * each JSON entry into a HealthPlanListView and rebuilds the adapter. A tap or swipe stores the
 * row's id in the static selectedId, which the maintenance intent and the delete request both
 * read, and after EVENT_REMOVE the list is fetched again.
 */
package br.com.mv.checkin.activities.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.adapter.HealthPlanListAdapter;
import br.com.mv.checkin.controllers.HealthPlanController;
import br.com.mv.checkin.manager.PersonHealthPlanManager;
import br.com.mv.checkin.model.PersonHealthPlanData;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.view.HealthPlanListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HealthPlanScreenActivity extends GeneralListScreenActivity {

    /**
     * Row id of the last tapped or swiped entry. deleteItem and gotoHealthPlanMaintenance read it,
     * so it must be set before either one runs.
     */
    private static Long selectedId;

    private PersonHealthPlanManager dataManager = PersonHealthPlanManager.getInstance();
    private HealthPlanController healthPlanController = HealthPlanController.getInstance();

    private List<HealthPlanListView> itemsList = new ArrayList<HealthPlanListView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_plan_screen);

        this.needLogin = true;
        this.initScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume brings back changes made on the maintenance screen.
        this.loadController();
        this.loadItems();
    }

    private void loadItems(){
        this.healthPlanController.listByLogin(this, "EVENT_LIST", getApplication());
    }

    private void deleteItem(){
        // String concatenation turns the Long into text, e.g. 42 becomes "42".
        String id = (selectedId + "");
        this.healthPlanController.remove(this, "EVENT_REMOVE", id);
    }

    /**
     * Opens the maintenance screen with an empty selectedId and no healthPlanId, unlike
     * gotoHealthPlanMaintenance, which passes both.
     */
    public void addNewHealthPlan(View v){
        Intent intent = new Intent(this, HealthPlanMaintenanceScreenActivity.class);
        intent.putExtra("login",this.userLogin);
        intent.putExtra("selectedId", "");
        startActivity(intent);
    }

    private void gotoHealthPlanMaintenance (Long healthPlanId) {
        Intent intent = new Intent(this, HealthPlanMaintenanceScreenActivity.class);
        intent.putExtra("login",this.userLogin);
        intent.putExtra("selectedId", String.valueOf(selectedId));
        intent.putExtra("healthPlanId", String.valueOf(healthPlanId));
        startActivity(intent);
    }

    /**
     * Each reload installs a new adapter and new listeners bound to that call's list, so click
     * positions index the list currently shown.
     */
    private void setAdapter(final List<HealthPlanListView> plansList){
        lv.setAdapter(new HealthPlanListAdapter(getApplicationContext(), plansList));
        lv.setMenuCreator(getDeleteMenuCreator());

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedId = plansList.get(position).getId();
                Long healthPlanId = plansList.get(position).getHealthPlanId();
                gotoHealthPlanMaintenance (healthPlanId);
            }
        });

        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                selectedId = plansList.get(position).getId();

                // Index 0 is the delete button from getDeleteMenuCreator; returning false lets the
                // swipe menu close after the click.
                switch (index) {
                    case 0:
                        deleteItemHandler();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * lastItem only changes the warning text; choosing yes deletes the plan in both cases.
     */
    private void confirmDeleteItem(boolean lastItem){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (lastItem) {
            builder.setMessage(R.string.warning_message_have_one_healthplan);
        } else {
            builder.setMessage(R.string.warning_message_delete_healthplan);
        }

        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.yes_item), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteItem();
                dialog.cancel();
            }
        });

        builder.setNegativeButton(getString(R.string.no_item), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void deleteItemHandler(){
        confirmDeleteItem(itemsList.size() == 1);
    }

    @Override
    public void callbackControllerListener(String event, JSONArray result) {
        if(event.equals("EVENT_REMOVE")){
            this.loadItems();
        }
        else if(event.equals("EVENT_LIST")){
            // A fresh list on each response, so deleteItemHandler counts only rows from the latest
            // answer.
            this.itemsList = new ArrayList<HealthPlanListView>();
            lv.setEmptyView(findViewById(R.id.empty_list));

            try {
                // On a null result the previous adapter stays. setAdapter runs only after every
                // entry has parsed, so after a parse exception the old rows stay on screen while
                // itemsList holds only the entries read before the error.
                if(result != null){
                    for (int i = 0; i < result.length(); i++) {
                        PersonHealthPlanData personHealthPlanData = JsonParse.fromJson(result.get(i).toString(), PersonHealthPlanData.class);
                        // Ids arrive as strings and are parsed to Long, e.g. "17" becomes 17L.
                        Long itemId = Long.parseLong(personHealthPlanData.getId());
                        itemsList.add(new HealthPlanListView(itemId,
                                Long.parseLong(personHealthPlanData.getHealthPlan().id),
                                personHealthPlanData.getHealthPlan().name,
                                personHealthPlanData.getHealthPlanType().getName(),
                                personHealthPlanData.getCardNumber(),
                                personHealthPlanData.getHealthPlanCardName(),
                                personHealthPlanData.getExpirationDate()));
                    }
                    setAdapter(itemsList);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
