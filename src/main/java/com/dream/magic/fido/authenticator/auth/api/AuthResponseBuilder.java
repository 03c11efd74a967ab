package com.dream.magic.fido.authenticator.auth.api;

import android.content.Context;

import com.dream.magic.fido.authenticator.common.auth.db.AuthConfig;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;

/**
 * 로컬 사용자 확인이 끝난 뒤 인증장치가 사용자 검증 토큰(UV token)을 발급한다.
 */
public class AuthResponseBuilder {

    /** 등록: 새 토큰을 만들어 인증장치 설정에 저장하고 돌려준다. */
    public static byte[] build(Context context) {
        AuthConfig config = AuthDBHelper.getInstance(context).getAuthConfig();
        if (config == null) {
            return null;
        }
        return new Auth_Verify().verifyUser(context, config.getPassCode());
    }

    /** 인증: 서명 명령에 담긴 토큰을 확인된 토큰으로 저장하고 돌려준다. */
    public static byte[] build(Context context, byte[] reqUVToken) {
        AuthDBHelper db = AuthDBHelper.getInstance(context);
        AuthConfig config = db.getAuthConfig();
        if (config == null || reqUVToken == null) {
            return null;
        }
        config.setTokenCreationTime(System.currentTimeMillis());
        config.setTokenValue(reqUVToken);
        return db.updateAuthConfig(config) ? reqUVToken : null;
    }
}
