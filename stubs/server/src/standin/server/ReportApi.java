/*
 * Stand-in server for the app's "Janus" server (test code, not part of the app).
 * ReportApi: report groups, templates and their parameters (with dependent values), synchronous PDF
 * generation, asynchronous report runs that become stored reports, and the stored reports (list,
 * download, delete). Each reply is computed from the in-memory data set (Data, from the one seed
 * file) and the request; no canned answers; it commands no devices. Every PDF is written by Pdf
 * from the template, the parameter values and the current data (occupancy, revenue, ...).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static standin.server.Api.*;

final class ReportApi {
    private ReportApi() { }

    static void register(Api api) {
        api.on("GET", "jasperreporting/groups/allowed", r -> items("jasperresource", copies(r.d.where("reportGroups", x -> true))));
        api.on("GET", "jasperreporting/templates/group/allowed", r -> {
            String g = r.s("groupName", "");
            JsonObject group = null;
            for (JsonObject x : r.d.where("reportGroups", x -> eq(x, "uri", g) || eq(x, "name", g))) group = x;
            if (group == null) throw new Fail("janus.error.notFound", "no report group " + g);
            String uri = str(group, "uri");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : r.d.where("reportTemplates", t -> eq(t, "group", uri))) l.add(without(t, "group", "templateId", "parameters"));
            return items("jasperresource", l);
        });
        api.on("PUT|POST", "jasperreporting/user/attributes/update", r -> {
            r.user.addProperty("reportAttributesUpdatedAt", Data.now());
            return ok();
        });
        api.on("GET", "jasperreporting/template/parameters", r -> items("templateparameter", copies(filter(template(r, "templateName").getAsJsonArray("parameters"), x -> true))));
        api.on("PUT|POST", "jasperreporting/template/parameters/values", r -> {
            JsonObject tpl = template(r, "templateName");
            JsonObject body = r.obj();
            Map<String, List<String>> values = values(body);
            // {"values": {master: [..]}, "controlIds": [slave, ..]} asks for the states of those slaves only
            List<String> controls = new ArrayList<>();
            if (body.has("controlIds") && body.get("controlIds").isJsonArray())
                for (JsonElement c : body.getAsJsonArray("controlIds")) controls.add(c.getAsString());
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : filter(tpl.getAsJsonArray("parameters"), x -> true)) {
                String id = str(p, "id");
                if (!controls.isEmpty() && !controls.contains(id)) continue;
                JsonArray options = options(r.d, p, values);
                List<String> v = values.get(id);
                l.add(o("id", id, "value", v == null || v.isEmpty() ? p.get("value") : json(String.join(",", v)), "status", "ready",
                        "isSelected", v != null && !v.isEmpty(), "options", options));
            }
            return items("templateparameterstate", l);
        });
        api.on("GET", "jasperreporting/template/details", r -> {
            JsonObject res = ok();
            res.addProperty("count", lng(template(r, "templateUri"), "templateId"));
            return res;
        });
        api.on("PUT|POST", "jasperreporting/template/generatereport/pdf", r -> {
            JsonObject tpl = template(r, "templateName");
            Map<String, List<String>> values = values(r.obj());
            checkMandatory(tpl, values);
            byte[] pdf = render(r.d, tpl, values, r.username());
            r.d.list("generatedReports").add(o("templateUri", str(tpl, "uri"), "username", r.username(), "parameters", json(values), "size", pdf.length, "timestamp", Data.now()));
            return Reply.bytes("application/pdf", pdf).header("Content-Disposition", "inline; filename=\"report.pdf\"");
        });
        api.on("POST", "reportschedules/run/report/async", ReportApi::runAsync);
        api.on("GET|DELETE", "reportschedules/stored/reports", r -> {
            if (r.method.equals("DELETE")) return delete(r, r.L("id") != null ? r.d.byId("storedReports", r.l("id")) : r.d.find("storedReports", "fileName", r.s("fileName")));
            String sched = lc(r.s("scheduleName")), name = lc(r.s("reportName")), file = lc(r.s("fileName"));
            List<JsonObject> l = new ArrayList<>(r.d.where("storedReports", s -> lc(str(s, "scheduleName")).contains(sched)
                    && lc(str(s, "reportName")).contains(name) && lc(str(s, "fileName")).contains(file)));
            String order = r.s("orderBy", "timestamp");
            boolean asc = order.startsWith("+") || order.toLowerCase().endsWith(" asc");
            String field = order.replaceAll("^[+-]|\\s+(?i)(asc|desc)$", "");
            l.sort((a, b) -> {
                int c = field.equals("timestamp") || field.equals("size") || field.equals("id") ? Long.compare(lng(a, field), lng(b, field))
                        : lc(str(a, field)).compareTo(lc(str(b, field)));
                return asc ? c : -c;
            });
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject s : l) out.add(stored(r.d, s));
            return page(r, null, out);
        });
        api.on("GET|DELETE", "documental/node-content", r -> {
            String path = r.s("path", "");
            JsonObject s = null;
            for (JsonObject x : r.d.where("storedReports", x -> eq(x, "url", path) || eq(x, "fileName", path) || path.endsWith("/" + str(x, "fileName")))) s = x;
            if (s == null) throw new Fail("janus.error.notFound", "no document " + path, 404);
            if (r.method.equals("DELETE")) return delete(r, s);
            return Reply.bytes("application/pdf", storedPdf(r.d, s)).header("Content-Disposition", "attachment; filename=\"" + str(s, "fileName") + "\"");
        });
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject template(Req r, String key) {
        String uri = r.s(key, "");
        JsonObject t = r.d.find("reportTemplates", "uri", uri);
        if (t == null) t = r.d.find("reportTemplates", "name", uri);
        if (t == null) throw new Fail("janus.error.notFound", "no report template " + uri);
        return t;
    }

    /** {id: [v, ...] | v}, also under "parameters" or (the masters of a recalculation) "values" -> id -> values */
    private static Map<String, List<String>> values(JsonObject b) {
        Map<String, List<String>> m = new java.util.LinkedHashMap<>();
        JsonObject src = b.has("parameters") && b.get("parameters").isJsonObject() ? b.getAsJsonObject("parameters")
                : b.has("values") && b.get("values").isJsonObject() ? b.getAsJsonObject("values") : b;
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            List<String> l = new ArrayList<>();
            if (e.getValue().isJsonArray()) for (JsonElement x : e.getValue().getAsJsonArray()) { if (!x.isJsonNull()) l.add(x.getAsString()); }
            else if (!e.getValue().isJsonNull() && e.getValue().isJsonPrimitive()) l.add(e.getValue().getAsString());
            l.removeIf(String::isBlank);
            m.put(e.getKey(), l);
        }
        return m;
    }

    /** Options of a parameter; an AREA-like slave lists the areas of the selected parkings. */
    private static JsonArray options(Data d, JsonObject p, Map<String, List<String>> values) {
        JsonArray masters = p.getAsJsonArray("masterDependencies");
        if (masters == null || masters.isEmpty()) return p.getAsJsonArray("options").deepCopy();
        JsonArray out = new JsonArray();
        for (JsonElement m : masters)
            for (String parent : values.getOrDefault(m.getAsString(), List.of()))
                if (parent.matches("\\d+")) for (JsonObject n : CoreApi.nodes(d))
                    if (!eq(n, "id", parent) && CardApi.under(d, lng(n, "id"), Long.parseLong(parent)))
                        out.add(o("value", String.valueOf(lng(n, "id")), "label", str(n, "name"), "isSelected", false));
        return out;
    }

    private static void checkMandatory(JsonObject tpl, Map<String, List<String>> values) {
        for (JsonObject p : filter(tpl.getAsJsonArray("parameters"), p -> bool(p, "isMandatory")))
            if (values.getOrDefault(str(p, "id"), List.of()).isEmpty())
                throw new Fail("janus.error.invalidData", str(p, "label") + " is required");
    }

    /** The report PDF: template, parameter values (with option labels) and figures from the data. */
    private static byte[] render(Data d, JsonObject tpl, Map<String, List<String>> values, String user) {
        List<String> lines = new ArrayList<>();
        lines.add("Template: " + str(tpl, "uri"));
        lines.add("Created by " + user + " on " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        lines.add("");
        lines.add("Parameters:");
        for (JsonObject p : filter(tpl.getAsJsonArray("parameters"), x -> true)) {
            List<String> v = values.getOrDefault(str(p, "id"), List.of());
            List<String> shown = new ArrayList<>();
            for (String x : v) {
                String label = x;
                for (JsonObject opt : filter(options(d, p, values), opt -> eq(opt, "value", x))) label = str(opt, "label") + " (" + x + ")";
                shown.add(label);
            }
            lines.add("  " + str(p, "label") + " [" + str(p, "id") + "]: " + (shown.isEmpty() ? "-" : String.join(", ", shown)));
        }
        lines.add("");
        String group = String.valueOf(str(tpl, "group"));
        if (group.endsWith("occupancy")) {
            lines.add("Occupancy now:");
            for (JsonObject c : d.where("counters", c -> eq(c, "type", "total_occupancy") && eq(c, "deviceId", null))) {
                JsonObject n = CoreApi.node(d, lng(c, "virtualParkingId"));
                lines.add(String.format("  %-24s %5d / %5d", n == null ? "?" : str(n, "name"), lng(c, "actualValue"), lng(c, "limitValue")));
            }
        } else if (group.endsWith("revenue")) {
            lines.add("Cashier payments:");
            double total = 0;
            for (JsonObject p : d.where("cashierPayments", p -> eq(p, "status", "applied"))) {
                lines.add(String.format("  shift %d  ticket %s  %8.2f EUR  %s", lng(p, "shiftId"), str(p, "ticketNumber"), dbl(p, "amount"), str(p, "paymentType")));
                total += dbl(p, "amount");
            }
            lines.add(String.format("  Total %.2f EUR", total));
        } else {
            lines.add("Events:");
            for (JsonObject e : d.where("eventParkings", x -> true))
                lines.add("  " + str(e, "name") + (bool(e, "running") ? " (running)" : "") + "  flat fee " + e.get("flatFee"));
        }
        return Pdf.page(str(tpl, "name"), lines);
    }

    private static byte[] storedPdf(Data d, JsonObject s) {
        JsonObject tpl = d.find("reportTemplates", "uri", str(s, "templateUri"));
        Map<String, List<String>> v = values(s.has("parameters") && s.get("parameters").isJsonObject() ? s.getAsJsonObject("parameters") : new JsonObject());
        if (tpl == null) return Pdf.page(str(s, "reportName"), List.of("Schedule: " + str(s, "scheduleName")));
        return render(d, tpl, v, String.valueOf(str(s, "owner")));
    }

    /** A stored report as the app reads it (model.Report), its size computed from its PDF. */
    private static JsonObject stored(Data d, JsonObject s) {
        JsonObject r = without(s, "templateUri", "parameters", "owner");
        r.addProperty("size", (long) storedPdf(d, s).length);
        return r;
    }

    private static Object runAsync(Req r) {
        JsonObject b = r.obj();
        JsonObject action = b.has("action") && b.get("action").isJsonObject() ? b.getAsJsonObject("action") : b;
        long templateId = lng(action, "templateId");
        JsonObject tpl = r.d.find("reportTemplates", "templateId", templateId);
        if (tpl == null) throw new Fail("janus.error.notFound", "no template " + templateId);
        Map<String, List<String>> values = values(action.has("parameters") && action.get("parameters").isJsonObject() ? action.getAsJsonObject("parameters") : new JsonObject());
        checkMandatory(tpl, values);
        long id = r.d.nextId("storedReports");
        String base = str(tpl, "uri").substring(str(tpl, "uri").lastIndexOf('/') + 1);
        JsonObject params = new JsonObject();
        values.forEach((k, v) -> params.addProperty(k, String.join(",", v)));
        JsonObject s = o("id", id, "scheduleName", "On demand", "reportName", str(action, "reportName") != null ? str(action, "reportName") : str(tpl, "name"),
                "fileName", base + "_" + id + ".pdf", "contentType", "application/pdf", "fileExtension", "pdf", "url", "/stored/" + base + "_" + id + ".pdf",
                "size", null, "timestamp", Data.now(), "localGmt", 60, "managementSystemGmt", 60, "templateUri", str(tpl, "uri"), "parameters", params,
                "owner", r.username(), "cultureId", action.get("cultureId"));
        r.d.list("storedReports").add(s);
        JsonObject n = o("id", r.d.nextId("notifications"), "userId", r.userId(), "type", "report", "content", "Report '" + str(s, "reportName") + "' is ready",
                "status", "unread", "source", "janus", "mediaUrl", str(s, "url"), "isNotifiable", true, "notificationPublisherGmt", 60, "timestamp", Data.now(),
                "localGmt", 60, "managementSystemGmt", 60);
        r.d.list("notifications").add(n);
        JsonObject live = copy(n);
        live.addProperty("_userId", r.userId());
        r.d.live("notification_manager", "new_notification", live);
        return ok();
    }

    private static Object delete(Req r, JsonObject s) {
        if (s == null) throw new Fail("janus.error.notFound", "no such stored report");
        r.d.remove("storedReports", s);
        return ok();
    }
}
