package com.WellaVik.mVaccine.b2b2c.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.solrelia.smartmedic.core.SmartMedicJni;

/**
 * Real-time scan: a package that is installed, changed or replaced is checked by the engine, and
 * the app hears the outcome through "&lt;package&gt;.mVaccine.FIRE" with the extras "package",
 * "event" ("detected" or "clean") and "threat".
 */
public class ScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                && Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // an update arrives as ADDED and REPLACED both: it is checked once, on REPLACED
            return;
        }
        String packageName = data.getSchemeSpecificPart();
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        String threat = new SmartMedicJni(context.getApplicationContext(), null).checkFile(info.sourceDir);
        Intent fire = new Intent(context.getPackageName() + ".mVaccine.FIRE");
        fire.setPackage(context.getPackageName());
        fire.putExtra("package", packageName);
        fire.putExtra("event", threat.length() > 0 ? "detected" : "clean");
        fire.putExtra("threat", threat);
        context.sendBroadcast(fire);
    }
}
