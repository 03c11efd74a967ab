package com.quarira.transkey.util;

import java.security.SecureRandom;

/**
 * The keypad's one source of secure random numbers.
 */
public class RandomSource {
    private static final RandomSource instance = new RandomSource();
    private final SecureRandom random = new SecureRandom();

    public static RandomSource getInstance() {
        return instance;
    }

    public void nextBytes(byte[] bytes) {
        random.nextBytes(bytes);
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    public boolean nextBoolean() {
        return random.nextBoolean();
    }
}
