/*
 * Defines the result codes shared by the fingerprint classes. Integer device states come from
 * getFingerState and string outcomes describe a verification attempt, and a helper zero-fills byte
 * arrays.
 */
package com.dream.magic.lib_fingerauth.util;

/**
 * 기기 상태, 사용자 동작 등에 의한 지문 결과.
 *
 */
public class FingerResult {

    /**
     * Device status Info...
     **/
    public static final int STATE_UNABLE_DEVICE = 100;
    public static final int STATE_NOT_REGI_FINGER = 101;
    public static final int STATE_ABLE = 102;

    /**
     * verify Result Info...
     **/
    public static final String SUCCESS = "SUCCESS";
    public static final String USER_CANCEL = "USER_CANCEL";
    public static final String FAIL = "FAIL";
    public static final String FINGER_CHANGE = "FINGER_CHANGE";
    public static final String FINGER_LOCK = "FINGER_LOCK";
    public static final String Verify_TimeOut = "STATUS_TIMEOUT";
    public static final String TAG = "FingerScan";
    public static final String RETRY_FAIL_WAIT = "5 identify failed";

    public FingerResult() {
    }

    /**
     * Overwrites every byte of the given array in place with 0; a null array is ignored.
     */
    public static void byteClear(byte[] pBuf) {
        if (pBuf == null) {
            return;
        }

        try {
            for (int i = 0; i < pBuf.length; i++) {
                pBuf[i] = 0;
            }
        } catch (Exception ex) {
        }
    }
}
