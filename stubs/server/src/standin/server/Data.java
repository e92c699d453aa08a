/*
 * Stand-in server for the app's "Janus" server (test code, not part of the app).
 * Data: the in-memory data set that every reply is computed from. It is loaded from the one seed
 * file (data/seed.json, on the class path as /seed.json) and changed only by requests (and by
 * tests through the same objects). No canned answers; it commands no devices.
 *
 * Shape: root() is the seed's JSON object. Each collection is a top-level JsonArray of records in
 * the app's own JSON shape (unwrapped), e.g. list("messages"), list("counters"),
 * list("cashierShifts"); single settings are objects (obj("tenantSettings")). String values
 * "now", "now-5m", "now+2h", "now-3d" (s, m, h, d) in the seed become epoch milliseconds at load.
 * Sessions live in sessions() (token -> Session). Tests may read everything; lock on this object
 * (synchronized (server.data()) {...}) when reading while the app is running.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.server.Api.*;

public final class Data {
    /** A logged-in user: the token, the username and the expiry (epoch ms). */
    public record Session(String token, String username, long validUntil) {}

    private final JsonObject root;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Live-message sink (manager, event, payload), set by the server to reach websocket clients. */
    private volatile BiConsumer<String, Object[]> live = (s, x) -> {};

    private Data(JsonObject root) { this.root = root; }

    /** Loads /seed.json from the class path. */
    static Data loadSeed() {
        InputStream in = Data.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IllegalStateException("/seed.json is not on the class path");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            return new Data(resolveTimes(root, System.currentTimeMillis()).getAsJsonObject());
        } catch (java.io.IOException e) { throw new IllegalStateException(e); }
    }

    private static final Pattern TIME = Pattern.compile("now(?:([+-])(\\d+)([smhd]))?");

    private static JsonElement resolveTimes(JsonElement e, long now) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(resolveTimes(m.getValue(), now));
        else if (e.isJsonArray()) { JsonArray a = e.getAsJsonArray(); for (int i = 0; i < a.size(); i++) a.set(i, resolveTimes(a.get(i), now)); }
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = TIME.matcher(e.getAsString());
            if (m.matches()) {
                long d = 0;
                if (m.group(1) != null) {
                    long n = Long.parseLong(m.group(2));
                    d = n * switch (m.group(3)) { case "s" -> 1000L; case "m" -> 60_000L; case "h" -> 3_600_000L; default -> 86_400_000L; };
                    if (m.group(1).equals("-")) d = -d;
                }
                return new JsonPrimitive(now + d);
            }
        }
        return e;
    }

    // ---------------------------------------------------------------- access for handlers and tests

    /** The whole data set. */
    public JsonObject root() { return root; }

    /** A top-level collection (created empty if the seed has none). */
    public synchronized JsonArray list(String name) {
        if (!root.has(name) || !root.get(name).isJsonArray()) root.add(name, new JsonArray());
        return root.getAsJsonArray(name);
    }

    /** A top-level object (created empty if missing). */
    public synchronized JsonObject obj(String name) {
        if (!root.has(name) || !root.get(name).isJsonObject()) root.add(name, new JsonObject());
        return root.getAsJsonObject(name);
    }

    /** The record of a collection whose field equals value, or null. */
    public synchronized JsonObject find(String coll, String field, Object value) {
        for (JsonObject o : filter(list(coll), x -> eq(x, field, value))) return o;
        return null;
    }

    public JsonObject byId(String coll, long id) { return find(coll, "id", id); }

    /** The records of a collection that pass the test. */
    public synchronized List<JsonObject> where(String coll, java.util.function.Predicate<JsonObject> p) { return filter(list(coll), p); }

    /** The next free id of a collection (max id + 1). */
    public synchronized long nextId(String coll, String field) {
        long max = 0;
        for (JsonElement e : list(coll)) if (e.isJsonObject()) max = Math.max(max, lng(e.getAsJsonObject(), field));
        return max + 1;
    }

    public long nextId(String coll) { return nextId(coll, "id"); }

    public synchronized boolean remove(String coll, JsonObject rec) { return list(coll).remove(rec); }

    /** The user record (with its password) by username, or null. */
    public JsonObject user(String username) {
        for (JsonObject u : where("users", x -> true)) if (String.valueOf(str(u, "username")).equalsIgnoreCase(username)) return u;
        return null;
    }

    // ---------------------------------------------------------------- sessions

    public Map<String, Session> sessions() { return sessions; }

    /** Starts a fresh session for username: a new random token valid for the seed's tokenValidityMs. */
    synchronized Session newSession(String username) {
        sessions.values().removeIf(s -> s.username.equalsIgnoreCase(username));
        byte[] b = new byte[24];
        random.nextBytes(b);
        long validity = lng(obj("tenantSettings"), "tokenValidityMs");
        Session s = new Session(HexFormat.of().formatHex(b), username, System.currentTimeMillis() + (validity > 0 ? validity : 8 * 3_600_000L));
        sessions.put(s.token, s);
        return s;
    }

    /** The live session of username, or null. */
    synchronized Session liveSession(String username) {
        long now = System.currentTimeMillis();
        for (Session s : sessions.values()) if (s.username.equalsIgnoreCase(username) && s.validUntil > now) return s;
        return null;
    }

    /** The user of a live token, or null (unknown or expired). */
    public JsonObject userForToken(String token) {
        if (token == null) return null;
        Session s = sessions.get(token);
        if (s == null || s.validUntil < System.currentTimeMillis()) return null;
        return user(s.username);
    }

    void endSession(String token) { if (token != null) sessions.remove(token); }

    /** Ends every session now (a test can use it to force the app back to login). */
    public void expireAll() { sessions.clear(); }

    // ---------------------------------------------------------------- live messages

    void setLive(BiConsumer<String, Object[]> sink) { live = sink; }

    /** Sends a live message (sender, event, data) to the websocket clients. */
    void live(String sender, String event, Object data) { live.accept(sender, new Object[]{event, data}); }

    /** Current epoch milliseconds. */
    static long now() { return System.currentTimeMillis(); }

    static List<JsonObject> sortDesc(List<JsonObject> l, String field) {
        List<JsonObject> r = new ArrayList<>(l);
        r.sort((a, b) -> Long.compare(lng(b, field), lng(a, field)));
        return r;
    }
}
