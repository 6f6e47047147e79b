/*
 * Stands in for the STOMP library's StompMessage (ua.naiksoftware.stomp, no registry serves it): one
 * received STOMP frame, its command, headers and body (the payload).
 */
package ua.naiksoftware.stomp.client;

import java.util.Map;

public class StompMessage {

    private final String mStompCommand;
    private final Map<String, String> mHeaders;
    private final String mPayload;

    public StompMessage(String stompCommand, Map<String, String> headers, String payload) {
        mStompCommand = stompCommand;
        mHeaders = headers;
        mPayload = payload;
    }

    public String findHeader(String key) {
        return mHeaders.get(key);
    }

    public String getPayload() {
        return mPayload;
    }

    @Override
    public String toString() {
        return "StompMessage{command='" + mStompCommand + "', headers=" + mHeaders + ", payload='" + mPayload + "'}";
    }
}
