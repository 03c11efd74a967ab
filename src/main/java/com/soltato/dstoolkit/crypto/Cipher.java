/*
 * Encrypts and decrypts byte arrays with either a symmetric CBC cipher or RSA, chosen by the type
 * of key passed to init. getInstance parses a transformation string into algCode, padType and, for
 * OAEP, hashAlg. init checks the key against algCode and records the mode. doFinal then routes to
 * symmetric, which delegates to Jca.cbc, or to rsa, which uses javax.crypto directly. Calls must
 * run in the order getInstance, init, doFinal, and each successful symmetric call writes the key
 * and the returned IV back into the SecretKey.
 */
package com.soltato.dstoolkit.crypto;

import android.util.Log;

import com.soltato.dstoolkit.exception.DSToolkitException;

import java.io.UnsupportedEncodingException;

/// 데이터 암/복호화 수행 클래스
public class Cipher {
    /**
     * These are the only mode values init accepts; any other value is rejected there.
     */
    public static final int ENCRYPT_MODE = 1;
    public static final int DECRYPT_MODE = 2;

    /**
     * padType is passed unchanged to native code as padMode. Symmetric transformations set it;
     * RSA sets only PAD_NONE (for NOPADDING), else leaves it 0.
     */
    private static final int PAD_PKCS5 = 1;
    private static final int PAD_SSL = 2;
    private static final int PAD_NONE = 3;

    /// 암호 알고리즘
    public int algCode;
    /// 패딩 정보
    public int padType;
    /// 입력 키
    public Key keySpec;
    /// 모드
    public int mode;
    /// 해시 알고리즘
    public int hashAlg;

    /// RSAES-OAEP (PKCS1-V2.0)을 사용할 것이면 true, RSAES-PKCS1-V1_5 암호를 사용할 것이면 false
    public boolean isRSAV20 = false;
    /// 변경된 키 정보
    private byte[] keyBuff;
    /// 변경된 초기 벡터 정보
    private byte[] ivBuff;
    /// 결과값
    private byte[] outBuff;
    /// 에러 메시지
    private byte[] errBuff;

    /**
     * Sends symmetric decryption to the shared helper with encrypt set to false, forwarding
     * padMode unchanged.
     */
    private int _decrypt(int algID, byte[] key, byte[] iv, byte[] din, boolean varMode, int padMode) {
        return symmetric(false, algID, key, iv, din, padMode);
    }

    /**
     * Routes RSA decryption to rsa with the JCA decrypt mode. isPrivate decides whether rsaKey is
     * decoded as a private or a public key.
     */
    private int _decrypt(byte[] rsaKey, byte[] din, boolean isPrivate, boolean isRSAV20, int hash) {
        return rsa(javax.crypto.Cipher.DECRYPT_MODE, rsaKey, din, isPrivate, isRSAV20, hash);
    }

    private int _encrypt(int algID, byte[] key, byte[] iv, byte[] din, boolean varMode, int padMode) {
        return symmetric(true, algID, key, iv, din, padMode);
    }

    /**
     * Returns 0 on success or 1 on any exception, the status convention that doFinal tests. On
     * success, outBuff holds the result, keyBuff keeps the key passed in, and ivBuff takes the
     * second array from Jca.cbc. On failure only errBuff changes; the other buffers keep their
     * previous values.
     */
    private int symmetric(boolean encrypt, int algID, byte[] key, byte[] iv, byte[] din, int padMode) {
        try {
            byte[][] r = Jca.cbc(encrypt, algID, key, iv, din, padMode);
            outBuff = r[0];
            keyBuff = key;
            ivBuff = r[1];
            return 0;
        } catch (Exception e) {
            errBuff = Jca.error(e);
            return 1;
        }
    }

    private int _encrypt(byte[] rsaKey, byte[] din, boolean isPrivate, boolean isRSAV20, int hash) {
        return rsa(javax.crypto.Cipher.ENCRYPT_MODE, rsaKey, din, isPrivate, isRSAV20, hash);
    }

    /** RSAES-PKCS1-v1_5 (raw RSA for PAD_NONE), or RSAES-OAEP with the hash for label and MGF1; the key is PKCS#8 or SubjectPublicKeyInfo. */
    private int rsa(int opmode, byte[] rsaKey, byte[] din, boolean isPrivate, boolean isRSAV20, int hash) {
        try {
            java.security.Key key = isPrivate ? Jca.toPrivate(rsaKey) : Jca.toPublic(rsaKey);
            javax.crypto.Cipher c;
            // The OAEP branch passes the same hash name to the OAEP digest and to MGF1, with the
            // default empty label. The other side must use that hash for both.
            if (isRSAV20) {
                String h = Jca.hashName(hash);
                c = javax.crypto.Cipher.getInstance("RSA/ECB/OAEPPadding");
                c.init(opmode, key, new javax.crypto.spec.OAEPParameterSpec(h, "MGF1",
                        new java.security.spec.MGF1ParameterSpec(h), javax.crypto.spec.PSource.PSpecified.DEFAULT));
            } else {
                // padType stays 0 unless getInstance saw NOPADDING, so only PAD_NONE selects raw
                // RSA; every other value gets PKCS#1 v1.5 padding.
                c = javax.crypto.Cipher.getInstance(padType == PAD_NONE ? "RSA/ECB/NoPadding" : "RSA/ECB/PKCS1Padding");
                c.init(opmode, key);
            }
            outBuff = c.doFinal(din);
            return 0;
        } catch (Exception e) {
            errBuff = Jca.error(e);
            return 1;
        }
    }

