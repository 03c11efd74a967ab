/*
 * Parses a registration request from a JSON array, keeping only the first element, and checks its
 * fields in a fixed order. toJSON wraps the object back into a one-element array.
 */
package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.application.GJson;
import com.dream.magic.fido.uaf.exception.InvalidException;
import com.dream.magic.fido.uaf.util.ObjectCheck;

/**
 * UAF 등록 요청. JSON 은 배열이며 첫 요소만 읽는다.
 */
public class RegistrationRequest implements UAFObject {

    private OperationHeader header;
    private String challenge;
    private String username;
    private Policy policy;

    @Override
    public void fromJSON(String message) {
        // An empty array or a null parse result throws here rather than in validate.
        RegistrationRequest r = GJson.gson.fromJson(message, RegistrationRequest[].class)[0];
        header = r.header;
        challenge = r.challenge;
        username = r.username;
        policy = r.policy;
    }

    public OperationHeader getHeader() {
        return header;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getUsername() {
        return username;
    }

    public Policy getPolicy() {
        return policy;
    }

    @Override
    public String toJSON() {
        return GJson.gson.toJson(new RegistrationRequest[]{this});
    }

    @Override
    public void validate() throws InvalidException {
        ObjectCheck on = new ObjectCheck(getClass().getName());
        on.setObject(header);
        on.nullCheck();
        header.validate();
        // header.validate accepts all three operations, so this narrows it to Reg.
        if (!"Reg".equals(header.getOp())) {
            throw new InvalidException(-10, getClass().getName());
        }
        on.setObject(challenge);
        on.nullCheck();
        on.emptyCheck();
        // The length checks come before the format check, so a 100-character challenge is measured
        // against the 8 to 64 range before its base64url form is looked at.
        on.bufferMaxCheck(64);
        on.bufferMinCheck(8);
        on.checkBase64URL();
        on.setObject(username);
        on.nullCheck();
        on.emptyCheck();
        on.bufferMaxCheck(128);
        on.setObject(policy);
        on.nullCheck();
        policy.validate();
    }
}
