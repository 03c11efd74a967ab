/*
 * Each call fills a new array of the given length from one shared SecureRandom.
 */
package com.soltato.dstoolkit.crypto;

import java.security.SecureRandom;

public class Random {
    private final SecureRandom random = new SecureRandom();

    public byte[] generateRandom(int length) {
        byte[] b = new byte[length];
        random.nextBytes(b);
        return b;
    }
}
