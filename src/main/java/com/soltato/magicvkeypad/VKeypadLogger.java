/*
 * Decides which log calls reach android.util.Log. The level constants match Log's priorities, and
 * a call prints only when logLevel is at or below its level. With the default of 6, only errors
 * print and logDebug stays silent. A level of 10 prints nothing.
 */
package com.soltato.magicvkeypad;

import android.util.Log;

public final class VKeypadLogger {
    public static int logLevel = 6;
    private static int LEVEL_VERBOSE = 2;
    private static int LEVEL_DEBUG = 3;
    private static int LEVEL_INFO = 4;
    private static int LEVEL_WARN = 5;
    private static int LEVEL_ERROR = 6;
    private static int LEVEL_OFF = 10;

    private static int getLogLevel() {
        return logLevel;
    }

    private static void setLogLevel(int nLevel) {
        logLevel = nLevel;
    }

    public static void logDebug(String TAG, String msg) {
        if (logLevel <= LEVEL_DEBUG) {
            Log.d(TAG, msg);
        }
    }

    private static void logVerbose(String TAG, String msg) {
        if (logLevel <= LEVEL_VERBOSE) {
            Log.v(TAG, msg);
        }
    }

    private static void logInfo(String TAG, String msg) {
        if (logLevel <= LEVEL_INFO) {
            Log.i(TAG, msg);
        }
    }

    private static void logWarn(String TAG, String msg) {
        if (logLevel <= LEVEL_WARN) {
            Log.w(TAG, msg);
        }
    }

    private static void logError(String TAG, String msg) {
        if (logLevel <= LEVEL_ERROR) {
            Log.e(TAG, msg);
        }
    }
}
