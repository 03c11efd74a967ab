package com.soltato.jcaos.cms;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * {@link DigestInfo}를 생성하는 클래스이다.<br>
 * 비트열 형태의 데이터로부터 다이제스트를 생성하고 {@link DigestInfo}를 생성한다.
 */
public class DigestInfoGenerator {
    public String algorithm;

    /**
     * Defaults to SHA1 when no algorithm is given.
     */
    public DigestInfoGenerator() {
        this.algorithm = "SHA1";
    }

    /**
     * 다이제스트 생성 시 사용할 알고리즘을 설정한다.
     * @param algorithm 다이제스트를 생성할 알고리즘("SHA1", "SHA256" 등)
     */
    public DigestInfoGenerator(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * 지정된 데이터에 대해 설정된 알고리즘에 따라 다이제스트를 생성하여 DigestInfo로 초기화하여 반환한다.
     * @param data 다이제스트를 생성할 데이터
     */
    public DigestInfo generate(byte[] data) throws NoSuchAlgorithmException, NoSuchProviderException {
        byte[] digest;
        
        // The provider is looked up from Environment by the same name, and
        // AlgorithmIdentifier.getInstance must also recognize that name.
        digest = MessageDigest.getInstance(
                algorithm,
                Environment.getJCEProvider(algorithm)
        ).digest(data);
        return DigestInfo.getInstance(new com.soltato.jcaos.asn1.cms.DigestInfo(
            AlgorithmIdentifier.getInstance(algorithm), digest
        ));
    }
    
    /**
     * RSA 전자서명 검증 및 생성 시 사용될 DigestInfo를 생성한다.
     * @param data 입력 데이터
     * @return 알고리즘별 DigestInfo 접두부 뒤에 입력 데이터를 이어 붙인 바이트 배열
     */
    public byte[] generateForRSASign(byte[] data) 
        throws CloneNotSupportedException, NoSuchAlgorithmException {
        byte[] defaultPrefix, result;
        
        // matches() takes a regex, but "SHA1" and "SHA256" contain no metacharacters, so these are
        // whole-string, case-sensitive checks; names like "SHA-1" or "sha256" throw
        // NoSuchAlgorithmException.
        if(algorithm.matches("SHA1")) {
            defaultPrefix = (byte[]) new byte[] {
                0x30,0x21,0x30,0x09,0x06,0x05,0x2b,0x0e,
                0x03,0x02,0x1a,0x05,0x00,0x04,0x14
            }.clone();
        } else if(algorithm.matches("SHA256")) {
            defaultPrefix = (byte[]) new byte[] {
                0x30,0x31,0x30,0x0d,0x06,0x09,0x60,(byte)0x86,
                0x48,0x01,0x65,0x03,0x04,0x02,0x01,0x05,
                0x00,0x04,0x20
            }.clone();
        } else {
            throw new NoSuchAlgorithmException(Resource.getErrMsg_NotSupported(algorithm));
        }
        // data is appended as is, with no hashing or length check, so the caller passes the digest
        // itself. Example: a 20-byte SHA1 digest after the 15-byte prefix gives 35 bytes; a
        // 32-byte SHA256 digest after the 19-byte prefix gives 51.
        result = new byte[defaultPrefix.length+data.length];
        System.arraycopy(defaultPrefix, 0, result, 0, defaultPrefix.length);
        System.arraycopy(data, 0, result, defaultPrefix.length, data.length);
        
        return result;
    }
}
