package com.dream.magic.fido.uaf.protocol;

import java.util.Arrays;

import com.dream.magic.fido.uaf.application.GJson;

public class TrustedFacet {

    private String[] ids;
    private Version version;

    /**
     * Returns a new parsed instance and leaves this one unchanged.
     */
    public TrustedFacet fromJSON(String json) {
        return GJson.gson.fromJson(json, TrustedFacet.class);
    }

    public String[] getIds() {
        return ids;
    }

    public Version getVersion() {
        return version;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    @Override
    public String toString() {
        return "TrustedFacets [version=" + version + ", ids=" + Arrays.toString(ids) + "]";
    }

    /**
     * Checks if the provided {@code facetID} is for this Facet
     *
     * @param facetID The facetID to check with.
     * @return {@code true} if the facetID is in the list of IDs, {@code false}
     * otherwise
     */
    public boolean verifyFacetID(String facetID) {
        // ids must be set and hold no null entries. Matching is exact and case-sensitive, and an
        // empty list never matches.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(facetID)) {
                return true;
            }
        }
        return false;
    }

}
