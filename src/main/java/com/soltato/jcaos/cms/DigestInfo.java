package com.soltato.jcaos.cms;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.resources.Resource;
import com.soltato.jcaos.util.ByteUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest를 다루기 위한 클래스이다.<br>
 * ASN.1 형의 {@link DigestInfo}를 가지고 객체를 생성할 수 있으며, 비트열 형태의 다이제스트를 가지고 객체를 생성할 수도 있다.
 */
public class DigestInfo {
    public com.soltato.jcaos.asn1.cms.DigestInfo asn1Info;
    
    public DigestInfo(com.soltato.jcaos.asn1.cms.DigestInfo info) {
        asn1Info = info;
    }
    
    public DigestInfo(byte[] encodedInfo) {
        this(
            com.soltato.jcaos.asn1.cms.DigestInfo.getInstance(
                new ASN1InputStream(encodedInfo).readObject()
            )
        );
    }

    /**
     * @param obj 다음의 객체를 지정할 수 있다.
     * <ul>
     * <li>{@link DigestInfo}
     * <li>{@link com.soltato.jcaos.asn1.cms.DigestInfo}
     * </ul>
     * 
     */
    public static DigestInfo getInstance(Object obj) {
        // A byte[] passed as Object is not accepted here and throws; only the byte[] overload
        // parses encodings. null also throws.
        if(obj instanceof DigestInfo)
            return (DigestInfo) obj;
        else if(obj instanceof com.soltato.jcaos.asn1.cms.DigestInfo)
            return new DigestInfo((com.soltato.jcaos.asn1.cms.DigestInfo)obj);
        else
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }
    
    public static DigestInfo getInstance(byte[] data) {
        return new DigestInfo(data);
    }
    
    /**
     * 지정된 데이터로 다이제스트를 생성하고 이를 객체가 가지고 있는 다이제스트 정보와 비교하여 일치 여부를 불린형으로 반환한다.
     * @param data 비교할 데이터
     */
    public boolean verify(byte[] data) throws NoSuchAlgorithmException {
        byte[] digest;
        MessageDigest md;
        
        // The algorithm name stored in the structure is passed to MessageDigest unchanged, so an
        // installed provider must know it or NoSuchAlgorithmException is thrown.
        md = MessageDigest.getInstance(
                getDigestAlgorithm()
        );
        digest = md.digest(data);
        // true only when the recomputed digest matches the stored digest.
        if(!ByteUtil.equals(digest, getDigest()))
            return false;
        else
            return true;
    }
    
    public byte[] getEncoded() {
        return asn1Info.getDEREncoded();
    }
    
    public com.soltato.jcaos.asn1.cms.DigestInfo toASN1Object() {
        return asn1Info;
    }
    
    public byte[] getDigest() {
        return asn1Info.getDigest().getOctets();
    }
    
    public String getDigestAlgorithm() {
        return asn1Info.getDigestAlgorithm().getString();
    }
}
