package com.bririno.janus.monitoring;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import socket.AndroidBridge;

/**
 * Under Robolectric a WebView runs no JavaScript, so this shadow does the part of the live-data
 * page (assets/socket/index.html) that the app relies on: it connects to the server's websocket
 * with the URL the app loads, hands every event to socket.AndroidBridge.onInvoke, answers
 * prepareHook(...) with a hook id through AndroidBridge.onData and sends the hook on invokeHook.
 * The connection opens when the test calls {@link #open(WebView)} (the page loads after the tree).
 */
@Implements(WebView.class)
public class LivePage extends ShadowWebView {

    private static final Pattern PREPARE = Pattern.compile(
            "javascript:AndroidBridge\\.onData\\((?:'([^']*)'\\s*\\+\\s*)?prepareHook\\('([^']*)',\\s*'([^']*)',\\s*(?:'([^']*)'|null)\\)\\)");
    private static final Pattern INVOKE = Pattern.compile("javascript:invokeHook\\('([^']*)'\\)");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String[]> hooks = new HashMap<>();
    private String page;
    private WebSocketClient socket;
    private int nextHook;

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("file:///android_asset/socket/index.html")) {
            page = url;
            return;
        }
        if (url.equals("about:blank") && socket != null) {
            socket.close();
            return;
        }
        Matcher m = PREPARE.matcher(url);
        if (m.matches()) {
            String id = "h" + (++nextHook);
            hooks.put(id, new String[]{m.group(2), m.group(3), m.group(4)});
            String prefix = m.group(1) == null ? "" : m.group(1);
            // the page answers from its own thread, after what the app has already posted
            main.post(() -> bridge().onData(prefix + id));
            return;
        }
        m = INVOKE.matcher(url);
        if (m.matches() && socket != null && hooks.containsKey(m.group(1))) {
            String[] h = hooks.get(m.group(1));
            JsonObject t = new JsonObject();
            t.addProperty("type", "hook");
            t.addProperty("manager", h[0]);
            t.addProperty("op", h[1]);
            t.addProperty("data", h[2] == null ? null : URLDecoder.decode(h[2], StandardCharsets.UTF_8));
            t.addProperty("hookId", m.group(1));
            socket.send(t.toString());
        }
    }

    private AndroidBridge bridge() {
        return (AndroidBridge) getJavascriptInterface("AndroidBridge");
    }

    /** Connects the page of this web view (the app's MenuActivity.getWebView()) to the server. */
    public static void open(WebView view) throws Exception {
        LivePage shadow = org.robolectric.shadow.api.Shadow.extract(view);
        Uri uri = Uri.parse(shadow.page);
        shadow.socket = new WebSocketClient(new URI("ws://" + uri.getQueryParameter("host") + ":" + uri.getQueryParameter("port")
                + "/?authenticationToken=" + uri.getQueryParameter("authenticationToken"))) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String text) {
                JsonObject t = JsonParser.parseString(text).getAsJsonObject();
                if (!t.has("type") || !"event".equals(t.get("type").getAsString()))
                    return;
                String message = "action=event&sender=" + t.get("sender").getAsString() + "&event=" + t.get("event").getAsString()
                        + "&data=" + URLEncoder.encode(t.get("data").toString(), StandardCharsets.UTF_8);
                shadow.main.post(() -> shadow.bridge().onInvoke(message));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        if (!shadow.socket.connectBlocking())
            throw new AssertionError("the live page could not connect");
    }

    /** Closes the connection of this web view's page. */
    public static void close(WebView view) {
        LivePage shadow = org.robolectric.shadow.api.Shadow.extract(view);
        if (shadow.socket != null)
            shadow.socket.close();
    }
}
