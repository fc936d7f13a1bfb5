/*
 * Lists the units that serve the urgency service picked on the previous screen, filtered by the
 * saved unit filter and ordered by the device location. A load runs in two steps. loadItems
 * reloads the filter and, when the user's own plans are wanted and someone is logged in, first
 * asks HealthPlanController for them; that reply reaches callbackControllerListener, which
 * collects the plan ids and calls loadUnitsByFilter to ask LocalController for a page of units.
 * The EVENT_LIST reply goes through gerarLista and setAdapter, which build the rows, wire taps and
 * swipe actions and may jump straight to the configured client's unit. The chosen unit is handed
 * to other screens through public static fields and UrgencyServiceAppointmentManager.
 */
package br.com.mv.checkin.activities.screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import br.com.mv.checkin.MapActivity;
import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.activities.components.CompleteItemListView;
import br.com.mv.checkin.activities.components.ItemListView;
import br.com.mv.checkin.adapter.AdapterCompleteListView;
import br.com.mv.checkin.controllers.HealthPlanController;
import br.com.mv.checkin.controllers.LocalController;
import br.com.mv.checkin.dao.FilterListUnitDAO;
import br.com.mv.checkin.manager.UrgencyServiceAppointmentManager;
import br.com.mv.checkin.model.ContactUnitPrincipalDTO;
import br.com.mv.checkin.model.FilterUnit;
import br.com.mv.checkin.model.HealthPlanDTO;
import br.com.mv.checkin.model.Params;
import br.com.mv.checkin.model.UnitUrgencyServiceLocation;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.LocationUtil;
import br.com.mv.checkin.util.MainLocationListener;
import br.com.mv.checkin.util.Util;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tela exibi a lista de locais.
 */
public class LocalListActivity extends GeneralListScreenActivity {

	private static final String EVENT_PHONE_PRINCIPAL = "EVENT_PHONE_PRINCIPAL";
	/**
	 * Read from resources in onCreate and sent with every unit list request; being static, it
	 * keeps the last value read.
	 */
	private static String GH_CLIENT_KEY;
	private static final String EVENT_MY_HEALTH_PLAN = "EVENT_MY_HEALTH_PLAN";
	/**
	 * Public statics read across screens: loadCurrentLocal fills selectedName and
	 * selectedUrgencyService with the area name, and a tapped or auto-selected unit later
	 * overwrites selectedName and selectedId.
	 */
	public static String selectedName;
	public static String selectedId;
	/**
	 * Holds the average time of the last unit built with SHOW_AVERAGE_TIME on and a non-empty
	 * time, not that of any selected unit.
	 */
	public static String averageTime;

	/**
	 * Parsed from the "urgencyId" string extra; with no extras it stays 0 and is sent as 0.
	 */
	private int urgencyServiceId;

	private TextView infoListUnit;

	/**
	 * Page index sent with the unit request; onCreate and onResume reset it to 0, and nothing here
	 * advances it.
	 */
	private int pag;

	/**
	 * Kept alongside items for the map screen; gerarLista builds a second, separate
	 * CompleteItemListView for each shown unit.
	 */
	private List<CompleteItemListView> itemsCompleteItemListViews;
	/**
	 * These flags come from the units' CHECKIN params in loadParams; being fields, a value set by
	 * one unit carries over to later units and later lists until other params change it.
	 */
	private Boolean showOnUrgencyMenu = false;
	private Boolean showAverageTime = false;
	private Boolean activated = false;
	private UrgencyServiceAppointmentManager urgencyServiceAppointmentManager;
	/**
	 * Comma-separated plan ids for the unit request, reset at the start of each loadItems call.
	 */
	private String idHealthPlans = "";
	/**
	 * Location used by the last unit request; it is also passed on to the map screens.
	 */
	private Location location;

	private FilterUnit filter;
	private Boolean showMainComplaint = false;

	private FilterListUnitDAO dao;	
	public static String selectedUrgencyService;

