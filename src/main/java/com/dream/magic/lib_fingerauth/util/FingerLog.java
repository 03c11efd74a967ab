/*
 * Writes debug lines, tagged "FIDOLog " plus the caller's label, that name the calling method,
 * file and line. It only writes when the static level allows DEBUG.
 */
package com.dream.magic.lib_fingerauth.util;

import android.util.Log;

final public class FingerLog {
    /**
     * ERROR is a higher level than DEBUG, so log writes nothing unless this value is lowered.
     */
    private static int log_level = Log.ERROR;

    public static void log(String dir, String msg) {
        int loggingLevel = log_level;
        if (loggingLevel <= Log.DEBUG) {
            msg = "[FFinger] " + msg;
            // Frame 4 of the stack trace is taken as a fixed depth above this method, so calling
            // log through another wrapper would report the wrong location.
            msg = "[" + Thread.currentThread().getStackTrace()[4].getMethodName() + "()] :: " + msg + " (" + Thread.currentThread().getStackTrace()[4].getFileName() + ":" + Thread.currentThread().getStackTrace()[4].getLineNumber() + ")";
            Log.println(Log.DEBUG, "FIDOLog " + dir, msg);
        }
    }
}
