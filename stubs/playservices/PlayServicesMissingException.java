package playservices;

/**
 * Stand-in for Play services' "not available" exception (see adid.AdIdProvider).
 */
public class PlayServicesMissingException extends Exception {

    public PlayServicesMissingException() {
        super("Google Play services not available");
    }
}
