/*
 * Opens ResultLogActivity for result with request code 777, so the answer comes back through the
 * background scan activity's onActivityResult. It passes the scan mode, a false flag, the result
 * list, the scanned, detected and total counts, and the last package as extras. The dialog is not
 * dismissed here.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.ResultLogActivity;

import app.cert.CertFormatter;
import app.config.AppConfig;

public final class OpenResultLogListener implements DialogInterface.OnClickListener {
    public final BackgroundScanActivity activity;

    public OpenResultLogListener(BackgroundScanActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Extra keys come from two decoders, so the receiving activity must read them with the
        // same decoded keys.
        Intent intent = new Intent(activity, ResultLogActivity.class);
        intent.putExtra(CertFormatter.decode(""), activity.scanMode);
        intent.putExtra(AppConfig.decode(""), false);
        intent.putExtra(CertFormatter.decode(""), activity.resultList);
        intent.putExtra(AppConfig.decode(""), activity.scannedCount);
        intent.putExtra(CertFormatter.decode(""), activity.detectedCount);
        intent.putExtra(AppConfig.decode(""), activity.totalCount);
        intent.putExtra(CertFormatter.decode(""), activity.lastPackage);
        activity.startActivityForResult(intent, 777);

    }

}
