/*
 * Models a UAF sign command and converts it between the object and its TLV byte form. decode walks
 * the buffer in a fixed element order, rejects any unexpected tag, and stores each value through
 * the setters. It also copies the payloads of five named extensions into dedicated fields that
 * callers read back through getters. encode works the other way: calcTLVSize checks the required
 * fields and sizes the buffer, the elements are written in the same order, and the final offset
 * must equal that size. During both decode and encode, an out-of-bounds array access is turned
 * into an AuthException.
 */
package com.dream.magic.fido.authenticator.common.auth.command;

import com.dream.magic.fido.uaf.auth.common.AuthErrors;
import com.dream.magic.fido.authenticator.AuthenticatorHelper;
import com.dream.magic.fido.uaf.protocol.Extension;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.ByteHelper;
import com.dream.magic.fido.uaf.util.FIDODebug;
import com.dream.magic.fido.uaf.util.TLVHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/*
 *
 *   SignCmd の TLV 構造
 *   ----------------------------------------------------
 *   {
 *     Tag_UAFV1_SIGN_CMD
 *     Tag_Authenticator_Index
 *     Tag_AppID (optional)
 *     Tag_Final_Challenge
 *     Tag_Transaction_Content (optional)
 *     Tag_KeyHandle_Access_Token
 *     Tag_User_Verify_Token (optional)
 *     Tag_KeyHandle (optional, repeated)
 *     Tag_Extension (optional, repeated)
 *   }
 *
 */
public class SignCmd {

	private static final String TAG = "SignCmd";
	/**
	 * Boxed so that null means "not set"; checkFieldsValid rejects null, and getAuthenticatorIndex
	 * unboxes it, so that getter throws NullPointerException if called before a value is set.
	 */
	private Byte                authenticatorIndex;
	private byte[]              appId;
	private byte[]              finalChallenge;
	private byte[]              transactionContent;
	private byte[]              kHAccessToken;
	private byte[]              userVerifyToken;
	/**
	 * Holds one entry per repeated Tag_KeyHandle element, in buffer order; decode leaves it null
	 * when the command ends before any key handle.
	 */
	private byte[][]            keyHandles;
	/**
	 * Stays null unless decode finds extension elements or setExtension keeps at least one
	 * converted extension.
	 */
	private ExtensionCmd[]      extCmds;
	/**
	 * Grows by one entry for each RP_TOBE_SIGNDATA extension; it is created on first use and never
	 * cleared.
	 */
	private ArrayList<byte[]>	m_TBSData = null; //is TBSData array 
	private byte[]		m_UserSignCert = null; // is User Signature Certificate
	private byte[]		m_KMServerCert = null;	//is KM Server Certificate
	private byte[]		m_Crypto_Algorithm = null;	//is Crypto Algorithm(String)
	private byte[]		m_ReqPrivateRandom = null;	//is request flag for private random

