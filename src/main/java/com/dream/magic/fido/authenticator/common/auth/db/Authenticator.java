/*
 * Carries one authenticator's record as plain mutable fields: its AAID bytes, index, attestation
 * key, wrap key, registration counter, a set of short-coded capability values and two attestation
 * flags. Each setter stores its argument directly and each getter returns the stored value, so
 * byte arrays are shared with whoever set or read them rather than copied. toString joins every
 * field into one line, with arrays going through Arrays.toString.
 */
package com.dream.magic.fido.authenticator.common.auth.db;

import java.util.Arrays;

public class Authenticator {
    /**
     * Every array field starts null, and Arrays.toString prints a null array as the text null, so
     * printing a partly filled instance does not throw.
     */
    private byte[] AAID;
    /**
     * Stored as a signed byte, so values above 127 read back negative; the same holds for
     * maxKeyHandles.
     */
    private byte authenticatorIndex;
    private byte[] attestPrivKey;
    private byte[] wrapKey;
    /**
     * The class never changes this counter itself; it only moves through setRegCounter.
     */
    private int regCounter;
    private short authenticatorVersion;
    private short authenticatorType;
    private byte maxKeyHandles;
    /**
     * Kept as an int while the neighbouring capability codes are shorts, so it can hold values
     * wider than 16 bits.
     */
    private int userVerification;
    private short keyProtection;
    private short matcherProtection;
    private short TCDisplay;
    private short authenticationAlg;
    /**
     * The accessors spell this property publicKeyAlgandEncoding with a lowercase "and", so
     * bean-style lookup by the field name publicKeyAlgAndEncoding will not find them.
     */
    private short publicKeyAlgAndEncoding;
    private byte[] contentType;
    private boolean attestationFull;
    private boolean attestationSurrogate;
    
    /**
     * With all-caps accessors such as getAAID and setAAID, bean introspection sees a property
     * named AAID; the TCDisplay accessors behave the same way.
     */
    public byte[] getAAID() {
        return this.AAID;
    }
    
    public byte[] getAttestPrivKey() {
        return this.attestPrivKey;
    }
    
    public short getAuthenticationAlg() {
        return this.authenticationAlg;
    }
    
    public byte getAuthenticatorIndex() {
        return this.authenticatorIndex;
    }
    
    public short getAuthenticatorType() {
        return this.authenticatorType;
    }
    
    public short getAuthenticatorVersion() {
        return this.authenticatorVersion;
    }
    
    public byte[] getContentType() {
        return this.contentType;
    }
    
    public short getKeyProtection() {
        return this.keyProtection;
    }
    
    public short getMatcherProtection() {
        return this.matcherProtection;
    }
    
    public byte getMaxKeyHandles() {
        return this.maxKeyHandles;
    }
    
    public short getPublicKeyAlgandEncoding() {
        return this.publicKeyAlgAndEncoding;
    }
    
    public int getRegCounter() {
        return this.regCounter;
    }
    
    public short getTCDisplay() {
        return this.TCDisplay;
    }
    
    public int getUserVerification() {
        return this.userVerification;
    }
    
    public byte[] getWrapKey() {
        return this.wrapKey;
    }
    
    /**
     * The two attestation flags are independent booleans, and nothing here stops both from being
     * true or both from being false.
     */
    public boolean isAttestationFull() {
        return this.attestationFull;
    }
    
    public boolean isAttestationSurrogate() {
        return this.attestationSurrogate;
    }
    
    public void setAAID(byte[] aaid) {
        this.AAID = aaid;
    }
    
    public void setAttestPrivKey(byte[] attestPrivKey) {
        this.attestPrivKey = attestPrivKey;
    }
    
    public void setAttestationFull(boolean attestationFull) {
        this.attestationFull = attestationFull;
    }
    
    public void setAttestationSurrogate(boolean attestationSurrogate) {
        this.attestationSurrogate = attestationSurrogate;
    }
    
    public void setAuthenticationAlg(short authenticationAlg) {
        this.authenticationAlg = authenticationAlg;
    }
    
    public void setAuthenticatorIndex(byte authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }
    
    public void setAuthenticatorType(short authenticatorType) {
        this.authenticatorType = authenticatorType;
    }
    
    public void setAuthenticatorVersion(short authenticatorVersion) {
        this.authenticatorVersion = authenticatorVersion;
    }
    
    public void setContentType(byte[] contentType) {
        this.contentType = contentType;
    }
    
    public void setKeyProtection(short keyProtection) {
        this.keyProtection = keyProtection;
    }
    
    public void setMatcherProtection(short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }
    
    public void setMaxKeyHandles(byte maxKeyHandles) {
        this.maxKeyHandles = maxKeyHandles;
    }
    
    public void setPublicKeyAlgandEncoding(short publicKeyAlgAndEncoding) {
        this.publicKeyAlgAndEncoding = publicKeyAlgAndEncoding;
    }
    
    public void setRegCounter(int regCounter) {
        this.regCounter = regCounter;
    }
    
    public void setTCDisplay(short tcDisplay) {
        this.TCDisplay = tcDisplay;
    }
    
    public void setUserVerification(int userVerification) {
        this.userVerification = userVerification;
    }
    
    public void setWrapKey(byte[] wrapKey) {
        this.wrapKey = wrapKey;
    }
    
    /**
     * Lists every field in declaration order, with arrays shown as signed decimal byte values;
     * equals is not overridden, so two instances that print identically still compare by identity.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Authenticator [AAID=");
        builder.append(Arrays.toString(this.AAID));
        builder.append(", authenticatorIndex=");
        builder.append(this.authenticatorIndex);
        builder.append(", attestPrivKey=");
        builder.append(Arrays.toString(this.attestPrivKey));
        builder.append(", wrapKey=");
        builder.append(Arrays.toString(this.wrapKey));
        builder.append(", regCounter=");
        builder.append(this.regCounter);
        builder.append(", authenticatorVersion=");
        builder.append(this.authenticatorVersion);
        builder.append(", authenticatorType=");
        builder.append(this.authenticatorType);
        builder.append(", maxKeyHandles=");
        builder.append(this.maxKeyHandles);
        builder.append(", userVerification=");
        builder.append(this.userVerification);
        builder.append(", keyProtection=");
        builder.append(this.keyProtection);
        builder.append(", matcherProtection=");
        builder.append(this.matcherProtection);
        builder.append(", TCDisplay=");
        builder.append(this.TCDisplay);
        builder.append(", authenticationAlg=");
        builder.append(this.authenticationAlg);
        builder.append(", publicKeyAlgAndEncoding=");
        builder.append(this.publicKeyAlgAndEncoding);
        builder.append(", contentType=");
        builder.append(Arrays.toString(this.contentType));
        builder.append(", attestationFull=");
        builder.append(this.attestationFull);
        builder.append(", attestationSurrogate=");
        builder.append(this.attestationSurrogate);
        builder.append("]");
        return builder.toString();
    }
}
