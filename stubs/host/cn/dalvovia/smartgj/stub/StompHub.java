/*
 * Stand-in for the app server's STOMP broker at /endpointWisely/websocket (DetailActivity's box and
 * lock status topics). Plain STOMP 1.2 text frames over Java-WebSocket: CONNECT/STOMP, SUBSCRIBE,
 * UNSUBSCRIBE, SEND, DISCONNECT; MESSAGE frames go to every matching subscription.
 */
package cn.dalvovia.smartgj.stub;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

class StompHub extends WebSocketServer {

    static final String PATH = "/endpointWisely/websocket";

    final CountDownLatch started = new CountDownLatch(1);
    /** Per connection: subscription id to destination. */
    private final Map<WebSocket, Map<String, String>> subscriptions = new ConcurrentHashMap<>();
    private final AtomicInteger messageIds = new AtomicInteger();

    StompHub() {
        super(new InetSocketAddress("127.0.0.1", 0));
    }

    /**
     * Publishes a status change on /topic/{uuid}/broadcast/{kind}/status/{serial} as the JSON the
     * app reads into StompBean. Any {uuid} matches: the app subscribes with Logger.API_UUID.
     */
    void status(String kind, String serial, String message) {
        String suffix = "/broadcast/" + kind + "/status/" + serial;
        String body = "{\"status\":\"0\",\"responseMessage\":\"" + message + "\"}";
        publish(body, destination -> destination.startsWith("/topic/") && destination.endsWith(suffix)
                && destination.indexOf('/', "/topic/".length()) == destination.length() - suffix.length());
    }

    private void publish(String body, java.util.function.Predicate<String> matches) {
        for (Map.Entry<WebSocket, Map<String, String>> conn : subscriptions.entrySet()) {
            for (Map.Entry<String, String> sub : conn.getValue().entrySet()) {
                if (!matches.test(sub.getValue())) continue;
                Map<String, String> headers = new LinkedHashMap<>();
                headers.put("destination", sub.getValue());
                headers.put("subscription", sub.getKey());
                headers.put("message-id", String.valueOf(messageIds.incrementAndGet()));
                headers.put("content-type", "application/json;charset=UTF-8");
                send(conn.getKey(), "MESSAGE", headers, body);
            }
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith(PATH)) {
            conn.close(1008, "no endpoint at " + handshake.getResourceDescriptor());
        } else {
            subscriptions.put(conn, new ConcurrentHashMap<>());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        subscriptions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn != null) subscriptions.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        // Frames are cut at every NUL and no content-length header is read, unlike STOMP 1.2,
        // where content-length lets a body carry NUL octets.
        for (String frame : text.split("\0")) {
            frame = frame.replaceAll("^[\r\n]+", "");
            if (frame.isEmpty()) continue; // heart-beat
            int end = frame.indexOf("\n\n");
            String[] lines = (end < 0 ? frame : frame.substring(0, end)).split("\r?\n");
            String body = end < 0 ? "" : frame.substring(end + 2);
            Map<String, String> h = new LinkedHashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                // Header names and values are taken as sent, and send below writes them the same
                // way, with no \r, \n, \c or \\ escaping, which STOMP 1.2 applies to the headers
                // of frames other than CONNECT and CONNECTED.
                if (colon > 0) h.putIfAbsent(lines[i].substring(0, colon), lines[i].substring(colon + 1));
            }
            Map<String, String> subs = subscriptions.get(conn);
            switch (lines[0]) {
                case "CONNECT":
                case "STOMP":
                    Map<String, String> connected = new LinkedHashMap<>();
                    connected.put("version", "1.2");
                    connected.put("heart-beat", "0,0");
                    send(conn, "CONNECTED", connected, "");
                    break;
                case "SUBSCRIBE":
                    if (subs != null) subs.put(h.getOrDefault("id", h.get("destination")), h.get("destination"));
                    break;
                case "UNSUBSCRIBE":
                    if (subs != null) subs.remove(h.get("id"));
                    break;
                case "SEND":
                    String to = h.get("destination");
                    publish(body, to::equals);
                    break;
                case "DISCONNECT":
                    break;
                // An unknown command gets an ERROR frame and the connection stays open, whereas a
                // STOMP 1.2 server must close the connection right after sending ERROR.
                default:
                    Map<String, String> error = new LinkedHashMap<>();
                    error.put("message", "unknown command " + lines[0]);
                    send(conn, "ERROR", error, "");
                    continue;
            }
            if (h.containsKey("receipt")) {
                Map<String, String> receipt = new LinkedHashMap<>();
                receipt.put("receipt-id", h.get("receipt"));
                send(conn, "RECEIPT", receipt, "");
            }
        }
    }

    private static void send(WebSocket conn, String command, Map<String, String> headers, String body) {
        StringBuilder frame = new StringBuilder(command).append('\n');
        for (Map.Entry<String, String> e : headers.entrySet()) frame.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        frame.append('\n').append(body).append('\0');
        if (conn.isOpen()) conn.send(frame.toString());
    }
}