	/**
	 * Parses a complete sign command and returns a populated instance; on a malformed buffer it
	 * throws AuthException. Required elements must appear in the order shown in the structure
	 * comment above, and optional ones are skipped only when their tag is absent at that position.
	 */
	public static SignCmd decode(byte[] tlvData)throws AuthException {

		FidoLog.debug(TAG, "[SignCmd] call decode");
		try {
			SignCmd cmd = new SignCmd();
			if(null==tlvData)
			{
				String errStr = "디코딩할 TLV가 null임";
				FidoLog.error(TAG, errStr);
				throw new AuthException();
			}
			// offset always points at the next tag to read; each branch advances it by the header
			// size and then by the value length.
			int offset = 0;

			// Tag_UAFV1_SIGN_CMD
			if (TLVHelper.getTag(tlvData, offset) != TLVHelper.Tag_UAFV1_SIGN_CMD) {
				String errStr = "첫번째 태그가 Tag_UAFV1_Sign_Cmd가 아님";
				FidoLog.error(TAG, errStr);
				throw new AuthException(errStr);
			}
			int valuelen = TLVHelper.getLength(tlvData, offset + TLVHelper.TAG_SIZE);
			offset += TLVHelper.VALUE_OFFSET;
			// The outer length must cover exactly the rest of the buffer, so trailing bytes or a
			// truncated buffer are rejected before any inner element is read.
			if ((valuelen + TLVHelper.VALUE_OFFSET) != tlvData.length) {
				String errStr = "TLV의 길이 필드 값이 잘 못됨";
				FidoLog.error(TAG, errStr);
				throw new AuthException(errStr);
			}

			// Tag_Authenticator_Index
			if (TLVHelper.getTag(tlvData, offset) != TLVHelper.Tag_Authenticator_Index) {
				String errStr = "태그가 Tag_Authenticator_Index가 아님";
				FidoLog.error(TAG, errStr);
				throw new AuthException(errStr);
			}
			valuelen = TLVHelper.getTag(tlvData, offset + TLVHelper.TAG_SIZE);
			if (valuelen != 1) {
				String errStr = "Authenticator Index 길이가 1이 아님";
				FidoLog.error(TAG, errStr);
				throw new AuthException(errStr);
			}
			offset += TLVHelper.VALUE_OFFSET;
			// The index is a single byte taken straight from the value position.
			cmd.setAuthenticatorIndex(tlvData[offset]);
			offset += valuelen;

			// The tag read here is reused by the following checks, so each optional element
			// re-reads it after it advances offset.
			int tag = TLVHelper.getTag(tlvData, offset);
			// Tag_AppID
			if (tag == TLVHelper.Tag_AppID) {
				valuelen = TLVHelper.getTag(tlvData, offset + TLVHelper.TAG_SIZE);
				offset += TLVHelper.VALUE_OFFSET;
				cmd.setAppId(TLVHelper.getValue(tlvData, offset, valuelen));
				offset += valuelen;
				tag = TLVHelper.getTag(tlvData, offset);
			}

			// Tag_Final_Challenge	
			if (tag != TLVHelper.Tag_Final_Challenge) {
				String errStr = "태그가 Tag_Final_Challenge가 아님";
				FidoLog.error(TAG, errStr);
				throw new AuthException(errStr);
			}
			valuelen = TLVHelper.getTag(tlvData, offset + TLVHelper.TAG_SIZE);
			offset += TLVHelper.VALUE_OFFSET;
			cmd.setFinalChallenge(TLVHelper.getValue(tlvData, offset, valuelen));
			offset += valuelen;
			tag = TLVHelper.getTag(tlvData, offset);

			// Tag_Transaction_Content
			if (tag == TLVHelper.Tag_Transaction_Content) {
				valuelen = TLVHelper.getTag(tlvData, offset + TLVHelper.TAG_SIZE);
				offset += TLVHelper.VALUE_OFFSET;
				cmd.setTransactionContent(TLVHelper.getValue(tlvData, offset, valuelen));
				offset += valuelen;
				tag = TLVHelper.getTag(tlvData, offset);
			}


			// Tag_KeyHandle_Access_Token
			if(tag == TLVHelper.Tag_KeyHandle_Access_Token)
			{
				valuelen = TLVHelper.getTag(tlvData, offset + TLVHelper.TAG_SIZE);
				offset += TLVHelper.VALUE_OFFSET;
				cmd.setKHAccessToken(TLVHelper.getValue(tlvData, offset, valuelen));
				offset += valuelen;
			}
			else
			{
				String errStr = "태그가 Tag_KeyHandle_Access_Token가 아님";
				FidoLog.error(TAG, errStr);
				throw new AuthException(errStr);
			}

			//발견하지 못한 경우 Verify Token은 선택할 수 있습니다.
			if(offset == tlvData.length)
			{
				FidoLog.debug(TAG, "[SignCmd] decode >> call setUserVerifyToken  null");
				cmd.setUserVerifyToken(null);
				cmd.setKeyHandles(null);
				return cmd;
			}
			
			// Tag_User_Verify_Token
			tag = TLVHelper.getTag(tlvData, offset);
			if (tag == TLVHelper.Tag_User_Verify_Token) {
				valuelen = TLVHelper.getTag(tlvData, offset + TLVHelper.TAG_SIZE);
				offset += TLVHelper.VALUE_OFFSET;
				FidoLog.debug(TAG, "[SignCmd] decode >> call setUserVerifyToken  length : " + valuelen);
				cmd.setUserVerifyToken(TLVHelper.getValue(tlvData, offset, valuelen));
				offset += valuelen;
				
				//終わったらそのまま出ていく
				if(offset == tlvData.length)
				{
					cmd.setKeyHandles(null);
					return cmd;
				}

				tag = TLVHelper.getTag(tlvData, offset);
			}

			// Tag_KeyHandle
			if(tag != TLVHelper.Tag_KeyHandle)
			{
				String errStr = "태그가 Tag_KeyHandle가 아님";
				FidoLog.error(TAG, errStr);
				throw new AuthException(errStr);
			}

			List<byte[]> khList = new ArrayList<byte[]>();
			// it moves to Tag_Extension or the last point.
			while( true ) {
				valuelen = TLVHelper.getLength(tlvData, offset + TLVHelper.TAG_SIZE);
				offset += TLVHelper.VALUE_OFFSET;
				// Each handle is copied out of the buffer into its own array.
				khList.add(ByteHelper.copyByteArray(tlvData, offset, valuelen));
				offset += valuelen;
				if(offset == tlvData.length)
				{
					break;
				}
				if(TLVHelper.getTag(tlvData, offset) != TLVHelper.Tag_KeyHandle)
				{
					break;
				}
			}
			cmd.setKeyHandles(khList.toArray(new byte[][]{}));

			// Every remaining element must be an extension; both accepted tags go through the same
			// ExtensionCmd parsing.
			if(offset < tlvData.length) {
				// Tag_Extension (0x3E11) or non-critical extension (0x3E12)
				List<ExtensionCmd>	extCmd = new ArrayList<ExtensionCmd>();
				ExtensionCmd tmpExt = null;
				do{
					tag = TLVHelper.getTag(tlvData, offset);
					if(tag != TLVHelper.Tag_Extension && tag != 0x3E12)
					{
						String errStr = "태그가 Tag_Extesion이 아님";
						FidoLog.error(TAG, errStr);
						throw new AuthException(errStr);
					}
					tmpExt = ExtensionCmd.decode(tlvData, offset);
					// The extension ID bytes become a String using the platform default charset
					// and are matched without regard to case; an ID that matches none of the five
					// names is still kept in extCmds.
					String str_IDCmd = new String(tmpExt.getIDCmd());
					if(str_IDCmd.equalsIgnoreCase("ID_KFIDO_RP_TOBE_SIGNDATA"))
					{
						// TBS data accumulates, so three such extensions leave three entries in
						// the list, in buffer order; the other four names overwrite their field,
						// so the last occurrence wins.
						cmd.setCMD_TBSData(tmpExt.getDataCmd());
					}else if(str_IDCmd.equalsIgnoreCase("ID_KFIDO_SIGNCERT"))
					{
						cmd.setCMD_USERSignCert(tmpExt.getDataCmd());
					}
					else if(str_IDCmd.equalsIgnoreCase("ID_KFIDO_CRYPTO_ALGORISM"))
					{
						cmd.setCMD_Crypto_Algorithm(tmpExt.getDataCmd());
					}
					else if(str_IDCmd.equalsIgnoreCase("ID_KFIDO_KMCERT"))
					{
						cmd.setCMD_KMServerCert(tmpExt.getDataCmd());
					}
					else if(str_IDCmd.equalsIgnoreCase("ID_KFIDO_REQUEST_PRIVATE_RANDOM"))
					{
						cmd.setCMD_ReqPriRandom(tmpExt.getDataCmd());
					}
					extCmd.add(tmpExt);
					// The extension reports its own full TLV size, which moves offset to the next
					// extension or to the end of the buffer.
					offset += tmpExt.calcTLVSize();
					if(offset < tlvData.length)
					{
						tag = TLVHelper.getTag(tlvData, offset);
					}
				}while(offset < tlvData.length);
				if(extCmd.size() > 0)
				{
					// store the array as the result.
					cmd.extCmds = extCmd.toArray(new ExtensionCmd[extCmd.size()]);
				}

			}
			// check decoded length.
			if(offset != tlvData.length)
			{
				String errStr = "디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림";
				FidoLog.error(TAG, errStr);
				throw new AuthException(errStr);
			}

			return cmd;

		} catch (IndexOutOfBoundsException e) {
			throw	AuthErrors.newAuthException(TAG, "디코딩 TLV 영역 밖의 데이타에 접근함", "디코딩 TLV 영역 밖의 데이타에 접근함");
		}

	}

