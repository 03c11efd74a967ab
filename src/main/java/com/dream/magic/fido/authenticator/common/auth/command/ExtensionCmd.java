/*
 * Converts one protocol extension between its object form and a nested TLV byte layout. An outer
 * tag marks whether an unknown ID must fail, and it wraps an ID TLV followed by a data TLV; each
 * header is a 2-byte tag and a 2-byte length. setExtension fills the tag, ID and data from an
 * Extension, turning its Base64URL data into bytes according to the ID, and encode then serializes
 * them. decode reads the same layout back, and getExtension rebuilds an Extension from the decoded
 * fields. The three instance fields are the shared state, so encode needs both ID and data set
 * first.
 */
package com.dream.magic.fido.authenticator.common.auth.command;

import com.dream.magic.fido.uaf.protocol.Extension;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.protocol.kfido.KCertificate;
import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.dream.magic.fido.uaf.util.TLVHelper;

import java.util.Arrays;

/**
 * 서버로부터 수신한 FIDO 프로토콜의 extensions과 호환되는 TLV 구조로 변환 하는 클래스<br>
 * 서버로부터 수신한 extensions 각 요소들을 이 클래스로 변환한 다음 직렬화 데이터를 내부의 메소드를 통해
 * 구한다.
 */
public class ExtensionCmd {
    final private static String TAG = "KCertificateCmd";
    /**
     * 15889 when an unknown ID must fail, 15890 when it may be ignored; getExtension derives
     * fail_if_unknown from this value.
     */
    private short tagCmd;
    private byte[] idCmd;
    private byte[] dataCmd;
    
    /**
     * 
     * @param authData extensions을 직렬화한 데이터
     * @param offset 디코딩을 시작할 인덱스
     * @return 직렬화된 데이터를 ExtensionCmd 클래스로 역 직렬화한 인스턴스
     * @throws AuthException
     */
    public static ExtensionCmd decode(byte[] authData, int offset) throws AuthException {
    	// Any IndexOutOfBoundsException from reading past the buffer is turned into an
    	// AuthException by the catch below, so callers see one exception type for malformed input.
    	try {
             ExtensionCmd creExtension = new ExtensionCmd();

            if (authData == null) {
                FidoLog.error(TAG, "디코딩할 TLV가 null임");
                throw new AuthException();
            }
  
            short tag = TLVHelper.getTag(authData, offset);
            // 15889: fail_if_unknown, 15890: 모르는 경우 무시
            if (tag != 15889 && tag != 15890) {
                FidoLog.error(TAG, "태그가 Tag_Extension이 아님");
                throw new AuthException("태그가 Tag_Extension이 아님");
            }
            creExtension.setTagCmd(tag);

            // Example: a 3-byte ID and 5-byte data give an outer length of 4+3+4+5 = 16, so 20
            // bytes starting at offset must be present.
            int length = TLVHelper.getLength(authData, offset + 2);
            // The outer length plus its 4-byte header must not exceed the bytes left after offset.
            if (offset + length + 2 + 2 > authData.length) {
                FidoLog.error(TAG, "TLV의 길이 필드 값이 잘 못됨");
                throw new AuthException("TLV의 길이 필드 값이 잘 못됨");
            }
            // posData walks through the inner TLVs, and endData marks where the outer value ends.
            int posData = offset + 4;
            int endData = posData + length;

	        tag = TLVHelper.getTag(authData, posData);
	        if (tag != 11795) {
	            FidoLog.error(TAG, "태그가 Tag_Extension_Id가 아님");
	            throw new AuthException("태그가 Tag_Extension_Id가 아님");
	        }

	        // An ID that runs past endData pushes the data TLV beyond it, so it is rejected by the
	        // data-tag check or the final end check.
	        length = TLVHelper.getShortValue(authData, posData + 2);
	        creExtension.setIDCmd(TLVHelper.getValue(authData, posData + 2 + 2, length));

	        posData = posData + 2 + 2 + length;
	        tag = TLVHelper.getTag(authData, posData);
	        if (tag != 11796) {
	            FidoLog.error(TAG, "태그가 Tag_Extension_Data가 아님");
	            throw new AuthException("태그가 Tag_Extension_Data가 아님");
	        }

	        length = TLVHelper.getShortValue(authData, posData + 2);
	        creExtension.setDataCmd(TLVHelper.getValue(authData, posData + 2 + 2, length));

	        // The end of the data TLV must fall inside the outer TLV.
	        if (posData + 2 + 2 + length > endData) {
	            FidoLog.error(TAG, "디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림");
	            throw new AuthException("디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림");
	        }
	           
            // A data TLV ending before endData is accepted; any bytes left inside the outer value
            // are skipped.
            return creExtension;            
    	} catch(IndexOutOfBoundsException e) {
    		throw newAuthException(TAG, "디코딩 TLV 영역 밖의 데이타에 접근함");
    	}
    }

