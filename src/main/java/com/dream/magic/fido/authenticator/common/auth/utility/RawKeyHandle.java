/*
 * Serialises the parts of a key handle into one byte string and encrypts it with a wrap key;
 * restoreRawKeyHandle decrypts such a string and parses the parts back into a new instance. The
 * plain layout is a type byte, a 1-byte length and kHAccessToken, a 2-byte length and
 * uPriKeyEncBio, optional 2-byte-length blocks for uPriKeyEnPW and uPriKey, then userName and
 * keyId, each behind a 1-byte length. CryptoHelper supplies the cipher and TLVHelper the 2-byte
 * lengths, so both methods must keep the same field order.
 */
package com.dream.magic.fido.authenticator.common.auth.utility;

import android.content.Context;

import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.auth.crypto.CryptoHelper;
import com.dream.magic.fido.uaf.util.ByteHelper;
import com.dream.magic.fido.uaf.util.TLVHelper;

import java.util.Arrays;

public class RawKeyHandle {
    private static final String TAG = "RawKeyHandle";
    /**
     * These public fields can also be reached through the getters and setters below;
     * generateKeyHandle reads them directly.
     */
    public byte[] kHAccessToken;
    public byte[] keyId;
    public byte[] uPriKeyEncBio;
    public byte[] uPriKeyEnPW;
    public byte[] uPriKey;
    public int keyType;
    public byte[] userName;

    /**
     * Requires kHAccessToken, uPriKeyEncBio, userName and keyId to be non-null. The type byte is
     * chosen from which optional keys are set, not from the keyType field, which this method never
     * reads.
     */
    public byte[] generateKeyHandle(Context context, byte[] wrapKey) throws AuthException {
        byte keyType = (byte) 0x01;
        byte[] keyTypeByte = {keyType};
        byte[] k1 = {(byte) kHAccessToken.length};
        byte[] k2 = TLVHelper.convertBytes((short) uPriKeyEncBio.length);

        short enPINLen = 0;
        byte[] k3 = null;
        if (uPriKeyEnPW != null) {
            // The type becomes 2 when uPriKeyEnPW is set; a set uPriKey below overrides it to 3
            // even when uPriKeyEnPW is also set.
            keyType = (byte) 0x02;
            keyTypeByte = new byte[] {keyType};
            enPINLen = (short) uPriKeyEnPW.length;
        }

        short keyLen = 0;
        byte[] k5 = null;
        if (uPriKey != null) {
            keyType = (byte) 0x03;
            keyTypeByte = new byte[] {keyType};
            keyLen = (short) uPriKey.length;
        }

        // These are one-byte lengths, and restoreRawKeyHandle reads them back as signed bytes, so
        // a round trip holds only for an access token, user name and key id of 0 to 127 bytes
        // each.
        byte[] k8 = {(byte) userName.length};
        byte[] k9 = {(byte) this.keyId.length};
        byte[] result = null;

        // Example for type 1 with a 32-byte access token, a 100-byte uPriKeyEncBio, a 5-byte user
        // name and a 32-byte key id: 1+1+32+2+100+1+5+1+32 = 175 plain bytes before encryption.
        if (keyTypeByte[0] == 0x02) {
            k3 = TLVHelper.convertBytes(enPINLen);
            result = ByteHelper.mergeMultipleByteArray(keyTypeByte, k1, kHAccessToken,k2, uPriKeyEncBio, k3, uPriKeyEnPW, k8, userName, k9, keyId);
        } else if (keyTypeByte[0] == 0x03) {
            // Type 3 always writes the uPriKeyEnPW length block before the uPriKey block, with
            // length 0 when uPriKeyEnPW was not set, because restoreRawKeyHandle reads both blocks
            // for type 3.
            k3 = TLVHelper.convertBytes(enPINLen);
            k5 = TLVHelper.convertBytes(keyLen);
            result = ByteHelper.mergeMultipleByteArray(keyTypeByte, k1, kHAccessToken,k2, uPriKeyEncBio, k3, uPriKeyEnPW, k5, uPriKey, k8, userName, k9, keyId);
        } else {
            result = ByteHelper.mergeMultipleByteArray(keyTypeByte, k1, kHAccessToken,k2, uPriKeyEncBio, k8, userName, k9, keyId);
        }

        byte[] encRawKeyHandle = null;
        try {
            // A cipher failure is logged and rethrown unchanged rather than swallowed.
            encRawKeyHandle = CryptoHelper.encryptwithWrapKey(context, wrapKey, result);
        } catch (AuthException e) {
            e.printStackTrace();
            FidoLog.error(TAG, "RawKeyhandle을 암호화하는데 실패함");
            throw e;
        }
        return encRawKeyHandle;
    }

