/*
 * Builds and parses the byte form of a UAF registration assertion. encode_KRD packs the identity,
 * the algorithms, the challenge, the key id, the counters and the public key into tag-length-value
 * records through TLVWriter. encode then appends an attestation record that holds the signature
 * and, in the full variant, certificates. read walks the same layout in the same order.
 * attestationBasicFull picks one of the two attestation tags when writing, and read sets it from
 * the tag it finds.
 */
package com.dream.magic.fido.uaf.auth.assertion;

import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.metadata.Registry;
import com.dream.magic.fido.uaf.util.TLVHelper;

import java.util.Arrays;

/**
 * UAF 1.0 등록 Assertion (TAG_UAFV1_REG_ASSERTION: KRD 와 Basic Full/Surrogate 증명)
 */
public class RegAssertion {

    private byte[] aaid;
    private short authenticatorVersion;
    private short authenticationMode;
    private short signatureAlgAndEncoding;
    private short publicKeyAlgAndEncoding;
    private byte[] finalChallenge;
    private byte[] keyId;
    private int signCounter;
    private int regCounter;
    private byte[] publicKey;
    /**
     * True selects full attestation with certificates. False selects surrogate, where certificates
     * are never written.
     */
    private boolean attestationBasicFull;
    private byte[] signature;
    /**
     * Certificates in write order. Null writes none, and read leaves this null when it finds none.
     */
    private byte[][] certificates;

    public void setAAID(byte[] aaid) { this.aaid = aaid; }
    public byte[] getAAID() { return aaid; }
    public void setAuthenticatorVersion(short v) { this.authenticatorVersion = v; }
    public void setAuthenticationMode(short mode) { this.authenticationMode = mode; }
    public void setSignatureAlgAndEncoding(short alg) { this.signatureAlgAndEncoding = alg; }
    public short getSignatureAlgAndEncoding() { return signatureAlgAndEncoding; }
    public void setPublicKeyAlgAndEncoding(short alg) { this.publicKeyAlgAndEncoding = alg; }
    public short getPublicKeyAlgAndEncoding() { return publicKeyAlgAndEncoding; }
    public void setFinalChallenge(byte[] fc) { this.finalChallenge = fc; }
    public byte[] getFinalChallenge() { return finalChallenge; }
    public void setKeyId(byte[] keyId) { this.keyId = keyId; }
    public byte[] getKeyId() { return keyId; }
    public void setSignCounter(int c) { this.signCounter = c; }
    public void setRegCounter(int c) { this.regCounter = c; }
    public void setPublicKey(byte[] pk) { this.publicKey = pk; }
    public byte[] getPublicKey() { return publicKey; }
    public void setAttestationBasicFull(boolean full) { this.attestationBasicFull = full; }
    public boolean isAttestationBasicFull() { return attestationBasicFull; }
    public void setSignature(byte[] sig) { this.signature = sig; }
    public byte[] getSignature() { return signature; }
    public void setCertificates(byte[][] certs) { this.certificates = certs; }
    public byte[][] getCertificates() { return certificates; }

    /**
     * The 7-byte info holds the version (2 bytes), the mode (1 byte, its low byte only), the
     * signature algorithm (2 bytes) and the public key algorithm (2 bytes). read requires exactly
     * this length.
     */
    private byte[] assertionInfo() {
        byte[] info = new byte[7];
        System.arraycopy(TLVHelper.convertBytes(authenticatorVersion), 0, info, 0, 2);
        info[2] = (byte) authenticationMode;
        System.arraycopy(TLVHelper.convertBytes(signatureAlgAndEncoding), 0, info, 3, 2);
        System.arraycopy(TLVHelper.convertBytes(publicKeyAlgAndEncoding), 0, info, 5, 2);
        return info;
    }

    /** 서명 대상인 TAG_UAFV1_KRD TLV */
    public byte[] encode_KRD() throws AuthException {
        // The counters value is 8 bytes: the sign counter in bytes 0 to 3, then the registration
        // counter in bytes 4 to 7.
        byte[] counters = new byte[8];
        System.arraycopy(TLVHelper.convertBytes(signCounter), 0, counters, 0, 4);
        System.arraycopy(TLVHelper.convertBytes(regCounter), 0, counters, 4, 4);
        // Record order must match read. Null fields become zero-length records instead of being
        // left out.
        byte[] krd = new TLVWriter().put(Registry.Tag_AAID, aaid).put(Registry.Tag_Assertion_Info, assertionInfo())
                .put(Registry.Tag_Final_Challenge, finalChallenge).put(Registry.Tag_KeyId, keyId)
                .put(Registry.Tag_Counters, counters).put(Registry.Tag_Pub_Key, publicKey).toByteArray();
        return new TLVWriter().put(Registry.Tag_UAFV1_KRD, krd).toByteArray();
    }

