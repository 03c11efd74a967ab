package com.quarira.transkey.hash;

/**
 * The MAC algorithm of the keypad's key derivation (PBKDF2): HMAC-SHA256.
 */
public class HashAlgorithms {
    public static String getDefault() {
        return "HmacSHA256";
    }
}
