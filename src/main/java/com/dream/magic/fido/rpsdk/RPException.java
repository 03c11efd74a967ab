/*
 * An exception whose message carries an "[RPSDK]" prefix, plus two static helpers that translate
 * short error codes from the client. toFidoErrorCode maps a code to an SDK result code.
 * getErrorMessage maps a code to display text, mostly through RpStringResolver. For code 3, both
 * depend on ForcedFlag.getStateCancel().
 */
package com.dream.magic.fido.rpsdk;

import android.content.Context;

import com.dream.magic.fido.rpsdk.client.RpStringResolver;
import com.dream.magic.fido.rpsdk.util.DebugLog;
import com.dream.magic.fido.uaf.exception.UAFException;
import com.dream.magic.fido.uaf.util.ForcedFlag;

public final class RPException extends java.lang.Exception {
    /**
     * Prepended in getMessage, so new RPException("x").getMessage() returns "[RPSDK]x", and a null
     * message gives "[RPSDK]null".
     */
    private final String prefix = "[RPSDK]";

    public RPException(String msg) {
        super(msg);
    }

    @Override
    public String getMessage() {
        return prefix + super.getMessage();
    }

    /**
     * short 값으로 넘어온 에러코드를 정수로 치환하여 반환한다.
     * @param errorCode - 치환할 에러코드 - short 값
     * @return 변환된 에러코드. 정수값.
     */
    public static int toFidoErrorCode(short errorCode) {
        DebugLog.debug("RPException", "getFIDOResultError : " + errorCode);

        // 치환 대상이 아닌 에러코드는 그대로 반환한다.
        int retError = errorCode;

        switch(errorCode){
            // -14 and 7 both become 2001, and 1 becomes 999.
            case -14:
            case 7:
                retError = 2001;
                break;
            case 1:
                retError = 999;
                break;
            case 255:
                retError = 9999;
                break;
            case 3:
                // Code 3 becomes 998 while the forced-cancel flag is set; otherwise it becomes
                // 999, the same as code 1.
                if(ForcedFlag.getStateCancel()) {
                    retError = 998;
                } else {
                    retError = 999;
                }
                break;
            case 4:
                retError = 2003;
                break;
            case 5:
                retError = 2002;
                break;
            case 6:
                retError = 1005;
                break;
            case 8:
                retError = 980;
                break;
            case 9:
                retError = 7014;
                break;
        }

        return retError;
    }

    // 에러코드에 해당하는 안내 문구를 반환한다.
    public static String getErrorMessage(Context context, short errorCode) {
        // Keyed on the raw short code rather than the converted one, which is why it also lists
        // codes such as 2004, 3007, 4001 and 5000–5003.
        String strError;

        switch (errorCode) {
            // -14 is matched here, so it never reaches the UAFException default.
            case -14:
            case 7:
                strError = RpStringResolver.loadString(context, "UNTRUSTED_FACET_ID");
                break;
            case 255:
                strError = RpStringResolver.loadString(context, "UNKNOWN");
                break;
            case 2004:
                strError = RpStringResolver.loadString(context, "REMOVE_KEYSTORE_IN_SW");
                break;
            case 3007:
                strError = RpStringResolver.loadString(context, "NOT_REGIST_AUTHENTICATOR");
                break;
            case 4001:
                strError = RpStringResolver.loadString(context, "NETOWRK_ERROR_STATE");
                break;
            case 5109:
                strError = RpStringResolver.loadString(context, "ERROR_FINGER_LOCKOUT_PERMANENT");
                break;
            case 0:
                strError = RpStringResolver.loadString(context, "SUCCESS");
                break;
            case 1:
                strError = RpStringResolver.loadString(context, "USER_CANCEL");
                break;
            case 3014:
                strError = RpStringResolver.loadString(context, "ERROR_MAX_LOCK_COUNT_OVER");
                break;
            case 3015:
                strError = RpStringResolver.loadString(context, "IGNORE_LOCK_OPTION_SET");
                break;
            case 3:
                if(ForcedFlag.getStateCancel()) {
                    // The forced-cancel case returns a fixed Korean text instead of a resolved
                    // string.
                    strError = "실행 중인 프로세스 취소";
                }else {
                    strError = RpStringResolver.loadString(context, "USER_CANCEL");
                }
                break;
            case 4:
                strError = RpStringResolver.loadString(context, "UNSUPPORTED_VERSION");
                break;
            case 5:
                strError = RpStringResolver.loadString(context, "NO_SUITABLE_AUTHENTICATOR");
                break;
            case 6:
                strError = RpStringResolver.loadString(context, "JSON_PARSER");
                break;
            case 8:
                strError = RpStringResolver.loadString(context, "USER_SELECT_REREG");
                break;
            case 9:
                strError = RpStringResolver.loadString(context, "BIO_STATE_CHANGED");
                break;
            case 5000:
                strError = RpStringResolver.loadString(context, "NOT_MATCH_FINGER");
                break;
            case 5001:
                strError = RpStringResolver.loadString(context, "NOT_MATCH_PW_CERT");
                break;
            case 5002:
                strError = RpStringResolver.loadString(context, "NOT_MATCH_REG_FINGER");
                break;
            case 5003:
                strError = RpStringResolver.loadString(context, "ERROR_ATTESTATION_KEY");
                break;

            default:
                // Unlisted negative codes take their text from UAFException; unlisted
                // zero-or-positive codes such as 2 get "Not Defined Error".
                if (errorCode < 0) {
                    return new UAFException(errorCode).getMessage();
                }
                strError = "Not Defined Error";
                break;

        }
        return strError;
    }
}
