/*
 * Robolectric tests of the main menu screen: its check-in badge, where each button, drawer item
 * and options item leads, logout, and the profile photo flow from permission prompts through
 * camera and cropper to upload. Accounts and records are made on the server through Server, the
 * menu is started with menu(), and each started intent is read back through next() or
 * Robolectric's started-activity queue. PersonalDataTest also calls menu() and takeAndCropPhoto,
 * so a change to either reaches those tests too.
 */
package br.com.mv.checkin.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.LoginActivity;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.start.Host;
import br.com.mv.checkin.start.Launcher;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest {

    /** The menu as the launcher opens it once the splash has a token (with whoever is logged in). */
    static MenuActivity menu() {
        return Host.start(MenuActivity.class, new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
    }

    @Test
    public void homeBadgeCountsOpenCheckinsAndActiveAppointments() throws Exception {
        Launcher.launch();
        String login = Server.freshAccount();
        Session.login(login, Server.PASSWORD);
        Server.openCheckin(login);
        Server.bookAppointment(login);

        TextView badge = menu().findViewById(R.id.number_checkins);

        assertEquals(View.VISIBLE, badge.getVisibility());
        // A fresh account has nothing else open, so the expected 2 is the one check-in plus the
        // one booked appointment made just above. The badge must also be visible, not merely hold
        // text.
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void eachEntryTheMenuShowsOpensItsScreen() throws Exception {
        // Nobody is logged in here, so the launcher's first screen is expected to be the menu
        // itself, and the cast fails if it is not.
        MenuActivity menu = (MenuActivity) Launcher.launch();
        List<String> opened = new ArrayList<>();
        // These three are the logged-out entry points. The expected list below maps them, in this
        // order, to LoginActivity, RegisterActivity and RegisterActivity.
        for (int id : new int[]{R.id.nav_menu_entry_btn, R.id.nav_menu_register_btn, R.id.logoff_message}) {
            menu.findViewById(id).performClick();
            opened.add(next(menu));
        }
        shadowOf(menu).clickMenuItem(R.id.action_login);
        opened.add(next(menu));
        assertEquals(Arrays.asList("LoginActivity", "RegisterActivity", "RegisterActivity", "LoginActivity"), opened);

        // Logs in as the demo user and builds a new menu, because the drawer and buttons checked
        // next are the logged-in ones.
        Session.login(Session.DEMO_LOGIN, Session.DEMO_PASSWORD);
        menu = menu();
        opened.clear();
        Menu drawer = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
        // Only visible drawer items are pressed, so the expected list relies on the demo user
        // seeing exactly four: 4 drawer items, 7 views and 2 options items make the 13 names. The
        // first drawer item starts nothing, which next() records as "-".
        for (int i = 0; i < drawer.size(); i++) {
            if (drawer.getItem(i).isVisible()) {
                drawer.performIdentifierAction(drawer.getItem(i).getItemId(), 0);
                opened.add(next(menu));
            }
        }
        for (int id : new int[]{R.id.menu_checkin, R.id.menu_find, R.id.menu_clinic, R.id.menu_agenda,
                R.id.menu_attendance, R.id.name_mymenu, R.id.email_mymenu}) {
            menu.findViewById(id).performClick();
            opened.add(next(menu));
        }
        shadowOf(menu).clickMenuItem(R.id.action_settings);
        opened.add(next(menu));
        shadowOf(menu).clickMenuItem(R.id.action_change_password);
        opened.add(next(menu));
        // Two entries carry OPTION_VARIABLE: the clinic button opens the scheduling screen with 1
        // and the agenda button opens it with 2. The name and e-mail headers both lead to the
        // personal data screen.
        assertEquals(Arrays.asList("-", "UnitListScreenActivity", "ListPersonHealthPlanActivity",
                "PersonalDataScreenActivity", "CheckinWithPaginationScreenActivity", "LocalAreaListActivity",
                "ScheduledEventsUnitOptionActivity 1", "ScheduledEventsUnitOptionActivity 2", "AttendanceActivity",
                "PersonalDataScreenActivity", "PersonalDataScreenActivity", "SettingsActivity", "ChangePasswordActivity"),
                opened);
    }

    @Test
    public void logoutClearsTheLoginAndOpensTheLoginScreenOnANewTask() throws Exception {
        Session.loginDemo();
        MenuActivity menu = menu();

        shadowOf(menu).clickMenuItem(R.id.action_exit);
        // Logout asks for confirmation first, and only the dialog's positive button carries it
        // out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();

        Intent login = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masking with all three flags checks that each one is set while other flags may be
        // present. If only NEW_TASK were set, the AND would not equal clear.
        assertEquals(clear, login.getFlags() & clear);
        // getString also falls back to "", so this passes whether the stored login was emptied or
        // removed.
        assertEquals("", menu.getSharedPreferences("LoginData", 0).getString("login", ""));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.linear_buttons_menu).getVisibility());
    }

    @Test
    public void homeCameraIconOffersCameraOrGallery() throws Exception {
        Session.loginDemo();
        MenuActivity menu = menu();

        menu.findViewById(R.id.icon_camera).performClick();
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The dialog must offer exactly these two entries in this order: item 0 is the camera and
        // item 1 is the gallery.
        assertEquals(Arrays.asList("Câmera", "Galeria"),
                Arrays.asList(choices.getAdapter().getItem(0), choices.getAdapter().getItem(1)));
        shadowOf(choices).performItemClick(0);

        // The camera is started for a result, so it is read from the for-result queue rather than
        // through next().
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(menu).getNextStartedActivityForResult().intent.getAction());
        // The icon is tapped again to reach the dialog once more and choose the gallery entry.
        menu.findViewById(R.id.icon_camera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(menu).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void drawerPhotoIsTakenCroppedUploadedAndShown() throws Exception {
        Launcher.launch();
        String login = Server.freshAccount();
        Session.login(login, Server.PASSWORD);
        MenuActivity menu = menu();

        menu.findViewById(R.id.profile_image).performClick();
        // Denials are fed straight into onRequestPermissionsResult. Code 123 is the storage
        // request and code 1 is the camera request, and each must produce its own message.
        menu.onRequestPermissionsResult(123, new String[]{READ_EXTERNAL_STORAGE}, new int[]{PERMISSION_DENIED});
        assertEquals(menu.getString(R.string.info_permission_cam_storage), AccountSettingsTest.message());
        menu.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{PERMISSION_DENIED});
        assertEquals(menu.getString(R.string.denied_camera_permission), ShadowToast.getTextOfLatestToast());
        // With both permissions granted, the second tap goes past the denial paths, and the
        // granted storage result with 123 lets the flow reach the camera that takeAndCropPhoto
        // answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, CAMERA);
        menu.findViewById(R.id.profile_image).performClick();
        menu.onRequestPermissionsResult(123, new String[]{READ_EXTERNAL_STORAGE}, new int[]{PERMISSION_GRANTED});
        takeAndCropPhoto(menu);
        Host.settle();

        assertTrue(Server.user(login).get("picture").getAsString().startsWith("http://images.example/uploads/"));
        ImageView shown = menu.findViewById(R.id.profile_image);
        // The photo is 60x40, so a square crop of it is 40 wide. A width of 60 would mean the
        // uncropped photo was shown.
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    /** Plays the camera (a 60x40 photo written where the app asked) and the cropper (OK, square) for the screen. */
    static void takeAndCropPhoto(Activity screen) throws Exception {
        Intent camera;
        // Started intents are read and dropped until the image-capture one comes up.
        do {
            camera = shadowOf(screen).getNextStartedActivity();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        // The app names the file through EXTRA_OUTPUT. The photo has to exist at that path before
        // the result is sent back, because the camera result itself carries no data.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // The app answers the camera result by starting the cropper. That intent is handed to a
        // real CropImageActivity so that the crop actually runs.
        Intent crop = shadowOf(screen).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // button1 is pressed as the cropper's confirm. Its result code and intent are then passed
        // back to the screen exactly as the cropper set them.
        cropper.findViewById(android.R.id.button1).performClick();
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** The screen the activity started last (with its OPTION_VARIABLE, if any), or "-" when it started none. */
    static String next(Activity from) {
        // Robolectric's getNextStartedActivity removes the intent it returns. Repeated calls
        // therefore walk the started activities oldest first, and no start is counted twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return "-";
        }
        // The greedy regex drops everything up to the last dot, so ".activities.LoginActivity"
        // becomes "LoginActivity". With OPTION_VARIABLE 2 the result reads
        // "ScheduledEventsUnitOptionActivity 2".
        String name = intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
        return intent.hasExtra("OPTION_VARIABLE") ? name + " " + intent.getIntExtra("OPTION_VARIABLE", 0) : name;
    }
}
