/*
 * Builds, validates and parses the TLV byte form of a registration command, where each element is
 * a 2-byte tag, a 2-byte length and a value. decode walks a buffer in a fixed element order, fills
 * a fresh instance through the setters and gathers extension elements. encode goes the other way:
 * calcTLVSize first runs checkFieldsValid, then sizes the buffer, and each field is written in the
 * same order decode expects. Both directions check that the consumed or written byte count equals
 * the buffer size, and turn out-of-range indexing into an AuthException.
 */
package com.dream.magic.fido.authenticator.common.auth.command;

import com.dream.magic.fido.uaf.protocol.Extension;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.TLVHelper;

import com.dream.magic.fido.uaf.auth.common.AuthErrors;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the fields of one registration command; extension entries and any to-be-signed data found
 * among them are kept alongside the required fields.
 */
public class RegisterCmd
{
	/**
	 * Log tag for FidoLog, also passed to AuthErrors when building exceptions.
	 */
	private static final String TAG = RegisterCmd.class.getSimpleName();

	private byte[]		appId;
	private Byte		authenticatorIndex;	// (1)byte
	private Short		attestationType;	// (2)byte
	/**
	 * Stays null when no extension was decoded or accepted; calcTLVSize and encode skip it in that
	 * case.
	 */
	private ExtensionCmd extCmds[];
	private byte[]		finalChallenge;
	private byte[]		kHAccessToken;
	private byte[]		userName;
	private byte[]		userVerifyToken;

	/**
	 * Created on the first setCMD_TBSData call, so it is null when no matching extension was seen.
	 */
	private ArrayList<byte[]> m_TBSData = null;

