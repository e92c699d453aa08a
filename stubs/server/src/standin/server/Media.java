/*
 * Stand-in server for the app's "Janus" server (test code, not part of the app).
 * Media: video streams, SIP devices, geo and floor-plan data, and the images the app shows. Each
 * reply is computed from the in-memory data set (Data, from the one seed file) and the request; no
 * canned answers; it commands no devices (no camera, no intercom).
 *
 * Images are drawn at run time with java.awt and javax.imageio (nothing is fetched): camera
 * snapshots (/media/camera/<id>.jpg, no token, as the app fetches them), an MJPEG stream
 * (/media/camera/<id>.mjpg, multipart/x-mixed-replace; boundary=frame, one frame every 200 ms until
 * the client leaves or ?frames=N were sent), floor plans, plate images and the ticket logo. The
 * videostream endpoints list those URLs with the host the client used.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.server.Api.*;

final class Media {
    static { System.setProperty("java.awt.headless", "true"); }

    private static final Pattern CAMERA = Pattern.compile("/media/camera/(\\d+)\\.(jpg|mjpg)");
    private final Data data;
    private final IntSupplier port;
    private volatile boolean stopped;

    Media(Data data, IntSupplier port) { this.data = data; this.port = port; }

    void stop() { stopped = true; }

    void register(Api api) {
        api.on("GET", "managementsystem/videostream", r -> items("videostream", streams(r, s -> true)));
        api.on("GET", "managementsystem/videostream/virtualparking", r -> items("videostream",
                streams(r, s -> anyAssoc(s, a -> eq(a, "virtualParkingId", r.l("virtualParkingId"))))));
        api.on("GET", "managementsystem/videostream/device", r -> items("videostream", streams(r, s -> anyAssoc(s, a -> eq(a, "deviceId", r.l("deviceId"))))));
        api.on("GET", "managementsystem/sip/devices", r -> items("sipdevice", copies(r.d.where("sipDevices", x -> true))));

        api.on("GET", "devicemapping/map", r -> {
            long ms = r.l("managementSystemId");
            return item("plateimage", o("mimeType", "image/png", "content", b64(floorPlan(r.d, ms), "png")));
        });
        api.on("GET", "devicemapping/devices/all", r -> items("deviceMapping",
                copies(r.d.where("deviceMappings", m -> CoreApi.msOf(r.d, lng(m, "virtualParkingId"), lng(m, "deviceId")) == r.l("managementSystemId")))));
        api.on("GET", "virtualparking/geo/get", r -> {
            Map<String, JsonObject> byPlace = new java.util.LinkedHashMap<>();
            for (JsonObject n : CoreApi.nodes(r.d)) {
                if (!"parking".equals(str(n, "type"))) continue;
                String k = dbl(n, "latitude") + "," + dbl(n, "longitude");
                JsonObject g = byPlace.computeIfAbsent(k, x -> o("latitude", dbl(n, "latitude"), "longitude", dbl(n, "longitude"), "address", str(n, "address"), "virtualParkingIds", new JsonArray()));
                g.getAsJsonArray("virtualParkingIds").add(lng(n, "id"));
            }
            return items("virtualparkinggeo", new ArrayList<>(byPlace.values()));
        });
        api.on("POST", "alarm/getalarmbyalarmtypesandmsids", r -> {
            JsonObject b = r.obj();
            JsonArray ms = b.has("msIds") && b.get("msIds").isJsonArray() ? b.getAsJsonArray("msIds") : new JsonArray();
            JsonArray types = b.has("alarmTypes") && b.get("alarmTypes").isJsonArray() ? b.getAsJsonArray("alarmTypes") : new JsonArray();
            List<JsonObject> l = r.d.where("messages", m -> (ms.isEmpty() || contains(ms, str(m, "managementSystemId"))) && (types.isEmpty() || contains(types, str(m, "alarmType"))));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : Data.sortDesc(l, "timestamp")) out.add(without(m, "takeInCareType"));
            return items("message", out);
        });
        api.on("GET", "device/actualImages", r -> actualImages(r, CoreApi.nodeOfDevice(r.d, r.l("deviceId")), r.L("deviceId")));
        api.on("GET", "virtualparking/actualImages", r -> actualImages(r, CoreApi.node(r.d, r.l("virtualParkingId")), null));
        api.on("GET", "operation/plateImage", r -> {
            JsonObject op = r.d.byId("operations", r.l("operationId"));
            if (op == null) throw new Fail("janus.error.notFound", "no operation " + r.s("operationId"));
            if (str(op, "plate") == null) throw new Fail("janus.error.notFound", "operation " + lng(op, "id") + " has no plate image");
            return item("plateimage", o("mimeType", "image/jpeg", "content", b64(plate(str(op, "plate"), false), "jpg")));
        });
    }

    private static boolean contains(JsonArray a, String v) { for (JsonElement e : a) if (e.getAsString().equalsIgnoreCase(String.valueOf(v))) return true; return false; }

    private boolean anyAssoc(JsonObject s, java.util.function.Predicate<JsonObject> p) {
        return !filter(s.getAsJsonArray("associations"), p).isEmpty();
    }

    /** VideoStream records with their jpeg and mjpeg URLs on this server. */
    private List<JsonObject> streams(Req r, java.util.function.Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        String base = "http://" + (r.host != null ? r.host : "127.0.0.1:" + port.getAsInt()) + "/media/camera/";
        for (JsonObject s : r.d.where("videoStreams", p)) {
            JsonObject v = without(s, "name");
            v.addProperty("baseUrl", base + lng(s, "id"));
            v.add("formats", arr(o("format", "jpeg", "url", base + lng(s, "id") + ".jpg"), o("format", "mjpeg", "url", base + lng(s, "id") + ".mjpg")));
            l.add(v);
        }
        return l;
    }

    private Object actualImages(Req r, JsonObject node, Long deviceId) {
        if (node == null) throw new Fail("janus.error.notFound", "no such node or device");
        JsonObject limit = r.d.find("customActionLimits", "virtualParkingId", lng(node, "id"));
        List<JsonObject> ops = Data.sortDesc(r.d.where("operations", op -> str(op, "plate") != null
                && (deviceId != null ? eq(op, "deviceId", deviceId) : eq(op, "virtualParkingId", lng(node, "id")))), "timestamp");
        List<JsonObject> l = new ArrayList<>();
        if (!ops.isEmpty()) {
            String plate = str(ops.get(0), "plate");
            boolean manage = limit != null && bool(limit, "hasActualImageManagement");
            l.add(o("actualImage", o("base64String", b64(plate(plate, false), "jpg"), "hasActualImageManagement", manage, "carImageType", "license_plate")));
            l.add(o("actualImage", o("base64String", b64(plate(plate, true), "jpg"), "hasActualImageManagement", manage, "carImageType", "whole_car")));
        }
        return items(null, l);
    }

    // ---------------------------------------------------------------- raw media

    void serve(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Matcher m = CAMERA.matcher(path);
        JsonObject cam = null;
        if (m.matches()) synchronized (data) { cam = data.byId("videoStreams", Long.parseLong(m.group(1))); }
        if (cam == null) {
            byte[] b = "no such media".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, b.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(b); }
            return;
        }
        String title = str(cam, "name");
        if (m.group(2).equals("jpg")) {
            byte[] b = camera(title, 0);
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(b); }
            return;
        }
        int frames = q.containsKey("frames") ? Integer.parseInt(q.get("frames")) : 1500;
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream os = ex.getResponseBody()) {
            for (int i = 0; i < frames && !stopped; i++) {
                byte[] f = camera(title, i);
                os.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + f.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                os.write(f);
                os.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
                os.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException ignored) {
            // the client went away
        }
    }

    // ---------------------------------------------------------------- drawing

    private static Graphics2D g(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }

    private static void text(Graphics2D g, String s, int x, int y, int size) {
        try { g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size)); g.drawString(s, x, y); }
        catch (RuntimeException | Error ignored) { /* no fonts: the picture stays without text */ }
    }

    /** A camera frame: a parking lane with a moving car, the camera name and the time. */
    static byte[] camera(String title, int frame) {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = g(img);
        g.setColor(new Color(70, 80, 90)); g.fillRect(0, 0, 320, 240);
        g.setColor(new Color(110, 110, 110)); g.fillRect(0, 120, 320, 120);
        g.setColor(Color.WHITE); for (int x = 0; x < 320; x += 40) g.fillRect(x + (frame * 8) % 40, 178, 20, 4);
        int cx = (frame * 6 + 120) % 400 - 80;
        g.setColor(new Color(200, 40, 40)); g.fillRoundRect(cx, 140, 80, 30, 10, 10);
        g.setColor(Color.BLACK); g.fillOval(cx + 10, 162, 16, 16); g.fillOval(cx + 54, 162, 16, 16);
        g.setColor(new Color(230, 180, 0)); g.fillRect(250, 60, 8, 60);
        g.setStroke(new BasicStroke(6)); g.drawLine(254, 62, frame % 50 < 25 ? 320 : 254, frame % 50 < 25 ? 62 : 10);
        g.setColor(Color.WHITE);
        text(g, String.valueOf(title), 8, 20, 14);
        text(g, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "  #" + frame, 8, 230, 11);
        g.dispose();
        return encode(img, "jpg");
    }

    /** A licence plate (or a car with that plate). */
    static BufferedImage plate(String plate, boolean wholeCar) {
        BufferedImage img = new BufferedImage(wholeCar ? 320 : 240, wholeCar ? 200 : 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = g(img);
        int px = 0, py = 0;
        if (wholeCar) {
            g.setColor(new Color(60, 60, 60)); g.fillRect(0, 0, 320, 200);
            g.setColor(new Color(30, 90, 160)); g.fillRoundRect(40, 40, 240, 120, 30, 30);
            g.setColor(Color.BLACK); g.fillOval(60, 140, 40, 40); g.fillOval(220, 140, 40, 40);
            px = 100; py = 110;
            g.translate(px, py); g.scale(0.5, 0.5);
        }
        g.setColor(Color.WHITE); g.fillRect(0, 0, 240, 60);
        g.setColor(new Color(0, 51, 153)); g.fillRect(0, 0, 22, 60);
        g.setColor(Color.BLACK); g.setStroke(new BasicStroke(3)); g.drawRect(1, 1, 237, 57);
        text(g, plate, 34, 44, 34);
        g.dispose();
        return img;
    }

    /**
     * A floor plan of a management system's parkings, with its mapped devices. Mapping positions
     * are percentages of the plan (as the app places its device markers); the plan is as large as
     * a scanned plan, since the app draws its markers at a fixed scale.
     */
    static BufferedImage floorPlan(Data d, long ms) {
        int w = 2400, h = 1500;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = g(img);
        g.setColor(new Color(235, 235, 225)); g.fillRect(0, 0, w, h);
        g.setStroke(new BasicStroke(4));
        g.setColor(new Color(150, 150, 150)); for (int x = 100; x < w - 150; x += 150) { g.drawRect(x, 80, 110, 220); g.drawRect(x, h - 300, 110, 220); }
        g.setColor(Color.DARK_GRAY);
        String name = "";
        for (JsonObject n : CoreApi.nodes(d)) if (lng(n, "managementSystemId") == ms && "parking".equals(str(n, "type"))) { name = str(n, "name"); break; }
        text(g, name, 100, h / 2 - 200, 72);
        for (JsonObject m : d.where("deviceMappings", x -> true)) {
            if (CoreApi.msOf(d, lng(m, "virtualParkingId"), lng(m, "deviceId")) != ms) continue;
            int x = (int) (dbl(m, "xPosition") * w / 100), y = (int) (dbl(m, "yPosition") * h / 100);
            g.setColor(new Color(0, 110, 190)); g.fillOval(x - 30, y - 30, 60, 60);
        }
        g.dispose();
        return img;
    }

    private static volatile String logo;

    /** The ticket template logo (PNG, base64). */
    static String logoBase64() {
        if (logo == null) {
            BufferedImage img = new BufferedImage(160, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = g(img);
            g.setColor(Color.WHITE); g.fillRect(0, 0, 160, 48);
            g.setColor(Color.BLACK); g.fillRoundRect(4, 4, 40, 40, 8, 8);
            g.setColor(Color.WHITE); text(g, "P", 14, 36, 30);
            g.setColor(Color.BLACK); text(g, "STAND-IN", 52, 30, 16);
            g.dispose();
            logo = b64(img, "png");
        }
        return logo;
    }

    static byte[] encode(BufferedImage img, String fmt) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, fmt, out);
            return out.toByteArray();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    static String b64(BufferedImage img, String fmt) { return Base64.getEncoder().encodeToString(encode(img, fmt)); }
}
