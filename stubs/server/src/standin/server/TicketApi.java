/*
 * Stand-in server for the app's "Janus" server (test code, not part of the app).
 * TicketApi: alarm tickets (list, search, detail, status change) and congress tickets (anonymous
 * virtual cards: search, product profiles, e-mail request). Each reply is computed from the
 * in-memory data set (Data, from the one seed file) and the request; no canned answers; it
 * commands no devices. An e-mail request is only recorded (collection "congressEmails", with the
 * text that would be sent); no mail leaves the stand-in.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.server.Api.*;

final class TicketApi {
    private TicketApi() { }

    static void register(Api api) {
        // ---- alarm tickets
        api.on("GET", "alarmticket/get/alarmtickets", r -> page(r, null, copies(Data.sortDesc(r.d.where("alarmTickets", x -> true), "timestamp"))));
        api.on("GET", "alarmticket/search/tickets/changestatus", r -> {
            Long vp = r.L("virtualParkingId"), start = r.L("dateStart"), end = r.L("dateEnd");
            String card = r.s("cardIdentifier");
            List<JsonObject> l = r.d.where("alarmTickets", t -> (vp == null || CardApi.under(r.d, lngOrNull(t, "virtualParkingId"), vp))
                    && (start == null || lng(t, "timestamp") >= start) && (end == null || lng(t, "timestamp") <= end)
                    && (card == null || card.isBlank() || lc(str(t, "identifier")).contains(card.toLowerCase())));
            return items("alarmTicket", copies(Data.sortDesc(l, "timestamp")));
        });
        api.on("GET", "alarmticket/get", r -> item("alarmTicket", copy(alarmTicket(r.d, r.l("alarmTicketId")))));
        api.on("POST|PUT", "alarmticket/change/status", r -> {
            JsonObject b = r.obj();
            if (!b.has("status") || b.get("status").isJsonNull()) throw new Fail("janus.error.invalidData", "status is required");
            boolean active = b.get("status").getAsBoolean();
            List<JsonObject> tickets = new ArrayList<>();
            if (b.has("alarmTicketIds") && b.get("alarmTicketIds").isJsonArray())
                for (JsonElement e : b.getAsJsonArray("alarmTicketIds")) tickets.add(alarmTicket(r.d, e.getAsLong()));
            if (tickets.isEmpty()) throw new Fail("janus.error.invalidData", "alarmTicketIds is required");
            for (JsonObject t : tickets) {
                t.addProperty("status", active);
                t.addProperty("changedBy", r.username());
                t.addProperty("changedAt", Data.now());
                MonitorApi.log(r, "custom", lngOrNull(t, "virtualParkingId"), null, o("alarmTicket", lng(t, "id"), "active", active));
            }
            return ok();
        });

        // ---- congress tickets
        api.on("POST", "card/virtualcard/anonymouscard/get", r -> {
            JsonObject b = r.obj();
            String profile = str(b, "productProfileId"), status = str(b, "cardStatus"), info = lc(str(b, "additionalInfo"));
            List<JsonObject> l = r.d.where("anonymousCards", c -> (profile == null || profile.isBlank() || eq(c, "productProfileId", profile))
                    && (status == null || status.isBlank() || status.equalsIgnoreCase(str(c, "status")))
                    && (info.isEmpty() || lc(str(c, "additionalInformation")).contains(info)));
            return page(r, null, copies(l));
        });
        api.on("GET", "product/profiles/all", r -> items("profile", copies(r.d.where("productProfiles", x -> true))));
        api.on("POST", "card/virtualcard/anonymouscard/send/email", r -> {
            String email = r.s("email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("janus.error.invalidData", "invalid e-mail address " + email);
            JsonObject culture = r.d.byId("cultures", r.l("cultureId"));
            if (culture == null) throw new Fail("janus.error.invalidData", "no culture " + r.s("cultureId"));
            JsonObject b = r.obj();
            JsonArray ids = b.has("cardIds") && b.get("cardIds").isJsonArray() ? b.getAsJsonArray("cardIds") : new JsonArray();
            if (ids.isEmpty()) throw new Fail("janus.error.invalidData", "cardIds is required");
            StringBuilder text = new StringBuilder();
            for (JsonElement e : ids) {
                JsonObject c = r.d.byId("anonymousCards", e.getAsLong());
                if (c == null) throw new Fail("janus.error.transient.notFound", "no congress ticket " + e.getAsLong());
                text.append(str(c, "identifier")).append(" (").append(str(c, "productProfileName")).append(")\n");
            }
            r.d.list("congressEmails").add(o("id", r.d.nextId("congressEmails"), "email", email, "cultureId", lng(culture, "id"), "culture", str(culture, "code"),
                    "cardIds", ids.deepCopy(), "username", r.username(), "timestamp", Data.now(), "text", text.toString(), "sent", false));
            return ok();
        });

        // ---- report favourites (per user)
        api.on("GET", "jasperreporting/favorite", r -> item("UserFavourite", favourite(r)));
        api.on("POST", "jasperreporting/favorite/insert", r -> {
            JsonObject f = favourite(r);
            JsonArray values = new JsonArray();
            JsonObject b = r.obj();
            int i = 0;
            if (b.has("complexValue") && b.get("complexValue").isJsonArray())
                for (JsonElement e : b.getAsJsonArray("complexValue")) {
                    JsonObject v = e.getAsJsonObject();
                    JsonObject tpl = r.d.find("reportTemplates", "uri", str(v, "uri"));
                    values.add(o("exists", tpl != null, "id", ++i, "isReportView", false, "name", str(v, "name"), "templateId", tpl == null ? null : tpl.get("templateId"),
                            "type", str(v, "type"), "uri", str(v, "uri")));
                }
            JsonObject stored = r.d.find("favourites", "userId", r.userId());
            stored.add("complexValues", values);
            return item("UserFavourite", copy(stored));
        });
    }

    private static JsonObject alarmTicket(Data d, long id) {
        JsonObject t = d.byId("alarmTickets", id);
        if (t == null) throw new Fail("janus.error.notFound", "no alarm ticket " + id);
        return t;
    }

    private static JsonObject favourite(Req r) {
        JsonObject f = r.d.find("favourites", "userId", r.userId());
        if (f == null) {
            f = o("id", r.d.nextId("favourites"), "userId", r.userId(), "favouriteType", "report", "complexValues", new JsonArray());
            r.d.list("favourites").add(f);
        }
        return copy(f);
    }
}
