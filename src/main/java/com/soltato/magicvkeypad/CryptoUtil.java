/*
 * Wraps the keypad held by the KeypadManager singleton to edit encrypted byte buffers. Each edit
 * decrypts the input with the pad, builds a new plaintext array, re-encrypts it, and zeroes the
 * temporary plaintext arrays in finally blocks. The pad is fetched once in the constructor, so the
 * manager must already hold it when a CryptoUtil is created. Failures are printed and turned into
 * null, the input, or zero instead of being thrown.
 */
package com.soltato.magicvkeypad;

import java.util.ArrayList;

public final class CryptoUtil {
    private KeypadManager wiper;
    private DSVirtualKeyPad keyPad;

    public CryptoUtil() {
        wiper = KeypadManager.getInstance();
        keyPad = wiper.getPad();
    }

    /**
     * Yields null when the pad throws.
     */
    private byte[] encrypt(byte[] array) {
        byte[] encrypted;
        try {
            encrypted = keyPad.encryptData(array);
        } catch (Exception ex) {
            ex.printStackTrace();
            encrypted = null;
        }
        return encrypted;
    }

    // Re-encrypts the first n - 1 decrypted bytes; plaintext buffers are wiped afterwards.
    public final byte[] decryptPrefix(byte[] array, int n) {
        if (n <= 1) {
            return null;
        }
        // For example, n = 4 keeps decrypted bytes 0 to 2 and drops the rest.
        final int n2 = n - 1;
        byte[] prefix = null;
        byte[] decryptData = null;
        try {
            prefix = new byte[n2];
            decryptData = keyPad.decryptData(array);
            // If the plaintext is shorter than n - 1 bytes, arraycopy throws, and the catch below
            // returns null.
            System.arraycopy(decryptData, 0, prefix, 0, n2);
            return keyPad.encryptData(prefix).clone();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            KeypadManager.clearBytes(decryptData);
            KeypadManager.clearBytes(prefix);
        }
    }

    // Appends the list entry to the decrypted data and re-encrypts; returns the input on failure.
    public final byte[] appendListByte(final int n, final ArrayList list, final byte[] array) {
        byte[] appended = null;
        byte[] decryptData = null;
        try {
            // A null input is treated as empty plaintext, so the result encrypts a single byte.
            if (array == null) {
                appended = new byte[1];
                // An index outside the list or an entry that is not a Byte throws, and the caller
                // gets its original array back.
                appended[0] = (Byte) list.get(n);
            } else {
                decryptData = keyPad.decryptData(array);
                appended = new byte[decryptData.length + 1];
                System.arraycopy(decryptData, 0, appended, 0, decryptData.length);
                appended[decryptData.length] = (Byte) list.get(n);
            }
            return keyPad.encryptData(appended);
        } catch (Exception ex) {
            ex.printStackTrace();
            return array;
        } finally {
            KeypadManager.clearBytes(appended);
            KeypadManager.clearBytes(decryptData);
        }
    }

    public final byte lastByte(final byte[] array) {
        final byte b = 0;
        byte[] array2 = null;
        try {
            array2 = keyPad.decryptData(array);
            // An empty plaintext makes this index -1 and throws, so the method falls through to
            // return 0, the same value as a genuine zero byte.
            return array2[array2.length - 1];
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            KeypadManager.clearBytes(array2);
        }
        return b;
    }

    // Appends a space (0x20) to the decrypted data and re-encrypts it.
    public final byte[] padWithSpace(final byte[] array) {
        final byte[] array2 = null;
        byte[] array4 = null;
        byte[] array5 = null;
        try {
            // As in appendListByte, null input becomes a one-byte plaintext holding only the
            // space; on failure the method returns null.
            if (array == null) {
                array4 = new byte[1];
                array4[0] = 32;
            } else {
                array5 = keyPad.decryptData(array);
                array4 = new byte[array5.length + 1];
                System.arraycopy(array5, 0, array4, 0, array5.length);
                array4[array5.length] = 32;
            }
            return keyPad.encryptData(array4);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            KeypadManager.clearBytes(array4);
            KeypadManager.clearBytes(array5);
        }
        return array2;
    }

    public final byte[] decode(final byte[] array) {
        final byte[] array2 = null;
        byte[] encryptE2E = null;
        try {
            final byte[] array3 = array;
            // The input goes straight to the pad's encryptE2E, and its output is returned as is.
            encryptE2E = keyPad.encryptE2E(array3);
            return encryptE2E;
        } catch (Exception ex) {
            ex.printStackTrace();
            return array2;
        }
    }

    // Returns the decrypted data, or the given fallback when decryption fails.
    public final byte[] encryptInto(final byte[] array, byte[] array2) {
        try {
            // Only the local parameter is reassigned, so the caller's fallback array is never
            // written to.
            array2 = keyPad.decryptData(array);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return array2;
    }

    public final boolean isInitialized() {
        // Reports the pad class's static public-key flag, which is independent of this instance's
        // fields.
        return DSVirtualKeyPad.isPublicKeySet();
    }
}