	/**
	 * Computes the full encoded size, outer header included, and calls checkFieldsValid first so
	 * that missing required fields fail here. Each present element adds tag size plus length size
	 * plus its value length. Each extension is counted as an outer header plus two inner
	 * tag-length elements, one for its ID and one for its data. encode allocates its buffer from
	 * this value and checks its final offset against it.
	 */
	public short calcTLVSize() throws AuthException {
		this.checkFieldsValid();
		short valuelen = 0;
		short totallen = 9; // Tag_UAFV1_SIGN_CMD header and Tag_Authenticator_Index.

		if (appId != null) {
			valuelen = (short)appId.length;
			totallen += TLVHelper.TAG_SIZE + TLVHelper.LENGTH_SIZE + valuelen;
		}

		valuelen = (short)finalChallenge.length;
		totallen += TLVHelper.TAG_SIZE + TLVHelper.LENGTH_SIZE + valuelen;
		if (transactionContent != null) {
			valuelen = (short)transactionContent.length;
			totallen += TLVHelper.TAG_SIZE + TLVHelper.LENGTH_SIZE + valuelen;
		}

		valuelen = (short)kHAccessToken.length;
		totallen += TLVHelper.TAG_SIZE + TLVHelper.LENGTH_SIZE + valuelen;

		if (userVerifyToken != null) {
			valuelen = (short)userVerifyToken.length;
			totallen += TLVHelper.TAG_SIZE + TLVHelper.LENGTH_SIZE + valuelen;
		}
		
		if (keyHandles != null) {
			for (int i = 0; i < keyHandles.length; i++) {
				valuelen = (short)keyHandles[i].length;
				totallen += TLVHelper.TAG_SIZE + TLVHelper.LENGTH_SIZE + valuelen;
			}
		}
		if(extCmds != null)
		{
			for(int i=0;i<extCmds.length;i++) {
				totallen += TLVHelper.TAG_SIZE + TLVHelper.LENGTH_SIZE;
				totallen += extCmds[i].getIDCmd().length + TLVHelper.TAG_SIZE + TLVHelper.LENGTH_SIZE;
				totallen += extCmds[i].getDataCmd().length + TLVHelper.TAG_SIZE + TLVHelper.LENGTH_SIZE;
			}
		}
		return totallen;
	}

