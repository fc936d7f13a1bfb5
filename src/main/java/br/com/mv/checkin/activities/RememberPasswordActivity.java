package br.com.mv.checkin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.screens.GeneralScreenActivity;
import br.com.mv.checkin.controllers.UserController;
import br.com.mv.checkin.validation.ValidationHelper;

import org.json.JSONArray;

/**
 * "Forgot password": asks the server to send a reset e-mail to the address typed.
 */
public class RememberPasswordActivity extends GeneralScreenActivity {

    private static final String EVENT_RESET_PASSWORD = "EVENT_RESET_PASSWORD";

    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remember_password);
        initScreen();

        emailField = (EditText) findViewById(R.id.remember_email_field);
        findViewById(R.id.remember_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    private void resetPassword() {
        String email = emailField.getText().toString().trim();

        if (!ValidationHelper.isValidEmail(email)) {
            toast(getString(R.string.error_invalid_email));
        } else {
            UserController.getInstance().resetPassword(this, EVENT_RESET_PASSWORD, accessToken, email, this);
        }
    }

    /**
     * Any success reply closes the screen with a short notice. Errors go through
     * showRequestError and leave the screen open.
     */
    @Override
    public void callbackControllerListener(String event, JSONArray result) {
        // A null result means the request never got an answer.
        if (event.equals(EVENT_RESET_PASSWORD) && result != null) {
            toast("Enviamos para o seu e-mail as instruções para criar uma nova senha.");
            finish();
        }
    }
}
