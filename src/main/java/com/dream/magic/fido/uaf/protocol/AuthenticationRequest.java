/*
 * Models a UAF authentication request (header, challenge, policy, transactions) whose JSON form is
 * a one-element array. toJSON wraps this object in an array, and fromJSON copies the fields of the
 * first array element into this object. validate checks the header, then the challenge, then the
 * policy.
 */
package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.application.GJson;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.auth.crypto.CryptoHelper;
import com.dream.magic.fido.uaf.exception.InvalidException;
import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.dream.magic.fido.uaf.util.ObjectCheck;

public class AuthenticationRequest implements UAFObject {

    private String challenge;
    private OperationHeader header;
    private Policy policy;
    private Transaction[] transaction;
    private final int challengeMaxSize = 64;
    private final int challengeMinSize = 8;

    /**
     * Leaves header null, so setAppID throws until setHeader or fromJSON supplies one.
     */
    public AuthenticationRequest() {
    }

    public AuthenticationRequest(int versionMajor, int versionMinor) {
        header = new OperationHeader();
        header.setVersion(versionMajor, versionMinor);
        header.setOp("Auth");
    }

    @Override
    public void fromJSON(String message) {
        // Only the first array element is used; later elements are ignored, and an empty array
        // throws ArrayIndexOutOfBoundsException.
        AuthenticationRequest[] aa = GJson.gson.fromJson(message, AuthenticationRequest[].class);
        AuthenticationRequest arq = aa[0];
        header = arq.getHeader();
        challenge = arq.getChallenge();
        transaction = arq.getTransaction();
        policy = arq.getPolicy();
    }

    public String getChallenge() {
        return challenge;
    }

    public OperationHeader getHeader() {
        return header;
    }

    public Policy getPolicy() {
        return policy;
    }

    public Transaction[] getTransaction() {
        return transaction;
    }

    public void setAppID(String appID) {
        header.setAppID(appID);
    }

    /**
     * A null argument produces a fresh 32-byte random challenge. 32 bytes encode to 43 Base64URL
     * characters (44 with padding), inside the 8 and 64 limits that validate passes to
     * ObjectCheck.
     */
    public void setChallenge(byte[] challenge) {
        if (challenge == null) {
            byte[] b = new byte[32];
            try {
                CryptoHelper.generateRandom(b);
            } catch (AuthException ex) {
                ex.printStackTrace();
            }
            this.challenge = Base64URLHelper.encodeToString(b);
        } else {
            this.challenge = Base64URLHelper.encodeToString(challenge);
        }
    }

    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public void setTransaction(Transaction[] transactions) {
        this.transaction = transactions;
    }

    @Override
    public String toJSON() {
        AuthenticationRequest[] arqa = {this};
        return GJson.gson.toJson(arqa);
    }

    @Override
    public void validate() throws InvalidException {
        ObjectCheck on = new ObjectCheck(this.getClass().getName());

        on.setObject(header);
        on.nullCheck();
        header.validate();

        // The challenge must be non-null, non-empty, within the size limits and valid Base64URL.
        on.setObject(challenge);
        on.nullCheck();
        on.emptyCheck();
        on.bufferMaxCheck(challengeMaxSize);
        on.bufferMinCheck(challengeMinSize);
        on.checkBase64URL();

        // A missing policy fails with InvalidException -9.
        if (policy != null) {
            policy.validate();
        } else {
            throw new InvalidException(-9, this.getClass().getName());
        }
    }
}
