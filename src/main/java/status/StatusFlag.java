package status;

/**
 * Whether the intro may go on by itself: false while a consent dialog waits for the user.
 */
public class StatusFlag {

    public static Boolean value = Boolean.TRUE;

    public static void update(Boolean newValue) {
        value = newValue;
    }
}
