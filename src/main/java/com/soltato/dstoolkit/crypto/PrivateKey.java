package com.soltato.dstoolkit.crypto;

import com.soltato.dstoolkit.exception.DSToolkitException;

import java.io.UnsupportedEncodingException;

/// 개인키 정보
public class PrivateKey implements Key {
    /// 개인키 알고리즘 이름
    private String keyAlg = "";
    /// 개인키 키 정보
    private byte[] prikey = null;
    /// 개인키 길이
    private String keyLen = "";

    /// VID 생성을 위해 이용될 랜덤값
    private byte[] random = null;

    /// 에러 메시지
    private byte[] errBuff;

    /**
     * 개인키 생성자
     *
     * @param keyAlg 개인키 알고리즘 이름
     * @param keyLen 개인키 키 길이
     * @param prikey 개인키 정보
     */
    public PrivateKey(String keyAlg, String keyLen, byte[] prikey) {
        // The arrays are stored by reference, so clear() also zeroes the array the caller passed
        // in.
        this.keyAlg = keyAlg;
        this.keyLen = keyLen;
        this.prikey = prikey;
    }

    private int _getRandomForVID(byte[] prikeyBuff) {
        try {
            random = com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo.getInstance(prikeyBuff).getRandom();
            if (random == null) {
                errBuff = "The private key has no random for VID.".getBytes();
                return 1;
            }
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
        } catch (UnsupportedEncodingException e) {
            // 오류 메시지 코드셋 모를 경우 시스템 기본 코드셋으로 변환함.
            errMsg = new String(errBuff);
        }
        return errMsg;
    }

    /**
     * 개인키 정보 삭제
     */
    public void clear() {
        // prikey must be non-null here, because the loop reads its length. After clear, keyAlg is
        // empty, so Cipher.init throws for this key through isSame.
        keyAlg = "";
        keyLen = "";
        // 개인키 메모리 영역을 0x00으로 채움
        for (int i = 0; i < prikey.length; i++)
            prikey[i] = 0;
    }

    /**
     * 개인키 정보 반환
     *
     * @return 개인키 정보
     */
    @Override
    public byte[] getKey() {
        return prikey;
    }

    /**
     * 개인키 알고리즘 이름 반환
     *
     * @return 개인키 알고리즘 이름
     */
    @Override
    public String getKeyAlg() {
        return keyAlg;
    }

    /**
     * 개인키 길이 반환
     *
     * @return 개인키 길이
     */
    public String getKeyLen() {
        return keyLen;
    }

    /**
     * VID 생성용 랜덤값 추출
     *
     * @return VID 생성용 랜덤값
     * @throws DSToolkitException 추출에 실패한 경우 발생
     */
    public byte[] getRandomForVID() throws DSToolkitException {
        // random is set by _getRandomForVID and read after it returns a status of 0 or below.
        if (_getRandomForVID(prikey) > 0) {
            throw new DSToolkitException(errBuff2String());
        }
        return random;
    }

    /**
     * 개인키의 문자열 값을 반환한다.
     *
     * @return 개인키의 문자열
     */
    @Override
    public String toString() {
        // Only the algorithm name and length are included, never the key bytes.
        return "Algorithm = " + keyAlg + "(" + keyLen + ")";
    }
}