	/**
	 * Parses elements strictly in this order: authenticator index, optional appId, final
	 * challenge, user name, attestation type, key handle access token, optional user verify token,
	 * then zero or more extensions. Any tag out of place throws an AuthException.
	 */
	public static RegisterCmd decode(byte[] tlv) throws AuthException
	{
		try
		{
			RegisterCmd registerCmd = new RegisterCmd();
			int offset = 0;
			if (tlv == null)
			{
				FidoLog.error(TAG, "디코딩할 TLV가 null임");
				throw new AuthException();
			}

			short tagValue = TLVHelper.getTag(tlv, offset);
			if (tagValue != 13314)
			{
				FidoLog.error(TAG, "첫번째 태그가 Register_Cmd가 아님");
				throw new AuthException("첫번째 태그가 Register_Cmd가 아님");
			}
			offset += 2;

			// The outer length excludes the 4-byte outer header, e.g. a 96-byte buffer must
			// declare 92 here or decoding stops.
			if ((TLVHelper.getLength(tlv, offset) + 4) != tlv.length)
			{
				FidoLog.error(TAG, "TLV의 길이 필드 값이 잘 못됨");
				throw new AuthException("TLV의 길이 필드 값이 잘 못됨");
			}
			offset += 2;

			tagValue = TLVHelper.getTag(tlv, offset);
			if (tagValue != 10253)
			{
				FidoLog.error(TAG, "태그가 Tag_Authenticator_Index가 아님");
				throw new AuthException("태그가 Tag_Authenticator_Index가 아님");
			}
			offset += 2;

			// 이후의 길이 필드들은 태그와 같은 방식(2바이트)으로 읽음
			short lengthValue = TLVHelper.getTag(tlv, offset);
			offset += 2;
			if (lengthValue != 1)
			{
				FidoLog.error(TAG, "Authenticator Index 길이가 1이 아님");
				throw new AuthException("Authenticator Index 길이가 1이 아님");
			}
			// The index value is exactly one byte, as the length check above enforces.
			byte authenticatorIndex = tlv[offset];
			registerCmd.setAuthenticatorIndex(authenticatorIndex);
			offset += lengthValue;

			// The appId element is optional; when absent, the tag just read must already be the
			// final challenge tag.
			tagValue = TLVHelper.getTag(tlv, offset);
			if (tagValue == 10244)
			{
				offset += 2;

				lengthValue = TLVHelper.getTag(tlv, offset);
				offset += 2;
				byte[] appId = TLVHelper.getValue(tlv, offset, lengthValue);
				offset += lengthValue;
				registerCmd.setAppId(appId);

				tagValue = TLVHelper.getTag(tlv, offset);
			}

			if (tagValue != 11786)
			{
				FidoLog.error(TAG, "태그가 Tag_Final_Challenge가 아님");
				throw new AuthException("태그가 Tag_Final_Challenge가 아님");
			}
			offset += 2;

			lengthValue = TLVHelper.getTag(tlv, offset);
			offset += 2;
			byte[] finalChallenge = TLVHelper.getValue(tlv, offset, lengthValue);
			offset += lengthValue;
			registerCmd.setFinalChallenge(finalChallenge);

			tagValue = TLVHelper.getTag(tlv, offset);
			if (tagValue != 10246)
			{
				FidoLog.error(TAG, "태그가 Tag_UserName이 아님");
				throw new AuthException("태그가 Tag_UserName이 아님");
			}
			offset += 2;

			lengthValue = TLVHelper.getTag(tlv, offset);
			offset += 2;
			byte[] userName = TLVHelper.getValue(tlv, offset, lengthValue);
			offset += lengthValue;
			registerCmd.setUserName(userName);

			tagValue = TLVHelper.getTag(tlv, offset);
			if (tagValue != 10247)
			{
				FidoLog.error(TAG, "태그가 Tag_Attestation_Type이 아님");
				throw new AuthException("태그가 Tag_Attestation_Type이 아님");
			}
			offset += 2;

			lengthValue = TLVHelper.getTag(tlv, offset);
			offset += 2;
			// Two bytes are read as the short value, but the offset moves by the declared length.
			short attestationType = TLVHelper.getShortValue(tlv, offset);
			offset += lengthValue;
			registerCmd.setAttestationType(attestationType);

			tagValue = TLVHelper.getTag(tlv, offset);
			if (tagValue != 10245)
			{
				FidoLog.error(TAG, "태그가 Tag_KeyHandle_Access_Token이 아님");
				throw new AuthException("태그가 Tag_KeyHandle_Access_Token이 아님");
			}
			offset += 2;

			lengthValue = TLVHelper.getTag(tlv, offset);
			offset += 2;
			byte[] kHAccessToken = TLVHelper.getValue(tlv, offset, lengthValue);
			offset += lengthValue;
			registerCmd.setKHAccessToken(kHAccessToken);

			if (offset == tlv.length)
			{
				// optional 필드들이 아무것도 없는 경우 즉 UserVerifyToken과
				// Extension TLV가 없는 경우
				registerCmd.setUserVerifyToken(null);
				return registerCmd;
			}
			tagValue = TLVHelper.getTag(tlv, offset);

			// The user verify token is optional and, when present, must come before any extension.
			if (tagValue == 10243)
			{
				offset += 2;

				lengthValue = TLVHelper.getTag(tlv, offset);
				offset += 2;
				byte[] userVerifyToken = TLVHelper.getValue(tlv, offset, lengthValue);
				offset += lengthValue;
				registerCmd.setUserVerifyToken(userVerifyToken);
			}

			if (offset < tlv.length)
			{
				// extension이 있는 경우
				// Extension은 여러개가 있을 수 있음. 실제 Extension의 길이를
				// 알지 못하므로
				// while문에서 offset위치를 검사해가며 파싱하는 방식을 취함.
				ArrayList<ExtensionCmd> extList = new ArrayList<ExtensionCmd>();
				do
				{
					// Only the two extension tags are accepted from here to the end of the buffer;
					// any other tag throws.
					tagValue = TLVHelper.getTag(tlv, offset);
					if (tagValue == 15889 || tagValue == 15890)
					{

						// ExtensionCmd.decode parses one whole extension starting at this offset,
						// and its calcTLVSize gives how far to advance.
						ExtensionCmd extCmd = ExtensionCmd.decode(tlv, offset);

						// Extension중에 ToBeSigned 데이터가 있으면 TBSData로 보관한다.
						String s = new String(extCmd.getIDCmd());
						// The ID comparison ignores case; each match appends its data to the
						// to-be-signed list, so repeated matches accumulate.
						if (s.equalsIgnoreCase("ID_KFIDO_RP_TOBE_SIGNDATA"))
						{
							registerCmd.setCMD_TBSData(extCmd.getDataCmd());
						}
						extList.add(extCmd);
						offset += extCmd.calcTLVSize();
					}
					else
					{
						FidoLog.error(TAG, "태그가 Tag_Extesion이 아님");
						throw new AuthException("태그가 Tag_Extesion이 아님");
					}
				}
				while (offset < tlv.length);

				if (extList.size() > 0)
				{
					registerCmd.extCmds = new ExtensionCmd[extList.size()];
					extList.toArray(registerCmd.extCmds);
				}
			}

			// Catches an extension whose computed size moves the offset past the end of the
			// buffer.
			if (offset != tlv.length)
			{
				FidoLog.error(TAG, "디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림");
				throw new AuthException("디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림");
			}

			return registerCmd;
		}
		catch (IndexOutOfBoundsException e)
		{
			// Any IndexOutOfBoundsException while reading, such as a length field larger than the
			// bytes left, surfaces as an AuthException.
			throw AuthErrors.newAuthException(TAG, "디코딩 TLV 영역 밖의 데이타에 접근함", "디코딩 TLV 영역 밖의 데이타에 접근함");
		}
	}

