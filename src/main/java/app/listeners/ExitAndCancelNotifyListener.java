/*
 * Closes the dialog and finishes the background scan activity with result code 1200. It marks the
 * choice as made and clears notification 12345. The result is set before finish() so the caller
 * receives it.
 */
package app.listeners;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;

import app.util.StringUtils;

public final class ExitAndCancelNotifyListener implements DialogInterface.OnClickListener {
    public final BackgroundScanActivity activity;

    public ExitAndCancelNotifyListener(BackgroundScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();
            activity.setResult(1200);
            activity.choiceMade = true;
            activity.finish();
            StringUtils.cancelNotification(activity.getApplicationContext(), (int) 12345);

    }

}
