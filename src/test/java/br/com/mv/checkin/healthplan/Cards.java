package br.com.mv.checkin.healthplan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.activities.screens.DependentHealthPlanActivity;
import br.com.mv.checkin.activities.screens.ListPersonHealthPlanActivity;
import br.com.mv.checkin.start.Host;

import static org.robolectric.Shadows.shadowOf;

/** Opens the card screens as a person would, reads their lists, and reads or makes the demo user's cards on the server. */
class Cards {

    private static final String API = "https://checkin-api.example/checkin/api/person_health_plans/";
    private static long made = System.currentTimeMillis() % 100000;

    /** Opens "my cards" from the menu's health-plan entry (the demo user logged in before). */
    static ActivityController<ListPersonHealthPlanActivity> openMyCards() {
        MenuActivity menu = Host.start(MenuActivity.class, new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_health_plan, 0);
        ActivityController<ListPersonHealthPlanActivity> cards = next(menu, ListPersonHealthPlanActivity.class);
        ListView list = cards.get().findViewById(R.id.lv_health_plan_list);
        Host.until(() -> list.getAdapter() != null);
        return cards;
    }

    /** Comes back to "my cards" from a screen it opened and waits for the list to load again. */
    static ListView back(ActivityController<ListPersonHealthPlanActivity> cards) {
        ListView list = cards.get().findViewById(R.id.lv_health_plan_list);
        Object before = list.getAdapter();
        cards.pause().resume();
        Host.until(() -> list.getAdapter() != before);
        return list;
    }

    /** Creates and resumes the activity that the app started from this one, keeping its controller. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        ActivityController<T> next = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
        Host.settle();
        return next;
    }

    /** Taps the row of the card with this number in "my cards" and gives the card screen that opens. */
    static DependentHealthPlanActivity open(ListPersonHealthPlanActivity cards, String number) {
        ListView list = cards.findViewById(R.id.lv_health_plan_list);
        int row = rowOf(list, number);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        return next(cards, DependentHealthPlanActivity.class).get();
    }

    /** The texts that the row at this position shows. */
    static List<String> row(AdapterView<?> list, int position) {
        List<String> texts = new ArrayList<>();
        collect(list.getAdapter().getView(position, null, list), texts);
        return texts;
    }

    /** Position of the first row that shows the text, or -1. */
    static int rowOf(AdapterView<?> list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (row(list, i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The suggestions an autocomplete field offers for what is typed in it (their names). */
    static List<String> choices(AutoCompleteTextView field) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            names.add(((TextView) field.getAdapter().getView(i, null, null).findViewById(R.id.txt_item_simple)).getText()
                    .toString().split("\n| - ANS")[0]);
        }
        return names;
    }

    /** Types the name into an autocomplete field and taps the suggestion with that name. */
    static void pick(AutoCompleteTextView field, String name) {
        Host.until(() -> field.getAdapter() != null);
        field.requestFocus();
        field.setText(name);
        Host.settle();
        if (!field.isPopupShowing()) {
            field.showDropDown();
        }
        // Lets the drop-down lay out its rows before one is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(choices(field).indexOf(name));
        Host.settle();
    }

    /** Takes this shot as the card's photo through the card screen's camera and cropper, allowing both. */
    static void photo(DependentHealthPlanActivity card, Bitmap shot) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        card.findViewById(R.id.relative_photo_card_health_plan).performClick();
        card.onRequestPermissionsResult(123, shadowOf(card).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(card).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(card).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(card).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(android.R.id.button1).performClick();
        shadowOf(card).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** A card number of this length that no other card has. */
    static String number(int length) {
        return ("9" + (++made) + System.nanoTime() + "00000000000000000").substring(0, length);
    }

    /** The demo user's cards as the server holds them. */
    static JSONArray onServer() throws Exception {
        return new JSONArray(call("GET", "byLogin/x?login=" + Session.DEMO_LOGIN, null));
    }

    /** The demo user's card with this number on the server, or null. */
    static JSONObject onServer(String number) throws Exception {
        JSONArray cards = onServer();
        for (int i = 0; i < cards.length(); i++) {
            if (number.equals(cards.getJSONObject(i).getString("cardNumber"))) {
                return cards.getJSONObject(i);
            }
        }
        return null;
    }

    /** Makes a card of the demo user on the server (a dependent's when kinship is given) and gives its number. */
    static String create(String typeAnsCode, int length, String name, String kinshipKey) throws Exception {
        return create(typeAnsCode, length, name, kinshipKey, "2031-05-31");
    }

    /** The same, with this expiration date (null: none). */
    static String create(String typeAnsCode, int length, String name, String kinshipKey, String expirationDate) throws Exception {
        JSONObject card = new JSONObject().put("login", Session.DEMO_LOGIN).put("healthPlanTypeAnsCode", typeAnsCode)
                .put("cardNumber", number(length)).put("healthPlanCardName", name).put("expirationDate", expirationDate);
        if (kinshipKey != null) {
            card.put("kinshipKey", kinshipKey).put("kinshipName", "Filho(a)").put("birthDate", "2012-03-04").put("gender", "F");
        }
        call("POST", kinshipKey == null ? "create" : "createDependent", card.toString());
        return card.getString("cardNumber");
    }

    private static String call(String method, String path, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(API + path).openConnection();
        con.setRequestMethod(method);
        con.setRequestProperty("Authorization", "bearer " + RuntimeEnvironment.getApplication()
                .getSharedPreferences("ApplicationData", 0).getString("accessToken", ""));
        con.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (con.getResponseCode() >= 300) {
            throw new IllegalStateException(method + " " + path + " -> " + con.getResponseCode());
        }
        try (Scanner in = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