	/**
	 * Sums each element's 4-byte tag/length header plus its value after validating the required
	 * fields. Example: no appId, 32-byte challenge, 5-byte user name, 32-byte token, no extras: 4
	 * + 5 + 36 + 9 + 6 + 36 = 96.
	 */
	public short calcTLVSize()
	{
		checkFieldsValid();

		short length = (short) 4; // Register_Cmd의 태그(2)바이트 + 길이(2)바이트

		// Authenticator_Index의 태그(2) + 길이(2) + 값(1) => 총 5 바이트
		if (appId != null)
		{
			// Both branches add the 5 bytes of the authenticator index; only the appId element is
			// conditional.
			length += 5;
			length += (short) (4 + appId.length); // 4(appId TAG+LEN) + N
		}
		else
		{
			length += 5;
		}

		length += (short) (4 + finalChallenge.length);// TLV_TAG_FINAL_CHALLENGE+TLV_LENGTH(4)+N

		length += (short) (4 + userName.length);// TLV_TAG_USERNAME + TLV_LENGTH(4) + N

		length += (6);// TLV_TAG_ATTESTATION_TYPE + TLV_LENGTH(4) + N(2)

		length += (short) (4 + kHAccessToken.length);// TLV_TAG_KEYHANDLE_ACCESS_TOKEN+TLV_LENGTH(4)+N

		if (userVerifyToken != null)
		{
			length += (short) (4 + userVerifyToken.length);// TLV_TAG_USERVERIFY_TOKEN+TLV_LENGTH(4)+N
		}

		if (extCmds != null)
		{
			for (int i = 0; i < extCmds.length; i++)
			{
				// Each extension counts an outer 4-byte header plus an ID element and a data
				// element, each with its own 4-byte header.
				length += 4; // TLV_TAG_EXTENSION_CMD+TLV_LENGTH

				length += (short) (4 + extCmds[i].getIDCmd().length);
				length += (short) (4 + extCmds[i].getDataCmd().length);
			}
		}

		return length;
	}

	/**
	 * Returns true or throws; it never returns false. Checked exceptions from AuthErrors are
	 * rethrown through sneakyThrow, so callers get them without a throws clause.
	 */
	public boolean checkFieldsValid()
	{
		try
		{
			if (authenticatorIndex == null)
				throw AuthErrors.newAuthException(TAG, "authenticatorInfo가 null임", "authenticatorInfo가 null임");
			if (finalChallenge == null)
				throw AuthErrors.newAuthException(TAG, "finalChallenge가 null임", "finalChallenge가 null임");
			if (userName == null)
				throw AuthErrors.newAuthException(TAG, "userName이 null임", "userName이 null임");
			// Besides being non-null, the attestation type must be one of exactly two values,
			// 15879 or 15880.
			if (attestationType == null)
				throw AuthErrors.newAuthException(TAG, "attestationType이 null임", "attestationType이 null임");
			else if (attestationType.shortValue() != 15879
					&& attestationType.shortValue() != 15880)
				throw AuthErrors.newAuthException(TAG, "attestationType이 잘 못됨", "attestationType이 잘 못됨");
			if (kHAccessToken == null)
				throw AuthErrors.newAuthException(TAG, "kHAccessToken이 null임", "kHAccessToken이 null임");
			return true;
		}
		catch (Throwable t)
		{
			// 선언되지 않은 예외도 그대로 호출자에게 전달
			throw sneakyThrow(t);
		}
	}

