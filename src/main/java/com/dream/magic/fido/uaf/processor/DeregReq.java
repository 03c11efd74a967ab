/*
 * Holds a deregistration request parsed from JSON. parseMessage fills and validates it, wrapping
 * any failure as UAFException code 1400, and process then returns the request's authenticator
 * list. getDeregReq and getDeregistrationRequest return the same object.
 */
package com.dream.magic.fido.uaf.processor;

import com.dream.magic.fido.uaf.exception.UAFException;
import com.dream.magic.fido.uaf.protocol.DeregisterAuthenticator;
import com.dream.magic.fido.uaf.protocol.DeregistrationRequest;

public class DeregReq {

    private DeregistrationRequest deregReq;

    public DeregReq() {
        deregReq = new DeregistrationRequest();
    }

    public String getAppID() {
        return deregReq.getHeader().getAppID();
    }

    public DeregistrationRequest getDeregReq() {
        return deregReq;
    }

    public DeregisterAuthenticator[] getDeregisterAuthenticators() {
        return deregReq.getAuthenticators();
    }

    public DeregistrationRequest getDeregistrationRequest() {
        return deregReq;
    }

    public void parseMessage(String msg) throws UAFException {
        try {
            deregReq.fromJSON(msg);
        } catch (Exception ex) {
            throw new UAFException(1400, ex.getMessage());
        }

        try {
            deregReq.validate();
        } catch (Exception ex) {
            throw new UAFException(1400, ex.getMessage());
        }
    }

    /**
     * Adds no checks beyond what parseMessage already did.
     */
    public DeregisterAuthenticator[] process() {

        return deregReq.getAuthenticators();
    }
}
