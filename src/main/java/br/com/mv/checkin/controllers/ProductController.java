/*
 * Fetches the check-in product's parameters for one unit from the control panel service. A lazily
 * created singleton owns one ServiceUtil. getProductParams builds the query, turns it into a URL,
 * opens a GET connection and runs it on a JSONArrayAsyncTask, which is given the caller's listener
 * and action tag.
 */
package br.com.mv.checkin.controllers;

import android.content.Context;

import br.com.mv.checkin.R;
import br.com.mv.checkin.util.ServiceUtil;

import java.net.HttpURLConnection;

public class ProductController extends AbstractController {

	// SINGLETON
	private static ProductController INSTANCE;

	// CONSTANTS
	private static final String SERVICE_NAME = "controlpanel";
	private static final String RESOURCE = "controlpanel";
	private static final String URL_GET_PRODUCT_PARAMS = "/unit-product-params/getByUnitAndProductIdentification";
	private static final String PRODUCT_IDENTIFICATION_VARIABLE = "productIdentification";
	private static final String PRODUCT_IDENTIFICATION_VALUE = "CHECKIN";
	// END CONSTANTS
	
	private ServiceUtil serviceUtil;
	// END SINGLETON
	
	public static synchronized ProductController getInstance() {
		// Because getInstance is synchronized, the null check and the creation happen together, so
		// concurrent first calls still share one instance.
		if(INSTANCE == null) {
			INSTANCE = new ProductController();
		}
		
		return INSTANCE;
	}
	
	private ProductController() {
		this.serviceUtil = new ServiceUtil(SERVICE_NAME, RESOURCE);
	}
	
	public void getProductParams(IControllerListener listener, String action, String unitId) {
		// The product identification is fixed to CHECKIN, so only the unit id changes between
		// calls.
		ServiceUtil.QueryParam[] params = new ServiceUtil.QueryParam[] { new ServiceUtil.QueryParam("unitId", unitId), new ServiceUtil.QueryParam(PRODUCT_IDENTIFICATION_VARIABLE, PRODUCT_IDENTIFICATION_VALUE) };
		
		// The listener must also be a Context, because the cast fails otherwise; it supplies the
		// loading message shown by the task.
		Context context = (Context) listener;
		
		String url = serviceUtil.buildUri(URL_GET_PRODUCT_PARAMS, params);		
		HttpURLConnection con = createGetConnection(url);
		JSONArrayAsyncTask task = new JSONArrayAsyncTask(listener, con, action, context.getResources().getString(R.string.loading));
		task.execute();
	}	
	
}
