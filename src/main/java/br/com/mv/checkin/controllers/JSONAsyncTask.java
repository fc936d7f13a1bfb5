package br.com.mv.checkin.controllers;

import android.os.AsyncTask;

import br.com.mv.checkin.reflect.Reflector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Delivers the raw response text by reflection to the method named callbackMethod on instance.
 */
public class JSONAsyncTask<T> extends AsyncTask<String, Integer, String> {
	private static final String GET_METHOD = "GET";

	private Reflector<T> controllerReflector;
	private String callbackMethod = "";
	private HttpURLConnection connection;
	private JSONObject data;
	private String dataString;
	private int responseCode;


	JSONAsyncTask(HttpURLConnection con, Class<T> clazz, IController instance, String callbackMethod) {
		this.connection = con;
		this.dataString = "";
		this.callbackMethod = callbackMethod;
		controllerReflector = new Reflector<>(clazz, instance);
	}

	/**
	 * Método chamado antes de executar a requisição.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Método chamado depois de processar a requisição.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {
			// An empty name skips the callback, and reflection failures are only printed.
			if (!callbackMethod.isEmpty()) {
				controllerReflector.invokeMethod(callbackMethod, result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		BufferedReader in;
		InputStream inputStream;
		StringBuilder response = new StringBuilder();

		// params[0] replaces the name given to the constructor, so execute must receive at least
		// one argument or this throws ArrayIndexOutOfBoundsException.
		callbackMethod = params[0];

		try {
			// Unlike JSONArrayAsyncTask, every non-GET method here writes a body, DELETE included.
			if (!connection.getRequestMethod().equals(GET_METHOD)) {
				OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
				if (dataString.isEmpty()) {
					wr.write(data.toString());
				} else {
					wr.write(dataString);
				}
				wr.flush();
				wr.close();
			}

			responseCode = connection.getResponseCode();

			// Respostas de erro são lidas do stream de erro, nulo quando não há corpo (lido como vazio).
			if(responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
				inputStream = connection.getErrorStream();
			} else {
				inputStream = connection.getInputStream();
			}

			in = new BufferedReader(new InputStreamReader(inputStream != null ? inputStream : new ByteArrayInputStream(new byte[0])));
			String inputLine;

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}

			in.close();
			return response.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached on IOException, so the callback is then invoked with null.
		return null;
	}

	/**
	 * Adiciona o dado que será enviado no corpo da requisição.
	 * 
	 * @param data
	 *            JSON do dado a ser enviado.
	 */
	public void setData(String data) {
		this.dataString = data;
	}

	/**
	 * Adiciona o dado que será enviado no corpo da requisição.
	 * 
	 * @param data
	 *            JSON do dado a ser enviado.
	 */
	public void setData(JSONObject data) {
		this.data = data;
	}

	private static class ResponseCode {
		static int SUCCESS = 200;
		static int DENIED = 401;
		static int ERROR = 417;
	}
}
