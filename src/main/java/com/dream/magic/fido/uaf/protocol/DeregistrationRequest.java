/*
 * Parses and validates a deregistration request that arrives as a JSON array, keeping only the
 * first element's header and authenticator list. toJSON wraps the object back into a one-element
 * array.
 */
package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.application.GJson;
import com.dream.magic.fido.uaf.exception.InvalidException;
import com.dream.magic.fido.uaf.util.ObjectCheck;

/**
 * UAF 등록 해제 요청. JSON 은 배열이며 첫 요소만 읽는다.
 */
public class DeregistrationRequest implements UAFObject {

    private OperationHeader header;
    private DeregisterAuthenticator[] authenticators;

    @Override
    public void fromJSON(String message) {
        // An empty array throws ArrayIndexOutOfBoundsException here, and a null result from Gson
        // makes the indexing throw NullPointerException.
        DeregistrationRequest r = GJson.gson.fromJson(message, DeregistrationRequest[].class)[0];
        header = r.header;
        authenticators = r.authenticators;
    }

    public OperationHeader getHeader() {
        return header;
    }

    public DeregisterAuthenticator[] getAuthenticators() {
        return authenticators;
    }

    @Override
    public String toJSON() {
        return GJson.gson.toJson(new DeregistrationRequest[]{this});
    }

    @Override
    public void validate() throws InvalidException {
        ObjectCheck on = new ObjectCheck(getClass().getName());
        on.setObject(header);
        on.nullCheck();
        header.validate();
        on.setObject(authenticators);
        on.nullCheck();
        // An empty list fails with code -8 (Invalid array length); the entries themselves are not
        // checked.
        if (authenticators.length == 0) {
            throw new InvalidException(-8, getClass().getName());
        }
    }
}