    /**
     * Decodes the error bytes as KSC5601, and falls back to the platform default charset when that
     * charset is unsupported.
     */
    private String errBuff2String() {
        String errMsg = null;
        try {
            errMsg = new String(errBuff, "KSC5601");
        } catch (UnsupportedEncodingException e) {
            errMsg = new String(errBuff);
        }
        return errMsg;
    }

    /**
     * 입력된 알고리즘에 맞는 Cipher 객체 검색
     *
     * @param algorithm 암호 알고리즘 이름
     * @return Cipher 객체
     * @throws DSToolkitException 형식이 잘못되었거나 미지원 알고리즘일 경우 발생
     */
    public static final Cipher getInstance(String algorithm) throws DSToolkitException {
        if (algorithm == null || algorithm.length() == 0) {
            throw new DSToolkitException("The algorithm is empty. You must input a value for it.");
        }

        Cipher cipher = new Cipher();
        // The string is split on "/", and the part count picks the parse: one part for a bare
        // name, two only for "RSAV20/<hash>", three for name/mode/padding. Any other count throws.
        String[] algInfo = algorithm.split("/");
        String algStr = algInfo[0].toUpperCase();
        if (algInfo.length == 1) {
            // A bare "RSAV20" means OAEP with SHA1. A bare "RSA" keeps padType 0 and isRSAV20
            // false, so rsa uses PKCS#1 v1.5. A bare symmetric name such as "AES" stays "AES",
            // which cipherAlg lacks, so getCipherAlg throws below.
            if (algStr.equals("RSAV20")) {
                cipher.isRSAV20 = true;
                cipher.hashAlg = Algorithm.getHashAlg("SHA1");
            }
        } else if (algInfo.length == 2) {
            if (algStr.equals("RSAV20")) {
                cipher.isRSAV20 = true;
                // Any name in the hash table is accepted; for example, "RSAV20/SHA256" gives OAEP
                // with hashAlg 0x0400.
                cipher.hashAlg = Algorithm.getHashAlg(algInfo[1]);
            } else {
                throw new DSToolkitException("Invalid algorithm(" + algorithm + ") format.");
            }
        } else if (algInfo.length == 3) {
            String pad = algInfo[2].toUpperCase();
            if (algStr.equals("RSA")) {
                // For RSA the middle part is ignored and algStr stays "RSA". An OAEP padding is
                // searched for SHA1 before SHA256, so "RSA/ECB/OAEPWITHSHA256" sets hashAlg to
                // 0x0400. PKCSV1_5PADDING leaves padType at 0.
                if (pad.startsWith("OAEP")) {
                    cipher.isRSAV20 = true;
                    if (pad.indexOf("SHA1") != -1) {
                        cipher.hashAlg = Algorithm.getHashAlg("SHA1");
                    } else if (pad.indexOf("SHA256") != -1) {
                        cipher.hashAlg = Algorithm.getHashAlg("SHA256");
                    } else {
                        throw new DSToolkitException("Invalid padding(" + algInfo[2] + ") format.");
                    }
                } else if (pad.equals("NOPADDING")) {
                    cipher.padType = Cipher.PAD_NONE;
                } else if (!pad.equals("PKCSV1_5PADDING")) {
                    throw new DSToolkitException("Invalid padding(" + algInfo[2] + ") format.");
                }
            } else {
                // Unrecognized symmetric padding names fall back to PAD_PKCS5 rather than failing.
                if (pad.equals("PKCS5")) {
                    cipher.padType = Cipher.PAD_PKCS5;
                } else if (pad.equals("NONE")) {
                    cipher.padType = Cipher.PAD_NONE;
                } else {
                    cipher.padType = Cipher.PAD_PKCS5;
                }

                // algStr becomes the name plus the mode for the cipherAlg lookup. For example,
                // "aes256/cbc/PKCS5" gives "AES256/cbc", which getCipherAlg upper-cases and maps
                // to 0x106. The padding never enters the lookup key.
                algStr += "/" + algInfo[1];
            }
        } else {
            throw new DSToolkitException("Invalid algorithm(" + algorithm + ") format.");
        }

        // Logs the raw input and the parsed padding, OAEP flag and hash code under one tag.
        Log.d("DSTK_TOMATO", algorithm);
        Log.d("DSTK_TOMATO", algStr + ", padding = " + cipher.padType + ", Ver = " + (cipher.isRSAV20 ? "V20" : "V15") + ", Hash = " + cipher.hashAlg);

        // getCipherAlg throws for any name not in cipherAlg. An unsupported mode such as
        // "AES/ECB/PKCS5" therefore fails here, after parsing succeeded.
        cipher.algCode = Algorithm.getCipherAlg(algStr);
        if (cipher.algCode == 0) {
            throw new DSToolkitException("Unknown algorithm. (input :" + algorithm + ")");
        }

        return cipher;
    }

