package com.soltato.magicvkeypad;

import android.content.Context;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Holds one process-wide native handle and its flags in static fields. Every instance shares them,
 * and release() resets them for all instances.
 */
public class DSVirtualKeyPad {
    private static long m_nNativeHandle = 0;
    private static boolean m_sbSetPublicKey = false;
    private static boolean m_sbBase64Enc = false;
    private static int m_nLicenseResult = -1;

    /**
     * Logs 16 bytes per line as two-digit hex. Example: byte -1 prints "ff", and a 20-byte array
     * prints one full line, then a line of 4.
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

    private native long initialize();

    private native int verifyLicense(long handle, Context context, String license);

    private native byte[] getEncryptData(long handle, byte[] data);

    private native byte[] getDecryptData(long handle, byte[] data);

    private native byte[] getEncSymmetricKey(long handle, String key);

    private native byte[] getE2EEncryptData(long handle, byte[] data, boolean base64Enc);

    private native void finalize(long handle);

    private native void setPublickeyForE2E(long handle, byte[] publicKey);

    /**
     * Only the first call, while the result is -1, loads the library and verifies the license.
     * Later calls return the cached result until release().
     */
    public final int initWithLicense(Context context, String password) throws Exception {
        if (m_nLicenseResult == -1) {
            if (context == null) {
                throw new Exception("context is null");
            }
            try {
                System.load(context.getApplicationInfo().nativeLibraryDir + "/libDSVirtualKeyPad.so");
            } catch (UnsatisfiedLinkError e) {
                // If the absolute path under nativeLibraryDir fails, the library is looked up by
                // name on the default path.
                System.loadLibrary("DSVirtualKeyPad");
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
                System.loadLibrary("DSVirtualKeyPad");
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
        m_sbSetPublicKey = true;
        m_sbBase64Enc = base64Enc;
        // The generated key is discarded. The call makes a non-X.509 or non-RSA key throw before
        // it is passed to the native side.
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        keyFactory.generatePublic(pubKeySpec);
        setPublickeyForE2E(m_nNativeHandle, publicKey);
    }

    public final byte[] encryptSymmetricKey(String password) {
        // Creates the native handle on demand if initialization has not run or release() cleared
        // it.
        if (m_nNativeHandle == 0) {
            m_nNativeHandle = initialize();
        }
        byte[] byEncData = getEncSymmetricKey(m_nNativeHandle, password);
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
        // With base64Enc, the native output is returned as the bytes of its Base64 text, not as
        // raw bytes.
        byte[] bEnc = getE2EEncryptData(m_nNativeHandle, byData, m_sbBase64Enc);
        if (!m_sbBase64Enc) {
            return bEnc;
        }
        byte[] ret = Base64Util.encodeBase64(bEnc).getBytes();
        return ret;
    }

    public final byte[] decryptData(byte[] encryptedData) {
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
