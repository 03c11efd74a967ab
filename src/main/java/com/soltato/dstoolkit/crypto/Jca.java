package com.soltato.dstoolkit.crypto;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CBCModeCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * The Java side of what the toolkit's native library did: keys from their DER forms, the algorithm
 * ids the native calls take, and CBC block ciphers (SEED and ARIA from BouncyCastle).
 */
public final class Jca {
    private Jca() {
    }

    /** The JCA key algorithm of a PKCS#8 or SubjectPublicKeyInfo encoding (the OID after the first tags). */
    static String keyAlgorithm(byte[] der) {
        String hex = org.bouncycastle.util.encoders.Hex.toHexString(der);
        if (hex.contains("06072a8648ce3d0201"))
            return "EC";
        if (hex.contains("06072a8648ce380401"))
            return "DSA";
        return "RSA";
    }

    public static java.security.PrivateKey toPrivate(byte[] pkcs8) throws Exception {
        return KeyFactory.getInstance(keyAlgorithm(pkcs8)).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    public static java.security.PublicKey toPublic(byte[] spki) throws Exception {
        return KeyFactory.getInstance(keyAlgorithm(spki)).generatePublic(new X509EncodedKeySpec(spki));
    }

    /** Hash ids: 1 SHA1, 2 MD5, 4 SHA256. */
    static String hashName(int id) {
        switch (id) {
            case 1: return "SHA-1";
            case 2: return "MD5";
            case 4: return "SHA-256";
            default: throw new IllegalArgumentException("Unknown hash algorithm id " + id);
        }
    }

    /** Key and IV lengths of the cipher ids: SEED 48, 3DES 32, ARIA 64/65/66, AES 80/81/82. */
    static int[] keyAndIvLength(int id) {
        switch (id) {
            case 48: return new int[] { 16, 16 };
            case 32: return new int[] { 24, 8 };
            case 64: case 80: return new int[] { 16, 16 };
            case 65: case 81: return new int[] { 24, 16 };
            case 66: case 82: return new int[] { 32, 16 };
            default: throw new IllegalArgumentException("Unknown cipher algorithm id " + id);
        }
    }

    private static BlockCipher engine(int id) {
        switch (id) {
            case 48: return new SEEDEngine();
            case 32: return new DESedeEngine();
            case 64: case 65: case 66: return new ARIAEngine();
            case 80: case 81: case 82: return AESEngine.newInstance();
            default: throw new IllegalArgumentException("Unknown cipher algorithm id " + id);
        }
    }

    /**
     * CBC over the id's cipher, PKCS#5 padding unless padMode is 3 (none). Returns the output and the
     * last ciphertext block, the IV that continues the chain.
     */
    static byte[][] cbc(boolean encrypt, int id, byte[] key, byte[] iv, byte[] in, int padMode) throws Exception {
        CBCModeCipher cbc = CBCBlockCipher.newInstance(engine(id));
        BufferedBlockCipher c = padMode == 3 ? new DefaultBufferedBlockCipher(cbc) : new PaddedBufferedBlockCipher(cbc);
        c.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[c.getOutputSize(in.length)];
        int n = c.processBytes(in, 0, in.length, out, 0);
        n += c.doFinal(out, n);
        out = Arrays.copyOf(out, n);
        byte[] ct = encrypt ? out : in;
        byte[] next = ct.length >= iv.length ? Arrays.copyOfRange(ct, ct.length - iv.length, ct.length) : iv;
        return new byte[][] { out, next };
    }

    /** The error text the native calls left in errBuff. */
    static byte[] error(Exception e) {
        String m = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
        return m.getBytes(StandardCharsets.UTF_8);
    }
}
