/*
 * Encodes and decodes a deregistration response as a fixed 10-byte TLV: an outer tag 13828 with
 * length 6 wraps a single status-code element with tag 10248 and length 2. parse checks each
 * header at fixed offsets before reading the two-byte status at offset 8. toBytes writes the same
 * layout from a status that must have been set first.
 */
package com.dream.magic.fido.authenticator.common.auth.command;

import com.dream.magic.fido.uaf.auth.common.AuthErrors;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.TLVHelper;

public class DeregisterCmdResp {
    private static final String LOG_TAG = "c";
    /**
     * Boxed so that null means unset; toBytes refuses to encode while it is null.
     */
    private Short statusCode;

    public DeregisterCmdResp() {
    }

    public static DeregisterCmdResp parse(byte[] command) throws AuthException {
        try {
            DeregisterCmdResp deregisterCmdResp = new DeregisterCmdResp();
            if (command == null) {
                FidoLog.error(LOG_TAG, "디코딩할 TLV가 null임");
                throw new AuthException();
            }

            int i = 0;
            short tag = TLVHelper.getTag(command, 0);
            if (tag != 13828) {
                FidoLog.error(LOG_TAG, "첫번째 태그가 Tag_UAFV1_Deregister_Cmd_Response가 아님");
                throw new AuthException("첫번째 태그가 Tag_UAFV1_Deregister_Cmd_Response가 아님");
            }

            short len = TLVHelper.getLength(command, 2);
            // The outer length counts the bytes after the 4-byte header, so a 10-byte response
            // must carry 6.
            if (len + 4 != command.length) {
                FidoLog.error(LOG_TAG, "TLV의 길이 필드 값이 잘 못됨");
                throw new AuthException("TLV의 길이 필드 값이 잘 못됨");
            }

            i += 4;
            tag = TLVHelper.getTag(command, i);
            if (tag != 10248) {
                FidoLog.error(LOG_TAG, "TLV에 상태코드가 없음");
                throw new AuthException("TLV에 상태코드가 없음");
            }

            i += 2;
            len = TLVHelper.getLength(command, i);
            // The status value must be exactly two bytes, read from offset 8 right after this
            // length field.
            if (len != 2) {
                FidoLog.error(LOG_TAG, "TLV에 상태코드 길이가 2가 아님");
                throw new AuthException("TLV에 상태코드 길이가 2가 아님");
            }

            deregisterCmdResp.statusCode = Short.valueOf(TLVHelper.getShortValue(command, i + 2));
            return deregisterCmdResp;
        } catch (IndexOutOfBoundsException e) {
            throw AuthErrors.newAuthException(LOG_TAG, "디코딩 TLV 영역 밖의 데이타에 접근함", "디코딩 TLV 영역 밖의 데이타에 접근함");
        }
    }

    public final void setStatusCode(Short statusCode) {
        this.statusCode = statusCode;
    }

    public final byte[] toBytes() throws AuthException {
        try {
            if (statusCode == null) {
                FidoLog.error(LOG_TAG, "statusCode가 null임");
                throw new AuthException("statusCode가 null임");
            }

            // The 4 outer header bytes plus 2 tag, 2 length and 2 status bytes give 10, which is
            // why the outer length written below is 6.
            byte[] bytes = new byte[10];
            int i = 0;

            TLVHelper.setTag((short)13828, bytes, i);
            i += 2;

            TLVHelper.setLength((short)6, bytes, i);
            i += 2;

            TLVHelper.setTag((short)10248, bytes, i);
            i += 2;

            TLVHelper.setLength((short)2, bytes, i);
            i += 2;

            TLVHelper.setShortValue(statusCode.shortValue(), bytes, i);

            return bytes;
        } catch (IndexOutOfBoundsException e) {
            throw AuthErrors.newAuthException(LOG_TAG, "인코딩 버퍼 밖의 영역에 값을 설정하려함", "인코딩 버퍼 밖의 영역에 값을 설정하려함");
        }
    }

    public final Short getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "DeregisterCmdResp [statusCode=" + statusCode + "]";
    }
}
