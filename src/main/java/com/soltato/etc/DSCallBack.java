package com.soltato.etc;

/**
 * Result of the pattern screens.
 * type 01 register, 02 change, 03 verify; resultCode 00 ok, 02 wrong, 04 not registered,
 * 05 user cancel, 06 reset, 07 max lock count reached; count is the current retry count.
 */
public interface DSCallBack {
    void patternResult(String type, String resultCode, int count);
}
