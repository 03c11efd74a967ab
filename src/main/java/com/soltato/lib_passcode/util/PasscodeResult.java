/*
 * Holds string result codes, status codes 100 to 103 for device and registration states, and
 * callback flag names used across the passcode flow, plus a helper that wipes byte buffers.
 */
package com.soltato.lib_passcode.util;

public class PasscodeResult {
    public final static String TAG = "PassCode";

    public final static String SUCCESS = "SUCCESS", FAIL = "FAIL", Verify_TimeOut = "STATUS_TIMEOUT";

    public final static int STATE_UNABLE_DEVICE = 100, STATE_NOT_REGI_PASSCODE = 101, STATE_ABLE = 102, STATE_CHANGE = 103;

    public final static String SELECT_RESET_CALLBACK = "SELECT_RESET_CALLBACK";

    public final static String IGNORE_MAX_LOCK_COUNT_SET = "IGNORE_MAX_LOCK_COUNT_SET";

    public final static String MAX_COUNT_OVER = "MAX_COUNT_OVER";

    public final static String USER_CANCEL = "USER_CANCEL";

    /**
     * Overwrites every element with zero in place, so the caller's own array is cleared. A null
     * array returns at once.
     */
    public static void byteClear(byte[] arData) {
        if(arData == null) return;
        try {
            for (int i = 0;i < arData.length;i++) {
                arData[i] = 0;
            }
        } catch(Exception e) {
        }
    }
}
