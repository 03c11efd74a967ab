/*
 * Handles a registration request in steps that must run in order. parseMessage fills and validates
 * a RegistrationRequest and must come before setAuthenticatorInfos, which reads the request's
 * policy. setAuthenticatorInfos records the local authenticators and splits off the disallowed
 * ones. setTrustedFacets must come before process for the facet check to apply. process matches
 * the authenticators against the policy, checks the caller's facet, and stores the final challenge
 * parameters JSON in fcp.
 */
package com.dream.magic.fido.uaf.processor;

import com.dream.magic.fido.uaf.exception.UAFException;
import com.dream.magic.fido.uaf.protocol.AuthenticatorInfo;
import com.dream.magic.fido.uaf.protocol.ChannelBinding;
import com.dream.magic.fido.uaf.protocol.FinalChallengeParams;
import com.dream.magic.fido.uaf.protocol.Policy;
import com.dream.magic.fido.uaf.protocol.RegistrationRequest;
import com.dream.magic.fido.uaf.protocol.TrustedFacets;

import java.util.ArrayList;

public class RegReq {

    private RegistrationRequest regReq;
    /**
     * Final challenge parameters JSON; null until a process call completes.
     */
    private String fcp;
    private AuthenticatorInfo[] authInfos;
    private TrustedFacets trustedFacets;
    private boolean trustedFacetsUnreadable;
    /**
     * Disallowed authenticators for which the policy supplies a key ID. It stays null when there
     * are none and is never cleared, so repeated setAuthenticatorInfos calls append to it.
     */
    private ArrayList<AuthenticatorInfo> noAcceptedList;

    public RegReq() {
        noAcceptedList = null;
        regReq = new RegistrationRequest();
    }

    public String getAppID() {
        return regReq.getHeader().getAppID();
    }

    public String getChallenge() {
        return regReq.getChallenge();
    }

    public String getFinalChallengeParams() {
        return fcp;
    }

    public ArrayList<AuthenticatorInfo> getNoAcceptedList() {
        return noAcceptedList;
    }

    public String getOperation() {
        return regReq.getHeader().getOp();
    }

    public Policy getPolicy() {
        return regReq.getPolicy();
    }

    public RegistrationRequest getRegisterRequest() {
        return regReq;
    }

    public void parseMessage(String msg) throws UAFException {
        try {
            regReq.fromJSON(msg);
        } catch (Exception ex) {
            throw new UAFException(1400, ex.getMessage());
        }

        try {
            regReq.validate();
        } catch (Exception ex) {
            throw new UAFException(1400, ex.getMessage());
        }
    }

    public AuthenticatorInfo[][] process(String facetID, String channelBinding)
            throws UAFException {
        // Matches are computed before the facet checks but are returned only if those checks pass.
        AuthenticatorInfo[][] acceptable = regReq.getPolicy().findMatches(authInfos);

        if (trustedFacetsUnreadable) {
            throw new UAFException(-14);
        }

        if (trustedFacets != null) {
            if (!trustedFacets.verifyFacetID(facetID)) {
                throw new UAFException(-14);
            }
        }

        ChannelBinding cb = new ChannelBinding();
        if (channelBinding != null) {
            cb.fromJSON(channelBinding);
        }

        FinalChallengeParams fc = new FinalChallengeParams();
        String appID = regReq.getHeader().getAppID();
        // An empty or missing AppID falls back to facetID, as in the authentication path.
        if ((appID == null) || appID.isEmpty()) {
            fc.setAppID(facetID);
        } else {
            fc.setAppID(appID);
        }

        fc.setChallenge(regReq.getChallenge());
        fc.setFacetID(facetID);
        fc.setChannelBinding(cb);
        fcp = fc.toJSON();

        return acceptable;
    }

    /**
     * Keeps a reference to the caller's array and changes its entries: every disallowed
     * authenticator has its key ID overwritten with whatever the policy maps for its AAID,
     * possibly null. A null array throws NullPointerException at the length read.
     */
    public void setAuthenticatorInfos(AuthenticatorInfo[] authInfos) {
        int i = 0;
        this.authInfos = new AuthenticatorInfo[authInfos.length];
        this.authInfos = authInfos;

        // Disallowed authenticators that already have a key ID for their AAID end up in noAcceptedList
        Policy policy = regReq.getPolicy();
        ArrayList<AuthenticatorInfo> disallowList = null;
        for (AuthenticatorInfo ai : this.authInfos) {
            if (policy.isDisallowed(ai)) {
                if (disallowList == null) {
                    disallowList = new ArrayList<AuthenticatorInfo>();
                }
                ai.setKeyID(policy.getKeyIDForAAID(ai.getAAID()));
                disallowList.add(ai);
            }
        }

        // This second pass keeps only disallowed entries whose looked-up key ID is non-null. For
        // example, two disallowed authenticators where only one AAID has a key ID leave one entry
        // in noAcceptedList.
        if (disallowList != null) {
            for (i = 0; i < disallowList.size(); i++) {
                AuthenticatorInfo ai = disallowList.get(i);
                if (ai.getKeyID() != null) {
                    if (noAcceptedList == null) {
                        noAcceptedList = new ArrayList<AuthenticatorInfo>();
                    }
                    noAcceptedList.add(ai);
                }
            }
        }
    }

    /**
     * A failed parse of a non-null list makes process throw UAFException -14, while a failed parse
     * of null disables the facet check.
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
