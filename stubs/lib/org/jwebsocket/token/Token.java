/* Stand-in for the jWebSocket token: a small working replacement written from the app's calls.
 * A token is a JSON object; JSONProcessor converts it from and to JSON text. */
package org.jwebsocket.token;

import org.json.JSONObject;

public class Token {

    private final JSONObject json;

    public Token(JSONObject json) {
        this.json = json;
    }

    /** The token's fields, as a JSON object. */
    public JSONObject asJSON() {
        return json;
    }
}
