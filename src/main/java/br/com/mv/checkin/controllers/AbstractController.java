/*
 * Shared HTTP plumbing for the app's controllers. Subclasses build a full URL and call one of the
 * create*Connection helpers, and each helper goes through getConnection to open an
 * HttpURLConnection with timeouts, a bearer Authorization header and a JSON content type.
 * Authentication lives in static fields, so every controller reads the same accessToken.
 * setAuthDetails stores the token and login, then fetches a second credential for the scheduling
 * service with OkHttp in the background. Helpers also URL-encode logins and strings, and the
 * IController operations are empty defaults that subclasses override.
 */
package br.com.mv.checkin.controllers;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import br.com.mv.checkin.model.IData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Abstract controller representing basic features for all controllers
 * 
 */
public abstract class AbstractController implements IController {

	/**
	 * Both constants start with &, so they only fit after a URL that already has a query string,
	 * as in getByFilter?status=SCHEDULED&login=x&order=ASC.
	 */
	protected static final String ORDER_ASC = "&order=ASC";
	protected static final String ORDER_DESC = "&order=DESC";

	private static final String POST_METHOD = "POST";
	private static final String GET_METHOD = "GET";
	private static final String PUT_METHOD = "PUT";
	private static final String DELETE_METHOD = "DELETE";
	private static final String AUTHORIZATION_PREFIX = "bearer ";

	static final char PATH_SEPARATOR = '/';
	/**
	 * Login stored by setAuthDetails; getEncodedLogin falls back to it and the credential request
	 * encodes it.
	 */
	public static String userLogin;
	/**
	 * Sent as the Integrador header to the scheduling service; getConnection sets it to "1" when
	 * it is still null, and that value then stays for all later requests.
	 */
	public static String integrador;

	/**
	 * Milliseconds: 20 s to connect here, and below 10 s to wait for data once connected.
	 */
	private static final int CONNECTION_TIMEOUT = 20000;

	private static final int READ_TIMEOUT = 10000;

	/**
	 * Shared by all controllers: any initController, setAuthDetails or token-taking create call
	 * overwrites it for every later request.
	 */
	public static String accessToken;
	/**
	 * Filled in the background by the credential callback; it keeps its previous value until a
	 * response carrying access_token arrives.
	 */
	protected static String accessTokenToAgendaPrivado;
	public AbstractController() {
		
	}
	
	/**
	 * Stores the given token in the shared field before opening, so the new token also applies to
	 * later connections from any controller.
	 */
	protected HttpURLConnection createPostConnection(String url, String cAccessToken){
		accessToken = cAccessToken;
		return(getConnection(url, POST_METHOD));
	}
	
	protected HttpURLConnection createGetConnection(String url){
		return(getConnection(url, GET_METHOD));
	}
	
	protected HttpURLConnection createGetConnection(String url, String cAccessToken){
		accessToken = cAccessToken;
		return(getConnection(url, GET_METHOD));
	}
	
	protected HttpURLConnection createPutConnection(String url){
		return(getConnection(url, PUT_METHOD));
	}
	
	protected HttpURLConnection createDeleteConnection(String url){
		return(getConnection(url, DELETE_METHOD));
	}
	
