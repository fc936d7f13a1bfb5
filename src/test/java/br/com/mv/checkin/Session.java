package br.com.mv.checkin;

import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import br.com.mv.checkin.activities.LoginActivity;
import br.com.mv.checkin.start.Host;
import br.com.mv.checkin.start.Launcher;

/** Logs a user in through the app's login screen, as a person would, for the jobs that need a login. */
public class Session {

    public static final String DEMO_LOGIN = "maria.souza@paciente.example";
    public static final String DEMO_PASSWORD = "senha123";

    /** Launches the app (which fetches the application token the login screen uses) and logs the demo user in. */
    public static void loginDemo() throws Exception {
        Launcher.launch();
        login(DEMO_LOGIN, DEMO_PASSWORD);
    }

    /** Fills the login form, taps the entry button and lets the login run until the login screen closes. */
    public static LoginActivity login(String login, String password) {
        final LoginActivity screen = Host.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) screen.findViewById(R.id.login_email_field)).setText(login);
        ((EditText) screen.findViewById(R.id.login_password_field)).setText(password);
        screen.findViewById(R.id.login_entry_button).performClick();
        Host.until(screen::isFinishing);
        Host.settle();
        return screen;
    }
}
