/* Stand-in for the jWebSocket JSON packet processor: a small working replacement written from the
 * app's calls. Converts tokens to and from JSON. */
package org.jwebsocket.packetProcessors;

import org.json.JSONException;
import org.json.JSONObject;
import org.jwebsocket.token.Token;

public final class JSONProcessor {

    private JSONProcessor() {
    }

    public static JSONObject tokenToJSON(Token token) {
        return token.asJSON();
    }

    public static Token jsonStringToToken(String json) throws JSONException {
        return new Token(new JSONObject(json));
    }
}
