/*
 * Activates an account by PIN. It takes the login and password from LoginActivity's extras,
 * requests an OAuth token with fixed service credentials on creation, and gets the PIN either from
 * the field or from an incoming SMS picked up by a receiver registered at the end of onCreate.
 * sendPinCodeHandler reads the stored access token and calls UserController.activated. Its
 * EVENT_ACTIVATED_USER reply saves the login and password and reopens LoginActivity with
 * TRY_AUTO_LOGIN, so the user is signed in without retyping.
 */
package br.com.mv.checkin.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.screens.GeneralScreenActivity;
import br.com.mv.checkin.controllers.IControllerListener;
import br.com.mv.checkin.controllers.UserController;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.model.LoginData;
import br.com.mv.checkin.util.HttpOAuthRequest;
import br.com.mv.checkin.util.IHttpOAuthRequestListener;
import br.com.mv.checkin.util.Util;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;

public class PinCodeActivity extends GeneralScreenActivity implements 
														IControllerListener,
														IHttpOAuthRequestListener {
	
	public static final String LOGIN_VARIABLE = "LOGIN_VARIABLE";
	public static final String PASSWORD_VARIABLE = "PASSWORD_VARIABLE";
	// EVENTOS
	private static final String EVENT_ACTIVATED_USER = "EVENT_ACTIVATED_USER";
	private static final String RESEND_PIN_CODE = "RESEND_PIN_CODE";
	
	private static final String SERVICE_LOGIN = "service@checkin.example";

	// ATRIBUTOS
	private String currentPin;
	private String currentLogin;
	private String currentPassword;
	private String accessToken;
	// COMPONENTES
	private EditText edtPinCode;
	private Button btnActivated;
	private Button btnResendPincode;

	private BroadcastReceiver smsReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_code);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// INICIANDO BARRA DE AÇÃO
		initActionBar();
		
		// ASSOCIANDO COMPONENTES
		edtPinCode = (EditText) findViewById(R.id.pin_code_field);
		btnActivated = (Button) findViewById(R.id.pin_code_activated_button);
		btnResendPincode = (Button) findViewById(R.id.remand_pin_code);

		// ASSOCIANDO EVENTOS DO USUÁRIO
		btnActivated.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				sendPinCodeHandler(edtPinCode.getText().toString());
			}
		});
		
		btnResendPincode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The token is read from storage at click time, not at creation, so a token saved
				// after onCreate is the one sent with the resend.
				loadAccessToken();
				
				try {
					UserController.getInstance().resendPincode(PinCodeActivity.this, RESEND_PIN_CODE, accessToken, currentLogin, PinCodeActivity.this);
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		
		// CARREGANDO TOKEN DE AUTORIZAÇÃO
		loadAuthentication();

		// CARREGANDO DADOS INFORMADOS PELO USUÁRIO
		loadUserData();		
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Each PDU becomes an SmsMessage, but only the first message's body is split on single
		// spaces; when its first word matches the fixed prefix, the eleventh word (index 10) is
		// sent as the PIN. For example, a body with words w0 to w10 where w0 equals the prefix
		// submits w10.
		smsReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				Toast.makeText(context,"SMS Localizando! Ativando...", Toast.LENGTH_LONG).show();
				if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){
					 Bundle bundle = intent.getExtras();
					 if(bundle != null){
						 Object[] pdus = (Object[])bundle.get("pdus");
		                 SmsMessage[] messages = new SmsMessage[pdus.length];

		                 for(int i=0; i<pdus.length;i++){
		                     messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
		                 }

		                 if(messages.length > -1){
		                	 // O código PIN é a 11ª palavra da mensagem de ativação
		                	 String[] partes = messages[0].getMessageBody().split(" ");
		                	 if(partes[0].equals("Globalhealth:")){
		                		 String PinCode = partes[10];
		                		 sendPinCodeHandler(PinCode);
		                	 }
		                 }
					 }
				}
			}
		};

		
		// From here on, each matching SMS runs the receiver above on the main thread and may
		// submit the PIN without a button press.
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}
	
	/***
	 * Carrega dados do usuário.
	 */
	private void loadUserData(){
		// Missing extras leave currentLogin and currentPassword null; both are later saved by
		// persistUserLogin, and currentLogin is also sent with a PIN resend.
		Bundle extras = getIntent().getExtras();

		if (extras != null && !extras.isEmpty()) {
			if (extras.containsKey(LOGIN_VARIABLE)) {
				currentLogin = extras.getString(LOGIN_VARIABLE);
			}

			if (extras.containsKey(PASSWORD_VARIABLE)) {
				currentPassword = extras.getString(PASSWORD_VARIABLE);
			}
		}
	}
	
	@Override
	protected void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
		}
	}
	
	private void loadLogin() {
		// TRY_AUTO_LOGIN makes LoginActivity run attemptLogin with the data persistUserLogin just
		// saved; finishing takes the PIN screen off the back stack.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra(LoginActivity.TRY_AUTO_LOGIN, true);
		startActivity(intent);
		finish();
	}
	
	private void persistUserLogin() {
		// Unlike LoginActivity.persistLoginData, this saves the password too, because the
		// automatic login reads both fields from this store.
		LoginData loginData = new LoginData();
		loginData.setLogin(currentLogin);
		loginData.setPassword(currentPassword);
		
		SharedPreferences.Editor editor = getSharedPreferences("LoginData", MODE_PRIVATE).edit();
		loginData.save(editor);
	}
	
	@Override
	public void callbackControllerListener(String event, JSONArray result) {
		// CASO O SUCESSO
		if (event.equals(EVENT_ACTIVATED_USER)) {
			Toast.makeText(getApplicationContext(), R.string.activated_success, Toast.LENGTH_LONG).show();
			
			persistUserLogin();
			
			loadLogin();
		}
	}

	@Override
	public void showRequestError(int responseCode, String message) {
		Util.alertMessage(responseCode, message,this);
	}
	
	/**
	 * The token from the service login is not used here; loadAccessToken reads the stored one
	 * instead.
	 */
	@Override
	public void accessOAuthAuthorized(String token) {}

	// CARREGA TOKEN DE ACESSO A API REST
	private void loadAccessToken(){
		SharedPreferences prefApplication = getSharedPreferences("ApplicationData", MODE_PRIVATE);
        ApplicationData applicationData = ApplicationData.getSaved(prefApplication);	
        
        accessToken = applicationData.accessToken.toString(); 	          
   	}
	
	private void loadAuthentication() {		
		// Starts a token request with fixed service credentials on creation; a failure surfaces
		// through loginUnsuccess as a toast.
		HttpOAuthRequest httpOAuthRequest = new HttpOAuthRequest(this.getApplicationContext(), "service@checkin.example", "SERVICE_PASSWORD");
		httpOAuthRequest.addListener(this);
		httpOAuthRequest.loadRefreshToken();
	}

	@Override
	public void loginUnsuccess() {
		Toast.makeText(getApplicationContext(), R.string.message_oauthconnection_error, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Called with the field text from the button or with the word taken from an SMS, and null
	 * falls back to the field. An empty PIN shows an alert with code 500 and sends nothing;
	 * otherwise the stored token and the PIN go to UserController.activated, whose reply is
	 * EVENT_ACTIVATED_USER.
	 */
	public void sendPinCodeHandler(String PinCode){
		loadAccessToken();

		if (PinCode == null){
			PinCode = edtPinCode.getText().toString();
		}

		// VALIDANDO TODOS OS CAMPOS
		if(PinCode == null || PinCode.isEmpty()){
			Util.alertMessage(500, getString(R.string.message_error_invalid_pin_code), this);
		}else{
			// ENVIANDO REQUISIÇÃO PINCODE
			loadAccessToken();

			UserController.getInstance().activated(this, EVENT_ACTIVATED_USER, accessToken, PinCode, this );
		}
	}
}