	/**
	 * Only the authenticator index, final challenge and access token are required; the optional
	 * fields and extensions are not checked.
	 */
	public boolean checkFieldsValid() throws AuthException {

		if (authenticatorIndex == null) {
			String errStr = "authenticatorInfo가 null임";
			throw	AuthErrors.newAuthException(TAG, errStr, errStr);
		}

		if (finalChallenge == null)
		{
			String errStr = "finalChallenge가 null임";
			throw	AuthErrors.newAuthException(TAG, errStr, errStr);
		}

		if(kHAccessToken == null)
		{
			String errStr = "kHAccessToken가 null임";
			throw	AuthErrors.newAuthException(TAG, errStr, errStr);
		}

		return true;
	}

	/**
	 * Builds the TLV bytes. Sizing happens first, so an invalid object throws before any buffer is
	 * allocated.
	 */
	public byte[] encode() throws AuthException {

		try {

			int totallen = this.calcTLVSize();
			byte[] tlvData = new byte[totallen];
			byte[] value;

			// Tag_UAFV1_SIGN_CMD
			int offset = 0;
			TLVHelper.setTag(TLVHelper.Tag_UAFV1_SIGN_CMD, tlvData, offset);
			// The outer length counts everything after the outer header, so it is the total size
			// minus VALUE_OFFSET.
			TLVHelper.setLength((short) (totallen - TLVHelper.VALUE_OFFSET), tlvData, offset + TLVHelper.TAG_SIZE);
			offset += TLVHelper.VALUE_OFFSET;

			// Tag_Authenticator_Index
			TLVHelper.setTag(TLVHelper.Tag_Authenticator_Index, tlvData, offset);
			TLVHelper.setLength((short) 1, tlvData, offset + TLVHelper.TAG_SIZE);
			offset += TLVHelper.VALUE_OFFSET;
			// The single index byte is written directly and offset is advanced past it in the same
			// step.
			tlvData[offset++] = this.authenticatorIndex.byteValue();

			// Tag_AppID
			if (appId != null) {
				TLVHelper.setTag(TLVHelper.Tag_AppID, tlvData, offset);
				TLVHelper.setLength((short) this.appId.length, tlvData, offset + TLVHelper.TAG_SIZE);
				offset += TLVHelper.VALUE_OFFSET;
				TLVHelper.setValue(this.appId, tlvData, offset);
				offset += this.appId.length;
			}

			// Tag_Final_Challenge
			TLVHelper.setTag(TLVHelper.Tag_Final_Challenge, tlvData, offset);
			TLVHelper.setLength((short) this.finalChallenge.length, tlvData, offset + TLVHelper.TAG_SIZE);
			offset += TLVHelper.VALUE_OFFSET;
			TLVHelper.setValue(this.finalChallenge, tlvData, offset);
			offset += this.finalChallenge.length;

			// Tag_Transaction_Content
			if (transactionContent != null) {
				TLVHelper.setTag(TLVHelper.Tag_Transaction_Content, tlvData, offset);
				TLVHelper.setLength((short) this.transactionContent.length, tlvData, offset + TLVHelper.TAG_SIZE);
				offset += TLVHelper.VALUE_OFFSET;
				TLVHelper.setValue(this.transactionContent, tlvData, offset);
				offset += this.transactionContent.length;

			}

			// Tag_KeyHandle_Access_Token
			TLVHelper.setTag(TLVHelper.Tag_KeyHandle_Access_Token, tlvData, offset);
			TLVHelper.setLength((short) this.kHAccessToken.length, tlvData, offset + TLVHelper.TAG_SIZE);
			offset += TLVHelper.VALUE_OFFSET;
			TLVHelper.setValue(this.kHAccessToken, tlvData, offset);
			offset += this.kHAccessToken.length;

			// Tag_User_Verify_Token
			if (userVerifyToken != null) {
				TLVHelper.setTag(TLVHelper.Tag_User_Verify_Token, tlvData, offset);
				TLVHelper.setLength((short) this.userVerifyToken.length, tlvData, offset + TLVHelper.TAG_SIZE);
				offset += TLVHelper.VALUE_OFFSET;
				TLVHelper.setValue(this.userVerifyToken, tlvData, offset);
				offset += this.userVerifyToken.length;
			}

			// Tag_KeyHandle
			if (keyHandles != null) {
				// multiple values can exist internally.
				for (int i = 0; i < keyHandles.length; i++) {
					TLVHelper.setTag(TLVHelper.Tag_KeyHandle, tlvData, offset);
					TLVHelper.setLength((short) keyHandles[i].length, tlvData, offset + TLVHelper.TAG_SIZE);
					offset += TLVHelper.VALUE_OFFSET;
					TLVHelper.setValue(keyHandles[i], tlvData, offset);
					offset += keyHandles[i].length;
				}
			}

			// Tag_Extension
			if (extCmds != null) {
				for (int i = 0; i < extCmds.length; i++) {
					// Each extension serializes itself, and its bytes are copied in as they are,
					// without an extra wrapper.
					value = extCmds[i].encode();
					TLVHelper.setValue(value, tlvData, offset);
					offset += value.length;
				}
			}


			// This catches any difference between the extension size counted in calcTLVSize and
			// the length that ExtensionCmd.encode actually produces.
			if (offset != totallen) {
				String errStr = "인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림";
				FidoLog.error(TAG, errStr);
				throw new AuthException(errStr);
			}

			return tlvData;

		} catch (IndexOutOfBoundsException e) {

			throw	AuthErrors.newAuthException(TAG, "인코딩 버퍼 밖의 영역에 값을 설정하려 함", "인코딩 버퍼 밖의 영역에 값을 설정하려 함");
		}

	}