    /**
     * Walks the decrypted bytes with a running offset in generateKeyHandle's field order. A
     * decryption AuthException is logged and rethrown, and the direct index reads below throw
     * ArrayIndexOutOfBoundsException if the plain text ends early.
     */
    public static RawKeyHandle restoreRawKeyHandle(Context context, byte[] wrapKey, byte[] keyHandle) throws AuthException {
        byte[] rawKeyHandleByte= null;

        try {
            rawKeyHandleByte = CryptoHelper.decryptwithWrapKey(context, wrapKey, keyHandle);
        } catch (AuthException e) {
            e.printStackTrace();
            FidoLog.error(TAG, "RawKeyHandle을 복원하는데 실패함");
            throw e;
        }

        byte keyType = rawKeyHandleByte[0];
        int offset = 1;

        // Read as a signed byte, so a stored length of 128 or more comes back negative.
        int k1Len = rawKeyHandleByte[offset];
        offset = offset + 1;
        byte[] k1  = ByteHelper.copyByteArray(rawKeyHandleByte, offset, k1Len);
        offset = offset + k1Len;

        short k2Len;
        try {
            // Continuing the 175-byte example: the type is at 0, the token length at 1, the token
            // at 2..33, this 2-byte length at 34 and uPriKeyEncBio at 36..135.
            k2Len = TLVHelper.getShortValue(rawKeyHandleByte, offset);
        } catch (AuthException e) {
            e.printStackTrace();
            FidoLog.error(TAG, "개인키 크기를 조회하는데 실패함");
            throw e;
        }
        offset = offset + 2;

        byte[] k2  = ByteHelper.copyByteArray(rawKeyHandleByte, offset, k2Len);
        offset = offset + k2Len;

        short pLen;
        byte[] p = null;
        if (keyType == 0x02) { //pin
            try {
                pLen = TLVHelper.getShortValue(rawKeyHandleByte, offset);
            } catch (AuthException e) {
                e.printStackTrace();
                FidoLog.error(TAG, "개인키 크기를 조회하는데 실패함");
                throw e;
            }

            offset = offset + 2;
            p  = ByteHelper.copyByteArray(rawKeyHandleByte, offset, pLen);
            offset = offset + pLen;
        }

        short k4Len;
        byte[] k4 = null;
        // Type 3 first consumes the uPriKeyEnPW block into p and then the uPriKey block into k4,
        // mirroring the write order.
        if (keyType == 0x03) {
            try {
                pLen = TLVHelper.getShortValue(rawKeyHandleByte, offset);
            } catch (AuthException e) {
                e.printStackTrace();
                FidoLog.error(TAG, "개인키 크기를 조회하는데 실패함");
                throw e;
            }

            offset = offset + 2;
            p  = ByteHelper.copyByteArray(rawKeyHandleByte, offset, pLen);
            offset = offset + pLen;

            try {
                k4Len = TLVHelper.getShortValue(rawKeyHandleByte, offset);
            } catch (AuthException e) {
                e.printStackTrace();
                FidoLog.error(TAG, "개인키 크기를 조회하는데 실패함");
                throw e;
            }

            offset = offset + 2;
            k4  = ByteHelper.copyByteArray(rawKeyHandleByte, offset, k4Len);
            offset = offset + k4Len;
        }

        // In the example the user name length sits at 136 and the key id length at 142, with the
        // key id filling 143..174; any bytes after it are ignored.
        int k5Len = rawKeyHandleByte[offset];
        offset = offset + 1;
        byte[] k5  = ByteHelper.copyByteArray(rawKeyHandleByte, offset, k5Len);
        offset = offset + k5Len;

        int keyIDLen = rawKeyHandleByte[offset];
        offset = offset + 1;
        byte[] key  = ByteHelper.copyByteArray(rawKeyHandleByte, offset, keyIDLen);

        RawKeyHandle rawKeyHandle = new RawKeyHandle();
        rawKeyHandle.setKHAccessToken(k1);
        rawKeyHandle.setEncBioPrivKey(k2);
        // Optional keys are set only when their block was present, so for type 1 both stay null.
        if (p != null) {
            rawKeyHandle.setEncPWPrivKey(p);
        }
        if (k4 != null) {
            rawKeyHandle.setUserPrivKey(k4);
        }
        rawKeyHandle.setUserName(k5);
        rawKeyHandle.setKeyId(key);
        // The type byte from the plain text is stored, so getKeyType reflects what was encoded.
        rawKeyHandle.setKeyType(keyType);

        return rawKeyHandle;
    }

    public byte[] getEncBioPrivKey() {
        return uPriKeyEncBio;
    }

    public byte[] getEncPWPrivKey() {
        return uPriKeyEnPW;
    }

    public byte[] getKHAccessToken() {
        return kHAccessToken;
    }

    public byte[] getKeyId() {
        return keyId;
    }


    public int getKeyType() {
        return keyType;
    }


    public byte[] getUserName() {
        return userName;
    }

    public byte[] getUserPrivKey() {
        return uPriKey;
    }

    public void setEncBioPrivKey(byte[] bPriKey) {
        this.uPriKeyEncBio = bPriKey;
    }

    public void setEncPWPrivKey(byte[] bPriKey) {
        this.uPriKeyEnPW = bPriKey;
    }

    public void setKHAccessToken(byte[] kHAccessToken) {
        this.kHAccessToken = kHAccessToken;
    }

    public void setKeyId(byte[] keyLen) {
        this.keyId = keyLen;
    }


    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }


    public void setUserName(byte[] userName) {
        this.userName = userName;
    }

    public void setUserPrivKey(byte[] uPriKey) {
        this.uPriKey = uPriKey;
    }


    /**
     * Prints only the access token, uPriKeyEncBio, user name and key id; keyType, uPriKeyEnPW and
     * uPriKey are left out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("RawKeyHandle [kHAccessToken=");
        builder.append(Arrays.toString(this.kHAccessToken));
        builder.append(", uPrivKey=");
        builder.append(Arrays.toString(this.uPriKeyEncBio));
        builder.append(", userName=");
        builder.append(Arrays.toString(this.userName));
        builder.append(", keyId=");
        builder.append(Arrays.toString(this.keyId));
        builder.append("]");
        return builder.toString();
    }
}
