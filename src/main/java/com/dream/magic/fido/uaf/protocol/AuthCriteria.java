/*
 * Keeps an ordered list of MatchCriteria and serializes it as a bare JSON array of criteria rather
 * than as an object with a field. fromJSON reads that same array form back into a new instance.
 */
package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.application.GJson;

import java.util.ArrayList;

public class AuthCriteria {

    private ArrayList<MatchCriteria> criteria;

    public AuthCriteria() {
        criteria = new ArrayList<MatchCriteria>();
    }

    /**
     * Stores the given list itself, so later changes through either reference are seen by both.
     */
    public AuthCriteria(ArrayList<MatchCriteria> criteria) {
        this.criteria = criteria;
    }

    public AuthCriteria(MatchCriteria[] mca) {
        criteria = new ArrayList<MatchCriteria>();
        int n = mca.length;
        for (int i = 0; i < n; i++) {
            criteria.add(mca[i]);
        }
    }

    public static AuthCriteria fromJSON(String thisAsJSON) {
        MatchCriteria[] mca = GJson.gson.fromJson(thisAsJSON, MatchCriteria[].class);
        AuthCriteria ap = new AuthCriteria(mca);
        return ap;
    }

    public void addMatchCriteria(MatchCriteria mc) {
        criteria.add(mc);
    }

    public ArrayList<MatchCriteria> getAuthCriteria() {
        return criteria;
    }

    public MatchCriteria getMatchCriteria(int i) {
        return criteria.get(i);
    }

    public boolean isEmpty() {
        return criteria.isEmpty();
    }

    /**
     * Removes only the first element equal to mc.
     */
    public void removeAuthPolicy(MatchCriteria mc) {
        criteria.remove(mc);
    }

    public int size() {
        return criteria.size();
    }

    public MatchCriteria[] toArray() {
        return criteria.toArray(new MatchCriteria[criteria.size()]);
    }

    public String toJSON() {
        MatchCriteria[] mca = this.toArray();
        return GJson.gson.toJson(mca);
    }
}
