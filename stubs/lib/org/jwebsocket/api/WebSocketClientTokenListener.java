/* Stand-in for the jWebSocket client API: a small working replacement written from the app's
 * calls. Receives the client's connection events, its raw packets and the tokens parsed from them. */
package org.jwebsocket.api;

import org.jwebsocket.token.Token;

public interface WebSocketClientTokenListener {

    void processOpening(WebSocketClientEvent event);

    void processOpened(WebSocketClientEvent event);

    void processPacket(WebSocketClientEvent event, WebSocketPacket packet);

    void processToken(WebSocketClientEvent event, Token token);

    void processReconnecting(WebSocketClientEvent event);

    void processClosed(WebSocketClientEvent event);
}
