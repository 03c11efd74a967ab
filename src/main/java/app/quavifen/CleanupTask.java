/*
 * Runs the session's cleaner once on whatever thread executes it, and discards any exception the
 * cleaner throws so the thread ends quietly.
 */
package app.quavifen;

/**
 * 정리 작업 Runnable
 */
public class CleanupTask implements Runnable {
    public final QuaviFenContext session;

    public CleanupTask(QuaviFenContext session) {
        this.session = session;
    }

    @Override
    public void run() {
        try {
            session.sessionCleaner.clean();
        } catch (Exception ignored) {
        }
    }
}
