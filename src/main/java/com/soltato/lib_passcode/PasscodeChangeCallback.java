/*
 * Installed by changePassCode; forwards both register and verify results unchanged to the callback
 * held by the given Passcode_Auth, fetched through getCallBack at every call.
 */
package com.soltato.lib_passcode;

final class PasscodeChangeCallback implements Passcode_CallBack {
    private Passcode_Auth auth;

    public PasscodeChangeCallback(Passcode_Auth sub) { auth = sub; }

    @Override
    public final void onResultRegisterPassCode(boolean success, String message) {

        Passcode_Auth.getCallBack(auth).onResultRegisterPassCode(success, message);
    }

    @Override
    public final void onResultVerifyPassCode(boolean success, String message) {

        Passcode_Auth.getCallBack(auth).onResultVerifyPassCode(success, message);
    }
}
