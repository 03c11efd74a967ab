package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.application.GJson;
import com.dream.magic.fido.uaf.exception.InvalidException;

import java.util.ArrayList;

/**
 * UAF 정책: accepted 는 조건 묶음들의 목록(한 묶음의 조건을 모두 만족해야 함), disallowed 는 제외 조건이다.
 */
public class Policy {

    private MatchCriteria[][] accepted;
    private MatchCriteria[] disallowed;

    public MatchCriteria[][] getAccepted() {
        return accepted;
    }

    public MatchCriteria[] getDisallowed() {
        return disallowed;
    }

    public boolean isEmpty() {
        return (accepted == null || accepted.length == 0) && (disallowed == null || disallowed.length == 0);
    }

    public boolean isDisallowed(AuthenticatorInfo ai) {
        if (disallowed != null) {
            for (MatchCriteria mc : disallowed) {
                if (mc.matches(ai)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** aaid 를 가리키는 disallowed 조건의 keyIDs (없으면 null) */
    public String[] getKeyIDForAAID(String aaid) {
        if (disallowed != null) {
            for (MatchCriteria mc : disallowed) {
                if (mc.getKeyIDs() != null && mc.getAaid() != null) {
                    for (String a : mc.getAaid()) {
                        if (a.equals(aaid)) {
                            return mc.getKeyIDs();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * accepted 의 묶음마다, 각 조건에 맞는 (disallowed 가 아닌) 인증장치를 하나씩 고른다. 모든 조건을 채운 묶음만
     * 결과에 들어간다. 조건에 keyIDs 가 있으면 고른 인증장치의 사본에 그 keyID 를 설정한다.
     */
    public AuthenticatorInfo[][] findMatches(AuthenticatorInfo[] authInfos) {
        ArrayList<AuthenticatorInfo[]> result = new ArrayList<AuthenticatorInfo[]>();
        if (accepted == null || authInfos == null) {
            return new AuthenticatorInfo[0][];
        }
        for (MatchCriteria[] set : accepted) {
            AuthenticatorInfo[] picked = new AuthenticatorInfo[set.length];
            boolean complete = true;
            for (int i = 0; i < set.length && complete; i++) {
                for (AuthenticatorInfo ai : authInfos) {
                    if (set[i].matches(ai) && !isDisallowed(ai)) {
                        if (set[i].getKeyIDs() != null) {
                            // a copy, so that another set that picks the same authenticator keeps its own keyIDs
                            ai = GJson.gson.fromJson(ai.toJSON(), AuthenticatorInfo.class);
                            ai.setKeyID(set[i].getKeyIDs());
                        }
                        picked[i] = ai;
                        break;
                    }
                }
                complete = picked[i] != null;
            }
            if (complete) {
                result.add(picked);
            }
        }
        return result.toArray(new AuthenticatorInfo[0][]);
    }

    public void validate() throws InvalidException {
        if (accepted == null) {
            throw new InvalidException(-13, getClass().getName());
        }
    }
}
