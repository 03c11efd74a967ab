/*
 * Runs the SmartMedic engine's package scan on screen and returns its outcome to the caller.
 * onCreate sets up the result store, a main-thread Handler and the cancel button, then the engine,
 * whose events go to a ScanEventListener holding this activity. The handler ends the scan: what 16
 * finishes with RESULT_CANCELED, what 97 finishes with RESULT_OK plus the collected counts and
 * maps, and any other what refreshes the progress text. The engine listener and the cancel
 * listener work through this activity's public counters, maps and handler.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrelia.smartmedic.core.SmartMedicEngine;

import java.util.ArrayList;
import java.util.HashMap;

import app.listeners.CancelScanClickListener;
import app.listeners.ScanEventListener;
import kr.go.galredor.android.R;

/**
 * The package scan: runs the engine over the installed packages and shows its progress; cancel
 * asks first. Ends with RESULT_OK and the found packages (extra "detectedApps", with the counts),
 * or RESULT_CANCELED when cancelled.
 */
public class ScanActivity extends Activity {

    /** The packages found so far, kept between scans: package, message and kind. */
    public static final class ResultDb {
        /**
         * One SharedPreferences file keyed by package name. Each value joins time, message and
         * kind with "|".
         */
        private final SharedPreferences prefs;

        public ResultDb(Context context) {
            prefs = context.getSharedPreferences("vaccine_result_log", 0);
        }

        public boolean hasEntry(String packageName) {
            // Only the key is checked, so any stored entry counts, whatever its value.
            return prefs.contains(packageName);
        }

        public void insertEntry(String time, String packageName, String message, String kind) {
            // apply writes in the background. A second insert for the same package replaces the
            // first.
            prefs.edit().putString(packageName, time + "|" + message + "|" + kind).apply();
        }
    }

    /**
     * Static and replaced on each onCreate, so code outside the activity reaches the store of the
     * latest scan screen.
     */
    public static ResultDb resultDb;

    public Dialog cancelDialog;
    public SmartMedicEngine engine;
    public boolean cancelled;
    public boolean scanning;
    /**
     * Guards the 97 message so that a second completion message cannot set the result or finish
     * twice.
     */
    public boolean completionHandled;
    public Handler handler;
    public String currentPackage;
    public String storageKey = "scan_result";
    public int scannedCount;
    public int detectedCount;
    public int flaggedCount;
    public int totalCount;
    public HashMap<String, String> detectedPackages;
    public ArrayList<HashMap<String, String>> detectedApps;
    public TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        statusView = (TextView) findViewById(R.id.scan_status);
        resultDb = new ResultDb(getApplicationContext());
        // Bound to the main looper, so the view and the activity result are touched on the UI
        // thread whichever thread posts the messages.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 16:
                        setResult(RESULT_CANCELED);
                        finish();
                        break;
                    case 97:
                        if (!completionHandled) {
                            completionHandled = true;
                            Intent data = new Intent();
                            // Null collections are sent as empty ones, so the caller always finds
                            // both extras. BackgroundScanActivity reads detectedPackages.
                            data.putExtra("detectedApps", detectedApps == null ? new ArrayList<HashMap<String, String>>() : detectedApps);
                            data.putExtra("detectedPackages", detectedPackages == null ? new HashMap<String, String>() : detectedPackages);
                            data.putExtra("scannedCount", scannedCount);
                            data.putExtra("detectedCount", detectedCount);
                            data.putExtra("totalCount", totalCount);
                            data.putExtra("lastPackage", currentPackage);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                        break;
                    default:
                        // Example: scannedCount 40, totalCount 120 and detectedCount 2 fill the
                        // progress string's three arguments in that order.
                        statusView.setText(getString(R.string.mv_scan_progress, scannedCount, totalCount, detectedCount));
                        break;
                }
            }
        };
        findViewById(R.id.scan_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in cancelDialog so other code holding this activity can reach it. No only
                // closes the dialog, and Yes is handled by CancelScanClickListener.
                cancelDialog = new AlertDialog.Builder(ScanActivity.this)
                        .setMessage(R.string.mv_scan_cancel_ask)
                        .setPositiveButton(R.string.mv_yes, new CancelScanClickListener(ScanActivity.this))
                        .setNegativeButton(R.string.mv_no, null)
                        .show();
            }
        });
        // Created after the handler, the status view and the store, so all of them are set before
        // scanPackages starts the engine.
        engine = new SmartMedicEngine(this, new ScanEventListener(this));
        engine.scanPackages();
    }
}