    /** TAG_UAFV1_REG_ASSERTION TLV 전체 */
    public byte[] encode() throws AuthException {
        // Inside the attestation block the signature record comes first, followed by any
        // certificates.
        TLVWriter att = new TLVWriter().put(Registry.Tag_Signature, signature);
        // Certificates are written only for full attestation. With surrogate they are dropped even
        // when set, so they do not survive encode followed by read.
        if (attestationBasicFull && certificates != null) {
            for (byte[] cert : certificates) {
                att.put(Registry.Tag_Attestation_Cert, cert);
            }
        }
        // The attestation record follows the KRD record, under whichever of the two tags the flag
        // selects.
        byte[] body = new TLVWriter().raw(encode_KRD())
                .put(attestationBasicFull ? Registry.Tag_Attestation_Basic_Full : Registry.Tag_Attestation_Basic_Surrogate, att.toByteArray())
                .toByteArray();
        return new TLVWriter().put(Registry.Tag_UAFV1_Reg_Assertion, body).toByteArray();
    }

    /**
     * Encodes everything just to measure the length. The short cast wraps lengths above 32767 to
     * negative values.
     */
    public short calcTLVSize() throws AuthException {
        return (short) encode().length;
    }

    /**
     * Compares the encoded bytes. For example, a surrogate assertion with certificates set equals
     * the same assertion without them, because neither writes certificates.
     */
    public boolean equal(RegAssertion o) {
        try {
            return o != null && Arrays.equals(encode(), o.encode());
        } catch (AuthException e) {
            return false;
        }
    }

    /**
     * Reads in encode's order, advancing by header size plus value length each time, and throws
     * AuthException on any unexpected tag.
     */
    void read(byte[] tlv) throws AuthException {
        byte[] body = TLVWriter.expect(tlv, 0, Registry.Tag_UAFV1_Reg_Assertion);
        byte[] krd = TLVWriter.expect(body, 0, Registry.Tag_UAFV1_KRD);
        int off = 0;
        aaid = TLVWriter.expect(krd, off, Registry.Tag_AAID);
        off += TLVHelper.VALUE_OFFSET + aaid.length;
        byte[] info = TLVWriter.expect(krd, off, Registry.Tag_Assertion_Info);
        if (info.length != 7) {
            throw new AuthException("Assertion_Info 길이가 7이 아님");
        }
        authenticatorVersion = TLVHelper.getShortValue(info, 0);
        authenticationMode = info[2];
        signatureAlgAndEncoding = TLVHelper.getShortValue(info, 3);
        publicKeyAlgAndEncoding = TLVHelper.getShortValue(info, 5);
        off += TLVHelper.VALUE_OFFSET + 7;
        finalChallenge = TLVWriter.expect(krd, off, Registry.Tag_Final_Challenge);
        off += TLVHelper.VALUE_OFFSET + finalChallenge.length;
        keyId = TLVWriter.expect(krd, off, Registry.Tag_KeyId);
        off += TLVHelper.VALUE_OFFSET + keyId.length;
        byte[] counters = TLVWriter.expect(krd, off, Registry.Tag_Counters);
        signCounter = TLVHelper.getIntValue(counters, 0);
        // The second four bytes of the counters value hold the registration counter.
        regCounter = TLVHelper.getIntValue(counters, 4);
        off += TLVHelper.VALUE_OFFSET + counters.length;
        // Nothing after the public key inside the KRD record is read.
        publicKey = TLVWriter.expect(krd, off, Registry.Tag_Pub_Key);

        // The attestation record starts just after the whole KRD record within the body.
        int aoff = TLVHelper.VALUE_OFFSET + krd.length;
        // The tag is checked before the value is read, because either of two tags is allowed here.
        short attTag = TLVHelper.getTag(body, aoff);
        if (attTag != Registry.Tag_Attestation_Basic_Full && attTag != Registry.Tag_Attestation_Basic_Surrogate) {
            throw new AuthException("증명(Attestation) 태그가 아님");
        }
        attestationBasicFull = attTag == Registry.Tag_Attestation_Basic_Full;
        // value checks the declared length against the body size before copying.
        byte[] att = TLVWriter.value(body, aoff);
        signature = TLVWriter.expect(att, 0, Registry.Tag_Signature);
        int coff = TLVHelper.VALUE_OFFSET + signature.length;
        java.util.ArrayList<byte[]> certs = new java.util.ArrayList<byte[]>();
        // Every record after the signature must be a certificate, and any other tag throws.
        // Certificates are collected even under the surrogate tag.
        while (coff < att.length) {
            byte[] cert = TLVWriter.expect(att, coff, Registry.Tag_Attestation_Cert);
            certs.add(cert);
            coff += TLVHelper.VALUE_OFFSET + cert.length;
        }
        // When no certificates are found the field is null, which encode also treats as none.
        certificates = certs.isEmpty() ? null : certs.toArray(new byte[0][]);
    }
}