    /**
     * 입력된 데이터 처리
     *
     * @param input 데이터 처리할 데이터
     * @return 처리된 데이터
     * @throws DSToolkitException 입력이 null이거나 처리에 실패한 경우 발생
     */
    public final byte[] doFinal(byte[] input) throws DSToolkitException {
        int status = 0;
        if (input == null) {
            throw new DSToolkitException("The input is null. You must input a value for it.");
        } else if (mode == Cipher.ENCRYPT_MODE) {
            // The key's type chooses the path. A SecretKey goes to the CBC helper with the id from
            // code2id and the key's current IV. A PrivateKey goes to RSA with private decoding,
            // and any other Key goes to RSA as a public key. hashAlg is 0 outside OAEP, which
            // code2id maps to 0.
            if (keySpec instanceof SecretKey) {
                status = _encrypt(Algorithm.code2id(algCode), keySpec.getKey(), ((SecretKey) keySpec).getIv(), input, false, padType);
            } else if (keySpec instanceof com.soltato.dstoolkit.crypto.PrivateKey) {
                status = _encrypt(keySpec.getKey(), input, true, isRSAV20, Algorithm.code2id(hashAlg));
            } else {
                status = _encrypt(keySpec.getKey(), input, false, isRSAV20, Algorithm.code2id(hashAlg));
            }
        } else if (mode == Cipher.DECRYPT_MODE) {
            if (keySpec instanceof SecretKey) {
                status = _decrypt(Algorithm.code2id(algCode), keySpec.getKey(), ((SecretKey) keySpec).getIv(), input, false, padType);
            } else if (keySpec instanceof com.soltato.dstoolkit.crypto.PrivateKey) {
                status = _decrypt(keySpec.getKey(), input, true, isRSAV20, Algorithm.code2id(hashAlg));
            } else {
                status = _decrypt(keySpec.getKey(), input, false, isRSAV20, Algorithm.code2id(hashAlg));
            }
        }

        // A positive status means a helper caught an exception and filled errBuff.
        if (status > 0) {
            throw new DSToolkitException(errBuff2String());
        }

        // After a successful symmetric call, the key object takes keyBuff and ivBuff. A following
        // doFinal with the same SecretKey therefore starts from the IV returned by the previous
        // call, not the original one.
        if (keySpec instanceof SecretKey && status == 0) {
            ((SecretKey) keySpec).setChangedKeyAndIV(keyBuff, ivBuff);
        }

        return outBuff;
    }

    /**
     * Cipher의 초기화 작업을 수행
     *
     * @param mode     모드(Cipher.ENCRYPT_MODE:암호화 모드, Cipher.DECRYPT_MODE:복호화 모드)
     * @param keySpec  키
     * @throws DSToolkitException 키나 모드가 잘못되었을 경우, 또는 입력한 키의 알고리즘이 동일하지 않을 경우 발생
     */
    public final void init(int mode, Key keySpec) throws DSToolkitException {
        if (keySpec == null) {
            throw new DSToolkitException("The key is empty. You must input a value for it.");
        } else if (mode != Cipher.ENCRYPT_MODE && mode != Cipher.DECRYPT_MODE) {
            throw new DSToolkitException("The given opmode is unknown mode.");
        }

        // mode is assigned before the key checks, so a call that fails them below still leaves the
        // new mode in place.
        this.mode = mode;
        // isSame needs algCode, so getInstance must have run first. For example, an "AES" key
        // (0x101) passes for an "AES/CBC" cipher (0x102), but an "ARIA" key does not.
        if (!Algorithm.isSame(keySpec.getKeyAlg(), algCode)) {
            throw new DSToolkitException("The given key is inappropriate for initializing this cipher");
        } else if (keySpec.getKey() == null || keySpec.getKey().length == 0) {
            throw new DSToolkitException("The key is empty.");
        } else if (keySpec instanceof SecretKey && (((SecretKey) keySpec).getIv() == null || ((SecretKey) keySpec).getIv().length == 0)) {
            // Only a SecretKey needs an IV; RSA keys pass this check without one.
            throw new DSToolkitException("The iv is empty.");
        }

        // keySpec is replaced only after every check passes, so a failed call keeps the previous
        // key.
        this.keySpec = keySpec;
    }
}
