package com.solrelia.smartmedic.core;

import android.content.Context;

import app.alvorix.ScanCallback;
import c.k.a.i.ResultListener;

/**
 * The SmartMedic engine as the scan screens use it: starts the check of the installed packages
 * and turns the engine's events into ScanCallback calls. i: a check is running; r: the mode of
 * the running check, which the callbacks receive as their scan type; c: the engine binding.
 */
public final class a_2 implements ResultListener {

    public boolean i;
    public String r = "";
    public SmartMedicJni c;
    public final ScanCallback callback;

    public a_2(Context context, ScanCallback callback) {
        this.callback = callback;
        this.c = new SmartMedicJni(context.getApplicationContext(), this);
    }

    /** Checks every installed package; the events go to the callback. */
    public void scanPackages() {
        i = true;
        c.checkAllDefault();
    }

    /** running false stops the events of the current check. */
    public void f(boolean running) {
        i = running;
        if (!running) {
            c.suppressCallbacks();
        }
    }

    /** The check is over. */
    public void e() {
        i = false;
    }

    @Override
    public void onResult(int code, String text) {
        switch (code) {
            case SmartMedicJni.EVENT_START:
                callback.onScanStarted(r, Integer.parseInt(text));
                break;
            case SmartMedicJni.EVENT_CHECKED:
                int colon = text.indexOf(':');
                callback.onPackageChecked(colon < 0 ? text : text.substring(0, colon),
                        colon < 0 ? "" : text.substring(colon + 1));
                break;
            case SmartMedicJni.EVENT_END:
                callback.onScanFinished(r);
                break;
            default:
                break;
        }
    }
}
