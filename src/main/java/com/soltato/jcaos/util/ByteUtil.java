/*
 * Byte-array helpers over java.util.Arrays: joining two arrays, taking a tail, and comparing
 * contents.
 */
package com.soltato.jcaos.util;

import java.util.Arrays;

public class ByteUtil {
    public static byte[] concat(byte[] a, byte[] b) {
        // copyOf zero-fills up to the combined length, and arraycopy then overwrites that tail
        // with b.
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** The bytes from offset to the end. */
    public static byte[] subBytes(byte[] b, int offset) {
        return Arrays.copyOfRange(b, offset, b.length);
    }

    public static boolean equals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
