/*
 * Starts GET and POST calls asynchronously through RestAsyncTask and the current RestConnection,
 * and picks the response class from the type argument of the callback's generic superclass. The
 * callback therefore has to be a subclass that fixes T, such as new OnRestResult<String>() { ...
 * }; a bare generic instance is rejected.
 */
package br.com.mv.mob.fwk.android.net;

import android.content.Context;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.inject.Inject;

public class RestClient {
	private Context context;

	@Inject
	public RestClient(Context context) {
		this.context = context;
	}

	@SuppressWarnings({ "serial", "unchecked" })
	public <T> void get(final String url, OnRestResult<T> onRestfulResult) {
		final Class<T> type = extractType(onRestfulResult);
		new RestAsyncTask<T>(context) {
			@Override
			public T call() throws RestConnectionException {
				return restConnection.get(url, type);
			}
		}.setOnRestfulResult(onRestfulResult).execute();
	}

	@SuppressWarnings({ "serial", "unchecked" })
	public <T> void post(final String url, final Object param, OnRestResult<T> onRestfulResult) {
		final Class<T> type = extractType(onRestfulResult);
		new RestAsyncTask<T>(context) {
			@Override
			public T call() throws RestConnectionException {
				return restConnection.post(url, type, param);
			}
		}.setOnRestfulResult(onRestfulResult).execute();
	}

	@SuppressWarnings("unchecked")
	private <T> Class<T> extractType(OnRestResult<T> onRestfulResult) {
		Class<T> c = null;

		Type gs = onRestfulResult.getClass().getGenericSuperclass();

		if (!(gs instanceof ParameterizedType)) {
			throw new IllegalArgumentException("Nao foi possível acessar o tipo generico do OnRestResult");
		}
		
		ParameterizedType pt = ((ParameterizedType) gs);
		if (pt.getActualTypeArguments().length == 0) {
			throw new IllegalArgumentException("Nao foi possível acessar o tipo generico do OnRestResult");
		}

		if (pt.getActualTypeArguments()[0] instanceof GenericArrayType) {
			Class<?> type = (Class<?>) ((GenericArrayType) pt.getActualTypeArguments()[0]).getGenericComponentType();
			c = (Class<T>) Array.newInstance(type, 0).getClass();
		} else if (pt.getActualTypeArguments()[0] instanceof Class<?>) { 
			c = (Class<T>) pt.getActualTypeArguments()[0];
		} else {
			throw new IllegalArgumentException("Nao foi possível acessar o tipo generico do OnRestResult");
		}
		
		return c;
	}

}
