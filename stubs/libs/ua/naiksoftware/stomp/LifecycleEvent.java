/*
 * Stands in for the STOMP library's LifecycleEvent (ua.naiksoftware.stomp, no registry serves it): what
 * StompClient.lifecycle() emits when the STOMP session opens, fails or closes.
 */
package ua.naiksoftware.stomp;

public class LifecycleEvent {

    public enum Type {
        OPENED, CLOSED, ERROR
    }

    private final Type mType;
    private final Exception mException;

    public LifecycleEvent(Type type) {
        this(type, null);
    }

    public LifecycleEvent(Type type, Exception exception) {
        mType = type;
        mException = exception;
    }

    public Type getType() {
        return mType;
    }

    public Exception getException() {
        return mException;
    }
}
