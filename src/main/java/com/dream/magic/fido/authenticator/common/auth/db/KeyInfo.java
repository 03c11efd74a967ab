/*
 * Holds one stored key record as mutable fields: an aaid, a key id, a key-handle access token and
 * a signature counter, with a toString for logging.
 */
package com.dream.magic.fido.authenticator.common.auth.db;

import java.util.Arrays;

public class KeyInfo {
    private byte[] aaid;
    private byte[] keyId;
    /**
     * Shares its name with the first length-prefixed field of the handle that RawKeyHandle
     * encodes; the accessors keep the lowercase-k spelling getkHAccessToken and setkHAccessToken,
     * so their bean-style property name differs from the pattern of the other fields.
     */
    private byte[] kHAccessToken;
    /**
     * A plain int that starts at 0; nothing in this class increments it.
     */
    private int signCounter;

    public byte[] getAAID() {
        return this.aaid;
    }

    public byte[] getKeyId() {
        return this.keyId;
    }

    public int getSignCounter() {
        return this.signCounter;
    }

    public byte[] getkHAccessToken() {
        return this.kHAccessToken;
    }

    public void setAAID(byte[] aaid) {
        this.aaid = aaid;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public void setSignCounter(int signCounter) {
        this.signCounter = signCounter;
    }

    public void setkHAccessToken(byte[] kHAccessToken) {
        this.kHAccessToken = kHAccessToken;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("KeyInfo [AAID=");
        builder.append(Arrays.toString(this.aaid));
        builder.append(", keyId=");
        builder.append(Arrays.toString(this.keyId));
        builder.append(", kHAccessToken=");
        builder.append(Arrays.toString(this.kHAccessToken));
        builder.append(", signCounter=");
        builder.append(this.signCounter);
        builder.append("]");
        return builder.toString();
    }
}
