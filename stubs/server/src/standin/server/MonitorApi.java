/*
 * Stand-in server for the app's "Janus" server (test code, not part of the app).
 * MonitorApi: monitoring endpoints - actions and their parameters, performed actions, alarms (take
 * in care, clear all, older messages), counters, grace time, parking events, operator log messages,
 * custom-action limits - and the journal computed for the live socket. Each reply is computed from
 * the in-memory data set (Data, from the one seed file) and the request; no canned answers; it
 * commands no devices: performing an action only records it (status running, then completed after
 * tenantSettings.actionCompletionMs, unless force-completed first).
 * Every state change is written to the operator log (collection "logs") and sent to the websocket
 * clients (message_updated, alarm_counter_update, counter_updated, status_update, new_item).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static standin.server.Api.*;

final class MonitorApi {
    private MonitorApi() { }

    private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "stand-in-actions"); t.setDaemon(true); return t; });
    private static final Set<String> EVENTS = Set.of("force_action_completion", "perform_action", "device_created", "device_deactivated", "device_updated",
            "message_force_clear", "message_take_in_care", "update_performed_action_status", "set_device_status", "message_force_clear_all",
            "set_virtual_parking_status", "entrance", "exit", "payment", "cashier", "custom", "validation");

    static void register(Api api) {
        // ---- actions
        api.on("GET", "action/virtualparking", r -> items("action", actionsOf(r.d, r.l("virtualParkingId"), null)));
        api.on("GET", "action/device", r -> items("action", actionsOf(r.d, null, r.l("deviceId"))));
        api.on("GET", "action/parameters", r -> {
            JsonObject a = action(r.d, r.l("actionId"));
            return items("actionParameter", copies(filter(a.getAsJsonArray("parameters"), x -> true)));
        });
        api.on("POST", "action/performAsync", r -> item("ActionPerformed", perform(r, action(r.d, r.l("actionId")), r.L("virtualParkingId"), r.L("deviceId"), r.s("reason"), r.obj())));
        api.on("GET", "action/customAction/limit", r -> {
            JsonObject l = r.d.find("customActionLimits", "virtualParkingId", r.l("virtualParkingId"));
            if (l == null) l = o("hasCustomAmount", false, "hasDeletePresence", false, "hasActualImageManagement", false, "hasOnlyLiveCorrection", false,
                    "useUserCategory", false, "hasFacilityCode", false, "recipetCopyNodesEnable", new JsonArray());
            return item("CustomActionLimit", without(l, "virtualParkingId"));
        });

        // ---- alarms and messages
        api.on("GET", "alarm/takeincare/detail", r -> {
            JsonObject m = message(r.d, r.l("alarmId"));
            List<JsonObject> acts = lngOrNull(m, "deviceId") != null ? actionsOf(r.d, null, lng(m, "deviceId")) : actionsOf(r.d, lng(m, "virtualParkingId"), null);
            return item("takeincaredetail", o("operationType", str(m, "takeInCareType") == null ? "do_nothing" : str(m, "takeInCareType"), "actions", json(acts)));
        });
        api.on("PUT|POST", "alarm/takeincare", MonitorApi::takeInCare);
        api.on("PUT|POST", "alarm/forceclear/all", r -> {
            String reason = r.s("reason");
            if (reason == null || reason.isBlank()) throw new Fail("janus.error.invalidData", "a reason is required");
            Long vp = r.L("virtualParkingId"), dev = r.L("deviceId");
            if (vp == null && dev == null) throw new Fail("janus.error.invalidData", "virtualParkingId or deviceId is required");
            int n = 0;
            for (JsonObject m : r.d.where("messages", m -> eq(m, "alarmType", "alarm") && (dev != null ? eq(m, "deviceId", dev) : eq(m, "virtualParkingId", vp)))) {
                clear(m, r, reason);
                n++;
            }
            log(r, "message_force_clear_all", vp, dev, o("reason", reason, "cleared", n));
            alarmCounters(r.d);
            return ok();
        });
        api.on("GET", "message/alarms/older", r -> {
            Long from = r.L("from");
            JsonObject ref = from == null ? null : r.d.byId("messages", from);
            long limit = ref != null ? lng(ref, "timestamp") : from != null ? from : Long.MAX_VALUE;
            List<JsonObject> l = Data.sortDesc(r.d.where("messages", m -> eq(m, "alarmType", "alarm") && lng(m, "timestamp") < limit), "timestamp");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : l.subList(0, Math.min(r.i("pageSize", 20), l.size()))) out.add(without(m, "takeInCareType"));
            return items("message", out);
        });
        api.on("POST", "message/operator/send", r -> {
            JsonObject b = r.obj();
            String text = str(b, "messageText");
            if (text == null || text.isBlank()) throw new Fail("janus.error.invalidData", "messageText is required");
            Long vp = lngOrNull(b, "virtualParkingId"), dev = lngOrNull(b, "deviceId");
            if (dev != null && dev == 0) dev = null;
            long ms = lngOrNull(b, "managementSystemId") != null ? lng(b, "managementSystemId") : CoreApi.msOf(r.d, vp, dev);
            long now = Data.now(), id = r.d.nextId("messages");
            JsonObject m = o("id", id, "managementSystemId", ms, "qualifier", "operator." + id, "alarmType", "not_an_alarm", "priority", "low", "status", "normal",
                    "deviceId", dev, "virtualParkingId", vp, "subDeviceId", null, "message", text, "additionalInformation", "Operator " + r.username(),
                    "mediaUrl", null, "happenedAt", null, "takenInCareByType", null, "takenInCareByUsername", null, "takenInCareByUserId", null,
                    "takenInCareByTimestamp", null, "takenInCareByLocalGmt", null, "managementSystemMessageId", 0, "updateTimestamp", now, "type", "log",
                    "countGroup", 1, "minGroupTimestamp", now, "maxGroupTimestamp", now, "alarmGroupId", null, "isNotifiable", false,
                    "timestamp", now, "localGmt", 60, "managementSystemGmt", 60, "takeInCareType", "do_nothing");
            r.d.list("messages").add(m);
            r.d.list("operatorMessages").add(o("messageId", id, "username", r.username(), "virtualParkingId", vp, "deviceId", dev, "managementSystemId", ms, "messageText", text, "timestamp", now));
            r.d.live("message_manager", "new_message", copy(m));
            log(r, "custom", vp, dev, o("operatorMessage", text));
            return ok();
        });

        // ---- counters
        api.on("GET", "counter/get/updatable", r -> items("counter", copies(r.d.where("counters", c -> bool(c, "isCanChangeCounters")
                && (r.L("managementSystemId") == null || eq(c, "managementSystemId", r.L("managementSystemId")))))));
        api.on("GET", "counter/get/calculated", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject ms : r.d.where("managementSystems", x -> true))
                l.add(o("property", o("name", "counters." + lng(ms, "id"), "value", json(copies(r.d.where("counters", c -> eq(c, "managementSystemId", lng(ms, "id"))))))));
            return items(null, l);
        });
        api.on("GET", "counter/supportCounterAdjustement", r -> {
            JsonObject ms = r.d.byId("managementSystems", CoreApi.msOf(r.d, r.l("virtualParkingId"), null));
            JsonObject res = ok();
            res.addProperty("is", ms != null && bool(ms, "supportsCounterAdjustment"));
            return res;
        });
        api.on("*", "counter/update", MonitorApi::updateCounter);

        // ---- grace time
        api.on("GET", "virtualparking/gracetime/values", r -> items(null, elements(grace(r.d, r.l("virtualParkingId")).getAsJsonArray("values").deepCopy())));
        api.on("GET", "virtualparking/gracetime", r -> {
            JsonObject g = grace(r.d, r.l("virtualParkingId"));
            String cur = str(g, "current");
            return item(null, o(cur, g.getAsJsonObject("minutes").get(cur)));
        });
        api.on("PUT|POST", "virtualparking/gracetime/update", r -> {
            long vp = r.l("virtualParkingId");
            JsonObject g = grace(r.d, vp);
            String type = str(r.obj(), "type");
            if (type == null || !json(g.getAsJsonArray("values")).toString().contains("\"" + type + "\"")) throw new Fail("janus.error.invalidData", "unknown grace time " + type);
            g.addProperty("current", type);
            JsonObject node = CoreApi.node(r.d, vp);
            if (node != null) {
                node.addProperty("isGraceTimeChanged", !type.equals(g.getAsJsonArray("values").get(0).getAsString()));
                r.d.live("virtualParking", "virtual_parking_updated", without(node, "devices"));
            }
            log(r, "set_virtual_parking_status", vp, null, o("graceTime", type, "reason", r.s("reason")));
            return ok();
        });

        // ---- parking events
        api.on("GET", "eventparking/event/getByVp", r -> items("EventParking", eventList(r.d, r.l("virtualParkingId"))));
        api.on("GET", "eventparking/event/getLimitations", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject n : CoreApi.nodes(r.d))
                if ("parking".equals(str(n, "type")) || "area".equals(str(n, "type")))
                    l.add(o("virtualParkingId", lng(n, "id"), "managementSystemId", lng(n, "managementSystemId"), "hasEventParking", !eventList(r.d, lng(n, "id")).isEmpty()));
            return items("EventParkingLimitations", l);
        });
        api.on("PUT|POST", "eventparking/event/start", r -> {
            JsonObject ev = event(r.d, r.l("eventParkingId"));
            if (bool(ev, "running")) throw new Fail("janus.error.notUpdatable", str(ev, "name") + " is already running");
            if (r.L("flatFee") != null) ev.addProperty("flatFee", r.l("flatFee"));
            if (r.s("displayDescription") != null) ev.addProperty("displayDescription", r.s("displayDescription"));
            ev.add("duration", r.L("duration") == null ? null : json(r.l("duration")));
            ev.addProperty("running", true);
            ev.addProperty("startedAt", Data.now());
            log(r, "custom", lng(ev, "virtualParkingId"), null, o("eventStarted", str(ev, "name"), "flatFee", ev.get("flatFee")));
            return items(null, List.of(ok()));
        });
        api.on("PUT|POST", "eventparking/event/stop", r -> {
            JsonObject ev = event(r.d, r.l("eventParkingId"));
            if (!bool(ev, "running")) throw new Fail("janus.error.notUpdatable", str(ev, "name") + " is not running");
            ev.addProperty("running", false);
            ev.addProperty("stoppedAt", Data.now());
            log(r, "custom", lng(ev, "virtualParkingId"), null, o("eventStopped", str(ev, "name")));
            return items(null, List.of(ok()));
        });
    }

    // ---------------------------------------------------------------- actions

    private static JsonObject action(Data d, long id) {
        JsonObject a = d.byId("actions", id);
        if (a == null) throw new Fail("janus.error.notFound", "no action " + id);
        return a;
    }

    /** Actions of a node (those with no device) or of a device, without their parameters. */
    static List<JsonObject> actionsOf(Data d, Long vp, Long dev) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : d.where("actions", a -> dev != null ? eq(a, "deviceId", dev) : eq(a, "virtualParkingId", vp) && eq(a, "deviceId", null)))
            l.add(without(a, "parameters"));
        return l;
    }

    /** Records a performed action (running, completed later) and returns it. */
    static JsonObject perform(Req r, JsonObject a, Long vp, Long dev, String reason, JsonObject params) {
        if (bool(a, "isNeedReason") && (reason == null || reason.isBlank())) throw new Fail("janus.error.invalidData", "a reason is required for " + str(a, "name"));
        if (dev == null && str(a, "deviceId") != null) dev = Long.valueOf(str(a, "deviceId"));
        if (vp == null && str(a, "virtualParkingId") != null) vp = Long.valueOf(str(a, "virtualParkingId"));
        StringBuilder detail = new StringBuilder();
        JsonObject target = dev != null ? CoreApi.device(r.d, dev) : vp != null ? CoreApi.node(r.d, vp) : null;
        if (target != null) detail.append(str(target, "name"));
        for (JsonElement pe : a.getAsJsonArray("parameters")) {
            JsonObject p = pe.getAsJsonObject();
            String key = str(p, "identifier"), pid = String.valueOf(lng(p, "id"));
            // the app sends the values keyed by parameter id (AlarmDetailsDialog.setExecuteButton)
            JsonElement v = params.has(pid) ? params.get(pid) : params.has(key) ? params.get(key) : params.get(str(p, "name"));
            if (v == null || v.isJsonNull() || v.getAsString().isBlank()) throw new Fail("janus.error.invalidData", "parameter " + key + " is required");
            if (lc(str(p, "parameterType")).startsWith("integer")) {
                try { Long.parseLong(v.getAsString().trim()); } catch (NumberFormatException e) { throw new Fail("janus.error.invalidData", "parameter " + key + " must be a number"); }
            }
            detail.append(detail.length() > 0 ? ", " : "").append(key).append('=').append(v.getAsString());
        }
        long now = Data.now();
        JsonObject pa = o("id", r.d.nextId("performedActions"), "name", str(a, "name"), "detail", detail.toString(), "status", "running", "isNotifiable", true,
                "deviceId", dev, "virtualParkingId", vp, "userId", r.userId(), "timestamp", now, "localGmt", 60, "managementSystemGmt", 60,
                "actionId", lng(a, "id"), "reason", reason, "parameters", params);
        r.d.list("performedActions").add(pa);
        r.d.live("performed_action_manager", "status_update", without(pa, "parameters", "reason", "actionId"));
        log(r, "perform_action", vp, dev, o("name", str(a, "name"), "actionId", lng(a, "id"), "reason", reason, "parameters", params));
        long delay = lngOrNull(r.d.obj("tenantSettings"), "actionCompletionMs") != null ? lng(r.d.obj("tenantSettings"), "actionCompletionMs") : 2000;
        Data d = r.d;
        if (delay > 0) LATER.schedule(() -> {
            synchronized (d) {
                if (!eq(pa, "status", "running")) return;
                pa.addProperty("status", "completed");
                pa.addProperty("timestamp", Data.now());
                d.live("performed_action_manager", "status_update", without(pa, "parameters", "reason", "actionId"));
            }
        }, delay, TimeUnit.MILLISECONDS);
        return without(pa, "parameters", "reason", "actionId");
    }

    // ---------------------------------------------------------------- alarms

    private static JsonObject message(Data d, long id) {
        JsonObject m = d.byId("messages", id);
        if (m == null) throw new Fail("janus.error.notFound", "no alarm " + id);
        return m;
    }

    private static Object takeInCare(Req r) {
        JsonObject m = message(r.d, r.l("alarmId"));
        if (!eq(m, "alarmType", "alarm")) throw new Fail("janus.error.notUpdatable", "message " + lng(m, "id") + " is not an active alarm");
        String type = str(m, "takeInCareType") == null ? "do_nothing" : str(m, "takeInCareType"), reason = r.s("reason");
        if (type.contains("reason") && (reason == null || reason.isBlank())) throw new Fail("janus.error.invalidData", "a reason is required");
        if (type.equals("action_requested")) {
            if (r.L("actionId") == null) throw new Fail("janus.error.invalidData", "an action is required");
            perform(r, action(r.d, r.l("actionId")), lngOrNull(m, "virtualParkingId"), lngOrNull(m, "deviceId"), reason != null ? reason : "take in care", new JsonObject());
        }
        long now = Data.now();
        m.addProperty("takenInCareByType", type);
        m.addProperty("takenInCareByUsername", r.username());
        m.addProperty("takenInCareByUserId", r.userId());
        m.addProperty("takenInCareByTimestamp", now);
        m.addProperty("takenInCareByLocalGmt", 60);
        m.addProperty("updateTimestamp", now);
        if (reason != null) m.addProperty("additionalInformation", reason);
        if (type.startsWith("alarm_clearing")) clear(m, r, reason);
        else r.d.live("message_manager", "message_updated", copy(m));
        log(r, "message_take_in_care", lngOrNull(m, "virtualParkingId"), lngOrNull(m, "deviceId"), o("messageId", lng(m, "id"), "reason", reason));
        alarmCounters(r.d);
        return ok();
    }

    private static void clear(JsonObject m, Req r, String reason) {
        m.addProperty("alarmType", "cleared");
        m.addProperty("status", "normal");
        m.addProperty("updateTimestamp", Data.now());
        m.addProperty("clearedBy", r.username());
        if (reason != null) m.addProperty("clearReason", reason);
        r.d.live("message_manager", "message_updated", copy(m));
    }

    /** Sends the alarm counters of every node and device. */
    static void alarmCounters(Data d) {
        for (JsonObject ac : LiveSocket.alarmCounters(d)) d.live("alarmCounter", "alarm_counter_update", ac);
    }

    // ---------------------------------------------------------------- counters, grace time, events

    private static Object updateCounter(Req r) {
        JsonObject c = r.d.byId("counters", r.l("counterId"));
        if (c == null) throw new Fail("janus.error.notFound", "no counter " + r.s("counterId"));
        if (!bool(c, "isCanChangeCounters")) throw new Fail("janus.error.notUpdatable", "counter " + lng(c, "id") + " cannot be changed");
        String reason = r.s("reason");
        if (reason == null || reason.isBlank()) throw new Fail("janus.error.invalidData", "a reason is required");
        long v = r.l("actualValue"), old = lng(c, "actualValue");
        long nv = r.b("adjustement") ? old + v : v;
        if (nv < 0) throw new Fail("janus.error.invalidData", "a counter cannot be negative");
        long now = Data.now();
        c.addProperty("actualValue", nv);
        c.addProperty("updateTimestamp", now);
        c.addProperty("timestamp", now);
        r.d.live("counter_manager", "counter_updated", copy(c));
        log(r, "set_virtual_parking_status", lngOrNull(c, "virtualParkingId"), lngOrNull(c, "deviceId"),
                o("counter type", str(c, "type"), "counter identifier", lng(c, "id"), "oldValue", old, "newValue", nv, "reason", reason));
        return ok();
    }

    private static JsonObject grace(Data d, long vp) {
        JsonObject g = d.find("graceTimes", "virtualParkingId", vp);
        JsonObject node = CoreApi.node(d, vp);
        if (g == null || node == null || !bool(node, "isGraceTimeEnabled")) throw new Fail("janus.error.notFound", "no grace time for " + vp);
        return g;
    }

    private static JsonObject event(Data d, long id) {
        JsonObject ev = d.find("eventParkings", "eventParkingId", id);
        if (ev == null) throw new Fail("janus.error.notFound", "no event " + id);
        return ev;
    }

    private static List<JsonObject> eventList(Data d, long vp) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : d.where("eventParkings", e -> eq(e, "virtualParkingId", vp))) l.add(without(e, "running", "startedAt", "stoppedAt"));
        return l;
    }

    // ---------------------------------------------------------------- operator log and journal

    /** Adds an entry to the operator log (JournalLog shape) and sends it as a journal item. */
    static JsonObject log(Req r, String action, Long vp, Long dev, JsonObject detail) {
        JsonObject l = o("id", r.d.nextId("logs"), "action", action, "severity", "info", "result", "ok", "userId", r.userId(), "username", r.username(),
                "managementSystemId", vp == null && dev == null ? null : json(CoreApi.msOf(r.d, vp, dev)), "virtualParkingId", vp, "deviceId", dev,
                "subDeviceId", null, "ip", "127.0.0.1", "detail", GSON.toJson(detail), "timestamp", Data.now(), "localGmt", 60, "managementSystemGmt", 60);
        r.d.list("logs").add(l);
        r.d.live("journal_manager", "new_item", journalOfLog(l));
        return l;
    }

    private static JsonObject journalOfLog(JsonObject l) {
        return o("id", 1_000_000 + lng(l, "id"), "managementSystemId", l.get("managementSystemId"), "virtualParkingId", l.get("virtualParkingId"),
                "userId", l.get("userId"), "deviceId", l.get("deviceId"), "subDeviceId", l.get("subDeviceId"),
                "event", EVENTS.contains(str(l, "action")) ? str(l, "action") : null, "type", "log", "detail", str(l, "detail"), "logId", lng(l, "id"),
                "managementSystemLogId", null, "operationId", null, "plate", null, "journalDetails", null, "facilityCode", null,
                "timestamp", l.get("timestamp"), "localGmt", 60, "managementSystemGmt", 60);
    }

    /** The journal (model.Journal), newest first: operations, operator log and management-system log. */
    static List<JsonObject> journal(Data d) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject op : d.where("operations", x -> true))
            l.add(o("id", lng(op, "id"), "managementSystemId", op.get("managementSystemId"), "virtualParkingId", op.get("virtualParkingId"), "userId", null,
                    "deviceId", op.get("deviceId"), "subDeviceId", null, "event", str(op, "type"), "type", "operation", "detail", GSON.toJson(CardApi.details(op)),
                    "logId", null, "managementSystemLogId", null, "operationId", lng(op, "id"), "plate", op.get("plate"),
                    "journalDetails", CardApi.details(op), "facilityCode", op.get("facilityCode"), "timestamp", op.get("timestamp"), "localGmt", 60, "managementSystemGmt", 60));
        for (JsonObject lg : d.where("logs", x -> true)) l.add(journalOfLog(lg));
        for (JsonObject ml : d.where("msLogs", x -> true))
            l.add(o("id", 2_000_000 + lng(ml, "id"), "managementSystemId", ml.get("managementSystemId"), "virtualParkingId", ml.get("virtualParkingId"), "userId", null,
                    "deviceId", ml.get("deviceId"), "subDeviceId", ml.get("subDeviceId"), "event", EVENTS.contains(str(ml, "action")) ? str(ml, "action") : null,
                    "type", "management_system_log", "detail", str(ml, "detail"), "logId", null, "managementSystemLogId", lng(ml, "id"), "operationId", null,
                    "plate", null, "journalDetails", null, "facilityCode", null, "timestamp", ml.get("timestamp"), "localGmt", 60, "managementSystemGmt", 60));
        return Data.sortDesc(l, "timestamp");
    }
}
