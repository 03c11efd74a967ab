/*
 * Converts a command carrying one authenticator index byte to and from a fixed 9-byte
 * tag-length-value buffer. The buffer holds a 4-byte outer header whose length is 5, then a record
 * with tag 10253, length 1 and the index byte at offset 8. parse checks each header in turn.
 * encode relies on validate both to reject a missing index and to supply the buffer size.
 */
package com.dream.magic.fido.authenticator.common.auth.command;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.TLVHelper;

public class OpenSettingsCmd {
	private static final String TAG = "f";

	private Byte authenticatorIndex;

	public static OpenSettingsCmd parse(byte[] inTLVBuffer)
			throws AuthException {

		try {
			OpenSettingsCmd outInstance = new OpenSettingsCmd();

			if (inTLVBuffer == null) {
				FidoLog.error(TAG, "디코딩할 TLV가 null임");
				throw new AuthException();
			}

			if (TLVHelper.getTag(inTLVBuffer, 0) != 13318) {
				FidoLog.error(TAG, "첫번째 태그가 Tag_UAFV1_Open_Settings_Cmd가 아님");
				throw new AuthException(
						"첫번째 태그가 Tag_UAFV1_Open_Settings_Cmd가 아님");
			}

			// The outer length counts only the bytes after the 4-byte header, so a buffer of the
			// wrong total size fails here.
			if (TLVHelper.getLength(inTLVBuffer, 2) + 4 != inTLVBuffer.length) {
				FidoLog.error(TAG, "TLV의 길이 필드 값이 잘 못됨");
				throw new AuthException("TLV의 길이 필드 값이 잘 못됨");
			}

			if (TLVHelper.getTag(inTLVBuffer, 4) != 10253) {
				FidoLog.error(TAG, "태그가 Tag_Authenticator_Index가 아님");
				throw new AuthException("태그가 Tag_Authenticator_Index가 아님");
			}

			// The two bytes at offset 6 must read as 1, the size of the index value.
			int tagLength = TLVHelper.getTag(inTLVBuffer, 6);
			if (tagLength != 1) {
				FidoLog.error(TAG, "Authenticator Index 길이가 1이 아님");
				throw new AuthException("Authenticator Index 길이가 1이 아님");
			}

			outInstance.authenticatorIndex = inTLVBuffer[8];
			// 4 + 1 + 4 = 9, so the buffer must end right after the index byte.
			if (4 + tagLength + 4 != inTLVBuffer.length) {
				FidoLog.error(TAG,
						"디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림");
				throw new AuthException("디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림");
			}

			return outInstance;

		} catch (IndexOutOfBoundsException indexOutOfBoundEx) {
			throw new AuthException(TAG,
					"디코딩 TLV 영역 밖의 데이타에 접근함", "디코딩 TLV 영역 밖의 데이타에 접근함");
		}
	}

	/**
	 * Returns the fixed encoded size of 9 once the index is known to be set.
	 */
	private short validate() throws AuthException {
		if (authenticatorIndex == null) {
			FidoLog.error(TAG, "authenticatorInfo가 null임");
			throw new AuthException("authenticatorInfo가 null임");
		}

		return 9;
	}

	public final void setAuthenticatorIndex(Byte paramAuthenticatorIndex) {
		authenticatorIndex = paramAuthenticatorIndex;
	}

	public final byte[] encode() throws AuthException {
		try {
			int encodeOffset = 0;

			short encodedDataSize = validate();

			byte[] outTlvBuffer = new byte[encodedDataSize];
			TLVHelper.setTag((short) 13318,
					outTlvBuffer, encodeOffset);
			// An outer length of 5 covers the index record's 4-byte header plus its 1-byte value.
			short requestLength = (short) (encodedDataSize - 4);
			TLVHelper.setLength(requestLength, outTlvBuffer, encodeOffset + 2);

			TLVHelper.setTag((short) 10253,
					outTlvBuffer, encodeOffset + 4);
			TLVHelper.setLength((short) 1, outTlvBuffer, encodeOffset + 6);

			outTlvBuffer[encodeOffset + 8] = authenticatorIndex;

			return outTlvBuffer;

		} catch (IndexOutOfBoundsException indexOutOfBoundEx) {
			throw new AuthException(TAG, "인코딩 버퍼 밖의 영역에 값을 설정하려함",
					"인코딩 버퍼 밖의 영역에 값을 설정하려함");
		}
	}

	@Override
	public String toString() {
		return "OpenSettingsCmd [authenticatorIndex=" + authenticatorIndex
				+ "]";
	}

}
