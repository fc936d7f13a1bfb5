package br.com.mv.checkin.controllers;

import android.os.AsyncTask;
import android.util.Log;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.Message;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Cliente de requisições HTTP baseado em JSON assíncrono. Resposta retorna um
 * JSONArray com os dados.
 */
public class JSONArrayAsyncTask extends AsyncTask<String, Integer, JSONArray> {
	private static final String GET_METHOD = "GET";
	private static final String DELETE_METHOD = "DELETE";
	private static final String TAG = "JSONArrayAsyncTask";

	private IControllerListener listener;
	private HttpURLConnection connection;
	private JSONObject data;
	private String dataString;
	private int responseCode;
	private String event;
	private String messageLoad;

	/**
	 * When true, onPreExecute skips showLoading, but onPostExecute still calls hideLoading.
	 */
	boolean silent = false;

	/**
	 * Cliente de requisições HTTP baseado em JSON assíncrono. Resposta retorna
	 * um JSONArray com os dados.
	 * 
	 * @param listener
	 *            Listener a ser invocado em caso de resposta com dados.
	 * @param con
	 *            Conexão a ser utilizada.
	 * @param event
	 *            Evento a ser enviado ao Listener.
	 * @param messageLoad
	 *            Mensagem de 'carregando' exibida ao usuário.
	 */
	public JSONArrayAsyncTask(IControllerListener listener, HttpURLConnection con, String event, String messageLoad) {
		this.listener = listener;
		this.connection = con;
		this.event = event;
		// An empty dataString makes the body fall back to the JSONObject set through
		// setData(JSONObject).
		this.dataString = "";
		this.messageLoad = messageLoad;
	}

	/**
	 * Obtém a primeira mensagem de erro presente no JSONArray retornado pelo back-end.
	 */
	private String getMessageFromJSONArray(JSONArray jsonMessage){
		// Reads the first element as a Message and prefers the first entry of mensagens over
		// message.
		Message message = null;
		try {
			message = JsonParse.fromJson(jsonMessage.get(0).toString(), Message.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}finally {
            return message.mensagens != null ? message.mensagens.get(0).mensagem : message.message;
		}
	}

	/**
	 * Método chamado antes de executar a requisição.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!silent)
			listener.showLoading(messageLoad);
	}

	/**
	 * Método chamado depois de processar a requisição.
	 */
	@Override
	protected void onPostExecute(JSONArray result) {
		super.onPostExecute(result);

		try {
			// 406 is set by doInBackground when there is no internet access or the request failed,
			// and result is then null, so the message is built locally from alert_no_connection.
			if (responseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
				Message msg = new Message();
				msg.message = listener.getListenerContext().getResources().getString(R.string.alert_no_connection);
				String strMessage = JsonParse.toJson(msg);

				JSONArray jsonMessage = new JSONArray("[" + strMessage + "]");

				listener.showRequestError(HttpURLConnection.HTTP_NOT_ACCEPTABLE, getMessageFromJSONArray(jsonMessage));
			} else if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
				// 401 reports an empty message, 404 is only logged, and other codes of 300 or more
				// are reported only when the body produced at least one element.
				if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					listener.showRequestError(responseCode, "");
				} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
					Log.e("HTTP STATUS: 404", result.toString());
				}else {
					if (result.length() > 0) {
						listener.showRequestError(responseCode, getMessageFromJSONArray(result));
					}
				}
			} else {
				listener.callbackControllerListener(event, result);
			}
		} catch (Exception e) {

		} finally {
			// Runs on every path, including silent tasks and swallowed exceptions.
			listener.hideLoading();
		}
	}

	@Override
	protected JSONArray doInBackground(String... params) {
		StringBuffer response;
		BufferedReader in;
		InputStream inputStream;
		JSONArray resultObject = null;

		// Checked before any I/O so offline requests never touch the connection.
		if (!Util.hasInternetAccess(listener.getListenerContext())) {
			responseCode = HttpURLConnection.HTTP_NOT_ACCEPTABLE;
			return resultObject;
		}

		try {

			String method = connection.getRequestMethod();

			// DELETE and GET send no body; any other method writes dataString or, when that is
			// empty, data.
			if (method.equals(DELETE_METHOD)) {
				connection.connect();
			} else if (!method.equals(GET_METHOD)){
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

			// Statuses of 300 or more have their body on the error stream, which is null when
			// there is no body; that reads as an empty body.
			if(responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
				inputStream = connection.getErrorStream();
			} else {
				inputStream = connection.getInputStream();
			}

			in = new BufferedReader(new InputStreamReader(inputStream != null ? inputStream : new ByteArrayInputStream(new byte[0])));

			String inputLine;
			response = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}

			in.close();

			// Coloca o resultado do serviço dentro de um JSONArray.
			resultObject = new JSONArray();
			// A single object is wrapped so the listener always receives an array. For example,
			// {"a":1} becomes [{"a":1}], while any other value type leaves an empty array.
			Object json = new JSONTokener(response.toString()).nextValue();

			if (json instanceof JSONObject)
				resultObject.put(json);
			else if (json instanceof JSONArray)
				resultObject = (JSONArray) json;

		} catch (JSONException e) {
		} catch (IOException e) {
			// A failed connection or transfer is reported as no connection, not delivered as a result.
			responseCode = HttpURLConnection.HTTP_NOT_ACCEPTABLE;
		}

		return resultObject;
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
}
