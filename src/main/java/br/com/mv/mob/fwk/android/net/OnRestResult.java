/*
 * Base class for REST call callbacks: subclasses supply onSuccess. The default onError logs a
 * warning and, if a context was set, shows a long toast with the shared message, adding ":
 * Timeout" when the exception message mentions ConnectTimeoutException.
 */
package br.com.mv.mob.fwk.android.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public abstract class OnRestResult<T> {
	private Context context;
	/**
	 * Static, so setErrorMessage changes the toast text for every callback.
	 */
	private static String errorMessage = "Erro ao conectar no servidor";

	public abstract void onSuccess(T result);

	public void onError(RestConnectionException exception) {
		Log.w(OnRestResult.class.getSimpleName(), "Erro: " + exception.getMessage());
		
		if(context != null) {
			String msg = errorMessage;
			if(exception.getMessage() != null && exception.getMessage().contains("ConnectTimeoutException")) {
				msg += ": Timeout";
			}
			
			
			Toast.makeText(context, msg , Toast.LENGTH_LONG).show();
		}
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}

	public static String getErrorMessage() {
		return errorMessage;
	}

	public static void setErrorMessage(String errorMessage) {
		OnRestResult.errorMessage = errorMessage;
	}
	
	
}
