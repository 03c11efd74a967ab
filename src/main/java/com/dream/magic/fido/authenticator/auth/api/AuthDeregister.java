/*
 * Handles the authenticator's Deregister command. It parses the command, looks up the
 * authenticator by index and the key by AAID and key id, then compares access tokens and deletes
 * the key. The answer is an encoded DeregisterCmdResp, a fixed two-byte reply when the key is
 * absent, or null when anything throws.
 */
package com.dream.magic.fido.authenticator.auth.api;

import android.content.Context;

import com.dream.magic.fido.authenticator.common.auth.command.DeregisterCmd;
import com.dream.magic.fido.authenticator.common.auth.command.DeregisterCmdResp;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.db.Authenticator;
import com.dream.magic.fido.authenticator.common.auth.db.KeyInfo;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;

import java.util.Arrays;

/**
 * 인증장치의 Deregister 명령: access token 이 맞는 키를 지운다. 키가 이미 없으면 {7, 2} 를 돌려준다.
 */
public class AuthDeregister {

    private static final String TAG = AuthDeregister.class.getSimpleName();

    public static byte[] process(Context context, byte[] deregisterCmd) {
        DeregisterCmdResp resp = new DeregisterCmdResp();
        try {
            DeregisterCmd cmd = DeregisterCmd.parse(deregisterCmd);
            AuthDBHelper db = AuthDBHelper.getInstance(context);
            Authenticator auth = db.getAuthenticator(cmd.getAuthenticatorIndex());
            // An unknown authenticator index leaves key null and so gets the same reply as a
            // missing key.
            KeyInfo key = auth == null ? null : db.getKeyInfo(auth.getAAID(), cmd.getKeyId());
            if (key == null) {
                return new byte[]{7, 2};
            }
            // The delete runs only when the tokens match, because || stops at the first true. A
            // mismatch or a failed delete both give status 1; success gives 0.
            if (!Arrays.equals(key.getkHAccessToken(), cmd.getKHAccessToken()) || !db.deleteKeyInfo(auth.getAAID(), cmd.getKeyId())) {
                resp.setStatusCode((short) 1);
            } else {
                resp.setStatusCode((short) 0);
            }
            return resp.toBytes();
        } catch (Exception e) {
            FidoLog.error(TAG, "Deregister 처리 실패 : " + e);
            // Parse and database failures return null rather than an error status, so callers must
            // handle a null reply.
            return null;
        }
    }
}
