/*
 * Performs requests with HttpURLConnection and Gson, treating the context argument as a complete
 * URL rather than appending it to the base URL. It sets only the Content-Type header, so the
 * shared headers and timeouts are not applied. Responses are read with the platform default
 * charset and mapped to the requested class, and any IOException is wrapped in
 * RestConnectionException.
 */
package br.com.mv.mob.fwk.android.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class RestConnectionNative extends RestConnection {

	/**
	 * Plain Gson without the Date adapters used by RestConnectionSpring, so dates follow Gson's
	 * default handling.
	 */
	private Gson gson = new GsonBuilder().create();

	public RestConnectionNative() {}
	
	@Override
	public <T> T get(String context, Class<T> returnType) throws RestConnectionException {
		try {
			HttpURLConnection conn = openConnection(context, "GET");
			InputStream is = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			T t = gson.fromJson(reader, returnType);
			reader.close();
			return t;
		} catch (IOException e) {
			throw new RestConnectionException(e);
		}
	}
	
	@Override
	public <T> T get(String context, Class<T> returnType, TypeMedia tipoMessageConverter) throws RestConnectionException {	
		return null;
	}

	@Override
	public <T> T post(String context, Class<T> returnType, Object objectRequest) throws RestConnectionException {
		try {
			// The JSON form of objectRequest is written and flushed before getInputStream is
			// called, because opening the response stream sends the request and no body can be
			// written after that.
			HttpURLConnection conn = openConnection(context, "GET");
			conn.setDoOutput(true);

			String json = gson.toJson(objectRequest);
			OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
			osw.write(json);
			osw.flush();

			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);

			T t = gson.fromJson(isr, returnType);
			
			isr.close();
			osw.close();
			
			return t;
		} catch (IOException e) {
			throw new RestConnectionException(e);
		}
	}

	private HttpURLConnection openConnection(String context, String method) throws MalformedURLException, IOException {
		URL url = new URL(context);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Content-Type", "application/json");
		return connection;
	}
}
