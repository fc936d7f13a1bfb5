/*
 * Lets a logged-in user pick the health plan card to use, either to go on to a check-in at the
 * unit chosen in LocalListActivity or, in appointment mode, to hand a plan back to the calling
 * screen. Loading is a chain of controller callbacks. The unit's supported plan types arrive first
 * and become the private, public and register cards. Then the user's own cards are fetched and
 * listed, and in appointment mode their ANS codes are sent to the schedule service to mark which
 * cards are enabled before the list is shown. The chosen values and the type cards sit in static
 * fields that other code can read.
 */
package br.com.mv.checkin.activities.screens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.CardHealthPlanItemListView;
import br.com.mv.checkin.activities.components.ItemListView;
import br.com.mv.checkin.adapter.AdapterCardHealthPlanListView;
import br.com.mv.checkin.controllers.HealthPlanController;
import br.com.mv.checkin.controllers.ScheduleController;
import br.com.mv.checkin.controllers.UnitController;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.manager.UrgencyServiceAppointmentManager;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.model.PersonHealthPlanResultDTO;
import br.com.mv.checkin.model.UnitAnsSuport;
import br.com.mv.checkin.model.schedule.Client;
import br.com.mv.checkin.model.schedule.HealthInsurance;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.Util;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalHealthPlanActivity extends GeneralListScreenActivity {
	
	/**
	 * Set from the tapped card in the click listener; healthPlanTypeAnsCode is also cleared to
	 * empty on every onCreate.
	 */
	public static String healthPlanTypeAnsCode;
	public static String selectedId;
	public static String cardNumber;
	
	/**
	 * Read from the saved ApplicationData in loadAccessToken before each loading chain, and passed
	 * to UnitController by loadController.
	 */
	protected static String accessToken;
	
	private final String EVENT_LIST_SUPPORTED_HEALTH_PLAN = "EVENT_LIST_SUPPORTED_HEALTH_PLAN";
	private final String EVENT_LIST_CARDS_HEALTH_PLAN = "EVENT_LIST_CARDS_HEALTH_PLAN";
	private final String EVENT_LIST_QUESTIONS = "EVENT_LIST_QUESTIONS";
	private final String EVENT_CHECK_HEALTHPLAN_AGENDA = "EVENT_CHECK_HEALTHPLAN_AGENDA";
	/**
	 * Type cards built from the unit's supported plans. They are reset to null on create and
	 * resume so that another unit's cards are not reused, and they are read by getPrivateANSCode
	 * and getPublicANSCode.
	 */
	private static CardHealthPlanItemListView privateItemHealthPlan = null;
	private static CardHealthPlanItemListView publicItemHealthPlan = null;
	private static CardHealthPlanItemListView registerItemHealthPlan = null;
	private String unitId;
	
	public static final String  NAME_OF_PARTICULAR_LEFORTE = "Particular";
	/**
	 * Used as both the id and the ANS code of the fixed private-pay card, so the agenda lookup can
	 * match it like any other card.
	 */
	public static final String  ID_OF_PARTICULAR_LEFORTE = "000000";
	
	/**
	 * Static, and only written when the starting intent carries IS_APPOINTMENT_VARIABLE, so
	 * without that extra it keeps the value left by an earlier instance.
	 */
	public static boolean isAppointmentState = false;

	String selectedUnitId;
	String selectedUrgencyId;
	private UrgencyServiceAppointmentManager urgencyServiceAppointmentManager = UrgencyServiceAppointmentManager.getInstance();

    /**
     * The chosen card is returned under SELECTED_HEALTH_PLAN; the other two keys are read from the
     * starting intent.
     */
    public final static String SELECTED_HEALTH_PLAN = "SELECTED_HEALTH_PLAN";
    public final static String IS_APPOINTMENT_VARIABLE = "IS_APPOINTMENT_VARIABLE";
    public final static String SCHEDULE_TYPE_VARIABLE = "SCHEDULE_TYPE_VARIABLE";
    private static String scheduleType;

    public static String healthPlanAnsCode;

    /**
     * ANS codes of the listed cards, collected only in appointment mode and sent as the agenda
     * filter.
     */
    private List<String> ANSCodes;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_health_plan);
		needLogin = true;
		privateItemHealthPlan = null;
		publicItemHealthPlan = null;
        registerItemHealthPlan = null;
        healthPlanTypeAnsCode = "";

        // The mode must be known before any callback decides how to build the list.
        loadIsAppointment();
		loadUnit();
		initScreen();


		if (LocalListActivity.selectedName != null && !LocalListActivity.selectedName.isEmpty()) {
			setTitle(LocalListActivity.selectedName);
		} else {
			setTitle(getString(R.string.title_healthplan_choose));
		}

	}

	private void loadIsAppointment() {
		Intent intent = getIntent();

		if (intent.hasExtra(IS_APPOINTMENT_VARIABLE)) {
			isAppointmentState = intent.getBooleanExtra(IS_APPOINTMENT_VARIABLE, false);
		}

		if (intent.hasExtra(SCHEDULE_TYPE_VARIABLE)) {
            scheduleType = intent.getStringExtra(SCHEDULE_TYPE_VARIABLE);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		privateItemHealthPlan = null;
		publicItemHealthPlan = null;
		registerItemHealthPlan = null;
		// Plans are requested only here, after login is confirmed; onCreate by itself starts no
		// request.
		if(isLogged())
		{
			loadHealthPlans();
			loadUnit();
			initScreen();
			setTitle(LocalListActivity.selectedName);
		}


		// Appointment mode replaces the unit-name title set above.
		if(isAppointmentState){
			setTitle(getString(R.string.title_healthplan_choose));
		}
	}
	
	private void loadUnit() {
		unitId = LocalListActivity.selectedId;
	}
	
	private void loadAccessToken()
	{
		SharedPreferences prefApplication = getSharedPreferences("ApplicationData", MODE_PRIVATE);
		ApplicationData applicationData = ApplicationData.getSaved(prefApplication);
		accessToken = applicationData.accessToken.toString();
	}
	
	protected void loadController() {
		UnitController.getInstance().initController(accessToken, userLogin);
	}

	private void loadHealthPlans(){
		loadAccessToken();
		// Starts the chain; the reply comes back to callbackControllerListener under
		// EVENT_LIST_SUPPORTED_HEALTH_PLAN.
		UnitController.getInstance().supportedHealthPlans(this, EVENT_LIST_SUPPORTED_HEALTH_PLAN, unitId, accessToken, getApplication());
	}
	
	private void gotoLocalCheckin(CardHealthPlanItemListView item)
	{
		Intent intent = new Intent(this, LocalCheckinActivity.class);
		intent.putExtra("healthPlan", item);
		startActivity(intent);
		// Finishing removes this list, so going back from check-in does not return here.
		finish();
	}

	/**
	 * The item is not put in the intent; only the static fields set on click carry the choice.
	 */
	private void openQuestionsScreen(CardHealthPlanItemListView item){
		Intent intent = new Intent(this, QuestionsActivity.class);
		startActivity(intent);
	}
	
	private void gotoLocalHealthPlan()
	{
		Intent intent = new Intent(this, DependentHealthPlanActivity.class);
		startActivity(intent);
	}
	
	private void setAdapter()
	{
		lv.setAdapter(new AdapterCardHealthPlanListView(this, items));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CardHealthPlanItemListView item = (CardHealthPlanItemListView) items.get(position);
				cardNumber = item.getCardNumeber();
                healthPlanTypeAnsCode = item.getHealthPlanTypeAnsCode();
                // A new check-in starts here, so the answers of an earlier one are not sent with it.
                LocalCheckinActivity.answers = null;

                // The register card uses the ans string as its id, so this match sends it to
                // DependentHealthPlanActivity instead of to a check-in.
                if (item.getId().equals(getResources().getString(R.string.ans))) {
                    gotoLocalHealthPlan();
                } else {

                    if (isAppointmentState) {
						String message = "";
						// A card is made inactive only by loadAgendaInfoInCurrentItems, when the
						// schedule reply reports check-in disabled for its ANS code.
						if(item.isActive()) {
							setHealthplanToAgenda(item);
						} else {
							Client client = ScheduleManager.getInstance().getCurrentClient();
							message = client.getNome() +" "+ getString(R.string.disabled_healthplan);
							Util.alertMessage(1000, message, LocalHealthPlanActivity.this);
						}
                    } else if(urgencyServiceAppointmentManager != null && urgencyServiceAppointmentManager.getCurrentUrgencyServiceUnit() != null
                            && urgencyServiceAppointmentManager.getCurrentUrgencyServiceUnit().showMainComplaint){
                        // Units set to show the main complaint ask the questions first; all others
                        // go straight to check-in.
                        openQuestionsScreen(item);
                    } else {
                        gotoLocalCheckin(item);
                    }
                }
            }
        });
	}

	/**
	 * Returns the card with RESULT_OK inside the same intent that started this screen, then
	 * closes.
	 */
	private void setHealthplanToAgenda(CardHealthPlanItemListView item) {
		Intent intent = getIntent();
		intent.putExtra(SELECTED_HEALTH_PLAN, item);
		setResult(RESULT_OK ,intent);
		finish();
	}
	
	/**
	 * Receives every controller reply, and the event name selects one step of the loading chain. A
	 * null result ends the chain with no list shown.
	 */
	public void callbackControllerListener(String event, JSONArray result) {
		super.callbackControllerListener(event, result);
		
		if (result != null)
		{
			if(event.equals(EVENT_LIST_SUPPORTED_HEALTH_PLAN))
			{
				System.out.println(result);
				try {
					for(int i = 0; i < result.length(); i++)
			    	{
		    			UnitAnsSuport unitAnsSuports = JsonParse.fromJson(result.getJSONObject(i).toString(), UnitAnsSuport.class);

                        // Each supported type in the reply creates its card; if a type appears
                        // twice, the later entry replaces the earlier card.
                        if(unitAnsSuports.getType().equals(getResources().getString(R.string.ans))){
                            registerItemHealthPlan = new CardHealthPlanItemListView();
                            registerItemHealthPlan.setId(getResources().getString(R.string.ans));
                            registerItemHealthPlan.setTitle(getResources().getString(R.string.title_card_ans));
                            registerItemHealthPlan.setSubtitle(getResources().getString(R.string.description_card_ans));
                        }
		    			
		    			if(unitAnsSuports.getType().equals(getResources().getString(R.string.sus)))
		    			{
		    				publicItemHealthPlan = new CardHealthPlanItemListView();
		    				publicItemHealthPlan.setId(unitAnsSuports.getHealthPlanTypeAnsCode());
		    				publicItemHealthPlan.setTitle(getResources().getString(R.string.title_card_sus));
		    				publicItemHealthPlan.setSubtitle(getResources().getString(R.string.description_card_sus));
                            publicItemHealthPlan.setHealthPlanTypeAnsCode(unitAnsSuports.getHealthPlanTypeAnsCode());
		    			}

			    		if(unitAnsSuports.getType().equals(getResources().getString(R.string.private_health_plan)))
		    			{
		    				privateItemHealthPlan = new CardHealthPlanItemListView();
		    				privateItemHealthPlan.setId(unitAnsSuports.getHealthPlanTypeAnsCode());
		    				privateItemHealthPlan.setTitle(getResources().getString(R.string.title_card_private));
		    				privateItemHealthPlan.setSubtitle(getResources().getString(R.string.description_card_private));
                            privateItemHealthPlan.setHealthPlanTypeAnsCode(unitAnsSuports.getHealthPlanTypeAnsCode());
		    			}
			    	}
					// The user's cards are requested only after the type cards exist, because the
					// next step appends those cards to the list.
					HealthPlanController.getInstance().listHealthPlanByLogin(this, EVENT_LIST_CARDS_HEALTH_PLAN, userLogin, accessToken, getApplication());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			if(event.equals(EVENT_CHECK_HEALTHPLAN_AGENDA)){
				String jsonBody = result.toString();
				ScheduleManager.getInstance().storeInsuranceItems(jsonBody);

				Gson gson = new Gson();
				HealthInsurance[] insuranceList = gson.fromJson(jsonBody, HealthInsurance[].class);
				// Marks the cards active or inactive from the reply, then shows the list and ends
				// the loading started in filterHealthPlanListByAgenda.
				loadAgendaInfoInCurrentItems(insuranceList);
				setAdapter();
				hideLoading();
			}

	    	if(event.equals(EVENT_LIST_CARDS_HEALTH_PLAN))
			{
		    	int qtd = result.length();
		    	
		    	try {
					// A fresh list replaces the earlier one, so a resume does not duplicate cards.
					items = new ArrayList<ItemListView>() 
					{
					};

					if (isAppointmentState) {
						ANSCodes = new ArrayList<String>() {
						};
					}
					
					for (int i = 0; i < qtd; i++) 
					{
						JSONObject jsonObject = result.getJSONObject(i);
						CardHealthPlanItemListView card = new CardHealthPlanItemListView();

						Gson g = new Gson();

                        PersonHealthPlanResultDTO personHealthPlanResult = g.fromJson(jsonObject.toString(), PersonHealthPlanResultDTO.class);
						card.setId(personHealthPlanResult.getId().toString());
						card.setTitle(personHealthPlanResult.getHealthPlan().getName());
						card.setExpirationDate(personHealthPlanResult.getExpirationDate());
						card.setSubtitle(personHealthPlanResult.getCardNumber());
						card.setHealthPlanAnsCode(personHealthPlanResult.getHealthPlan().getAnsCode());
						card.setHealthPlanTypeAnsCode(personHealthPlanResult.getHealthPlanType().getAnsCode());
						card.setCardNumeber(personHealthPlanResult.getCardNumber());
                        card.setCardName(personHealthPlanResult.getHealthPlanCardName());
						card.setDependent(personHealthPlanResult.isDependent());
                        card.setHealthPlanName(personHealthPlanResult.getHealthPlanType().getName());
						// Every user card starts active; in appointment mode the agenda reply may
						// turn it off.
						card.setActive(true);
						items.add(card);

						if(isAppointmentState)
							ANSCodes.add(personHealthPlanResult.getHealthPlan().getAnsCode());
					}

					// In appointment mode the fixed private-pay card takes the place of the
					// private and public type cards.
					if (isAppointmentState)
						addFixedHealthPlanToLeforte();
					else {
						if (privateItemHealthPlan != null)
							items.add(privateItemHealthPlan);
						if (publicItemHealthPlan != null)
							items.add(publicItemHealthPlan);
					}

					// The register card is added in both modes and always comes last.
					if(registerItemHealthPlan != null)
						items.add(registerItemHealthPlan);

					// Appointment mode waits for the agenda reply before showing the list;
					// otherwise the list is shown now.
					if (isAppointmentState)
						filterHealthPlanListByAgenda();
					else
						setAdapter();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void addFixedHealthPlanToLeforte() {
		CardHealthPlanItemListView fixedHealthPlan = new CardHealthPlanItemListView();

		fixedHealthPlan.setId(ID_OF_PARTICULAR_LEFORTE);
		fixedHealthPlan.setTitle(NAME_OF_PARTICULAR_LEFORTE);
		fixedHealthPlan.setCardName(getString(R.string.description_card_private));
		fixedHealthPlan.setSubtitle("");
		fixedHealthPlan.setHealthPlanAnsCode(ID_OF_PARTICULAR_LEFORTE);
		fixedHealthPlan.setCardNumeber("");
		fixedHealthPlan.setActive(true);
		items.add(fixedHealthPlan);

		ANSCodes.add(ID_OF_PARTICULAR_LEFORTE);
	}

	private void filterHealthPlanListByAgenda(){
		// Both the current schedule item and the client's integrator are read from ScheduleManager
		// and dereferenced without a null check.
		int scheduleItem = ScheduleManager.getInstance().getCurrentScheduleItem().getId();
		int integrator = ScheduleManager.getInstance().getCurrentClient().getIntegrador().getId();
		showLoading(getString(R.string.loading));

		// Turns the list into plain comma-separated text, so [123, 000000] becomes "123,000000";
		// any space inside a code is also removed.
		String codes = ANSCodes.toString().replace("[","")
				.replace("]","")
				.replace(" ","");

		ScheduleController.getInstance().listInsuranceByANSCode(this, EVENT_CHECK_HEALTHPLAN_AGENDA, integrator, scheduleItem, scheduleType, codes, this);

	}

	/**
	 * Builds an OkHttp callback that parses the response body as an insurance array and applies it
	 * to the current items. Failures reach an empty handler.
	 */
	private okhttp3.Callback checkEnableHealthPlans(){
		return new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String jsonBody = response.body().string();
					Gson gson = new Gson();
					HealthInsurance[] insuranceList = gson.fromJson(jsonBody, HealthInsurance[].class);

					loadAgendaInfoInCurrentItems(insuranceList);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void loadAgendaInfoInCurrentItems(HealthInsurance[] insuranceList) {
		// Indexes the agenda reply by ANS registry number; when a number repeats, the last entry
		// wins.
		Map<String, HealthInsurance> healthInsuranceHashMap = new HashMap<String, HealthInsurance>();
		for (HealthInsurance item : insuranceList) {
			healthInsuranceHashMap.put(item.getNrRegistroANS(), item);
		}

		for(ItemListView currentCard : items){
			CardHealthPlanItemListView card = (CardHealthPlanItemListView) currentCard;

			// Cards are matched by their health plan ANS code. A card with no match keeps its
			// current active flag and agenda id.
			HealthInsurance agendaCard = healthInsuranceHashMap.get(card.getHealthPlanAnsCode());
			if(agendaCard != null){
				card.setActive(agendaCard.isAtivoCheckin());
				card.setIdAgendaPrivado(Integer.toString(agendaCard.getId()));
			}
		}
	}

	/**
	 * Returns the private type card's id, which is its type ANS code, or an empty string when no
	 * private type was reported since the last reset.
	 */
	public static String getPrivateANSCode() {
		String code = "";
		if (privateItemHealthPlan != null)
			code = privateItemHealthPlan.getId();
		return code;
	}

	public static String getPublicANSCode() {
		String code = "";
		if (publicItemHealthPlan != null)
			code = publicItemHealthPlan.getId();
		return code;
	}

}
