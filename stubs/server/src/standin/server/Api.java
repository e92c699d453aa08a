/*
 * Stand-in server for the app's "Janus" server (test code, not part of the app).
 * Api: the router and the shared helpers of the stand-in. Every reply is computed from the
 * in-memory data set (Data, loaded from the one seed file) and from the request; there are no
 * canned answers, and nothing here commands a device.
 *
 * - Routes are registered per path below /janus/api/ with the HTTP methods they accept and
 *   whether they need the Janus-Authorization token (open routes do not).
 * - Envelope helpers build {status, errors, item|items|page} as both of the app's HTTP stacks
 *   read it; a handler reports a business error by throwing Fail (HTTP 200, status "error").
 * - JSON helpers (o(), copy(), str(), lng(), ...) keep the handler classes short.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Api {
    /** Output Gson: nulls are written, because the app tests keys such as deviceId for presence. */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Handler { Object handle(Req r) throws Exception; }

    private record Route(String methods, boolean auth, Handler h) {}

    private final Map<String, Route> routes = new HashMap<>();

    /** Registers an authenticated route; methods is e.g. "GET", "GET|POST" or "*". */
    void on(String methods, String path, Handler h) { routes.put(path, new Route(methods, true, h)); }

    /** Registers a route that needs no token. */
    void open(String methods, String path, Handler h) { routes.put(path, new Route(methods, false, h)); }

    /** Dispatches one request; data is locked for the whole handler so state changes are atomic. */
    Reply dispatch(Data d, String method, String path, Map<String, String> query, byte[] body, String token, String host) {
        Route rt = routes.get(path);
        if (rt == null || !(rt.methods.equals("*") || ("|" + rt.methods + "|").contains("|" + method + "|")))
            return Reply.json(404, error("janus.error.notFound", "no endpoint " + method + " " + path));
        synchronized (d) {
            JsonObject user = d.userForToken(token);
            if (rt.auth && user == null)
                return Reply.json(401, o("status", "unauthorized", "errors",
                        arr(err("janus.error.unauthorized", "unknown or expired token"))));
            Req r = new Req(d, method, path, query, body == null ? "" : new String(body, StandardCharsets.UTF_8), user, token, host);
            try {
                Object out = rt.h.handle(r);
                if (out instanceof Reply rep) return rep;
                return Reply.json(200, out == null ? ok() : (JsonElement) out);
            } catch (Fail f) {
                return Reply.json(f.http, error(f.code, f.getMessage()));
            } catch (Exception e) {
                return Reply.json(200, o("status", "bad_request", "errors",
                        arr(err("janus.error.generic", String.valueOf(e)))));
            }
        }
    }

    /** One request: method, path below /janus/api/, decoded query, body text, caller, Host header. */
    static final class Req {
        final Data d; final String method, path, body, token, host; final Map<String, String> q; final JsonObject user;

        Req(Data d, String method, String path, Map<String, String> q, String body, JsonObject user, String token, String host) {
            this.d = d; this.method = method; this.path = path; this.q = q; this.body = body; this.user = user; this.token = token; this.host = host;
        }

        String s(String k) { return q.get(k); }
        String s(String k, String def) { String v = q.get(k); return v == null || v.isEmpty() ? def : v; }
        Long L(String k) { String v = q.get(k); try { return v == null || v.isEmpty() || v.equals("null") ? null : Long.valueOf(v.trim()); } catch (NumberFormatException e) { return null; } }
        long l(String k) { Long v = L(k); if (v == null) throw new Fail("janus.error.invalidData", "missing or bad parameter " + k); return v; }
        int i(String k, int def) { Long v = L(k); return v == null ? def : v.intValue(); }
        boolean b(String k) { return "true".equalsIgnoreCase(q.get(k)); }
        JsonElement json() { return body.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(body); }
        JsonObject obj() { JsonElement e = json(); return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }
        long userId() { return lng(user, "id"); }
        String username() { return str(user, "username"); }
    }

    /** A finished HTTP reply (JSON or raw bytes). */
    static final class Reply {
        final int code; final String type; final byte[] body; final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }

        static Reply json(int code, JsonElement e) {
            return new Reply(code, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String type, byte[] b) { return new Reply(200, type, b); }

        Reply header(String k, String v) { headers.put(k, v); return this; }
    }

    /** A business error: the reply is {status:"error", errors:[{code,message,type}]}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code; final int http;
        Fail(String code, String msg) { this(code, msg, 200); }
        Fail(String code, String msg, int http) { super(msg); this.code = code; this.http = http; }
    }

    // ---------------------------------------------------------------- envelope

    static JsonObject ok() { return o("status", "ok", "errors", new JsonArray()); }

    /** {status:ok, item:{key: value}}; key null puts the value itself under item. */
    static JsonObject item(String key, Object value) {
        JsonObject r = ok();
        r.add("item", key == null ? json(value) : o(key, value));
        return r;
    }

    /** {status:ok, items:[{key: v}, ...]}; key null lists the values themselves. */
    static JsonObject items(String key, Collection<? extends JsonElement> values) {
        JsonObject r = ok();
        r.add("items", wrapAll(key, values));
        return r;
    }

    /** {status:ok, page:{page,pageSize,totalPages,totalItems,items}} over all (1-based page). */
    static JsonObject page(String key, List<? extends JsonElement> all, int page, int pageSize) {
        if (pageSize <= 0) pageSize = 20;
        if (page < 1) page = 1;
        int total = all.size(), pages = Math.max(1, (total + pageSize - 1) / pageSize);
        int from = Math.min(total, (page - 1) * pageSize), to = Math.min(total, from + pageSize);
        JsonObject r = ok();
        r.add("page", o("page", page, "pageSize", pageSize, "totalPages", pages, "totalItems", total,
                "items", wrapAll(key, all.subList(from, to))));
        return r;
    }

    static JsonObject page(Req r, String key, List<? extends JsonElement> all) {
        int size = r.i("pageSize", 20);
        return page(key, all, r.i("page", 1), size);
    }

    static JsonObject error(String code, String msg) { return o("status", "error", "errors", arr(err(code, msg))); }

    static JsonObject err(String code, String msg) { return o("code", code, "message", msg, "type", "RUNTIME"); }

    private static JsonArray wrapAll(String key, Collection<? extends JsonElement> values) {
        JsonArray a = new JsonArray();
        for (JsonElement v : values) a.add(key == null ? v : o(key, v));
        return a;
    }

    // ---------------------------------------------------------------- JSON helpers

    /** Builds an object from key, value pairs (values: JsonElement, String, Number, Boolean, null). */
    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], json(kv[i + 1]));
        return r;
    }

    static JsonArray arr(Object... vs) { JsonArray a = new JsonArray(); for (Object v : vs) a.add(json(v)); return a; }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof String s) return new JsonPrimitive(s);
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Collection<?> c) { JsonArray a = new JsonArray(); for (Object x : c) a.add(json(x)); return a; }
        return GSON.toJsonTree(v);
    }

    static JsonObject copy(JsonObject o) { return o == null ? null : o.deepCopy(); }

    /** A copy of o without the given keys (e.g. a user without its password). */
    static JsonObject without(JsonObject o, String... keys) { JsonObject c = o.deepCopy(); for (String k : keys) c.remove(k); return c; }

    static String str(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }

    static Long lngOrNull(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || e.isJsonNull() ? null : e.getAsLong(); }

    static long lng(JsonObject o, String k) { Long v = lngOrNull(o, k); return v == null ? 0 : v; }

    static double dbl(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsDouble(); }

    static boolean bool(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e != null && !e.isJsonNull() && e.getAsBoolean(); }

    static boolean eq(JsonObject o, String k, Object v) {
        JsonElement e = o == null ? null : o.get(k);
        if (v == null) return e == null || e.isJsonNull();
        if (e == null || e.isJsonNull()) return false;
        if (v instanceof Number n) return e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsDouble() == n.doubleValue() : e.getAsString().equals(String.valueOf(v));
        return e.getAsString().equalsIgnoreCase(String.valueOf(v));
    }

    /** The objects of a JSON array that pass the test. */
    static List<JsonObject> filter(JsonArray a, Predicate<JsonObject> p) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject() && p.test(e.getAsJsonObject())) r.add(e.getAsJsonObject());
        return r;
    }

    static List<JsonElement> elements(JsonArray a) { List<JsonElement> r = new ArrayList<>(); for (JsonElement e : a) r.add(e); return r; }

    static List<JsonObject> copies(List<JsonObject> l) { List<JsonObject> r = new ArrayList<>(); for (JsonObject x : l) r.add(x.deepCopy()); return r; }

    static String lc(String s) { return s == null ? "" : s.toLowerCase(); }

    /** Decodes a query string into a map (last value wins). */
    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
            m.put(dec(k), dec(v));
        }
        return m;
    }

    /** Lenient URL decoding (the app sends some values, such as reasons, unencoded). */
    static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
        catch (IllegalArgumentException e) { return s; }
    }
}
