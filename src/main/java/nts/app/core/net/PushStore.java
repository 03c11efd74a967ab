package nts.app.core.net;

/**
 * The id of the push message the user opened, confirmed as read once MainActivity loads it.
 */
public class PushStore {

    public static final PushStore instance = new PushStore();

    public String messageId;

    public boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
