/*
 * Turns an authentication request JSON message into a validated AuthenticationRequest, then works
 * out what that request means for one caller facet. parseMessage must run first: the request
 * starts with no header, and getAppID, getOperation and process all dereference it.
 * setTrustedFacets and setAuthenticatorInfos supply the inputs that process uses. process checks
 * the facet, stores the final challenge parameters JSON in fcp for getFinalChallengeParams, and
 * then returns the authenticators the request's policy accepts.
 */
package com.dream.magic.fido.uaf.processor;

import com.dream.magic.fido.uaf.exception.UAFException;
import com.dream.magic.fido.uaf.protocol.AuthenticationRequest;
import com.dream.magic.fido.uaf.protocol.AuthenticatorInfo;
import com.dream.magic.fido.uaf.protocol.ChannelBinding;
import com.dream.magic.fido.uaf.protocol.FinalChallengeParams;
import com.dream.magic.fido.uaf.protocol.Policy;
import com.dream.magic.fido.uaf.protocol.TrustedFacets;

public class AuthReq {

    /**
     * Empty until parseMessage fills it; its header is null before then.
     */
    private AuthenticationRequest authReq;
    /**
     * JSON of the final challenge parameters; null until process gets past the facet checks.
     */
    private String fcp;
    private AuthenticatorInfo[] authInfos;
    private TrustedFacets trustedFacets;
    /**
     * True only when a non-null trusted facet list failed to parse; process then refuses every
     * facet with code -14.
     */
    private boolean trustedFacetsUnreadable;

    public AuthReq() {
        authReq = new AuthenticationRequest();
        authInfos = null;
    }

    public String getAppID() {
        return authReq.getHeader().getAppID();
    }

    public AuthenticationRequest getAuthReq() {
        return authReq;
    }

    public String getChallenge() {
        return authReq.getChallenge();
    }

    public String getFinalChallengeParams() {
        return fcp;
    }

    public String getOperation() {
        return authReq.getHeader().getOp();
    }

    public Policy getPolicy() {
        return authReq.getPolicy();
    }

    public boolean isPolicyEmpty() {
        return authReq.getPolicy().isEmpty();
    }

    /**
     * Parse and validation failures are both rethrown as UAFException with code 1400 and the
     * cause's message; a validation failure leaves the parsed fields in place.
     */
    public void parseMessage(String msg)
            throws UAFException {

        try {
            authReq.fromJSON(msg);
        } catch (Exception ex) {
            throw new UAFException(1400, ex.getMessage());
        }

        try {
            authReq.validate();
        } catch (Exception ex) {
            throw new UAFException(1400, ex.getMessage());
        }
    }

    public AuthenticatorInfo[][] process(String facetID, String channelBinding)
            throws UAFException {

        if (trustedFacetsUnreadable) {
            throw new UAFException(-14);
        }

        if ((trustedFacets != null) && !trustedFacets.verifyFacetID(facetID)) {
            throw new UAFException(-14);
        }

        ChannelBinding cb = new ChannelBinding();
        if (channelBinding != null) {
            cb.fromJSON(channelBinding);
        }

        FinalChallengeParams fcParams = new FinalChallengeParams();
        String appID = authReq.getHeader().getAppID();
        // The AppID falls back to the facet ID when the request carries none, e.g. an empty AppID
        // with facet "a" puts AppID "a" in the parameters.
        if ((appID == null) || appID.isEmpty()) {
            fcParams.setAppID(facetID);
        } else {
            fcParams.setAppID(appID);
        }

        fcParams.setChallenge(authReq.getChallenge());
        fcParams.setFacetID(facetID);
        fcParams.setChannelBinding(cb);
        fcp = fcParams.toJSON();

        Policy policy = authReq.getPolicy();
        // A policy with no accepted list yields null rather than an empty match array.
        if (policy.getAccepted() == null) {
            return null;
        } else {
            return policy.findMatches(authInfos);
        }
    }

    public void setAuthenticatorInfos(AuthenticatorInfo[] authInfos) {
        this.authInfos = authInfos;
    }

    /**
     * If parsing throws, the unreadable flag is raised only for a non-null list, so a null list
     * that fails to parse leaves process with no facet check at all.
     */
    public void setTrustedFacets(String trustedFacetList) {
        trustedFacetsUnreadable = false;
        try {
            trustedFacets = TrustedFacets.fromJSON(trustedFacetList);
        } catch (UAFException ex) {
            ex.printStackTrace();
            trustedFacets = null;
            trustedFacetsUnreadable = (trustedFacetList != null);
        }
    }
}
