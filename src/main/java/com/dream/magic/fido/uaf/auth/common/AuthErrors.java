/*
 * Logs one message under a tag through FidoLog and returns, without throwing, a new AuthException
 * that carries a separate message, so the caller writes the throw.
 */
package com.dream.magic.fido.uaf.auth.common;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;

/**
 * 오류 로그를 남기고 AuthException 을 만든다.
 */
public final class AuthErrors {

    private AuthErrors() {
    }

    public static AuthException newAuthException(String tag, String logMsg, String exMsg) {
        FidoLog.error(tag, logMsg);
        return new AuthException(exMsg);
    }
}
