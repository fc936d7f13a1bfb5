// Stand-in for the app's servers (OAuth token server, check-in API, scheduling agenda, exams gateway, image host and
// the connectivity probe), run on this machine with the JDK's own HTTP(S) server; the app's hosts point here through
// stubs/hosts. State is held in memory, seeded from stubs/server-data.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** Ports of the app's URLs: plain http (the connectivity probe, images), https, the exams gateway and the OAuth server (both https). */
    static final int HTTP = 80, HTTPS = 443, GATEWAY = 9099, OAUTH = 9999;
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final Object LOCK = new Object();
    static final Random RANDOM = new Random();

    static JsonObject data;
    /** Issued access tokens: token to login ("" for the application's client-credentials token). */
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, String> refreshTokens = new HashMap<>();
    /** Uploaded images by path: content type and bytes. */
    static final Map<String, Object[]> uploads = new HashMap<>();
    static boolean log;

    private static boolean started;

    /** Starts all listeners once per JVM (also when the class is loaded again by another class loader). */
    public static synchronized void start() {
        if (started) {
            return;
        }
        // A string constant is one object in the whole JVM, whichever class loader asks.
        synchronized ("standin.started") {
            if (System.getProperty("standin.started") == null) {
                listen();
                System.setProperty("standin.started", "true");
            }
        }
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in servers listening on " + address() + " ports " + HTTP + ", " + HTTPS + ", " + GATEWAY
                + ", " + OAUTH);
        new CountDownLatch(1).await();
    }

    /** The last PIN made for a login (sent by "SMS"), or null. Kept in a system property, which every class loader sees. */
    public static String lastPin(String login) {
        return login == null ? null : System.getProperty("standin.pin." + login.trim().toLowerCase(Locale.ROOT));
    }

    /** The login that an access token was issued to ("" for the application's token), or null if none was. */
    public static String issuedTo(String token) {
        synchronized (LOCK) {
            return tokens.get(token);
        }
    }

    // ------------------------------------------------------------------ listeners

    private static String address() {
        return System.getProperty("standin.address", "127.0.0.1");
    }

    private static void listen() {
        final Throwable[] failure = new Throwable[1];
        // The servers' threads inherit daemon status from this thread, so they never keep a test JVM alive.
        Thread starter = new Thread(() -> {
            try {
                load();
                String host = address();
                HttpServer[] servers = {
                        HttpServer.create(new InetSocketAddress(host, HTTP), 50),
                        HttpsServer.create(new InetSocketAddress(host, HTTPS), 50),
                        HttpsServer.create(new InetSocketAddress(host, GATEWAY), 50),
                        HttpsServer.create(new InetSocketAddress(host, OAUTH), 50)};
                HttpsConfigurator https = new HttpsConfigurator(sslContext());
                for (int i = 1; i < servers.length; i++) {
                    ((HttpsServer) servers[i]).setHttpsConfigurator(https);
                }
                for (HttpServer server : servers) {
                    server.createContext("/", StandInServer::handle);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "standin-" + server.getAddress().getPort());
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "standin-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("stand-in server could not start: " + failure[0], failure[0]);
        }
    }

    private static SSLContext sslContext() throws Exception {
        // The JDK's TLS makes X25519 keys through the first provider; a test sandbox may later put Conscrypt first,
        // whose keys it can't use, so it is kept to the NIST curves (which work either way).
        if (System.getProperty("jdk.tls.namedGroups") == null) {
            System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1,secp521r1");
        }
        char[] password = System.getProperty("standin.keystorePassword", "changeit").toCharArray();
        KeyStore keyStore = Security.getProvider("SUN") != null ? KeyStore.getInstance("PKCS12", "SUN") : KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file("standin.keystore", "stubs/server-keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        // The first TLS provider: where a test sandbox has put Conscrypt first, the JDK's own TLS no longer starts.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // Sets up the provider's TLS tables now, before a test sandbox may put another provider first.
        context.createSSLEngine();
        return context;
    }

    private static File file(String property, String relative) {
        String path = System.getProperty(property);
        return path != null ? new File(path) : new File(System.getProperty("user.dir"), relative);
    }

    /** Reads the seed data and makes what the data derives: PINs of inactive accounts, slots of seeded appointments. */
    static void load() throws Exception {
        log = Boolean.getBoolean("standin.log");
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file("standin.data", "stubs/server-data.json")),
                StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonObject user : list(a("users"))) {
            if (!bool(user, "activated")) {
                CheckinApi.sendPin(user);
            }
        }
        CheckinApi.init();
        SchedulingApi.init();
    }

    // ------------------------------------------------------------------ requests and replies

    static final class Req {
        final HttpExchange ex;
        final String method, host, path;
        final Map<String, String> q = new LinkedHashMap<>();
        final byte[] body;
        /** Login behind the bearer token ("" for the application token), or null when the token is unknown. */
        String login;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            StringBuilder p = new StringBuilder();
            for (String segment : ex.getRequestURI().getRawPath().split("/", -1)) {
                p.append(p.length() > 0 || !segment.isEmpty() ? "/" : "").append(decode(segment.replace("+", "%2B")));
            }
            path = p.length() == 0 ? "/" : p.toString();
            form(ex.getRequestURI().getRawQuery(), q);
            body = readAll(ex.getRequestBody());
        }

        String q(String key) {
            return q.get(key);
        }

        int qi(String key, int def) {
            try {
                return Integer.parseInt(q.get(key).trim());
            } catch (Exception e) {
                return def;
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON; a JSON string holding JSON is unwrapped; null when the body is not JSON. */
        JsonElement json() {
            try {
                JsonElement e = JsonParser.parseString(text());
                if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                    e = JsonParser.parseString(e.getAsString());
                }
                return e;
            } catch (Exception e) {
                return null;
            }
        }

        JsonObject jsonObject() {
            JsonElement e = json();
            if (e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0) {
                e = e.getAsJsonArray().get(0);
            }
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** Checks the bearer token; false when it is missing or not one this server issued. */
        boolean authorized() {
            String auth = header("Authorization");
            if (auth == null || !auth.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
                return false;
            }
            login = tokens.get(auth.substring(7).trim());
            return login != null;
        }

        /** The login of a user token, or null for the application token. */
        String user() {
            return login == null || login.isEmpty() ? null : login;
        }
    }

    static final class Res {
        final int status;
        final byte[] body;
        final String type;

        Res(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    static void handle(HttpExchange ex) {
        Res res;
        String what = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI();
        try {
            Req r = new Req(ex);
            synchronized (LOCK) {
                res = route(r);
            }
        } catch (Throwable t) {
            System.out.println("stand-in: " + what + " failed: " + t);
            t.printStackTrace(System.out);
            res = json(500, obj("status", 500, "error", "Internal Server Error", "message", "Erro interno: " + t));
        }
        if (log || res.status >= 500) {
            System.out.println("stand-in: " + what + " -> " + res.status);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", res.type);
            if (res.status == 204) {
                // The app's probe requires Content-Length: 0 on its 204.
                ex.getResponseHeaders().set("Content-Length", "0");
                ex.sendResponseHeaders(204, -1);
            } else {
                ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(res.body);
                }
            }
        } catch (Exception e) {
            // The client went away.
        } finally {
            ex.close();
        }
    }

    static Res route(Req r) {
        String p = r.path;
        if (p.equals("/generate_204")) {
            return new Res(204, new byte[0], "text/plain");
        }
        if (r.host.startsWith("images.") || p.startsWith("/uploads/")) {
            return image(r);
        }
        // The app's own APIs carry tokens and health data: they are answered over TLS only.
        if (!(r.ex instanceof HttpsExchange)) {
            return error(403, "Somente HTTPS.", r);
        }
        if (p.equals("/uaa/oauth/token")) {
            return oauth(r);
        }
        if (p.startsWith("/checkin/api/")) {
            return r.authorized() ? CheckinApi.route(r, p.substring("/checkin/api".length())) : unauthorized(r);
        }
        if (p.startsWith("/rest/")) {
            String route = p.substring("/rest".length());
            // The agenda's /usuario/pub/ routes are public: the app calls obterCredencial with no token at all.
            if ((route.startsWith("/usuario/pub/") && r.header("Authorization") == null) || r.authorized()) {
                return SchedulingApi.route(r, route);
            }
            return unauthorized(r);
        }
        if (p.startsWith("/gateway/api/exam/result/")) {
            return r.authorized() ? exams(r, p.substring("/gateway/api/exam/result".length())) : unauthorized(r);
        }
        return error(404, "Recurso não encontrado: " + p, r);
    }

    static Res json(int status, JsonElement e) {
        return new Res(status, ascii(e.toString()).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    static Res ok(JsonElement e) {
        return json(200, e);
    }

    /** A Spring-style error: status, error and the message the app shows. */
    static Res error(int status, String message, Req r) {
        String reason = status == 400 ? "Bad Request" : status == 401 ? "Unauthorized" : status == 403 ? "Forbidden" : status == 404 ? "Not Found"
                : status == 405 ? "Method Not Allowed" : status == 409 ? "Conflict" : status == 417 ? "Expectation Failed"
                : "Internal Server Error";
        return json(status, obj("status", status, "error", reason, "message", message, "path", r.path));
    }

    static Res unauthorized(Req r) {
        return error(401, "Token de acesso inválido ou ausente.", r);
    }

    /** JSON text with every character outside ASCII written as a \\u escape, whatever charset the client reads with. */
    static String ascii(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            if (c < 128) {
                b.append(c);
            } else {
                b.append(String.format("\\u%04x", (int) c));
            }
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ OAuth (auth.example:9999, sso.example:9999)

    static Res oauth(Req r) {
        String auth = r.header("Authorization");
        if (auth != null && auth.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
            // Logout: the token is revoked.
            String token = auth.substring(7).trim();
            if (tokens.remove(token) == null) {
                return oauthError(401, "invalid_token", "Token desconhecido.");
            }
            return ok(obj("message", "Sessão encerrada."));
        }
        Map<String, String> f = new HashMap<>(r.q);
        form(r.text(), f);
        JsonObject o = data.getAsJsonObject("oauth");
        String client = f.get("client_id"), secret = f.get("client_secret");
        if (auth != null && auth.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            client = pair[0];
            secret = pair.length > 1 ? pair[1] : null;
        }
        if (!str(o, "clientId").equals(client) || !str(o, "clientSecret").equals(secret)) {
            return oauthError(401, "invalid_client", "Bad client credentials");
        }
        String grant = String.valueOf(f.get("grant_type"));
        String login;
        switch (grant) {
            case "client_credentials":
                return ok(token("", false));
            case "password":
                login = f.get("username");
                String password = f.get("password");
                JsonObject service = find(o.getAsJsonArray("serviceAccounts"), "login", login);
                JsonObject user = CheckinApi.user(login);
                if (service != null && str(service, "password").equals(password)) {
                    login = str(service, "login");
                } else if (user != null && str(user, "password").equals(password)) {
                    if (!bool(user, "activated")) {
                        return oauthError(400, "invalid_grant", "User is disabled");
                    }
                    login = str(user, "email");
                } else {
                    return oauthError(400, "invalid_grant", "Bad credentials");
                }
                return ok(token(login, true));
            case "refresh_token":
                login = refreshTokens.get(String.valueOf(f.get("refresh_token")));
                if (login == null) {
                    return oauthError(400, "invalid_grant", "Invalid refresh token");
                }
                JsonObject reply = token(login, false);
                reply.addProperty("refresh_token", f.get("refresh_token"));
                return ok(reply);
            default:
                return oauthError(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
        }
    }

    /** Issues an access token (and a refresh token) for a login; the reply goes out on one line. */
    static JsonObject token(String login, boolean refresh) {
        String access = UUID.randomUUID().toString();
        tokens.put(access, login);
        JsonObject reply = obj("access_token", access, "token_type", "bearer");
        if (refresh) {
            String refreshToken = UUID.randomUUID().toString();
            refreshTokens.put(refreshToken, login);
            reply.addProperty("refresh_token", refreshToken);
        }
        // The reply always claims 43199 seconds, but nothing here ever expires a token: it stays
        // valid until it is revoked through the bearer logout, unlike an OAuth server, which stops
        // accepting a token once its expires_in has passed.
        reply.addProperty("expires_in", 43199);
        reply.addProperty("scope", "read write");
        return reply;
    }

    static Res oauthError(int status, String error, String description) {
        return json(status, obj("error", error, "error_description", description, "message", description));
    }

    // ------------------------------------------------------------------ exams gateway (:9099/gateway/api/exam/result)

    static Res exams(Req r, String route) {
        if (!r.method.equals("GET")) {
            return error(405, "Método não suportado.", r);
        }
        String login = r.q("login") != null ? r.q("login") : r.user();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : list(a("exams"))) {
            if (login != null && login.equalsIgnoreCase(str(e, "login"))
                    && contains(str(e, "examDescription"), r.q("examDescription"))
                    && same(str(e, "examCode"), r.q("examCode")) && same(str(e, "cnes"), r.q("cnes"))
                    && same(norm(str(e, "solicitationDoctor")), norm(r.q("solicitationDoctor")))
                    && (blank(r.q("initExamDate")) || str(e, "examDate").compareTo(r.q("initExamDate")) >= 0)
                    && (blank(r.q("finalExamDate")) || str(e, "examDate").compareTo(r.q("finalExamDate")) <= 0)) {
                JsonObject exam = e.deepCopy();
                JsonObject unit = find(a("units"), "cnes", str(e, "cnes"));
                exam.addProperty("unitName", unit == null ? null : str(unit, "name"));
                exam.add("details", new JsonArray());
                found.add(exam);
            }
        }
        boolean asc = "ASC".equalsIgnoreCase(r.q("order"));
        Comparator<JsonObject> byDate = Comparator.comparing(e -> str(e, "examDate"));
        found.sort(asc ? byDate : byDate.reversed());
        JsonArray reply = new JsonArray();
        if (route.equals("/getByFilter")) {
            if (blank(r.q("groupBy"))) {
                found.forEach(reply::add);
            } else {
                // One row per group (for example an order: doctor, unit and date), holding its results as details.
                Map<String, JsonObject> groups = new LinkedHashMap<>();
                for (JsonObject e : found) {
                    StringBuilder key = new StringBuilder();
                    for (String field : r.q("groupBy").split(",")) {
                        key.append(str(e, field.trim())).append('|');
                    }
                    JsonObject group = groups.get(key.toString());
                    if (group == null) {
                        group = e.deepCopy();
                        groups.put(key.toString(), group);
                    }
                    group.getAsJsonArray("details").add(e);
                }
                groups.values().forEach(reply::add);
            }
        } else if (route.equals("/getExamSummary")) {
            Map<String, JsonObject> summaries = new LinkedHashMap<>();
            for (JsonObject e : found) {
                JsonObject s = summaries.get(str(e, "examCode"));
                if (s == null) {
                    s = obj("examCode", str(e, "examCode"), "examDescription", str(e, "examDescription"),
                            "examResultUnit", str(e, "examResultUnit"), "referenceText", str(e, "referenceText"),
                            "values", new JsonArray());
                    summaries.put(str(e, "examCode"), s);
                }
                s.getAsJsonArray("values").add(obj("solicitationDoctor", str(e, "solicitationDoctor"),
                        "examMethod", str(e, "examMethod"), "referenceText", str(e, "referenceText"),
                        "collectDate", str(e, "collectDate"), "initialReferenceValue", str(e, "initialReferenceValue"),
                        "finalReferenceValue", str(e, "finalReferenceValue"), "value", str(e, "resultValue"),
                        "examDate", str(e, "examDate"), "examResultUnit", str(e, "examResultUnit")));
            }
            summaries.values().forEach(reply::add);
        } else {
            return error(404, "Recurso não encontrado: " + r.path, r);
        }
        return ok(reply);
    }

    // ------------------------------------------------------------------ images (images.example and uploads)

    static Res image(Req r) {
        if (r.method.equals("GET")) {
            Object[] up = uploads.get(r.path);
            if (up != null) {
                return new Res(200, (byte[]) up[1], (String) up[0]);
            }
            boolean qr = r.path.startsWith("/qrcode/");
            // Any GET path that was not uploaded here still gets status 200 with a picture drawn
            // from the path's hash, so the same path always gives the same image; the QR variant
            // has the three finder squares but random modules and no timing or format patterns, so
            // unlike a real QR code no scanner can read it.
            return new Res(200, png(qr ? 168 : 96, qr ? 168 : 96, r.path.hashCode(), qr), "image/png");
        }
        return error(405, "Método não suportado.", r);
    }

    /** Keeps an uploaded image and gives the address it is served from. */
    static String store(String folder, String name, Object[] part) {
        String path = "/uploads/" + folder + "/" + name + "-" + (uploads.size() + 1) + ".jpg";
        uploads.put(path, new Object[]{part[1] == null ? "image/jpeg" : part[1], part[2]});
        return "http://images.example" + path;
    }

    /** A small RGB PNG: a coloured square with a light disc, or a QR-like grid of modules drawn from the seed. */
    static byte[] png(int w, int h, int seed, boolean qr) {
        Random random = new Random(seed);
        int[] color = {40 + random.nextInt(120), 80 + random.nextInt(120), 120 + random.nextInt(120)};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int modules = 21, cell = w / (modules + 4);
        boolean[] grid = new boolean[modules * modules];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = random.nextBoolean();
        }
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int[] c;
                if (qr) {
                    int mx = x / cell - 2, my = y / cell - 2;
                    boolean dark = mx >= 0 && my >= 0 && mx < modules && my < modules && (finder(mx, my, modules)
                            || grid[my * modules + mx]);
                    c = dark ? new int[]{0, 0, 0} : new int[]{255, 255, 255};
                } else {
                    int dx = x - w / 2, dy = y - h / 2;
                    c = dx * dx + dy * dy < w * w / 9 ? new int[]{240, 240, 240} : color;
                }
                raw.write(c[0]);
                raw.write(c[1]);
                raw.write(c[2]);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            z.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static boolean finder(int x, int y, int n) {
        for (int[] o : new int[][]{{0, 0}, {n - 7, 0}, {0, n - 7}}) {
            int fx = x - o[0], fy = y - o[1];
            if (fx >= 0 && fy >= 0 && fx < 7 && fy < 7) {
                return fx == 0 || fy == 0 || fx == 6 || fy == 6 || (fx >= 2 && fx <= 4 && fy >= 2 && fy <= 4);
            }
        }
        return false;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = content.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(content, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(content);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }

    // ------------------------------------------------------------------ helpers

    static JsonArray a(String name) {
        return data.getAsJsonArray(name);
    }

    static List<JsonObject> list(JsonArray array) {
        List<JsonObject> l = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    static JsonObject find(JsonArray array, String key, Object value) {
        if (value != null) {
            for (JsonObject o : list(array)) {
                if (value.toString().equalsIgnoreCase(str(o, key))) {
                    return o;
                }
            }
        }
        return null;
    }

    /** Whether a JSON array of ids (or strings) holds the value. */
    static boolean has(JsonArray array, Object value) {
        if (array != null && value != null) {
            for (JsonElement e : array) {
                if (!e.isJsonNull() && e.getAsString().equals(value.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key, long def) {
        return num(str(o, key), def);
    }

    static long num(String s, long def) {
        try {
            return s == null || s.trim().isEmpty() ? def : new BigDecimal(s.trim()).longValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return "true".equalsIgnoreCase(s) || "S".equalsIgnoreCase(s);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return ((JsonElement) v).deepCopy();
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object x : (Collection<?>) v) {
                array.add(el(x));
            }
            return array;
        }
        return new JsonPrimitive(v.toString());
    }

    static long nextId(JsonArray array) {
        long max = 0;
        for (JsonObject o : list(array)) {
            max = Math.max(max, num(o, "id", 0));
        }
        return max + 1;
    }

    /** The page of a list that the page and size query parameters ask for (all of it without a size). */
    static <T> List<T> page(List<T> l, Req r) {
        int size = r.qi("size", -1), page = Math.max(0, r.qi("page", 0));
        if (size <= 0) {
            return l;
        }
        int from = (int) Math.min(l.size(), (long) page * size);
        return l.subList(from, Math.min(l.size(), from + size));
    }

    static String norm(String s) {
        return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).trim();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    /** True when no filter is given or the text holds it (case and accents ignored). */
    static boolean contains(String text, String filter) {
        return blank(filter) || (text != null && norm(text).contains(norm(filter)));
    }

    static boolean same(String value, String filter) {
        return blank(filter) || filter.equalsIgnoreCase(value);
    }

    static String digits(String s) {
        return s == null ? null : s.replaceAll("\\D+", "");
    }

    static long now() {
        return Instant.now().toEpochMilli();
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    /** Epoch milliseconds of "yyyy-MM-dd HH:mm" (or "yyyy-MM-dd") in the JVM's time zone. */
    static long millis(String dateTime) {
        LocalDateTime t = dateTime.length() > 10 ? LocalDateTime.parse(dateTime.replace(' ', 'T'))
                : LocalDate.parse(dateTime).atStartOfDay();
        return t.atZone(ZONE).toInstant().toEpochMilli();
    }

    static LocalDateTime time(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZONE);
    }

    /** A date as yyyy-MM-dd from "yyyy-MM-dd...", "dd/MM/yyyy", "dd-MM-yyyy" or epoch milliseconds; null otherwise. */
    static String isoDate(String s) {
        if (blank(s)) {
            return null;
        }
        s = s.trim();
        try {
            if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                return LocalDate.parse(s.substring(0, 10)).toString();
            } else if (s.matches("\\d{2}[/-]\\d{2}[/-]\\d{4}")) {
                return LocalDate.of(Integer.parseInt(s.substring(6)), Integer.parseInt(s.substring(3, 5)),
                        Integer.parseInt(s.substring(0, 2))).toString();
            } else if (s.matches("-?\\d{6,}")) {
                return time(Long.parseLong(s)).toLocalDate().toString();
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Parses name=value pairs of a query string or form body into the map (first value wins). */
    static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                if (!into.containsKey(key)) {
                    into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The parts of a multipart/form-data body: name to {file name, content type, bytes}. */
    static Map<String, Object[]> multipart(Req r) {
        Map<String, Object[]> parts = new HashMap<>();
        String type = r.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher ct = java.util.regex.Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Object[]{file.find() ? file.group(1) : null, ct.find() ? ct.group(1).trim() : null,
                        content.getBytes(StandardCharsets.ISO_8859_1)});
            }
        }
        return parts;
    }
}
