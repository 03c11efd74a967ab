// Stand-in for AndroidX's ActionBar (Google's repository is not reachable here): wraps the framework's.
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public boolean isShowing() {
        return bar.isShowing();
    }
}
