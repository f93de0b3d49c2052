// A stand-in for the ticket server, for tests and local runs: serves the access-control API and the legacy client API from in-memory data.
package ticketserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Ticket server on 127.0.0.1. Routes under {@code /accessControlApi/} (the app) and {@code /api/v1/}
 * (the legacy console client). State lives in memory, loaded from {@code /ticketserver/data.json}
 * on the class path or from a file; each {@link #start} loads it afresh.
 */
public final class TicketServer implements AutoCloseable {

    public static final String API = "/accessControlApi/";
    public static final String LEGACY = "/api/v1/";
    static final DateTimeFormatter SESSION_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");
    static final DateTimeFormatter LOG_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx");
    private static final Gson GSON = new Gson(); // nulls are left out, as the client expects
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class User { Integer userId; String user; String password; }

    static final class Ticket {
        String code, locator, buyerName, buyerSurName, buyerEmail, ownerId, ownerName, rfidCode, status, message;
        Integer sessionId, zoneId, productId;
        List<JsonObject> log;
    }

    static final class Data {
        String name;
        List<User> users;
        List<JsonObject> sessions, zones, products;
        List<Ticket> tickets;
    }

    private record Reply(int code, String type, String body) { }

    private final Data data;
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, List<JsonObject>> refused = new HashMap<>(); // log of reads of unknown codes
    private final Map<String, JsonObject> readerStatus = new HashMap<>();
    private final Map<String, JsonObject> readerSettings = new HashMap<>();
    private JsonObject settingsChanges; // sent back, over its uploaded settings, to the next reader reporting
    private HttpServer http;
    private ExecutorService executor;

    private TicketServer(Data data) {
        this.data = data;
        for (Ticket t : data.tickets) {
            if (t.log == null) t.log = new ArrayList<>();
            tickets.put(t.code, t);
        }
    }

    // ---------------------------------------------------------------- life cycle

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        TicketServer server = start(port, args.length > 1 ? args[1] : null);
        System.out.println("Ticket server \"" + server.data.name + "\" listening on " + server.getBaseUrl());
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the class-path data. */
    public static TicketServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts on 127.0.0.1:port with the data file at dataPath (null = class-path data). */
    public static TicketServer start(int port, String dataPath) throws IOException {
        TicketServer server = new TicketServer(load(dataPath));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.http.createContext("/", server::handle);
        server.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "ticketserver");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** {@code http://127.0.0.1:PORT}, the base the app expects (it adds /accessControlApi/). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void close() {
        stop();
    }

    /** Status of a ticket now (valid, used, cancelled, blocked), or null if unknown. */
    public synchronized String getTicketStatus(String code) {
        Ticket t = tickets.get(code);
        return t == null ? null : t.status;
    }

    /** The reads recorded for a code (a ticket's log, or the refused reads of an unknown code), oldest first. */
    public synchronized List<JsonObject> getReads(String code) {
        Ticket t = tickets.get(code);
        return new ArrayList<>(t != null ? t.log : refused.getOrDefault(code, List.of()));
    }

    /** Settings the reader with this uuid last uploaded, as received, or null. */
    public synchronized JsonObject getReaderSettings(String uuid) {
        JsonObject s = readerSettings.get(uuid);
        return s == null ? null : s.deepCopy();
    }

    /** An operator's change: the next status report gets its uploaded settings with these values. */
    public synchronized void changeReaderSettings(JsonObject changes) {
        settingsChanges = changes;
    }

    /** RFID code held by a ticket now, or null. */
    public synchronized String getRfidCode(String code) {
        Ticket t = tickets.get(code);
        return t == null ? null : t.rfidCode;
    }

    static Data load(String path) throws IOException {
        InputStream in = path != null ? Files.newInputStream(Paths.get(path))
                : TicketServer.class.getResourceAsStream("/ticketserver/data.json");
        if (in == null) throw new IOException("/ticketserver/data.json is not on the class path");
        Data d;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            d = GSON.fromJson(r, Data.class);
        }
        ZonedDateTime now = ZonedDateTime.now();
        for (JsonObject s : d.sessions) {
            if (!s.has("sessionDateStr")) {
                int days = s.has("dayOffset") ? s.get("dayOffset").getAsInt() : 0;
                LocalTime time = LocalTime.parse(s.has("time") ? s.get("time").getAsString() : "20:00");
                s.addProperty("sessionDateStr", ZonedDateTime.of(LocalDate.now().plusDays(days), time,
                        ZoneId.systemDefault()).format(SESSION_DATE));
            }
            s.remove("dayOffset");
            s.remove("time");
        }
        for (Ticket t : d.tickets) {
            for (JsonObject e : t.log == null ? List.<JsonObject>of() : t.log) {
                if (e.has("minutesAgo")) {
                    e.addProperty("dateStr", now.minusMinutes(e.remove("minutesAgo").getAsLong()).format(LOG_DATE));
                }
            }
        }
        return d;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String raw = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                if (raw.startsWith(API)) {
                    reply = api(method, segments(raw.substring(API.length())), ex.getRequestURI().getRawQuery(), auth, body);
                } else if (raw.startsWith(LEGACY)) {
                    reply = legacy(method, segments(raw.substring(LEGACY.length())), ex.getRequestURI().getRawQuery(), auth, body);
                } else {
                    reply = text(404, "Not found");
                }
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | IllegalArgumentException e) {
            reply = text(400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = text(500, "Server error: " + e);
        }
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.code(), bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8",
                value instanceof JsonElement ? GSON.toJson((JsonElement) value) : GSON.toJson(value));
    }

    private static Reply text(int code, String body) {
        return new Reply(code, "text/plain; charset=utf-8", body);
    }

    private static final Reply UNAUTHORIZED = text(401, "Unauthorized");

    /** Path segments after the prefix, each percent-decoded once ('+' stays '+'). */
    private static String[] segments(String rest) {
        String[] parts = rest.split("/");
        for (int i = 0; i < parts.length; i++) parts[i] = URLDecoder.decode(parts[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        return parts;
    }

    private static boolean route(String[] seg, String pattern) {
        String[] p = pattern.split("/");
        if (p.length != seg.length) return false;
        for (int i = 0; i < p.length; i++) if (!p[i].equals("*") && !p[i].equals(seg[i])) return false;
        return true;
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    /** "user:password" from a Basic header, or null. */
    private static String[] basicCredentials(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) return null;
        try {
            String pair = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon < 0 ? null : new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private User checkPassword(String auth) {
        String[] cred = basicCredentials(auth);
        if (cred == null) return null;
        for (User u : data.users) if (u.user.equals(cred[0]) && u.password.equals(cred[1])) return u;
        return null;
    }

    private String issueToken(User user) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, user);
        return token;
    }

    private User tokenUser(String auth, String scheme) {
        if (auth == null || !auth.startsWith(scheme + " ")) return null;
        return tokens.get(auth.substring(scheme.length() + 1).trim());
    }

    // ---------------------------------------------------------------- /accessControlApi/

    private Reply api(String method, String[] seg, String rawQuery, String auth, String body) {
        boolean get = method.equals("GET"), put = method.equals("PUT");
        // Routes without a token
        if (get && route(seg, "users/login")) {
            User u = checkPassword(auth);
            if (u == null) return UNAUTHORIZED;
            JsonObject login = new JsonObject();
            login.addProperty("token", issueToken(u));
            login.addProperty("userId", u.userId);
            return json(login);
        }
        if (get && route(seg, "server/check")) return text(200, "OK");
        if (get && route(seg, "server/check/name")) return text(200, data.name);
        if (get && route(seg, "sessions/json/*")) return json(sessionsOf(seg[2]));
        if (get && route(seg, "zones/json/*")) return json(ofSessions(seg[2], data.zones, "roomId"));
        if (get && route(seg, "products/json/*")) return json(ofSessions(seg[2], data.products, "eventId"));
        if (get && route(seg, "barcodes/json/*") && !seg[2].equals("rfid")) return json(barcodesOf(seg[2]));
        if (get && route(seg, "barcodes/log/*")) {
            // The client URL-encodes the code before Retrofit encodes the path segment again.
            return codeLog(URLDecoder.decode(seg[2], StandardCharsets.UTF_8));
        }
        // Routes with a Bearer token
        boolean known = (get && (route(seg, "barcodes/json/related/*/*") || route(seg, "barcodes/json/rfid/duplicated/*")))
                || (put && (route(seg, "barcodes/validate/json") || route(seg, "barcodes/validate/all/json")
                || route(seg, "barcodes/updateBarcodeList/json") || route(seg, "barcodes/json/rfid")
                || route(seg, "reader/status/json") || route(seg, "reader/settings/json")));
        if (!known) return text(404, "Not found");
        User user = tokenUser(auth, "Bearer");
        if (user == null) return UNAUTHORIZED;

        if (route(seg, "barcodes/validate/json")) return json(validate(JsonParser.parseString(body).getAsJsonObject(), user));
        if (route(seg, "barcodes/validate/all/json")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                try {
                    out.add(validate(e.getAsJsonObject(), user));
                } catch (RuntimeException err) { // one bad item never fails the whole batch
                    JsonObject bad = new JsonObject();
                    bad.addProperty("code", e.isJsonObject() ? str(e.getAsJsonObject(), "code") : null);
                    bad.addProperty("statusId", 10);
                    bad.addProperty("message", "Internal error: " + err.getMessage());
                    out.add(bad);
                }
            }
            return json(out);
        }
        if (route(seg, "barcodes/updateBarcodeList/json")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                out.add(validate(e.getAsJsonObject(), user)); // every read is recorded and answered, unknown codes as refused
            }
            return json(out);
        }
        if (route(seg, "barcodes/json/related/*/*")) {
            Integer.parseInt(seg[4]); // the gate must be a number
            Ticket t = tickets.get(seg[3]);
            if (t == null) return text(404, "Unknown code");
            JsonArray out = new JsonArray();
            for (Ticket other : tickets.values()) {
                if (other == t || (t.locator != null && t.locator.equals(other.locator))) out.add(view(other));
            }
            return json(out);
        }
        if (route(seg, "barcodes/json/rfid/duplicated/*")) {
            int sessionId = Integer.parseInt(seg[4]);
            String codes = query(rawQuery, "rfidCodes");
            JsonArray out = new JsonArray();
            for (String rfid : codes == null || codes.isEmpty() ? new String[0] : codes.split(",")) {
                JsonObject entry = new JsonObject();
                JsonArray holders = new JsonArray();
                for (Ticket t : tickets.values()) {
                    if (Objects.equals(t.sessionId, sessionId) && rfid.equals(t.rfidCode)) holders.add(t.code);
                }
                entry.addProperty("rfidCode", rfid);
                entry.add("codes", holders);
                out.add(entry);
            }
            return json(out);
        }
        if (route(seg, "barcodes/json/rfid")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                Ticket t = tickets.get(str(e.getAsJsonObject(), "code"));
                if (t == null) continue;
                t.rfidCode = str(e.getAsJsonObject(), "rfidCode"); // absent or null = tag removed
                out.add(view(t));
            }
            return json(out);
        }
        JsonObject reader = JsonParser.parseString(body).getAsJsonObject();
        String uuid = str(reader, "uuid");
        if (route(seg, "reader/status/json")) {
            reader.addProperty("user", user.user);
            reader.addProperty("receivedAt", OffsetDateTime.now().format(SESSION_DATE));
            readerStatus.put(uuid, reader);
            JsonObject saved = readerSettings.get(uuid), answer = new JsonObject();
            if (settingsChanges != null && saved != null) {
                settingsChanges.entrySet().forEach(e -> saved.add(e.getKey(), e.getValue()));
                settingsChanges = null;
                answer = saved.deepCopy();
                answer.addProperty("mustUpdateSettings", true);
            } else {
                answer.addProperty("mustUpdateSettings", false);
            }
            return json(answer);
        }
        readerSettings.put(uuid, reader); // reader/settings/json
        return json(reader);
    }

    private List<JsonObject> sessionsOf(String uuid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : data.sessions) {
            if (uuid.equals(str(s, "sessionUUID"))) {
                JsonObject copy = s.deepCopy();
                if (!copy.has("link")) copy.addProperty("link", getBaseUrl());
                out.add(copy);
            }
        }
        return out;
    }

    /** The zones (key roomId) or products (key eventId) that the sessions of this uuid name. */
    private List<JsonObject> ofSessions(String uuid, List<JsonObject> items, String key) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> sessions = sessionsOf(uuid);
        for (JsonObject o : items) {
            if (sessions.stream().anyMatch(s -> Objects.equals(str(s, key), str(o, key)))) out.add(o);
        }
        return out;
    }

    private JsonArray barcodesOf(String uuid) {
        JsonArray out = new JsonArray();
        List<JsonObject> sessions = sessionsOf(uuid);
        for (Ticket t : tickets.values()) {
            if (sessions.stream().anyMatch(s -> Objects.equals(str(s, "sessionId"), String.valueOf(t.sessionId)))) {
                out.add(view(t));
            }
        }
        return out;
    }

    private Reply codeLog(String code) {
        Ticket t = tickets.get(code);
        if (t == null) return text(404, "Unknown code"); // the client then shows its empty-log text
        JsonObject session = session(t.sessionId), zone = zone(t.zoneId);
        JsonObject entry = new JsonObject();
        entry.addProperty("code", t.code);
        entry.addProperty("sessionId", t.sessionId);
        boolean useName = session != null && session.has("useSesionName") && session.get("useSesionName").getAsBoolean();
        entry.addProperty("usesSessionLiteral", useName);
        entry.addProperty("sessionDateStr", session == null ? null : str(session, "sessionDateStr"));
        entry.addProperty("active", true);
        entry.addProperty("eventId", session == null ? null : num(session, "eventId"));
        entry.addProperty("event", session == null ? null : str(session, useName ? "sessionName" : "eventName"));
        entry.addProperty("sectorId", zone == null ? null : num(zone, "zoneGroupId"));
        entry.addProperty("sectorLiteral", zone == null ? null : str(zone, "zoneGroupName"));
        entry.addProperty("zoneId", t.zoneId);
        entry.addProperty("zoneLiteral", zone == null ? null : str(zone, "zoneName"));
        JsonArray log = new JsonArray();
        t.log.forEach(log::add); // an empty log also makes the client show its empty-log text
        entry.add("log", log);
        JsonArray out = new JsonArray();
        out.add(entry);
        return json(out);
    }

    // ---------------------------------------------------------------- validation

    /**
     * One read: entry (isReadingExit false) of a valid ticket -> 0 and it becomes used; of a used
     * one -> 2; exit of a used ticket -> 0 and it is valid again; exit of a ticket not inside -> 3;
     * cancelled -> 1; blocked -> 3; unknown -> 4; no code -> 11. The ticket is found by its code, else
     * by its RFID code or holder id, as the app's local check does. Every read is logged (unknown
     * codes apart from the tickets) and answered under the code read.
     */
    private JsonObject validate(JsonObject read, User user) {
        String code = str(read, "code");
        OffsetDateTime when = accessDate(read);
        boolean exit = read.has("isReadingExit") && !read.get("isReadingExit").isJsonNull()
                && read.get("isReadingExit").getAsBoolean();
        Ticket t = code == null || tickets.containsKey(code) ? tickets.get(code) : tickets.values().stream()
                .filter(o -> code.equals(o.rfidCode) || code.equals(o.ownerId)).findFirst().orElse(null);
        JsonObject out = new JsonObject();
        int status;
        String message;
        if (t == null) {
            status = code == null ? 11 : 4;
            message = code == null ? "Missing code" : "Unknown code";
        } else {
            switch (t.status) {
                case "cancelled": status = 1; message = "Cancelled ticket"; break;
                case "blocked": status = 3; message = "Ticket not authorized"; break;
                case "used":
                    status = exit ? 0 : 2;
                    message = exit ? "Exit registered" : "Ticket already used";
                    if (exit) t.status = "valid";
                    break;
                default:
                    status = exit ? 3 : 0;
                    message = exit ? "Ticket is not inside" : "Valid ticket";
                    if (!exit) t.status = "used";
            }
            out = view(t);
        }
        JsonObject zone = t == null ? null : zone(t.zoneId);
        JsonObject entry = new JsonObject();
        entry.addProperty("dateStr", when.format(LOG_DATE));
        entry.addProperty("status", status);
        entry.addProperty("action", exit ? "OUT" : "IN");
        entry.addProperty("sectorLiteral", zone == null ? null : str(zone, "zoneGroupName"));
        entry.addProperty("gate", str(read, "accessGate"));
        entry.addProperty("user", user.user);
        (t == null ? refused.computeIfAbsent(code, c -> new ArrayList<>()) : t.log).add(entry);
        out.addProperty("code", code);
        out.addProperty("statusId", status);
        out.addProperty("message", t != null && t.message != null && status != 0 ? t.message : message);
        out.addProperty("accessGate", str(read, "accessGate"));
        out.addProperty("isReadingExit", exit);
        out.addProperty("accessDateStr", when.format(SESSION_DATE));
        return out;
    }

    private static OffsetDateTime accessDate(JsonObject read) {
        String s = str(read, "accessDateStr") != null ? str(read, "accessDateStr") : str(read, "accessDate");
        if (s != null) {
            try {
                return OffsetDateTime.parse(s);
            } catch (RuntimeException e) {
                try {
                    return OffsetDateTime.parse(s, LOG_DATE);
                } catch (RuntimeException ignored) { // falls back to now
                }
            }
        }
        return OffsetDateTime.now();
    }

    /** A ticket as the app's barcode model reads it. */
    private JsonObject view(Ticket t) {
        JsonObject session = session(t.sessionId), zone = zone(t.zoneId);
        JsonObject o = new JsonObject();
        o.addProperty("code", t.code);
        o.addProperty("statusId", statusId(t.status));
        o.addProperty("message", t.message);
        o.addProperty("sessionId", t.sessionId);
        o.addProperty("roomId", session == null ? null : num(session, "roomId"));
        o.addProperty("zoneId", t.zoneId);
        o.addProperty("zoneName", zone == null ? null : str(zone, "zoneName"));
        o.addProperty("productId", t.productId);
        o.addProperty("qty", 1);
        o.addProperty("isWhiteList", false);
        o.addProperty("isBlackList", "blocked".equals(t.status));
        o.addProperty("locator", t.locator);
        o.addProperty("buyerName", t.buyerName);
        o.addProperty("buyerSurName", t.buyerSurName);
        o.addProperty("buyerEmail", t.buyerEmail);
        o.addProperty("ownerId", t.ownerId);
        o.addProperty("ownerName", t.ownerName);
        o.addProperty("rfidCode", t.rfidCode);
        return o;
    }

    private static int statusId(String status) {
        switch (status) {
            case "cancelled": return 1;
            case "used": return 2;
            case "blocked": return 3;
            default: return 0;
        }
    }

    private JsonObject session(Integer id) {
        for (JsonObject s : data.sessions) if (String.valueOf(id).equals(str(s, "sessionId"))) return s;
        return null;
    }

    private JsonObject zone(Integer id) {
        for (JsonObject z : data.zones) if (String.valueOf(id).equals(str(z, "zoneId"))) return z;
        return null;
    }

    private static Integer num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---------------------------------------------------------------- /api/v1/ (legacy client)

    /** Keys of the legacy client's barcode, each followed by the app API's key for the same value. */
    private static final String[] LEGACY_KEYS = {"barcode", "code", "accessDateStr", "accessDateStr", "accessGate", "accessGate",
            "exit", "isReadingExit", "status", "statusId", "sessionId", "sessionId", "zoneId", "zoneId", "zone", "zoneName",
            "locator", "locator", "costumerName", "buyerName", "costumerLastName", "buyerSurName", "mensaje", "message",
            "idProduct", "productId"};

    /** An app-API barcode in the legacy client's shape (toLegacy), or a legacy one as an app-API read. */
    private JsonObject rename(JsonObject from, boolean toLegacy) {
        JsonObject to = new JsonObject();
        for (int i = 0; i < LEGACY_KEYS.length; i += 2) {
            JsonElement value = from.get(LEGACY_KEYS[toLegacy ? i + 1 : i]);
            if (value != null) to.add(LEGACY_KEYS[toLegacy ? i : i + 1], value);
        }
        for (JsonObject p : data.products) {
            if (toLegacy && Objects.equals(str(p, "productId"), str(from, "productId"))) to.add("productName", p.get("productName"));
        }
        return to;
    }

    /** The legacy client's BarcodeList of these app-API barcodes. */
    private JsonObject barcodeList(Iterable<JsonObject> barcodes) {
        JsonArray list = new JsonArray();
        barcodes.forEach(b -> list.add(rename(b, true)));
        JsonObject out = new JsonObject();
        out.add("barcodes", list);
        return out;
    }

    /** The client reads a body call's answer only with 201 Created. */
    private static Reply created(Object value) {
        Reply ok = json(value);
        return new Reply(201, ok.type(), ok.body());
    }

    private Reply legacy(String method, String[] seg, String rawQuery, String auth, String body) {
        boolean get = method.equals("GET"), put = method.equals("PUT");
        if (get && route(seg, "login")) {
            User u = checkPassword(auth);
            return u == null ? UNAUTHORIZED : text(200, issueToken(u)); // whole body = token
        }
        if (get && route(seg, "check/name")) return text(200, data.name);
        boolean known = (get && (route(seg, "login/checkToken") || route(seg, "barcode") || route(seg, "barcode/log/*")
                || route(seg, "barcode/getList/json") || route(seg, "barcode/getList/json/*")))
                || (put && (route(seg, "barcode/validate/json") || route(seg, "barcode/validate/json/*")))
                || (method.equals("POST") && route(seg, "barcode/updateBarcodes/json"));
        if (!known) return text(404, "Not found");
        User user = tokenUser(auth, "Basic");
        if (user == null) return UNAUTHORIZED;
        if (route(seg, "login/checkToken")) return text(200, "OK");
        if (route(seg, "barcode")) return text(200, "Access OK");
        if (route(seg, "barcode/log/*")) return codeLog(seg[2]);
        if (route(seg, "barcode/validate/json/*")) {
            JsonObject read = new JsonObject();
            read.addProperty("code", seg[3]);
            read.addProperty("accessGate", query(rawQuery, "gate"));
            return json(rename(validate(read, user), true));
        }
        if (route(seg, "barcode/validate/json")) {
            return created(rename(validate(rename(JsonParser.parseString(body).getAsJsonObject(), false), user), true));
        }
        List<JsonObject> out = new ArrayList<>();
        if (route(seg, "barcode/updateBarcodes/json")) {
            for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("barcodes")) {
                out.add(validate(rename(e.getAsJsonObject(), false), user));
            }
            return created(barcodeList(out));
        }
        // barcode/getList/json/SESSION or ?sessions=A,B: every code of the sessions (no change dates are kept, so date is not used)
        List<String> sessions = List.of((seg.length > 3 ? seg[3] : String.valueOf(query(rawQuery, "sessions"))).split(","));
        for (Ticket t : tickets.values()) if (sessions.contains(String.valueOf(t.sessionId))) out.add(view(t));
        return json(barcodeList(out));
    }
}
