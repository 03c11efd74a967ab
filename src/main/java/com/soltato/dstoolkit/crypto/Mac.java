package com.soltato.dstoolkit.crypto;

import com.soltato.dstoolkit.exception.DSToolkitException;

import java.io.UnsupportedEncodingException;

/// MAC 생성/검증용 클래스
public class Mac {
    /// 알고리즘 코드
    private int algCode = 0;
    /// MAC 키
    private byte[] macKey = null;

    /// 결과
    private byte[] outBuff = null;

    /// 에러 메시지
    private byte[] errBuff;

    private int _generate(int algID, byte[] key, byte[] message) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance(algID == 4 ? "HmacSHA256" : "HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(key, mac.getAlgorithm()));
            outBuff = mac.doFinal(message);
            return 0;
        } catch (Exception e) {
            errBuff = Jca.error(e);
            return 1;
        }
    }

    private int _generateFile(int algID, byte[] key, String filePath) {
        try (java.io.InputStream in = java.nio.file.Files.newInputStream(java.nio.file.Paths.get(filePath))) {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance(algID == 4 ? "HmacSHA256" : "HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(key, mac.getAlgorithm()));
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                mac.update(buf, 0, n);
            }
            outBuff = mac.doFinal();
            return 0;
        } catch (Exception e) {
            errBuff = Jca.error(e);
            return 1;
        }
    }

    private int _verify(int algID, byte[] key, byte[] message, byte[] mac) {
        int status = _generate(algID, key, message);
        if (status == 0 && !java.security.MessageDigest.isEqual(outBuff, mac)) {
            errBuff = "The mac does not match.".getBytes();
            return 1;
        }
        return status;
    }

    private int _verifyFile(int algID, byte[] key, String filePath, byte[] mac) {
        try {
            int status = _generateFile(algID, key, filePath);
            if (status == 0 && !java.security.MessageDigest.isEqual(outBuff, mac)) {
                errBuff = "The mac does not match.".getBytes();
                return 1;
            }
            return status;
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
     * 입력된 알고리즘에 맞는 MAC 객체 생성
     *
     * @param algorithm MAC 생성할 알고리즘
     * @return MAC 객체
     * @throws DSToolkitException 이름이 비어 있거나 미지원 알고리즘일 경우 발생
     */
    public static final Mac getInstance(String algorithm) throws DSToolkitException {
        if (algorithm == null || algorithm.length() == 0) {
            throw new DSToolkitException("The algorithm is empty. You must input a value for it.");
        }

        Mac mac = new Mac();

        // Accepted names are SHA1HMAC and SHA256HMAC, in any case. Unknown names throw inside
        // getMacAlg.
        mac.algCode = Algorithm.getMacAlg(algorithm);
        if (mac.algCode == 0) {
            throw new DSToolkitException("Unknown algorithm. (input :" + algorithm + ")");
        }

        return mac;
    }

    /**
     * 메시지에 대한 MAC 생성
     *
     * @param message MAC 값을 생성할 메시지
     * @return MAC 값
     * @throws DSToolkitException 입력값이 비어 있거나 MAC 생성에 실패한 경우 발생
     */
    public final byte[] generate(byte[] message) throws DSToolkitException {
        if (message == null) {
            throw new DSToolkitException("The data is empty. You must input a value for it.");
        }

        // macKey stays null until init is called, and generate passes it to native code unchanged.
        if (_generate(Algorithm.code2id(algCode), macKey, message) > 0) {
            throw new DSToolkitException(errBuff2String());
        }

        return outBuff;
    }

    /**
     * 대용량 파일에 대한 MAC 생성
     *
     * @param filePath 대용량 파일의 절대 경로
     * @return MAC 값
     * @throws DSToolkitException 입력값이 비어 있거나 MAC 생성에 실패한 경우 발생
     */
    public final byte[] generate_File(String filePath) throws DSToolkitException {
        // Only an empty or null path is rejected here. Whether the file exists is not checked
        // before the native call.
        if (filePath == null || filePath.length() == 0) {
            throw new DSToolkitException("The filePath is empty. You must input a value for it.");
        }

        if (_generateFile(Algorithm.code2id(algCode), macKey, filePath) > 0) {
            throw new DSToolkitException(errBuff2String());
        }

        return outBuff;
    }

    /**
     * MAC 생성 초기화 작업 수행
     *
     * @param key  MAC 키 값
     * @throws DSToolkitException 키가 비어 있을 경우 발생
     */
    public final void init(byte[] key) throws DSToolkitException {
        if (key == null || key.length == 0) {
            throw new DSToolkitException("The key is empty. You must input a value for it.");
        }

        // The caller's array is stored, not copied, so later changes to it alter the key this Mac
        // uses.
        macKey = key;
    }

    /**
     * 메시지에 대한 MAC을 검증한다.
     * 입력받은 MAC과 재계산한 MAC이 일치하지 않으면 예외를 발생시킨다.
     *
     * @param message 검증할 메시지
     * @param mac     검증할 MAC 값
     * @throws DSToolkitException 입력값이 비어 있거나, MAC 값이 생성한 값과 일치하지 않을 경우 발생
     */
    public final void verify(byte[] message, byte[] mac) throws DSToolkitException {
        if (message == null) {
            throw new DSToolkitException("The data is empty. You must input a value for it.");
        } else if (mac == null) {
            throw new DSToolkitException("The mac is empty. You must input a value for it.");
        }

        // A match returns normally. A mismatch and a native failure both give a positive status
        // and throw the same exception type, differing only in the message.
        if (_verify(Algorithm.code2id(algCode), macKey, message, mac) > 0) {
            throw new DSToolkitException(errBuff2String());
        }
    }

    /**
     * 대용량 파일의 MAC을 검증한다.
     * 입력받은 MAC과 재계산한 MAC이 일치하지 않으면 예외를 발생시킨다.
     *
     * @param filePath 검증할 파일의 절대 경로
     * @param mac      검증할 MAC 값
     * @throws DSToolkitException 입력값이 비어 있거나, MAC 값이 생성한 값과 일치하지 않을 경우 발생
     */
    public final void verify_File(String filePath, byte[] mac) throws DSToolkitException {
        if (filePath == null || filePath.length() == 0) {
            throw new DSToolkitException("The filePath is empty. You must input a value for it.");
        } else if (mac == null) {
            throw new DSToolkitException("The mac is empty. You must input a value for it.");
        }

        if (_verifyFile(Algorithm.code2id(algCode), macKey, filePath, mac) > 0) {
            throw new DSToolkitException(errBuff2String());
        }
    }
}
