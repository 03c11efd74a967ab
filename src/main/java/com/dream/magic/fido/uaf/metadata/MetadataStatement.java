/*
 * Holds an authenticator metadata statement parsed by Gson, which fills the private fields by
 * matching their names to JSON keys. The values are exposed only through getters; no Java code
 * assigns them after parsing.
 */
package com.dream.magic.fido.uaf.metadata;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * FIDO UAF 인증장치 Metadata Statement (JSON 필드명 그대로)
 */
public class MetadataStatement {

    private String aaid;
    private short authenticatorVersion;
    private short authenticationAlgorithm;
    private short publicKeyAlgAndEncoding;
    private short[] attestationTypes;
    private short keyProtection;
    private short matcherProtection;
    private int attachmentHint;
    private short tcDisplay;
    private String tcDisplayContentType;
    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
    private String icon;

    /**
     * Only JSON syntax errors are rewrapped as a plain Exception; null or empty input makes Gson
     * return null instead of throwing, so callers can get null back. Keys missing from the JSON
     * leave primitive fields at zero and strings and arrays null.
     */
    public static MetadataStatement fromJSON(String json) throws Exception {
        try {
            return new Gson().fromJson(json, MetadataStatement.class);
        } catch (JsonSyntaxException e) {
            throw new Exception("JSON 문자열에 오류가 있음");
        }
    }

    public String getAaid() {
        return aaid;
    }

    public short getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    public short getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public short getPublicKeyAlgAndEncoding() {
        return publicKeyAlgAndEncoding;
    }

    public short[] getAttestationTypes() {
        return attestationTypes;
    }

    public short getKeyProtection() {
        return keyProtection;
    }

    public short getMatcherProtection() {
        return matcherProtection;
    }

    public int getAttachmentHint() {
        return attachmentHint;
    }

    public short getTcDisplay() {
        return tcDisplay;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    public String getIcon() {
        return icon;
    }
}
