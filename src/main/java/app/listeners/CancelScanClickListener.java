package app.listeners;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.a_2;

public final class CancelScanClickListener implements DialogInterface.OnClickListener {
    public final ScanActivity activity;

    public CancelScanClickListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.cancelDialog.dismiss();

        a_2 medic = activity.engine;
        if (medic != null && medic.i) {
            if ("".equals(medic.r)) {
                // Ask the native engine to cancel the running check
                SmartMedicJni jni = medic.c;
                jni.cancelCheck();
                medic.i = false;
                medic.f(false);
            } else if ("".equals(medic.r)) {
                medic.i = false;
                medic.f(false);
            }
        }

        activity.cancelled = true;
        activity.handler.sendEmptyMessage(16);
    }

}
