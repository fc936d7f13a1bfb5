/*
 * Lets a signed-in user change their password from three input fields: current, new and
 * confirmation. A save click first runs the ValidationHelper; if it reports errors, each message
 * is shown in red under the matching field, otherwise the values are checked locally and sent
 * through UserController. When the controller reports back with the change-password event, the
 * screen closes.
 */
package br.com.mv.checkin.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.screens.GeneralScreenActivity;
import br.com.mv.checkin.controllers.IControllerListener;
import br.com.mv.checkin.controllers.UserController;
import br.com.mv.checkin.model.ChangePassword;
import br.com.mv.checkin.util.Constants;
import br.com.mv.checkin.util.Util;
import br.com.mv.checkin.validation.ValidationError;
import br.com.mv.checkin.validation.ValidationHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ChangePasswordActivity extends GeneralScreenActivity implements IControllerListener {


    private Button saveAction;

    /**
     * Keyed by the string ids below; replaced with the mapped views in loadViews.
     */
    Map<String, EditText> fields = new HashMap<String, EditText>();

    Map<String, TextView> subtitles = new HashMap<String, TextView>();

    /**
     * Links each password EditText to the subtitle TextView under it, so a validation error found
     * on a field can be written beneath that field.
     */
    Map<TextView, TextView> subtitlesErros = new HashMap<TextView, TextView>();

    private static final String OLD_PWD_FIELD_ID = "old_password_field";

    private static final String NEW_PWD_FIELD_ID = "new_password_field";

    private static final String CONF_PWD_FIELD_ID = "confirm_new_password_field";

    private static final String OLD_PWD_FIELD_SUBTITLE_ID = "old_password_field_subtitle";

    private static final String NEW_PWD_FIELD_SUBTITLE_ID = "new_password_field_subtitle";

    private static final String CONF_PWD_FIELD_SUBTITLE_ID = "confirm_new_password_field_subtitle";

    private static final String EVENT_CHANGE_PASSWORD = "EVENT_CHANGE_PASSWORD";

    //red
    private static final String RED_COLOR = "#ff3d3d";

    ValidationHelper validation = new ValidationHelper();

    private static final String EMPTY_STR = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Keeps the soft keyboard hidden when the screen opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initScreen();
        loadViews();
        addEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated shows the options menu with no items.
        return true;
    }

    /**
     * Carrega e associa as views da tela
     */
    private void loadViews() {
        // These id strings are also the keys read back in changePassword.
        fields = mapEditTextFields(new String[]{OLD_PWD_FIELD_ID,
                NEW_PWD_FIELD_ID,
                CONF_PWD_FIELD_ID});

        subtitles = mapTextViewFields(new String[]{OLD_PWD_FIELD_SUBTITLE_ID,
                NEW_PWD_FIELD_SUBTITLE_ID,
                CONF_PWD_FIELD_SUBTITLE_ID});
        subtitlesErros.put(fields.get(OLD_PWD_FIELD_ID),subtitles.get(OLD_PWD_FIELD_SUBTITLE_ID));
        subtitlesErros.put(fields.get(NEW_PWD_FIELD_ID),subtitles.get(NEW_PWD_FIELD_SUBTITLE_ID));
        subtitlesErros.put(fields.get(CONF_PWD_FIELD_ID),subtitles.get(CONF_PWD_FIELD_SUBTITLE_ID));

        saveAction = (Button) findViewById(R.id.changepassword_action_button);

    }

    private void addEvents() {

        saveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validation.clearErrors();
                validation.validateFields();

                // The local checks in changePassword run only when validation reports no errors;
                // otherwise nothing is sent.
                if (validation.hasValidationErrors()) {
                    showFieldErrors();
                } else {
                    changePassword();
                }
            }
        });
    }

    void showFieldErrors() {
        int color = Color.parseColor(RED_COLOR);
        for (ValidationError validationError : validation.getErrors()) {
            // The error's field is cast to TextView; an EditText is a TextView, so the same object
            // works as the key into subtitlesErros.
            TextView field = (TextView) validationError.getField();

            getResources().getResourceEntryName(field.getId());
            TextView subtitle = subtitlesErros.get(field);
            setSubtitleMessage(subtitle, validationError.getMessage(), color);
        }
    }
    /**
     * Sets the color and the message on the subtitle that sits under the failing field.
     */
    private void setSubtitleMessage(TextView subtitle, String message, int color) {
        subtitle.setTextColor(color);
        subtitle.setText(message);
    }

    void showValidationError(String fieldName) {
        toast(fieldName);
    }

    /**
     * Sends the request only when all three values are non-empty, the new value equals the
     * confirmation, and its length is at least Constants.MIN_PASSWORD_LENGTH; each failed check
     * shows its own alert instead. For example, new "abc123" with confirm "abc124" passes the
     * empty check but fails the equality check and shows the mismatch message.
     */
    private void changePassword() {

        String currentPasswordValue = getFieldText(OLD_PWD_FIELD_ID, fields);
        String newPasswordValue = getFieldText(NEW_PWD_FIELD_ID, fields);
        String newPasswordConfirmValue = getFieldText(CONF_PWD_FIELD_ID, fields);

        if(!currentPasswordValue.isEmpty() && !newPasswordValue.isEmpty() && !newPasswordConfirmValue.isEmpty()) {

            // Only the current and new passwords go into the request; the confirmation is used
            // just for the local equality check.
            ChangePassword request = new ChangePassword();
            request.currentPassword = currentPasswordValue;
            request.newPassword =newPasswordValue;

            if (request.newPassword.equals(newPasswordConfirmValue)) {

                //valide minimum password's length
                if(newPasswordValue.length() >= Constants.MIN_PASSWORD_LENGTH) {
                    // The event string passed here is what callbackControllerListener matches to
                    // close the screen; accessToken is inherited, not declared in this class.
                    UserController.getInstance().changePassword(this, EVENT_CHANGE_PASSWORD, accessToken, request);
                } else {

                    Util.alertMessage(
                            500,
                            getResources().getString(R.string.password_least_five_characters),
                            this);
                }

            } else {
                Util.alertMessage(500,
                        getString(R.string.error_new_and_confirm_password_incorrect), this);
            }
        } else {
            Util.alertMessage(500,
                    getString(R.string.error_required_all_fields), this);
        }
    }

    @Override
    public void callbackControllerListener(String event, JSONArray jsonArray) {
        // Any other event is ignored and the screen stays open.
        if(event.equals(EVENT_CHANGE_PASSWORD)) {
            finish();
        }
    }
}
