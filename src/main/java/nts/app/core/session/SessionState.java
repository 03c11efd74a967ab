package nts.app.core.session;

/**
 * The login session of the web pages (kept in the web view's cookies).
 */
public class SessionState {

    public static final SessionState instance = new SessionState();
}
