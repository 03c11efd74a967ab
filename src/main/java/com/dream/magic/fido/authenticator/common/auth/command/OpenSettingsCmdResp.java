/*
 * Converts a settings response that holds only a 2-byte status code to and from a tag-length-value
 * buffer. The buffer holds a 4-byte outer header, then a status record with tag 10248, length 2
 * and the value at offset 8. encode always builds the 10-byte form, with validate refusing a null
 * status and returning that size.
 */
package com.dream.magic.fido.authenticator.common.auth.command;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.TLVHelper;

public class OpenSettingsCmdResp {
	private static final String TAG = "g";

	private Short statusCode;

	public static OpenSettingsCmdResp parse(byte[] inTLVBuffer)
			throws AuthException {
		try {
			OpenSettingsCmdResp outInstance = new OpenSettingsCmdResp();
			
			if (inTLVBuffer == null) {
				FidoLog.error(TAG, "디코딩할 TLV가 null임");
				throw new AuthException();
			}

			if (TLVHelper.getTag(inTLVBuffer, 0) != 13830) {
				FidoLog.error(TAG,
						"첫번째 태그가 Tag_UAFV1_Open_Settings_Cmd_Response가 아님");
				throw new AuthException(
						"첫번째 태그가 Tag_UAFV1_Open_Settings_Cmd_Response가 아님");
			}
			
			// The outer length counts only the bytes after the 4-byte header and must match the
			// rest of the buffer exactly.
			if (TLVHelper.getLength(inTLVBuffer, 2) + 4 != inTLVBuffer.length) {
				FidoLog.error(TAG, "TLV의 길이 필드 값이 잘 못됨");
				throw new AuthException("TLV의 길이 필드 값이 잘 못됨");
			}

			if (TLVHelper.getTag(inTLVBuffer, 4) != 10248) {
				FidoLog.error(TAG, "TLV에 상태코드가 없음");
				throw new AuthException("TLV에 상태코드가 없음");
			}

			// The status record must declare exactly 2 bytes, since the value is read as a short.
			int tagLength = TLVHelper.getLength(inTLVBuffer, 6);
			if (tagLength != 2) {
				FidoLog.error(TAG, "TLV에 상태코드 길이가 2가 아님");
				throw new AuthException("TLV에 상태코드 길이가 2가 아님");
			}

			// The status value occupies offsets 8 and 9.
			outInstance.statusCode = TLVHelper.getShortValue(inTLVBuffer, 8);
			
			return outInstance;

		} catch (IndexOutOfBoundsException indexOutOfBoundEx) {
			throw new AuthException(TAG,
					"디코딩 TLV 영역 밖의 데이타에 접근함", "디코딩 TLV 영역 밖의 데이타에 접근함");
		}
	}

	/**
	 * The returned 10 is the 4-byte outer header plus the 6-byte status record, and encode uses it
	 * as the buffer length.
	 */
	private short validate() throws AuthException {
		if (statusCode == null) {
			FidoLog.error(TAG, "statusCode가 null임");
			throw new AuthException("statusCode가 null임");
		}

		return 10;
	}

	public final void setStatusCode(Short paramStatusCode) {
		statusCode = paramStatusCode;
	}

	public final byte[] encode() throws AuthException {
		try {
			int encodeOffset = 0;
			
			short encodedDataSize = validate();

			byte[] outTlvBuffer = new byte[encodedDataSize];
			TLVHelper.setTag((short) 13830,
					outTlvBuffer, encodeOffset);

			// An outer length of 6 covers the status record's header and value.
			short requestLength = (short) (encodedDataSize - 4);
			TLVHelper.setLength(requestLength, outTlvBuffer, encodeOffset + 2);

			TLVHelper.setTag((short) 10248,
					outTlvBuffer, encodeOffset + 4);
			TLVHelper.setLength((short) 2, outTlvBuffer, encodeOffset + 6);
			TLVHelper.setShortValue(statusCode, outTlvBuffer, encodeOffset + 8);
			
			return outTlvBuffer;

		} catch (IndexOutOfBoundsException indexOutOfBoundEx) {
			throw new AuthException(TAG, "인코딩 버퍼 밖의 영역에 값을 설정하려함",
					"인코딩 버퍼 밖의 영역에 값을 설정하려함");
		}
	}

	@Override
	public String toString() {

		return "OpenSettingsCmdResp [statusCode=" + statusCode + "]";
	}
}
