/*
 * Static helpers that turn bytes into uppercase hex and copy or concatenate byte arrays.
 */
package com.dream.magic.fido.uaf.util;

import java.io.ByteArrayOutputStream;

/**
 * 바이트 배열 변환/복사/병합
 */
public class ByteHelper {

    public static String byteArrayToHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xff stops negative bytes from sign-extending, so (byte)-1 prints as
            // FF.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** data 의 offset 부터 length 바이트를 새 배열로 복사한다. */
    public static byte[] copyByteArray(byte[] data, int offset, int length) {
        // A negative length throws NegativeArraySizeException here, and a range past the end of
        // data makes arraycopy throw IndexOutOfBoundsException.
        byte[] out = new byte[length];
        System.arraycopy(data, offset, out, 0, length);
        return out;
    }

    public static byte[] copyByteArray(byte[] data, int offset, short length) {
        return copyByteArray(data, offset, (int) length);
    }

    /** 순서대로 이어 붙인다. null 은 건너뛴다. */
    public static byte[] mergeMultipleByteArray(byte[]... arrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] a : arrays) {
            if (a != null) {
                out.write(a, 0, a.length);
            }
        }
        return out.toByteArray();
    }
}
