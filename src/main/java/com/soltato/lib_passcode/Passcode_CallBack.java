package com.soltato.lib_passcode;

/**
 * Result of the passcode screens.
 */
public interface Passcode_CallBack {
    void onResultRegisterPassCode(boolean result, String message);

    void onResultVerifyPassCode(boolean result, String message);
}
