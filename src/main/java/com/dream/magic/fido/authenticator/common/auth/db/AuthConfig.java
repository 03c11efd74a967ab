/*
 * Holds one configuration record as plain mutable fields: a user-verify setting, a token's
 * creation time and lifetime, a passcode and a token value, with a toString for logging. The
 * userVerify, tokenLifeTime and passCode fields line up by name with the three columns
 * DefaultConfigSql writes into configtble.
 */
package com.dream.magic.fido.authenticator.common.auth.db;

import java.util.Arrays;

public class AuthConfig {
    private int userVerify;
    private long tokenCreationTime;
    private int tokenLifeTime;
    /**
     * In the row DefaultConfigSql builds, the passcode column holds a 32-byte SHA-256 digest
     * rather than the digit string itself; the setter and getter store and hand out this array by
     * reference.
     */
    private byte[] passCode;
    private byte[] tokenValue;

    public byte[] getPassCode() {
        return this.passCode;
    }

    public long getTokenCreationTime() {
        return this.tokenCreationTime;
    }

    public int getTokenLifeTime() {
        return this.tokenLifeTime;
    }

    public byte[] getTokenValue() {
        return this.tokenValue;
    }

    public int getUserVerify() {
        return this.userVerify;
    }

    public void setPassCode(byte[] passCode) {
        this.passCode = passCode;
    }

    public void setTokenCreationTime(long tokenCreationTime) {
        this.tokenCreationTime = tokenCreationTime;
    }

    public void setTokenLifeTime(int tokenLifeTime) {
        this.tokenLifeTime = tokenLifeTime;
    }

    public void setTokenValue(byte[] tokenValue) {
        this.tokenValue = tokenValue;
    }

    public void setUserVerify(int userVerify) {
        this.userVerify = userVerify;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AuthConfig [userVerify=");
        builder.append(this.userVerify);
        builder.append(", tokenLifeTime=");
        builder.append(this.tokenLifeTime);
        builder.append(", passCode=");
        builder.append(Arrays.toString(this.passCode));
        builder.append(", tokenCreationTime=");
        builder.append(this.tokenCreationTime);
        builder.append(", tokenValue=");
        builder.append(Arrays.toString(this.tokenValue));
        builder.append("]");
        return builder.toString();
    }
}
