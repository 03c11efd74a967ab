/*
 * Collects the app ID, challenge, facet ID and channel binding through setters and renders them
 * together as one encoded string.
 */
package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.application.GJson;
import com.dream.magic.fido.uaf.util.Base64URLHelper;

/**
 * FinalChallengeParams (appID, challenge, facetID, channelBinding). toJSON 은 그 JSON 의 base64url 이다.
 */
public class FinalChallengeParams {

    private String appID;
    private String challenge;
    private String facetID;
    private ChannelBinding channelBinding;

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setFacetID(String facetID) {
        this.facetID = facetID;
    }

    public void setChannelBinding(ChannelBinding channelBinding) {
        this.channelBinding = channelBinding;
    }

    public String toJSON() {
        // Serializes to JSON, takes its bytes in the platform default charset and encodes them as
        // unpadded base64url, so the result is not JSON text despite the method name.
        return Base64URLHelper.encodeToString(GJson.gson.toJson(this).getBytes());
    }
}
