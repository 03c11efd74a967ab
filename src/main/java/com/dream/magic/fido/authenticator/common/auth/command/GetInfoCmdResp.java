/*
 * Converts a get-info command response between a byte array of nested tag-length-value records and
 * fields for a status code, an API version byte and a list of AuthenticatorInfo2 entries. The
 * static parse walks the buffer with a running offset and hands each authenticator info record to
 * AuthenticatorInfo2.parse. encode sizes its output with computeLength, which first runs validate,
 * then writes the same layout back. A non-zero status ends the message after the status record in
 * both directions.
 */
package com.dream.magic.fido.authenticator.common.auth.command;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.ByteHelper;
import com.dream.magic.fido.uaf.util.TLVHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class GetInfoCmdResp {
	private static final String TAG = "e";

	private Short statusCode;
	private Byte aPIVersion;
	private AuthenticatorInfo2[] authenticatorInfo;
	
	/**
	 * Checks the outer record, then reads in order the status record at offset 4, the API version
	 * record at offset 10, and zero or more authenticator info records from offset 15 to the end.
	 */
	public static GetInfoCmdResp parse(byte[] inTLVBuffer)
			throws AuthException {

		try {
			GetInfoCmdResp outInstance = new GetInfoCmdResp();

			if (inTLVBuffer == null) {
				FidoLog.error(TAG, "디코딩할 TLV가 null임");
				throw new AuthException();
			}

			if (TLVHelper.getTag(inTLVBuffer, 0) != 13825) {
				FidoLog.error(TAG, "첫번째 태그가 GetInfo_Cmd_Response가 아님");
				throw new AuthException(
						"첫번째 태그가 GetInfo_Cmd_Response가 아님");
			}

			// The outer length counts only the bytes after the 4-byte tag and length header, so a
			// buffer with extra or missing trailing bytes is rejected.
			if (TLVHelper.getLength(inTLVBuffer, 2) + 4 != inTLVBuffer.length) {
				FidoLog.error(TAG, "TLV의 길이 필드 값이 잘 못됨");
				throw new AuthException("TLV의 길이 필드 값이 잘 못됨");
			}

			if (TLVHelper.getTag(inTLVBuffer, 4) != 10248) {
				FidoLog.error(TAG, "TLV에 상태코드가 없음");
				throw new AuthException("TLV에 상태코드가 없음");
			}

			int tagLength = TLVHelper.getLength(inTLVBuffer, 6);
			if (tagLength != 2) {
				FidoLog.error(TAG, "TLV에 상태코드 길이가 2가 아님");
				throw new AuthException("TLV에 상태코드 길이가 2가 아님");
			}

			outInstance.statusCode = TLVHelper.getShortValue(inTLVBuffer, 8);
			// Skips the outer header (4), the status header (4) and the 2-byte status, so the next
			// record starts at offset 10.
			int decodeOffset = 4 + tagLength + 4;

			// On failure the message ends here, and aPIVersion and authenticatorInfo stay null.
			if (outInstance.statusCode != 0) {

				return outInstance;
			}

			if (TLVHelper.getTag(inTLVBuffer, decodeOffset) != 10254) {
				FidoLog.error(TAG, "Tag_API_Version 태그가 아님");
				throw new AuthException("Tag_API_Version 태그가 아님");
			}
			// The two bytes after the version tag must read as 1, the size of the single version
			// byte at offset 14.
			if (TLVHelper.getTag(inTLVBuffer, decodeOffset + 2) != 1) {
				FidoLog.error(TAG, "Tag_API_Version 길이가 1이 아님");
				throw new AuthException("Tag_API_Version 길이가 1이 아님");
			}

			outInstance.aPIVersion = inTLVBuffer[decodeOffset + 4];
			decodeOffset += 5;

			// A buffer that ends right after the version byte carries no authenticator info,
			// leaving authenticatorInfo null.
			if (decodeOffset == inTLVBuffer.length) {

				return outInstance;
			}

			if (TLVHelper.getTag(inTLVBuffer, decodeOffset) != 14353) {
				FidoLog.error(TAG, "Tag_Authenticator_Info 태그가 아님");
				throw new AuthException("Tag_Authenticator_Info 태그가 아님");
			}

			ArrayList<AuthenticatorInfo2> authenticatorInfoList2 = new ArrayList<AuthenticatorInfo2>();

			// Each record's size is its length field plus its 4-byte header. The loop stops at the
			// buffer end or at the first record with another tag.
			do {
				int authenticatorInfoTLVSize = TLVHelper.getTag(inTLVBuffer,
						decodeOffset + 2) + 4;
				authenticatorInfoList2.add(AuthenticatorInfo2
						.parse(ByteHelper.copyByteArray(inTLVBuffer,
								decodeOffset, authenticatorInfoTLVSize)));

				decodeOffset += authenticatorInfoTLVSize;
			} while ((decodeOffset != inTLVBuffer.length)
					&& (TLVHelper.getTag(inTLVBuffer, decodeOffset) == 14353));

			// copy.
			outInstance.authenticatorInfo = authenticatorInfoList2
					.toArray(new AuthenticatorInfo2[0]);

			// Reached when a record with a different tag follows the last authenticator info;
			// those leftover bytes fail the parse.
			if (decodeOffset != inTLVBuffer.length) {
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
	 * A failure status gives 10 (outer header plus the 6-byte status record). Otherwise the size
	 * is 15, adding the 5-byte version record, plus each entry's encoded length; one 20-byte entry
	 * gives 35.
	 */
	private short computeLength() throws AuthException {

		validate();

		if (statusCode != 0) {
			return 10;
		}
		short returnLength = 4 + 4 + 1 + 6;

		if (authenticatorInfo == null) {
			return returnLength;
		}

		for (int i = 0; i < authenticatorInfo.length; i++) {
			returnLength += authenticatorInfo[i].getEncodedLength();
		}

		return returnLength;
	}

	/**
	 * With a non-zero status, the version and the entries go unchecked. A failing entry is
	 * rethrown with its index in the message.
	 */
	private boolean validate() throws AuthException {
		if (statusCode == null) {
			throw new AuthException(TAG, "statusCode가 null임", "statusCode가 null임");
		}
		if (statusCode != 0) {
			return true;
		}

		if (aPIVersion != 1) {
			throw new AuthException(TAG, "API Version이 0x01이 아님",
					"API Version이 0x01이 아님");
		}
		if (authenticatorInfo != null) {
			for (int i = 0; i < authenticatorInfo.length; i++) {
				if (authenticatorInfo[i] == null) {
					FidoLog.error(TAG, i + "번째 authenticatorInfo가 null임");
					throw new AuthException(i + "번째 authenticatorInfo가 null임");
				}
				try {
					authenticatorInfo[i].validate();
				} catch (Exception authEx) {
					FidoLog.error(TAG, i + "번째 authenticatorInfo 필드가 잘못됨");
					throw new AuthException(i + "번째 authenticatorInfo : "
							+ authEx.getMessage());
				}
			}
		}

		return true;
	}

	public final void setAPIVersion(Byte paramAPIVersion) {

		aPIVersion = paramAPIVersion;
	}

	public final void setStatusCode(Short paramStatusCode) {

		statusCode = paramStatusCode;
	}

	public final void setAuthenticatorInfo(
			AuthenticatorInfo2[] paramAuthenticatorInfo) {

		authenticatorInfo = paramAuthenticatorInfo;
	}

	public final byte[] encode() throws AuthException {
		try {
			short encodedDataSize = computeLength();

			byte[] outTlvBuffer = new byte[encodedDataSize];
			int encodeOffset = 0;
			TLVHelper.setTag((short) 13825,
					outTlvBuffer, encodeOffset);

			// The outer length excludes its own 4-byte header, for example 31 for a 35-byte
			// message.
			short requestLength = (short) (encodedDataSize - 4);
			TLVHelper.setLength(requestLength, outTlvBuffer, encodeOffset + 2);

			TLVHelper.setTag((short) 10248,
					outTlvBuffer, encodeOffset + 4);
			TLVHelper.setLength((short) (2), outTlvBuffer, encodeOffset + 6);
			TLVHelper.setShortValue(statusCode, outTlvBuffer, encodeOffset + 8);
			encodeOffset += (4 + 4 + 2);

			if (statusCode != 0) {
				return outTlvBuffer;
			}
			TLVHelper.setTag((short) 10254,
					outTlvBuffer, encodeOffset);
			TLVHelper.setLength((short) 1, outTlvBuffer, encodeOffset + 2);
			outTlvBuffer[encodeOffset + 4] = aPIVersion;
			encodeOffset += (4 + 1);

			// A size of 15 means there are no entries (a null or empty array), so the loop is
			// skipped.
			if (encodeOffset == encodedDataSize) {
				return outTlvBuffer;
			}

			for (int i = 0; i < authenticatorInfo.length; i++) {
				byte[] encodedAuthenticatorInfoTLV = authenticatorInfo[i]
						.encode();
				TLVHelper.setValue(encodedAuthenticatorInfoTLV, outTlvBuffer,
						encodeOffset);
				
				encodeOffset += encodedAuthenticatorInfoTLV.length;
			}

			// Catches an entry whose encode output differs in size from the getEncodedLength used
			// to size the buffer.
			if (encodeOffset != encodedDataSize) {
				FidoLog.error(TAG,
						"인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림");
				throw new AuthException(
						"인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림");
			}

			return outTlvBuffer;

		} catch (IndexOutOfBoundsException indexOutOfBoundEx) {
			throw new AuthException(TAG, "인코딩 버퍼 밖의 영역에 값을 설정하려함",
					"인코딩 버퍼 밖의 영역에 값을 설정하려함");
		}
	}

	public final Short getStatusCode() {

		return statusCode;
	}

	@Override
	public String toString() {
		return "GetInfoCmdResp [statusCode=" + statusCode + ", aPIVersion="
				+ aPIVersion + ", authenticatorInfo="
				+ Arrays.toString(authenticatorInfo) + "]";
	}
}
