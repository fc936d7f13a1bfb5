/*
 * Drives sign-in. A button click validates the form, reads the stored access token and asks
 * UserController whether the account is active. The answer returns through
 * callbackControllerListener, which either requests a new PIN and sends the user to
 * PinCodeActivity, or calls attemptLogin. attemptLogin starts an HttpOAuthRequest, and its
 * accessOAuthAuthorized callback persists the new token, sets the activity result and requests the
 * user record and device registration. The user-record reply stores the person and finishes the
 * screen. Auto-login from PinCodeActivity skips the activity check and goes straight to
 * attemptLogin, while showLoading and hideLoading share a counter so one progress dialog covers
 * overlapping requests.
 */
package br.com.mv.checkin.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.mv.checkin.R;
import br.com.mv.checkin.controllers.AbstractController;
import br.com.mv.checkin.controllers.IControllerListener;
import br.com.mv.checkin.controllers.ScheduleController;
import br.com.mv.checkin.controllers.UserController;
import br.com.mv.checkin.manager.PersonManager;
import br.com.mv.checkin.model.Active;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.model.LoginData;
import br.com.mv.checkin.util.Constants;
import br.com.mv.checkin.util.HttpOAuthRequest;
import br.com.mv.checkin.util.IHttpOAuthRequestListener;
import br.com.mv.checkin.util.Util;
import br.com.mv.checkin.validation.ValidationHelper;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity, responsável pela interação do usuário no processo de login.
 * 
 */
public class LoginActivity extends AppCompatActivity implements IHttpOAuthRequestListener, IControllerListener {
	
	/**
	 * Result-extra key; userLoginLoaded puts the typed login under it, not a separate id.
	 */
	public static final String USER_ID_VARIABLE = "USER_ID_VARIABLE";

	/**
	 * Event name sent with the activation check and matched in callbackControllerListener to
	 * choose between a PIN resend and attemptLogin.
	 */
	public static final String EVENT_IS_ACTIVATED = "EVENT_IS_ACTIVATED";
	
	/**
	 * Boolean extra read by isFromPinCode; PinCodeActivity sets it to true when it reopens this
	 * screen after activation.
	 */
	public static final String TRY_AUTO_LOGIN = "TRY_AUTO_LOGIN";

	/**
	 * Result extra that userLoginLoaded sets to true once the OAuth login succeeds.
	 */
	public static final String LOGIN_RESULT = "LOGIN_RESULT";

	private static final String EVENT_GET_USER_ID_BY_USER_LOGIN = "EVENT_GET_USER_ID_BY_USER_LOGIN";
	
	/**
	 * Event tag for the ScheduleController request made after the user record is stored; its
	 * reply's first JSON object goes to Util.persistAgendaPrivadoUserIdFromResponse.
	 */
	private static final String EVENT_LOAD_USER_FROM_AGENDA_PRIVADO = "EVENT_LOAD_USER_FROM_AGENDA_PRIVADO";
	
	private static final String EVENT_REGISTER_DEVICE = "EVENT_REGISTER_DEVICE";

	/**
	 * Same string as PinCodeActivity's private resend event; here its reply opens the
	 * inactive-account dialog that leads to PinCodeActivity.
	 */
	public static final String RESEND_PIN_CODE = "RESEND_PIN_CODE";

	private ProgressDialog progressBar;

	/**
	 * Number of showLoading calls not yet matched by hideLoading; the dialog is dismissed only
	 * when this drops below 1.
	 */
	private int countLoading = 0;

	private static final String TAG = "LoginActivity";

	private HttpOAuthRequest httpOAuthRequest;

	private EditText mEmailView;

	private EditText mPasswordView;

	private Button mEmailSignInButton;

	/**
	 * Login saved by persistLoginData and later sent with the schedule lookup in the
	 * EVENT_LOAD_USER branch.
	 */
	private String userLogin;
	
	private String userId;
	
	/**
	 * Stored access token that loadAccessToken reads before the activation check and the PIN
	 * resend; accessOAuthAuthorized's parameter of the same name shadows it, so the new OAuth
	 * token never replaces this field.
	 */
	private String token;
	