	/**
	 * Writes fields in the same order decode reads them. The outer length field is tlvSize minus
	 * the 4-byte outer header, matching the check in decode.
	 */
	public byte[] encode() throws AuthException
	{
		try
		{
			// Validation happens inside calcTLVSize, so a missing required field throws before any
			// buffer is allocated.
			short tlvSize = calcTLVSize();

			byte[] encodedBuffer = new byte[tlvSize];
			int offset = 0;

			/* Tag_Register_Cmd TAG, LENGTH FIELD 설정 */

			// Tag
			TLVHelper.setTag((short) 13314, encodedBuffer, offset);
			offset += 2;

			// Length
			TLVHelper.setLength((short) (tlvSize - 4), encodedBuffer, offset);
			offset += 2;

			/* Tag_Authenticator_Index FIELD 설정 */

			// Tag
			TLVHelper.setTag((short) 10253, encodedBuffer, offset);
			offset += 2;

			// Length
			TLVHelper.setLength((short) 1, encodedBuffer, offset);
			offset += 2;

			// Value
			encodedBuffer[offset] = authenticatorIndex;
			offset += 1;

			/* AppId FIELD 설정 */
			if (appId != null)
			{
				// Tag
				TLVHelper.setTag((short) 10244, encodedBuffer, offset);
				offset += 2;

				// Length
				TLVHelper.setLength((short) appId.length, encodedBuffer, offset);
				offset += 2;

				// Value
				TLVHelper.setValue(appId, encodedBuffer, offset);
				offset += appId.length;
			}

			/* Tag_Final_Challenge FIELD 설정 */

			// Tag
			TLVHelper.setTag((short) 11786, encodedBuffer, offset);
			offset += 2;

			// Length
			TLVHelper.setLength((short) finalChallenge.length, encodedBuffer, offset);
			offset += 2;

			// Value
			TLVHelper.setValue(finalChallenge, encodedBuffer, offset);
			offset += finalChallenge.length;

			/* Tag_username FIELD 설정 */
			// Tag
			TLVHelper.setTag((short) 10246, encodedBuffer, offset);
			offset += 2;

			// Length
			TLVHelper.setLength((short) userName.length, encodedBuffer, offset);
			offset += 2;

			// Value
			TLVHelper.setValue(userName, encodedBuffer, offset);
			offset += userName.length;

			/* Tag_Attestation_Type FIELD 설정 */
			// Tag
			TLVHelper.setTag((short) 10247, encodedBuffer, offset);
			offset += 2;

			// Length
			TLVHelper.setLength((short) (2), encodedBuffer, offset);
			offset += 2;

			// Value
			TLVHelper.setShortValue(attestationType, encodedBuffer, offset);
			offset += 2;

			/* Tag_KeyHandle_Access_Token FIELD 설정 */
			// Tag
			TLVHelper.setTag((short) 10245, encodedBuffer, offset);
			offset += 2;

			// Length
			TLVHelper.setLength((short) kHAccessToken.length, encodedBuffer, offset);
			offset += 2;

			// Value
			TLVHelper.setValue(kHAccessToken, encodedBuffer, offset);
			offset = offset + kHAccessToken.length;

			/* Tag_USERVERIFY_TOKEN FIELD 설정 */
			if (userVerifyToken != null)
			{
				// Tag
				TLVHelper.setTag((short) 10243, encodedBuffer, offset);
				offset += 2;

				// Length
				TLVHelper.setLength((short) userVerifyToken.length, encodedBuffer, offset);
				offset += 2;

				// Value
				TLVHelper.setValue(userVerifyToken, encodedBuffer, offset);
				offset += userVerifyToken.length;
			}

			/*
			 * Tag_Extension FIELD 설정 Extension이 여러개가 들어갈 수 있으므로 그 갯수만큼 반복문 돌면서
			 * 설정해준다.
			 */
			if (extCmds != null)
			{
				for (int i = 0; i < extCmds.length; i++)
				{
					// Each extension writes its own complete TLV; its length must agree with the
					// per-extension size counted in calcTLVSize or the final size check fails.
					byte[] extensionCmdTLV = extCmds[i].encode();
					TLVHelper.setValue(extensionCmdTLV, encodedBuffer, offset);
					offset += extensionCmdTLV.length;
				}
			}

			// Guards against calcTLVSize and the writes above drifting apart when a field is added
			// to one but not the other.
			if (offset != tlvSize)
			{
				FidoLog.error(TAG, "인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림");
				throw new AuthException("인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림");
			}

			return encodedBuffer;
		}
		catch (IndexOutOfBoundsException e)
		{
			// Writing past the buffer computed from calcTLVSize is reported as an AuthException
			// rather than a runtime exception.
			throw AuthErrors.newAuthException(TAG, "인코딩 버퍼 밖의 영역에 값을 설정하려함", "인코딩 버퍼 밖의 영역에 값을 설정하려함");
		}
	}

	public byte[] getAppId()
	{
		return this.appId;
	}

