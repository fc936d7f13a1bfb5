/*
 * Looks up addresses by zip code. A lazily created singleton builds the address service URL with a
 * zip_code query parameter, opens a GET connection through the base class and hands it to a
 * JSONArrayAsyncTask that reports back to the listener under the given event.
 */
package br.com.mv.checkin.controllers;

import android.content.Context;

import br.com.mv.checkin.R;
import br.com.mv.checkin.util.ServiceUtil;

import java.net.HttpURLConnection;

public class AddressController extends AbstractController {
	private static final String URL_GET_ADDRESS_BY_ZIP = "/address/zip_code/byZipCode";

	private static AddressController INSTANCE;
	private ServiceUtil addressService = new ServiceUtil("address", "address");

	public static synchronized AddressController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AddressController();
		}

		return INSTANCE;
	}

	private AddressController() {
	}

	public void loadAddressByZipCode(IControllerListener listener, String event, String zipCode, boolean silent) {
		// The listener must also be a Context, because it supplies the loading message.
		Context context = ((Context) listener);
		String url = addressService.buildUri(URL_GET_ADDRESS_BY_ZIP, new ServiceUtil.QueryParam[]{new ServiceUtil.QueryParam("zip_code", zipCode)});
		HttpURLConnection con = createGetConnection(url);

		JSONArrayAsyncTask task = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));
		if (silent) {
			task.silent = true;
		}

		task.execute();
	}
}
