/*
 * Wraps a CMS EncryptedData structure and decrypts its content. It can be built from the bare
 * structure, from a ContentInfo wrapping it, or from DER bytes holding either form. hasContentInfo
 * records which form was given, so getEncoded writes the same form back. decrypt reads the
 * algorithm name, the IV and the ciphertext from encryptedInfo, so it needs only the key. For byte
 * input, SignedData.controlFlag decides which parse is kept.
 */
package com.soltato.jcaos.cms;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.cms.ContentInfo;
import com.soltato.jcaos.asn1.oid.CMSObjectIdentifiers;
import com.soltato.jcaos.resources.Resource;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedData {
    public Key key;
    public AlgorithmParameterSpec parameterSpec;
    public com.soltato.jcaos.asn1.cms.EncryptedData encryptedInfo;
    /**
     * True when the input was wrapped in a ContentInfo; getEncoded then adds the wrapper again.
     */
    public boolean hasContentInfo;
    
    public EncryptedData(com.soltato.jcaos.asn1.cms.EncryptedData encData) {
        hasContentInfo = false;
        encryptedInfo = encData;
    }
    
    public EncryptedData(ContentInfo encData) {
        // Any ContentInfo whose contentType is not id-encryptedData is rejected.
        if(!encData.getContentType().equals(CMSObjectIdentifiers.id_encryptedData))
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("EncryptedData"));
        hasContentInfo = true;
        encryptedInfo = com.soltato.jcaos.asn1.cms.EncryptedData.getInstance(encData.getContent());
    }
    
    public EncryptedData(byte[] encData) {
        DERObject obj;
        
        obj = new ASN1InputStream(encData).readObject();
        if(!(obj instanceof ASN1Sequence))
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("EncryptedData"));
        
        // The version INTEGER 0 encodes as 02 01 00, which is 3 bytes, while an OBJECT IDENTIFIER
        // contentType is longer.
        int len = ASN1Sequence.getInstance(obj).getObjectAt(0).getDERObject().getDEREncoded().length;
        if(len > 3) {	//	a first element longer than a version INTEGER is the ContentInfo contentType
            ContentInfo encInfo;
            
            encInfo = ContentInfo.getInstance(obj);
            if(!encInfo.getContentType().equals(CMSObjectIdentifiers.id_encryptedData))
                throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("EncryptedData"));
            hasContentInfo = true;
            encryptedInfo = com.soltato.jcaos.asn1.cms.EncryptedData.getInstance(((ContentInfo) encInfo).getContent());
            // When controlFlag is not 0, control falls through to the bare-structure parse below,
            // which replaces both fields set here.
            if(SignedData.controlFlag == 0)
                return;
        }
        hasContentInfo = false;
        encryptedInfo = com.soltato.jcaos.asn1.cms.EncryptedData.getInstance(obj);
    }
    
    /** 
     * EncryptedData 객체 또는 바이트 배열을 EncryptedData 객체로 변환한다.
     */
    public static EncryptedData getInstance(Object o) {
        // byte[] is tested first, so raw encodings passed as Object reach the byte constructor.
        if(o instanceof byte[])
            return new EncryptedData((byte[])o);
        else if(o instanceof EncryptedData)
            return (EncryptedData) o;
        else if(o instanceof ContentInfo)
            return new EncryptedData((ContentInfo) o);
        else if(o instanceof com.soltato.jcaos.asn1.cms.EncryptedData)
            return new EncryptedData((com.soltato.jcaos.asn1.cms.EncryptedData) o);
        else
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }
    
    public static EncryptedData getInstance(byte[] data) {
        return new EncryptedData(data);
    }
    
    /**
     * 복호화 키를 이용해 입력한 EncryptedData 객체를 복호화한다. 
     */
    public byte[] decrypt(Key key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, 
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher c;
        byte[] iv, content;
        IvParameterSpec ps;
        String algorithm;

        algorithm = encryptedInfo.getEncryptedContentInfo().getContentEncryptionAlgorithm().getString();
        // The stored name is expected to carry the mode, for example SEED/CBC as written by the
        // generator, which gives SEED/CBC/PKCS5Padding.
        c = Cipher.getInstance(algorithm+"/PKCS5Padding");
        // The algorithm parameters are read as an OCTET STRING whose octets are the IV that was
        // used for encryption.
        iv = ASN1OctetString.getInstance(encryptedInfo.getEncryptedContentInfo().getContentEncryptionAlgorithm().getParameters()).getOctets();
        ps = new IvParameterSpec(iv);
        content = encryptedInfo.getEncryptedContentInfo().getEncryptedContent().getOctets();
        // The key must be the one used to encrypt; with a wrong key, doFinal usually throws
        // BadPaddingException.
        c.init(Cipher.DECRYPT_MODE, key, ps);
        
        return c.doFinal(content);
    }
    
    public String getContentEncryptionAlgorithm() {
    	return encryptedInfo.getEncryptedContentInfo().getContentEncryptionAlgorithm().getString();
    }
    
    public String getContentType() {
    	return encryptedInfo.getEncryptedContentInfo().getContentType().getId();
    }
    
    /**
     * Encoding matches the input form: a ContentInfo is rebuilt around encryptedInfo only when
     * hasContentInfo is true.
     */
    public byte[] getEncoded() throws IOException {
    	return (hasContentInfo
    			? new ContentInfo(CMSObjectIdentifiers.id_encryptedData, encryptedInfo)
    			: encryptedInfo).getEncoded();
    }
    
    public byte[] getEncryptedContent() {
    	return encryptedInfo.getEncryptedContentInfo().getEncryptedContent().getOctets();
    }
    
    public int getVersion() {
    	return encryptedInfo.getVersion().getValue().intValue();
    }
}
