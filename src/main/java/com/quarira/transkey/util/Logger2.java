package com.quarira.transkey.util;

import android.util.Log;

import com.quarira.transkey.Global;

/**
 * The keypad's log; it writes only when Global.debug is set.
 */
public class Logger2 {
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (Global.debug) Log.d(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        if (Global.debug) Log.v(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (Global.debug) Log.e(tag, String.valueOf(msg));
    }
}
