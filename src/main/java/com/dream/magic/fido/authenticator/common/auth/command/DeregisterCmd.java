/*
 * Converts a deregistration command between its field values and a nested TLV byte layout: an
 * outer tag and length wrap an authenticator index, an optional app id, a key id and an access
 * token. parse walks a received buffer with a running offset, checks each expected tag in a fixed
 * order and fills the fields. toBytes sizes a buffer with computeLength and writes the same
 * elements in the same order. Both directions turn an out-of-range buffer access into an
 * AuthException, so malformed input surfaces only as that exception.
 */
package com.dream.magic.fido.authenticator.common.auth.command;

import com.dream.magic.fido.uaf.auth.common.AuthErrors;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.TLVHelper;

import java.util.Arrays;

public class DeregisterCmd {

    private static final String LOG_TAG = "b";

    /**
     * Boxed so that null marks an index that has not been set; computeLength refuses to encode
     * until it is set.
     */
    private Byte authenticatorIndex;
    private byte[] appId;
    private byte[] keyId;
    /**
     * keyId and kHAccessToken must be set before encoding, while appId may stay null, in which
     * case its TLV is left out.
     */
    private byte[] kHAccessToken;

    public DeregisterCmd() {
    }

    /**
     * Fields at offsets 0 through 8 are read at fixed positions. After that a running offset i
     * advances by 4 header bytes plus the value length for each element, and the final check that
     * i equals command.length rejects both trailing and missing bytes.
     */
    public static DeregisterCmd parse(byte[] command) throws AuthException {
        try {
            DeregisterCmd deregisterCmd = new DeregisterCmd();
            if (command == null) {
                FidoLog.error(LOG_TAG, "디코딩할 TLV가 null임");
                throw new AuthException();
            }

            short tag = TLVHelper.getTag(command, 0);
            if (tag != 13316) {
                FidoLog.error(LOG_TAG, "첫번째 태그가 Tag_UAFV1_Deregister_Cmd가 아님");
                throw new AuthException("첫번째 태그가 Tag_UAFV1_Deregister_Cmd가 아님");
            }

            short TLVlength = TLVHelper.getLength(command, 2);
            // The outer length counts everything after the 4-byte outer header, so an 81-byte
            // command must carry 77 here.
            if (4 + TLVlength != command.length) {
                FidoLog.error(LOG_TAG, "TLV의 길이 필드 값이 잘 못됨");
                throw new AuthException("TLV의 길이 필드 값이 잘 못됨");
            }

            tag = TLVHelper.getTag(command, 4);
            if (tag != 10253) {
                FidoLog.error(LOG_TAG, "태그가 Tag_Authenticator_Index가 아님");
                throw new AuthException("태그가 Tag_Authenticator_Index가 아님");
            }

            int i;
            // The two bytes at offset 6 hold the index length, which must be 1, so the index byte
            // sits at offset 8.
            short len = TLVHelper.getTag(command, 6);
            if (len != 1) {
                FidoLog.error(LOG_TAG, "Authenticator Index 길이가 1이 아님");
                throw new AuthException("Authenticator Index 길이가 1이 아님");
            }
            deregisterCmd.authenticatorIndex = Byte.valueOf(command[8]);
            // Offset 8 plus the 1-byte index value gives 9, where the next element's tag starts.
            i = 4 + 4;

            i += len;
            tag = TLVHelper.getTag(command, i);
            // The app id element is optional: when tag 10244 is absent, the same tag value read
            // here is tested as the key id tag below.
            if (tag == 10244) {
                len = TLVHelper.getTag(command, i + 2);
                deregisterCmd.appId = TLVHelper.getValue(command, i + 4, len);
                i += len + 4;
                tag = TLVHelper.getTag(command, i);
            }

            if (tag != 11785) {
                FidoLog.error(LOG_TAG, "태그가 Tag_KeyId가 아님");
                throw new AuthException("태그가 Tag_KeyId가 아님");
            }

            len = TLVHelper.getTag(command, i + 2);
            deregisterCmd.keyId = TLVHelper.getValue(command, i + 4, len);
            i += len + 4;


            tag = TLVHelper.getTag(command, i);
            // The access token element must directly follow the key id; this case throws without
            // logging a message.
            if (tag != 10245) {
                throw new AuthException();
            }

            len = TLVHelper.getTag(command, i + 2);
            deregisterCmd.kHAccessToken = TLVHelper.getValue(command, i + 4, len);
            i += 4 + len;

            // For the 81-byte example, i ends at 9 + 36 + 36 = 81 only when no app id is present
            // and nothing trails the token.
            if (i != command.length) {
                FidoLog.error(LOG_TAG, "디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림");
                throw new AuthException("디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림");
            }
            return deregisterCmd;
        } catch (IndexOutOfBoundsException e) {
            throw AuthErrors.newAuthException(LOG_TAG, "디코딩 TLV 영역 밖의 데이타에 접근함", "디코딩 TLV 영역 밖의 데이타에 접근함");
        }
    }

