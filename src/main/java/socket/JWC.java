/*
 * Keeps one static websocket token client plus the listeners that should be on it. init closes any
 * earlier client, builds a new one and attaches every stored listener, so listeners added before
 * or after init end up on the current client. setURL only stores the address that open later uses,
 * and open and sendToken both act on the client that init made, so init has to run before them.
 */
package socket;

import org.jwebsocket.api.WebSocketClientTokenListener;
import org.jwebsocket.client.token.BaseTokenClient;
import org.jwebsocket.token.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * The one websocket client of the app, shared by the live-data page through WebSocketAndroid.
 */
public class JWC {

    private static BaseTokenClient client;
    private static String url;
    /**
     * Kept apart from the client so that each init can attach the same listeners to the new
     * client.
     */
    private static final List<WebSocketClientTokenListener> listeners = new ArrayList<>();

    /** Closes any previous connection and starts a new client with the current listeners. */
    public static void init() {
        if (client != null) {
            client.close();
        }
        client = new BaseTokenClient();
        for (WebSocketClientTokenListener listener : listeners) {
            client.addListener(listener);
        }
    }

    public static void addListener(WebSocketClientTokenListener listener) {
        listeners.add(listener);
        if (client != null) {
            client.addListener(listener);
        }
    }

    public static void removeAllListeners() {
        if (client != null) {
            for (WebSocketClientTokenListener listener : listeners) {
                client.removeListener(listener);
            }
        }
        // Cleared after detaching, so the next init starts a client with no listeners.
        listeners.clear();
    }

    public static void setURL(String serverUrl) {
        url = serverUrl;
    }

    public static void open() {
        client.open(url);
    }

    public static void sendToken(Token token) {
        client.sendToken(token);
    }
}
