/* Stand-in for the jWebSocket client API: a small working replacement written from the app's
 * calls. An event of the websocket client (opened, closed, ...) with its data, if any. */
package org.jwebsocket.api;

public interface WebSocketClientEvent {

    String getData();
}