	/**
	 * Compares appId, index, challenge, access token, transaction content, user verify token and
	 * key handles through FIDODebug.equal. Extensions and the five extension-derived fields are
	 * not compared, so two commands that differ only in extensions are reported equal.
	 */
	public boolean equal(SignCmd signCmd) {

		if (signCmd == null) {
			return false;
		}

		// appid.
		if (false == (FIDODebug.equal(appId, signCmd.getAppId()))) {
			return false;
		}

		// authenticatorIndex.
		if (false == (FIDODebug.equal(authenticatorIndex, signCmd.getAuthenticatorIndex()))) {
			return false;
		}

		// finalChallenge.
		if (false == (FIDODebug.equal(finalChallenge, signCmd.getFinalChallenge()))) {
			return false;
		}

		// keyhandle AccessToken.
		if (false == (FIDODebug.equal(kHAccessToken, signCmd.getKHAccessToken()))) {
			return false;
		}

		// transactionContent.
		if (false == (FIDODebug.equal(transactionContent, signCmd.getTransactionContent()))) {
			return false;
		}
		
		// userVerify AccessToken.
		if (false == (FIDODebug.equal(userVerifyToken, signCmd.getUserVerifyToken()))) {
			return false;
		}

		// keyHandle
		if (false == (FIDODebug.equal(keyHandles, signCmd.getKeyHandles()))) {
			return false;
		}
		

		return true;
	}

