/*
 * Stand-in server for the app's "Janus" server (test code, not part of the app).
 * It answers the /janus/api/ endpoints that the app calls, computing each reply from an in-memory
 * data set loaded from one seed file (data/seed.json, /seed.json on the class path) and from the
 * request (ids, filters, paging, state changes). There are no canned answers, and it commands no
 * devices. Licence: user/tenant/limitations always refuses (isMobileEnabled=false,
 * isHandheldCashierEnabled=false); no setting changes that.
 *
 * API for tests and tools:
 *   StandInServer s = StandInServer.start(0);   // 0 = a free loopback port; binds 127.0.0.1 only
 *   s.port()        the port of both HTTP (/janus/api/..., /media/...) and the websocket
 *   s.wsPort()      same as port(): an Upgrade: websocket request on that port reaches the live socket
 *   s.data()        the current state (see Data: JsonArray collections of app-shaped JsonObjects,
 *                   sessions by token); lock on it while reading during a run
 *   s.push(manager, event, payload)  sends a live message to every authenticated websocket client
 *                   (format in LiveSocket)
 *   s.stop()
 *   main: java standin.server.StandInServer [port]   (default 8080) prints "127.0.0.1:port".
 *
 * One front socket takes every connection, reads the request head and hands the bytes on to the
 * JDK HttpServer or to the Java-WebSocket server, both listening on internal loopback ports.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class StandInServer {
    private static final String PREFIX = "/janus/api/";
    private static final Pattern UPGRADE = Pattern.compile("(?im)^upgrade:\\s*websocket");

    private final Data data;
    private final Api api = new Api();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private LiveSocket ws;
    private ServerSocket front;
    private Media media;

    private StandInServer(Data data) { this.data = data; }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(Data.loadSeed());
        s.boot(port);
        return s;
    }

    private void boot(int port) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(lo, port));
        media = new Media(data, this::port);
        CoreApi.register(api);
        MonitorApi.register(api);
        CashierApi.register(api);
        CardApi.register(api);
        TicketApi.register(api);
        media.register(api);
        ReportApi.register(api);

        http = HttpServer.create(new InetSocketAddress(lo, 0), 64);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();

        ws = new LiveSocket(new InetSocketAddress(lo, 0), data);
        ws.startAndWait();
        data.setLive((sender, x) -> ws.broadcast(sender, (String) x[0], x[1]));

        Thread t = new Thread(this::acceptLoop, "stand-in-front");
        t.setDaemon(true);
        t.start();
    }

    public int port() { return front.getLocalPort(); }

    /** The websocket is served on the same port as HTTP. */
    public int wsPort() { return port(); }

    /** The base URL, e.g. http://127.0.0.1:41234 */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public Data data() { return data; }

    /**
     * Sends {type:"event", sender: manager, event: op, data: payload} to every authenticated
     * websocket client. payload: a JsonElement, a String holding JSON, or any Gson-serialisable object.
     */
    public void push(String manager, String op, Object payload) {
        Object p = payload instanceof String s ? com.google.gson.JsonParser.parseString(s) : payload;
        ws.broadcast(manager, op, p);
    }

    public void stop() {
        try { front.close(); } catch (IOException ignored) { }
        for (Socket s : sockets) try { s.close(); } catch (IOException ignored) { }
        try { ws.stop(500); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        http.stop(0);
        media.stop();
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = Api.query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/media/")) { media.serve(ex, path, q); return; }
            Api.Reply r;
            if (path.startsWith(PREFIX)) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String token = ex.getRequestHeaders().getFirst("Janus-Authorization");
                if (token == null) token = q.get("authorization");
                r = api.dispatch(data, ex.getRequestMethod(), path.substring(PREFIX.length()), q, body, token, ex.getRequestHeaders().getFirst("Host"));
            } else {
                r = Api.Reply.json(404, Api.error("janus.error.notFound", "not under " + PREFIX));
            }
            r.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
        } catch (IOException e) {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- front socket

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                sockets.add(c);
                pool.execute(() -> route(c));
            } catch (IOException e) {
                if (front.isClosed()) return;
            }
        }
    }

    /** Reads the request head, then joins the client to the HTTP or the websocket back end. */
    private void route(Socket c) {
        Socket back = null;
        try {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b, tail = 0;
            while (head.size() < 65536 && (b = in.read()) >= 0) {
                if (head.size() == 0 && (b < 'A' || b > 'Z')) break; // not HTTP (e.g. a TLS hello): closed
                head.write(b);
                tail = (tail << 8 | b) & 0xFFFFFFFF;
                if (tail == 0x0D0A0D0A) break;
            }
            if (head.size() == 0) { c.close(); return; }
            String text = head.toString(StandardCharsets.ISO_8859_1);
            boolean upgrade = UPGRADE.matcher(text).find();
            back = new Socket(InetAddress.getLoopbackAddress(), upgrade ? ws.getPort() : http.getAddress().getPort());
            back.setTcpNoDelay(true);
            sockets.add(back);
            back.getOutputStream().write(upgrade ? head.toByteArray() : mendRequestLine(text).getBytes(StandardCharsets.ISO_8859_1));
            final Socket bk = back;
            pool.execute(() -> pipe(in, bk, c, bk));
            pipe(back.getInputStream(), c, c, back);
        } catch (IOException e) {
            close(c, back);
        }
    }

    /**
     * The app appends some query values (reasons, search text) without URL-encoding them, so a
     * request line may hold spaces: "GET /janus/api/x?reason=two words HTTP/1.1". Those spaces are
     * encoded here, as the real server's container tolerates them. Each reply closes its
     * connection, so every request passes through here.
     */
    private static String mendRequestLine(String head) {
        int eol = head.indexOf("\r\n");
        if (eol < 0) return head;
        String line = head.substring(0, eol);
        int first = line.indexOf(' '), last = line.lastIndexOf(' ');
        if (first < 0 || last <= first || !line.substring(last + 1).startsWith("HTTP/")) return head;
        String uri = line.substring(first + 1, last);
        if (!uri.contains(" ")) return head;
        return line.substring(0, first + 1) + uri.replace(" ", "%20") + line.substring(last) + head.substring(eol);
    }

    private void pipe(InputStream from, Socket to, Socket a, Socket b) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = from.read(buf)) >= 0) { out.write(buf, 0, n); out.flush(); }
        } catch (IOException ignored) {
        } finally {
            close(a, b);
        }
    }

    private void close(Socket a, Socket b) {
        for (Socket s : new Socket[]{a, b}) if (s != null) { try { s.close(); } catch (IOException ignored) { } sockets.remove(s); }
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("127.0.0.1:" + s.port());
        System.out.flush();
        Thread.currentThread().join();
    }
}
