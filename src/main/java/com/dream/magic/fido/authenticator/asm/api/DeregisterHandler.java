/*
 * Handles an ASM Deregister request as a state machine driven by the handler's own messages.
 * Message 1 opens transactions on both databases, parses the JSON and checks the authenticator
 * index. Message 2 derives the channel token and encodes the command, and message 3 passes it to
 * AuthDeregister. Message 4 parses the reply and deletes the matching ASM registration. Message 5
 * commits or ends the transactions and returns the JSON response through the processor. Fields
 * carry data between steps, and each failure sets statusCode and then jumps to 5, so the caller
 * only has to post message 1.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dream.magic.fido.authenticator.AppIdentityHelper;
import com.dream.magic.fido.authenticator.auth.api.AuthDeregister;
import com.dream.magic.fido.authenticator.common.asm.command.DeregisterIn;
import com.dream.magic.fido.authenticator.common.asm.command.DeregisterRequest;
import com.dream.magic.fido.authenticator.common.asm.command.DeregisterResponse;
import com.dream.magic.fido.authenticator.common.asm.db.ASMAuthenticator;
import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.auth.command.DeregisterCmd;
import com.dream.magic.fido.authenticator.common.auth.command.DeregisterCmdResp;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.Base64URLHelper;

public class DeregisterHandler extends Handler {

    private static final String logTag = "c";

    /**
     * Input Parameter 정보
     */
    private Context context;

    private String requestJson;

    private ASMDBHelper asmDb;

    private AuthDBHelper authDb;

    private ASMProcessor processor;



    /**
     * Handler 진행을 위한 변수 정보
     */
    private byte[] authData;
    private byte[] statusBytes;
    private DeregisterCmdResp authResponse;

    /**
     * Handler 반환을 위한 변수
     */
    private short statusCode;

    /*
     * Protocol Message Input/Output
     */
    private DeregisterRequest request;
    private DeregisterIn args;

    /**
     * Only stores the inputs; no work starts until message 1 arrives.
     */
    public DeregisterHandler(Context context, String requestJson, ASMDBHelper asmDb,
                             AuthDBHelper authDb, ASMProcessor processor) {
        this.requestJson = requestJson;
        this.asmDb = asmDb;
        this.authDb = authDb;
        this.processor = processor;
        this.context = context;
    }

    /**
     * Any parse failure yields null, which case 1 reports as status 1.
     */
    private DeregisterRequest parseRequest() {
        DeregisterRequest request;
        try {
            request = DeregisterRequest.fromJSON(requestJson);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return request;
    }

    /**
     * Needs request and args already set by case 1. The index is narrowed from short to byte, so
     * 300 (0x12C) becomes 44. The app ID uses the platform default charset, and the key ID is
     * decoded from Base64URL to raw bytes. An encoding error returns null, which case 2 turns into
     * status 1.
     */
    private byte[] buildAuthCommand(byte[] channelToken) {

        DeregisterCmd cmd = new DeregisterCmd();
        cmd.setAuthenticatorIndex(Byte.valueOf((byte)request.getAuthenticatorIndex().shortValue()));
        cmd.setAppId(args.getAppID().getBytes());
        byte[] decodedKeyID = Base64URLHelper.decode(args.getKeyID());
        cmd.setKeyId(decodedKeyID);
        cmd.setKHAccessToken(channelToken);

        try {
            return cmd.toBytes();
        } catch (AuthException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void handleMessage( Message msg ) {
        // Normal path is 1, 2, 3, 4, 5. The {7, 2} reply skips 4, and every error goes straight to
        // 5.
        switch ( msg.what ) {
            case 1 :
                // 사전 작업으로 DB Lock을 걸어 Transaction 준비함
                authDb.beginTransaction();
                asmDb.beginTransaction();

                // Operation 호출시 넘어온 Request Json String을 구조체화 ( ParseRequest() )
                this.request = parseRequest();
                if (request == null) {
                    statusCode = 1;
                    sendEmptyMessage(5);
                    return;
                }

                // Deregister command에 이용되는 Json Structure Setting
                args = request.getArgs();

                // 등록되지 않은 AuthenticatorIndex에 대한 Exception Process
                short authenticatorIndex = request.getAuthenticatorIndex();
                // An index with no ASM authenticator row is rejected with status 1 before any
                // authenticator call.
                ASMAuthenticator asmAuthenticator = this.asmDb.getASMAuthenticator(authenticatorIndex);
                if (asmAuthenticator == null) {
                    statusCode = 1;
                    sendEmptyMessage(5);
                    return;
                }

                sendEmptyMessage(2);
                break;
            case 2 :
                /*
                 * 해당 Case에서 필요한 정보
                 * - appID : args.getAppID().getBytes()
                 * - ASMToken : asmDb.getASMToken(), ASM Token get from ASM DB
                 */
                byte[] channelToken = AppIdentityHelper.hashMergedSha256(args.getAppID().getBytes(),
                        asmDb.getASMToken(), AppIdentityHelper.getDefaultUser(),
                        AppIdentityHelper.getCallingAppCertHash(this.context));
                if( channelToken == null ) {
                    statusCode = 2;
                    sendEmptyMessage(5);
                    return;
                }
                authData = buildAuthCommand(channelToken);
                if ( authData != null ) {
                    sendEmptyMessage(3);
                    return;
                }
                statusCode = 1;
                sendEmptyMessage(5);
                break;
            case 3 :
                new AuthDeregister();
                // Sends the raw command bytes and gets the authenticator's raw reply. A null reply
                // is status 1.
                statusBytes = AuthDeregister.process(this.context, authData);
                if (statusBytes == null) {
                    statusCode = 1;
                    sendEmptyMessage(5);
                    return;
                }
                // Only a reply of exactly the two bytes 7 and 2 takes the shortcut to success. Any
                // other reply, whatever its length, is parsed in case 4. The shortcut deletes no
                // ASM registration row.
                if ((statusBytes.length != 2) || (statusBytes[0] != 7) || (statusBytes[1] != 2)) {
                    sendEmptyMessage(4);
                    return;
                }
                FidoLog.debug(logTag, "해당 KeyID가 기존부터 없기 때문에 내부적으로 성공 처리");
                statusCode = 0;
                sendEmptyMessage(5);
                break;
            case 4 :
                try {
                    authResponse = DeregisterCmdResp.parse(statusBytes);
                } catch (AuthException e) {
                    e.printStackTrace();
                    statusCode = 1;
                    sendEmptyMessage(5);
                    return;
                }

                if (authResponse.getStatusCode().shortValue() != 0) {
                    // Authenticator status 2 is passed on as is, any other failure becomes 1
                    if (authResponse.getStatusCode().shortValue() == 2) {
                        statusCode = 2;
                    } else {
                        statusCode = 1;
                    }
                    sendEmptyMessage(5);
                    return;
                }
                // The ASM registration row for this app ID and key ID is deleted only after the
                // authenticator reports success. If the delete returns false, the status becomes 1
                // and both transactions end without being marked successful.
                if (this.asmDb.deleteASMRegisterInfo(args.getAppID(), args.getKeyID())) {
                    statusCode = 0;
                    sendEmptyMessage(5);
                    return;
                }
                statusCode = 1;
                sendEmptyMessage(5);
                break;
            case 5 :
                DeregisterResponse response = new DeregisterResponse();
                response.setStatusCode(statusCode);

                // DB Transaction에 따른 후처리 Process
                //   - statusCode : error 이면 Rollback, none 이면 Commit
                //   - setTransactionSuccessful();   -> Transaction Commit
                //   - endTransaction();             -> Transaction End
                //
                if(statusCode == 0) {
                    this.authDb.setTransactionSuccessful();
                    this.asmDb.setTransactionSuccessful();
                }
                // Guarded by isTransaction so ending is skipped when a helper reports no open
                // transaction.
                if (this.authDb.isTransaction()) {
                    this.authDb.endTransaction();
                }
                if (this.asmDb.isTransaction()) {
                    this.asmDb.endTransaction();
                }

                // statusCode Setting 후 해당 Handler의 처리를 모두 완료
                String responseJson = response.toJSON();
                FidoLog.debug(logTag, "ASM Deregister 응답 메시지: " + responseJson);

                // The same shared static value is set here as in GetInfoHandler before the result
                // is handed back.
                ASMProcessor.ACCESS_AUTH_STATE = 164;
                Intent intent = new Intent();
                intent.putExtra("message", responseJson);
                // RESULT_OK is sent whatever the status, so callers must read statusCode inside
                // the JSON in the "message" extra.
                this.processor.sendResultCallback(Activity.RESULT_OK, intent);
                break;
        }
    }
}
