package br.com.mv.checkin.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.start.Host;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a person does on the scheduling screens, shared by the tests of this package. */
final class Steps {

    private Steps() {
    }

    /** Logs the demo user in, taps a button of the menu's home screen and returns the screen it leads to. */
    static Activity fromMenu(int button) throws Exception {
        Session.loginDemo();
        MenuActivity menu = Host.start(MenuActivity.class, new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
        menu.findViewById(button).performClick();
        Host.settle();
        return Host.next(menu);
    }

    /** The hospital's consultation screen with a service and the holder's Unimed card chosen. */
    static Activity consultation(String service) throws Exception {
        Activity consult = Host.next(fromMenu(R.id.menu_clinic));
        choose(consult, R.id.menu_specialist, service);
        choose(consult, R.id.menu_healthplan, "Unimed Paulistana");
        return consult;
    }

    /** The message of the dialog shown last. */
    static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** True while a loading dialog is up. */
    static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The answer button showing the text. */
    static View radio(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.findViewById(R.id.questions_layout).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Taps the scheduling screen's search and returns the list of free times it opens. */
    static Activity freeTimes(Activity scheduling) {
        scheduling.findViewById(R.id.find_action).performClick();
        Host.settle();
        return Host.next(scheduling);
    }

    /** The first chip of a row of the free-times list: a time, or the next (or first) day that has times. */
    static TextView chip(Activity list, int row) {
        ListView rows = list.findViewById(R.id.listView);
        View times = rows.getAdapter().getView(row, null, rows).findViewById(R.id.item_time_options);
        return (TextView) ((ViewGroup) ((ViewGroup) times).getChildAt(0)).getChildAt(0);
    }

    /** Taps the first free time of the list's first row, going to its day first, and returns the review screen. */
    static Activity firstTime(Activity list) {
        if (chip(list, 0).getText().toString().contains("/")) {
            chip(list, 0).performClick();
            Host.settle();
        }
        chip(list, 0).performClick();
        Host.settle();
        return Host.next(list);
    }

    /** The hospital's exam screen with the abdomen ultrasound chosen through its exam type. */
    static Activity exam() throws Exception {
        Activity exam = Host.next(fromMenu(R.id.menu_agenda));
        choose(exam, R.id.menu_exam, "Ultrassonografia");
        Activity items = picker(exam);
        tapRow(items, "Ultrassonografia de abdome total");
        back(exam, items);
        return exam;
    }

    /** Sets whether a hospital of the stand-in's seed offers scheduling, as its staff would on the server. */
    static void offersScheduling(String key, boolean offers) throws Exception {
        hospital(key, "ativo", offers ? "S" : "N");
    }

    /** Sets a field of a hospital of the stand-in's seed, as its staff would on the server. */
    static void hospital(String key, String field, String value) throws Exception {
        for (JsonElement client : seed("clients")) {
            if (key.equals(client.getAsJsonObject().get("key").getAsString())) {
                client.getAsJsonObject().addProperty(field, value);
            }
        }
    }

    /** A list of the stand-in's scheduling seed (clients, items, ...), which its staff would change on the server. */
    static JsonArray seed(String list) throws Exception {
        Field data = StandInServer.class.getDeclaredField("data");
        data.setAccessible(true);
        return ((JsonObject) data.get(null)).getAsJsonObject("scheduling").getAsJsonArray(list);
    }

    /** The texts of each row of the screen's list, one string per row. */
    static List<String> rows(Activity screen) {
        return rows(screen, R.id.listView);
    }

    static List<String> rows(Activity screen, int id) {
        ListView list = screen.findViewById(id);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            all.append(all.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
        }
        return all.toString();
    }

    /** Taps the first row of the screen's list that shows the text. */
    static void tapRow(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, i);
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + rows(screen));
    }

    /** Creates the screen that the caller started for a result last (a picker). */
    static Activity picker(Activity caller) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        assertTrue("no screen was started for a result", asked != null && asked.requestCode >= 0);
        return Host.start(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent);
    }

    /** Hands what the picker chose back to the screen that started it. */
    static void back(Activity caller, Activity picker) {
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.settle();
    }

    /** Taps the caller's row, taps the option showing the text in the picker that opens, and hands the choice back. */
    static void choose(Activity caller, int row, String option) throws Exception {
        caller.findViewById(row).performClick();
        Host.settle();
        Activity picker = picker(caller);
        tapRow(picker, option);
        back(caller, picker);
    }
}