	public Short getAttestationType()
	{
		return this.attestationType;
	}

	/**
	 * Unboxes the stored Byte, so calling this before the index is set throws a
	 * NullPointerException.
	 */
	public byte getAuthenticatorIndex()
	{
		return this.authenticatorIndex;
	}

	public ArrayList<byte[]> getCMDTBSData()
	{
		return m_TBSData;
	}

	public ExtensionCmd[] getExtensionCmd()
	{
		return this.extCmds;
	}

	public byte[] getFinalChallenge()
	{
		return this.finalChallenge;
	}

	public byte[] getKHAccessToken()
	{
		return this.kHAccessToken;
	}

	/**
	 * Adds 2 plus the value length for challenge, token and user name, and 4 plus the value length
	 * for the user verify token and appId; null fields are skipped. Index, attestation type and
	 * extensions are not counted. Example: 32-byte challenge, 32-byte token, 5-byte name gives 34
	 * + 34 + 7 = 75.
	 */
	public short getTagValue_Length()
	{
		short length = 0;

		if (finalChallenge != null)
			length += (2 + finalChallenge.length);

		if (kHAccessToken != null)
			length += (2 + kHAccessToken.length);

		if (userName != null)
			length += (2 + userName.length);

		if (userVerifyToken != null)
			length += (4 + userVerifyToken.length);

		if (appId != null)
			length += (4 + appId.length);

		return length;
	}

	public byte[] getUserName()
	{
		return this.userName;
	}

	public byte[] getUserVerifyToken()
	{
		return this.userVerifyToken;
	}

	public void setAppId(byte[] appId)
	{
		this.appId = appId;
	}

	public void setAttestationType(Short attestationType)
	{
		this.attestationType = attestationType;
	}

	public void setAuthenticatorIndex(Byte authenticatorInfo)
	{
		this.authenticatorIndex = authenticatorInfo;
	}

	/**
	 * Appends rather than replaces, so the list keeps every entry passed in, duplicates included.
	 */
	public void setCMD_TBSData(byte[] TBSData)
	{
		if (m_TBSData == null)
		{
			m_TBSData = new ArrayList<byte[]>();
		}
		m_TBSData.add(TBSData);
	}
	
	/**
	 * Converts each Extension and keeps only those for which ExtensionCmd.setExtension returns
	 * true. A null array, or one where none are kept, leaves the current extension array
	 * unchanged.
	 */
	public void setExtension(Extension[] extension) throws AuthException {
		if(extension != null) {
			ArrayList<ExtensionCmd> extList = new ArrayList<ExtensionCmd>();
			for(int i=0;i<extension.length;i++) {
				ExtensionCmd extCmds = new ExtensionCmd();
				
				if (extCmds.setExtension(extension[i]))
					extList.add(extCmds);
			}
			
			if (extList.size() > 0)
			{
				this.extCmds = new ExtensionCmd[extList.size()];
				extList.toArray(this.extCmds);
			}
		}
	}

	public void setFinalChallenge(byte[] finalChallenge)
	{
		this.finalChallenge = finalChallenge;
	}

	public void setKHAccessToken(byte[] kHAccessToken)
	{
		this.kHAccessToken = kHAccessToken;
	}

	public void setUserName(byte[] userName)
	{
		this.userName = userName;
	}

	public void setUserVerifyToken(byte[] userVerifyToken)
	{
		this.userVerifyToken = userVerifyToken;
	}

	/**
	 * Byte arrays are printed element by element; a null array prints as null.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("RegisterCmd [authenticatorIndex=");
		builder.append(authenticatorIndex);
		builder.append(", finalChallenge=");
		builder.append(Arrays.toString(finalChallenge));
		builder.append(", kHAccessToken=");
		builder.append(Arrays.toString(kHAccessToken));
		builder.append(", userName=");
		builder.append(Arrays.toString(userName));
		builder.append(", userVerifyToken=");
		builder.append(Arrays.toString(userVerifyToken));
		builder.append(", appId=");
		builder.append(Arrays.toString(appId));
		builder.append(", attestationType=");
		builder.append(attestationType);
		builder.append(", extCmds=");
		builder.append(Arrays.toString(extCmds));
		builder.append("]");
		return builder.toString();
	}

	// 검사 예외를 선언 없이 던지기 위한 도우미
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast to T is erased at runtime, so the original throwable escapes
		// unchanged; the RuntimeException return type only lets callers write throw
		// sneakyThrow(t).
		throw (T) thrown;
	}
}
