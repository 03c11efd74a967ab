/*
 * Runs the intro's vaccine step as a chain of activities. onCreate reads the launch extras into
 * options, may stop on a rooting result, and otherwise starts ScanActivity under REQUEST_SCAN. Its
 * answer returns through onActivityResult: a missing or cancelled answer leads to the retry/exit
 * dialog, and a full one goes to takeResult, which builds resultList and either finishes with 1000
 * or shows the found-packages dialog. The dialog listeners act on this activity, and the
 * REQUEST_RESULT_LOG answer is passed on unchanged as this activity's result. AppState.running
 * stays true from onCreate until onDestroy.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.listeners.ExitCancelNotify1200Listener;
import app.listeners.ExitCancelNotify1240Listener;
import app.listeners.ExitWithResult1250Listener;
import app.listeners.FinishAndLogListener;
import app.listeners.OpenResultLogListener;
import app.listeners.ResultRetry1220Listener;
import app.util.AppState;
import app.util.CommonUtil2;
import kr.go.galredor.android.R;
import util.StringUtils;

/**
 * The vaccine run of the intro: the rooting check, then the package scan (ScanActivity), then
 * what the user chooses about what was found. Results: 1000 nothing found, 1100 go on with what
 * was found, 1200 exit because of it, 1220 retry after a cancelled scan, 1240 exit after it,
 * 1250 exit on a rooted device; ResultLogActivity's own codes come back through it.
 */
public class BackgroundScanActivity extends Activity {

    public static final int REQUEST_SCAN = 100;
    public static final int REQUEST_RESULT_LOG = 777;

    /**
     * Static so the dialog listeners and the dismiss handler share it. startScan resets it to 0,
     * and the dismiss handler starts a new scan only when it is 1.
     */
    public static int retryMode;

    public boolean confirmed;
    public boolean choiceMade;
    public String scanMode = "";
    public String lastPackage;
    public ArrayList<HashMap<String, String>> resultList = new ArrayList<>();
    public int scannedCount;
    public int detectedCount;
    public int totalCount;
    public Bundle options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to an empty Bundle so every options.getBoolean call below has a bundle to
        // read. A launch without extras gives false, or the stated default, for each option.
        options = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        AppState.running = true;
        // The check runs only when scan_rooting is set, and any answer other than "0" counts as
        // rooted. Without rootingexitapp, a rooted result is ignored and the package scan goes on.
        if (options.getBoolean("scan_rooting") && !"0".equals(CommonUtil2.runCheck(this, true, new String[2]))) {
            if (options.getBoolean("rootingexitapp")) {
                new AlertDialog.Builder(this).setMessage(R.string.mv_rooted).setCancelable(false)
                        .setPositiveButton(R.string.mv_exit, new ExitWithResult1250Listener(this)).show();
                // Returns so that no scan starts. The activity stays open until the exit button's
                // listener acts.
                return;
            }
        }
        // scan_package defaults to true, so a missing extra still scans. When it is false, the
        // step ends at once with 1000.
        if (options.getBoolean("scan_package", true)) {
            startScan();
        } else {
            finishWith(1000);
        }
    }

    public void startScan() {
        // Resets the retry flag and the choice before each run, so a retry after a cancel starts
        // from the same state as the first scan.
        retryMode = 0;
        choiceMade = false;
        startActivityForResult(new Intent(this, ScanActivity.class), REQUEST_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result-log activity's code is forwarded as this activity's own result.
        if (requestCode == REQUEST_RESULT_LOG) {
            finishWith(resultCode);
        } else if (requestCode == REQUEST_SCAN) {
            // A cancel from ScanActivity (RESULT_CANCELED) and an answer without data both count
            // as a cancelled scan.
            if (resultCode != RESULT_OK || data == null) {
                showCancelled();
            } else {
                takeResult(data);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void takeResult(Intent data) {
        scannedCount = data.getIntExtra("scannedCount", 0);
        totalCount = data.getIntExtra("totalCount", 0);
        lastPackage = data.getStringExtra("lastPackage");
        // ScanActivity always puts a map under this key, empty when nothing was found. Only the
        // map's keys, the package names, are copied into resultList, as the "package" entry of
        // each row.
        HashMap<String, String> found = (HashMap<String, String>) data.getSerializableExtra("detectedPackages");
        resultList = new ArrayList<>();
        for (Map.Entry<String, String> e : found.entrySet()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("package", e.getKey());
            resultList.add(row);
        }
        detectedCount = resultList.size();
        // Example: an empty map gives detectedCount 0, an optional toast of the progress text with
        // 0 found, and result 1000.
        if (detectedCount == 0) {
            if (options.getBoolean("show_toast")) {
                Toast.makeText(this, getString(R.string.mv_scan_progress, scannedCount, totalCount, 0), Toast.LENGTH_SHORT).show();
            }
            finishWith(1000);
            return;
        }
        String message = getString(R.string.mv_scan_detected, detectedCount);
        if (options.getBoolean("show_notify")) {
            // Tapping the notification reopens this activity. A mutability flag is required for
            // PendingIntents when targeting Android 12 or later. The last two build arguments pass
            // notifyAutoClear as it is and the inverse of notifyClearable.
            PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, BackgroundScanActivity.class),
                    PendingIntent.FLAG_IMMUTABLE);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(123456, StringUtils.buildNotification(
                    getApplicationContext(), pi, message, getString(R.string.mv_scan_detected_title), message, 0,
                    options.getBoolean("notifyAutoClear"), !options.getBoolean("notifyClearable")));
        }
        // Not cancelable, so the dialog stays until one of its three buttons is pressed. Each
        // button's listener receives this activity and acts on it.
        new AlertDialog.Builder(this).setTitle(R.string.mv_scan_detected_title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.mv_view, new OpenResultLogListener(this))
                .setNeutralButton(R.string.mv_continue, new FinishAndLogListener(this))
                .setNegativeButton(R.string.mv_exit, new ExitCancelNotify1200Listener(this)).show();
    }

    private void showCancelled() {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.mv_scan_cancelled).setCancelable(false)
                .setPositiveButton(R.string.mv_retry, new ResultRetry1220Listener(this))
                .setNegativeButton(R.string.mv_exit, new ExitCancelNotify1240Listener(this)).create();
        // The scan restarts from here only after the dialog has closed, and only when the activity
        // is not finishing. An exit choice that finishes the activity therefore never starts a new
        // scan.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // a retry choice (retryMode 1) runs the scan again
                if (retryMode == 1 && !isFinishing()) {
                    startScan();
                }
            }
        });
        dialog.show();
    }

    private void finishWith(int code) {
        // setResult must come before finish for the caller to receive the code.
        setResult(code);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the flag set in onCreate, whichever way the activity ends.
        AppState.running = false;
        super.onDestroy();
    }
}
