/*
 * Robolectric tests for account screens reached from the menu: the settings list with its tutorial
 * check box, password change, and a check-in screen that asks for a login first. The tests start
 * the app with Launcher.launch, open screens through menu items or home buttons, and read dialog
 * messages from the latest shown dialog. The login gate test hands the login screen's result back
 * to the waiting screen by hand, pausing and resuming it around the delivery.
 */
package br.com.mv.checkin.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.LoginActivity;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.activities.screens.CheckinWithPaginationScreenActivity;
import br.com.mv.checkin.start.Host;
import br.com.mv.checkin.start.Launcher;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @Test
    public void settingsSaveTheTutorialSwitchAndReadItBack() throws Exception {
        MenuActivity menu = (MenuActivity) Launcher.launch();
        shadowOf(menu).clickMenuItem(R.id.action_settings);
        // The settings screen is opened fresh each time, so the check box state comes from saved
        // preferences, not from the old view.
        CheckBox tutorial = tutorialSwitch(Host.next(menu));
        assertFalse(tutorial.isChecked());

        tutorial.performClick();

        // The click alone must save canShowTutorial to ApplicationData, with no separate save
        // step.
        assertTrue(menu.getSharedPreferences("ApplicationData", 0).getBoolean("canShowTutorial", false));
        shadowOf(menu).clickMenuItem(R.id.action_settings);
        assertTrue(tutorialSwitch(Host.next(menu)).isChecked());
    }

    private static CheckBox tutorialSwitch(Activity settings) {
        // The tutorial option is the first child of the settings list, and its check box has the
        // config_option id.
        return ((ListView) settings.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.config_option);
    }

    @Test
    public void changePasswordRefusesBadInputAndChangesItForTheLogin() throws Exception {
        Launcher.launch();
        // A fresh account keeps password changes here from affecting other tests' logins.
        String login = Server.freshAccount();
        Session.login(login, Server.PASSWORD);
        MenuActivity menu = MenuActionsTest.menu();
        shadowOf(menu).clickMenuItem(R.id.action_change_password);
        Activity screen = Host.next(menu);

        List<String> refused = new ArrayList<>();
        // Each attempt lists the current, new and confirming password, in the order that
        // changePassword fills them.
        for (String[] attempt : new String[][]{{"", "novaSenha1", "novaSenha1"}, {Server.PASSWORD, "novaSenha1", "novaSenha2"},
                {Server.PASSWORD, "nova", "nova"}, {"errada", "novaSenha1", "novaSenha1"}}) {
            changePassword(screen, attempt);
            refused.add(message());
        }
        // The messages match the attempts in order: empty current password, new and confirm
        // differing, a four-letter new password, and a wrong current password, refused by the
        // server.
        assertEquals(Arrays.asList(screen.getString(R.string.error_required_all_fields),
                screen.getString(R.string.error_new_and_confirm_password_incorrect),
                screen.getString(R.string.password_least_five_characters), "A senha atual não confere."), refused);
        // Every refused attempt leaves the screen open for another try.
        assertFalse(screen.isFinishing());

        changePassword(screen, Server.PASSWORD, "novaSenha1", "novaSenha1");
        assertTrue(screen.isFinishing());
        Session.login(login, "novaSenha1");
        // Logging in with the new password must give a token that the server reports as issued to
        // this account.
        assertEquals(login, StandInServer.issuedTo(menu.getSharedPreferences("ApplicationData", 0).getString("accessToken", "")));
    }

    /**
     * values are matched to the three fields by position, so fewer than three would throw.
     */
    private static void changePassword(Activity screen, String... values) {
        int[] fields = {R.id.old_password_field, R.id.new_password_field, R.id.confirm_new_password_field};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        screen.findViewById(R.id.changepassword_action_button).performClick();
        // Host.settle is called after the click so any reply and its dialog are in place before
        // the message is read.
        Host.settle();
    }

    /** The message of the dialog shown last. */
    static String message() {
        // Reads the last dialog's standard message view, which AlertDialog uses for its text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aScreenThatNeedsALoginAsksForItClosesWithoutItAndGoesOnAfterIt() throws Exception {
        MenuActivity menu = (MenuActivity) Launcher.launch();
        String login = Server.freshAccount();
        // The account gets an open check-in, which the check-in list is expected to show once the
        // login goes through.
        Server.openCheckin(login);
        ActivityController<CheckinWithPaginationScreenActivity> gate = checkinsAskingForLogin(menu);
        Intent toLogin = shadowOf(gate.get()).getNextStartedActivity();
        // A cancelled login leaves nobody logged in, so the gated screen closes.
        shadowOf(gate.get()).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
        assertTrue(gate.get().isFinishing());

        gate = checkinsAskingForLogin(menu);
        toLogin = shadowOf(gate.get()).getNextStartedActivity();
        // The second time the login is carried out on a real login screen started from the same
        // intent.
        LoginActivity screen = Host.start(LoginActivity.class, toLogin);
        ((EditText) screen.findViewById(R.id.login_email_field)).setText(login);
        ((EditText) screen.findViewById(R.id.login_password_field)).setText(Server.PASSWORD);
        screen.findViewById(R.id.login_entry_button).performClick();
        Host.until(screen::isFinishing);
        // Pausing before delivering and resuming after follows the order Android uses when a
        // started activity returns a result.
        gate.pause();
        shadowOf(gate.get()).receiveResult(toLogin, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        gate.resume();
        Host.settle();

        // After the login the gate stays open, its question dialog is gone and the check-in list
        // shows.
        assertFalse(gate.get().isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Host.texts(gate.get()).toString(), Host.texts(gate.get()).contains("Hospital Central"));
    }

    /** Opens "my check-ins" from the home of a menu with nobody logged in, checks its question and answers "log in". */
    private static ActivityController<CheckinWithPaginationScreenActivity> checkinsAskingForLogin(MenuActivity menu) {
        // The home check-in button starts the check-in screen, built here from that started
        // intent.
        menu.findViewById(R.id.menu_checkin).performClick();
        ActivityController<CheckinWithPaginationScreenActivity> gate = Robolectric
                .buildActivity(CheckinWithPaginationScreenActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.alert_not_logged), message());
        // The negative button offers registration, while the positive one leads to the login.
        assertEquals(menu.getString(R.string.alert_register), ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive click the login screen has been started; the caller picks that intent
        // up to answer it.
        Host.settle();
        return gate;
    }
}
