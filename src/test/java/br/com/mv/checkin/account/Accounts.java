package br.com.mv.checkin.account;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.LoginActivity;
import br.com.mv.checkin.activities.PinCodeActivity;
import br.com.mv.checkin.activities.RegisterActivity;
import br.com.mv.checkin.start.Host;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** New people for the account jobs, registered and activated through the app's screens, and the server's record. */
class Accounts {

    static final String PASSWORD = "senha123";

    /** An e-mail that no account uses yet. */
    static String newEmail() {
        return "conta" + System.nanoTime() + "@paciente.example";
    }

    /** A CPF that no account uses yet, with both check digits right (digits only). */
    static String newCpf() {
        String cpf = String.format("%09d", (System.nanoTime() / 1000) % 1000000000L);
        for (int n = 9; n <= 10; n++) {
            int sum = 0;
            for (int i = 0; i < n; i++) {
                sum += (cpf.charAt(i) - '0') * (n + 1 - i);
            }
            cpf += (sum * 10 % 11) % 10;
        }
        return cpf;
    }

    /** Types the registration form's fields, in the order of the screen. */
    static void fill(RegisterActivity screen, String... texts) {
        int[] ids = {R.id.full_name, R.id.register_code_field, R.id.register_born_field, R.id.register_phone_field,
                R.id.register_email_field, R.id.register_emailconfirm_field, R.id.register_password_field,
                R.id.register_passwordconfirm_field};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(texts[i]);
        }
    }

    static RegisterActivity registerScreen() {
        return Host.start(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
    }

    /** Registers a new man with this e-mail through the registration screen; returns the PIN screen it leads to. */
    static PinCodeActivity register(String email) {
        RegisterActivity screen = registerScreen();
        fill(screen, "Caio Teste Lima", newCpf(), "20/05/1990", "11912345678", email, email, PASSWORD, PASSWORD);
        ((CheckBox) screen.findViewById(R.id.acceptButton)).setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.action_confirm);
        Host.settle();
        ok();
        return (PinCodeActivity) Host.next(screen);
    }

    /** Types the PIN the server sent on the PIN screen; returns the login screen that then logs in by itself. */
    static LoginActivity activate(PinCodeActivity pin, String email) {
        ((EditText) pin.findViewById(R.id.pin_code_field)).setText(StandInServer.lastPin(email));
        pin.findViewById(R.id.pin_code_activated_button).performClick();
        Host.settle();
        final LoginActivity login = (LoginActivity) Host.next(pin);
        Host.until(login::isFinishing);
        Host.settle();
        return login;
    }

    /** The message of the dialog shown last (the app's and the support library's alike). */
    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps OK on the dialog shown last. */
    static void ok() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Host.settle();
    }

    /** The stand-in server's record of a login's account (read, not changed). */
    static JsonObject serverUser(String login) throws Exception {
        Field data = StandInServer.class.getDeclaredField("data");
        data.setAccessible(true);
        for (JsonElement user : ((JsonObject) data.get(null)).getAsJsonArray("users")) {
            if (login.equals(user.getAsJsonObject().get("email").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }
}
