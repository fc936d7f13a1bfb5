/*
 * Base activity that screens extend to share session handling, controller callbacks and view
 * helpers. It reads the access token from the "ApplicationData" preferences and the login from the
 * "LoginData" preferences into static fields, so every screen sees the same values. On each resume
 * it reloads the login, shows a log-in prompt when the subclass requires a session and none
 * exists, and passes the token and login to CheckinController. A successful login result is saved
 * and then handed to the subclass through loadController. Controller progress is shown in one
 * static progress dialog whose visibility is governed by a counter of open loads.
 */
package br.com.mv.checkin.activities.screens;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.ChangePasswordActivity;
import br.com.mv.checkin.activities.LoginActivity;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.activities.RegisterActivity;
import br.com.mv.checkin.activities.SettingsActivity;
import br.com.mv.checkin.activities.fragments.LocalPositionFragment;
import br.com.mv.checkin.controllers.AbstractController;
import br.com.mv.checkin.controllers.CheckinController;
import br.com.mv.checkin.controllers.IControllerListener;
import br.com.mv.checkin.controllers.UserController;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.model.Checkin;
import br.com.mv.checkin.model.CheckinData;
import br.com.mv.checkin.model.LoginData;
import br.com.mv.checkin.util.Util;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses set needLogin and override loadController. Controllers call back into this class for
 * results, errors and loading state.
 */
public abstract class GeneralScreenActivity extends AppCompatActivity  implements IControllerListener {

    public static final String EVENT_LOAD_USER = "EVENT_LOAD_USER";
    protected static final String EVENT_HAS_SCHEDULED_EVENT = "EVENT_HAS_SCHEDULED_EVENT";
    private static final String EVENT_CANCEL_EVENT = "EVENT_CANCEL_EVENT";

    /**
     * Static, so a token loaded by one screen is seen by all. Both initAccessToken and
     * loadAccessToken write it through this.accessToken, which still sets the shared static.
     */
    protected static String accessToken;
    /**
     * An empty string means logged out, as isLogged checks. It is refreshed on every onResume,
     * replaced after a successful login result and emptied by clearUserLogin.
     */
    protected static String userLogin;
    /**
     * onActivityResult uses this code to tell the login screen's reply apart from other results.
     */
    protected static final int REQUEST_CODE_TO_LOGIN_SCREEN = 1405;
    /**
     * Counts showLoading calls not yet matched by hideLoading. It is static, so the count is
     * shared across screens, and both onCreate overloads and onDestroy reset it to zero.
     */
    private static int countLoading;
    /**
     * At most one dialog exists at a time. showLoading creates it only while this is null, and
     * hideLoading sets it back to null.
     */
    private static ProgressDialog progressBar;
    private static AlertDialog logoutAlert;
    private static AlertDialog commomAlert;
    /**
     * Defaults to false. When true, onResume prompts for login if no user is stored.
     */
    protected boolean needLogin;
    /** The user's open check-in, read from the EVENT_HAS_SCHEDULED_EVENT reply. */
    protected CheckinData checkinData;

