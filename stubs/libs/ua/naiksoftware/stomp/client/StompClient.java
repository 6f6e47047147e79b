/*
 * Stands in for the STOMP library's StompClient (ua.naiksoftware.stomp, no registry serves it): a STOMP
 * 1.1/1.2 client over a Java-WebSocket WebSocketClient. connect() opens the socket and sends CONNECT; the
 * CONNECTED frame emits OPENED on lifecycle(), and the first lifecycle() subscriber after connect() gets that
 * OPENED even when it subscribes after the frame came; topic() sends SUBSCRIBE and emits that subscription's
 * MESSAGE frames (RxJava 1 Observables, emitted on the socket's thread).
 */
package ua.naiksoftware.stomp.client;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import ua.naiksoftware.stomp.LifecycleEvent;

public class StompClient {

    private final URI mUri;
    private final PublishSubject<LifecycleEvent> mLifecycle = PublishSubject.create();
    private final PublishSubject<StompMessage> mMessages = PublishSubject.create();
    /** Text received but not yet ended by a NUL. */
    private final StringBuilder mIncoming = new StringBuilder();
    private WebSocketClient mWebSocket;
    private int mNextSubscriptionId;
    /** This connection's CONNECTED has come / the first lifecycle() subscriber since connect() has been added. */
    private boolean mOpened, mOpenClaimed;

    public StompClient(String uri) {
        mUri = URI.create(uri);
    }

    /**
     * Opens the WebSocket (in the background) unless one is already open or opening.
     */
    public synchronized void connect() {
        if (mWebSocket != null && (mWebSocket.isOpen() || mWebSocket.isConnecting())) {
            return;
        }
        mIncoming.setLength(0);
        mOpened = false;
        mOpenClaimed = false;
        mWebSocket = new WebSocketClient(mUri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                sendStomp("CONNECT", "accept-version", "1.1,1.2", "host", mUri.getHost(), "heart-beat", "0,0");
            }

            @Override
            public void onMessage(String text) {
                receive(text);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                mLifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
            }

            @Override
            public void onError(Exception ex) {
                mLifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, ex));
            }
        };
        mWebSocket.connect();
    }

    public Observable<LifecycleEvent> lifecycle() {
        return Observable.create(new Observable.OnSubscribe<LifecycleEvent>() {
            @Override
            public void call(Subscriber<? super LifecycleEvent> subscriber) {
                synchronized (StompClient.this) {
                    boolean missedOpen = mOpened && !mOpenClaimed;
                    mOpenClaimed = true;
                    subscriber.add(mLifecycle.unsafeSubscribe(subscriber));
                    if (missedOpen) {
                        subscriber.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
                    }
                }
            }
        });
    }

    /**
     * Subscribes to destinationPath when the returned Observable is subscribed to.
     */
    public Observable<StompMessage> topic(final String destinationPath) {
        return Observable.defer(new Func0<Observable<StompMessage>>() {
            @Override
            public Observable<StompMessage> call() {
                final String id = nextSubscriptionId();
                sendStomp("SUBSCRIBE", "id", id, "destination", destinationPath, "ack", "auto");
                return mMessages.filter(new Func1<StompMessage, Boolean>() {
                    @Override
                    public Boolean call(StompMessage message) {
                        return id.equals(message.findHeader("subscription"));
                    }
                });
            }
        });
    }

    /**
     * Sends DISCONNECT and closes the socket; lifecycle() then emits CLOSED.
     */
    public synchronized void disconnect() {
        if (mWebSocket != null && mWebSocket.isOpen()) {
            sendStomp("DISCONNECT");
            mWebSocket.close();
        }
    }

    private synchronized String nextSubscriptionId() {
        return "sub-" + mNextSubscriptionId++;
    }

    /** Sends one frame: the command, header name/value pairs, an empty body and the closing NUL. */
    private void sendStomp(String command, String... headers) {
        StringBuilder frame = new StringBuilder(command).append('\n');
        for (int i = 0; i + 1 < headers.length; i += 2) {
            frame.append(headers[i]).append(':').append(headers[i + 1]).append('\n');
        }
        frame.append('\n').append('\u0000');
        mWebSocket.send(frame.toString());
    }

    private void receive(String text) {
        mIncoming.append(text);
        int end;
        while ((end = mIncoming.indexOf("\u0000")) >= 0) {
            String frame = mIncoming.substring(0, end);
            mIncoming.delete(0, end + 1);
            handleFrame(frame);
        }
    }

    /** Parses one frame (leading end-of-lines are heart-beats) and hands it on by its command. */
    private void handleFrame(String frame) {
        int pos = 0;
        while (pos < frame.length() && (frame.charAt(pos) == '\n' || frame.charAt(pos) == '\r')) {
            pos++;
        }
        if (pos == frame.length()) {
            return;
        }
        String command = null;
        Map<String, String> headers = new HashMap<>();
        while (pos < frame.length()) {
            int lineEnd = frame.indexOf('\n', pos);
            if (lineEnd < 0) {
                lineEnd = frame.length();
            }
            String line = frame.substring(pos, lineEnd);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            pos = lineEnd + 1;
            if (command == null) {
                command = line;
            } else if (line.isEmpty()) {
                break;
            } else {
                int colon = line.indexOf(':');
                if (colon > 0 && !headers.containsKey(line.substring(0, colon))) {
                    headers.put(line.substring(0, colon), unescape(line.substring(colon + 1)));
                }
            }
        }
        String body = pos < frame.length() ? frame.substring(pos) : "";
        switch (command) {
            case "CONNECTED":
                synchronized (this) {
                    mOpened = true;
                    mLifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
                }
                break;
            case "MESSAGE":
                mMessages.onNext(new StompMessage(command, headers, body));
                break;
            case "ERROR":
                mLifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR,
                        new Exception("STOMP ERROR: " + headers.get("message") + " " + body)));
                break;
            default:
                break;
        }
    }

    /** Undoes STOMP 1.2 header escapes (\\n, \\r, \\c, \\\\). */
    private static String unescape(String value) {
        if (value.indexOf('\\') < 0) {
            return value;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                out.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 'c' ? ':' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
