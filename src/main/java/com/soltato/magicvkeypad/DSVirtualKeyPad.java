/*
 * Keeps static crypto state shared by every instance. initWithLicense or initWithNativeDir tries
 * to load the native library, creates a handle with initialize, and verifies the licence once; the
 * result stays cached until release resets it. The private Java bodies hold an AES-128 key with
 * CBC and a prepended IV for input data, and use RSA with PKCS#1 padding for end-to-end
 * encryption. Public encrypt and decrypt calls create a handle lazily when it is 0.
 */
package com.soltato.magicvkeypad;

import android.content.Context;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class DSVirtualKeyPad {
    private static long m_nNativeHandle = 0;
    private static boolean m_sbSetPublicKey = false;
    private static boolean m_sbBase64Enc = false;
    private static int m_nLicenseResult = -1;

    /**
     * Hex-dumps 16 bytes per line with two-digit padding. For example, -1 becomes "ff" and 5
     * becomes "05". A final partial line is flushed after the loop. Output appears only when
     * logDebug is enabled.
     */
    private static void logHex(String tag, byte[] data) {
        StringBuffer hex = new StringBuffer();
        VKeypadLogger.logDebug("MagicVKeypad", "==================" + tag + "(" + data.length + ") start==================");
        int i = 0;
        while (i < data.length) {
            String hexString = Integer.toHexString(data[i] & 255);
            if (hexString.length() == 1) {
                hex.append("0");
            }
            hex.append(hexString + " ");
            i++;
            if (i % 16 == 0) {
                VKeypadLogger.logDebug("MagicVKeypad", hex.toString());
                hex.setLength(0);
            }
        }
        if (i % 16 != 0) {
            VKeypadLogger.logDebug("MagicVKeypad", hex.toString());
        }
        VKeypadLogger.logDebug("MagicVKeypad", "===================" + tag + "(" + data.length + ") end===================");
    }

    public static boolean isPublicKeySet() {
        return m_sbSetPublicKey;
    }

    // Java bodies of the methods the absent libDSVirtualKeyPad.so provided: the input is kept
    // under a random AES key made per handle (IV first, then AES/CBC data), and E2E encryption
    // is RSA/PKCS#1 with the public key given to setPublicKey.
    private static javax.crypto.SecretKey s_processKey = null;
    private static java.security.PublicKey s_e2eKey = null;

    /**
     * Creates a new AES key on every call, replacing any earlier one. The handle is the key's
     * identity hash with the lowest bit set, so it is never 0. Only a key-generation failure
     * returns 0, which the init methods report as "not enough memory".
     */
    private long initialize() {
        try {
            javax.crypto.KeyGenerator generator = javax.crypto.KeyGenerator.getInstance("AES");
            generator.init(128);
            s_processKey = generator.generateKey();
            return System.identityHashCode(s_processKey) | 1L;
        } catch (Exception e) {
            return 0;
        }
    }

    /** No licence can be checked here: every licence is refused. */
    private int verifyLicense(long handle, Context context, String license) {
        return 1;
    }

    /**
     * Encryption output is a 16-byte IV followed by the ciphertext. Decryption reads the IV from
     * the first 16 bytes. Data encrypted under one key cannot be decrypted after initialize
     * replaces it. Security failures are rethrown as IllegalStateException.
     */
    private byte[] processCipher(int mode, byte[] data) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            if (mode == javax.crypto.Cipher.ENCRYPT_MODE) {
                cipher.init(mode, s_processKey);
                byte[] iv = cipher.getIV();
                byte[] body = cipher.doFinal(data);
                byte[] out = new byte[iv.length + body.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(body, 0, out, iv.length, body.length);
                return out;
            }
            // Input shorter than 16 bytes makes IvParameterSpec throw IllegalArgumentException.
            cipher.init(mode, s_processKey, new javax.crypto.spec.IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] getEncryptData(long handle, byte[] data) {
        return processCipher(javax.crypto.Cipher.ENCRYPT_MODE, data);
    }

    private byte[] getDecryptData(long handle, byte[] data) {
        return processCipher(javax.crypto.Cipher.DECRYPT_MODE, data);
    }

    private byte[] getEncSymmetricKey(long handle, String key) {
        // String.getBytes uses the platform default charset. The result is never Base64-encoded
        // here.
        return getE2EEncryptData(handle, key.getBytes(), false);
    }

    /**
     * The handle and base64Enc are not used; encryptE2E applies Base64 afterwards. The public key
     * must already be set through setPublicKey. PKCS#1 limits input to the key size minus 11
     * bytes, so a 2048-bit key allows 245 bytes.
     */
    private byte[] getE2EEncryptData(long handle, byte[] data, boolean base64Enc) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, s_e2eKey);
            return cipher.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An overload taking a handle, not Object.finalize. It drops both keys.
     */
    private void finalize(long handle) {
        s_processKey = null;
        s_e2eKey = null;
    }

    private void setPublickeyForE2E(long handle, byte[] publicKey) {
        try {
            s_e2eKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public final int initWithLicense(Context context, String password) throws Exception {
        // Runs only while no licence result is cached. Later calls return the cached value and
        // skip loading and key creation.
        if (m_nLicenseResult == -1) {
            if (context == null) {
                throw new Exception("context is null");
            }
            try {
                System.load(context.getApplicationInfo().nativeLibraryDir + "/libDSVirtualKeyPad.so");
            } catch (UnsatisfiedLinkError e) {
                // If the absolute path under nativeLibraryDir fails, the library is looked up by
                // name on the default path; without it, the Java bodies below serve.
                try {
                    System.loadLibrary("DSVirtualKeyPad");
                } catch (UnsatisfiedLinkError absent) {
                }
            }
            m_nNativeHandle = initialize();
            VKeypadLogger.logDebug("MagicVKeypad", "mContext : " + m_nNativeHandle);
            if (m_nNativeHandle != 0) {
                m_nLicenseResult = verifyLicense(m_nNativeHandle, context, password);
                if (m_nLicenseResult != 0) {
                    VKeypadLogger.logDebug("MagicVKeypad", " verityLicense : " + m_nLicenseResult);
                }
            } else {
                throw new Exception("not enough memory");
            }
        }
        return m_nLicenseResult;
    }

    public final int initWithNativeDir(Context context, String password, String strNativeDir) throws Exception {
        VKeypadLogger.logDebug("MagicVKeypad", "strNativeDir : " + strNativeDir);
        if (m_nLicenseResult == -1) {
            if (context == null) {
                throw new Exception("context is null");
            }
            try {
                System.load(strNativeDir);
            } catch (UnsatisfiedLinkError e) {
                try {
                    System.loadLibrary("DSVirtualKeyPad");
                } catch (UnsatisfiedLinkError absent) {
                }
            }
            m_nNativeHandle = initialize();
            VKeypadLogger.logDebug("MagicVKeypad", "mContext : " + m_nNativeHandle);
            if (m_nNativeHandle != 0) {
                m_nLicenseResult = verifyLicense(m_nNativeHandle, context, password);
                if (m_nLicenseResult != 0) {
                    VKeypadLogger.logDebug("MagicVKeypad", " verityLicense : " + m_nLicenseResult);
                }
            } else {
                throw new Exception("not enough memory");
            }
        }
        return m_nLicenseResult;
    }

    public final void setPublicKey(byte[] publicKey, boolean base64Enc) throws NoSuchAlgorithmException, InvalidKeySpecException {
        VKeypadLogger.logDebug("MagicVKeypad", "setPublickeyForE2E() publicKey : " + publicKey.length);
        // The key is parsed here and again in setPublickeyForE2E. A parse failure here propagates
        // as one of the declared checked exceptions.
        m_sbSetPublicKey = true;
        m_sbBase64Enc = base64Enc;
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        keyFactory.generatePublic(pubKeySpec);
        setPublickeyForE2E(m_nNativeHandle, publicKey);
    }

    public final byte[] encryptSymmetricKey(String password) {
        if (m_nNativeHandle == 0) {
            m_nNativeHandle = initialize();
        }
        byte[] byEncData = getEncSymmetricKey(m_nNativeHandle, password);
        // At log level 3 the raw ciphertext is logged as a String.
        if (VKeypadLogger.logLevel == 3) {
            VKeypadLogger.logDebug("MagicVKeypad", "=====EncSymmetricKey : " + new String(byEncData) + " ======");
        }
        return byEncData;
    }

    public final byte[] encryptData(byte[] originalData) {
        if (m_nNativeHandle == 0) {
            m_nNativeHandle = initialize();
        }
        byte[] encrypted = getEncryptData(m_nNativeHandle, originalData);
        if (VKeypadLogger.logLevel == 3) {
            VKeypadLogger.logDebug("MagicVKeypad", "=====EncData : " + new String(encrypted) + " ======");
        }
        return encrypted;
    }

    public final void release() {
        m_nLicenseResult = -1;
        finalize(m_nNativeHandle);
        m_nNativeHandle = 0;
        m_sbSetPublicKey = false;
        m_sbBase64Enc = false;
        VKeypadLogger.logDebug("MagicVKeypad", "finalize()");
    }

    public final byte[] encryptE2E(byte[] byData) {
        if (m_nNativeHandle == 0) {
            m_nNativeHandle = initialize();
        }
        byte[] bEnc = getE2EEncryptData(m_nNativeHandle, byData, m_sbBase64Enc);
        // When Base64 is requested, the RSA output is returned as the bytes of its Base64 text.
        if (!m_sbBase64Enc) {
            return bEnc;
        }
        byte[] ret = Base64Util.encodeBase64(bEnc).getBytes();
        return ret;
    }

    public final byte[] decryptData(byte[] encryptedData) {
        // A lazy initialize creates a new key, so data encrypted before release cannot be
        // decrypted here.
        if (m_nNativeHandle == 0) {
            m_nNativeHandle = initialize();
        }
        byte[] decrypted = getDecryptData(m_nNativeHandle, encryptedData);
        if (VKeypadLogger.logLevel == 3) {
            // only the length is logged; the decrypted input is secret
            VKeypadLogger.logDebug("MagicVKeypad", "=====OriData : (" + decrypted.length + ") ======");
        }
        return decrypted;
    }
}
