/*
 * Passes messages to android.util.Log only when the static logLevel is at or below their priority;
 * with the ERROR default, debug calls print nothing.
 */
package com.dream.magic.fido.rpsdk.util;

import android.util.Log;

public final class DebugLog {

    private static int logLevel = Log.ERROR;

    private static void println(int priority, String tag, String message) {
        String msg = "";
        // Frame 4 is whoever called debug or error, so the method, file and line point at the
        // logging site.
        msg += Thread.currentThread().getStackTrace()[4].getMethodName();
        msg += "";
        msg += message;
        msg += "";
        msg += Thread.currentThread().getStackTrace()[4].getFileName();
        msg += "";
        msg += Thread.currentThread().getStackTrace()[4].getLineNumber();
        msg += "";

        Log.println(priority, "" + tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            println(Log.DEBUG, tag, "" + msg);
        }
    }

    public static void error(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            println(Log.ERROR, tag, "" + msg);
        }
    }
}
