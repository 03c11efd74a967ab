/*
 * Holds one criterion from a policy and tests an AuthenticatorInfo against it. Each null field is
 * skipped, so a criterion with every field null matches any authenticator; each field that is set
 * must pass for matches to return true. keyIDs is never compared here.
 */
package com.dream.magic.fido.uaf.protocol;

import java.util.Arrays;

/**
 * 정책(Policy)의 인증장치 조건. 설정된 조건만 비교한다.
 */
public class MatchCriteria {

    private String[] aaid;
    private String[] vendorID;
    private String[] keyIDs;
    private Long userVerification;
    private Integer keyProtection;
    private Integer matcherProtection;
    private Long attachmentHint;
    private Integer tcDisplay;
    private Short[] authenticationAlgorithms;
    private String[] assertionSchemes;
    private Short[] attestationTypes;

    public String[] getAaid() {
        return aaid;
    }

    public String[] getKeyIDs() {
        return keyIDs;
    }

    public boolean matches(AuthenticatorInfo ai) {
        if (aaid != null && !Arrays.asList(aaid).contains(ai.getAAID())) {
            return false;
        }
        // The vendor is the part of the aaid before the first '#', so "ABCD#0001" has vendor
        // "ABCD"; a null aaid fails.
        if (vendorID != null && (ai.getAAID() == null || !Arrays.asList(vendorID).contains(ai.getAAID().split("#")[0]))) {
            return false;
        }
        // Bit fields match when they share at least one set bit: a criterion of 0x2 against an
        // authenticator reporting 0x6 gives 0x2 and passes, while against 0x4 it gives 0 and
        // fails.
        if (userVerification != null && (userVerification & ai.getUserVerification()) == 0) {
            return false;
        }
        if (keyProtection != null && (keyProtection & ai.getKeyProtection()) == 0) {
            return false;
        }
        if (matcherProtection != null && (matcherProtection & ai.getMatcherProtection()) == 0) {
            return false;
        }
        if (attachmentHint != null && (attachmentHint & ai.getAttachmentHint()) == 0) {
            return false;
        }
        if (tcDisplay != null && (tcDisplay & ai.getTcDisplay()) == 0) {
            return false;
        }
        if (authenticationAlgorithms != null && !Arrays.asList(authenticationAlgorithms).contains(ai.getAuthenticationAlgorithm())) {
            return false;
        }
        if (assertionSchemes != null && !Arrays.asList(assertionSchemes).contains(ai.getAssertionScheme())) {
            return false;
        }
        // Passes when any one of the authenticator's attestation types is listed; an authenticator
        // reporting no types fails.
        if (attestationTypes != null) {
            if (ai.getAttestationTypes() == null) {
                return false;
            }
            boolean found = false;
            for (Short t : ai.getAttestationTypes()) {
                found |= Arrays.asList(attestationTypes).contains(t);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
