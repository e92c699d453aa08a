/*
 * Stand-in server for the app's "Janus" server (test code, not part of the app).
 * LiveSocket: the websocket that the app's live-data page (assets/socket/index.html, through
 * socket/WebSocketAndroid and the jwebsocket stand-in) connects to. Every message is computed from
 * the in-memory data set (Data, from the one seed file) and the request; no canned answers; it
 * commands no devices.
 *
 * Transport: ws://host:PORT/ on the same port as HTTP (any path). Frames are JSON text, one
 * jwebsocket-style token per frame.
 *
 * Client -> server (fields not named are ignored; "utid" is echoed in the response):
 *   {"ns":"org.jwebsocket.plugins.system","type":"login","token":"<Janus token>","utid":1}
 *       also accepted: type "auth"; the token in the URL query (?authenticationToken=... or
 *       ?token=...); or "username"/"password" of a user who has a live session (joins that
 *       session). Until authenticated, only login and ping are answered.
 *   {"type":"hook","manager":"<manager>","op":"<op>","data":<object | JSON text | URL-encoded
 *    JSON text | null>,"hookId":"<id chosen by the page>","utid":2}
 *       ("operation" may stand for "op", "id" for "hookId")
 *   {"type":"ping","utid":3}
 * Server -> client:
 *   {"ns":"org.jwebsocket.plugins.system","type":"welcome","sourceId":"<n>","utid":0}   on connect
 *   {"type":"response","reqType":"<type>","utid":<n>,"code":0|-1,"msg":"ok"|"<why>"}  per request
 *   {"ns":"janus","type":"event","sender":"<sender>","event":"<event>","data":{...}}
 * The page relays each event to the app as
 *   AndroidBridge.onInvoke("action=event&sender=" + sender + "&event=" + event + "&data=" +
 *                          encodeURIComponent(JSON.stringify(data)))
 * which is what socket/AndroidBridge parses. Events (sender / event / data):
 *   connection / subscribed / {username}                      after a successful login, followed by
 *       alarm_counter_update for every node and device, counter_updated for every active counter
 *       and unread_count
 *   alarmCounter / alarm_counter_update / model.NodeAlarmCounter  (also after every alarm change)
 *   message_manager / new_message | message_updated | message_deleted / model.Message
 *   message_manager / new_not_real_time_message / model.Message  (node-detail hooks)
 *       Message.message is URL-encoded (the app URL-decodes it); deviceId, virtualParkingId and
 *       subDeviceId are always present (null when unset).
 *   notification_manager / unread_count / {count}
 *   notification_manager / new_notification / model.UserNotification
 *   performed_action_manager / status_update / model.ActionPerformed
 *   counter_manager / counter_updated / model.Counter
 *   journal_manager / new_item / model.Journal
 *   realtime_status_socket / status_update / {virtualParkingId, deviceId, managementSystemId,
 *       status:{deviceType, isBarrierOpen, isLoopAOn, ..., isOnline}}
 *   device / device_updated / model.Device
 *   hook / hook_done / {id:<hookId>, manager, op, count, ok[, error]}   ends every hook
 * Hooks: message_manager get_older_messages {from?, pageSize?} (new_message events),
 *   get_virtual_parking_messages / get_virtual_parking_alarms {virtualParkingId, from?},
 *   get_device_messages / get_device_alarms {deviceId, from?} (new_not_real_time_message events);
 *   notification_manager get_unread_count, get_older_notifications {from?};
 *   performed_action_manager get_older_uncompleted_actions {from?};
 *   journal_manager observe / unobserve {virtualParkingId, deviceId}, get_journal_for_observed_entity
 *   {id?, from?}; device_real_time_status_client subscribe / unsubscribe {virtualParkingId, deviceId,
 *   managementSystemId}. "from" is the smallest id the app holds (or, for messages, a timestamp).
 * StandInServer.push(manager, op, payload) sends any event to all authenticated clients.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import static standin.server.Api.*;

final class LiveSocket extends WebSocketServer {
    /** State of one connection. */
    private static final class Client {
        final long sourceId;
        volatile JsonObject user;
        final Set<String> journals = new LinkedHashSet<>(), statuses = new LinkedHashSet<>();
        Client(long id) { sourceId = id; }
    }

    private final Data data;
    private final CountDownLatch started = new CountDownLatch(1);
    private final AtomicLong ids = new AtomicLong();

    LiveSocket(InetSocketAddress addr, Data data) {
        super(addr);
        this.data = data;
        setReuseAddr(true);
        setConnectionLostTimeout(0);
    }

    void startAndWait() {
        start();
        try { if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("websocket did not start"); }
        catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    @Override public void onStart() { started.countDown(); }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake hs) {
        Client c = new Client(ids.incrementAndGet());
        conn.setAttachment(c);
        send(conn, o("ns", "org.jwebsocket.plugins.system", "type", "welcome", "vendor", "stand-in", "sourceId", String.valueOf(c.sourceId), "utid", 0));
        String rd = hs.getResourceDescriptor();
        int q = rd.indexOf('?');
        if (q >= 0) {
            Map<String, String> m = query(rd.substring(q + 1));
            String t = m.getOrDefault("authenticationToken", m.get("token"));
            if (t != null) login(conn, c, t);
        }
    }

    @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }

    @Override public void onError(WebSocket conn, Exception ex) { }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Client c = conn.getAttachment();
        JsonObject t;
        try { t = JsonParser.parseString(text).getAsJsonObject(); }
        catch (RuntimeException e) { send(conn, o("type", "response", "reqType", "unknown", "code", -1, "msg", "not a JSON token")); return; }
        String type = lc(str(t, "type"));
        JsonElement utid = t.has("utid") ? t.get("utid") : JsonNull.INSTANCE;
        switch (type) {
            case "login", "auth" -> {
                String tok = str(t, "token") != null ? str(t, "token") : str(t, "authenticationToken");
                if (tok == null && str(t, "username") != null) synchronized (data) {
                    // jwebsocket-style login with credentials: joins the user's live session
                    JsonObject u = data.user(str(t, "username"));
                    Data.Session s = u == null || !String.valueOf(str(u, "password")).equals(str(t, "password")) ? null : data.liveSession(str(u, "username"));
                    tok = s == null ? null : s.token();
                }
                boolean ok = login(conn, c, tok);
                send(conn, o("type", "response", "reqType", type, "utid", utid, "code", ok ? 0 : -1, "msg", ok ? "ok" : "unknown or expired token"));
            }
            case "ping" -> send(conn, o("type", "response", "reqType", "ping", "utid", utid, "code", 0, "msg", "pong"));
            default -> {
                if (c.user == null || data.userForToken(str(c.user, "_token")) == null) {
                    send(conn, o("type", "response", "reqType", type, "utid", utid, "code", -1, "msg", "not authenticated"));
                    return;
                }
                if (!type.equals("hook") && !t.has("manager")) {
                    send(conn, o("type", "response", "reqType", type, "utid", utid, "code", -1, "msg", "unknown token type"));
                    return;
                }
                send(conn, o("type", "response", "reqType", type, "utid", utid, "code", 0, "msg", "ok"));
                String op = str(t, "op") != null ? str(t, "op") : str(t, "operation");
                String hookId = str(t, "hookId") != null ? str(t, "hookId") : str(t, "id");
                hook(conn, c, str(t, "manager"), op, hookData(t.get("data")), hookId);
            }
        }
    }

    private boolean login(WebSocket conn, Client c, String token) {
        JsonObject u = data.userForToken(token);
        if (u == null) return false;
        JsonObject me = o("id", lng(u, "id"), "username", str(u, "username"), "_token", token);
        c.user = me;
        event(conn, "connection", "subscribed", o("username", str(u, "username")));
        synchronized (data) {
            for (JsonObject ac : alarmCounters()) event(conn, "alarmCounter", "alarm_counter_update", ac);
            for (JsonObject cnt : data.where("counters", x -> bool(x, "isActive"))) event(conn, "counter_manager", "counter_updated", copy(cnt));
            event(conn, "notification_manager", "unread_count", o("count", CoreApi.unread(data, lng(u, "id"))));
        }
        return true;
    }

    /** Hook data: an object, JSON text, URL-encoded JSON text, or nothing. */
    private static JsonObject hookData(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonObject();
        if (e.isJsonObject()) return e.getAsJsonObject();
        String s = e.getAsString();
        for (String cand : new String[]{s, URLDecoder.decode(s, StandardCharsets.UTF_8)}) {
            try { JsonElement p = JsonParser.parseString(cand); if (p.isJsonObject()) return p.getAsJsonObject(); }
            catch (RuntimeException ignored) { }
        }
        return new JsonObject();
    }

    // ---------------------------------------------------------------- hooks

    private void hook(WebSocket conn, Client c, String manager, String op, JsonObject d, String hookId) {
        int count = 0;
        String error = null;
        long uid = lng(c.user, "id");
        synchronized (data) {
            switch (manager + "/" + op) {
                case "message_manager/get_older_messages" -> {
                    for (JsonObject m : page(older(data.where("messages", x -> true), d), d)) { event(conn, "message_manager", "new_message", wireMessage(m)); count++; }
                }
                case "message_manager/get_virtual_parking_messages", "message_manager/get_virtual_parking_alarms",
                     "message_manager/get_device_messages", "message_manager/get_device_alarms" -> {
                    boolean alarms = op.endsWith("alarms");
                    Long vp = lngOrNull(d, "virtualParkingId"), dev = lngOrNull(d, "deviceId");
                    List<JsonObject> l = data.where("messages", m -> (!alarms || eq(m, "alarmType", "alarm"))
                            && (dev != null ? eq(m, "deviceId", dev) : vp != null && inNode(m, vp)));
                    for (JsonObject m : page(older(l, d), d)) { event(conn, "message_manager", "new_not_real_time_message", wireMessage(m)); count++; }
                }
                case "notification_manager/get_unread_count" -> event(conn, "notification_manager", "unread_count", o("count", CoreApi.unread(data, uid)));
                case "notification_manager/get_older_notifications" -> {
                    Long from = lngOrNull(d, "from");
                    List<JsonObject> l = Data.sortDesc(data.where("notifications", n -> eq(n, "userId", uid) && (from == null || lng(n, "id") < from)), "id");
                    for (JsonObject n : l.subList(0, Math.min(20, l.size()))) { event(conn, "notification_manager", "new_notification", copy(n)); count++; }
                }
                case "performed_action_manager/get_older_uncompleted_actions" -> {
                    Long from = lngOrNull(d, "from");
                    List<JsonObject> l = Data.sortDesc(data.where("performedActions", a -> eq(a, "status", "running") && (from == null || lng(a, "id") < from)), "id");
                    for (JsonObject a : l.subList(0, Math.min(20, l.size()))) { event(conn, "performed_action_manager", "status_update", copy(a)); count++; }
                }
                case "journal_manager/observe" -> c.journals.add(key(d));
                case "journal_manager/unobserve" -> c.journals.remove(key(d));
                case "journal_manager/get_journal_for_observed_entity" -> {
                    Long from = lngOrNull(d, "from");
                    List<JsonObject> l = new ArrayList<>();
                    for (JsonObject j : MonitorApi.journal(data))
                        if (observes(c, j) && (from == null || lng(j, "timestamp") < from)) l.add(j);
                    for (JsonObject j : l.subList(0, Math.min(20, l.size()))) { event(conn, "journal_manager", "new_item", j); count++; }
                }
                case "device_real_time_status_client/subscribe" -> {
                    c.statuses.add(key(d));
                    JsonObject st = status(data, lngOrNull(d, "virtualParkingId"), lngOrNull(d, "deviceId"));
                    if (st != null) { event(conn, "realtime_status_socket", "status_update", st); count++; }
                }
                case "device_real_time_status_client/unsubscribe" -> c.statuses.remove(key(d));
                default -> error = "unknown hook " + manager + "/" + op;
            }
        }
        JsonObject done = o("id", hookId, "manager", manager, "op", op, "count", count, "ok", error == null);
        if (error != null) done.addProperty("error", error);
        event(conn, "hook", "hook_done", done);
    }

    private static String key(JsonObject d) { return lngOrNull(d, "virtualParkingId") + "/" + lngOrNull(d, "deviceId"); }

    private static boolean observes(Client c, JsonObject j) {
        return c.journals.contains(lngOrNull(j, "virtualParkingId") + "/" + lngOrNull(j, "deviceId"))
                || c.journals.contains(lngOrNull(j, "virtualParkingId") + "/null");
    }

    /** Whether a message belongs to the node (itself or one of its devices). */
    private boolean inNode(JsonObject m, long vp) {
        if (eq(m, "virtualParkingId", vp)) return true;
        JsonObject n = CoreApi.node(data, vp);
        return n != null && str(n, "path") != null && lngOrNull(m, "virtualParkingId") != null
                && CoreApi.node(data, lng(m, "virtualParkingId")) != null
                && String.valueOf(str(CoreApi.node(data, lng(m, "virtualParkingId")), "path")).startsWith(str(n, "path"));
    }

    /** Messages older than d.from (a message id, else a timestamp), newest first. */
    private List<JsonObject> older(List<JsonObject> l, JsonObject d) {
        Long from = lngOrNull(d, "from");
        long limit = Long.MAX_VALUE;
        if (from != null) { JsonObject ref = data.byId("messages", from); limit = ref != null ? lng(ref, "timestamp") : from; }
        final long lim = limit;
        return Data.sortDesc(l.stream().filter(m -> lng(m, "timestamp") < lim).toList(), "timestamp");
    }

    private static List<JsonObject> page(List<JsonObject> l, JsonObject d) {
        int n = (int) Math.max(1, d.has("pageSize") && !d.get("pageSize").isJsonNull() ? lng(d, "pageSize") : 20);
        return l.subList(0, Math.min(n, l.size()));
    }

    // ---------------------------------------------------------------- computed payloads

    /** A message as the live page sends it: text URL-encoded, null keys present. */
    static JsonObject wireMessage(JsonObject m) {
        JsonObject w = without(m, "takeInCareType");
        w.addProperty("message", URLEncoder.encode(String.valueOf(str(m, "message")), StandardCharsets.UTF_8));
        for (String k : new String[]{"deviceId", "virtualParkingId", "subDeviceId"}) if (!w.has(k)) w.add(k, JsonNull.INSTANCE);
        return w;
    }

    /**
     * Active alarms by priority for every node and device (model.NodeAlarmCounter). A node counts
     * the alarms of its whole subtree, so the roots' counters give the app's status-bar total.
     */
    List<JsonObject> alarmCounters() { return alarmCounters(data); }

    static List<JsonObject> alarmCounters(Data d) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject n : CoreApi.nodes(d)) {
            l.add(count(d, lng(n, "managementSystemId"), lng(n, "id"), null));
            if (n.has("devices")) for (JsonElement e : n.getAsJsonArray("devices"))
                l.add(count(d, lng(n, "managementSystemId"), lng(n, "id"), lng(e.getAsJsonObject(), "id")));
        }
        return l;
    }

    static JsonObject count(Data d, long ms, long vp, Long dev) {
        long[] c = new long[3];
        JsonObject node = CoreApi.node(d, vp);
        String path = node == null ? null : str(node, "path");
        for (JsonObject m : d.where("messages", m -> eq(m, "alarmType", "alarm") && (dev != null
                ? eq(m, "virtualParkingId", vp) && eq(m, "deviceId", dev) : eq(m, "virtualParkingId", vp) || under(d, m, path)))) {
            String p = lc(str(m, "priority"));
            c[p.equals("high") ? 2 : p.equals("normal") ? 1 : 0]++;
        }
        return o("managementSystemId", ms, "virtualParkingId", vp, "deviceId", dev, "lowPriorityCount", c[0], "mediumPriorityCount", c[1], "highPriorityCount", c[2]);
    }

    /** Whether the message's node lies below the node with that path. */
    private static boolean under(Data d, JsonObject m, String path) {
        Long vp = lngOrNull(m, "virtualParkingId");
        JsonObject n = path == null || vp == null ? null : CoreApi.node(d, vp);
        return n != null && str(n, "path") != null && str(n, "path").startsWith(path);
    }

    /** Real-time status of a device (or node), computed from its flags. */
    static JsonObject status(Data d, Long vp, Long dev) {
        JsonObject x = dev != null ? CoreApi.device(d, dev) : vp != null ? CoreApi.node(d, vp) : null;
        if (x == null) return null;
        String type = "generic_device";
        int tid = (int) lng(x, "deviceTypeId");
        String[] names = {"", "access_station", "barrier", "counting_station", "entry_station", "entry_station_lpr", "exit_cachier_terminal",
                "exit_payment_station", "exit_station", "exit_station_lpr", "management_station", "manual_payment_station", "pass_by_station",
                "payment_station", "payment_station_rcu", "payment_station_rcu6", "ticket_dispenser"};
        if (tid > 0 && tid < names.length) type = names[tid];
        if (tid == 212) type = "handheld_cashier";
        boolean offline = bool(x, "isStationOffline");
        JsonObject s = o("deviceType", type, "isBarrierOpen", bool(x, "isOpened") || bool(x, "isBarrierPermanentlyUp"),
                "isLoopAOn", false, "isLoopBOn", false, "isLoopCOn", false, "isButtonPressed", false,
                "trafficLightStatus", offline ? "SWITCHED_OFF" : "GREEN", "ticketCounterLevel", "Full", "ticketCounter", 1200 - 7 * (dev == null ? 0 : dev % 100),
                "isDoorOpened", bool(x, "isDoorOpened"), "isOutOfService", !"in_service".equals(str(x, "status")), "isOnline", !offline);
        return o("virtualParkingId", dev != null ? lngOrNull(x, "virtualParkingId") : vp, "deviceId", dev, "managementSystemId", lng(x, "managementSystemId"), "status", s);
    }

    // ---------------------------------------------------------------- sending

    private void event(WebSocket conn, String sender, String ev, JsonElement d) {
        send(conn, o("ns", "janus", "type", "event", "sender", sender, "event", ev, "data", d));
    }

    private static void send(WebSocket conn, JsonObject t) {
        if (conn.isOpen()) conn.send(GSON.toJson(t));
    }

    /**
     * Sends an event to every authenticated client. A JsonObject payload holding "_userId" goes
     * only to that user's clients (the key is removed); messages are put in wire form.
     */
    void broadcast(String sender, String ev, Object payload) {
        JsonElement d = json(payload);
        Long onlyUser = null;
        if (d.isJsonObject() && d.getAsJsonObject().has("_userId")) {
            d = d.deepCopy();
            onlyUser = d.getAsJsonObject().remove("_userId").getAsLong();
        }
        if (sender.equals("message_manager") && d.isJsonObject() && d.getAsJsonObject().has("alarmType")) d = wireMessage(d.getAsJsonObject());
        for (WebSocket conn : getConnections()) {
            Client c = conn.getAttachment();
            if (c == null || c.user == null || (onlyUser != null && lng(c.user, "id") != onlyUser)) continue;
            if (sender.equals("journal_manager") && !observes(c, d.getAsJsonObject())) continue;
            event(conn, sender, ev, d);
        }
    }
}
