package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.application.GJson;
import com.dream.magic.fido.uaf.exception.UAFException;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

public class TrustedFacets {

    private TrustedFacet[] trustedFacets;

    /**
     * Static, unlike TrustedFacet.fromJSON, but both return a new instance.
     */
    public static TrustedFacets fromJSON(String json) throws UAFException {
        try {
            return GJson.gson.fromJson(json, TrustedFacets.class);
        } catch (JsonSyntaxException e) {
            throw new UAFException(-1);
        }
    }

    public TrustedFacet[] getTrustedFacets() {
        return trustedFacets;
    }

    public void setTrustedFacets(TrustedFacet[] trustedFacets) {
        this.trustedFacets = trustedFacets;
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    @Override
    public String toString() {
        return "TrustedFacets [trustedFacets=" + Arrays.toString(trustedFacets)
                + "]";
    }

    /**
     * Checks if the provided {@code facetID} is included in the FacetList
     *
     * @param facetID The facetID to check with.
     * @return {@code true} if the facetID is included in this, {@code false}
     * otherwise
     */
    public boolean verifyFacetID(String facetID) {
        // trustedFacets must be set. The search stops at the first facet that lists the ID, and an
        // empty array yields false.
        int length = trustedFacets.length;
        for (int i = 0; i < length; i++) {
            if (trustedFacets[i].verifyFacetID(facetID)) {
                return true;
            }
        }
        return false;
    }

}
