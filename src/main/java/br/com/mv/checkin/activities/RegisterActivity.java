/*
 * Runs a patient sign-up form: it checks each field as the user types and leaves it, builds a
 * UserData from the inputs, and sends it to UserController to create the account. Each field has a
 * pair of listeners, one on focus change and one on text change, and they share one convention: a
 * field counts as in error while its subtitle TextView's text colour is Color.RED. The confirm
 * menu action triggers the submit path, which revalidates every field by moving focus through them
 * and then reads those subtitle colours. Saving needs an access token from SharedPreferences; with
 * none stored, an OAuth request runs first and its success callback retries the save. A successful
 * add-user callback shows a non-cancelable dialog that leads to PinCodeActivity with the new
 * credentials.
 */
package br.com.mv.checkin.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.screens.GeneralScreenActivity;
import br.com.mv.checkin.controllers.IControllerListener;
import br.com.mv.checkin.controllers.UserController;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.model.UserData;
import br.com.mv.checkin.util.Constants;
import br.com.mv.checkin.util.HttpOAuthRequest;
import br.com.mv.checkin.util.IHttpOAuthRequestListener;
import br.com.mv.checkin.util.Util;
import br.com.mv.checkin.util.masks.CodeMask;
import br.com.mv.checkin.util.masks.DateMask;
import br.com.mv.checkin.util.masks.PhoneMask;
import br.com.mv.checkin.validation.ValidationHelper;

import org.json.JSONArray;

/**
 * Receives UserController results through IControllerListener and OAuth outcomes through
 * IHttpOAuthRequestListener; in both cases this activity passes itself as the listener.
 */
public class RegisterActivity extends GeneralScreenActivity implements IControllerListener, IHttpOAuthRequestListener {

    private static final String SERVICE_LOGIN = "service@login.example";
    private static final String EVENT_ADD_USER = "EVENT_ADD_USER";
    private static final String EVENT_LOAD_USER = "EVENT_LOAD_USER";
    private static final String EVENT_ADD_AUTHORITIES = "EVENT_ADD_AUTHORITIES";
    private EditText fullNameField;
    private TextView fullNameFieldSubtitle;
    private EditText codeField;
    private TextView codeFieldSubtitle;
    private Spinner genreSpinner;
    private TextView genreSpinnerSubtitle;
    private EditText bornDateField;
    private TextView bornDateFieldSubtitle;
    private EditText phoneField;
    private TextView phoneFieldSubtitle;
    private EditText emailField;
    private TextView emailFieldSubtitle;
    private EditText emailConfirmField;
    private TextView emailConfirmFieldSubtitle;
    private EditText passwordField;
    private TextView passwordFieldSubtitle;
    private EditText passwordConfirmField;
    private TextView passwordConfirmFieldSubtitle;
    private String currentMessageGenre;
    private Boolean firstTimeGenre = true;
    private CheckBox acceptButton;
    /**
     * Stays null until the confirm menu action creates it, and keeps that object while the save
     * and the OAuth retry run, so gotoLogin can later read its email and password.
     */
    private UserData patient;
    /**
     * Filled from preferences by loadAccessToken and read only by savePatient.
     */
    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before initActionBar and loadObjects call findViewById, and
        // loadObjects must bind the fields before addEvents attaches listeners to them.
        setContentView(R.layout.activity_register);
        // Keeps the soft keyboard closed when the screen opens, even if a field would otherwise
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initActionBar();