	/**
	 * Only configures the connection; nothing is sent until the caller connects or writes. If the
	 * URL is malformed, con stays null and null is returned.
	 */
	private HttpURLConnection getConnection(String url, String method) {
		URL obj = null;
		HttpURLConnection con = null;
		
		Log.i("URL", "-----------------------------------------------------");
		Log.i("URL", "+++++++++++++++++++++++++++++++++++++++++++++++++++++");
		Log.i("URL",url);
		Log.i("URL", "-----------------------------------------------------");
		try {
			
			try {
				obj = new URL(url);
				con = (HttpURLConnection) obj.openConnection();
				con.setReadTimeout(READ_TIMEOUT);
				con.setConnectTimeout(CONNECTION_TIMEOUT);
				con.setRequestMethod(method);

				// The agenda service also expects the integrator header
				if (url.contains("https://scheduling-api.example/rest")) {
					con.setRequestProperty("Authorization", AUTHORIZATION_PREFIX + accessToken);
					if (integrador == null){
						integrador = "1";
					}
					con.setRequestProperty("Integrador", integrador);
				} else {
					con.setRequestProperty("Authorization", AUTHORIZATION_PREFIX + accessToken);
				}
				
				con.setRequestProperty("Content-Type", "application/json");
				
				// Only POST and PUT are prepared to write a request body; GET and DELETE are left
				// read-only.
				if (!method.equals(GET_METHOD) && !method.equals(DELETE_METHOD)) {
					con.setDoOutput(true);
					con.setDoInput(true);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
		} catch (Throwable t) {
		}
		
		return con;
	}


	/**
	 * Variant that sends an empty bearer token plus fixed Accept and api_key headers, and enables
	 * output for every method other than GET, DELETE included.
	 */
	private HttpURLConnection getConnectionOpen(String url, String method) {
		URL obj = null;
		HttpURLConnection con = null;
		
		
		try {
			
			try {
				obj = new URL(url);
				con = (HttpURLConnection) obj.openConnection();
				con.setReadTimeout(READ_TIMEOUT);
				con.setConnectTimeout(CONNECTION_TIMEOUT);
				con.setRequestMethod(method);
				con.setRequestProperty("Authorization", AUTHORIZATION_PREFIX
						+ "");
				con.setRequestProperty("Content-Type", "application/json");
				con.setRequestProperty("Accept", "application/json");
				con.setRequestProperty("api_key", "apiKey");
				
				
				if (!method.equals(GET_METHOD)) {
					con.setDoOutput(true);
					con.setDoInput(true);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
		} catch (Throwable t) {
		}
		
		return con;
	}
	
	/**
	 * Call after login with a non-null login, since the credential request URL-encodes it.
	 */
	public static void setAuthDetails(String login, String token){
		AbstractController.accessToken = token;	
		userLogin = login;
		
		loadTokenToAgendaPrivado();
	}

	private static void loadTokenToAgendaPrivado(){
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(30L, TimeUnit.SECONDS)
				.writeTimeout(30L, TimeUnit.SECONDS)
				.readTimeout(30L, TimeUnit.SECONDS)
				.build();
		String url = null;
		try {
			url = "https://scheduling-api.example/rest/usuario/pub/obterCredencial?login=" + URLEncoder.encode(userLogin, "UTF-8");
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}

		if (url != null){
			Request request = new Request.Builder()
					.url(url)
					.build();
			// enqueue returns at once and the token arrives later on an OkHttp background thread,
			// so code running right after setAuthDetails may still see the old value.
			client.newCall(request).enqueue(saveTokenToAgendaPrivado());
		}
	}

	private static Callback saveTokenToAgendaPrivado() {
		return new Callback() {

			// A failed request leaves accessTokenToAgendaPrivado unchanged.
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// A body that is not JSON or lacks access_token is caught below, which also
					// leaves the field unchanged.
					String responseStr = response.body().string();
					JSONObject json = new JSONObject(responseStr);
					accessTokenToAgendaPrivado = json.getString("access_token");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * A null login falls back to the shared userLogin, and the result is form-encoded, so
	 * "user@host" becomes "user%40host"; "" is returned only if UTF-8 encoding fails.
	 */
	String getEncodedLogin(String login){
		String encodedLogin = "";

		try {
			if(login == null) {
				login = userLogin;
			}
			encodedLogin = URLEncoder.encode(login, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return encodedLogin;
	}

	/**
	 * Form-encodes str, so "a b" becomes "a+b"; returns "" if encoding fails.
	 */
	public static String encodeString(String str){
		String encodedString = "";

		try {
			encodedString = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return encodedString;
	}

	/**
	 * The default operations do nothing; subclasses override the ones they support.
	 */
	@Override
	public void add(IControllerListener listener, String event, IData data, Context context) {

		
	}

	@Override
	public void update(IControllerListener listener, String event, IData data, Context context) {

		
	}

	@Override
	public void remove(IControllerListener listener, String event, String id, Context context) {

		
	}

	@Override
	public void list(IControllerListener listener, String event, Application application) {

	}
	
}
