/*
 * Reads the running Android API level and compares it to a target level for version checks.
 */
package com.dream.magic.lib_fingerauth.util;

import android.os.Build;

public class CommonUtil {
    public CommonUtil() {
    }

    public static int getAPIVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The comparison is inclusive, so a target of 23 on an API 23 device gives true.
     */
    public static boolean isAboveTargetApiVersion(int targetVersion) {
        return targetVersion <= getAPIVersion();
    }
}
