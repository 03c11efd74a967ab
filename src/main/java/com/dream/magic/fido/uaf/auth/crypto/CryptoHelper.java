/*
 * Gathers the authenticator's cryptographic steps on standard Java security classes: random bytes
 * and SHA-256, loading PKCS#8 private keys, encoding public keys and signing in a UAF algorithm's
 * format, and AES-GCM sealing with a key derived from a wrap key. The UAF algorithm code decides
 * between RSA-PSS and ECDSA in each step through isRSA, so the key algorithm and the signature
 * algorithm must belong to the same family. The public methods report failures as AuthException.
 */
package com.dream.magic.fido.uaf.auth.crypto;

import android.content.Context;

import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.metadata.Registry;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 인증장치의 암호 연산 (난수, SHA-256, UAF 알고리즘별 서명과 공개키 인코딩, 래핑 키 암복호화)
 */
public class CryptoHelper {

    /**
     * One shared generator serves every random request, including tokens and GCM nonces.
     */
    private static final SecureRandom random = new SecureRandom();

    public static void generateRandom(byte[] buffer) throws AuthException {
        if (buffer == null) {
            throw new AuthException("난수 버퍼가 null임");
        }
        random.nextBytes(buffer);
    }

    public static byte[] hashWithSHA256(byte[] data) throws AuthException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new AuthException("SHA-256 해시 생성에 실패함");
        }
    }

    /** 사용자 검증 토큰 (32 바이트 난수) */
    public static byte[] generateUserVerificationToken() throws AuthException {
        // The token is 32 random bytes from the shared generator.
        byte[] token = new byte[32];
        generateRandom(token);
        return token;
    }

    /**
     * Both the signature codes and the key codes for RSA-PSS count here, so callers can pass
     * either kind. Any other code is treated as elliptic curve.
     */
    private static boolean isRSA(short alg) {
        return alg == Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_Raw || alg == Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_DER
                || alg == Registry.UAF_Alg_Key_RSA_2048_PSS_Raw || alg == Registry.UAF_Alg_Key_RSA_2048_PSS_DER;
    }

    /** PKCS#8 로 인코딩된 개인키를 서명 알고리즘에 맞는 키로 읽는다. */
    public static PrivateKey getPrivateKeyfromBytes(byte[] encoded, short signAlg) throws AuthException {
        try {
            // A code that is not RSA, including an unknown one, loads the bytes as an EC key.
            return KeyFactory.getInstance(isRSA(signAlg) ? "RSA" : "EC").generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (Exception e) {
            throw new AuthException("개인키 변환에 실패함");
        }
    }

    /**
     * UAF 공개키 인코딩: ECC X9.62 Raw 는 비압축 점(65 바이트), RSA Raw 는 modulus(256)||exponent,
     * DER 은 SubjectPublicKeyInfo 이다.
     */
    public static byte[] getPublicKeyBytesfromPublicKey(PublicKey publicKey, short keyAlg, short signAlg) throws AuthException {
        try {
            switch (keyAlg) {
                // Writes the uncompressed point: the 0x04 prefix, then X and Y each fitted to 32
                // bytes, 65 bytes in all. A key that is not EC fails the cast, which becomes
                // AuthException.
                case Registry.UAF_Alg_Key_ECC_X962_Raw: {
                    ECPublicKey ec = (ECPublicKey) publicKey;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(0x04);
                    out.write(unsigned(ec.getW().getAffineX(), 32));
                    out.write(unsigned(ec.getW().getAffineY(), 32));
                    return out.toByteArray();
                }
                case Registry.UAF_Alg_Key_RSA_2048_PSS_Raw: {
                    RSAPublicKey rsa = (RSAPublicKey) publicKey;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The modulus is fixed at 256 bytes for a 2048-bit key. The exponent uses its
                    // minimal two's-complement bytes, so 65537 gives 01 00 01 and a total of 259
                    // bytes.
                    out.write(unsigned(rsa.getModulus(), 256));
                    out.write(rsa.getPublicExponent().toByteArray());
                    return out.toByteArray();
                }
                case Registry.UAF_Alg_Key_ECC_X962_DER:
                case Registry.UAF_Alg_Key_RSA_2048_PSS_DER:
                    // Both DER forms return the key's own encoding unchanged.
                    return publicKey.getEncoded();
                default:
                    throw new AuthException("지원하지 않는 공개키 알고리즘 : " + keyAlg);
            }
        } catch (AuthException e) {
            // Rethrown first so that the unsupported-algorithm message is not replaced by the
            // generic one below.
            throw e;
        } catch (Exception e) {
            throw new AuthException("공개키 인코딩에 실패함");
        }
    }

    /** signAlg (UAF_Alg_Sign_*) 로 서명한다. Raw ECDSA 는 r||s (64 바이트) 이다. */
    public static byte[] sign(PrivateKey privateKey, byte[] data, short signAlg) throws AuthException {
        try {
            Signature s = getSignature(signAlg);
            s.initSign(privateKey);
            s.update(data);
            byte[] sig = s.sign();
            // Only the two Raw ECDSA codes are converted from DER to 64-byte r||s. RSA-PSS and DER
            // ECDSA signatures are returned as the provider makes them.
            if (signAlg == Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw || signAlg == Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_Raw) {
                sig = derToRaw(sig);
            }
            return sig;
        } catch (Exception e) {
            throw new AuthException("서명 생성에 실패함");
        }
    }

    static Signature getSignature(short signAlg) throws Exception {
        if (isRSA(signAlg)) {
            Signature s = Signature.getInstance("RSASSA-PSS");
            // PSS with SHA-256, MGF1 over SHA-256, a 32-byte salt and trailer field 1.
            s.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
            return s;
        }
        return Signature.getInstance("SHA256withECDSA");
    }

    public static byte[] encryptwithWrapKey(Context context, byte[] wrapKey, byte[] data) throws AuthException {
        try {
            // A fresh 12-byte nonce for each call. It is stored in front of the ciphertext so that
            // decryption can read it back.
            byte[] iv = new byte[12];
            generateRandom(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            // The AES key is the SHA-256 of the wrap key, which gives a 256-bit key whatever the
            // wrap key's length.
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hashWithSHA256(wrapKey), "AES"), new GCMParameterSpec(128, iv));
            byte[] enc = c.doFinal(data);
            // Output is the nonce followed by the ciphertext and its 16-byte tag, so it is 28
            // bytes longer than the data.
            byte[] out = Arrays.copyOf(iv, iv.length + enc.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return out;
        } catch (Exception e) {
            throw new AuthException("래핑 키로 암호화하는데 실패함");
        }
    }

    public static byte[] decryptwithWrapKey(Context context, byte[] wrapKey, byte[] data) throws AuthException {
        try {
            // GCM's tag refuses a wrong wrap key, where CBC padding may pass by chance and hand on garbage
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            // Expects the layout from encryptwithWrapKey: the first 12 bytes are the nonce, the
            // rest is ciphertext plus tag. Input that is too short or has been altered fails and
            // becomes AuthException.
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hashWithSHA256(wrapKey), "AES"), new GCMParameterSpec(128, data, 0, 12));
            return c.doFinal(data, 12, data.length - 12);
        } catch (Exception e) {
            throw new AuthException("래핑 키로 복호화하는데 실패함");
        }
    }

    /**
     * Fits a non-negative BigInteger into exactly len bytes. When the value is too long it drops
     * leading bytes, such as the 0x00 sign byte toByteArray adds when the top bit is set (33 bytes
     * down to 32). When it is too short it pads zeros on the left.
     */
    private static byte[] unsigned(BigInteger v, int len) {
        byte[] b = v.toByteArray();
        if (b.length == len) {
            return b;
        }
        byte[] out = new byte[len];
        if (b.length > len) {
            System.arraycopy(b, b.length - len, out, 0, len);
        } else {
            System.arraycopy(b, 0, out, len - b.length, b.length);
        }
        return out;
    }

    /** DER SEQUENCE { INTEGER r, INTEGER s } → r||s */
    private static byte[] derToRaw(byte[] der) {
        // Skips the SEQUENCE tag and its length. A long-form length, which has the high bit set,
        // adds its count of length bytes to the skip.
        int off = 2;
        if ((der[1] & 0x80) != 0) {
            off += der[1] & 0x7f;
        }
        // Each INTEGER is a tag, one length byte, then the value. A leading 0x00 in r or s has no
        // effect, because the BigInteger is built as positive.
        int rLen = der[off + 1];
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(der, off + 2, off + 2 + rLen));
        off += 2 + rLen;
        int sLen = der[off + 1];
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(der, off + 2, off + 2 + sLen));
        // Each value is fitted to 32 bytes. For example, a 31-byte r gets one leading zero, so the
        // result is always 64 bytes.
        byte[] out = new byte[64];
        System.arraycopy(unsigned(r, 32), 0, out, 0, 32);
        System.arraycopy(unsigned(s, 32), 0, out, 32, 32);
        return out;
    }
}
