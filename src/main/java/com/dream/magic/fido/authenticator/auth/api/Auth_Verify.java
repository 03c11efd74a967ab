package com.dream.magic.fido.authenticator.auth.api;

import android.content.Context;

import com.dream.magic.fido.authenticator.common.auth.db.AuthConfig;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.auth.crypto.CryptoHelper;

import java.util.Arrays;

public class Auth_Verify {

    private static final String TAG = Auth_Verify.class.getSimpleName();

    /**
     * User VerifyToken 유효 기간을 판단한다.
     * @param authCfg DB에 저장된 AuthConfig
     * @param verifyToken
     * @return 토큰 유효 : true , false
     */
    public static boolean isUVTokenOk(AuthConfig authCfg , byte[] verifyToken){
        // User Verification을 하지 않기 때문에 항상 true 반환
        if(authCfg.getUserVerify()==0) return true;

        // verifyToken이 null이면 false 반환
        if(verifyToken==null) return false;

        // 정책의 verify Token과 입력된 VerifyToken이 일치 하는지 판단
        if(!Arrays.equals(authCfg.getTokenValue(), verifyToken)) return false;

        // Token LifeTime을 판단한다.
        if(authCfg.getTokenLifeTime()==0) return true;

        // Creation time is in milliseconds and lifetime in seconds. For example, created at
        // 1,000,000 ms with lifetime 60, the token is valid up to and including 1,060,000 ms.
        return (System.currentTimeMillis() <= authCfg.getTokenCreationTime() + authCfg.getTokenLifeTime() * 1000);
    }

    /**
     * 사용자 패스코드를 이용 해당 단말이 사용자의 단말이 맞는지를 인증한 사용자를 인증 한다.
     * @param context 인증 단말에서 해당 라이브러리를 호출 하고 있는 Context
     * @param passCode 사용자가 입력한 패스 코드
     * @return  사용자가 인증한다면 인증토큰 verifyToken / 유저 인증 실패시에는 null 값을 반환
     */
    public byte[] verifyUser(Context context, byte[] passCode) {

        byte[] verifyToken = null;
        AuthDBHelper authDBHelper = AuthDBHelper.getInstance(context);
        AuthConfig authConfig = authDBHelper.getAuthConfig();

        if(authConfig==null) {
            FidoLog.error(TAG,"authConfig가 null임");
            return null;
        }

        // Arrays.equals treats two null arrays as equal and compares contents byte by byte.
        if(!Arrays.equals(authConfig.getPassCode(), passCode)) {
            FidoLog.error(TAG, "명령어 패스코드와 DB 패스코드가 서로 틀림");
            return null;
        }

        try {
            verifyToken = CryptoHelper.generateUserVerificationToken();
        } catch (AuthException e) {
            FidoLog.error(TAG, "사용자 검증 토큰 생성에 실패함");
            return null;
        }

        // Lifetime counts from this call. The new token replaces the stored one, so any earlier
        // token stops matching.
        authConfig.setTokenCreationTime(System.currentTimeMillis());
        authConfig.setTokenValue(verifyToken);

        // The token is handed out only if it was persisted; otherwise isUVTokenOk could never
        // accept it.
        boolean res = authDBHelper.updateAuthConfig(authConfig);

        if(!res) {

            FidoLog.error(TAG, "생성된 사용자 검증 토큰을 DB에 저장하는데 실패함");
            return null;
        }

        return verifyToken;
    }
    /**
     * Token의 유효성을 판단한다.
     * @param context 인증 단말앱의 Context
     * @param verifyToken 토큰값
     * @return true : 토큰이 유효함
     */
    public boolean verifyToken(Context context, byte[] verifyToken){

        AuthDBHelper authDBHelper = null;
        AuthConfig authCfg = null;

        authDBHelper = AuthDBHelper.getInstance(context);
        authCfg = authDBHelper.getAuthConfig();

        if(null==authCfg){
            FidoLog.error(TAG, "authConfig를 조회하지 못함");
            return false;
        }
        return isUVTokenOk(authCfg, verifyToken);
    }

    /**
     * 항상 User Verification이 필요한지를 truen/False로 알려준다.
     * @param context 인증 단말앱의 Context
     * @return true : 항상 User Verification이 필요함
     */
    public boolean isAlwaysUserVerificationNeeded(Context context){
        // Decides only on a lifetime of 0; the userVerify flag is not consulted. A missing config
        // requires user verification.
        AuthDBHelper authDBHelper = AuthDBHelper.getInstance(context);
        AuthConfig authCfg = authDBHelper.getAuthConfig();

        if(null==authCfg){
            FidoLog.error(TAG, "authConfig를 조회하지 못함");
            return true;
        }

        if(authCfg.getTokenLifeTime() == 0){
            return true;
        }
        else{
            return false;
        }
    }
}
