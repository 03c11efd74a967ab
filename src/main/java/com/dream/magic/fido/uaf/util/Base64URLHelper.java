package com.dream.magic.fido.uaf.util;

import java.util.Base64;

/**
 * UAF 메시지의 base64url (패딩 없음) 인코딩/디코딩
 */
public class Base64URLHelper {

    /** 패딩이 있든 없든 base64url 문자열을 디코딩한다. */
    public static byte[] decode(String data) {
        return Base64.getUrlDecoder().decode(data);
    }

    public static byte[] encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encode(data);
    }

    public static String encodeToString(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
