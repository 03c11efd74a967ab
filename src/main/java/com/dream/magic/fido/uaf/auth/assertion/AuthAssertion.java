/*
 * Builds and parses the byte form of a UAF authentication assertion. encode_SignedData lays out
 * the signed fields as tag-length-value records through TLVWriter, and encode wraps that block
 * together with the signature. read walks the same layout in the same fixed order, so encoding and
 * reading must stay in step. Setters fill the fields before encoding, and AuthAssertionDecoder
 * calls read to fill a new object.
 */
package com.dream.magic.fido.uaf.auth.assertion;

import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.metadata.Registry;
import com.dream.magic.fido.uaf.util.TLVHelper;

import java.util.Arrays;

/**
 * UAF 1.0 인증 Assertion (TAG_UAFV1_AUTH_ASSERTION: Signed Data 와 서명)
 */
public class AuthAssertion {

    /**
     * Values written into the signed data in record order. trContentHash may be null, which
     * encodes as a zero-length record.
     */
    private byte[] aaid;
    private short authenticatorVersion;
    private short authenticationMode;
    private short signatureAlgAndEncoding;
    private byte[] authnrNonce;
    private byte[] finalChallenge;
    private byte[] trContentHash;
    private byte[] keyId;
    private int signCounter;
    /**
     * Signature over the bytes returned by encode_SignedData. The caller sets it, and encoding
     * never computes it.
     */
    private byte[] signature;

    public void setAAID(byte[] aaid) { this.aaid = aaid; }
    public byte[] getAAID() { return aaid; }
    public void setAuthenticatorVersion(short v) { this.authenticatorVersion = v; }
    public void setAuthenticationMode(short mode) { this.authenticationMode = mode; }
    public short getAuthenticationMode() { return authenticationMode; }
    public void setSignatureAlgAndEncoding(short alg) { this.signatureAlgAndEncoding = alg; }
    public short getSignatureAlgAndEncoding() { return signatureAlgAndEncoding; }
    public void setAuthnrNonce(byte[] nonce) { this.authnrNonce = nonce; }
    public void setFinalChallenge(byte[] fc) { this.finalChallenge = fc; }
    public byte[] getFinalChallenge() { return finalChallenge; }
    public void setTrContentHash(byte[] hash) { this.trContentHash = hash; }
    public byte[] getTrContentHash() { return trContentHash; }
    public void setKeyId(byte[] keyId) { this.keyId = keyId; }
    public byte[] getKeyId() { return keyId; }
    public void setSignCounter(int c) { this.signCounter = c; }
    public int getSignCounter() { return signCounter; }
    public void setSignature(byte[] sig) { this.signature = sig; }
    public byte[] getSignature() { return signature; }

    /** 서명 대상인 TAG_UAFV1_SIGNED_DATA TLV */
    public byte[] encode_SignedData() throws AuthException {
        // Assertion info is 5 bytes: the authenticator version (2 bytes), the authentication mode
        // (1 byte, its low byte only) and the signature algorithm (2 bytes), each laid out by
        // TLVHelper.convertBytes.
        byte[] info = new byte[5];
        System.arraycopy(TLVHelper.convertBytes(authenticatorVersion), 0, info, 0, 2);
        info[2] = (byte) authenticationMode;
        System.arraycopy(TLVHelper.convertBytes(signatureAlgAndEncoding), 0, info, 3, 2);
        // Field order here is the order read expects. A null field is written as a zero-length
        // record rather than skipped, so read still finds every tag.
        byte[] sd = new TLVWriter().put(Registry.Tag_AAID, aaid).put(Registry.Tag_Assertion_Info, info)
                .put(Registry.Tag_Authenticator_Nonce, authnrNonce).put(Registry.Tag_Final_Challenge, finalChallenge)
                .put(Registry.Tag_Transaction_Content_Hash, trContentHash).put(Registry.Tag_KeyId, keyId)
                .put(Registry.Tag_Counters, TLVHelper.convertBytes(signCounter)).toByteArray();
        return new TLVWriter().put(Registry.Tag_UAFV1_Signed_Data, sd).toByteArray();
    }

    /**
     * The signature record sits right after the whole signed-data record inside the outer
     * assertion record, which is where read looks for it.
     */
    public byte[] encode() throws AuthException {
        byte[] body = new TLVWriter().raw(encode_SignedData()).put(Registry.Tag_Signature, signature).toByteArray();
        return new TLVWriter().put(Registry.Tag_UAFV1_Auth_Assertion, body).toByteArray();
    }

    /**
     * Encodes the full assertion just to measure it. The short cast wraps lengths above 32767 to
     * negative values.
     */
    public short calcTLVSize() throws AuthException {
        return (short) encode().length;
    }

    /**
     * Compares the encoded bytes, so a null trContentHash and an empty one count as equal. If
     * either side fails to encode, the result is false rather than an exception.
     */
    public boolean equal(AuthAssertion o) {
        try {
            return o != null && Arrays.equals(encode(), o.encode());
        } catch (AuthException e) {
            return false;
        }
    }

    /**
     * Each step reads the record at the running offset, checks its tag, then advances by header
     * size plus value length. A missing or reordered tag throws AuthException.
     */
    void read(byte[] tlv) throws AuthException {
        byte[] body = TLVWriter.expect(tlv, 0, Registry.Tag_UAFV1_Auth_Assertion);
        byte[] sd = TLVWriter.expect(body, 0, Registry.Tag_UAFV1_Signed_Data);
        int off = 0;
        aaid = TLVWriter.expect(sd, off, Registry.Tag_AAID);
        off += TLVHelper.VALUE_OFFSET + aaid.length;
        byte[] info = TLVWriter.expect(sd, off, Registry.Tag_Assertion_Info);
        if (info.length != 5) {
            throw new AuthException("Assertion_Info 길이가 5가 아님");
        }
        authenticatorVersion = TLVHelper.getShortValue(info, 0);
        // The byte at index 2 is sign-extended into the short.
        authenticationMode = info[2];
        signatureAlgAndEncoding = TLVHelper.getShortValue(info, 3);
        // The info length was just checked to be 5, so the offset advances by a constant.
        off += TLVHelper.VALUE_OFFSET + 5;
        authnrNonce = TLVWriter.expect(sd, off, Registry.Tag_Authenticator_Nonce);
        off += TLVHelper.VALUE_OFFSET + authnrNonce.length;
        finalChallenge = TLVWriter.expect(sd, off, Registry.Tag_Final_Challenge);
        off += TLVHelper.VALUE_OFFSET + finalChallenge.length;
        trContentHash = TLVWriter.expect(sd, off, Registry.Tag_Transaction_Content_Hash);
        off += TLVHelper.VALUE_OFFSET + trContentHash.length;
        // The offset was already advanced, so a zero-length hash record, which is what a null hash
        // encodes to, can read back as null.
        if (trContentHash.length == 0) {
            trContentHash = null;
        }
        keyId = TLVWriter.expect(sd, off, Registry.Tag_KeyId);
        off += TLVHelper.VALUE_OFFSET + keyId.length;
        // Only the first four bytes of the counters value are read, as the sign counter.
        signCounter = TLVHelper.getIntValue(TLVWriter.expect(sd, off, Registry.Tag_Counters), 0);
        // The signature is read from the outer body, just past the whole signed-data record, not
        // from inside it.
        signature = TLVWriter.expect(body, TLVHelper.VALUE_OFFSET + sd.length, Registry.Tag_Signature);
    }
}
