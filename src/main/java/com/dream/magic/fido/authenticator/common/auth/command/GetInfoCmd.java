/*
 * Builds and checks the GetInfo command, which is only a 4-byte TLV header: tag 13313 followed by
 * a zero length and no value. The buffer that encode produces passes isValid.
 */
package com.dream.magic.fido.authenticator.common.auth.command;

import com.dream.magic.fido.uaf.auth.common.AuthErrors;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.TLVHelper;

public class GetInfoCmd {
    private static final String LOG_TAG = "d";

    public static boolean isValid(byte[] infoCmd) throws AuthException {
        // The size is checked before any field is read, so the fixed reads at offsets 0 and 2 stay
        // in bounds.
        if (infoCmd.length != 4) {
            throw AuthErrors.newAuthException(LOG_TAG, "TLV 길이가 4가 아님", "TLV 길이가 4가 아님");
        }
        try {
            int i = 0;

            short tag = TLVHelper.getTag(infoCmd, i);
            if (tag != 13313) {
                FidoLog.error(LOG_TAG, "첫번째 태그가 GetInfo_Cmd가 아님");
                throw new AuthException("첫번째 태그가 GetInfo_Cmd가 아님");
            }

            short TLVlength = TLVHelper.getLength(infoCmd, i + 2);
            if (TLVlength != 0) {
                FidoLog.error(LOG_TAG, "TLV 길이 필드 값이 0이 아님");
                throw new AuthException("TLV 길이 필드 값이 0이 아님");
            }
        } catch(AuthException e) {
            // Each rejection inside the try gets this extra log line before the same exception is
            // rethrown, so isValid never returns false, only true or an AuthException.
            FidoLog.error(LOG_TAG, "GetInfo_Cmd TLV 검증 시 에러가 발생함");
            throw e;
        }
        return true;
    }

    public static byte[] encode() throws AuthException {
        byte[] bytes = new byte[4];
        int i = 0;

        TLVHelper.setTag((short)13313, bytes, i);
        i += 2;

        TLVHelper.setLength((short)0, bytes, i);

        return bytes;
    }
}
