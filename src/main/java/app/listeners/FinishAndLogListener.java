/*
 * Finishes the background scan activity with result code 1100. It logs the shared AppState.running
 * flag when debug logging is on. For one scan mode it also clears notifications 12345 and 123456.
 * It neither dismisses the dialog nor sets choiceMade.
 */
package app.listeners;

import android.content.DialogInterface;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;

import app.config.AppConfig;
import app.util.AppState;
import app.util.StringUtils;
import app.util.ToastHelper;

public final class FinishAndLogListener implements DialogInterface.OnClickListener {
    public final BackgroundScanActivity activity;

    public FinishAndLogListener(BackgroundScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(1100);
        if (ToastHelper.debugLog) {
            Log.d("BackgroundScanActivity", AppConfig.decode("") + AppState.running);
        }
        activity.finish();

        // Notifications are cleared only when scanMode matches the decoded mode string; any other
        // mode, including null, skips this.
        if (AppConfig.decode("").equals(activity.scanMode)) {
            StringUtils.cancelNotification(activity.getApplicationContext(), (int) 12345);
            StringUtils.cancelNotification(activity.getApplicationContext(), (int) 123456);
        }
    }

}