    // Total encoded size: outer header, authenticator index TLV, optional app id TLV, key id TLV and access token TLV
    private short computeLength() throws AuthException {
        try {
            if (authenticatorIndex == null) {
                FidoLog.error(LOG_TAG, "authenticatorInfo가 null임");
                throw new AuthException("authenticatorInfo가 null임");
            }
            if (keyId == null) {
                FidoLog.error(LOG_TAG, "keyId가 null임");
                throw new AuthException("keyId가 null임");
            }
            if (kHAccessToken == null) {
                FidoLog.error(LOG_TAG, "kHAccessToken이 null임");
                throw new AuthException("kHAccessToken이 null임");
            }

            // Example: with no app id, a 32-byte key id and a 32-byte token, the total is 4 + 1 +
            // 4 + 4 + 32 + 4 + 32 = 81 bytes.
            short len = 0;
            len += 4;
            len = (short)(len + 1);
            len = (short)(len + 4);
            if (appId != null) {
                len = (short)(len + 4);
                len = (short)(len + appId.length);
            }
            len = (short)(len + 4);
            len = (short)(len + keyId.length);
            len = (short)(len + 4);
            len = (short)(len + kHAccessToken.length);

            return len;
        } catch (AuthException e) {
            throw e;
        }
    }

    public final void setAuthenticatorIndex(Byte authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public final byte[] toBytes() throws AuthException {
        try {
            short length = computeLength();

            // The buffer is sized exactly by computeLength, and the closing check that i equals
            // length confirms the writes filled it with no gap or overrun.
            byte[] bytes = new byte[length];
            int i = 0;

            TLVHelper.setTag((short)13316, bytes, i);
            i += 2;

            // The outer length excludes the 4-byte outer header, so the 81-byte example writes 77,
            // the value parse checks against the buffer length.
            TLVHelper.setLength((short)(length - 4), bytes, i);
            i += 2;

            TLVHelper.setTag((short)10253, bytes, i);
            i += 2;

            TLVHelper.setLength((short)1, bytes, i);
            i += 2;

            bytes[i] = authenticatorIndex.byteValue();
            i += 1;

            // This mirrors computeLength, which adds the app id TLV only when appId is set, so the
            // size and the writes stay in step.
            if (appId != null) {
                TLVHelper.setTag((short)10244, bytes, i);
                i += 2;
                TLVHelper.setLength((short)appId.length, bytes, i);
                i += 2;
                TLVHelper.setValue(appId, bytes, i);
                i += appId.length;
            }

            TLVHelper.setTag((short)11785, bytes, i);
            i += 2;
            TLVHelper.setLength((short)keyId.length, bytes, i);
            i += 2;
            TLVHelper.setValue(keyId, bytes, i);
            i += keyId.length;

            TLVHelper.setTag((short)10245, bytes, i);
            i += 2;

            TLVHelper.setLength((short)kHAccessToken.length, bytes, i);
            i += 2;

            TLVHelper.setValue(kHAccessToken, bytes, i);
            i += kHAccessToken.length;

            if (i != length) {
                FidoLog.error(LOG_TAG, "인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림");
                throw new AuthException("인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림");
            }
            return bytes;
        } catch (IndexOutOfBoundsException e) {
            throw AuthErrors.newAuthException(LOG_TAG, "인코딩 버퍼 밖의 영역에 값을 설정하려함", "인코딩 버퍼 밖의 영역에 값을 설정하려함");
        }
    }
    public final Byte getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public final void setAppId(byte[] appId) {
        this.appId = appId;
    }

    public final void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }
    public final byte[] getKeyId() {
        return keyId;
    }

    public final void setKHAccessToken(byte[] kHAccessToken) {
        this.kHAccessToken = kHAccessToken;
    }
    public final byte[] getKHAccessToken() {
        return kHAccessToken;
    }

    @Override
    public String toString() {
        return "DeregisterCmd [authenticatorIndex=" + authenticatorIndex + ", appId=" + Arrays.toString(appId) + ", keyId="
                + Arrays.toString(keyId) + ", kHAccessToken=" + Arrays.toString(kHAccessToken) + "]";
    }
}
