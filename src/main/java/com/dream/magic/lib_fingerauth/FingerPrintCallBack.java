package com.dream.magic.lib_fingerauth;

/**
 * Result of the fingerprint scan (messages are the FingerResult strings).
 */
public interface FingerPrintCallBack {
    void onResultFingerPrint(boolean result, String msg);

    void onResultRegisterScan(boolean result);
}
