package socket;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.net.URLEncoder;

import org.jwebsocket.api.WebSocketClientEvent;
import org.jwebsocket.api.WebSocketClientTokenListener;
import org.jwebsocket.api.WebSocketPacket;
import org.jwebsocket.packetProcessors.JSONProcessor;
import org.jwebsocket.token.Token;

import timber.log.Timber;

/**
 * Interface between the web app and the web socket instance
 * <p/>
 */
public class WebSocketAndroid implements Parcelable {
    /**
     * Log TAG
     */
    public static final String TAG = "WebSocketClientBinding";

    /**
     * The webview instance
     */
    private WebView webView;

    /**
     * Set the webview component where set the callback into javascript
     *
     * @param wv the webview to use
     */
    public void setWebView(WebView wv) {
        this.webView = wv;
    }

    /**
     * Escapes a text so it can be placed inside a single-quoted javascript string literal.
     */
    private static String escapeJs(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Clearing and re-initialising JWC means only the newest instance's listener forwards events.
     * The listener uses the captured wv, so a later setWebView does not redirect socket events.
     */
    public WebSocketAndroid(final WebView wv) {
        Timber.i("WebSocketAndroid()");
        webView = wv;
        // Remove all eventual precedent listeners
        JWC.removeAllListeners();
        // Re-init the WebSocketClient
        JWC.init();
        // Add a new listener about WebSocketClient events
        JWC.addListener(new WebSocketClientTokenListener() {

            public void processToken(WebSocketClientEvent aEvent, Token aToken) {
                try {
                    // Quotes are backslash-escaped and the result is URL-encoded.
                    // Native_webSocket_onMessage therefore receives URL-encoded text and must
                    // decode it.
                    String json = JSONProcessor.tokenToJSON(aToken).toString().replace("\"", "\\\"");
                    Timber.i("Processing token [%s]", json);
                    // Callbacks from Java into Javascript go through WebView.loadUrl(), so the socket data is escaped before passing it.
                    wv.loadUrl(String.format("javascript:Native_webSocket_onMessage('%s');", URLEncoder.encode(json, "UTF-8")));
                    Timber.i("Token processed");
                } catch (Exception e) {
                    Timber.e(e, "Error while managing process token callback");
                }
            }

            public void processOpened(WebSocketClientEvent aEvent) {
                try {
                    // When the event or its data is null, the text "null" is written
                    // inside the quotes.
                    wv.loadUrl(String.format("javascript:Native_webSocket_onOpen('%s');", escapeJs(String.valueOf(aEvent != null && aEvent.getData() != null ? aEvent.getData() : null))));
                } catch (Exception e) {
                    Timber.e(e, "Error process opened web socket");
                }
            }

            @Override
            public void processReconnecting(WebSocketClientEvent arg0) {
            }

            public void processOpening(WebSocketClientEvent aEvent) {
            }

            public void processPacket(WebSocketClientEvent aEvent, WebSocketPacket aPacket) {
            }

            public void processClosed(WebSocketClientEvent aEvent) {
                try {
                    wv.loadUrl(String.format("javascript:Native_webSocket_onClose('%s');", escapeJs(String.valueOf(aEvent != null && aEvent.getData() != null ? aEvent.getData() : null))));
                } catch (Exception e) {
                    Timber.e(e, "Error while process closed web socket");
                }
            }
        });
    }

    /**
     * protocol is only logged. Connection errors are logged and not reported back to the page.
     */
    @JavascriptInterface
    public void connect(String serverURL, String protocol) {
        Timber.i("Trying to connect (protocol: %s, URL: %s)", protocol, serverURL);
        try {
            JWC.setURL(serverURL);
            JWC.open();
        } catch (Exception e) {
            Timber.e(e, "Error while connecting through web socket");
        }
    }

    /**
     * data must be a JSON string convertible to a token. Failures are only logged.
     */
    @JavascriptInterface
    public void send(String data) {
        try {
            Timber.i("Sending data [%s]", data);
            JWC.sendToken(JSONProcessor.jsonStringToToken(data));
        } catch (Exception e) {
            Timber.e(e, "Error while sending data through web socket");
        }
    }

    /**
     * [Parcelable methods]
     */
    private WebSocketAndroid(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Parceling carries no state. A recreated instance has no WebView and registers no listener
     * with JWC.
     */
    public static final Parcelable.Creator<WebSocketAndroid> CREATOR = new Parcelable.Creator<WebSocketAndroid>() {
        public WebSocketAndroid createFromParcel(Parcel in) {
            return new WebSocketAndroid(in);
        }

        public WebSocketAndroid[] newArray(int size) {
            return new WebSocketAndroid[size];
        }
    };
}