        loadObjects();
        addEvents();
    }

    @Override
    protected void initActionBar(){

        // The Toolbar from the layout becomes the action bar, so the menu inflated in
        // onCreateOptionsMenu and the home arrow appear on it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so the back-arrow setup is skipped in that case
        // rather than failing; the arrow's press arrives in onOptionsItemSelected as
        // android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        }
    }

    private void loadAuthentication(){

        // Builds an OAuth request with this screen's fixed login constant and password;
        // savePatient calls this only when no access token is stored.
        HttpOAuthRequest httpOAuthRequest = new HttpOAuthRequest(getApplicationContext(), SERVICE_LOGIN, "<PASSWORD>");

        // Registering before the load starts makes sure the result reaches accessOAuthAuthorized
        // or loginUnsuccess on this activity.
        httpOAuthRequest.addListener(this);
        httpOAuthRequest.loadRefreshToken();
    }

    @Override
    public void accessOAuthAuthorized(String accessToken) {
        // The token is saved by now, so the form goes on with it.
        savePatient();
    }

    /**
     * A failed OAuth login shows the connection error and then closes the registration screen, so
     * whatever the user typed is discarded.
     */
    @Override
    public void loginUnsuccess() {

        Util.alertMessage(500, getResources().getString(R.string.message_oauthconnection_error), this);
        finish();

    }
    private void loadAccessToken() {

        // Reads the same "ApplicationData" preferences file in private mode each time it is
        // called; savePatient calls it before every save attempt.
        SharedPreferences prefApplication = this.getSharedPreferences("ApplicationData", MODE_PRIVATE);

        ApplicationData applicationData = ApplicationData.getSaved(prefApplication);

        // getSaved reads a missing token as "", which savePatient takes as no token saved yet.
        accessToken = applicationData.accessToken.toString();
    }
    /**
     * Attaches a focus-change and a text-change listener to each of the eight text fields. The
     * focus listener does the full check when the field loses focus and shows a hint when it gains
     * focus. The text watcher rechecks only while the subtitle is already red, so typing into a
     * field that has not failed yet shows no error.
     */
    private void addEvents() {

        fullNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String currentText = ((EditText) v).getText().toString();
                int qtdCaracters = currentText.length();
                String currentMessage = "";
                boolean hasError = false;

                // Only losing focus validates; gaining focus leaves currentMessage empty and
                // hasError false, which clears any earlier error text.
                if (!hasFocus) {

                    if (qtdCaracters == 0) {

                        currentMessage = getResources().getString(R.string.message_error_subtitle_required);
                        hasError = true;

                    } else if (!isMoreThanOneWord(currentText)) {

                        currentMessage = getResources().getString(R.string.message_error_subtitle_fullname);
                        hasError = true;

                    }
                }

                // Runs on both gain and loss of focus, so on focus gain the subtitle is reset to
                // an empty, non-error message.
                Util.setMessageOnSubtitleTextView(fullNameFieldSubtitle, currentMessage, hasError);

            }
        });

        fullNameField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A red subtitle marks this field as having failed on a previous check; only then
                // is the text rechecked on every keystroke.
                boolean isErrorState = fullNameFieldSubtitle.getCurrentTextColor() == Color.RED ? true : false;

                // Repeats the focus listener's rules so the error goes away, or changes, as soon
                // as the text becomes valid.
                if (isErrorState) {

                    String currentMessage = "";
                    boolean hasError = false;

                    if (s.length() == 0) {

                        currentMessage = getResources().getString(R.string.message_error_subtitle_required);
                        hasError = true;

                    } else if (!isMoreThanOneWord(s.toString())) {

                        currentMessage = getResources().getString(R.string.message_error_subtitle_fullname);
                        hasError = true;

                    }

                    Util.setMessageOnSubtitleTextView(fullNameFieldSubtitle, currentMessage, hasError);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // The code field is checked first by length and then by ValidationHelper.isCPF; the length
        // counts any characters that the CodeMask from loadObjects inserts.
        codeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String currentText = ((EditText) v).getText().toString();
                int qtdCaracters = currentText.length();
                String currentMessage = "";
                boolean hasError = false;

                if (!hasFocus) {
                    // An empty field gets the required message, a too-short one gets the length
                    // message, and only full-length text reaches isCPF.
                    if (qtdCaracters > 0) {

                        // A text shorter than Constants.CARACTERS_CODE is reported before isCPF is
                        // called, so isCPF only sees texts of at least that length.
                        if (qtdCaracters < Constants.CARACTERS_CODE) {

                            hasError = true;
                            currentMessage = getResources().getString(R.string.message_error_subtitle_code);

                        } else if (!ValidationHelper.isCPF(currentText)){

                            hasError = true;
                            currentMessage = getResources().getString(R.string.message_error_subtitle_invalid_code);

                        }

                    } else {

                        hasError = true;
                        currentMessage = getResources().getString(R.string.message_error_subtitle_required);

                    }

                } else {

                    // On focus gain a non-error hint replaces any message, including an earlier
                    // error.
                    currentMessage = getResources().getString(R.string.subtitle_numbers);

                }

                Util.setMessageOnSubtitleTextView(codeFieldSubtitle, currentMessage, hasError);

            }

        });

        // Rechecks only the length while in error; reaching Constants.CARACTERS_CODE clears the
        // error even though isCPF is not run until the field loses focus again.
        codeField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                boolean isErrorState = codeFieldSubtitle.getCurrentTextColor() == Color.RED ? true : false;

                if (isErrorState) {

                    String currentMessage = "";
                    boolean hasError = false;

                    // An empty text also falls here, because 0 is below the minimum, so it gets
                    // the length message and not the required one.
                    if (s.length() < Constants.CARACTERS_CODE) {

                        hasError = true;
                        currentMessage = getResources().getString(R.string.message_error_subtitle_code);

                    }

                    Util.setMessageOnSubtitleTextView(codeFieldSubtitle, currentMessage, hasError);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // The born-date check is split between this listener and checkBornDate, which writes the
        // subtitle itself.
        bornDateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String currentText = ((EditText) v).getText().toString();
                int qtdCaracters = currentText.length();
                String currentMessage = "";
                boolean hasError = false;

                if (!hasFocus) {

                    if (qtdCaracters > 0) {

                        // checkBornDate has already set the subtitle, and currentMessage stays
                        // empty here, so the guard below avoids overwriting that result.
                        hasError = checkBornDate(currentText);

                    } else {

                        hasError = true;
                        currentMessage = getResources().getString(R.string.message_error_subtitle_required);

                    }

                } else {

                    currentMessage = getResources().getString(R.string.subtitle_date);

                }

                // Without this guard the empty message from the checkBornDate branch would replace
                // the message it just set.
                if(!currentMessage.isEmpty()) {
                    Util.setMessageOnSubtitleTextView(bornDateFieldSubtitle, currentMessage, hasError);
                }

            }

        });

        // Mirrors checkBornDate while in error and also covers an empty field, which checkBornDate
        // never receives.
        bornDateField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                boolean isErrorState = bornDateFieldSubtitle.getCurrentTextColor() == Color.RED ? true : false;

                if (isErrorState) {

                    String currentMessage = "";
                    boolean hasError = false;


                    // For example, with a valid date whose age falls below Constants.MIN_AGE the
                    // min-age message is shown; an age equal to MIN_AGE or MAX_AGE passes.
                    if(s.length() > 0){

                        if (!ValidationHelper.isValidDateByString(s.toString())) {

                            hasError = true;
                            currentMessage = getResources().getString(R.string.message_error_subtitle_born_day);

                        } else {

                            // The age is computed only once the date string parses, because
                            // getAgeByString is reached only after isValidDateByString accepts it.
                            int currentAge = ValidationHelper.getAgeByString(s.toString());

                            if (currentAge < Constants.MIN_AGE) {

                                hasError = true;
                                currentMessage = getResources().getString(R.string.message_error_subtitle_born_min);

                            } else if (currentAge > Constants.MAX_AGE) {

                                hasError = true;
                                currentMessage = getResources().getString(R.string.message_error_subtitle_born_max);

                            }

                        }

                    } else {

                        hasError = true;
                        currentMessage = getResources().getString(R.string.message_error_subtitle_required);

                    }

                    Util.setMessageOnSubtitleTextView(bornDateFieldSubtitle, currentMessage, hasError);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Phone length is compared with Constants.MIN_PHONE_CHARACTERS on the masked text, so
        // characters added by PhoneMask count toward it.
        phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String currentText = ((EditText) v).getText().toString();
                int qtdCaracters = currentText.length();
                String currentMessage = "";
                boolean hasError = false;

                if (!hasFocus) {

                    if(qtdCaracters == 0){

                        hasError = true;
                        currentMessage = getResources().getString(R.string.message_error_subtitle_required);

                    } else if (qtdCaracters < Constants.MIN_PHONE_CHARACTERS) {

                        hasError = true;
                        currentMessage = getResources().getString(R.string.message_error_subtitle_cell_phone);

                    }

                } else {

                    currentMessage = getResources().getString(R.string.enter_cell);

                }

                Util.setMessageOnSubtitleTextView(phoneFieldSubtitle, currentMessage, hasError);

            }

        });

        // When the text reaches the minimum length while in error, the subtitle shows the
        // subtitle_numbers hint as a non-error message, not the enter_cell hint shown on focus.
        phoneField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                boolean isErrorState = phoneFieldSubtitle.getCurrentTextColor() == Color.RED ? true : false;

                if (isErrorState) {

                    String currentMessage = "";
                    boolean hasError = false;

                    // An empty text gets the required message; a non-empty text below the minimum
                    // gets message_error_subtitle_phone, which is a different string from the one
                    // the focus listener uses.
                    if (s.length() > 0) {

                        if (s.length() < Constants.MIN_PHONE_CHARACTERS) {

                            hasError = true;
                            currentMessage = getResources().getString(R.string.message_error_subtitle_phone);

                        } else {

                            currentMessage = getResources().getString(R.string.subtitle_numbers);

                        }

                    } else {

                        hasError = true;
                        currentMessage = getResources().getString(R.string.message_error_subtitle_required);

                    }

                    Util.setMessageOnSubtitleTextView(phoneFieldSubtitle, currentMessage, hasError);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Besides checking its own text, this listener rechecks the confirm field each time the
        // email field gains or loses focus.
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String currentText = ((EditText) v).getText().toString();
                int qtdCaracters = currentText.length();
                String currentMessage = "";
                boolean hasError = false;

                // The mismatch check runs only when the confirm field already has text, so an
                // empty confirm field is not marked here.
                if (emailConfirmField.getText().length() > 0 &&
                        !emailField.getText().toString().equals(emailConfirmField.getText().toString())){

                    hasError = true;

                    String currentMessageConfirmEmail = getResources().getString(R.string.message_error_email_confirm);
                    Util.setMessageOnSubtitleTextView(emailConfirmFieldSubtitle, currentMessageConfirmEmail, hasError);

                    // The flag is reset so the mismatch found for the confirm field does not turn
                    // the email field's own subtitle into an error.
                    hasError = false;

                }

                // An empty email is reported as required; otherwise ValidationHelper.isValidEmail
                // decides.
                if (!hasFocus) {

                    if(qtdCaracters == 0){

                        hasError = true;
                        currentMessage = getResources().getString(R.string.message_error_subtitle_required);

                    } else if (!ValidationHelper.isValidEmail(currentText)) {

                        hasError = true;
                        currentMessage = getResources().getString(R.string.error_invalid_email);

                    }

                } else {

                    currentMessage = getResources().getString(R.string.subtitle_email);

                }

                Util.setMessageOnSubtitleTextView(emailFieldSubtitle, currentMessage, hasError);

            }

        });

        // While in error, a valid address switches the subtitle back to the email hint; an empty
        // text shows the required message again.
        emailField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                boolean isErrorState = emailFieldSubtitle.getCurrentTextColor() == Color.RED ? true : false;

                if (isErrorState) {

                    String currentMessage = "";
                    boolean hasError = false;

                    if (s.length() > 0) {

                        if (!ValidationHelper.isValidEmail(s.toString())) {

                            hasError = true;
                            currentMessage = getResources().getString(R.string.error_invalid_email);

                        } else {

                            currentMessage = getResources().getString(R.string.subtitle_email);

                        }

                    } else {

                        hasError = true;
                        currentMessage = getResources().getString(R.string.message_error_subtitle_required);

                    }

                    Util.setMessageOnSubtitleTextView(emailFieldSubtitle, currentMessage, hasError);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Compares the confirmation with the email field's current text character for character
        // through String.equals, so letter case must match.
        emailConfirmField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String currentText = ((EditText) v).getText().toString();
                int qtdCaracters = currentText.length();
                String currentMessage = "";
                boolean hasError = false;

                // No focus-gain branch exists here, so gaining focus clears the subtitle with an
                // empty non-error message.
                if (!hasFocus) {

                    if(qtdCaracters == 0){

                        hasError = true;
                        currentMessage = getResources().getString(R.string.message_error_subtitle_required);

                    } else {

                        if (!emailField.getText().toString().equals(currentText)) {
                            hasError = true;
                            currentMessage = getResources().getString(R.string.message_error_email_confirm);
                        }

                    }

                }

                Util.setMessageOnSubtitleTextView(emailConfirmFieldSubtitle, currentMessage, hasError);

            }

        });

        // While in error, any text equal to the email field clears the message; an empty text sets
        // the required message again.
        emailConfirmField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                boolean isErrorState = emailConfirmFieldSubtitle.getCurrentTextColor() == Color.RED ? true : false;

                if (isErrorState) {

                    String currentMessage = "";
                    boolean hasError = false;

                    if(s.length() > 0) {

                        if (!emailField.getText().toString().equals(s.toString())) {

                            hasError = true;
                            currentMessage = getResources().getString(R.string.message_error_email_confirm);

                        }

                    } else {

                        hasError = true;
                        currentMessage = getResources().getString(R.string.message_error_subtitle_required);

                    }

                    Util.setMessageOnSubtitleTextView(emailConfirmFieldSubtitle, currentMessage, hasError);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Only the length is checked against Constants.MIN_PASSWORD_LENGTH; the characters
        // themselves are not examined.
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String currentText = ((EditText) v).getText().toString();
                int qtdCaracters = currentText.length();
                String currentMessage = "";
                boolean hasError = false;

                if (!hasFocus) {

                    if (qtdCaracters == 0) {

                        hasError = true;
                        currentMessage = getResources().getString(R.string.message_error_subtitle_required);

                    } else if (qtdCaracters < Constants.MIN_PASSWORD_LENGTH) {

                        // For example, a 3-character password with a larger minimum gets
                        // error_invalid_password, while an empty one gets the required message
                        // from the branch above.
                        hasError = true;
                        currentMessage = getResources().getString(R.string.error_invalid_password);

                    }

                } else {

                    // On focus gain, the password hint replaces any earlier error message.
                    currentMessage = getResources().getString(R.string.subtitle_password);

                }

                Util.setMessageOnSubtitleTextView(passwordFieldSubtitle, currentMessage, hasError);

            }

        });

        // While in error, reaching the minimum length restores the password hint as a non-error
        // message.
        passwordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                boolean isErrorState = passwordFieldSubtitle.getCurrentTextColor() == Color.RED ? true : false;

                if (isErrorState) {

                    String currentMessage = "";
                    boolean hasError = false;

                    if(s.length() > 0) {

                        if (s.length() < Constants.MIN_PASSWORD_LENGTH) {

                            hasError = true;
                            currentMessage = getResources().getString(R.string.error_invalid_password);

                        } else {

                            currentMessage = getResources().getString(R.string.subtitle_password);

                        }

                    } else {

                        hasError = true;
                        currentMessage = getResources().getString(R.string.message_error_subtitle_required);

                    }

                    Util.setMessageOnSubtitleTextView(passwordFieldSubtitle, currentMessage, hasError);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Checks that the confirmation equals the password field's text at the moment of the
        // check.
        passwordConfirmField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String currentText = ((EditText) v).getText().toString();
                int qtdCaracters = currentText.length();
                String currentMessage = "";
                boolean hasError = false;

                if (!hasFocus) {
                    // An empty confirmation is reported as required before any comparison is made.
                    if(qtdCaracters == 0){

                        hasError = true;
                        currentMessage = getResources().getString(R.string.message_error_subtitle_required);

                    } else {

                        if (!passwordField.getText().toString().equals(currentText)) {

                            hasError = true;
                            currentMessage = getResources().getString(R.string.message_error_password_confirm);

                        }

                    }

                }

                // As with the email confirmation, focus gain reaches this call with an empty
                // message and clears the subtitle.
                Util.setMessageOnSubtitleTextView(passwordConfirmFieldSubtitle, currentMessage, hasError);

            }

        });

        // While in error, each keystroke compares the whole confirmation with the password;
        // matching text clears the message.
        passwordConfirmField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                boolean isErrorState = passwordConfirmFieldSubtitle.getCurrentTextColor() == Color.RED ? true : false;

                if (isErrorState) {

                    String currentMessage = "";
                    boolean hasError = false;

                    if (s.length() > 0) {

                        if (!passwordField.getText().toString().equals(s.toString())) {

                            hasError = true;
                            currentMessage = getResources().getString(R.string.message_error_password_confirm);

                        }

                    } else {

                        hasError = true;
                        currentMessage = getResources().getString(R.string.message_error_subtitle_required);

                    }

                    Util.setMessageOnSubtitleTextView(passwordConfirmFieldSubtitle, currentMessage, hasError);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Binds every view from the layout. Masks are attached here, before addEvents, so each mask's
     * TextWatcher is registered ahead of the validation watcher on the same field.
     */
    private void loadObjects() {

        fullNameField = (EditText) findViewById(R.id.full_name);
        fullNameFieldSubtitle = (TextView) findViewById(R.id.full_name_subtitle);

        codeField = (EditText) findViewById(R.id.register_code_field);
        // CodeMask, DateMask and PhoneMask each wrap their field, so the text later read for
        // validation and for UserData is the masked text.
        codeField.addTextChangedListener(CodeMask.insert(codeField));
        codeFieldSubtitle = (TextView) findViewById(R.id.register_code_field_subtitle);

        bornDateField = (EditText) findViewById(R.id.register_born_field);
        bornDateField.addTextChangedListener(DateMask.insert(bornDateField));
        bornDateFieldSubtitle = (TextView) findViewById(R.id.register_born_field_subtitle);

        genreSpinner = (Spinner) findViewById(R.id.register_gender_choice);

        // The gender options come from the R.array.gender_choice resource; loadPatient stores the
        // selected item's text, not its position.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.gender_choice, R.layout.item_option);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genreSpinner.setAdapter(adapter);

        genreSpinnerSubtitle = (TextView) findViewById(R.id.register_gender_choice_subtitle);

        phoneField = (EditText) findViewById(R.id.register_phone_field);
        phoneField.addTextChangedListener(PhoneMask.insert(phoneField));
        phoneFieldSubtitle = (TextView) findViewById(R.id.register_phone_field_subtitle);

        emailField = (EditText) findViewById(R.id.register_email_field);
        emailFieldSubtitle = (TextView) findViewById(R.id.register_email_field_subtitle);

        emailConfirmField = (EditText) findViewById(R.id.register_emailconfirm_field);
        emailConfirmFieldSubtitle = (TextView) findViewById(R.id.register_emailconfirm_field_subtitle);

        passwordField = (EditText) findViewById(R.id.register_password_field);
        passwordFieldSubtitle = (TextView) findViewById(R.id.register_password_field_subtitle);

        passwordConfirmField = (EditText) findViewById(R.id.register_passwordconfirm_field);
        passwordConfirmFieldSubtitle = (TextView) findViewById(R.id.register_passwordconfirm_field_subtitle);

        acceptButton = (CheckBox) findViewById(R.id.acceptButton);
    }

    private void loadPatient() {

        // Copies the current field text into the patient object that onOptionsItemSelected
        // created, so patient must not be null when this runs. The whole full name goes into
        // firstName, and the phone is stored with "55" placed before the masked text.
        patient.firstName = fullNameField.getText().toString();
        patient.cpf = codeField.getText().toString();
        patient.birthDate = bornDateField.getText().toString();
        patient.gender = genreSpinner.getSelectedItem().toString();
        // Prefix the mobile number with the country code
        patient.phoneMobile = "55" + phoneField.getText().toString();
        patient.email = emailField.getText().toString();
        patient.password = passwordField.getText().toString();

    }

    /**
     * Submission runs in a fixed order: field validation first, then the terms checkbox, then
     * building and saving the patient.
     */
    public void registerButtonHandler() {

        // areCorrectlyFilledFields also moves focus and refreshes every subtitle, so the user sees
        // which fields failed before this alert.
        if (!areCorrectlyFilledFields()) {
            Util.alertMessage(500, getResources().getString(R.string.mandatory_data_must_be_completed), this);
        }else if(!acceptButton.isChecked()){
            Util.alertMessage(500, getResources().getString(R.string.accept_terms_of_use), this);
        } else {

            // loadPatient must run before savePatient, because the save, or the OAuth retry that
            // follows it, sends this patient object.
            loadPatient();
            savePatient();

        }

    }

    /**
     * Counts non-empty pieces of the text split on single spaces and stops once a second one is
     * found. For example, "Ana  Lima" splits into "Ana", "" and "Lima"; the empty piece is skipped
     * and the count reaches 2 at "Lima", so it returns true.
     */
    private boolean isMoreThanOneWord(String currentText) {

        boolean moreThanOneWord = false;
        // split drops trailing empty strings, so "Ana " gives only "Ana" and the method returns
        // false.
        String[] words = currentText.split(" ");
        int wordCount = 0;

        // Splitting on a space only means other whitespace, such as a tab, does not separate words
        // here.
        for (String word : words) {

            if (word.length() > 0) {

                wordCount++;

            }

            // The check sits inside the loop so the scan can stop at the second word instead of
            // counting every word.
            if (wordCount > 1) {

                moreThanOneWord = true;
                break;

            }

        }

        return moreThanOneWord;

    }

    /**
     * Validates a non-empty date text, writes the subtitle itself and returns whether there was an
     * error; the focus listener uses only the returned flag.
     */
    private boolean checkBornDate(String currentText) {

        boolean hasError = false;
        String currentMessage = "";

        // An unparseable date skips the age check and gets message_error_subtitle_born_day; a
        // parseable one is checked against Constants.MIN_AGE and MAX_AGE, with both bounds
        // accepted.
        if (ValidationHelper.isValidDateByString(currentText)) {

            int currentAge = ValidationHelper.getAgeByString(currentText);

            if (currentAge < Constants.MIN_AGE) {

                hasError = true;
                currentMessage = getResources().getString(R.string.message_error_subtitle_born_min);

            } else if (currentAge > Constants.MAX_AGE) {

                hasError = true;
                currentMessage = getResources().getString(R.string.message_error_subtitle_born_max);

            }

        } else {

            hasError = true;
            currentMessage = getResources().getString(R.string.message_error_subtitle_born_day);

        }

        // A valid date reaches this with an empty message and no error, which clears any earlier
        // date error.
        Util.setMessageOnSubtitleTextView(bornDateFieldSubtitle, currentMessage, hasError);
        return hasError;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu supplies R.id.action_confirm, which is handled below as the submit
        // action.
        getMenuInflater().inflate(R.menu.menu_maintenance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        // Items not handled here are passed to the superclass, and its return value is used as the
        // result.
        switch (item.getItemId()) {

            // The toolbar's back arrow set in initActionBar closes this screen without saving.
            case android.R.id.home:
                finish();
                break;

            case R.id.action_confirm:

                // A new UserData is created on each confirm press, so a retry after failed
                // validation starts from an empty object that loadPatient fills.
                patient = new UserData();
                registerButtonHandler();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Hands the new account's email and password to PinCodeActivity as extras read from patient,
     * not from the fields.
     */
    public void gotoLogin() {

        Intent intent = new Intent(this, PinCodeActivity.class);
        intent.putExtra(PinCodeActivity.LOGIN_VARIABLE, patient.email);
        intent.putExtra(PinCodeActivity.PASSWORD_VARIABLE, patient.password);
        startActivity(intent);
        // Finishing removes the registration screen, so Back from the next screen does not return
        // to it.
        finish();

    }

    /**
     * Opens the terms screen on top of this one; the View parameter is not read.
     */
    public void showTerms(View view) {

        Intent intent = new Intent(this, TermsActivity.class);
        startActivity(intent);

    }

    /**
     * Returns true only when all nine subtitles checked below are not red. Moving focus through
     * the fields first forces each focus listener to validate its field as it loses focus.
     */
    private boolean areCorrectlyFilledFields() {

        boolean isOk = true;
        getResources().getString(R.string.message_error_subtitle_required);

        // Move focus through every field so their focus listeners run validation
        fullNameField.requestFocus();
        // Each requestFocus takes focus from the field before it, so that field's listener runs
        // its loss-of-focus validation. The last field, passwordConfirmField, keeps focus and is
        // validated only when focus moves away again below.
        codeField.requestFocus();
        bornDateField.requestFocus();
        phoneField.requestFocus();
        emailField.requestFocus();
        emailConfirmField.requestFocus();
        passwordField.requestFocus();
        passwordConfirmField.requestFocus();

        // The focus moves above could bring up the keyboard; this keeps it hidden while the form
        // is checked.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Each of these checks starts with isOk, so after the first red subtitle every later check
        // also yields false.
        if (isOk && fullNameFieldSubtitle.getCurrentTextColor() != Color.RED) {

            isOk = true;

        } else {

            isOk = false;
        }

        if (isOk) {

            // Moving focus back to the first field takes it from passwordConfirmField, whose
            // listener then validates it before its subtitle is read at the end; this happens only
            // when the full name passed.
            fullNameField.requestFocus();

        }

        // The remaining checks read the subtitle colours the focus listeners have just set, in the
        // same order as the fields on the form.
        if (isOk && codeFieldSubtitle.getCurrentTextColor() != Color.RED) {

            isOk = true;

        } else {

            isOk = false;

        }

        if (isOk && bornDateFieldSubtitle.getCurrentTextColor() != Color.RED) {

            isOk = true;

        } else {

            isOk = false;

        }

        // The gender subtitle is checked in the same way as the text fields' subtitles.
        if (isOk && genreSpinnerSubtitle.getCurrentTextColor() != Color.RED) {

            isOk = true;

        } else {

            isOk = false;

        }

        if (isOk && phoneFieldSubtitle.getCurrentTextColor() != Color.RED) {

            isOk = true;
        } else {

            isOk = false;
        }

        if (isOk && emailFieldSubtitle.getCurrentTextColor() != Color.RED) {

            isOk = true;

        } else {

            isOk = false;
        }

        if (isOk && emailConfirmFieldSubtitle.getCurrentTextColor() != Color.RED) {

            isOk = true;
        } else {

            isOk = false;
        }

        if (isOk && passwordFieldSubtitle.getCurrentTextColor() != Color.RED) {

            isOk = true;
        } else {

            isOk = false;
        }

        if (isOk && passwordConfirmFieldSubtitle.getCurrentTextColor() != Color.RED) {

            isOk = true;
        } else {

            isOk = false;
        }

        // For example, if only the phone subtitle is red, isOk turns false at the phone check and
        // stays false through the email and password checks.
        return isOk;
    }

    /**
     * Sends the patient to UserController when a token is stored; otherwise it starts the OAuth
     * request, and accessOAuthAuthorized calls this method again once that succeeds.
     */
    private void savePatient() {

        // The token is re-read from preferences on every save, so a token stored after this screen
        // opened is still used. With none saved yet, the service login fetches one first.
        loadAccessToken();
        // An empty token means none has been stored yet, so the save is deferred until the OAuth
        // request completes.
        if (accessToken.isEmpty()) {
            loadAuthentication();
        } else {
            // The result arrives in callbackControllerListener tagged with EVENT_ADD_USER.
            UserController.getInstance().addUser(this, EVENT_ADD_USER, accessToken, patient, this);
        }

    }

    /**
     * Dispatches UserController results by their event tag; events other than the two below are
     * ignored.
     */
    @Override
    public void callbackControllerListener(String event, JSONArray result) {
        // A null result for EVENT_ADD_USER produces no dialog and no navigation, leaving the user
        // on the form.
        if (event.equals(EVENT_ADD_USER) && result != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.alert_warning_title);
            // The message shows the email and phone as they appear in the fields now, with the
            // phone without the "55" prefix that loadPatient added.
            builder.setMessage(getString(R.string.active_info) + "\n" +
                    getString(R.string.active_info_1) + "\n\n" +
                    getString(R.string.email) + ": " +
                    emailField.getText().toString() + "\n" +
                    getString(R.string.cell) + ": " +
                    phoneField.getText().toString() + "\n\n" +
                    getString(R.string.active_info_2));
            // Only the OK button continues to the login screen; gotoLogin has already finished
            // this activity by the time finish is called here.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    gotoLogin();
                    finish();
                }
            });
            // Not cancelable, so the user cannot dismiss the dialog and stay on the form; OK is
            // the only way forward.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }
        // This event skips the dialog and goes straight to the login screen.
        if (event.equals(EVENT_ADD_AUTHORITIES)) {

            gotoLogin();
            finish();

        }

    }

    /**
     * Request errors are shown with the response code and message passed through unchanged, and
     * the screen stays open so the user can try again.
     */
    @Override
    public void showRequestError(int responseCode, String message) {
        Util.alertMessage(responseCode, message, this);
    }

}
