/*
 * Robolectric tests of the personal data screen reached from the menu's name header. They cover
 * loading the account, the CEP lookup, field validation, saving with a new document photo, a
 * server refusal, and the no-connection notice. Each test logs in, either with a fresh account
 * from Server or as the demo user, then opens the screen with open(), edits fields with set() and
 * reads them with text(). Results are checked both on screen and in the server's records. The
 * photo step reuses MenuActionsTest.takeAndCropPhoto, and saved messages are read through
 * AccountSettingsTest.message.
 */
package br.com.mv.checkin.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.Calendar;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.start.Host;
import br.com.mv.checkin.start.Launcher;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static br.com.mv.checkin.menu.AccountSettingsTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal data screen, in the host's own time zone. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {

    @Before
    public void boot() {
        // Runs ahead of every test in this class, including those that log in without calling
        // Launcher.launch.
        Host.boot();
    }

    @Test
    public void personalDataLoadsLooksUpTheCepAndSavesWithTheNewPhoto() throws Exception {
        Launcher.launch();
        String login = Server.freshAccount();
        Session.login(login, Server.PASSWORD);
        Activity screen = open();
        // Server.freshAccount sends the birth date as 1990-03-01, and the screen is expected to
        // show it day first, as 01/03/1990.
        assertEquals(Arrays.asList("Ana Teste", "01/03/1990", login), Arrays.asList(text(screen, R.id.register_name_field),
                text(screen, R.id.register_born_field), text(screen, R.id.email_data_screen)));

        set(screen, R.id.address_zip, "01310100");
        // The street is read only after Host.settle, because the lookup's answer arrives after the
        // click.
        screen.findViewById(R.id.search_cep_button).performClick();
        Host.settle();
        assertEquals("Avenida Paulista", text(screen, R.id.address_text));

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(READ_EXTERNAL_STORAGE);
        // The document image is tapped with storage granted. The storage (123) and camera (1)
        // results are then delivered in that order, each after its own grant, before the photo is
        // played back.
        screen.findViewById(R.id.front_card_image).performClick();
        screen.onRequestPermissionsResult(123, new String[]{READ_EXTERNAL_STORAGE}, new int[]{PERMISSION_GRANTED});
        app.grantPermissions(CAMERA);
        screen.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
        MenuActionsTest.takeAndCropPhoto(screen);

        set(screen, R.id.register_name_field, "Ana Teste Lima");
        set(screen, R.id.address_number, "1000");
        // Saving is an options item, not a button. Host.settle runs before the checks because the
        // update goes to the server.
        shadowOf(screen).clickMenuItem(R.id.action_confirm);
        Host.settle();

        assertEquals(screen.getString(R.string.update_performed), message());
        JsonObject person = Server.person(login);
        JsonObject user = person.getAsJsonObject("user");
        // The birth date is read from the user record rather than the person's nested user, and is
        // expected in the screen's day-first form after the save. Street, number and CEP come from
        // the person record.
        assertEquals(Arrays.asList("Ana Teste Lima", "01/03/1990", "Avenida Paulista", "1000", "01310100"),
                Arrays.asList(user.get("firstName").getAsString(), Server.user(login).get("birthDate").getAsString(),
                        person.get("address").getAsString(), person.get("addressNumber").getAsString(),
                        person.get("zipCode").getAsString()));
        assertTrue(user.get("picture").getAsString().startsWith("http://images.example/uploads/"));
    }

    @Test
    public void personalDataRefusesInvalidFieldsAndAnUnknownCep() throws Exception {
        Session.loginDemo();
        Activity screen = open();

        set(screen, R.id.register_name_field, "Maria");
        set(screen, R.id.register_born_field, "31/02/1985");
        set(screen, R.id.register_phone_field, "1198765");
        // Three fields are wrong at once: a one-word name, 31 February, and a seven-digit phone.
        // The save is refused with the general field-errors message.
        shadowOf(screen).clickMenuItem(R.id.action_confirm);
        assertEquals(screen.getString(R.string.message_fields_errors), message());
        set(screen, R.id.register_born_field, "01/01/" + Calendar.getInstance().get(Calendar.YEAR));
        // 1 January of the current year is a real date but too recent, so the birth field's
        // subtitle is expected to show the minimum-age message.
        shadowOf(screen).clickMenuItem(R.id.action_confirm);
        assertEquals(Arrays.asList(screen.getString(R.string.message_error_subtitle_fullname),
                screen.getString(R.string.message_error_subtitle_born_min), screen.getString(R.string.message_error_subtitle_phone)),
                Arrays.asList(text(screen, R.id.register_name_field_subtitle), text(screen, R.id.register_born_field_subtitle),
                        text(screen, R.id.register_phone_field_subtitle)));

        set(screen, R.id.address_zip, "99999999");
        screen.findViewById(R.id.search_cep_button).performClick();
        Host.settle();
        // An unknown CEP ends in the server's not-found message, and the street field stays empty.
        assertEquals("CEP 99999999 não encontrado.", message());
        assertEquals("", text(screen, R.id.address_text));
    }

    @Test
    public void withoutConnectionAKeyClosesTheNoticeAndTheScreen() throws Exception {
        Session.loginDemo();
        MenuActivity menu = MenuActionsTest.menu();
        // A null active network makes the device report no connection before the personal data
        // screen opens, so the notice is expected to show on that screen right away.
        shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu.findViewById(R.id.name_mymenu).performClick();
        Activity screen = Host.next(menu);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());

        // A dialog closes on the back key only after it sees the key go down and then up, so both
        // events are dispatched. The screen under the notice is expected to finish as well.
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(notice.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedSaveKeepsTheAddressAndACancelledPhotoStillSaves() throws Exception {
        Launcher.launch();
        String login = Server.freshAccount();
        Session.login(login, Server.PASSWORD);
        Activity screen = open();
        // The account's own CPF is kept so it can be put back after the refused save.
        String cpf = text(screen, R.id.register_code_field);

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(READ_EXTERNAL_STORAGE, CAMERA);
        screen.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
        // After the camera grant, the activity it starts is answered with RESULT_CANCELED. This
        // checks that a dropped photo does not block the later save.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        set(screen, R.id.address_zip, "01310100");
        set(screen, R.id.address_number, "1000");
        // The demo user's CPF is taken.
        set(screen, R.id.register_code_field, "39053344705");
        shadowOf(screen).clickMenuItem(R.id.action_confirm);
        Host.settle();
        // The refusal shows the server's own text. The street filled by the lookup and the number
        // typed must both survive it.
        assertEquals("Já existe uma conta com este CPF.", message());
        assertEquals(Arrays.asList("Avenida Paulista", "1000"),
                Arrays.asList(text(screen, R.id.address_text), text(screen, R.id.address_number)));

        set(screen, R.id.register_code_field, cpf);
        // With the original CPF back, the same form is accepted, and the number typed before the
        // refusal reaches the server.
        shadowOf(screen).clickMenuItem(R.id.action_confirm);
        Host.settle();
        assertEquals(screen.getString(R.string.update_performed), message());
        assertEquals("1000", Server.person(login).get("addressNumber").getAsString());
    }

    /** Opens the personal data screen from the drawer header of the menu of the user logged in. */
    private static Activity open() {
        // The name header on the menu opens the personal data screen, as MenuActionsTest's
        // expected list shows.
        MenuActivity menu = MenuActionsTest.menu();
        menu.findViewById(R.id.name_mymenu).performClick();
        return Host.next(menu);
    }

    private static void set(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        // Works for the EditText fields too, since EditText extends TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
