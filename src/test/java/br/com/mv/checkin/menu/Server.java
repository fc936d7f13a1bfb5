package br.com.mv.checkin.menu;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import standin.StandInServer;

/** What the menu tests make on the stand-in server through its HTTP API, as the server's other clients would. */
final class Server {

    static final String PASSWORD = "senha123";
    private static final String API = "https://api-gateway.example/checkin/api";
    private static final String AGENDA = "https://scheduling-api.example/rest";

    /** Registers and activates a new account (with the token the app saved last); returns its login. */
    static String freshAccount() throws Exception {
        String n = String.format("%011d", System.nanoTime() % 100000000000L);
        String login = "menu" + n + "@paciente.example";
        JsonObject user = new JsonObject();
        user.addProperty("firstName", "Ana Teste");
        user.addProperty("email", login);
        user.addProperty("password", PASSWORD);
        user.addProperty("cpf", n);
        user.addProperty("gender", "F");
        user.addProperty("birthDate", "1990-03-01");
        user.addProperty("phoneMobile", "119" + n.substring(3));
        call("POST", API + "/users/create", user);
        call("GET", API + "/account/activate?key=" + StandInServer.lastPin(login), null);
        return login;
    }

    /** The login's user record as the server holds it. */
    static JsonObject user(String login) throws Exception {
        return call("GET", API + "/users/login/x?login=" + login, null).getAsJsonObject();
    }

    /** The login's person record (with its user and address) as the server holds it. */
    static JsonObject person(String login) throws Exception {
        return call("GET", API + "/person/byLogin/x?login=" + login, null).getAsJsonObject();
    }

    /** Opens an urgency check-in (unit 1, service 1, private) for the login. */
    static void openCheckin(String login) throws Exception {
        JsonObject checkin = new JsonObject();
        checkin.addProperty("login", login);
        checkin.addProperty("unitId", 1);
        checkin.addProperty("urgencyServiceId", 1);
        call("POST", API + "/event/urgency/create", checkin);
    }

    /** Books the last free time of consultation item 301 (insurance 101) for the agenda user of the login. */
    static void bookAppointment(String login) throws Exception {
        JsonObject credential = new JsonObject();
        credential.add("user", new JsonObject());
        credential.getAsJsonObject("user").addProperty("login", login);
        long userId = call("POST", AGENDA + "/usuario/pub/validarCredencial", credential).getAsJsonObject()
                .getAsJsonObject("usuario").get("id").getAsLong();
        JsonObject filter = new JsonObject();
        filter.addProperty("idItemAgendamento", 301);
        JsonArray times = call("POST", AGENDA + "/informacaoHorario/listarAgendas", filter).getAsJsonArray().get(0)
                .getAsJsonObject().getAsJsonArray("agendas").get(0).getAsJsonObject().getAsJsonArray("horarios");
        JsonObject booking = new JsonObject();
        booking.add("idHorario", times.get(times.size() - 1).getAsJsonObject().get("idHorario"));
        booking.addProperty("idItemAgendamento", 301);
        booking.addProperty("idConvenio", 101);
        booking.addProperty("idUsuario", userId);
        JsonArray bookings = new JsonArray();
        bookings.add(booking);
        call("POST", AGENDA + "/horario/agendarListaHorarios", bookings);
    }

    /** A request with the access token the app saved last; fails on an error status. */
    private static JsonElement call(String method, String url, JsonElement body) throws Exception {
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("ApplicationData", 0)
                .getString("accessToken", "");
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(method);
        con.setRequestProperty("Authorization", "bearer " + token);
        con.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = con.getResponseCode();
        try (InputStream in = status < 300 ? con.getInputStream() : con.getErrorStream()) {
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            if (status >= 300) {
                throw new IllegalStateException(method + " " + url + " -> " + status + " " + text);
            }
            return JsonParser.parseString(text);
        }
    }
}
