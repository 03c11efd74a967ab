package com.dream.magic.fido.uaf.auth.common;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;

/**
 * 인증장치(Authenticator) 처리 중 발생한 오류
 */
public class AuthException extends Exception {

    public AuthException() {
        super();
    }

    public AuthException(String message) {
        super(message);
    }

    /**
     * tag 로 log 를 남기고 message 를 예외 메시지로 가진다.
     */
    public AuthException(String tag, String log, String message) {
        super(message);
        FidoLog.error(tag, log);
    }
}
