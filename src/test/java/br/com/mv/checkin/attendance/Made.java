package br.com.mv.checkin.attendance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.components.AttendanceItemListView;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.start.Host;

/**
 * What the tests make on the stand-in server for the logged-in demo user, as the user's other device would (open
 * check-ins, booked appointments), what they read back of it, and taps on list rows and dialog buttons.
 */
class Made {

    static final String API = "https://api-gateway.example/checkin/api";
    static final String AGENDA = "https://scheduling.example/rest";

    /** A new open check-in of the demo user at Pronto Atendimento Vila Mariana with the card (null: paid privately). */
    static JSONObject checkin(String typeAnsCode, String card) throws Exception {
        JSONArray open = opened(typeAnsCode, card);
        for (int i = 0; i < open.length(); i++) {
            call("PUT", API + "/event/cancel", new JSONObject().put("qrCode", open.getJSONObject(i).getString("qrCode")).toString());
        }
        JSONObject body = new JSONObject().put("login", Session.DEMO_LOGIN).put("unitId", 2).put("urgencyServiceId", 1)
                .put("healthPlanTypeAnsCode", typeAnsCode).put("cardNumber", card);
        return new JSONObject(call("POST", API + "/event/urgency/create", body.toString()));
    }

    /** The demo user's open check-ins with the card, as the check-in screen asks the server for them. */
    static JSONArray opened(String typeAnsCode, String card) throws Exception {
        return new JSONArray(call("GET", API + "/event/urgency/hasOpenedCheckin?cardNumber=" + card + "&healthPlanTypeAnsCode="
                + typeAnsCode + "&login=" + Session.DEMO_LOGIN, null));
    }

    /** A booked appointment of the demo user for the service and insurance, at its soonest (or last) free time. */
    static JSONObject appointment(int service, int insurance, boolean soonest) throws Exception {
        JSONObject filter = new JSONObject().put("idItemAgendamento", service).put("agendarDataAtual", "S");
        JSONArray times = new JSONArray(call("POST", AGENDA + "/informacaoHorario/listarAgendas", filter.toString()))
                .getJSONObject(0).getJSONArray("agendas").getJSONObject(0).getJSONArray("horarios");
        JSONObject booking = new JSONObject().put("idHorario", times.getJSONObject(soonest ? 0 : times.length() - 1).getLong("idHorario"))
                .put("idItemAgendamento", service).put("idConvenio", insurance).put("idUsuario", ScheduleManager.getInstance().scheduleUser.id);
        return new JSONArray(call("POST", AGENDA + "/horario/agendarListaHorarios", "[" + booking + "]"))
                .getJSONObject(0).getJSONObject("agendamento");
    }

    /** The server's status of the demo user's check-in, by id. */
    static String checkinStatus(long id) throws Exception {
        return status(new JSONArray(call("GET", API + "/event/urgency/getByFilter?login=" + Session.DEMO_LOGIN, null)), id);
    }

    /** The server's status of the demo user's appointment, by id. */
    static String appointmentStatus(long id) throws Exception {
        int user = ScheduleManager.getInstance().scheduleUser.id;
        String active = status(new JSONArray(call("GET", AGENDA + "/agendamento/listarAtivosPorUsuario/" + user, null)), id);
        return active != null ? active
                : status(new JSONArray(call("GET", AGENDA + "/agendamento/listarFinalizadosPorUsuario/" + user, null)), id);
    }

    private static String status(JSONArray list, long id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getLong("id") == id) {
                return list.getJSONObject(i).getString("status");
            }
        }
        return null;
    }

    /** The position of the first row of the list that shows the text, or -1. */
    static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of the visible text views in the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The position of the attendance row with the id (of a check-in or an appointment), or -1. */
    static int row(ListView list, long id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(id).equals(((AttendanceItemListView) list.getAdapter().getItem(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the first row of the list that shows the text. */
    static void tap(ListView list, String text) {
        int i = row(list, text);
        View view = list.getAdapter().getView(i, null, list);
        list.performItemClick(view, i, list.getAdapter().getItemId(i));
        Host.settle();
    }

    /** Taps the button of the dialog on top (the loading dialog aside), lets what it starts run, and returns its texts. */
    static List<String> answer(int button) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                List<String> texts = texts(dialog.getWindow().getDecorView());
                (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                        : ((android.support.v7.app.AlertDialog) dialog).getButton(button)).performClick();
                Host.settle();
                return texts;
            }
        }
        throw new AssertionError("no dialog shown");
    }

    private static String call(String method, String url, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(method);
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Authorization", "bearer " + RuntimeEnvironment.getApplication()
                .getSharedPreferences("ApplicationData", 0).getString("accessToken", ""));
        if (body != null) {
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner in = new Scanner(con.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
