/*
 * Answers GetInfo by checking the command, reading every authenticator from the authenticator DB
 * and copying each into an AuthenticatorInfo2 for the response. API version 1 is set first, so
 * even the invalid-command reply carries it. The result is the encoded response, or null when
 * reading or encoding throws.
 */
package com.dream.magic.fido.authenticator.auth.api;

import android.content.Context;

import com.dream.magic.fido.authenticator.common.auth.command.AuthenticatorInfo2;
import com.dream.magic.fido.authenticator.common.auth.command.GetInfoCmd;
import com.dream.magic.fido.authenticator.common.auth.command.GetInfoCmdResp;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.db.Authenticator;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;

/**
 * 인증장치의 GetInfo 명령: 설치된 인증장치들의 정보를 GetInfoCmdResp TLV 로 돌려준다.
 */
public class AuthGetInfo {

    private static final String TAG = AuthGetInfo.class.getSimpleName();

    public static byte[] process(Context context, byte[] getInfoCmd) {
        GetInfoCmdResp resp = new GetInfoCmdResp();
        resp.setAPIVersion((byte) 1);
        try {
            if (!GetInfoCmd.isValid(getInfoCmd)) {
                // An invalid command still yields an encoded response, with status 1 and no
                // authenticator list.
                resp.setStatusCode((short) 1);
                return resp.encode();
            }
            Authenticator[] auths = AuthDBHelper.getInstance(context).getAllAuthenticators();
            // A null array from the DB gives a zero-length info array, so the response reports
            // success with an empty list.
            AuthenticatorInfo2[] infos = new AuthenticatorInfo2[auths == null ? 0 : auths.length];
            for (int i = 0; i < infos.length; i++) {
                Authenticator a = auths[i];
                AuthenticatorInfo2 info = new AuthenticatorInfo2();
                info.setAuthenticatorIndex(a.getAuthenticatorIndex());
                info.setAaid(a.getAAID());
                info.setAuthenticatorType(a.getAuthenticatorType());
                info.setMaxKeyHandles(a.getMaxKeyHandles());
                info.setUserVerification(a.getUserVerification());
                info.setKeyProtection(a.getKeyProtection());
                info.setMatcherProtection(a.getMatcherProtection());
                info.setTransactionConfirmationDisplay(a.getTCDisplay());
                info.setAuthenticationAlg(a.getAuthenticationAlg());
                // Every entry reports the same assertion scheme, whatever is stored for the
                // authenticator.
                info.setAssertionScheme("UAFV1TLV".getBytes());
                // The full-attestation flag selects 15879, the value the installer's metadata
                // lists under attestationTypes; otherwise 15880 is sent. Each is wrapped in a
                // one-element array.
                info.setAttestationType(a.isAttestationFull() ? new Short[]{15879} : new Short[]{15880});
                infos[i] = info;
            }
            // Status is set only after all entries are built, so an exception in the loop returns
            // null rather than a partial list.
            resp.setStatusCode((short) 0);
            resp.setAuthenticatorInfo(infos);
            return resp.encode();
        } catch (Exception e) {
            FidoLog.error(TAG, "GetInfo 처리 실패 : " + e);
            return null;
        }
    }
}
