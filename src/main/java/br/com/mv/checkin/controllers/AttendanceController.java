/*
 * Requests the patient's events from the event service. A singleton holds the patientId set by
 * initController, and each list method encodes it as the login parameter, opens a GET connection
 * and runs a JSONArrayAsyncTask that reports to the listener under the given event. Cancelling
 * sends a PUT with the QR code as the body, while list answers at once from static AttendanceData.
 * initController must run before the list methods, because URLEncoder.encode throws on a null
 * patientId.
 */
package br.com.mv.checkin.controllers;

import android.app.Application;
import android.content.Context;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.AttendanceData;
import br.com.mv.checkin.util.ServiceUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Controller for handling the Attendances settings
 */
public class AttendanceController extends AbstractController {
	
	private static final String URL_EVENT_LIST_EXCEPT_SCHEDULED = "/event/urgency/allExceptScheduledByLogin/?login=";
	private static final String URL_CANCEL_EVENT = "/event/cancel";
	
	private static final String EVENT_FILTER_SCHEDULED = "?status=SCHEDULED&login=";
	private static final String EVENT_FILTER_CANCELED = "?status=CANCELED&login=";
	
	private static final String URL_EVENT_LIST = "/event/urgency/getByFilter";
	private static AttendanceController INSTANCE;
	/**
	 * Static, so it stays set across calls until initController runs again.
	 */
	private static String patientId;
	private ServiceUtil eventService;

	/**
	 * 
	 * @return AttendanceController
	 */
	public static synchronized AttendanceController getInstance(){
		if(INSTANCE == null){
			INSTANCE = new AttendanceController();
		}
		return(INSTANCE);
	}
	
	private AttendanceController(){
		eventService = new ServiceUtil("event", "event");
	}
	
	/**
	 * Initialize the controlller
	 * @param accessToken
	 * @param patientId
	 */
	public void initController(String accessToken, String patientId){
		// Writes the token shared by every controller, not just this one.
		AbstractController.accessToken = accessToken;
		AttendanceController.patientId = patientId;
	}

	/**
	 * Cancel the event identified by the QR code received as parameter
	 * 
	 * @param listener
	 * @param event
	 */
	public void cancelEvent(IControllerListener listener, String event, String id, Context context) {

		AttendanceData attendanceData = new AttendanceData();
		// Only the QR code is filled; getPrimaryKeyJSON turns it into the PUT body.
		attendanceData.qrCode = id;

		String url = eventService.buildUri(URL_CANCEL_EVENT);
		HttpURLConnection con = createPutConnection(url);
		JSONArrayAsyncTask cancelEvent = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));
		cancelEvent.setData(attendanceData.getPrimaryKeyJSON());
		cancelEvent.execute();
	}

	/**
	 * Lists the scheduled check-ins
	 *
	 * @param listener
	 * @param event
	 */
	public void listScheduledEvents(IControllerListener listener, String event, Context context) {
		try {
			// Example: patientId user@host gives
			// /event/urgency/getByFilter?status=SCHEDULED&login=user%40host&order=ASC, which is
			// then passed to buildUri.
			String url = eventService.buildUri(URL_EVENT_LIST + EVENT_FILTER_SCHEDULED + URLEncoder.encode(patientId, "UTF-8") + ORDER_ASC);
			HttpURLConnection con = createGetConnection(url);
			JSONArrayAsyncTask listScheduledEvents = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));

			listScheduledEvents.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the not scheduled check-ins
	 *
	 * @param listener
	 * @param event
	 */
	public void listExceptScheduledEvents(IControllerListener listener, String event, Context context) {
		try {
			// Uses a separate endpoint, with the path ending in /?login=, and newest-first order
			// (DESC).
			String url = eventService.buildUri(URL_EVENT_LIST_EXCEPT_SCHEDULED + URLEncoder.encode(patientId, "UTF-8") + ORDER_DESC);
			HttpURLConnection con = createGetConnection(url);
			JSONArrayAsyncTask listExceptScheduledEvents = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));

			listExceptScheduledEvents.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void listCanceledEvents(IControllerListener listener, String event, Context context) {
		try {
			// No order parameter is appended here, unlike the scheduled and except-scheduled
			// lists.
			String url = eventService.buildUri(URL_EVENT_LIST + EVENT_FILTER_CANCELED + URLEncoder.encode(patientId, "UTF-8"));
			HttpURLConnection con = createGetConnection(url);
			JSONArrayAsyncTask listCanceledEvents = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));

			listCanceledEvents.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * (non-Javadoc)
	 * 
	 * @see br.com.mv.checkin.controllers.AbstractController#list(br.com.mv.checkin.controllers.IControllerListener, java.lang.String, android.app.Application)
	 */
	@Override
	public void list(IControllerListener listener, String event, Application application) {

		AttendanceData attendanceData = new AttendanceData();
		// No network call: the listener is called back straight away on the calling thread with
		// static data.
		listener.callbackControllerListener(event, attendanceData.getStaticJSONArray());

	}
}
