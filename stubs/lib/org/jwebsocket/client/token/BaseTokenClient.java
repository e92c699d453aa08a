/* Stand-in for the jWebSocket token client: a small working replacement written for the app's
 * missing socket.JWC facade (which WebSocketAndroid calls: open, sendToken, listeners). The
 * transport is handed on to the Java-WebSocket client (org.java_websocket). Each text message is
 * passed to the listeners as a packet and, when it is a JSON object, as a token. Listeners are
 * called on the main thread. */
package org.jwebsocket.client.token;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.jwebsocket.api.WebSocketClientEvent;
import org.jwebsocket.api.WebSocketClientTokenListener;
import org.jwebsocket.api.WebSocketPacket;
import org.jwebsocket.packetProcessors.JSONProcessor;
import org.jwebsocket.token.Token;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseTokenClient {

    private final List<WebSocketClientTokenListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private WebSocketClient client;

    public void addListener(WebSocketClientTokenListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WebSocketClientTokenListener listener) {
        listeners.remove(listener);
    }

    /** Connects to url (ws:// or wss://); the result arrives as processOpened or processClosed. */
    public void open(String url) {
        close();
        dispatch(0, event(null), null, null);
        client = new WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                dispatch(1, event(null), null, null);
            }

            @Override
            public void onMessage(String message) {
                Token token = null;
                try {
                    token = JSONProcessor.jsonStringToToken(message);
                } catch (JSONException e) {
                    // not a JSON object: passed on as a packet only
                }
                WebSocketPacket packet = new WebSocketPacket() {
                };
                dispatch(2, event(null), packet, token);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                dispatch(3, event(reason), null, null);
            }

            @Override
            public void onError(Exception e) {
                // a failed connection is followed by onClose
            }
        };
        client.connect();
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    /** Sends the token as JSON text; throws if the connection is not open. */
    public void sendToken(Token token) {
        if (client == null) {
            throw new IllegalStateException("not connected");
        }
        client.send(JSONProcessor.tokenToJSON(token).toString());
    }

    public void close() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    private static WebSocketClientEvent event(final String data) {
        return new WebSocketClientEvent() {
            @Override
            public String getData() {
                return data;
            }
        };
    }

    /** kind: 0 opening, 1 opened, 2 packet (and token), 3 closed. */
    private void dispatch(final int kind, final WebSocketClientEvent event, final WebSocketPacket packet, final Token token) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                for (WebSocketClientTokenListener l : listeners) {
                    if (kind == 0) {
                        l.processOpening(event);
                    } else if (kind == 1) {
                        l.processOpened(event);
                    } else if (kind == 2) {
                        l.processPacket(event, packet);
                        if (token != null) {
                            l.processToken(event, token);
                        }
                    } else {
                        l.processClosed(event);
                    }
                }
            }
        });
    }
}