    /**
     * Captured when the instance is built, so it holds the handler that was active before
     * initUncaughtException replaced it. The replacement delegates to it.
     */
    protected final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Both onCreate overloads load the token and reset the loading counter, so a count left over
     * from another screen cannot keep the dialog open.
     */
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        initAccessToken();
        countLoading = 0;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAccessToken();
        countLoading = 0;
    }


    protected void onDestroy() {
        super.onDestroy();
        if (progressBar != null)
            progressBar.dismiss();

        //Zerando a contagem de loading por conta que saiu da tela
        countLoading = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login is re-read on each resume, so a login or logout done on another screen is seen
        // before checkNeedLogin tests it.
        initUserLogin();

        checkNeedLogin();

        // The controller gets the current token and login each time the screen comes back to the
        // front.
        CheckinController.getInstance().initController(accessToken, userLogin);

    }

    /**
     * Only the QR code is copied into the request. The reply returns to callbackControllerListener
     * under EVENT_CANCEL_EVENT.
     */
    private void cancelCurrentEvent(CheckinData checkinData) {
        Checkin checkin = new Checkin();
        checkin.setQrCode(checkinData.qrCode);

        CheckinController.getInstance().cancelEvent(this, EVENT_CANCEL_EVENT, checkin, getApplication());
    }

    @Override
    public void callbackControllerListener(String event, JSONArray result) {
        // Results are routed by event name. A null or empty scheduled-event array leaves the
        // previous checkinData in place, and only the first element is read.
        if (event.equals(EVENT_HAS_SCHEDULED_EVENT)) {
            if ((result != null) && (result.length() > 0)) {
                // The field is replaced before parsing, so a JSONException leaves it holding a new
                // object filled only up to the failing key.
                checkinData = new CheckinData();
                try {
                    checkinData.loadCompleteData((JSONObject) result.get(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (event.equals(EVENT_CANCEL_EVENT)) {
        }
    }

    protected void checkNeedLogin() {

        // Both conditions must hold. Screens that leave needLogin false never prompt.
        if ((needLogin) && (!isLogged())) {
            alertIsLogged();
        }

    }

    /**
     * The dialog cannot be dismissed by touching outside it. "Log in" opens the login screen for a
     * result, and "register" opens registration without one.
     */
    public void alertIsLogged() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(GeneralScreenActivity.this);
        builder.setTitle(R.string.alert_title_global_health);
        builder.setMessage(R.string.alert_not_logged);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.alert_log_into, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                showLoginScreen();
            }
        });

        builder.setNegativeButton(R.string.alert_register, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                showRegisterScreen();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            // Every key event that reaches the dialog, the back key included, closes this screen
            // and is consumed, so the dialog cannot be left without choosing.
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                finish();
                return true;
            }
        });

        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Meant for subclasses after setContentView, because initActionBar needs the window's action
     * bar.
     */
    protected void initScreen() {
        initActionBar();
        initAccessToken();
    }

    private void initAccessToken() {
        SharedPreferences prefApplication = getSharedPreferences("ApplicationData", Context.MODE_PRIVATE);
        ApplicationData applicationData;
        applicationData = ApplicationData.getSaved(prefApplication);
        this.accessToken = applicationData.accessToken;
    }

    protected void persistAccessToken(String accessToken) {
        SharedPreferences prefApplication = getSharedPreferences("ApplicationData", Context.MODE_PRIVATE);
        ApplicationData applicationData;
        applicationData = ApplicationData.getSaved(prefApplication);
        applicationData.accessToken = accessToken;
        SharedPreferences.Editor editorApp = getSharedPreferences("ApplicationData", Context.MODE_PRIVATE).edit();
        applicationData.save(editorApp);
    }

    /**
     * Requires a theme with an action bar. Without one, getSupportActionBar returns null and the
     * first call throws.
     */
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
    }

    private void initUserLogin() {
        SharedPreferences prefApplication = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        LoginData loginData;
        loginData = LoginData.getSaved(prefApplication);
        userLogin = loginData.getLogin();
    }

    /**
     * The token is reloaded from preferences before the controller-wide auth details are set. The
     * reply goes to the given listener under EVENT_LOAD_USER, not necessarily to this activity.
     */
    public void loadUserData(String login, IControllerListener listener) {
        loadAccessToken();
        AbstractController.setAuthDetails(login, accessToken);

        UserController.getInstance().loadUserByLogin(listener, EVENT_LOAD_USER, accessToken, login);
    }

    private void loadAccessToken() {
        SharedPreferences prefApplication = getSharedPreferences("ApplicationData", Context.MODE_PRIVATE);
        ApplicationData applicationData;
        applicationData = ApplicationData.getSaved(prefApplication);
        this.accessToken = applicationData.accessToken;
    }

    /**
     * A freshly constructed LoginData is saved over the stored one. CLEAR_TASK together with
     * NEW_TASK starts the login screen as the root of a new task, which drops every screen in the
     * back stack.
     */
    protected void clearUserLogin() {

        userLogin = "";

        LoginData loginData = new LoginData();

        SharedPreferences.Editor editor = getSharedPreferences("LoginData", Context.MODE_PRIVATE).edit();
        loginData.save(editor);

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * Precondition: userLogin is non-null. onResume sets it from LoginData before checkNeedLogin
     * calls this.
     */
    protected boolean isLogged() {

        boolean result = !userLogin.equals("");
        return result;
    }

    /**
     * Returns "" when there are no extras or the key is absent. That keeps callers from testing
     * for a missing intent bundle.
     */
    protected String getStringVariableFromBundle(String variableName) {
        String result = "";

        Bundle extras = getIntent().getExtras();
        if ((extras != null) && (!extras.isEmpty()) && (extras.containsKey(variableName))) {
            result = extras.getString(variableName);
        }

        return result;
    }

    protected void showLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The result is handled in onActivityResult under REQUEST_CODE_TO_LOGIN_SCREEN.
        startActivityForResult(intent, REQUEST_CODE_TO_LOGIN_SCREEN);
    }

    protected void showRegisterScreen() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes pass through this method untouched.
        if (requestCode == REQUEST_CODE_TO_LOGIN_SCREEN) {

            if (resultCode == RESULT_OK) {

                // On RESULT_OK the reply intent is read without a null check, so the login screen
                // must return data with the result.
                boolean loginOk = data.getBooleanExtra("LOGIN_RESULT", false);

                if (loginOk) {
                    // The returned login is stored in memory and in "LoginData". The token is then
                    // re-read before the subclass reloads its content in loadController.
                    userLogin = data.getStringExtra("USER_ID_VARIABLE");
                    LoginData loginData = new LoginData();
                    loginData.setLogin(userLogin);
                    SharedPreferences.Editor editor = getSharedPreferences("LoginData", Context.MODE_PRIVATE).edit();
                    loginData.save(editor);
                    initAccessToken();
                    loadController();
                } else {
                    // An OK result whose LOGIN_RESULT flag is false closes the screen, just as a
                    // cancelled login does below. A screen that needs a session is therefore left
                    // unless login succeeds.
                    finish();
                }

            }

            if (resultCode == RESULT_CANCELED) {
                finish();
            }

        }
    }

    /**
     * Hook that runs after a successful login. It does nothing by default.
     */
    protected void loadController(){

    }

    private void showChangePassword() {

        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);

    }

    private void showSettings() {

        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);

    }

    /**
     * "Yes" wipes the stored login and restarts at the login screen. "No" only closes the dialog.
     */
    protected void askLogout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.logout_message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes_item, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearUserLogin();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.no_item, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * "Yes" sends the cancel request for this check-in. "No" returns to MenuActivity and finishes
     * this screen. CLEAR_TOP removes any screens above an existing MenuActivity instance.
     */
    protected void askCancelEvent(final CheckinData checkinData) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ask_cancel_checkin_title).setCancelable(false)
                .setPositiveButton(R.string.yes_item, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        cancelCurrentEvent(checkinData);
                    }
                })

                .setNegativeButton(R.string.no_item, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(getApplication().getApplicationContext(), MenuActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });

        builder.setView(getUrgencyServiceView(checkinData));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reuses the check-in list row layout with the service, plan and insurance rows hidden and the
     * cancel question shown. The protocol field shows the locator, and the doctor field shows
     * urgencyServiceId.
     */
    private View getUrgencyServiceView(final CheckinData checkinData) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_checkin, null);

        v.findViewById(R.id.service_label).setVisibility(View.GONE);
        v.findViewById(R.id.plan_label).setVisibility(View.GONE);
        v.findViewById(R.id.item_service).setVisibility(View.GONE);
        v.findViewById(R.id.insurance_label).setVisibility(View.GONE);

        TextView dMessage = (TextView) v.findViewById(R.id.ask_cancel_message);
        dMessage.setVisibility(View.VISIBLE);
        dMessage.setText(getString(R.string.ask_cancel_checkin_description));

        TextView date_label = (TextView) v.findViewById(R.id.date_label);
        TextView item_date = (TextView) v.findViewById(R.id.item_date);
        TextView item_unit_name = (TextView) v.findViewById(R.id.unit_name);
        TextView checkinStatusLabel = (TextView) v.findViewById(R.id.tcxt_checkin_status);
        TextView item_status = (TextView) v.findViewById(R.id.item_status);
        TextView item_protocol = (TextView) v.findViewById(R.id.item_protocol);
        TextView item_doctor = (TextView) v.findViewById(R.id.item_doctor);
        ImageView item_image = (ImageView) v.findViewById(R.id.item_image);

        item_unit_name.setText(checkinData.unitName);
        item_status.setText(checkinData.status);
        item_protocol.setText(checkinData.locator);
        item_doctor.setText(checkinData.urgencyServiceId);

        // The date label shows only when a creation date exists. The date text view itself is not
        // hidden.
        if (checkinData.creationDate != null) {
            item_date.setText(checkinData.creationDate);
            date_label.setVisibility(View.VISIBLE);
        } else {
            date_label.setVisibility(View.GONE);
        }

        // Picasso treats the qrCode value as an image address and loads it into the row
        // asynchronously.
        Picasso.with(this).load(checkinData.qrCode).into(item_image);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true. Any other id goes to super, and the home arrow closes the
        // screen like back.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                showSettings();
                break;
            case R.id.action_change_password:
                showChangePassword();
                break;
            case R.id.action_exit:
                askLogout();
                break;

            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void showRequestError(int listenerIdentifier, String errorMessage) {
        Util.alertMessage(listenerIdentifier, errorMessage, GeneralScreenActivity.this);
    }

    @Override
    public void showLoading(String messageLoad) {
        countLoading++;
        if (progressBar == null) {
            progressBar = ProgressDialog.show(this, "", messageLoad, true);
        }
    }

    @Override
    public void hideLoading() {
        // Extra calls push the count below zero. Because any value under one hides the dialog, a
        // single later hideLoading still closes a dialog opened from a negative count.
        countLoading--;
        if (progressBar != null && countLoading < 1) {
            progressBar.hide();
            progressBar = null;
        }
    }

    @Override
    public Context getListenerContext() {
        // Returns the application context, which outlives this activity.
        return getApplicationContext();
    }

    protected void callToNumber(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. A
        // "+" is always prefixed, so "123" becomes tel:+123, and callers pass the number without
        // one.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+" + phone, null));
        startActivity(intent);
    }

    /**
     * Floats are concatenated with Java's default formatting. Example: (1.5, 2.0, 3.25, 4.0) gives
     * ".../directions/json?origin=1.5,2.0&destination=3.25,4.0&sensor=false".
     */
    protected String getDirectionsUrl(float lat1, float lon1, float lat2, float lon2) {
        // Origin of route
        String str_origin = "origin=" + lat1 + "," + lon1;

        // Destination of route
        String str_dest = "destination=" + lat2 + "," + lon2;

        // Sensor disabled
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

        return url;
    }

    protected void loadLocalPositionFragment() {
        // The fragment receives whatever checkinData holds at call time, which is null if no
        // scheduled-event reply has filled it.
        LocalPositionFragment currentFragment = new LocalPositionFragment();
        currentFragment.setData(checkinData);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The subclass layout must contain frame_content_fragment. replace removes any fragment
        // already shown there.
        fragmentTransaction.replace(R.id.frame_content_fragment, currentFragment);
        fragmentTransaction.commit();
    }

    /**
     * Resolves a view id from its resource name. getIdentifier returns 0 for an unknown name, and
     * -1 remains only if the lookup throws.
     */
    int getResourceId(String resName) {
        int resId = -1;

        try { resId = getResources().getIdentifier(resName, "id", getPackageName()); }
        catch (Exception e) { e.printStackTrace(); }

        return resId;
    }

    void setTextView(int fieldId, String value) {
        TextView tv = ((TextView) findViewById(fieldId));

        // A missing view is skipped silently instead of throwing.
        if (tv != null)
            tv.setText(value);
    }

    void closeKeyboard(IBinder binder) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The binder is the window token of the view that holds focus. The flags argument 0
        // requests no special hide behaviour.
        imm.hideSoftInputFromWindow(binder, 0);
    }

    /**
     * Posted to the UI thread, so it can be called from a background callback.
     */
    void showAlert(boolean success, String message, DialogInterface.OnClickListener listener) {
        // Captured so the builder inside the Runnable gets this activity rather than the Runnable.
        final Context activity = this;

        runOnUiThread(new Runnable() {
            public void run() {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

                // The title reflects the outcome: a warning on failure, success otherwise.
                if (!success) { builder.setTitle(R.string.alert_warning_title); }
                else { builder.setTitle(R.string.alert_success_title); }

                if (listener != null) {
                    builder.setPositiveButton(R.string.ok, listener);
                } else {
                    // Without a caller listener, OK also calls hideLoading, so this alert closes
                    // one pending showLoading in the counter.
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            hideLoading();
                            dialogInterface.dismiss();
                        }
                    });
                }

                builder.setMessage(message);
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Each pair is (view resource name, text). With a null ctx the lookup searches the activity;
     * otherwise it searches inside ctx, such as an inflated row. Names that resolve to no view are
     * skipped, so pair("unit_name", "X") changes nothing if the layout lacks unit_name.
     */
    void setFields(Pair[] keyValues, View ctx) {
        TextView v;

        for (Pair keyValue : keyValues) {
            String fieldId = (String) keyValue.first;
            String value = (String) keyValue.second;

            if (ctx == null) v = (TextView) findViewById(getResourceId(fieldId));
            else v = (TextView) ctx.findViewById(getResourceId(fieldId));

            if (v != null) v.setText(value);
        }
    }

    /**
     * Activity-wide form that searches the whole content view.
     */
    void setFields(Pair[] keyValues) { setFields(keyValues, null); }

    void showViews(View[] views) {
        for (View v : views) v.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also frees the layout space, unlike INVISIBLE.
     */
    void hideViews(View[] views) {
        for (View v : views) v.setVisibility(View.GONE);
    }

    public void toggleTextView(TextView field, String value) {
        // Only null hides the field. An empty string still shows an empty, visible view.
        if (value != null) {
            field.setVisibility(View.VISIBLE);
            field.setText(value);
        } else field.setVisibility(View.GONE);
    }

    TextView view(String id, View ctx) {
        TextView v;

        // String ids are resolved by name through getResourceId. A null ctx means the activity's
        // own views.
        if (ctx != null) v = (TextView) ctx.findViewById(getResourceId(id));
        else v = (TextView) findViewById(getResourceId(id));

        return v;
    }

    TextView view(int id, View ctx) {
        TextView v;

        if (ctx != null) v = (TextView) ctx.findViewById(id);
        else v = (TextView) findViewById(id);

        return v;
    }

    TextView view(String id) {
        return (TextView) findViewById(getResourceId(id));
    }

    TextView view(int id) {
        return (TextView) findViewById(id);
    }

    String getFieldText(EditText field) {
        return field.getText().toString();
    }

    /**
     * fieldId must be a key of fieldsMap whose view was found; otherwise get returns null and this
     * throws.
     */
    public String getFieldText(String fieldId, Map<String, EditText> fieldsMap) {
        return fieldsMap.get(fieldId).getText().toString();
    }

    public Map<String, EditText> mapEditTextFields(String[] viewsIds) {
        Map<String, EditText> viewsMap = new HashMap<>();

        // Keys are the given names, so duplicates collapse to one entry. A name with no matching
        // view is stored with a null value.
        for (String v : viewsIds) {
            viewsMap.put(v, (EditText) findViewById(getResourceId(v)));
        }

        return viewsMap;
    }

    public Map<String, TextView> mapTextViewFields(String[] viewsIds) {
        Map<String, TextView> viewsMap = new HashMap<>();

        for (String v : viewsIds) {
            viewsMap.put(v, (TextView) findViewById(getResourceId(v)));
        }

        return viewsMap;
    }

    public void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shorthand for building the pairs passed to setFields.
     */
    Pair<String, String> pair(String fieldId, String value) { return new Pair<>(fieldId, value); }

    private void initUncaughtException() {
        // Replaces the process-wide default handler. A crash on any thread posts a warning alert,
        // finishes this screen and then passes the error on to the earlier handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (oldHandler != null) {
                    // Fixed user-facing text shown in the failure alert.
                    String message = "A fun\u00e7\u00e3o desejada est\u00e1 indispon\u00edvel temporariamente. Favor tentar novamente!";

                    showAlert(false, message, null);
                    finish();

                    oldHandler.uncaughtException(thread, throwable);
                } else {
                    // With no earlier handler to defer to, the process exits with status 2.
                    System.exit(2);
                }
            }
        });
    }
}
