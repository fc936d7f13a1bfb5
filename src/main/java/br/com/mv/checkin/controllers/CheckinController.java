/*
 * Manages the user's urgency check-ins against the event service. A singleton keeps the login set
 * by initController, and its methods build event-service URLs filtered by that login, open GET,
 * POST or PUT connections through the base class and pass them to a JSONArrayAsyncTask that
 * reports to the listener under the given event. Creating a check-in posts CheckinData's JSON, and
 * cancelling sends the QR code in a PUT. initController must come first, since URLEncoder.encode
 * throws on a null login.
 */
package br.com.mv.checkin.controllers;

import android.app.Application;
import android.content.Context;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.Checkin;
import br.com.mv.checkin.model.CheckinData;
import br.com.mv.checkin.model.IData;
import br.com.mv.checkin.util.ServiceUtil;
import br.com.mv.checkin.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Controller for handling the Checkin settings
 */
public class CheckinController extends AbstractController {
	
	private static final String EVENT_FILTER_LOGIN = "?login=";
	private static final String URL_CHECKINS_LIST = "/event/urgency/getByFilter";
	private static final String URL_CREATE_CHECKIN = "/event/urgency/create";
	
	private static final String URL_CANCEL_CHECKIN = "/event/cancel";

	private static final String URL_OPENED_EVENTS_LIST = "/event/urgency/allOpenedByLogin";
	private static final String URL_NOT_OPENED_EVENTS_LIST = "/event/urgency/allExceptOpenedByLogin";

	private static final String CHECKINS_FILTER_SCHEDULED = "?status=SCHEDULED&login=";
	private static final String URL_EXIST_CHECKIN_OPEN = "/event/urgency/hasOpenedCheckin?cardNumber=";
	
	private static CheckinController INSTANCE;
	/**
	 * Hides AbstractController.userLogin: only initController sets it, so setAuthDetails does not
	 * change it.
	 */
	private static String userLogin;
	private ServiceUtil eventService;

	/**
	 * 
	 * @return CheckinController
	 */
	public static synchronized CheckinController getInstance(){
		if(INSTANCE == null){
			INSTANCE = new CheckinController();
		}
		return(INSTANCE);
	}
	
	private CheckinController(){
		eventService = new ServiceUtil("event", "event");
	}
	
	/**
	 * Initialize the controlller
	 * @param accessToken
	 * @param loginUser
	 */
	public void initController(String accessToken, String loginUser){
		// Overwrites the token used by every controller.
		AbstractController.accessToken = accessToken;
		userLogin = loginUser;
	}

