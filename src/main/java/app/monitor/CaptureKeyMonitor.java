/*
 * Listens for media-scanner file broadcasts and logs each one, and can mark a window with
 * FLAG_SECURE. start registers the receiver and sets the flag, and close unregisters it.
 * registered blocks a second registration under a different context until close succeeds.
 */
package app.monitor;

import android.view.WindowManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.Window;

public final class CaptureKeyMonitor extends BroadcastReceiver {

    public Context context = null;
    public Handler handler = null;
    public Window window = null;
    public boolean registered = false;

    /**
     * registered is cleared only if unregistering succeeded; after an IllegalArgumentException,
     * context is still set, so the log call can read its package name.
     */
    public final void close() {
        boolean flag = false;
        try {
            context.unregisterReceiver(this);
            context = null;
            handler = null;
        } catch (IllegalArgumentException e) {
            flag = true;
            e.getMessage();
            AppGuard.writeLog(context.getPackageName(), "MonitorScreenCaptureKey:close IllegalArgumentException:" + e.getMessage());
        }
        try {
            if (ASMSessionRegistry.isSecureWindowRequired()) {
                window = null;
            }
            if (!flag) {
                this.registered = false;
            }
        } catch (Exception e2) {
            e2.getMessage();
            this.registered = false;
        }
    }

    /**
     * Returns false for any null argument or when already registered under another context, and
     * true without re-registering for the same context. Priority 1000 places this receiver early
     * among ordered receivers.
     */
    public final boolean start(Context context2, Handler handler2, Window window2) {
        if (context2 == null || handler2 == null || window2 == null) {
            return false;
        }
        try {
            if (this.context == context2) {
                return true;
            }
            if (this.registered) {
                return false;
            }
            this.context = context2;
            this.handler = handler2;
            this.window = window2;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            filter.addDataScheme("file");
            filter.setPriority(1000);
            Intent intent = this.context.registerReceiver(this, filter);
            // A null result only means no sticky broadcast matched; the receiver is still
            // registered.
            if (intent == null) {
                AppGuard.writeLog(this.context.getPackageName(), "CaptureKey Not Sticky intent");
            }

            if (ASMSessionRegistry.isSecureWindowRequired()) {
                // WindowManager.LayoutParams.FLAG_SECURE
                this.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            this.registered = true;
            return true;
        } catch (Exception e) {
            e.getMessage();
            this.registered = false;
            return false;
        }
    }

    @Override
    public final void onReceive(Context context2, Intent intent) {
        // Logging goes through this.context, so the receiver must have been started; context2 is
        // not used.
        AppGuard.writeLog(this.context.getPackageName(), "receive screenshot broadcast");
        AppGuard.writeLog(this.context.getPackageName(), "Get Intent = " + intent.getAction());
        "android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(intent.getAction());
    }
}
