/*
 * Shows the user's notifications in a list and reloads them from NotificationController each time
 * the screen resumes. onResume first sets up the controller with the session tokens and then asks
 * for the list. The EVENT_LIST reply in callbackControllerListener builds the rows and sets a new
 * adapter.
 */
package br.com.mv.checkin.activities.screens;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.CompleteItemListView;
import br.com.mv.checkin.activities.components.ItemListView;
import br.com.mv.checkin.adapter.AdapterCompleteListView;
import br.com.mv.checkin.controllers.NotificationController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen of notifications
 */
public class NotificationActivity  extends GeneralListScreenActivity {

	/**
	 * Only a row tap writes this here; being private and static, it keeps the last tapped id
	 * across instances.
	 */
	private static String selectedId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		
		initScreen();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadController();
		loadItems();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu stays empty.
		return true;
	}
	
	@Override
	protected void loadController() {
		NotificationController.getInstance().initController(accessToken, userLogin);
	}
	
	/**
	 * Solicita a lista de notificações
	 */
	private void loadItems(){
		NotificationController.getInstance().list(this, "EVENT_LIST",getApplication());
	}
	
	/**
	 * Seta o adapter da lista
	 */
	private void setAdapter(){

		lv.setAdapter(new AdapterCompleteListView(this, items, true));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectedId = ((CompleteItemListView)items.get(position)).getId();
			}
		});
	}
	
	@Override
	public void callbackControllerListener(String event, JSONArray result) {

		
		if (event.equals("EVENT_LIST")) {
			
			// A null result keeps the old list and its adapter on screen.
			if (result!=null) {			
				items = new ArrayList<ItemListView>() {};
				int qtd = result.length();
				try {
					JSONObject jsonObject;
					// Each row reads the id, firstName, description and time keys; a missing key
					// throws and stops the loop, keeping the rows built so far.
					for (int i = 0; i < qtd; i++) {
						jsonObject = result.getJSONObject(i);
						CompleteItemListView item = new CompleteItemListView();
						item.setId(jsonObject.getString("id"));
						item.setTitle(jsonObject.getString("firstName"));
						item.setSubtitle(jsonObject.getString("description"));
						item.setDescription(jsonObject.getString("time"));
						items.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
					// The adapter is set even after a parse error, so the partial list is shown.
					setAdapter();
			}
		}
	}
}
