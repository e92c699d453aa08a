/*
 * Stand-in server for the app's "Janus" server (test code, not part of the app).
 * CoreApi: start-up, login, session, user, localization, settings, push registration,
 * notifications, performed actions and the parking tree. Each reply is computed from the
 * in-memory data set (Data, from the one seed file) and the request; no canned answers; it
 * commands no devices. The licence answer (user/tenant/limitations) always refuses.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.server.Api.*;

final class CoreApi {
    private CoreApi() { }

    static void register(Api api) {
        // ---- open (no token)
        api.open("GET", "mobile/hello", r -> ok());
        api.open("GET", "version", r -> item(null, str(r.d.obj("tenantSettings"), "version")));
        api.open("GET", "localization/cultures", r -> items("culture", r.d.where("cultures", c -> true)));
        api.open("GET", "mobile/localization/resource/login/android/get", r -> resources(r.d, culture(r.d, r.L("cultureId")), "login"));
        api.open("POST", "user/login", CoreApi::login);

        // ---- session and user
        api.on("GET", "user/get", r -> item("user", without(r.user, "password", "sip")));
        api.on("GET", "user/culture", r -> item("culture", culture(r.d, lngOrNull(r.user, "cultureId"))));
        api.on("GET", "mobile/localization/resource/android", r -> resources(r.d, culture(r.d, lngOrNull(r.user, "cultureId")), "app"));
        api.on("GET", "mobile/localization/resource/android/get", r -> resources(r.d, culture(r.d, r.L("cultureId") != null ? r.L("cultureId") : lngOrNull(r.user, "cultureId")), "app"));
        api.on("GET", "user/tenant/limitations", r -> item("userLimitations", o("isMobileEnabled", false, "isHandheldCashierEnabled", false)));
        api.on("GET|POST", "user/logout", r -> { r.d.endSession(r.token); return ok(); });
        api.on("*", "user/modify", CoreApi::modifyUser);
        api.on("GET", "pbx/config", r -> {
            List<JsonObject> l = new ArrayList<>();
            JsonObject sip = r.user.getAsJsonObject("sip");
            if (sip != null) {
                l.add(o("property", o("name", "janus.pbx.cred.impi", "value", str(sip, "impi"))));
                l.add(o("property", o("name", "janus.pbx.cred.password", "value", str(sip, "password"))));
            }
            for (Map.Entry<String, JsonElement> e : r.d.obj("pbx").entrySet())
                if (e.getKey().startsWith("janus.")) l.add(o("property", o("name", e.getKey(), "value", e.getValue().getAsString())));
            return items(null, l);
        });
        api.on("GET", "tenant/allsettings", r -> items("property", List.of(tenant(r.d))));
        api.on("GET", "tenant/uisettings", r -> items("property", List.of(tenant(r.d))));
        api.on("GET", "setting/specific/get", r -> {
            JsonObject byType = r.d.obj("specificSettings").getAsJsonObject(r.s("type", "web-ui"));
            List<JsonObject> l = new ArrayList<>();
            if (byType != null) for (Map.Entry<String, JsonElement> e : byType.entrySet())
                l.add(o("setting", o("code", e.getKey(), "value", e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : GSON.toJson(e.getValue()))));
            return items(null, l);
        });
        api.on("GET", "managementsystem/settings/get", r -> items("managementsystemproperty",
                copies(r.d.where("managementSystemProperties", p -> r.L("managementSystemId") == null || eq(p, "managementSystemId", r.L("managementSystemId"))))));

        // ---- push registration of this handheld
        api.on("GET", "mobile/device/gcm/projectnumber", r -> item("projectnumber", o("value", str(r.d.obj("tenantSettings"), "pushProjectNumber"))));
        api.on("POST|PUT", "mobile/device/register/android", r -> {
            String id = r.s("identifier");
            if (id == null) throw new Fail("janus.error.invalidData", "identifier is required");
            JsonObject dev = r.d.find("mobileDevices", "identifier", id);
            if (dev == null) { dev = new JsonObject(); r.d.list("mobileDevices").add(dev); }
            for (String k : new String[]{"identifier", "operatingSystem", "janusVersion", "pushNotificationServiceToken", "deviceGmt"}) dev.addProperty(k, r.s(k));
            dev.addProperty("username", r.username());
            dev.addProperty("registeredAt", Data.now());
            return ok();
        });
        api.on("POST|PUT|DELETE", "mobile/device/unregister/android", r -> {
            JsonObject dev = r.d.find("mobileDevices", "identifier", r.s("identifier"));
            if (dev != null) r.d.remove("mobileDevices", dev);
            return ok();
        });

        // ---- notifications and performed actions
        api.on("PUT|POST", "notification/markasread", r -> { markRead(r, List.of(r.l("notificationId"))); return ok(); });
        api.on("PUT|POST", "notification/markmanyasread", r -> {
            List<Long> ids = new ArrayList<>();
            JsonElement b = r.json();
            if (b.isJsonArray()) for (JsonElement e : b.getAsJsonArray()) ids.add(e.getAsLong());
            else if (b.isJsonObject() && b.getAsJsonObject().has("ids")) for (JsonElement e : b.getAsJsonObject().getAsJsonArray("ids")) ids.add(e.getAsLong());
            markRead(r, ids);
            return ok();
        });
        api.on("POST|PUT", "action/forceCompleted", r -> {
            JsonObject a = r.d.byId("performedActions", r.l("actionPerformedId"));
            if (a == null) throw new Fail("janus.error.notFound", "no performed action " + r.s("actionPerformedId"));
            a.addProperty("status", "force_completed");
            a.addProperty("timestamp", Data.now());
            r.d.live("performed_action_manager", "status_update", copy(a));
            return ok();
        });

        // ---- parking tree
        api.on("GET", "virtualparking/get", r -> item("virtualparkings", o("virtualParkings", tree(r.d))));
        api.on("GET", "virtualparking/get/originaltree", r -> item("virtualparkings", o("virtualParkings", tree(r.d))));
        api.on("GET", "user/virtualparking/filter/get/user", r -> items("userVirtualParkingFilter",
                copies(r.d.where("userVirtualParkingFilters", f -> eq(f, "userId", r.userId())))));
    }

    // ---------------------------------------------------------------- login

    private static Object login(Req r) {
        JsonObject b = r.obj();
        String username = str(b, "username"), password = str(b, "password");
        JsonObject u = username == null ? null : r.d.user(username);
        if (u == null || !String.valueOf(str(u, "password")).equals(password))
            throw new Fail("janus.error.invalidCredentials", "invalid username or password");
        if (r.d.liveSession(str(u, "username")) != null && !bool(b, "force"))
            throw new Fail("janus.error.forcelogin", "the user is already logged in");
        Data.Session s = r.d.newSession(str(u, "username"));
        JsonObject login = o("isPasswordExpired", false, "autoLoginPbx", bool(r.d.obj("pbx"), "autoLogin"),
                "token", o("value", s.token(), "tokenValidity", s.validUntil()));
        return item("loginrequest", login);
    }

    private static Object modifyUser(Req r) {
        JsonObject body = r.obj();
        for (String k : new String[]{"email", "firstName", "lastName", "cultureId"}) {
            String v = r.s(k) != null ? r.s(k) : str(body, k);
            if (v == null) continue;
            if (k.equals("cultureId")) {
                long id = Long.parseLong(v);
                if (r.d.byId("cultures", id) == null) throw new Fail("janus.error.invalidData", "no culture " + id);
                r.user.addProperty(k, id);
            } else r.user.addProperty(k, v);
        }
        return item("user", without(r.user, "password", "sip"));
    }

    // ---------------------------------------------------------------- helpers

    /** The culture with that id, else the first one (the default). */
    static JsonObject culture(Data d, Long id) {
        JsonObject c = id == null ? null : d.byId("cultures", id);
        return c != null ? c : d.list("cultures").get(0).getAsJsonObject();
    }

    /** items:[{localizedresource:{id, code, value}}] of one culture and one set ("login" or "app"). */
    private static JsonObject resources(Data d, JsonObject culture, String set) {
        String code = str(culture, "code");
        JsonObject all = d.obj("localization").getAsJsonObject(code);
        JsonObject res = all == null ? null : all.getAsJsonObject(set);
        List<JsonObject> l = new ArrayList<>();
        long id = lng(culture, "id") * 10000 + (set.equals("login") ? 0 : 5000);
        if (res != null) for (Map.Entry<String, JsonElement> e : res.entrySet())
            l.add(o("id", ++id, "code", e.getKey(), "value", e.getValue().getAsString()));
        return items("localizedresource", l);
    }

    /** {name:"TENANT", value:{...}}: the tenant settings the app reads (string values). */
    private static JsonObject tenant(Data d) {
        JsonObject v = new JsonObject();
        for (Map.Entry<String, JsonElement> e : d.obj("tenantSettings").getAsJsonObject("values").entrySet())
            v.addProperty(e.getKey(), e.getValue().getAsString());
        return o("name", "TENANT", "value", v);
    }

    private static void markRead(Req r, List<Long> ids) {
        for (long id : ids) {
            JsonObject n = r.d.byId("notifications", id);
            if (n == null || !eq(n, "userId", r.userId())) throw new Fail("janus.error.notFound", "no notification " + id);
            n.addProperty("status", "read");
        }
        r.d.live("notification_manager", "unread_count", o("count", unread(r.d, r.userId()), "_userId", r.userId()));
    }

    static int unread(Data d, long userId) {
        return d.where("notifications", n -> eq(n, "userId", userId) && !eq(n, "status", "read")).size();
    }

    /**
     * The virtual parkings as the app reads them (model.VirtualParking{nodes}): a copy of the seed
     * tree in which every node carries eventParkingRunning computed from the running events.
     */
    static JsonArray tree(Data d) {
        JsonArray vps = d.list("virtualParkings").deepCopy();
        for (JsonElement vp : vps)
            for (JsonElement ne : vp.getAsJsonObject().getAsJsonArray("nodes")) {
                JsonObject n = ne.getAsJsonObject();
                JsonArray running = new JsonArray();
                for (JsonObject ev : d.where("eventParkings", e -> bool(e, "running") && eq(e, "virtualParkingId", lng(n, "id"))))
                    running.add(o("name", str(ev, "name"), "eventParkingId", lng(ev, "eventParkingId"), "uuid", str(ev, "uuid"),
                            "displayDescription", str(ev, "displayDescription"), "flatFee", ev.get("flatFee"), "duration", ev.get("duration"),
                            "startTime", ev.get("startedAt"), "virtualParkingId", lng(n, "id")));
                n.add("eventParkingRunning", running);
            }
        return vps;
    }

    /** Every node of the tree (the seed objects themselves). */
    static List<JsonObject> nodes(Data d) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement vp : d.list("virtualParkings")) for (JsonElement n : vp.getAsJsonObject().getAsJsonArray("nodes")) l.add(n.getAsJsonObject());
        return l;
    }

    static JsonObject node(Data d, long id) { for (JsonObject n : nodes(d)) if (lng(n, "id") == id) return n; return null; }

    /** Every device of the tree (the seed objects), each under its node's "devices". */
    static List<JsonObject> devices(Data d) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject n : nodes(d)) if (n.has("devices")) for (JsonElement e : n.getAsJsonArray("devices")) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject device(Data d, long id) { for (JsonObject x : devices(d)) if (lng(x, "id") == id) return x; return null; }

    /** The node that holds a device, or null. */
    static JsonObject nodeOfDevice(Data d, long deviceId) {
        for (JsonObject n : nodes(d)) if (n.has("devices")) for (JsonElement e : n.getAsJsonArray("devices")) if (lng(e.getAsJsonObject(), "id") == deviceId) return n;
        return null;
    }

    /** The management system id of a node or device (query values may be null). */
    static long msOf(Data d, Long vpId, Long deviceId) {
        JsonObject x = deviceId != null ? device(d, deviceId) : null;
        if (x == null && vpId != null) x = node(d, vpId);
        return x == null ? 1 : lng(x, "managementSystemId");
    }
}
