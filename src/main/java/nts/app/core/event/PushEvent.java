package nts.app.core.event;

/**
 * A push message event; its data is handed to the page (nts_calledByNativeEvent).
 */
public class PushEvent {

    public enum EventType { RECEIVE_PUSH }

    public enum PushType { NORMAL_PUSH }

    public final EventType eventType;

    public final PushType pushType;

    public final Object data;

    public PushEvent(EventType eventType, PushType pushType, Object data) {
        this.eventType = eventType;
        this.pushType = pushType;
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