	private boolean activated;
	
	private PersonManager personManager = PersonManager.getInstance();
	
	private TextWatcher editTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,	int count) { }
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		
		@Override
		public void afterTextChanged(Editable s) { }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initActionBar, which looks up the toolbar by id.
		setContentView(R.layout.activity_login);
		initActionBar();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Set up the login form.
        mEmailView = (EditText) findViewById(R.id.login_email_field);
    	mPasswordView = (EditText) findViewById(R.id.login_password_field);
		mEmailSignInButton = (Button) findViewById(R.id.login_entry_button);
		
		mEmailView.addTextChangedListener(editTextWatcher);
		mPasswordView.addTextChangedListener(editTextWatcher);		

		mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (validateFields()) {
					
					// The token has to be loaded first because the activation check sends it along
					// with the typed email; the answer arrives later as EVENT_IS_ACTIVATED.
					loadAccessToken();
					
					UserController.getInstance().userIsActivated(LoginActivity.this, EVENT_IS_ACTIVATED, mEmailView.getText().toString(), token, LoginActivity.this);
				} 
			}
		});

		// True only when the launching intent carries TRY_AUTO_LOGIN set to true, as
		// PinCodeActivity sends after activation.
		boolean isFirstLoginByPinCode = isFromPinCode();

		loadDataSaved(isFirstLoginByPinCode);
		
	}
	
	/**
	 * Checks the form before the activation request and shows one toast per failed rule, so
	 * several can appear: an empty email with a password shorter than
	 * Constants.MIN_PASSWORD_LENGTH shows both the required-fields and the invalid-password
	 * message. Returns false if any rule fails.
	 */
	private boolean validateFields() {
		
		boolean validate = true;
		
		String email = mEmailView.getText().toString();
		String password = mPasswordView.getText().toString();
		
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
			toast(getString(R.string.login_and_password_required));
			validate = false;
		} else if (!ValidationHelper.isValidEmail(email)){
			toast(getString(R.string.error_invalid_email));
			validate = false;
		}
		
		// Runs independently of the branch above, so a short password is reported even after an
		// email error, while an empty password is left to the required-fields message.
		if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
			toast(getString(R.string.error_invalid_password));
			validate = false;
		} 
		
		return validate;
	}
	
	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Reads the token kept in the ApplicationData preferences, the same store persistLoginData
	 * writes after each OAuth login.
	 */
	private void loadAccessToken() {
		SharedPreferences prefApplication = getSharedPreferences("ApplicationData", MODE_PRIVATE);
        ApplicationData applicationData = ApplicationData.getSaved(prefApplication);	
        
        token = applicationData.accessToken.toString(); 	          
   	}

	private boolean isFromPinCode() {
		boolean result = false;
		Bundle extras = getIntent().getExtras();

		if (extras != null && !extras.isEmpty()) {
			if (extras.containsKey(TRY_AUTO_LOGIN)) {
				result = extras.getBoolean(TRY_AUTO_LOGIN);
			}
		}

		return result;
	}

	protected void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
		}
	}

	/**
	 * Second validation pass, used both after the activation check and for auto-login, where
	 * validateFields never ran. The password rule is checked before the email rules, so when both
	 * fail the email field gets focus. On success it starts the OAuth request, shows the loading
	 * dialog and disables the button, which only loginUnsuccess enables again.
	 */
	private void attemptLogin() {
		// Reset errors.
		mEmailView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		String email = mEmailView.getText().toString();
		String password = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
			String errorMsg = LoginActivity.this.getString(R.string.error_invalid_password);
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			focusView = mPasswordView;
			cancel = true;
		} 
		
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
			String errorMsg = LoginActivity.this.getString(R.string.login_and_password_required);
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			focusView = mEmailView;
			cancel = true;
		}else if (!ValidationHelper.isValidEmail(email)) {
			String errorMsg = LoginActivity.this.getString(R.string.error_invalid_email);
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			focusView = mEmailView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first form field with an error.
			focusView.requestFocus();
		} else {
			// EXECUTA REQUISIÇÃO HTTP DE LOGIN
			httpOAuthRequest = new HttpOAuthRequest(this.getApplicationContext(), email, password);
			// The listener is attached before loadRefreshToken so that the success or failure
			// callback reaches this activity.
			httpOAuthRequest.addListener(this);
			httpOAuthRequest.loadRefreshToken();

			showLoading(getString(R.string.authenticating));
			mEmailSignInButton.setEnabled(false);
		}
	}

	private boolean isPasswordValid(String password) {
		// Length is the only password rule; a password of exactly Constants.MIN_PASSWORD_LENGTH
		// characters passes.
		return (password.length() >= Constants.MIN_PASSWORD_LENGTH);
	}

	private void gotoRememberPasswordScreen(){
		Intent intent = new Intent(this, RememberPasswordActivity.class);
		startActivity(intent);
	}

	private void gotoHomeScreen(String login) {
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("login", login);
		startActivity(intent);
	}
	
	/**
	 * Public with a View parameter, the form used by layout onClick handlers; finishing keeps the
	 * login screen off the back stack.
	 */
	public void gotoRegisterButtonHandler(View view){
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
		finish();
	}

	public void rememberButtonHandler(View view){
		gotoRememberPasswordScreen();
	}

	@Override
	public void loginUnsuccess() {
		// Balances the showLoading from attemptLogin and re-enables the sign-in button so the user
		// can retry.
		hideLoading();
		
		Toast.makeText(getApplicationContext(), R.string.error_message_loginfailed, Toast.LENGTH_LONG).show();

		mEmailSignInButton.setEnabled(true);
	}

	@Override
	public void accessOAuthAuthorized(String token) {
		// Called with the OAuth token after attemptLogin succeeds. The token is persisted and the
		// result set before the two UserController requests that send it; the EVENT_LOAD_USER
		// reply continues the flow in callbackControllerListener.
		final String login = mEmailView.getText().toString();

		persistLoginData(token);
		userLoginLoaded(login);
		
		AbstractController.setAuthDetails(login, token);
		
		UserController.getInstance().loadUserByLogin(this, "EVENT_LOAD_USER", token, login);
		
		UserController.getInstance().registerDeviceByLogin(this, EVENT_REGISTER_DEVICE, token, login);
	}

	/**
	 * @param login Login utilizado pelo usuário no momento do login
	 */
	private void userLoginLoaded(String login) {
		// Marks the login as successful for a caller that started this screen for a result, then
		// balances the showLoading from attemptLogin.
		Intent returnIntent = new Intent();
        returnIntent.putExtra(LOGIN_RESULT, true);
        returnIntent.putExtra(USER_ID_VARIABLE, login);
        setResult(Activity.RESULT_OK, returnIntent);

		hideLoading();
	}

	/**
	 * @param autoLogin true se deve tentar o login automaticamente
	 */
	private void loadDataSaved(boolean autoLogin) {
		// Fills the form from the saved LoginData; with autoLogin true it logs in at once with
		// what was saved, which after activation is the login and password PinCodeActivity stored.
		SharedPreferences pref = getSharedPreferences("LoginData", MODE_PRIVATE);
		LoginData loginData = LoginData.getSaved(pref);

		mEmailView.setText(loginData.getLogin());
		mPasswordView.setText(loginData.getPassword());

		if (autoLogin) {
			attemptLogin();
		}
	}

	/**
	 * @param token Token de acesso autorizando a execução 
	 */
	private void persistLoginData(String token) {
		LoginData loginData = new LoginData();
		loginData.setLogin(mEmailView.getText().toString());
		// The password is saved as null, so only the login is kept for the next visit;
		// PinCodeActivity is what saves a password.
		loginData.setPassword(null);
				
		userLogin = mEmailView.getText().toString();

		SharedPreferences.Editor editor = getSharedPreferences("LoginData", MODE_PRIVATE).edit();
		loginData.save(editor);

		// Atualizando Token de autorização na memória do dispositivo.
		SharedPreferences prefApplication = getSharedPreferences("ApplicationData", MODE_PRIVATE);
        // The whole ApplicationData is loaded first, so saving it again changes only the token and
        // keeps its other fields, such as the tutorial flag SettingsActivity toggles.
        ApplicationData applicationData = ApplicationData.getSaved(prefApplication);	
        
        applicationData.accessToken = token; 	        
        
        SharedPreferences.Editor editorApp = getSharedPreferences("ApplicationData", MODE_PRIVATE).edit();
        applicationData.save(editorApp);	

        AbstractController.setAuthDetails(userLogin, token);
        
        Log.i("PERSIST-ACCESS_TOKEN", "access token persisted");
	}
	
	/**
	 * Hands the typed login and password to PinCodeActivity, which saves them after activation for
	 * the automatic login; this screen finishes so the PIN screen replaces it.
	 */
	private void gotoPinCode(){
		Intent intent = new Intent(this, PinCodeActivity.class);
		intent.putExtra(PinCodeActivity.LOGIN_VARIABLE, mEmailView.getText().toString());
		intent.putExtra(PinCodeActivity.PASSWORD_VARIABLE, mPasswordView.getText().toString());
		startActivity(intent);
		finish();
	}

	@Override
	public void showLoading(String messageLoad) {
		// Only the first call creates the dialog, and later messages are not shown: two calls
		// leave countLoading at 2 with one dialog, and the second matching hideLoading dismisses
		// it.
		countLoading++;
		if (progressBar == null) {
			progressBar = ProgressDialog.show(this, "", messageLoad, true, false, null);
		}
	}

	@Override
	public void hideLoading() {
		countLoading--;
		if (progressBar != null && countLoading < 1) {
			progressBar.dismiss();
			// Permite exibir um novo diálogo na próxima chamada de showLoading
			progressBar = null;
		}
	}

	@Override
	public void callbackControllerListener(String event, JSONArray result) {
		// Only the first element of the reply is read, as an Active object: an inactive account
		// triggers a PIN resend, and an active one goes on to attemptLogin. JSON or encoding
		// errors are only printed.
		if (event.equals(EVENT_IS_ACTIVATED)) {
			if (result != null) {
				Gson g = new Gson();
				Active active;
				try {
					active = g.fromJson(result.get(0).toString(), Active.class);
				
					if(!active.isIsActive()){
						UserController.getInstance().resendPincode(this, RESEND_PIN_CODE, token, mEmailView.getText().toString(), this);
					}else{
						attemptLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
		} else if (event.equals(EVENT_LOAD_USER_FROM_AGENDA_PRIVADO)) {
			if (result != null) {
				try {
					JSONObject jsonFromAgendaPrivado = (JSONObject) result.get(0);
					
					Util.persistAgendaPrivadoUserIdFromResponse(jsonFromAgendaPrivado);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Checked apart from the chain above, with the reply body ignored; the dialog cannot be
		// dismissed with back, so OK leading to gotoPinCode is the only way on.
		if (event.equals(RESEND_PIN_CODE)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
			builder.setTitle(R.string.alert_warning_title);
			builder.setMessage(R.string.alert_not_active_account);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							gotoPinCode();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		// Stores the user record, asks ScheduleController for the agenda user with the login saved
		// by persistLoginData, then finishes in the finally block whether or not the JSON could be
		// read.
		if (event.equals("EVENT_LOAD_USER")) {
			try {
				personManager.storeUser(result.getJSONObject(0));
				
				ScheduleController.getInstance().getUserFromAgendaPrivado(
						this, EVENT_LOAD_USER_FROM_AGENDA_PRIVADO, userLogin, this);

			} catch (JSONException  e) {
				e.printStackTrace();
			} finally {
				finish();
			}
		}
	}

	@Override
	public void showRequestError(int responseCode, String message) {
		// Shows the server message as a long toast; the response code is not used.
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow set in initActionBar closes the screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public Context getListenerContext() {
		return this.getApplicationContext();
	}

}
