/*
 * Describes one authenticator as reported by the ASM, read and written through the shared GJson
 * instance. Most fields are boxed, so a key absent from the JSON stays null; the int getters turn
 * that null into 0. Policy.findMatches copies an instance through toJSON and sets keyIDs on the
 * copy, leaving the original untouched.
 */
package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.application.GJson;
import com.dream.magic.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;

/**
 * 클라이언트가 ASM 의 GetInfo 응답으로 받는 인증장치 정보 (ASM AuthenticatorInfo 와 같은 JSON) 와 선택된 keyID 들
 */
public class AuthenticatorInfo {

    private Short authenticatorIndex;
    private Version[] asmVersions;
    private Boolean isUserEnrolled;
    private Boolean hasSettings;
    private String aaid;
    private String assertionScheme;
    private Short authenticationAlgorithm;
    private Short[] attestationTypes;
    private Integer userVerification;
    private Short keyProtection;
    private Short matcherProtection;
    private Integer attachmentHint;
    private Boolean isSecondFactorOnly;
    private Boolean isRoamingAuthenticator;
    private String[] supportedExtensionIDs;
    private Short tcDisplay;
    private String tcDisplayContentType;
    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
    private String title;
    private String description;
    private String icon;
    private String[] keyIDs;

    public Short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public String getAAID() {
        return aaid;
    }

    public void setAAID(String aaid) {
        this.aaid = aaid;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public Short getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public Short[] getAttestationTypes() {
        return attestationTypes;
    }

    /**
     * Null maps to 0, and with 0 every bitwise test in MatchCriteria.matches fails, so an
     * authenticator that reports no userVerification cannot satisfy a criterion on it.
     */
    public int getUserVerification() {
        return userVerification == null ? 0 : userVerification;
    }

    public void setUserVerification(int userVerification) {
        this.userVerification = userVerification;
    }

    public int getKeyProtection() {
        return keyProtection == null ? 0 : keyProtection;
    }

    public int getMatcherProtection() {
        return matcherProtection == null ? 0 : matcherProtection;
    }

    public int getAttachmentHint() {
        return attachmentHint == null ? 0 : attachmentHint;
    }

    public int getTcDisplay() {
        return tcDisplay == null ? 0 : tcDisplay;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String[] getKeyID() {
        return keyIDs;
    }

    public void setKeyID(String[] keyIDs) {
        this.keyIDs = keyIDs;
    }

    /**
     * Serializes every field, keyIDs included, with the shared Gson instance; Policy relies on
     * this round trip to make its copies.
     */
    public String toJSON() {
        return GJson.gson.toJson(this);
    }
}