	public byte[] getAppId() {
		return appId;
	}


	public byte getAuthenticatorIndex() {
		return authenticatorIndex;
	}

	public ExtensionCmd[] getExtensionCmd()	{
		return extCmds;
	}

	public byte[] getFinalChallenge() {
		return finalChallenge;
	}

	public byte[] getKHAccessToken() {
		return kHAccessToken;
	}

	public byte[][] getKeyHandles() {
		return keyHandles;
	}

	public byte[] getTransactionContent() {
		return transactionContent;
	}

	/**
	 * Logs whether the token is present and how long it is, then returns the stored reference.
	 */
	public byte[] getUserVerifyToken() {
		if(userVerifyToken != null)
		{
			FidoLog.debug(SignCmd.TAG, "[SignCmd] getUserVerifyToken length is " + userVerifyToken.length);
		}
		else
			FidoLog.debug(SignCmd.TAG, "[SignCmd] getUserVerifyToken is  null");
		return userVerifyToken;
	}

	/* adds an entry to the TBSData array 
	*/
	public void setCMD_TBSData(byte[] tbsData) {
		if(m_TBSData == null)
			m_TBSData = new ArrayList<byte[]>();
		m_TBSData.add(tbsData);
	}
	
	/* is array of TBSData array 
	*/
	public ArrayList<byte[]> getCMDTBSData(){
		return m_TBSData;
	}
	
	/* is User Signature Certificate
	*/
	public void setCMD_USERSignCert(byte[] UserSignCert) {
		m_UserSignCert = UserSignCert;
	}

	/* is User Signature Certificate
	*/
	public byte[] getUserSignCert(){
		return m_UserSignCert;
	}

	/* is KM Server Certificate
	*/
	public void setCMD_KMServerCert(byte[] KMServerCert) {
		m_KMServerCert = KMServerCert;
	}

	/* is KM Server Certificate
	*/
	public byte[] getKMServerCert(){
		return m_KMServerCert;
	}
	/* is Crypto Algorithm
	*/
	public void setCMD_Crypto_Algorithm(byte[] crypto_algorithm) {
		m_Crypto_Algorithm = crypto_algorithm;
	}

