/*
 * Wraps android.util.Log with a static threshold. debug, info and error each compare that
 * threshold with their own level, prefix the message with [FAuth] and pass it to printLog.
 * printLog adds the caller's method, file and line and writes the result under a tag starting with
 * FIDOLog.
 */
package com.dream.magic.fido.authenticator.common.auth.utility;

import android.util.Log;

public final class FidoLog {

    private static int logLevel = Log.ERROR;

    /**
     * The parameter shadows the static field: the field decides whether anything prints, and the
     * parameter is the priority passed to Log.println.
     */
    private static void printLog(int logLevel, String tag, String msg) {
        // Output happens only when the static level equals Log.DEBUG; with the initial Log.ERROR,
        // error() passes its own check (ERROR <= ERROR) and then stops here.
        if (FidoLog.logLevel == Log.DEBUG) {
            StringBuilder logMsg = new StringBuilder("[");
            // Index 4 skips the VM's stack-walk frames, Thread.getStackTrace, printLog and the
            // public wrapper to reach the code that called debug, info or error, so printLog must
            // be reached through exactly one wrapper.
            logMsg.append(Thread.currentThread().getStackTrace()[4].getMethodName());
            logMsg.append("()] :: ");
            logMsg.append(msg);
            logMsg.append(" (");
            logMsg.append(Thread.currentThread().getStackTrace()[4].getFileName());
            logMsg.append(":");
            logMsg.append(Thread.currentThread().getStackTrace()[4].getLineNumber());
            logMsg.append(")");

            Log.println(logLevel, "FIDOLog " + tag, logMsg.toString());
        }
    }

    public static void debug(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            printLog(Log.DEBUG, tag, "[FAuth] " + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logLevel <= Log.INFO) {
            printLog(Log.INFO, tag, "[FAuth] " + msg);
        }
    }

    public static void error(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            printLog(Log.ERROR, tag, "[FAuth] " + msg);
        }
    }

}