	/**
	 * Cancel the check-in received as parameter
	 * 
	 * @param listener
	 * @param event
	 */
	public void cancelEvent(IControllerListener listener, String event, Checkin checkin, Context context) {

		CheckinData checkinData = new CheckinData();
		// Only the QR code is copied; getPrimaryKeyToCancel builds the PUT body from it.
		checkinData.qrCode = checkin.getQrCode();

		String url = eventService.buildUri(URL_CANCEL_CHECKIN);
		HttpURLConnection con = createPutConnection(url);
		JSONArrayAsyncTask cancelCheckin = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));
		cancelCheckin.setData(checkinData.getPrimaryKeyToCancel());
		cancelCheckin.execute();
	}

	/**
	 * Requests the SCHEDULED events for the login with no order parameter; listScheduledEvents
	 * sends the same filter plus &order=DESC.
	 */
	public void listAllWithoutFilter(IControllerListener listener, String event, Context context) {
		try {
			String url = eventService.buildUri(URL_CHECKINS_LIST + CHECKINS_FILTER_SCHEDULED + URLEncoder.encode(userLogin, "UTF-8"));
			HttpURLConnection con = createGetConnection(url);
			JSONArrayAsyncTask listScheduledCheckins = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));

			listScheduledCheckins.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void listOpenedEvents(IControllerListener listener, String event, Context context) {
		try {
			// Example: login user@host gives /event/urgency/allOpenedByLogin?login=user%40host,
			// which is then passed to buildUri.
			String url = eventService.buildUri(URL_OPENED_EVENTS_LIST + EVENT_FILTER_LOGIN + URLEncoder.encode(userLogin, "UTF-8"));
			HttpURLConnection con = createGetConnection(url);
			JSONArrayAsyncTask listOpenedCheckins= new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));

			listOpenedCheckins.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void listExceptOpenedEvents(IControllerListener listener, String event, Context context) {
		try {
			// Same shape as listOpenedEvents, against the endpoint for events that are not open.
			String url = eventService.buildUri(URL_NOT_OPENED_EVENTS_LIST + EVENT_FILTER_LOGIN + URLEncoder.encode(userLogin, "UTF-8"));
			HttpURLConnection con = createGetConnection(url);
			JSONArrayAsyncTask listExceptOpenedCheckins= new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));

			listExceptOpenedCheckins.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void listScheduledEvents(IControllerListener listener, String event, Context context) {
		try {
			String url = eventService.buildUri(URL_CHECKINS_LIST + CHECKINS_FILTER_SCHEDULED + URLEncoder.encode(userLogin, "UTF-8") + ORDER_DESC);
			HttpURLConnection con = createGetConnection(url);
			JSONArrayAsyncTask listScheduledCheckins= new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));

			listScheduledCheckins.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Make a new check-in
	 * 
	 * @param listener
	 * @param event
	 * @param data
	 */
	public void makeCheckin(IControllerListener listener, String event, IData data, Context context) {
		// data must be a CheckinData, otherwise this cast throws ClassCastException.
		CheckinData checkinData = (CheckinData) data;
		
		String url = eventService.buildUri(URL_CREATE_CHECKIN);
		// Passes the current shared token back in, so the stored token stays the same.
		HttpURLConnection con = createPostConnection(url, accessToken);
		JSONArrayAsyncTask createCheckin = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));
		createCheckin.setData(checkinData.getJSONToSave());
		createCheckin.execute();
	}
	
	
	/**
	 * (non-Javadoc)
	 * 
	 * @see br.com.mv.checkin.controllers.AbstractController#list(br.com.mv.checkin.controllers.IControllerListener, java.lang.String, android.app.Application)
	 */
	@Override
	public void list(IControllerListener listener, String event, Application application) {

		try {
			// Filters by login only, with no status or order parameter.
			String url = eventService.buildUri(URL_CHECKINS_LIST + EVENT_FILTER_LOGIN + URLEncoder.encode(userLogin, "UTF-8"));
			
			HttpURLConnection con = createGetConnection(url);
			// Unlike the other methods here, the loading text comes from the Application.
			JSONArrayAsyncTask listCheckins = new JSONArrayAsyncTask(listener, con, event, application.getResources().getString(R.string.loading));

			listCheckins.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}

	public void existCheckinOpen(IControllerListener listener, String cardNumber,String healthPlanTypeAnsCode, String event) {

		// cardNumber and healthPlanTypeAnsCode go into the path passed to buildUri as given, while
		// the login is added after buildUri through Util.encoderString. For example, card 123 and
		// code 456 give hasOpenedCheckin?cardNumber=123&healthPlanTypeAnsCode=456, followed by
		// &login= and the login.
		String url =  eventService.buildUri(URL_EXIST_CHECKIN_OPEN + cardNumber+"&healthPlanTypeAnsCode="+healthPlanTypeAnsCode)+"&login="+Util.encoderString(userLogin);
		HttpURLConnection con = createGetConnection(url);
		// The listener supplies its Context through getListenerContext, so it need not be a
		// Context itself.
		JSONArrayAsyncTask checkOpenCheckin = new JSONArrayAsyncTask(listener, con, event, listener.getListenerContext().getResources().getString(R.string.loading));

		checkOpenCheckin.execute();

	}
}
