package br.com.mv.checkin.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.LoginActivity;
import br.com.mv.checkin.activities.PinCodeActivity;
import br.com.mv.checkin.activities.RegisterActivity;
import br.com.mv.checkin.activities.SettingsActivity;
import br.com.mv.checkin.activities.TermsActivity;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.model.LoginData;
import br.com.mv.checkin.start.Host;
import br.com.mv.checkin.start.Launcher;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * A fixed login used by the PIN tests for both the screen's extras and the server's lastPin
     * lookup; it is not registered in this class.
     */
    private static final String PEDRO = "pedro.lima@paciente.example";

    private final Context app = RuntimeEnvironment.getApplication();

    /** Types the form, taps confirm and returns the red subtitles, in the order of the screen. */
    private List<String> errors(RegisterActivity screen, String... fields) {
        // Field order is name, CPF, birth date, phone, email, email confirmation, password and
        // password confirmation, as the full fill in the first test shows.
        Accounts.fill(screen, fields);
        shadowOf(screen).clickMenuItem(R.id.action_confirm);
        List<String> errors = new ArrayList<>();
        for (int id : new int[]{R.id.full_name_subtitle, R.id.register_code_field_subtitle,
                R.id.register_born_field_subtitle, R.id.register_phone_field_subtitle,
                R.id.register_email_field_subtitle, R.id.register_emailconfirm_field_subtitle,
                R.id.register_password_field_subtitle, R.id.register_passwordconfirm_field_subtitle}) {
            TextView subtitle = (TextView) screen.findViewById(id);
            // A subtitle counts as an error only when its text colour is exactly Color.RED; any
            // other subtitle is left out, whatever it says.
            if (subtitle.getCurrentTextColor() == Color.RED) {
                errors.add(subtitle.getText().toString());
            }
        }
        return errors;
    }

    /**
     * Resolves the string ids in the order given, for comparison with the list errors returns.
     */
    private List<String> strings(int... ids) {
        List<String> strings = new ArrayList<>();
        for (int id : ids) {
            strings.add(app.getString(id));
        }
        return strings;
    }

    /**
     * Opens the PIN screen for the given login, with a fixed password extra.
     */
    private PinCodeActivity pinScreen(String login) {
        return Host.start(PinCodeActivity.class, new Intent(app, PinCodeActivity.class)
                .putExtra(PinCodeActivity.LOGIN_VARIABLE, login).putExtra(PinCodeActivity.PASSWORD_VARIABLE, "senha123"));
    }

    @Test
    public void validFormCreatesTheAccountAndLeadsToThePinScreen() throws Exception {
        Launcher.launch();
        String email = Accounts.newEmail();
        String cpf = Accounts.newCpf();
        RegisterActivity screen = Accounts.registerScreen();
        // The birth date is typed as 20/05/1990 and is expected on the server as 1990-05-20.
        Accounts.fill(screen, "Ana Teste Lima", cpf, "20/05/1990", "11912345678", email, email, "senha123", "senha123");
        ((Spinner) screen.findViewById(R.id.register_gender_choice)).setSelection(1);
        ((CheckBox) screen.findViewById(R.id.acceptButton)).setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.action_confirm);
        Host.settle();

        // The confirmation message carries the email and, after the cell label, the phone in its
        // masked form.
        assertTrue(Accounts.message().contains(email + "\n" + app.getString(R.string.cell) + ": (11) 91234-5678"));
        JsonObject user = Accounts.serverUser(email);
        // activated is read as a string, so the check is on the text false: the new account starts
        // inactive.
        assertEquals(Arrays.asList("Ana Teste Lima", cpf, "F", "1990-05-20", "false"), Arrays.asList(
                user.get("firstName").getAsString(), user.get("cpf").getAsString(), user.get("gender").getAsString(),
                user.get("birthDate").getAsString(), user.get("activated").getAsString()));
        Accounts.ok();
        Activity pin = Host.next(screen);
        assertEquals(PinCodeActivity.class, pin.getClass());
        assertEquals(email, pin.getIntent().getStringExtra(PinCodeActivity.LOGIN_VARIABLE));
        assertEquals("senha123", pin.getIntent().getStringExtra(PinCodeActivity.PASSWORD_VARIABLE));
    }

    @Test
    public void withNoTokenSavedYetTheFormFetchesOneAndCreatesTheAccount() throws Exception {
        // After Host.boot no access token is saved, yet registration must still reach the PIN
        // screen.
        Host.boot();
        String email = Accounts.newEmail();
        assertEquals(PinCodeActivity.class, Accounts.register(email).getClass());
        assertFalse(Accounts.serverUser(email).get("activated").getAsBoolean());
    }

    @Test
    public void formChecksEveryFieldAndTheTerms() {
        Host.boot();
        RegisterActivity screen = Accounts.registerScreen();
        String cpf = Accounts.newCpf();
        // A birth date three years back, typed without slashes as ddMMyyyy, which draws the
        // minimum-age message below.
        String threeYearsOld = LocalDate.now().minusYears(3).format(DateTimeFormatter.ofPattern("ddMMyyyy"));
        String required = app.getString(R.string.message_error_subtitle_required);

        // All eight fields empty: seven subtitles turn red with the required text, and a general
        // message asks for the mandatory data.
        assertEquals(Collections.nCopies(7, required), errors(screen, "", "", "", "", "", "", "", ""));
        assertEquals(app.getString(R.string.mandatory_data_must_be_completed), Accounts.message());
        // Every field is malformed: a one-word name, three CPF digits, 31 February, a short phone,
        // an email with no domain, a mismatched confirmation and a three-letter password. The
        // empty password confirmation adds no eighth error.
        assertEquals(strings(R.string.message_error_subtitle_fullname, R.string.message_error_subtitle_code,
                R.string.message_error_subtitle_born_day, R.string.message_error_subtitle_cell_phone,
                R.string.error_invalid_email, R.string.message_error_email_confirm, R.string.error_invalid_password),
                errors(screen, "Ana", "123", "31/02/2000", "1191234", "ana@", "ana@x.example", "abc", ""));
        // The values are well formed but rejected: this CPF, a three-year-old's birth date and a
        // password confirmation that differs by one character.
        assertEquals(strings(R.string.message_error_subtitle_invalid_code, R.string.message_error_subtitle_born_min,
                R.string.message_error_password_confirm),
                errors(screen, "Ana Lima", "11144477736", threeYearsOld, "11912345678", "ana@x.example",
                        "ana@x.example", "senha123", "senha124"));
        // The CPF and phone typed as bare digits come back masked; for example, eleven CPF digits
        // are shown as 111.444.777-36.
        assertEquals(Arrays.asList("111.444.777-36", "(11) 91234-5678"), Arrays.asList(
                ((EditText) screen.findViewById(R.id.register_code_field)).getText().toString(),
                ((EditText) screen.findViewById(R.id.register_phone_field)).getText().toString()));
        // A birth year of 1850 draws only the maximum-age message.
        assertEquals(strings(R.string.message_error_subtitle_born_max), errors(screen, "Ana Lima", cpf, "01/01/1850",
                "11912345678", "ana@x.example", "ana@x.example", "senha123", "senha123"));
        // With a fresh CPF every field passes, but the terms checkbox was never checked, so the
        // confirm stops at the terms message.
        assertEquals(Collections.emptyList(), errors(screen, "Ana Lima", cpf, "01/01/1990",
                "11912345678", "ana@x.example", "ana@x.example", "senha123", "senha123"));
        assertEquals(app.getString(R.string.accept_terms_of_use), Accounts.message());
    }

    @Test
    public void termsOpenFromRegistrationAndFromSettings() {
        Host.boot();
        RegisterActivity register = Accounts.registerScreen();
        register.findViewById(R.id.show_terms_button).performClick();
        Activity terms = Host.next(register);
        assertEquals(TermsActivity.class, terms.getClass());
        assertTrue(Host.texts(terms).contains(app.getString(R.string.settings_terms_title)));

        SettingsActivity settings = Host.start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        ListView list = (ListView) settings.findViewById(R.id.listView);
        // getView builds row 1 so that performItemClick has a view; position 1 of the settings
        // list opens the terms.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(TermsActivity.class, Host.next(settings).getClass());
    }

    @Test
    public void thePinTheServerMadeActivatesTheAccountAndTheAppLogsIn() throws Exception {
        Launcher.launch();
        String email = Accounts.newEmail();

        // activate returns the LoginActivity that the PIN screen hands over to.
        LoginActivity login = Accounts.activate(Accounts.register(email), email);

        assertTrue(ShadowToast.showedToast(app.getString(R.string.activated_success)));
        assertTrue(Accounts.serverUser(email).get("activated").getAsBoolean());
        // The login screen is opened with TRY_AUTO_LOGIN set to true.
        assertTrue(login.getIntent().getBooleanExtra(LoginActivity.TRY_AUTO_LOGIN, false));
        assertEquals(email, LoginData.getSaved(app.getSharedPreferences("LoginData", 0)).getLogin());
        String token = ApplicationData.getSaved(app.getSharedPreferences("ApplicationData", 0)).accessToken;
        assertEquals(email, StandInServer.issuedTo(token));
    }

    @Test
    public void pinScreenRefusesAnEmptyPinAndOneTheServerDidNotMake() {
        Host.boot();
        PinCodeActivity pin = pinScreen(PEDRO);

        // An empty PIN is refused with the app's invalid PIN string.
        pin.findViewById(R.id.pin_code_activated_button).performClick();
        assertEquals(app.getString(R.string.message_error_invalid_pin_code), Accounts.message());
        ((EditText) pin.findViewById(R.id.pin_code_field)).setText("98765");
        pin.findViewById(R.id.pin_code_activated_button).performClick();
        // A five-digit PIN that the server did not make is answered with a literal message rather
        // than the resource string used for the empty case. The screen then neither moves on nor
        // closes.
        Host.settle();

        assertEquals("Código PIN inválido.", Accounts.message());
        assertNull(shadowOf(pin).getNextStartedActivity());
        assertFalse(pin.isFinishing());
    }

    @Test
    public void resendMakesTheServerSendANewPin() {
        Host.boot();
        // The PIN held before resend, to compare with the one after.
        String before = StandInServer.lastPin(PEDRO);
        PinCodeActivity pin = pinScreen(PEDRO);

        pin.findViewById(R.id.remand_pin_code).performClick();
        Host.settle();

        assertNotEquals(before, StandInServer.lastPin(PEDRO));
    }
}
