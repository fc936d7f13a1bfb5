/*
 * Requests unit data from the control panel service: unit details, urgency services, health plans
 * and supported health-plan tables. Each public request method builds a URL through a ServiceUtil
 * created for that service, opens a GET connection and passes it to JSONArrayAsyncTask with the
 * listener, event name and loading text. The single instance is created lazily, and initController
 * stores the token and login that later calls rely on.
 */
package br.com.mv.checkin.controllers;

import android.content.Context;

import br.com.mv.checkin.R;
import br.com.mv.checkin.util.ServiceUtil;

import java.net.HttpURLConnection;

public class UnitController extends AbstractController {

	private static UnitController INSTANCE;

	/**
	 * Static, so the login set by initController is shared by all callers.
	 */
	private static String userLogin;

	private static final String URL_GET_UNIT_BY_ID = "/unit/byId?id=";
	private static final String URL_GET_URGENCY_SERVICES = "/unit-urgency-services/byUnitId";
	private static final String URL_GET_SUPPORTED_HEALTH_PLAN = "/unit-healthplans/getSupportedHealthPlanTables?unitId=";
	private static final String URL_GET_HEALTH_PLANS = "/unit-healthplans/byUnitId";

	private ServiceUtil panelService;

	private UnitController() {

		panelService = new ServiceUtil("controlpanel", "controlpanel");
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized UnitController getInstance() {

		if (INSTANCE == null) {

			INSTANCE = new UnitController();
		}

		return INSTANCE;
	}

	/**
	 * Overwrites the inherited accessToken and the shared login; call it before any request.
	 */
	public void initController(String accessToken, String login) {

		this.accessToken = accessToken;
		UnitController.userLogin = login;
	}

	public void getUnitDetails(IControllerListener listener, String event, String id, Context context) {

		String url = panelService.buildUri(URL_GET_UNIT_BY_ID + id);
		HttpURLConnection con = createGetConnection(url);
		JSONArrayAsyncTask task = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));

		task.execute();
	}

	public void listUrgencyServices(IControllerListener listener, String event, String unitId, Context context) {

		// The unit id is a query parameter here, while getUnitDetails appends its id to a path
		// that already ends in "?id=".
		String url = panelService.buildUri(URL_GET_URGENCY_SERVICES + "?unitId=" + unitId);
		HttpURLConnection con = createGetConnection(url);
		JSONArrayAsyncTask task = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));

		task.execute();
	}

	public void listHealthPlans(IControllerListener listener, String event, String unitId, Context context) {
		String url = panelService.buildUri(URL_GET_HEALTH_PLANS + "?unitId=" + unitId);
		HttpURLConnection con = createGetConnection(url);
		JSONArrayAsyncTask task = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));

		task.execute();
	}

	/**
	 * The accessToken argument is not used when building this request.
	 */
	public void supportedHealthPlans(IControllerListener listener, String event, String unitId, String accessToken, Context context) {
		String url = panelService.buildUri(URL_GET_SUPPORTED_HEALTH_PLAN + unitId);
		HttpURLConnection con = createGetConnection(url);
		JSONArrayAsyncTask task = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));

		task.execute();
	}


  /**
   * Builds exactly the same request as getUnitDetails.
   */
  public void getUnitById(IControllerListener listener, String event, String id, Context context) {

  	String url = panelService.buildUri(URL_GET_UNIT_BY_ID + id);
  	HttpURLConnection con = createGetConnection(url);
  	JSONArrayAsyncTask task = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));

  	task.execute();
  }

}
