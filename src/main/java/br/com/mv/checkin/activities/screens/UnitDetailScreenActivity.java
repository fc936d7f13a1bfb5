/*
 * Shows the details of a health unit whose id comes from the serialized "unit" extra, and loads
 * them in a chain. The details request is sent first. The urgency services are requested only from
 * the details callback, and the health plans only from the urgency services callback. The menu
 * items and taps on the address or phone open the dialer or the map screen from the parsed Unit.
 * That field stays null until the details arrive, so calling and mapping do nothing before then.
 */
package br.com.mv.checkin.activities.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mv.checkin.MapActivity;
import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.CompleteItemListView;
import br.com.mv.checkin.controllers.UnitController;
import br.com.mv.checkin.model.Unit;
import br.com.mv.checkin.model.UnitHealthPlan;
import br.com.mv.checkin.model.UnitUrgencyService;
import br.com.mv.checkin.util.DownloadCircleImageTask;
import br.com.mv.checkin.util.IDownloadImageTaskListener;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitDetailScreenActivity extends GeneralScreenActivity implements IDownloadImageTaskListener {

	private static final String EVENT_GET_UNIT_BY_ID = "EVENT_GET_UNIT_BY_ID";
	private static final String EVENT_GET_URGENCY_SERVICES = "EVENT_GET_URGENCY_SERVICES";
	private static final String EVENT_GET_HEALTH_PLANS = "EVENT_GET_HEALTH_PLANS";

	private String unitId;
	private CircleImageView unitLogo;
	private TextView unitName;
	private TextView unitDescription;
	private LinearLayout unitServices;
	private LinearLayout unitHealthPlans;
	private Unit unit;
	private TextView unitDetailsHealthPlans;
	private TextView unitDetailsUrgencyServices;
	private TextView unitDetailsAddress;
	private TextView unitDetailsPhone;
	private LinearLayout linearPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit_detail_screen);

		needLogin = true;

		// Only the id of this serialized item is kept. The unit field is filled later from the
		// server's answer.
		CompleteItemListView unit = (CompleteItemListView) getIntent().getSerializableExtra("unit");
		unitId = unit.getId();

		getUnit();
		initScreen();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadController();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_unit_details, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemID = item.getItemId();
		switch (itemID) {
		case R.id.call_unit_details:
			call();
			break;
		case R.id.map_unit_details:
			map();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void call() {
		if (unit != null) {
			if (unit.getContact() != null) {
				// ACTION_DIAL opens the dialer with the number filled in, without placing the
				// call. A "+" is prefixed, so the stored phone carries no plus sign.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.fromParts("tel", "+" + unit.getContact().getPhone(), null));
				startActivity(intent);
			} else {
				Util.alertMessage(500, getResources().getString(R.string.no_call), this);
			}
		}
	}

	private void map() {
		if (unit != null) {
			// Both coordinates must be non-empty strings. parseDouble throws NumberFormatException
			// on text that is not a number, and it is not caught here.
			if ((unit.getLatitude() != null && !unit.getLatitude().isEmpty())
					&& (unit.getLongitude() != null && !unit.getLongitude().isEmpty())) {
				CompleteItemListView item = new CompleteItemListView();
				item.setLa(Double.parseDouble(unit.getLatitude()));
				item.setLo(Double.parseDouble(unit.getLongitude()));
				item.setTitle(unit.getName());

				Intent intent = new Intent(this, MapActivity.class);
				intent.putExtra("item", item);
				startActivity(intent);
			} else {
				Util.alertMessage(500, getResources().getString(R.string.no_location), this);
			}
		}
	}

	private void initViews() {
		unitLogo = (CircleImageView) findViewById(R.id.unit_details_logo);
		unitName = (TextView) findViewById(R.id.detail_unit_name);
		unitDescription = (TextView) findViewById(R.id.detail_unit_description);
		unitServices = (LinearLayout) findViewById(R.id.unit_urgency_list);
		unitHealthPlans = (LinearLayout) findViewById(R.id.unit_health_plans_list);
		unitDetailsHealthPlans = (TextView) findViewById(R.id.unit_details_health_plans);
		unitDetailsUrgencyServices = (TextView) findViewById(R.id.unit_urgency_text);

		unitDetailsAddress = (TextView) findViewById(R.id.unit_details_address);
		unitDetailsAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map();
			}
		});

		unitDetailsPhone = (TextView) findViewById(R.id.unit_details_phone);
		unitDetailsPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call();
			}
		});

		linearPhone = (LinearLayout) findViewById(R.id.linear_phone);
	}

	/**
	 * Only the first element of the array is used. An empty array throws JSONException, which is
	 * printed, and the unit field keeps its earlier value. The address line is built only when the
	 * address is set, and its other parts are joined as they are.
	 */
	private void loadUnit(JSONArray jsonArrayUnit) {
		try {
			unit = JsonParse.fromJson(jsonArrayUnit.getJSONObject(0).toString(), Unit.class);
			unitName.setText(unit.getName().toString());
			setTitle(unit.getName().toString());
			unitDescription.setText(unit.getDescription().toString());
			
			if(unit.getAddress() != null) {
				unitDetailsAddress.setText(
						unit.getAddress() + ", "+ unit.getAddressNumber() + " - " + unit.getDistrict() + ", " + unit.getCity() + " - " + unit.getState() + " " + unit.getZipCode());	
			}
			
			
			if (unit.getContact() != null) {
				linearPhone.setVisibility(View.VISIBLE);

				// A phone of 10 or 11 characters becomes 12 or 13. For example, "5511345678"
				// becomes "551134567873", which the 12-character branch then formats.
				if (unit.getContact().getPhone().length() < 12) {
					unit.getContact().setPhone(unit.getContact().getPhone() + "73");
				}

				// The two branches below never both apply. 13 characters split 2+2+5+4, for
				// example "5511987654321" becomes "+55 (11) 98765-4321". 12 characters split
				// 2+2+4+4, for example "551134567890" becomes "+55 (11) 3456-7890". A shorter
				// number leaves the text unset.
				if (unit.getContact().getPhone().length() > 12) {
					unitDetailsPhone.setText("+" + String.format("%s (%s) %s-%s",
							unit.getContact().getPhone().substring(0, 2), unit.getContact().getPhone().substring(2, 4),
							unit.getContact().getPhone().substring(4, 9), unit.getContact().getPhone().substring(9, 13)));
				}

				if (unit.getContact().getPhone().length() == 12) {
					unitDetailsPhone.setText("+" + String.format("%s (%s) %s-%s",
							unit.getContact().getPhone().substring(0, 2), unit.getContact().getPhone().substring(2, 4),
							unit.getContact().getPhone().substring(4, 8), unit.getContact().getPhone().substring(8, 12)));
				}
			
			
			}

			// The logo value and unitLogo are handed to DownloadCircleImageTask along with this
			// listener, whose download callbacks below do nothing.
			if (unit.getLogo() != null) {
				new DownloadCircleImageTask(UnitDetailScreenActivity.this, unitLogo).execute(unit.getLogo());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Names are joined with ", ", the last separator is cut and a period added. Services "A" and
	 * "B" give "A, B.", and an empty array gives ".". An entry that fails to parse is skipped.
	 */
	private void loadUrgencyServices(JSONArray jsonArrayUrgencyService) {
		UnitUrgencyService unitUrgencyService;
		String urgencyServices = "";
		for (int i = 0; i < jsonArrayUrgencyService.length(); i++) {
			try {
				JSONObject jsonObject = jsonArrayUrgencyService.getJSONObject(i);
				unitUrgencyService = JsonParse.fromJson(jsonObject.toString(), UnitUrgencyService.class);
				urgencyServices += unitUrgencyService.getUrgencyService().getName() + ", ";
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		String s = urgencyServices;
		if (s.length() > 0)
			s = s.substring(0, s.length() - 2);

		unitDetailsUrgencyServices.setText(s + ".");
	}

	/**
	 * One plan name per line, keeping the trailing newline. An empty array leaves the text empty,
	 * and an entry that fails to parse is skipped.
	 */
	private void loadHealthPlans(JSONArray jsonArrayHealthPlan) {
		UnitHealthPlan unitHealthPlan;
		String healthPlans = "";
		for (int i = 0; i < jsonArrayHealthPlan.length(); i++) {
			try {
				JSONObject jsonObject = jsonArrayHealthPlan.getJSONObject(i);
				unitHealthPlan = JsonParse.fromJson(jsonObject.toString(), UnitHealthPlan.class);
				healthPlans += unitHealthPlan.getHealthPlan().getName() + "\n";
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		unitDetailsHealthPlans.setText(healthPlans);
	}

	private void getUnit() {
		UnitController.getInstance().getUnitDetails(this, EVENT_GET_UNIT_BY_ID, unitId, this);
	}

	@Override
	protected void loadController() {
		UnitController.getInstance().initController(accessToken, userLogin);
	}

	@Override
	public void callbackControllerListener(String event, JSONArray result) {
		// A null result ends the chain, so the later requests are never sent. Each stage fills its
		// views before the next request goes out.
		if (result != null) {

			switch (event) {
			case EVENT_GET_UNIT_BY_ID:
				loadUnit(result);
				UnitController.getInstance().listUrgencyServices(this, EVENT_GET_URGENCY_SERVICES, unitId,
						this);
				break;
			case EVENT_GET_URGENCY_SERVICES:
				loadUrgencyServices(result);
				UnitController.getInstance().listHealthPlans(this, EVENT_GET_HEALTH_PLANS, unitId, this);
				break;
			case EVENT_GET_HEALTH_PLANS:
				loadHealthPlans(result);
				break;

			}
		}
	}

	/**
	 * Request errors are ignored, so a failed stage leaves its views unchanged and ends the chain.
	 */
	@Override
	public void showRequestError(int responseCode, String message) {

	}

	@Override
	public void downloadBitmapSuccess(String imageUrl, Bitmap bitmap) {

	}

	@Override
	public void downloadBitmapSuccess(Bitmap bitmap) {

	}

	@Override
	public void downloadSuccess() {

	}

	@Override
	public void downloadError() {

	}
}
