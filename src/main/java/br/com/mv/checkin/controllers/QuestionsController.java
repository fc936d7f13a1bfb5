/*
 * Lists the urgency-service questions for a unit and service from the control panel service. A
 * lazily created singleton owns one ServiceUtil. listQuestions turns both ids into query
 * parameters, builds the URL and opens a GET connection. A JSONArrayAsyncTask, given the caller's
 * listener and action tag, then runs the request.
 */
package br.com.mv.checkin.controllers;

import android.content.Context;

import br.com.mv.checkin.R;
import br.com.mv.checkin.util.ServiceUtil;

import java.net.HttpURLConnection;

public class QuestionsController extends AbstractController {

	// SINGLETON
	private static QuestionsController INSTANCE;

	// CONSTANTS
	private static final String SERVICE_NAME = "controlpanel";
	private static final String RESOURCE = "controlpanel";
	private static final String URL_GET_QUESTIONS = "/unit-urgency-services-questions";
	// END CONSTANTS

	private ServiceUtil serviceUtil;	

	public String userLogin;
	// END SINGLETON

	public static synchronized QuestionsController getInstance() {
		// The synchronized getInstance makes this check-and-create step atomic across threads.
		if (INSTANCE == null) {
			INSTANCE = new QuestionsController();
		}

		return INSTANCE;
	}

	private QuestionsController() {
		this.serviceUtil = new ServiceUtil(SERVICE_NAME, RESOURCE);
	}

	public void listQuestions(IControllerListener listener, String action, String serviceId, String unitId) {
		ServiceUtil.QueryParam[] params = new ServiceUtil.QueryParam[] { 
												 new ServiceUtil.QueryParam("unitId", unitId),
												 new ServiceUtil.QueryParam("urgencyServiceId", serviceId)
										       };

		// Any listener passed in must also be a Context, or this cast throws; its resources
		// provide the loading text.
		Context context = (Context) listener;

		String url = serviceUtil.buildUri(URL_GET_QUESTIONS, params);
		HttpURLConnection con = createGetConnection(url);
		JSONArrayAsyncTask task = new JSONArrayAsyncTask(listener, con, action, context.getResources().getString(R.string.loading));
		task.execute();
	}

}
