package com.solrelia.smartmedic.core;

import android.content.Context;

import app.alvorix.ScanCallback;
import c.k.a.i.ResultListener;

/**
 * The SmartMedic engine as the scan screens use it: starts the check of the installed packages
 * and turns the engine's events into ScanCallback calls. running: a check is running; scanMode:
 * the mode of the running check, which the callbacks receive as their scan type; jni: the engine
 * binding.
 */
public final class SmartMedicEngine implements ResultListener {

    public boolean running;
    public String scanMode = "";
    public SmartMedicJni jni;
    public final ScanCallback callback;

    public SmartMedicEngine(Context context, ScanCallback callback) {
        this.callback = callback;
        this.jni = new SmartMedicJni(context.getApplicationContext(), this);
    }

    /** Checks every installed package; the events go to the callback. */
    public void scanPackages() {
        running = true;
        jni.checkAllDefault();
    }

    /** running false stops the events of the current check. */
    public void setRunning(boolean running) {
        this.running = running;
        if (!running) {
            jni.suppressCallbacks();
        }
    }

    /** The check is over. */
    public void finishScan() {
        running = false;
    }

    @Override
    public void onResult(int code, String text) {
        switch (code) {
            case SmartMedicJni.EVENT_START:
                callback.onScanStarted(scanMode, Integer.parseInt(text));
                break;
            case SmartMedicJni.EVENT_CHECKED:
                int colon = text.indexOf(':');
                callback.onPackageChecked(colon < 0 ? text : text.substring(0, colon),
                        colon < 0 ? "" : text.substring(colon + 1));
                break;
            case SmartMedicJni.EVENT_END:
                callback.onScanFinished(scanMode);
                break;
            default:
                break;
        }
    }
}