	LocationUtil locationUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_list);

		GH_CLIENT_KEY = getString(R.string.gh_client_key);
		pag = 0;
		itemsCompleteItemListViews = new ArrayList<>();
		urgencyServiceAppointmentManager = UrgencyServiceAppointmentManager.getInstance();
		infoListUnit = (TextView) findViewById(R.id.info_list_unit);
		loadConfigurationFilter();
		// Inicializa os filtros caso a tabela esteja vazia
		if (filter.getDistance() == null ) {
			// The defaults turn on all three plan options and store the distance as the string
			// "0"; the row is inserted so later loads find it.
			filter.setMyHealthPlan(new Long(1));
			filter.setPrivatePlan(new Long(1));
			filter.setSus(new Long(1));
			filter.setDistance("0");
			dao.insert(filter);
		}
		loadController();
		
		Bundle extras = getIntent().getExtras();
		if (extras!=null) {
			// Integer.parseInt throws NumberFormatException if the extra is not a plain integer.
			urgencyServiceId = Integer.parseInt(extras.getString("urgencyId"));
		}

		locationUtil = LocationUtil.getInstance();
		
		// A cached fix is used at once; without one, testLocation either waits for a first update
		// or, lacking permission, loads the list with no fix.
		Location lastLocation = locationUtil.getLastKnownLocation(LocalListActivity.this);
				
		if (lastLocation != null) {
			MainLocationListener.CURRENT_LOCATION = lastLocation;
			
		} else {
			testLocation();
		};		

		initScreen();

		// Runs after initScreen so the title it sets is the area name picked on
		// LocalAreaListActivity.
		loadCurrentLocal();
	}

	/**
	 * With permission held, the first location update stops listening and reloads the list, so
	 * onResume's earlier load is followed by one with a fix. Without permission the units are
	 * requested straight away, bypassing loadItems and with it the user's plan lookup and the
	 * reset of idHealthPlans.
	 */
	private void testLocation() {
		if (locationUtil.hasLocationPermissions(this)){
			locationUtil.startListeningLocation(this);
			
			locationUtil.onChangedLocation(new Runnable() {
				@Override
				public void run() {
					locationUtil.stopListeningLocation();
						loadItems();

				}
			});
		} else {
			hideLoading();
			loadUnitsByFilter();
		}
	}
	
	
    /**
     * Only tells the user that location access was refused; the OK button just closes the dialog,
     * and no new request is made.
     */
    private void checkPermissionLocation(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.access_denid);
	        builder.setMessage(getResources().getString(R.string.info_permission_location));
	        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            }
	        });
	        AlertDialog alert = builder.create();
	        alert.show();        
    }
    
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only request code 123 is handled: a grant retries testLocation, while anything else,
            // including an empty result from a cancelled request, shows the refusal dialog.
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	testLocation();
                } else {
                    checkPermissionLocation();
                }
                return;
            }
            default:
                break;
        }
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen restarts from the first page.
		pag = 0;
		// The filter may have been changed on ConfigurationUnitListActivity meanwhile; loadItems
		// reloads it and starts the plan ids afresh.
		loadItems();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_maps, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.map_config:
			Intent config = new Intent(LocalListActivity.this, ConfigurationUnitListActivity.class);
			startActivity(config);
			break;
		case R.id.map_break_point:
			Intent viewMapIntent = new Intent(LocalListActivity.this, MapActivity.class);
			// The field is declared as List, so this cast relies on it holding the ArrayList built
			// in onCreate or gerarLista.
			viewMapIntent.putExtra("items", (Serializable) itemsCompleteItemListViews);
			viewMapIntent.putExtra("location", location);
			viewMapIntent.putExtra("urgencyService", selectedUrgencyService);
			startActivity(viewMapIntent);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void loadCurrentLocal() {
		selectedName = LocalAreaListActivity.selectedName;

		selectedUrgencyService = selectedName;
		setTitle(selectedName);
	}



	@Override
	protected void loadController() {
		LocalController.getInstance().initController(accessToken, userLogin);
	}

	private void loadItems() {
		// The reset must come before the plan lookup, because both the EVENT_MY_HEALTH_PLAN reply
		// and loadUnitsByFilter append to this string.
		idHealthPlans = "";
		loadConfigurationFilter();

		// Only a value of exactly 1 enables a filter option; with a logged user, the unit request
		// waits for the plan reply.
		if(filter.getMyHealthPlan().longValue() == 1 && isLogged()){
			HealthPlanController.getInstance().listByLogin(this, EVENT_MY_HEALTH_PLAN, getApplication());
		} else {
			loadUnitsByFilter();
		}
	}

	private void loadUnitsByFilter() {
		// Taken fresh at request time, so it may differ from the fix that triggered the load.
		location = LocationUtil.getInstance().getCurrentLocation();
		if(filter.getPrivatePlan().longValue() == 1){
			// Each enabled option adds a fixed id and a comma after any plan ids already
			// collected.
			idHealthPlans = idHealthPlans + "1311,";
		}

		if(filter.getSus().longValue() == 1){
			idHealthPlans = idHealthPlans + "1312,";
		}

		// This drops the trailing comma: user plans 5 and 7 plus the private option give
		// "5,7,1311," and then "5,7,1311". With nothing enabled, the empty string is sent.
		if(idHealthPlans != null && idHealthPlans.length()> 0){
			idHealthPlans = idHealthPlans.substring(0, (idHealthPlans.length() - 1));
		}

		// The reply comes back to callbackControllerListener as EVENT_LIST.
		LocalController.getInstance().listUnitsByUrgencyServiceOrderByLocationPag(this, "EVENT_LIST", GH_CLIENT_KEY, urgencyServiceId,filter, idHealthPlans, location, this.pag, getApplication());
	}	

	/**
	 * Carrega as configurações de filtro salvas.
	 */
	private void loadConfigurationFilter() {
		// A new DAO is made on each load and kept in dao, which onCreate uses to insert the
		// default row.
		dao = new FilterListUnitDAO(this);
		filter = dao.getFilter();
	}	

	/**
	 * The intent carries only the flag; the chosen unit is left in selectedId, selectedName and
	 * the manager's current unit, which both callers set before calling.
	 */
	private void openHealthPlanScreen(CompleteItemListView item) {
		Intent intent = new Intent(LocalListActivity.this, LocalHealthPlanActivity.class);
		intent.putExtra("IS_APPOINTMENT_VARIABLE", false);
		startActivity(intent);
	}

	private void gotoUnitDetail(CompleteItemListView item) {
		Intent intent = new Intent(LocalListActivity.this, UnitDetailScreenActivity.class);
		// The whole item goes in as an extra, which needs CompleteItemListView to be Serializable
		// or Parcelable.
		intent.putExtra("unit", item);
		startActivity(intent);
	}

	/**
	 * Método que seta o adapter
	 */
	private void setAdapter() {
		// This only hides the empty-list notice; an empty result leaves the notice as it was.
		if (items.size()>0) {
			infoListUnit.setVisibility(View.INVISIBLE);
		}

		// AdapterCompleteListView takes the List<ItemListView> as is; gerarLista adds only
		// CompleteItemListView items, which its rows need.
		lv.setAdapter(new AdapterCompleteListView(LocalListActivity.this, items));
		lv.setMenuCreator(getLocalMenuCreator());

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				CompleteItemListView item = (CompleteItemListView) items.get(position);

				clickLocalItemHandler(item);
			}
		});

		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// selectedId is updated for either swipe button before the switch picks the
				// action.
				selectedId = ((CompleteItemListView) items.get(position)).getId();
				CompleteItemListView item = (CompleteItemListView) items.get(position);

				switch (index) {

					// Button 0 asks for the unit's main phone; the number is dialled when the
					// EVENT_PHONE_PRINCIPAL reply arrives.
					case 0:
						LocalController.getInstance().getPhonePrincipal(LocalListActivity.this, EVENT_PHONE_PRINCIPAL, item.getId(), getApplication());
						break;

					case 1:
						// A coordinate of exactly 0.0 on either axis counts as no position, so the
						// map opens only when both are nonzero; otherwise an alert is shown.
						if (item.getLa() != 0.0
								&& item.getLo() != 0.0) {
							Intent intent = new Intent(LocalListActivity.this, MapActivity.class);
							intent.putExtra("item", item);
							intent.putExtra("location", location);
							startActivity(intent);
						} else {
							Util.alertMessage(500, getResources().getString(R.string.no_location), LocalListActivity.this);
						}
						break;
				}

				return false;
			}
		});

		// Once the adapter is loaded, it is checked whether the configured client's unit is in the list
		checkSingleCustomer();
	}

	private void clickLocalItemHandler(CompleteItemListView item) {
		// An active unit opens the health plan screen, whose intent does not carry the unit, so
		// the statics and the manager are set first; an inactive unit opens its detail screen
		// instead.
		selectedId = item.getId();
		selectedName = item.getTitle();
		urgencyServiceAppointmentManager.setCurrentUrgencyServiceUnit(item.getId());
		if (item.isActive()) {
			openHealthPlanScreen(item);
		} else {
			gotoUnitDetail(item);
		}
	}

	/**
	 * This method checks if the list has a unit whose name contains the configured client name.
	 * In case there is one, it is selected and its health plan screen is opened.
	 */
	private void checkSingleCustomer() {

		// The key only enables the check; units are matched by a case-insensitive substring of the
		// client name, and the first match wins. Once taken (the screen is finishing), a later list
		// reply, such as the one after the first location fix, does not take it again.
		if (!MenuActivity.URGENCY_SERVICE_CLIENT_KEY.isEmpty() && !isFinishing()){

			CompleteItemListView item;
			for (ItemListView itemView: this.items) {
				item = (CompleteItemListView) itemView;
				String nameUnit = item.getTitle();
				if (nameUnit.toLowerCase().contains(MenuActivity.URGENCY_SERVICE_CLIENT_NAME.toLowerCase())) {
					selectedId = item.getId();
					selectedName = item.getTitle();
					urgencyServiceAppointmentManager.setCurrentUrgencyServiceUnit(item.getId());
					// Finishing first takes this list out of the back stack; the next screen is
					// still started from the finishing activity.
					finish();
					openHealthPlanScreen(item);
					return;
				}
			}
		}
	}

	/**
	 * Realiza uma ligação para o fones passado como parâmetro.
	 * @param contact	fones
	 */
	private void callLocalHandler(String contact) {
		// The number gets a leading "+" and the tel URI is opened with ACTION_VIEW, so the dialler
		// shows it and the user places the call; for example, contact "123" becomes "tel:+123".
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", "+" + contact, null));
		startActivity(intent);
	}

	@Override
	public void callbackControllerListener(String event, JSONArray result) {
		super.callbackControllerListener(event, result);

		// hasData tells an empty array from a null one; only the EVENT_LIST branch checks for null
		// itself.
		boolean hasData = false;
		if(result!= null){
			hasData = result.length() > 0;
		}

		// An empty but non-null list still rebuilds the rows, which clears the list on screen.
		if (event.equals("EVENT_LIST") && result != null) {
			this.gerarLista(result);
		}

		if(event.equals(EVENT_MY_HEALTH_PLAN)){
			if(hasData){
				try{
					// Each plan id is appended with a trailing comma, which loadUnitsByFilter
					// removes after adding the filter options.
					for (int i = 0; i < result.length();i++){
						HealthPlanDTO healthPlan = JsonParse.fromJson(result.get(i).toString(), HealthPlanDTO.class);
						idHealthPlans = idHealthPlans + healthPlan.getHealthPlan().getId() + ",";
					}
				} catch (JSONException | IllegalAccessException e) {			
					e.printStackTrace();
				} finally {
					// Running in finally means the unit request is made even when a plan fails to
					// parse, using the ids read before the failure.
					loadUnitsByFilter();
				}

			} else {
				loadUnitsByFilter();
			}
		}

		if(event.equals(EVENT_PHONE_PRINCIPAL)){
			if(hasData){
				try {

					// Only the first contact in the reply is dialled; on a parse failure the error
					// is printed and nothing is dialled.
					ContactUnitPrincipalDTO contact = JsonParse.fromJson(result.get(0).toString(), ContactUnitPrincipalDTO.class);
					this.callLocalHandler(contact.getPhone());

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}		
		}
	}


	/**
	 * Gera a lista do JSON e monta os itens para serem exibidos pelo adapter
	 */
	private void gerarLista(JSONArray result) {
		if (result != null) {
			int qtd = result.length();
			try {
				// Both lists are replaced rather than added to, so each reply shows only its own
				// units.
				items = new ArrayList<ItemListView>() {};
				itemsCompleteItemListViews = new ArrayList<>();
				JSONObject jsonObject;
				for (int i = 0; i < qtd; i++) {
					jsonObject = result.getJSONObject(i);
					UnitUrgencyServiceLocation unitUrgencyServiceLocation = JsonParse.fromJson(jsonObject.toString(), UnitUrgencyServiceLocation.class);
					// Params are applied before the flags are read, so a unit's own params decide
					// whether it is shown; a unit without params uses the flags left by earlier
					// units.
					if (unitUrgencyServiceLocation.params != null) {
						loadParams(unitUrgencyServiceLocation.params);
					}
					if (showOnUrgencyMenu) {
						unitUrgencyServiceLocation.showMainComplaint = showMainComplaint;
						// Two separate item objects are built from the same unit: one for the rows
						// and one for the map list.
						items.add(loadItemList(unitUrgencyServiceLocation, location));
						itemsCompleteItemListViews.add(loadItemList(unitUrgencyServiceLocation, location));
						urgencyServiceAppointmentManager.addUrgencyServiceUnit(unitUrgencyServiceLocation);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// A parse error stops the loop, yet the adapter is still set with the units built so
			// far.
			this.setAdapter();
		}
	}

	/**
	 * Carrega os itens do adapter
	 */
	private CompleteItemListView loadItemList(UnitUrgencyServiceLocation unitUrgencyService, Location location) {

		CompleteItemListView item = new CompleteItemListView();
		item.setId(unitUrgencyService.id.toString());
		item.setTitle(unitUrgencyService.name);
		item.setSubtitle(unitUrgencyService.description);
		item.setShouldToShowQuestions(unitUrgencyService.showMainComplaint);
		item.setObservation(unitUrgencyService.observation);
		// The time gets a label and an "m" suffix, so an averageTime of "15" shows as the label
		// text followed by "15m".
		if (showAverageTime && unitUrgencyService.averageTime != null && !unitUrgencyService.averageTime.isEmpty()) {
			item.setDescription(getString(R.string.average_time_label) + unitUrgencyService.averageTime + "m");
			averageTime = unitUrgencyService.averageTime;
		}
		item.setInformation(unitUrgencyService.distance);
		// Latitude and longitude arrive as strings and are parsed here; the swipe map action
		// treats 0.0 as missing.
		item.setLa(Double.parseDouble(unitUrgencyService.latitude));
		item.setLo(Double.parseDouble(unitUrgencyService.longitude));
		// Active state is the IS_ACTIVATED flag as it stood after this unit's params were read,
		// and it decides which screen a tap opens.
		item.setActive(activated);

		if (unitUrgencyService.logo != null && !unitUrgencyService.logo.isEmpty()) {
				item.setImage(unitUrgencyService.logo);
		}
		return item;
	}

	private void loadParams(List<Params> params) {

		for (Params param : params) {
			// Only params whose product is CHECKIN, in any case, and whose type is BOOLEAN are
			// used, and other codes are ignored. parseBoolean gives true only for "true" ignoring
			// case, so any other value turns the flag off.
			if(param.getProductIdentification().toUpperCase().equals("CHECKIN")){
				if (param.getType().equals("BOOLEAN")) {
					if (param.getCode().equals("SHOW_ON_URGENCY_MENU")) {
						showOnUrgencyMenu = Boolean.parseBoolean(param.getValue());
					}
					if (param.getCode().equals("SHOW_AVERAGE_TIME")) {
						showAverageTime = Boolean.parseBoolean(param.getValue());
					}
					if (param.getCode().equals("IS_ACTIVATED")) {
						activated = Boolean.parseBoolean(param.getValue());
					}
					if (param.getCode().equals("SHOW_MAIN_COMPLAINT")) {
						showMainComplaint = Boolean.parseBoolean(param.getValue());
					}
				}
			}
		}
	}

}
