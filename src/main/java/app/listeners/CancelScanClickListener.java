/*
 * Handles the confirm button of the scan screen's cancel dialog. It closes the dialog and, when
 * the engine is running, stops it according to its scan mode. It then marks the activity as
 * cancelled and posts message 16 to the activity's handler.
 */
package app.listeners;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicEngine;

public final class CancelScanClickListener implements DialogInterface.OnClickListener {
    public final ScanActivity activity;

    public CancelScanClickListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed through the activity's own field, not through the dialog argument.
        activity.cancelDialog.dismiss();

        SmartMedicEngine medic = activity.engine;
        // A null or idle engine is left alone, but the cancelled flag and message below are still
        // applied.
        if (medic != null && medic.running) {
            if ("".equals(medic.scanMode)) {
                // Ask the native engine to cancel the running check
                SmartMedicJni jni = medic.jni;
                jni.cancelCheck();
                medic.running = false;
                // Both the public field and the setter are cleared, so the engine's own state and
                // any logic inside setRunning agree.
                medic.setRunning(false);
            } else if ("".equals(medic.scanMode)) {
                medic.running = false;
                medic.setRunning(false);
            }
        }

        // The flag is set before the message is posted, so onScanFinished sees the cancel and
        // posts no completion message.
        activity.cancelled = true;
        activity.handler.sendEmptyMessage(16);
    }

}
