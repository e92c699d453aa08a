/*
 * Plays the part of the page script inside a Robolectric WebView. Every loadUrl goes to run, which
 * handles three kinds of URL: the index.html page load, a hook-preparing onData call, and a plain
 * javascript: function call. The page load keeps the URI, whose query gives host, port, SSL flag
 * and authentication token, and connects through the WebSocketAndroid interface. Socket callbacks
 * then come back as javascript: calls that are turned into events on AndroidBridge. Prepared hooks
 * wait in a map until invokeHook sends and removes them, and every token sent takes the next utid.
 */
package com.bririno.janus.content;

import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import socket.AndroidBridge;
import socket.WebSocketAndroid;

/**
 * WebView runs no JavaScript under Robolectric: this shadow does for each URL the app loads what
 * assets/socket/index.html does (use with {@code @Config(shadows = LivePage.class)}). It opens the
 * websocket through the app's WebSocketAndroid, relays each server event to AndroidBridge.onInvoke,
 * and keeps and sends the hooks the app prepares.
 */
@Implements(WebView.class)
public class LivePage extends ShadowWebView {

    /**
     * Matches javascript:name('argument') with an optional semicolon. DOTALL lets the argument
     * span newlines, and the greedy group runs to the last quote before the parenthesis. For
     * example, javascript:invokeHook('x_3'); gives group 1 invokeHook and group 2 x_3.
     */
    private static final Pattern CALL = Pattern.compile("javascript:(\\w+)\\('(.*)'\\);?", Pattern.DOTALL);
    /**
     * Group 1 is an optional quoted prefix joined before prepareHook, groups 2 and 3 are the
     * manager and operation, and group 4 is the data, which is absent when the argument is null.
     * For example, javascript:AndroidBridge.onData('p_'+prepareHook('m', 'op', null)) gives p_, m,
     * op and no group 4.
     */
    private static final Pattern HOOK = Pattern.compile(
            "javascript:AndroidBridge\\.onData\\((?:'([^']*)'\\+)?prepareHook\\('([^']*)',\\s*'([^']*)',\\s*(?:null|'([^']*)')\\)\\)");

    /**
     * Hooks prepared but not yet invoked, keyed by the decimal id handed back through onData. Ids
     * start at 1 and are not reused within one shadow instance.
     */
    private final Map<String, JSONObject> hooks = new HashMap<>();
    private int lastHookId;
    /**
     * Counter for the utid field put on each outgoing token; the first token sent gets 1.
     */
    private int lastUtid;
    /**
     * The URI of the last index.html load. The onOpen branch reads the authentication token from
     * it, so the page must be loaded before the socket opens.
     */
    private Uri page;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // The base shadow records the URL before the script step runs, so it is recorded even when
        // that step fails.
        super.loadUrl(url);
        try {
            run(url);
        } catch (Exception e) {
            // Any failure in the script step becomes an AssertionError that names the URL, so the
            // test fails at the load that broke.
            throw new AssertionError("page script failed on " + url, e);
        }
    }

    private void run(String url) throws Exception {
        // A prefix test, so the page with any query string counts as the page load.
        if (url.startsWith("file:///android_asset/socket/index.html")) {
            page = Uri.parse(url);
            connect();
            return;
        }
        Matcher hook = HOOK.matcher(url);
        if (hook.matches()) {
            // Pre-increment, so the first hook gets id "1".
            String id = String.valueOf(++lastHookId);
            JSONObject h = new JSONObject().put("manager", hook.group(2)).put("op", hook.group(3))
                    .put("data", hook.group(4) == null ? JSONObject.NULL : parseJson(hook.group(4)));
            hooks.put(id, h);
            // The page answers with the prefix, or nothing, followed by the id; for example,
            // prefix p_ and id 3 give p_3. invokeHook later takes the id from after the last
            // underscore.
            bridge().onData((hook.group(1) == null ? "" : hook.group(1)) + id);
            return;
        }
        Matcher call = CALL.matcher(url);
        // Any other URL, javascript: or not, is ignored.
        if (!call.matches())
            return;
        switch (call.group(1)) {
            case "Native_webSocket_onOpen":
                relay("connection", "connected", "{}");
                // After reporting connected, this logs in over the socket with the page's
                // authenticationToken query parameter. If that parameter is missing the value is
                // null, and org.json's put with null removes the key, so the token is sent without
                // a token field.
                send(new JSONObject().put("ns", "org.jwebsocket.plugins.system").put("type", "login")
                        .put("token", page.getQueryParameter("authenticationToken")));
                break;
            case "Native_webSocket_onMessage":
                // Only tokens of type event are relayed. sender, event and data must be present,
                // or getString or get throws and the load fails.
                JSONObject token = parseJson(call.group(2));
                if ("event".equals(token.optString("type")))
                    relay(token.getString("sender"), token.getString("event"), token.get("data").toString());
                break;
            case "Native_webSocket_onClose":
                relay("connection", "disconnected", "{}");
                break;
            case "invokeHook":
                String value = call.group(2);
                // The id is what follows the last underscore. With no underscore, lastIndexOf
                // gives -1 and the whole value is used, so "p_3" and "3" both give "3".
                String id = value.substring(value.lastIndexOf('_') + 1);
                // remove makes each hook send at most once; an unknown or repeated id sends
                // nothing.
                JSONObject h = hooks.remove(id);
                if (h != null)
                    send(h.put("type", "hook").put("hookId", id));
                break;
            default:
                break;
        }
    }

    private void connect() throws Exception {
        relay("connection", "connecting", "{}");
        String scheme = "true".equals(page.getQueryParameter("useSSL")) ? "wss://" : "ws://";
        socket().connect(scheme + page.getQueryParameter("host") + ":" + page.getQueryParameter("port") + "/",
                "org.jwebsocket.json");
    }

    private void send(JSONObject token) throws Exception {
        // Every token, the login and each hook alike, takes the next utid, so tokens are numbered
        // 1, 2, 3 in the order sent.
        socket().send(token.put("utid", ++lastUtid).toString());
    }

    private void relay(String sender, String event, String json) throws Exception {
        // The bridge receives a query string. sender and event go in as they are, while data is
        // URL-encoded and the + that URLEncoder uses for spaces becomes %20; for example, {"a":"b
        // c"} becomes %7B%22a%22%3A%22b%20c%22%7D.
        bridge().onInvoke("action=event&sender=" + sender + "&event=" + event + "&data="
                + URLEncoder.encode(json, "UTF-8").replace("+", "%20"));
    }

    /** As the page: URL-encoded text with backslash-escaped quotes, or plain JSON. */
    private static JSONObject parseJson(String text) throws Exception {
        // Text not starting with % is read as plain JSON with + turned back into spaces. Otherwise
        // it is URL-decoded and escaped quotes are unescaped; for example, %7B%5C%22a%5C%22%3A1%7D
        // decodes to {\"a\":1} and then to {"a":1}.
        if (!text.startsWith("%"))
            return new JSONObject(text.replace('+', ' '));
        return new JSONObject(URLDecoder.decode(text, "UTF-8").replace("\\\"", "\""));
    }

    private AndroidBridge bridge() {
        // Both helpers cast the object the app registered under that name as a JavaScript
        // interface on this WebView.
        return (AndroidBridge) getJavascriptInterface("AndroidBridge");
    }

    private WebSocketAndroid socket() {
        return (WebSocketAndroid) getJavascriptInterface("WebSocketAndroid");
    }
}
