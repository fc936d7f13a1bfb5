package br.com.mv.checkin.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.LoginActivity;
import br.com.mv.checkin.activities.PinCodeActivity;
import br.com.mv.checkin.activities.RememberPasswordActivity;
import br.com.mv.checkin.manager.PersonManager;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.model.LoginData;
import br.com.mv.checkin.start.Host;
import br.com.mv.checkin.start.Launcher;
import standin.StandInServer;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Application context used to build intents, read string resources and open the LoginData and
     * ApplicationData preference files that the assertions inspect.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Starts a fresh LoginActivity through Host, with an intent that carries no extras.
     */
    private LoginActivity loginScreen() {
        return Host.start(LoginActivity.class, new Intent(app, LoginActivity.class));
    }

    private String tapEntry(LoginActivity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.login_email_field)).setText(email);
        ((EditText) screen.findViewById(R.id.login_password_field)).setText(password);
        screen.findViewById(R.id.login_entry_button).performClick();
        // The toast is read only after Host.settle, so a message posted once the click's work has
        // finished is the one returned.
        Host.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void activeAccountLogsInAndLoadsItsUserDeviceAndAgendaUser() throws Exception {
        // Blanks the stored user and drops the agenda user, so the email and the id asserted below
        // can only come from this login.
        PersonManager.getInstance().storeUser(new JSONObject());
        ScheduleManager.getInstance().scheduleUser = null;

        Session.loginDemo();

        // Only the login is kept in LoginData; the next line requires the password key to be
        // absent from the same file.
        assertEquals(Session.DEMO_LOGIN, LoginData.getSaved(app.getSharedPreferences("LoginData", 0)).getLogin());
        assertFalse(app.getSharedPreferences("LoginData", 0).contains("password"));
        String token = ApplicationData.getSaved(app.getSharedPreferences("ApplicationData", 0)).accessToken;
        assertEquals(Session.DEMO_LOGIN, StandInServer.issuedTo(token));
        assertEquals(Session.DEMO_LOGIN, PersonManager.getInstance().getUser().email);
        // Scans every device the server holds for the user and ORs in each match. The check passes
        // if any device key equals this install's Firebase token, wherever it sits in the array,
        // and an empty array leaves it false.
        boolean registered = false;
        for (JsonElement device : Accounts.serverUser(Session.DEMO_LOGIN).getAsJsonArray("devices")) {
            registered |= FirebaseInstanceId.getInstance().getToken()
                    .equals(device.getAsJsonObject().get("deviceKey").getAsString());
        }
        assertTrue(registered);
        // The agenda user loaded for the demo account is expected to carry id 501.
        assertEquals(501, ScheduleManager.getInstance().scheduleUser.id);
    }

    @Test
    public void loginFormRefusesEmptyFieldsABadEmailAndAShortPassword() {
        // Only a booted app is needed here; no launch or account state is set up.
        Host.boot();
        LoginActivity screen = loginScreen();

        // The cases come in order: an empty email, an email with no domain, then a valid email
        // with a four-character password, each answered by its own toast.
        assertEquals(app.getString(R.string.login_and_password_required), tapEntry(screen, "", "senha123"));
        assertEquals(app.getString(R.string.error_invalid_email), tapEntry(screen, "maria.souza", "senha123"));
        assertEquals(app.getString(R.string.error_invalid_password), tapEntry(screen, Session.DEMO_LOGIN, "1234"));
        // After all three refusals the screen is still open and no activity was started.
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aLoginScreenMadeAgainWhileLoadingShowsItsOwnLoading() throws Exception {
        Launcher.launch();
        ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup();
        ((EditText) controller.get().findViewById(R.id.login_email_field)).setText(Session.DEMO_LOGIN);
        ((EditText) controller.get().findViewById(R.id.login_password_field)).setText(Session.DEMO_PASSWORD);
        controller.get().findViewById(R.id.login_entry_button).performClick();
        // The first dialog is kept so that the one shown after recreate can be told apart by
        // identity.
        Dialog first = ShadowDialog.getLatestDialog();
        // Turned while the first request is out: the new screen's request shows a dialog of its own.
        controller.recreate();
        // The click goes to the recreated activity from controller.get(), not to the one that sent
        // the first request.
        controller.get().findViewById(R.id.login_entry_button).performClick();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Lets both outstanding requests run to their end before the test finishes.
        Host.settle();
    }

    @Test
    public void wrongPasswordShowsTheLoginFailedMessage() throws Exception {
        Launcher.launch();
        LoginActivity screen = loginScreen();

        // The demo login with a password the server does not accept.
        assertEquals(app.getString(R.string.error_message_loginfailed), tapEntry(screen, Session.DEMO_LOGIN, "errada1"));
        assertFalse(screen.isFinishing());
        // The entry button is enabled again after the failure, so the user can retry.
        assertTrue(screen.findViewById(R.id.login_entry_button).isEnabled());
    }

    @Test
    public void inactiveAccountGetsThePinResentAndGoesToThePinScreen() throws Exception {
        Launcher.launch();
        // A freshly registered account that has not been activated. Its first PIN is noted so the
        // resend triggered by the login attempt can be seen.
        String email = Accounts.newEmail();
        Accounts.register(email);
        String firstPin = StandInServer.lastPin(email);
        LoginActivity screen = loginScreen();
        tapEntry(screen, email, Accounts.PASSWORD);

        assertEquals(app.getString(R.string.alert_not_active_account), Accounts.message());
        // Trying to log into the inactive account makes the server issue a different PIN.
        assertNotEquals(firstPin, StandInServer.lastPin(email));
        // The alert is acknowledged before the next started activity is read.
        Accounts.ok();
        Activity pin = Host.next(screen);
        assertEquals(PinCodeActivity.class, pin.getClass());
        // The PIN screen receives both the login and the password typed on the login form.
        assertEquals(email, pin.getIntent().getStringExtra(PinCodeActivity.LOGIN_VARIABLE));
        assertEquals(Accounts.PASSWORD, pin.getIntent().getStringExtra(PinCodeActivity.PASSWORD_VARIABLE));
    }

    @Test
    public void forgotPasswordAsksTheResetForTheEmailGiven() throws Exception {
        Launcher.launch();
        LoginActivity login = loginScreen();
        login.findViewById(R.id.login_remember_button).performClick();
        Activity remember = Host.next(login);
        assertEquals(RememberPasswordActivity.class, remember.getClass());
        JsonObject user = Accounts.serverUser(Session.DEMO_LOGIN);
        // The reset key may be absent before the request; null stands for that case, and
        // assertNotEquals still passes once a key exists.
        String key = user.has("resetKey") ? user.get("resetKey").getAsString() : null;

        ((EditText) remember.findViewById(R.id.remember_email_field)).setText(Session.DEMO_LOGIN);
        remember.findViewById(R.id.remember_send_button).performClick();
        Host.settle();

        // After sending, the server must hold a reset key that differs from the one before, and
        // the reminder screen closes itself.
        assertNotEquals(key, Accounts.serverUser(Session.DEMO_LOGIN).get("resetKey").getAsString());
        assertTrue(remember.isFinishing());
    }
}
