package com.dream.magic.lib_authwrapper;

import com.dream.magic.lib_authwrapper.util.AuthUtill;
import com.dream.magic.lib_authwrapper.util.CheckAuthTime;
import com.soltato.etc.DSCallBack;

/**
 * 패턴결과를 취득하기 위한 콜백 Class
 *
 */
final class AuthPatternCallback implements DSCallBack {

    private AuthWrapper authWrapper = null;

    public AuthPatternCallback(AuthWrapper authWrapper) {
        this.authWrapper = authWrapper;
    }

    /**
     * 패턴 결과값을 취득한다.
     * 거래 인증 및 등록시 결과값 취득
     *
     * @param type 01 : 등록, 02 / 03 : 인증
     * @param resultCode 00 : 등록, 인증 성공
     *                   01 : 등록 실패
     *                   03 : 서버에 Locking 되어있음
     *                   05 : USER Cancel
     *                   06 : Reset CallBack
     *                   07 : Max Lock Count 초과
     *                   08 : Ingnore Max Lock Count Setting 됨
     * @param grade 사용하지 않음
     */
    @Override
    public final void patternResult(String type, String resultCode, int grade) {
        CheckAuthTime.timeEnd(true);

        if (type.equalsIgnoreCase("01")) {
            if (resultCode.equalsIgnoreCase("00")) {
                AuthWrapper.getAuthCallback(authWrapper).onResultRegister(true,null);
            } else if (resultCode.equalsIgnoreCase("05")) {
                AuthWrapper.getAuthCallback(authWrapper).onResultRegister(false, AuthUtill.AuthResult_UserCancel);
            } else if (resultCode.equalsIgnoreCase("01")) {
                AuthWrapper.getAuthCallback(authWrapper).onResultRegister(false, AuthUtill.AuthResult_RegiFail);
            } else if (resultCode.equalsIgnoreCase("07")) {// Max Lock Count 초과
                AuthWrapper.getAuthCallback(authWrapper).onResultRegister(false, AuthUtill.AuthResult_MaxLockCountOver);
            } else if (resultCode.equalsIgnoreCase("08")) {// Ingnore Max Lock Count Setting 됨
                AuthWrapper.getAuthCallback(authWrapper).onResultRegister(false, AuthUtill.AuthResult_IngnoreMaxLockCountSet);
            } else {
                AuthWrapper.getAuthCallback(authWrapper).onResultRegister(false, resultCode);
            }
        } else if (type.equalsIgnoreCase("03") || type.equalsIgnoreCase("02")) {
            if (resultCode.equalsIgnoreCase("00")) { //Success
                AuthWrapper.getAuthCallback(authWrapper).onResultVerify(true, null);
            } else if (resultCode.equalsIgnoreCase("02")) {
                // 02 는 콜백하지 않음
            } else if (resultCode.equalsIgnoreCase("05")) { //User cancel
                AuthWrapper.getAuthCallback(authWrapper).onResultVerify(false, AuthUtill.AuthResult_UserCancel);
            } else if (resultCode.equalsIgnoreCase("06")) {
                AuthWrapper.getAuthCallback(authWrapper).onResultVerify(false, AuthUtill.AuthResult_ResetCallback);
            } else if (resultCode.equalsIgnoreCase("04")) {
                AuthWrapper.getAuthCallback(authWrapper).onResultVerify(false, AuthUtill.AuthResult_RegiFail);
            } else if (resultCode.equalsIgnoreCase("01")) {
                AuthWrapper.getAuthCallback(authWrapper).onResultVerify(false, AuthUtill.AuthResult_RegiFail);
            } else if (resultCode.equalsIgnoreCase("03")) {// 서버에 Locking 되어있음
                AuthWrapper.getAuthCallback(authWrapper).onResultVerify(false, AuthUtill.AuthResult_Locking_Wait);
            } else if (resultCode.equalsIgnoreCase("07")) {// Max Lock Count 초과
                AuthWrapper.getAuthCallback(authWrapper).onResultVerify(false, AuthUtill.AuthResult_MaxLockCountOver);
            } else if (resultCode.equalsIgnoreCase("08")) {// Ingnore Max Lock Count Setting 됨
                AuthWrapper.getAuthCallback(authWrapper).onResultVerify(false, AuthUtill.AuthResult_IngnoreMaxLockCountSet);
            } else {
                AuthWrapper.getAuthCallback(authWrapper).onResultVerify(false, resultCode);
            }
        } else {
            AuthWrapper.getAuthCallback(authWrapper).onResultVerify(false, null);
        }
    }

}
