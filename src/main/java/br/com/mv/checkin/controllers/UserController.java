/*
 * Sends the account requests of the app: user registration and update, password change and reset,
 * device registration, user lookup by login, logout, activation by pin code, pin code resend and
 * activation check. Each request method turns a relative path into an address with
 * accountService.buildUri (logout uses a fixed address instead), opens a GET, POST or PUT
 * connection through the inherited helpers, and wraps it in a JSONArrayAsyncTask with the caller's
 * listener, event name and a progress message. It then sets a JSON body when there is one and
 * executes the task. One lazily created instance is shared through getInstance.
 */
package br.com.mv.checkin.controllers;

import android.content.Context;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.ChangePassword;
import br.com.mv.checkin.model.Device;
import br.com.mv.checkin.model.UserData;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.ServiceUtil;
import br.com.mv.checkin.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UserController extends AbstractController {
	private ServiceUtil accountService;

	private static final String URL_ACCOUNT_LOGOUT = "https://sso.example:9999/uaa/oauth/token";
	private static final String URL_REGISTER_USER = "/users/create";
	private static final String URL_UPDATE_USER = "/users";
	private static final String URL_CHANGE_PASSWORD = "/account/change_password";
	/**
	 * Query paths ending in '=' get their value concatenated: here resetPassword appends the
	 * encoded email after buildUri has run, while the activate and isActive paths below get their
	 * value appended before it.
	 */
	private static final String URL_RESET_PASSWORD = "/account/reset_password?email=";
	private static final String URL_GET_REGISTERED_USER = "/users/login/";
	private static final String URL_REGISTER_DEVICE = "/users/device/register";
	private static final String URL_GET_ACTIVATED = "/account/activate?key=";
	private static final String URL_IS_ACTIVATED = "/account/isActive?login=";
	private static final String URL_RESEND_PINCODE = "/account/resend-pincode";

	private static UserController INSTANCE = null;

	private UserController() {
		this.accountService = new ServiceUtil("account", "account");
	}

	public static synchronized UserController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new UserController();
		}

		return INSTANCE;
	}

	/**
	 * Unlike most methods here, this takes the Context explicitly for the progress text instead of
	 * casting the listener.
	 */
	public void addUser(IControllerListener listener, String event, String token, UserData paciente, Context context) {
		final String url = accountService.buildUri(URL_REGISTER_USER);
		HttpURLConnection con = createPostConnection(url, token);
		JSONArrayAsyncTask addUser = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.sending));
		addUser.setData(paciente.getUserJSON());
		addUser.execute();
	}

	public void updateUser(IControllerListener listener, String event, String token, UserData userData) {
		// The listener is cast to Context for the progress text, so it must be one or this throws
		// ClassCastException; changePassword, registerDeviceByLogin and loadUserByLogin rely on
		// the same cast.
		final Context context = (Context) listener;
		final String url = accountService.buildUri(URL_UPDATE_USER);
		HttpURLConnection con = createPutConnection(url);
		JSONArrayAsyncTask updateUser = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.sending));
		updateUser.setData(userData.getUserJSON());
		updateUser.execute();
	}

	public void changePassword(IControllerListener listener, String event, String token, ChangePassword updatePassword) {
		final String url = accountService.buildUri(URL_CHANGE_PASSWORD);
		Context context = (Context) listener;
		HttpURLConnection con = createPostConnection(url, token);
		JSONArrayAsyncTask changePassword = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.sending));
		try {
			// The login sent is always the one held in userLogin; whatever the caller put in
			// updatePassword.login is overwritten.
			updatePassword.login = (userLogin);
			changePassword.setData(JsonParse.toJson(updatePassword));
			changePassword.execute();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public void resetPassword(IControllerListener listener, String event, String token, String email, Context context) {
		try {
			// The email is encoded with Util.encoderString and appended to the already built
			// address; it is also sent in the body, set as the email field of a fresh UserData.
			final String url = accountService.buildUri(URL_RESET_PASSWORD) + Util.encoderString(email);
			HttpURLConnection con = createPostConnection(url, token);
			JSONArrayAsyncTask resetPassword = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.sending));
			UserData user = new UserData();
			user.email = email;
			resetPassword.setData(JsonParse.toJson(user));
			resetPassword.execute();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	public void registerDeviceByLogin(IControllerListener listener, String event, String token, String login) {
		try {
			Context context = (Context) listener;
			final String url = accountService.buildUri(URL_REGISTER_DEVICE);
			Device device = new Device(login);
			HttpURLConnection con = createPostConnection(url, token);
			JSONArrayAsyncTask registerDevice = new JSONArrayAsyncTask(listener, con, event, context.getResources()
					.getString(R.string.loading));
			registerDevice.setData(JsonParse.toJson(device));
			registerDevice.execute();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public void loadUserByLogin(IControllerListener listener, String event, String token, String login) {
		try {
			Context context = (Context) listener;
			final String codeLogin = URLEncoder.encode(login, "utf-8");
			// Both the literal {login} and the login are URL-encoded; for login 'a b' the path
			// passed to buildUri is '/users/login/%7Blogin%7D?login=a+b'.
			final String codeKey = URLEncoder.encode("{login}", "utf-8");
			final String url = accountService.buildUri(UserController.URL_GET_REGISTERED_USER + codeKey + "?login=" + codeLogin);
			HttpURLConnection con = createGetConnection(url, token);
			JSONArrayAsyncTask getUser = new JSONArrayAsyncTask(listener, con, event, context.getResources()
					.getString(R.string.loading));
			getUser.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void logout(IControllerListener listener, String eventLogout, String token, Context context) {
		HttpURLConnection con = createPostConnection(URL_ACCOUNT_LOGOUT, token);

		JSONArrayAsyncTask logout = new JSONArrayAsyncTask(listener, con, eventLogout, context.getString(R.string.loading));
		logout.execute();
	}

	public void activated(IControllerListener listener, String eventActivatedUser, String token, String pinCode,
						  Context context) {

		// The pin code is appended as given, without URL encoding, unlike the logins in the
		// neighbouring methods.
		final String url = accountService.buildUri(URL_GET_ACTIVATED + pinCode);
		
		HttpURLConnection con = createGetConnection(url, token);
		
		JSONArrayAsyncTask getActivated = new JSONArrayAsyncTask(listener, con, eventActivatedUser, context
				.getResources()
				.getString(R.string.loading));
		
		getActivated.execute();
	}
	
	/**
	 * Unlike its neighbours, this lets an UnsupportedEncodingException from encoding the login
	 * reach the caller instead of printing it.
	 */
	public void resendPincode(IControllerListener listener, String event, String token,
							  String login, Context context) throws UnsupportedEncodingException {

		final String utfLogin = URLEncoder.encode(login, "utf-8");
		final String url = accountService.buildUri(URL_RESEND_PINCODE + "?login=" + utfLogin);
		
		HttpURLConnection con = createPostConnection(url, token);		

		JSONArrayAsyncTask resendPincode = new JSONArrayAsyncTask(listener, con, event, context.getResources()
				.getString(R.string.sending));

		// An empty JSON object is the body; the login travels only in the query string.
		JSONObject pincode = new JSONObject();

		resendPincode.setData(pincode);
		resendPincode.execute();
	}

	/**
	 * Parameter order differs here: login comes before token, the reverse of the other methods.
	 */
	public void userIsActivated(IControllerListener listener, String event, String login, String token, Context ctx) {
		try {
			final String url = accountService.buildUri(URL_IS_ACTIVATED + URLEncoder.encode(login, "utf-8"));
			HttpURLConnection con = createGetConnection(url, token);
			JSONArrayAsyncTask isActivatedLogin = new JSONArrayAsyncTask(listener, con, event, ctx.getResources()
					.getString(R.string.sending));
			isActivatedLogin.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
