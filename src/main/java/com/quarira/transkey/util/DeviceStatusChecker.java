package com.quarira.transkey.util;

import android.content.Context;
import android.os.Debug;

import java.io.File;

/**
 * The device-state policy checked before a keypad opens. option 0 checks nothing; bit 1 refuses a rooted
 * device (-1, an su binary on the usual paths), bit 2 a connected debugger (-2). A negative status blocks input.
 */
public class DeviceStatusChecker {
    private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su" };
    private final int option;

    public DeviceStatusChecker(Context context, int option) {
        this.option = option;
    }

    public int check() {
        if ((option & 1) != 0) {
            for (String path : SU_PATHS) {
                if (new File(path).exists()) return -1;
            }
        }
        if ((option & 2) != 0 && Debug.isDebuggerConnected()) {
            return -2;
        }
        return 0;
    }
}
