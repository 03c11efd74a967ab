package com.quarira.transkey.kdf;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 (RFC 8018) over a javax.crypto.Mac, with the password given as bytes.
 */
public class KeyDerivation {
    public static byte[] derive(String macAlgorithm, byte[] password, byte[] salt, int iterations, int length)
            throws GeneralSecurityException {
        Mac mac = Mac.getInstance(macAlgorithm);
        mac.init(new SecretKeySpec(password, macAlgorithm));
        int hLen = mac.getMacLength();
        byte[] out = new byte[length];
        for (int block = 1, pos = 0; pos < length; block++, pos += hLen) {
            mac.update(salt);
            byte[] u = mac.doFinal(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
            byte[] t = u.clone();
            for (int i = 1; i < iterations; i++) {
                u = mac.doFinal(u);
                for (int j = 0; j < t.length; j++) t[j] ^= u[j];
            }
            System.arraycopy(t, 0, out, pos, Math.min(hLen, length - pos));
        }
        return out;
    }
}
