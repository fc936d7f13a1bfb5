/*
 * Runs call() off the main thread and delivers its outcome on the main thread, notifying the
 * optional static default callback first and then the per-task callback, for both success and
 * error. A RestConnectionException thrown by call() is stored and sends onPostExecute down the
 * error path; other exceptions are not caught here. setOnRestfulResult must be called before
 * execute, because onPostExecute uses that callback without a null check.
 */
package br.com.mv.mob.fwk.android.net;

import android.content.Context;
import android.os.AsyncTask;

public abstract class RestAsyncTask<DTO> extends AsyncTask<Void, Void, DTO> {
	protected RestConnection restConnection = RestConnection.getInstance();
	private RestConnectionException exception;
	private OnRestResult<DTO> onRestfulResult;
	/**
	 * Shared by all tasks, and typed to Object so it can observe results of any DTO type.
	 */
	private static OnRestResult<Object> onRestfulResultDefault;
	private Context context;
	
	public RestAsyncTask(Context context) {
		this.context = context;
	}
	
	public static void setDefault(OnRestResult<Object> onRestfulResultDefault) {
		RestAsyncTask.onRestfulResultDefault = onRestfulResultDefault;
	}
	
	public RestAsyncTask<DTO> setOnRestfulResult(OnRestResult<DTO> onRestfulResult) {
		this.onRestfulResult = onRestfulResult;
		this.onRestfulResult.setContext(context);
		return this;
	}

	protected abstract DTO call() throws RestConnectionException;
	
	@Override
	protected DTO doInBackground(Void... arg0) {
		try {
			return call();
		} catch (RestConnectionException e) {
			exception = e;
		}
		
		return null;
	}
	
	private void onPreException(RestConnectionException exception) {
		if(onRestfulResultDefault != null) {
			onRestfulResultDefault.onError(exception);
		}
		onRestfulResult.onError(exception);
	}
		
	protected void onException(RestConnectionException exception) {}
	
	@Override
	protected void onPostExecute(DTO result) {
		if(exception != null) {
			onPreException(exception);
			onException(exception);
		} else {
			if(onRestfulResultDefault != null) {
				onRestfulResultDefault.onSuccess(result);
			}
			onRestfulResult.onSuccess(result);
		}
	}
	
}
