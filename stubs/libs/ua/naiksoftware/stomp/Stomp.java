/*
 * Stands in for the STOMP-over-WebSocket library's Stomp factory (ua.naiksoftware.stomp, no registry serves
 * it). The transport is Java-WebSocket (org.java_websocket), the one callers name.
 */
package ua.naiksoftware.stomp;

import ua.naiksoftware.stomp.client.StompClient;

public class Stomp {

    /**
     * Makes a client for the WebSocket endpoint uri; clazz names the transport (org.java_websocket.WebSocket).
     */
    public static StompClient over(Class<?> clazz, String uri) {
        return new StompClient(uri);
    }
}
