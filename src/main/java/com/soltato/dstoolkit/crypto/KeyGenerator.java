package com.soltato.dstoolkit.crypto;

import com.soltato.dstoolkit.exception.DSToolkitException;

import java.io.UnsupportedEncodingException;

/// 대칭키 생성
public class KeyGenerator {
    /// 알고리즘 코드
    private int algCode = 0;
    /// 키
    private byte[] keyBuff = null;
    /// 초기 벡터
    private byte[] ivBuff = null;
    /// 알고리즘 이름
    private String algName = "";
    /// 에러 메시지
    private byte[] errBuff;

    /**
     * Fills keyBuff and ivBuff, which are read after this call, so every generated key comes with
     * an IV.
     */
    private int _generateKey(int algID) {
        try {
            int[] len = Jca.keyAndIvLength(algID);
            java.security.SecureRandom random = new java.security.SecureRandom();
            keyBuff = new byte[len[0]];
            ivBuff = new byte[len[1]];
            random.nextBytes(keyBuff);
            random.nextBytes(ivBuff);
            return 0;
        } catch (Exception e) {
            errBuff = Jca.error(e);
            return 1;
        }
    }

    private String errBuff2String() {
        String errMsg = null;
        try {
            errMsg = new String(errBuff, "KSC5601");
        }
        catch (UnsupportedEncodingException e) {
            errMsg = new String(errBuff);
        }
        return errMsg;
    }

    /**
     * 입력한 알고리즘에 맞는 KeyGenerator 객체 생성
     *
     * @param algName 키 생성할 알고리즘 이름
     * @return KeyGenerator 객체
     * @throws DSToolkitException 이름이 비어 있거나 미지원 알고리즘일 경우 발생
     */
    public static final KeyGenerator getInstance(String algName) throws DSToolkitException {
        if (algName == null || algName.length() == 0) {
            throw new DSToolkitException("The algorithm is empty. You must input a value for it.");
        }

        KeyGenerator gen = new KeyGenerator();
        // getSecretKeyAlg throws on unknown names. The name is kept as the caller wrote it; isSame
        // upper-cases it later, so a lower-case name still matches.
        gen.algCode = Algorithm.getSecretKeyAlg(algName);
        if (gen.algCode == 0) {
            throw new DSToolkitException("Unknown algorithm. (input :" + algName + ")");
        }
        gen.algName = algName;
        return gen;
    }

    /**
     * SecretKey 생성
     *
     * @return SecretKey 생성된 SecretKey
     * @throws DSToolkitException 키 생성에 실패한 경우 발생
     */
    public final SecretKey generateKey() throws DSToolkitException {
        int status = _generateKey(Algorithm.code2id(algCode));
        if (status > 0) {
            throw new DSToolkitException(errBuff2String());
        }
        // Each call builds a new SecretKey from the buffers left by the latest native call.
        return new SecretKey(algName, keyBuff, ivBuff);
    }
}
