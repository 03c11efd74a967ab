/*
 * Answers OpenSettings by trying to parse the command and encoding a status-only response: 0 when
 * parsing succeeds, 1 when it throws.
 */
package com.dream.magic.fido.authenticator.auth.api;

import com.dream.magic.fido.authenticator.common.auth.command.OpenSettingsCmd;
import com.dream.magic.fido.authenticator.common.auth.command.OpenSettingsCmdResp;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;

/**
 * 인증장치의 OpenSettings 명령. 이 인증장치에는 설정 화면이 없으므로 명령을 확인하고 상태만 돌려준다.
 */
public class AuthProcessor {

    private static final String TAG = AuthProcessor.class.getSimpleName();

    public byte[] process(byte[] openSettingsCmd) {
        OpenSettingsCmdResp resp = new OpenSettingsCmdResp();
        try {
            // The parsed command is not kept; the parse serves only as a check.
            OpenSettingsCmd.parse(openSettingsCmd);
            resp.setStatusCode((short) 0);
        } catch (Exception e) {
            resp.setStatusCode((short) 1);
        }
        // Encoding is guarded on its own, so a failure there gives null while a bad command still
        // gets a status 1 reply.
        try {
            return resp.encode();
        } catch (Exception e) {
            FidoLog.error(TAG, "OpenSettings 응답 생성 실패 : " + e);
            return null;
        }
    }
}
