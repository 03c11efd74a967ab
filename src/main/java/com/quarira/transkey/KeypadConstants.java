package com.quarira.transkey;

/**
 * Keypad-wide state. status is the licence status: the keypad draws its keys only when it is 2.
 */
public class KeypadConstants {
    public static int status = 0;
}
