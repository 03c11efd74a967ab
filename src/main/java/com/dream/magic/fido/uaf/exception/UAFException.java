/*
 * Carries a numeric UAF status code plus an optional detail string, and builds a readable message
 * by mapping the code to fixed text. getMessage combines that text with the detail, so printError
 * and any caller see the same wording. A code with no mapped text falls back to the detail alone,
 * or to null when there is no detail either.
 */
package com.dream.magic.fido.uaf.exception;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;

/**
 * UAF 클라이언트 처리 오류. statusCode 는 UAF ErrorCode(0~255), 서버 상태 코드(1xxx) 또는
 * 메시지 검증 오류(음수) 이다.
 */
public class UAFException extends Exception {

    private final int statusCode;
    private final String detail;

    public UAFException(int statusCode) {
        this(statusCode, null);
    }

    public UAFException(short statusCode) {
        this((int) statusCode, null);
    }

    public UAFException(int statusCode, String detail) {
        super(detail);
        this.statusCode = statusCode;
        this.detail = detail;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getMessage() {
        String text = getCodeText(statusCode);
        if (detail == null) {
            return text;
        }
        // With both present, code -9 and detail "Foo" give "Required field missing (Foo)"; an
        // unmapped code such as 1500 with detail "x" gives just "x".
        return text == null ? detail : text + " (" + detail + ")";
    }

    public void printError() {
        FidoLog.error("UAFException", statusCode + " : " + getMessage());
    }

    /**
     * Any code not listed returns null, which getMessage treats as having no text.
     */
    private static String getCodeText(int code) {
        switch (code) {
            case -1: return "Invalid JSON";
            case -2: return "Invalid Base64URL";
            case -3: return "Buffer too small";
            case -4: return "Buffer too large";
            case -5: return "Empty value";
            case -6: return "Null value";
            case -7: return "Invalid value";
            case -8: return "Invalid array length";
            case -9: return "Required field missing";
            case -10: return "Invalid operation";
            case -11: return "Invalid AppID";
            case -12: return "Unsupported version";
            case -13: return "Invalid policy";
            case -14: return "Untrusted facet ID";
            case 0: return "No error";
            case 1: return "Wait user action";
            case 2: return "Insecure transport";
            case 3: return "User cancelled";
            case 4: return "Unsupported version";
            case 5: return "No suitable authenticator";
            case 6: return "Protocol error";
            case 7: return "Untrusted facet ID";
            case 255: return "Unknown";
            default: return null;
        }
    }
}