    /**
     * Base64URL로 인코딩된 서명 인증서 데이터를 디코딩한다.
     */
    private byte[] getAuthSignCert(String data) {
    	return Base64URLHelper.decode(data);
    }
    
    private byte[] getDataCertificate(String data) throws AuthException {
    	try {
			// If decoding or UTF-8 conversion throws, the exception is only printed and the
			// original text is parsed as JSON as it is.
			data = new String(Base64URLHelper.decode(data), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	KCertificate cert = null;
    	try {
    		// A JSON parse failure becomes an AuthException carrying the parser's message, which
    		// propagates out of setExtension.
    		cert = KCertificate.fromJSON(data);
    	} catch (Exception e) {
    		e.printStackTrace();
    		throw new AuthException(e.getMessage());
    	}
    	KCertificateCmd certCmd = new KCertificateCmd();
    	certCmd.setKCertificate(cert);
    	
    	// The stored data is the KCertificateCmd encoding of the parsed certificate, not the
    	// received JSON.
    	return certCmd.encode();
    }
    
    private byte[] getDataCryptoAlgorism(String data) {
    	return Base64URLHelper.decode(data);
    }
    
    private byte[] getDataKmCert(String data) {
    	return Base64URLHelper.decode(data);
    }
    
    private byte[] getDataKToBeSignDataFromRPClient(String data) {
    	return Base64URLHelper.decode(data);
    }
    
    private byte[] getReqLocalOption(String data) {
    	return Base64URLHelper.decode(data);
    }

    /**
     * Data = Base64URL(TRUE) or Base64URL(FALSE)  
     */
    private byte[] getDataRequestPrivateRandom(String data) {
    	// Uses the platform default charset. Only FALSE, in any case, gives 0x00; every other text
    	// gives 0x01. Example: decoded "false" yields {0x00}, decoded "yes" yields {0x01}.
    	String decodeUTF8String = new String(Base64URLHelper.decode(data));
    	
    	byte[] val = new byte[1];
    	if (decodeUTF8String.equalsIgnoreCase("FALSE")) {
    		val[0] = 0x00;
    	} else {
    		val[0] = 0x01;	// TRUE 
    	}
    	return val;
    }

    
    /**
     * 직렬화된 TLV의 크기를 계산한다.
     * @return 직렬화된 크기
     * @throws AuthException
     */
    public short calcTLVSize() throws AuthException {
    	// Four header bytes for the outer TLV, plus 4 + ID length and 4 + data length for the
    	// inner two; a 3-byte ID and 5-byte data give 20. The short cast means the sum must stay
    	// within 32767.
    	checkFieldsValid();
    	return (short)(4 + 4 + idCmd.length + 4 + dataCmd.length);    	
    }
    
    /**
     * 직렬화 전에 필요 요소들이 유효한지 검사한다. 
     * @return 검사 결과
     * @throws AuthException
     */
    public boolean checkFieldsValid() throws AuthException {
        // Never returns false: a missing ID or data throws instead, so calcTLVSize and encode stop
        // before touching a null array.
        if (idCmd == null) {
            throw newAuthException(TAG, "extensionID가 null임");
        }

        if (dataCmd == null) {
           throw newAuthException(TAG, "extensionData가 null임");
        }
        
        return true;
    }
    
    /**
     * TLV 구조에 맞게 extension을 직렬화한다.
     * @return 직렬화된 결과
     * @throws AuthException
     */
    public byte[] encode() throws AuthException {    	
    	try {
    		short size = calcTLVSize();
    		int idx = 0;

	        byte[] authData = new byte[size];

	        TLVHelper.setTag(tagCmd, authData, idx);
	        // The outer length excludes its own 4-byte header, so for a 20-byte buffer it is 16.
	        TLVHelper.setLength((short)(size - 4), authData, idx + 2);
	        idx += 4;
	
	        TLVHelper.setTag((short) 11795, authData, idx);
	        TLVHelper.setLength((short)idCmd.length, authData, idx + 2);
	        TLVHelper.setValue(idCmd, authData, idx + 2 + 2);
	        idx = idx + 2 + 2 + idCmd.length;
	
	        TLVHelper.setTag((short) 11796, authData, idx);
	        TLVHelper.setLength((short)dataCmd.length, authData, idx + 2);
	        TLVHelper.setValue(dataCmd, authData, idx + 2 + 2);
	        idx = idx + 2 + 2 + dataCmd.length;
	
	        // idx ends at exactly size when these writes match calcTLVSize, so this check fails
	        // only if the two disagree.
	        if (idx != size) {
	            FidoLog.error(TAG, "인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림");
	            throw new AuthException("인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림");
	        }
	
	        return authData;
    	} catch(IndexOutOfBoundsException e) {
    		throw newAuthException(TAG, "인코딩 버퍼 밖의 영역에 값을 설정하려함");
    	}
    }    
    
    public byte[] getDataCmd() {
        return dataCmd;
    }
    
    /**
     * ExtensionCmd클래스가 가지고 있는 extension의 멤버 변수를 Extension 클래스 형태로 복원한다.
     */
    public Extension getExtension() {
    	Extension ext = new Extension();
    	// Only 15889 maps to fail_if_unknown true; any other tag, 15890 included, gives false.
    	ext.setFail_if_unknown(tagCmd == 15889);
    	// ID bytes become text with the platform default charset, matching getBytes in
    	// setExtension. The data is Base64URL-encoded again, so a certificate extension comes back
    	// as its KCertificateCmd encoding rather than the original JSON.
    	ext.setId((new String(idCmd)));
    	ext.setData(Base64URLHelper.encodeToString(dataCmd));
    	return ext;
    }
    
    public byte[] getIDCmd() {
        return idCmd;
    }

    public short getTagCmd() {
        return tagCmd;
    }

    public void setDataCmd(byte[] dataCmd) {
        this.dataCmd = dataCmd;
    }

    /**
     * 서버로부터 수신한 Extension 멤버 중 데이터를 인식할 수 있는 부분을 가져와 TLV로 직렬화한다.
     * <br>ID_KFIDO_CERTIFICATE, ID_KFIDO_SIGNCERT 등이 처리 대상임.
     *  
     * @throws AuthException
     */
    public boolean setExtension(Extension ext) throws AuthException {

		// The tag is set before the ID is checked, so a false return still leaves tagCmd changed
		// while idCmd and dataCmd keep their earlier values.
		if (ext.isFail_if_unknown() == true) {
			tagCmd = 15889;
		} else {
			tagCmd = 15890;
		}
    	
    	// IDs are matched ignoring case. Every branch except the certificate and private-random
    	// ones stores the plain Base64URL-decoded bytes.
    	if (ext.getId().equalsIgnoreCase("ID_KFIDO_CERTIFICATE")) {
    		FidoLog.debug(TAG, ">> Set ID_KFIDO_CERTIFICATE >>");
			this.dataCmd = getDataCertificate(ext.getData());
		} else if (ext.getId().equalsIgnoreCase("ID_KFIDO_SIGNCERT")) {
			FidoLog.debug(TAG, ">> Set KFIDO_SIGNCERT >>");
			this.dataCmd = getAuthSignCert(ext.getData());
		} else if (ext.getId().equalsIgnoreCase("ID_KFIDO_KMCERT")) {
			FidoLog.debug(TAG, ">> Set ID_KFIDO_KMCERT >>");
			this.dataCmd = getDataKmCert(ext.getData());
		} else if (ext.getId().equalsIgnoreCase("ID_KFIDO_CRYPTO_ALGORISM")) {
			FidoLog.debug(TAG, ">> Set ID_KFIDO_CRYPTO_ALGORISM >>");
			this.dataCmd = getDataCryptoAlgorism(ext.getData());
		} else if (ext.getId().equalsIgnoreCase("ID_KFIDO_REQUEST_PRIVATE_RANDOM")) {
			FidoLog.debug(TAG, ">> Set ID_KFIDO_REQUEST_PRIVATE_RANDOM >>");
			this.dataCmd = getDataRequestPrivateRandom(ext.getData());
		} else if (ext.getId().equalsIgnoreCase("ID_KFIDO_RP_TOBE_SIGNDATA")) {
			FidoLog.debug(TAG, ">> Set ID_KFIDO_RP_TOBE_SIGNDATA >>");
			this.dataCmd = getDataKToBeSignDataFromRPClient(ext.getData());			
		} else if (ext.getId().equalsIgnoreCase("ID_KFIDO_REQ_LOCAL_OPTION")) {
			FidoLog.debug(TAG, ">> Set ID_KFIDO_REQ_LOCAL_OPTION >>");
			this.dataCmd = getReqLocalOption(ext.getData());
		}
		
		else {
			// 모르는 id인 경우
			if (tagCmd == 15889) {	// if_unknown이 true(fail이면) 알 수 없다는 예외 발생
				FidoLog.error(TAG, "알 수 없는 id("+ext.getId()+")임");
				throw new AuthException("알 수 없는 id("+ext.getId()+")임");
			}else{
				return false;
			}
		}
 
		// Reached only for a recognised ID; the ID is stored exactly as received, in its original
		// case, using the platform default charset.
		idCmd = ext.getId().getBytes();
		return true;
	}

    public void setIDCmd(byte[] idCmd) {
        this.idCmd = idCmd;
    }

    public void setTagCmd(short tag) {
        this.tagCmd = tag;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ExtensionCmd [Tag=").append(tagCmd)
            .append(", ID=").append(Arrays.toString(idCmd))
            .append(", Data=").append(Arrays.toString(dataCmd))
            .append("]");
        return sb.toString();
    }

    // 오류를 로그로 남기고 던질 예외를 만든다.
    private static AuthException newAuthException(String tag, String message) {
        FidoLog.error(tag, message);
        return new AuthException(message);
    }
}
