/*
 * Shows the app settings as a two-row list built from the ApplicationData saved in preferences: a
 * tutorial switch whose initial state comes from canShowTutorial, and a terms entry. Row clicks
 * are dispatched by position, so the order the items are added in fixes the actions: row 0 flips
 * and saves canShowTutorial, and row 1 opens TermsActivity. itemClickHandler, called through
 * IConfigListViewListener, handles row 0 only.
 */
package br.com.mv.checkin.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.ConfigItemListView;
import br.com.mv.checkin.activities.screens.GeneralScreenActivity;
import br.com.mv.checkin.adapter.AdapterConfigListView;
import br.com.mv.checkin.adapter.IConfigListViewListener;
import br.com.mv.checkin.adapter.SwipeDetector;
import br.com.mv.checkin.model.ApplicationData;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Activity responsável em exibir as configurações do aplicativo.
 *
 */
public class SettingsActivity extends GeneralScreenActivity 
							  implements IConfigListViewListener{
	
	protected ListView lv; 
	
	protected List<ConfigItemListView> items;
	
	private ApplicationData applicationData;
 
	private SwipeDetector swipeDetector = new SwipeDetector();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// Loaded before initItems, which reads canShowTutorial for the switch's initial state.
		loadApplicationData();
		
		initScreen();
		
		// INICIALIZANDO LISTVIEW
		initListView();
		
		// INICIALIZANDO ITEMS DA LISTVIEW
		initItems();
	}
	
	private void loadApplicationData(){
		// CARREGA DADOS DA APLICAÇÃO SALVOS NA MEMÓRIA INTERNA
        SharedPreferences pref = getSharedPreferences("ApplicationData", MODE_PRIVATE);
        applicationData = ApplicationData.getSaved(pref);
	}
	
	private void initListView(){
		lv = (ListView) findViewById(R.id.listView);
		
		// INICIANDO LISTA
		items = new ArrayList<ConfigItemListView>() {};
	}
	
	/**
	 * Tutorial is added first and terms second; both click handlers rely on those positions.
	 */
	private void initItems(){
		// lista de menu
		items = new ArrayList<ConfigItemListView>() {};
		
		ConfigItemListView configItemListViewTutorial = new ConfigItemListView();
		configItemListViewTutorial.setTitle(getString(R.string.settings_tutorial_title));
		configItemListViewTutorial.setSubtitle(getString(R.string.settings_tutorial_description));
		configItemListViewTutorial.setHasSwitch(true);
		// Without saved data the switch keeps whatever default ConfigItemListView has.
		if (applicationData != null) {
			configItemListViewTutorial.setInitialChecked(applicationData.canShowTutorial);
		}
		
		ConfigItemListView configItemListViewTerms = new ConfigItemListView();
		configItemListViewTerms.setTitle(getString(R.string.settings_terms_title));
		configItemListViewTerms.setSubtitle(getString(R.string.settings_terms_description));

		items.add(configItemListViewTutorial);
		items.add(configItemListViewTerms);
		
		// CARREGANDO ADAPTER
		setAdapter();
	}
	
	private void setAdapter(){
		// The swipe detector gets the list's touch events; the item click listener below is
		// separate from it.
		lv.setOnTouchListener(swipeDetector);

		// CRIANDO  ADAPTER PERSONALIZADO PARA O CONTEXTO, ADICIONANDO COMO PARAMETRO O CONTEXTO E LISTA QUE SERÁ EXIBIDA.
		lv.setAdapter(new AdapterConfigListView(this, items)); 
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("ClickHandler", "Clicado foi o " + position + "."); 
				switch (position) {
				case 0:
					showTutorialClickHandler();
					break;
				case 1:
					showTerms();
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void showTutorialClickHandler() {
		// Flips the flag and writes all of ApplicationData back, so any later read, including
		// initItems on a later visit, sees the new value.
		applicationData.canShowTutorial = !applicationData.canShowTutorial;

        SharedPreferences.Editor editor = getSharedPreferences("ApplicationData", MODE_PRIVATE).edit();
        applicationData.save(editor);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items leaves the options menu empty.
		return true;
	}
	
	private void showTerms() {
		Intent intent = new Intent(this, TermsActivity.class);
		startActivity(intent);
	}

	@Override
	public void itemClickHandler(View itemClicked) {
		// The position comes from the list itself, so it follows the order set in initItems.
		int position = lv.getPositionForView(itemClicked);
		switch (position) {
			case 0:
				showTutorialClickHandler();
				break;
			default:
				break;
		}
		
	}
	
	
}
