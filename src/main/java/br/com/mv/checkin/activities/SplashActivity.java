/*
 * Runs the launch screen: it decides whether to send the user to the tutorial or to request an
 * application token and open the menu. onCreate restores showedTutorial from saved state or from
 * the launch intent, and onResume checks it each time the screen comes back. When the tutorial is
 * due, the stored ApplicationData flags are updated, TutorialActivity starts and this screen
 * finishes. Otherwise an HttpOAuthRequest is started with this activity as listener. Its callbacks
 * either show an error toast or persist the token and open MenuActivity.
 */
package br.com.mv.checkin.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.screens.GeneralScreenActivity;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.util.HttpOAuthRequest;
import br.com.mv.checkin.util.IHttpOAuthRequestListener;
import br.com.mv.checkin.util.UtilConnection;

public class SplashActivity extends GeneralScreenActivity implements IHttpOAuthRequestListener {
    private static final String EMAIL = "user@app.example";
    private static final String PASSWORD = "PASSWORD_PLACEHOLDER";

    /**
     * Records whether the tutorial step is already past. It is set in onCreate, saved in
     * onSaveInstanceState and read on every onResume.
     */
    private boolean showedTutorial = false;
    private HttpOAuthRequest httpOAuthRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A fresh launch reads the flag from the intent, which TutorialActivity sets to true when
        // it returns here. A launch with no extras starts as false.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                showedTutorial= false;
            } else {
                showedTutorial= extras.getBoolean(TutorialActivity.SHOWED_TUTORIAL_VARAIBLE);
            }
        } else {
            // After recreation, the value saved in onSaveInstanceState takes precedence over the
            // intent.
            showedTutorial= (Boolean) savedInstanceState.getSerializable(TutorialActivity.SHOWED_TUTORIAL_VARAIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TutorialActivity.SHOWED_TUTORIAL_VARAIBLE, showedTutorial);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This choice runs on every resume, not only on creation, so coming back to this screen
        // repeats both the check and the token request.
        if(!showedTutorial){
            justShowTutorial();
        }
        else{
            whenThereIsntTutorialFunction();
        }
    }

    private void justShowTutorial(){
        SharedPreferences prefApplication = getSharedPreferences("ApplicationData", MODE_PRIVATE);
        ApplicationData applicationData = ApplicationData.getSaved(prefApplication);
        // Either flag sends the user to the tutorial. On first access both flags are cleared and
        // saved before leaving. When only canShowTutorial is set, nothing is written here, so that
        // flag stays set.
        if(applicationData.firstAccess || applicationData.canShowTutorial){
            if(applicationData.firstAccess){
                applicationData.firstAccess = false;
                applicationData.canShowTutorial = false;
                SharedPreferences.Editor editor = prefApplication.edit();
                applicationData.save(editor);
            }
            showTutorial();
            // Finishing removes this splash. TutorialActivity later starts a new one that carries
            // the extra.
            finish();
        }
        else{
            loadAccessToken();
        }
    }

    private void whenThereIsntTutorialFunction(){
        SharedPreferences prefApplication = getSharedPreferences("ApplicationData", MODE_PRIVATE);
        ApplicationData applicationData = ApplicationData.getSaved(prefApplication);
        if(applicationData.firstAccess){
            applicationData.firstAccess = false;
            applicationData.canShowTutorial = false;
        }
        // Saving happens in both branches, so the data is written back even when nothing changed.
        SharedPreferences.Editor editor = prefApplication.edit();
        applicationData.save(editor);
        loadAccessToken();
    }

    private void showTutorial(){
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);
    }

    public void gotoAppWithoutLogin() {
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        finish();
    }

    public void gotoAppWithoutLoginHandler(View v) {
        gotoAppWithoutLogin();
    }

    public void entryButtonHandler(View v) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public void registerButtonHandler(View v) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void loadAccessToken() {

        // Without a connection nothing further happens here: no request is made and no navigation
        // follows.
        boolean connected = UtilConnection.checkInternetConnection(this, true);

        if(connected){

            this.httpOAuthRequest = new HttpOAuthRequest(this.getApplicationContext(), EMAIL, PASSWORD);
            // Registering before loadApplicationToken lets the result reach loginUnsuccess or
            // accessOAuthAuthorized.
            this.httpOAuthRequest.addListener(this);
            this.httpOAuthRequest.loadApplicationToken();

        }

    }

    @Override
    public void loginUnsuccess() {
        Toast.makeText(getApplicationContext(), R.string.error_message_loginfailed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void accessOAuthAuthorized(String token) {
        // The token is persisted before leaving, and gotoAppWithoutLogin then finishes this
        // activity.
        persistAccessToken(token);
        gotoAppWithoutLogin();
    }
}
