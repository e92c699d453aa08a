/* Stand-in for the jWebSocket client API: a small working replacement written from the app's
 * calls. A raw packet received by the websocket client; the app reads nothing from it. */
package org.jwebsocket.api;

public interface WebSocketPacket {
}
