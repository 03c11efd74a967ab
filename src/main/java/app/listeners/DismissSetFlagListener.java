/*
 * Closes the dialog and sets the activity's confirmed flag, leaving the activity open for the
 * caller to act on the flag.
 */
package app.listeners;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;

public final class DismissSetFlagListener implements DialogInterface.OnClickListener {
    public final BackgroundScanActivity activity;

    @Override public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                activity.confirmed = true;

    }

    public DismissSetFlagListener(BackgroundScanActivity activity) { this.activity = activity; }

}
