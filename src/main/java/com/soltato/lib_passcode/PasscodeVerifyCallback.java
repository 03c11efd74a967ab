/*
 * Installed by verifyPassCode; forwards both register and verify results unchanged to the callback
 * held by the given Passcode_Auth, fetched through getCallBack at every call.
 */
package com.soltato.lib_passcode;

final class PasscodeVerifyCallback implements Passcode_CallBack {
    private Passcode_Auth auth;

    public PasscodeVerifyCallback(Passcode_Auth sub) { auth = sub; }

    @Override
    public final void onResultRegisterPassCode(boolean result, String message) {
        Passcode_Auth.getCallBack(auth).onResultRegisterPassCode(result, message);
    }

    @Override
    public final void onResultVerifyPassCode(boolean result, String message) {
        Passcode_Auth.getCallBack(auth).onResultVerifyPassCode(result, message);
    }
}
