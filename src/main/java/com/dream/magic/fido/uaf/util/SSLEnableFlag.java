/*
 * Process-wide switch for server-certificate checking. It starts true, and setSSLEnable changes it
 * for every later reader.
 */
package com.dream.magic.fido.uaf.util;

/**
 * 서버 인증서 검증 사용 여부
 */
public class SSLEnableFlag {

    private static boolean sslEnable = true;

    public static boolean getSSLEnable() {
        return sslEnable;
    }

    public static void setSSLEnable(boolean enable) {
        sslEnable = enable;
    }
}
