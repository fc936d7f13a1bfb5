/*
 * Shows a list of options built from a JSON array passed in the launching intent, lets the user
 * narrow it by typing, and returns the tapped option's id and label as the activity result. Typing
 * filters the adapter at once and, after a 400 ms pause, calls a controller method looked up by
 * name through reflection with a search event. Scrolling calls the same method with a scroll event
 * and a page number. Every answer comes back through callbackControllerListener, which either
 * rebuilds items and the adapter or appends to them.
 */
package br.com.mv.checkin.activities.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.ItemListView;
import br.com.mv.checkin.activities.components.ItemSpinner;
import br.com.mv.checkin.activities.components.SelectOptionConfig;
import br.com.mv.checkin.activities.components.SimpleItemListView;
import br.com.mv.checkin.adapter.AdapterListView;
import br.com.mv.checkin.controllers.IController;
import br.com.mv.checkin.controllers.IControllerListener;
import br.com.mv.checkin.listeners.DataLoaderScrollListener;
import br.com.mv.checkin.reflect.Reflector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectOptionActivity extends GeneralListScreenActivity {
	private static String EVENT_SEARCH = "EVENT_SEARCH";
	private static String EVENT_SCROLL = "EVENT_SCROLL";
	static final String DATA_VARIABLE = "DATA_VARIABLE";
	static final String SELECTED_DATA_ID = "SELECTED_DATA_ID";
	static final String SELECTED_DATA_LABEL = "SELECTED_DATA_LABEL";
	public AdapterListView adapter;
	private SelectOptionConfig config;
	static IController controller;
	private static String selectedId;
	private static String selectedLabel;
	private String controllerMethod;
	private TextView emptyList;
	private EditText filterEditText;
	/**
	 * Signature the reflected controller method must have: listener, event name, criteria text and
	 * page number, in the same order as the argument arrays built in invokeControllerMethod and
	 * loadNextPage.
	 */
	Class[] paramsClasses = { IControllerListener.class, String.class, String.class, Integer.class };
	private final int TYPING_DELAY = 400;
	/**
	 * When the list scrolls far enough, asks for the page held in the listener's currentPage, with
	 * the current filter text.
	 */
	private DataLoaderScrollListener dataScrollListener = new DataLoaderScrollListener() {
		@Override
		public boolean onLoadMore() {
			loadNextPage(currentPage);
			return true;
		}
	};

	/**
	 * loadData pushes the initial list straight through callbackControllerListener, so items has
	 * to exist before it runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_option);

		// This is replaced in loadData when the intent has extras, and may become null there; a
		// null config makes the callback read the "id" and "name" fields.
		config = new SelectOptionConfig();

		items = new ArrayList<ItemListView>() {
		};
		initScreen();
		initViews();
		loadData();
		closeKeyboard(filterEditText.getWindowToken());
		inputStateHidden();
	}

	protected void onDestroy() {
		super.onDestroy();
		inputStateHidden();
	}

	private void inputStateHidden() {
		getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private void setControllerMethod(String method) {
		this.controllerMethod = method;
	}

	private void initViews() {
		emptyList = (TextView) findViewById(R.id.empty_list);
		emptyList.setText(getResources().getString(R.string.empty_list));

		filterEditText = (EditText) findViewById(R.id.filter);

		// Debounces the search: every text event cancels the pending runnable, and only
		// afterTextChanged posts a new one. Typing "abc" with gaps under 400 ms sends a single
		// search for "abc", while the adapter filter narrows the shown rows on every keystroke.
		filterEditText.addTextChangedListener(new TextWatcher() {
			Handler handler = new Handler(Looper.getMainLooper());
			Runnable workRunnable;

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				handler.removeCallbacks(workRunnable);
				if (adapter != null) {
					adapter.getFilter().filter(cs);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

				// arg0 is the text before the edit. The first letter typed into an empty box
				// therefore still shows the empty-list message, and later edits show the not-found
				// one.
				if (arg0.toString().isEmpty()) {
					emptyList.setText(getResources().getString(R.string.empty_list));
				} else {
					emptyList.setText(getResources().getString(R.string.not_found_health_plan));
				}
				handler.removeCallbacks(workRunnable);
			}

			@Override
			public void afterTextChanged(final Editable s) {
				handler.removeCallbacks(workRunnable);
				workRunnable = new Runnable() {
					@Override
					public void run() {
						search(s.toString());
					}
				};
				handler.postDelayed(workRunnable, TYPING_DELAY);
			}

			private void search(String s) {
				invokeControllerMethod(controllerMethod, SelectOptionActivity.EVENT_SEARCH, s);
			}
		});
	}

	/**
	 * Only search calls reach this method, always with page 0. It passes this activity as the
	 * listener so results return to callbackControllerListener. A missing controller or method
	 * shows the not-found message instead.
	 */
	private void invokeControllerMethod(String methodName, String event, String criteria) {
		if (controller != null && controllerMethod != null && !event.equals(EVENT_SCROLL)) {
			Reflector<IController> ref = new Reflector<>((Class<IController>) controller.getClass(), controller);
			ref.invokeMethod(methodName, paramsClasses, new Object[] { this, event, criteria, 0 });

		} else {
			emptyList.setText(getResources().getString(R.string.not_found_health_plan));
		}
	}

	/**
	 * Paging sends the search text in the filter together with the page number.
	 */
	void loadNextPage(Integer page) {
		// Sends the filter text with the page, so paging continues the current search rather than
		// the whole list.
		if (controller != null && controllerMethod != null) {
			Reflector<IController> ref = new Reflector<>((Class<IController>) controller.getClass(), controller);
			ref.invokeMethod(controllerMethod, paramsClasses, new Object[] { this, EVENT_SCROLL, filterEditText.getText().toString(), page });
		}
	}

	private void loadData() {
		Bundle extras = getIntent().getExtras();
		// Without extras nothing is loaded and the list stays empty. The initial list uses
		// "EVENT_LIST" so setAdapter builds a new adapter. Text that fails to parse as a JSON
		// array is only printed.
		if (extras != null) {
			config = (SelectOptionConfig) getIntent().getSerializableExtra("SelectOptionConfig");
			EditText filterView = (EditText) findViewById(R.id.filter);
			String data = extras.getString(DATA_VARIABLE);
			String controllerMethod = extras.getString("controllerMethod");

			if (controllerMethod != null) {
				setControllerMethod(controllerMethod);
			}

			if(config != null){
				this.setTitle(config.getTitle());
				if(filterView!= null){
					filterView.setHint(config.getHint());					
				}
				if(config.getInstructions() != null){
					setInstructionsText(config.getInstructions());
				}else {
					setInstructionsText(null);
				}
			}
			JSONArray array;
			try {
				array = new JSONArray(data);
				callbackControllerListener("EVENT_LIST", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The text is rendered as HTML; null hides the view.
	 */
	void setInstructionsText(String text){
		TextView instructionsView = view("instructions_field");
		if(text == null){
			instructionsView.setVisibility(View.GONE);
		}else {
			instructionsView.setText(Html.fromHtml(text));			
			instructionsView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes the choice back into the launching intent, returns it with RESULT_OK and closes the
	 * screen.
	 */
	private void loadSelected() {
		ItemSpinner selectedItem = new ItemSpinner();
		selectedItem.setId(selectedId);
		selectedItem.setText(selectedLabel);

		Intent intent = getIntent();
		intent.putExtra(SELECTED_DATA_ID, selectedItem.getId());
		intent.putExtra(SELECTED_DATA_LABEL, selectedItem.getText());
		setResult(RESULT_OK, intent);
		closeKeyboard(filterEditText.getWindowToken());
		finish();
	}

	@Override
	public void callbackControllerListener(String event, JSONArray result) {

		// Search results replace the list and start its paging again. Every other event appends to
		// it, so scroll pages add up.
		if (event.equals(EVENT_SEARCH)) {
			items = new ArrayList<>();
			dataScrollListener.setCurrentPage(0);
		}

		// Cleared on every answer so the scroll listener can ask for the next page.
		dataScrollListener.setLoading(false);

		if (result != null) {
			// A null result, or an empty one other than a search's, leaves the adapter and the
			// shown rows as they are. An empty search shows its empty list.
			if (result.length() > 0 || event.equals(EVENT_SEARCH)) {
				try {
					for (int i = 0; i < result.length(); i++) {
						JSONObject obj = result.getJSONObject(i);

						// A missing configured key throws JSONException, which ends the loop. Rows
						// added before it stay, and the adapter is still refreshed.
						SimpleItemListView item = new SimpleItemListView();
						if (config != null) {
							item.setId(obj.getString(config.getIdVariable()));
							item.setTitle(obj.getString(config.getLabelVariable()));
							if (config.getActiveItemKey() != null) {
								setupInactiveItem(item, obj);
							}
						} else {
							item.setId(obj.getString("id"));
							item.setTitle(obj.getString("name"));
						}
						items.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setAdapter(event);
			}
		}
	}

	/**
	 * A search replaces items with a new list, so it and the initial list get a fresh adapter
	 * bound to that list. A scroll page only appends to items, so it needs the adapter made by an
	 * earlier list or search and just notifies it.
	 */
	private void setAdapter(String event) {
		if (event.equals(EVENT_SEARCH) || event.equals("EVENT_LIST")) {
			adapter = new AdapterListView(this, items, true);
			lv.setAdapter(adapter);
			lv.setEmptyView(findViewById(R.id.empty_list));
		}

		adapter.notifyDataSetChanged();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is read through the adapter at the clicked position. Rows marked
				// inactive ignore the tap.
				SimpleItemListView selectedOption = (SimpleItemListView) parent.getAdapter().getItem(position);
				if (selectedOption.isActive()) {
					selectedId = selectedOption.getId();
					selectedLabel = selectedOption.getTitle();
					loadSelected();
				}
			}
		});

		lv.setOnScrollListener(dataScrollListener);
	}

	/**
	 * activeItemKey[0] is the JSON field and activeItemKey[1] the string that means active. A
	 * missing or null field counts as active. A missing inactive-message field, or none configured,
	 * gives an empty message.
	 */
	void setupInactiveItem(SimpleItemListView item, JSONObject obj) throws JSONException {
		boolean active;
		if (obj.isNull(config.getActiveItemKey()[0])) {
			item.setActive(true);
		} else {
			String activeProp = obj.getString(config.getActiveItemKey()[0]);
			String positiveVal = config.getActiveItemKey()[1];
			// Exact, case-sensitive match. For example, key {"status", "A"} with field value "a"
			// makes the item inactive.
			active = activeProp.equals(positiveVal);
			item.setInactiveMessage(obj.optString(config.getInactiveMessageProp()));
			item.setActive(active);
		}
	}

}
