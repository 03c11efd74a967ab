package app.listeners;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.cert.CertFormatter;
import app.config.AppConfig;
import app.alvorix.ScanCallback;
import app.util.PackageUtils;
import app.util.ToastHelper;
import com.text.resolver.TextResolver;

/**
 * Receives scan engine callbacks and forwards the progress to the scan screen.
 */
public final class ScanEventListener implements ScanCallback {
    /**
     * Set only by onScanStarted; onScanFinished calls equals on it, so a finish before any start
     * would fail.
     */
    public String currentScanType;
    public final ScanActivity activity;

    public ScanEventListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanFinished(String packageName) {
        // Bridges scan engine callbacks to ScanActivity. It copies progress into the activity's
        // public fields and posts handler messages (0, 1, 2, 97) for the UI thread to act on.
        // onScanStarted must run first: it resets the counters and collections and stores the scan
        // type that onScanFinished compares with. Each scanned item then arrives through
        // onAppScanned or onPackageChecked, which bump scannedCount and record detections.
        // onScanFinished ends the run. The activity's collections and counters are shared,
        // unsynchronised state between these callbacks and the handler.
        if (ToastHelper.debugLog) {
            Log.d("", CertFormatter.decode("") + packageName);
        }
        if (ToastHelper.debugLog) {
            Log.d("", TextResolver.anyValidIdentifierName("") + System.currentTimeMillis());
        }
        // scanning is cleared before the cancel check, so it drops even for a cancelled run.
        activity.scanning = false;
        AppConfig.log("", CertFormatter.decode("") + activity.cancelled + TextResolver.anyValidIdentifierName("") + currentScanType);
        if (!activity.cancelled) {
            if (currentScanType.equals("")) {
                // completionHandled lets the activity suppress the completion message for this
                // scan type when it has already reported completion.
                if (activity.completionHandled) {
                    // no-op
                } else {
                    activity.handler.sendEmptyMessage(97);
                }
            } else if (currentScanType.equals("")) {
                activity.handler.sendEmptyMessage(97);
            }
        }
        // finishScan runs whether or not the scan was cancelled, so the engine is always told the
        // run ended.
        activity.engine.finishScan();
    }

    @Override
    public void onAppScanned(String appName, float fileHash) {
        activity.currentPackage = appName;
        activity.scannedCount += 1;
        // Only scores strictly above 41 count as detections: 42.5 is counted, 41.0 is not.
        if (fileHash > 41.0f) {
            activity.detectedCount += 1;
            boolean needsAdd;
            if (activity.detectedPackages == null) {
                needsAdd = true;
            } else {
                // De-duplication relies on detectedPackages, which onPackageChecked fills; this
                // method adds no keys to it.
                needsAdd = !activity.detectedPackages.containsKey(appName);
            }
            if (needsAdd) {
                HashMap<String, String> entry = new HashMap<>();
                entry.put(TextResolver.anyValidIdentifierName(""), "");
                entry.put(CertFormatter.decode(""), appName);
                entry.put(TextResolver.anyValidIdentifierName(""), String.valueOf(fileHash));
                entry.put(CertFormatter.decode(""), TextResolver.anyValidIdentifierName(""));

                // Adds the install path, APK size and label of the detected package
                String pkg = entry.get(TextResolver.anyValidIdentifierName(""));
                // Any failure, such as a package that is no longer installed or an unreadable APK,
                // is printed, and the partly filled entry is still added below.
                try {
                    ApplicationInfo applicationInfo = activity.getPackageManager().getPackageInfo(pkg, 0).applicationInfo;
                    entry.put(CertFormatter.decode(""), applicationInfo.sourceDir);
                    // The stream is closed by try-with-resources; the channel size is the APK file
                    // length in bytes.
                    try (FileInputStream input = new FileInputStream(applicationInfo.sourceDir)) {
                        entry.put(TextResolver.anyValidIdentifierName(""), String.valueOf(input.getChannel().size()));
                    }
                    entry.put(CertFormatter.decode(""), applicationInfo.loadLabel(activity.getPackageManager()).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                activity.detectedApps.add(entry);
                Context ctx = activity.getApplicationContext();
                // The whole list is written on each new detection, so stored results survive an
                // interrupted scan.
                PackageUtils.saveResults(ctx, activity.detectedApps, activity.storageKey, false);
            }
        }
        // Message 1 is posted for every scanned app, detected or not, so the UI can refresh
        // progress.
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public void onScanStarted(String scanType, int maxProgress) {
        if (ToastHelper.debugLog) {
            Log.d("", CertFormatter.decode("") + scanType + TextResolver.anyValidIdentifierName("") + maxProgress + CertFormatter.decode(""));
        }
        activity.scanning = true;
        activity.cancelled = false;
        currentScanType = scanType;
        activity.totalCount = maxProgress;
        // All counters and currentPackage reset here, so totals never carry over from a previous
        // run.
        activity.scannedCount = 0;
        activity.detectedCount = 0;
        activity.flaggedCount = 0;
        activity.currentPackage = null;
        if (scanType.equals("")) {
            // This scan type starts from empty result collections, dropping earlier detections,
            // and posts message 0.
            activity.detectedApps = new ArrayList<>();
            activity.detectedPackages = new HashMap<>();
            activity.handler.sendEmptyMessage(0);
        } else if (scanType.equals("")) {
            // The other type keeps any existing detectedApps, creating the list only if absent,
            // and posts message 1.
            if (activity.detectedApps == null) {
                activity.detectedApps = new ArrayList<>();
            }
            activity.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onPackageChecked(String packageName, String message) {
        activity.currentPackage = packageName;
        // scannedCount rises before the skip check, so skipped packages still count toward
        // progress, but they post no handler message.
        activity.scannedCount += 1;
        if (PackageUtils.isSkippedPackage(activity.getApplicationContext().getPackageManager(), packageName)) {
            return;
        }
        if (packageName == null && message == null) {
            return;
        }
        AppConfig.log("", TextResolver.anyValidIdentifierName("") + packageName + CertFormatter.decode("") + message + TextResolver.anyValidIdentifierName(""));
        // Any non-empty message is a detection. Messages containing the decoded marker are also
        // counted as flagged and have a substring removed before storage.
        if (message != null && message.length() > 0) {
            activity.detectedCount += 1;
            if (message.contains(CertFormatter.decode(""))) {
                activity.flaggedCount += 1;
                message = message.replace(TextResolver.anyValidIdentifierName(""), "");
            }
            // The database entry is inserted only once per package, so repeated reports keep the
            // first message.
            if (!ScanActivity.resultDb.hasEntry(packageName)) {
                ScanActivity.resultDb.insertEntry("", packageName, message, CertFormatter.decode(""));
            }
            // detectedPackages is created on demand because onScanStarted creates it for only one
            // scan type.
            if (activity.detectedPackages == null) {
                activity.detectedPackages = new HashMap<>();
            }
            activity.detectedPackages.put(packageName, packageName);
        }
        activity.handler.sendEmptyMessage(0);
    }

    @Override
    public void onProgress(boolean progressUpdate) {
        // The boolean is ignored; every progress callback just posts message 2.
        activity.handler.sendEmptyMessage(2);
    }

}