	/* is Crypto Algorithm, "SEED" when not set
	*/
	public String getCrypto_Algorithm(){
		if(m_Crypto_Algorithm == null){
			return  "SEED";
		}else{
			return new String(m_Crypto_Algorithm);
		}
	}

	/* is request flag for private random
	*/
	public void setCMD_ReqPriRandom(byte[] ReqPrivateRandom) {
		m_ReqPrivateRandom = ReqPrivateRandom;
	}

	/* true when the first byte of the private random request is non-zero
	*/
	public boolean getReqPriRandom(){
		if(m_ReqPrivateRandom == null)
			return false;
		else if (m_ReqPrivateRandom[0]	==	0x00)
			return false;
		else if (m_ReqPrivateRandom[0] == 0x01)
			return true;
		else return true;
	}

	public void setAppId(byte[] appId) {
		this.appId = appId;
	}

	public void setAuthenticatorIndex(Byte authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}

	/**
	 * Converts each protocol extension and keeps only those for which ExtensionCmd.setExtension
	 * returns true. If the input is null or none convert, extCmds keeps whatever value it had
	 * before.
	 */
	public void setExtension(Extension[]	extCmds) throws AuthException {
		if(extCmds != null)
		{
			List<ExtensionCmd>	lstExtCmd = new ArrayList<ExtensionCmd>();
			ExtensionCmd tmpExt = null;
			for(int i=0;i<extCmds.length;i++)
			{
				tmpExt = new ExtensionCmd();
				if(tmpExt.setExtension(extCmds[i]))
					lstExtCmd.add(tmpExt);
			}
			if(lstExtCmd.size() > 0)
			{
				// store the array as the result.
				this.extCmds = lstExtCmd.toArray(new ExtensionCmd[lstExtCmd.size()]);
			}
		}
	}

	public void setFinalChallenge(byte[] finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public void setKHAccessToken(byte[] accessToken) {
		this.kHAccessToken = accessToken;
	}

	/**
	 * Stores the array as given; encode writes one element per entry, and null means no key handle
	 * elements.
	 */
	public void setKeyHandles(byte[][] keyHandles) {
		this.keyHandles = keyHandles;
	}

	public void setTransactionContent(byte[] transactionContent) {
		this.transactionContent = transactionContent;
	}

	/**
	 * Logs the new token's length, or that it is null, before storing it.
	 */
	public void setUserVerifyToken(byte[] userVerifyToken) {
		if(userVerifyToken != null)
			FidoLog.debug(SignCmd.TAG, "[SignCmd] setUserVerifyToken length is "+userVerifyToken.length);
		else
			FidoLog.debug(SignCmd.TAG, "[SignCmd] setUserVerifyToken is  null");
		this.userVerifyToken = userVerifyToken;
	}

	/**
	 * Adds LENGTH_SIZE plus the handle length for each key handle, leaving out the tag size. For
	 * two handles of 32 and 48 bytes the result is 2 * LENGTH_SIZE + 80. Without key handles it
	 * returns 0, and the int sum is narrowed to short on return.
	 */
	public short getValueLength_KeyHandles(){
		int len = 0;
		if (keyHandles != null) {
			// multiple values can exist internally.
			for (int i = 0; i < keyHandles.length; i++) {
				len = len + TLVHelper.LENGTH_SIZE + keyHandles[i].length;
			}
		}
		return (short)len;
	}
	
	/**
	 * Lists each byte field through Arrays.toString, which prints "null" for absent fields. The
	 * key handles appear as nested array references rather than their bytes, and the
	 * extension-derived fields are left out.
	 */
	@Override
	public String toString() {
		return "SignCmd [authenticatorIndex=" + authenticatorIndex + ", appId=" + Arrays.toString(appId) + 
				", finalChallenge=" + Arrays.toString(finalChallenge) +
				", transactionContent=" + Arrays.toString(transactionContent) + 
				", kHAccessToken=" + Arrays.toString(kHAccessToken) + ", userVerifyToken=" +	
		Arrays.toString(userVerifyToken) + 
		", keyHandles=" + Arrays.toString(keyHandles) + ", extCmds=" +
		Arrays.toString(extCmds) + "]";
	}

}
