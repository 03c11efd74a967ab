/*
 * Static equal overloads compare encoded and decoded values. Each overload picks its own null
 * rule: the boxed and array overloads rely on Objects and Arrays, and key-handle arrays are
 * compared element by element.
 */
package com.dream.magic.fido.uaf.util;

import com.dream.magic.fido.authenticator.common.auth.command.UserNameKeyHandle;

import java.util.Arrays;
import java.util.Objects;

/**
 * 인코딩/디코딩 결과 비교 (equal 메소드들)
 */
public class FIDODebug {

    /**
     * A null Byte is never equal, not even to a zero byte, because of the null check that comes
     * before unboxing.
     */
    public static boolean equal(Byte a, byte b) {
        return a != null && a == b;
    }

    public static boolean equal(Short a, Short b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * deepEquals compares the inner arrays by content, so two separately decoded copies match.
     */
    public static boolean equal(byte[][] a, byte[][] b) {
        return Arrays.deepEquals(a, b);
    }

    public static boolean equal(UserNameKeyHandle[] a, UserNameKeyHandle[] b) {
        // Two null arrays are equal; if only one is null, they are not.
        if (a == null || b == null) {
            return a == b;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!a[i].equal(b[i])) {
                return false;
            }
        }
        return true;
    }
}
