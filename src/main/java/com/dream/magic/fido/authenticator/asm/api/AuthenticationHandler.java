/*
 * Runs one FIDO UAF authenticate request as a chain of numbered stages on an Android Handler,
 * turning the request JSON into a JSON response that carries a signed assertion or a status code.
 * The constructor stores its collaborators and starts a background thread with an AuthCoreRunner
 * bound to this handler. handleMessage dispatches on msg.what, and each stage posts the next stage
 * number to itself; stages 3, 5 and 10 hand off to ASMProcessor UI and stop, and the flow resumes
 * only when message 4, 6 or 11 arrives with a Bundle. Instance fields carry the request, key
 * handles, SignCmd, sign response and status between stages. Both DB helpers open a transaction in
 * stage 1 and stage 13 ends them, marking them successful only for status 0 or 2004.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dream.magic.fido.authenticator.AppIdentityHelper;
import com.dream.magic.fido.authenticator.auth.api.Auth_Sign;
import com.dream.magic.fido.authenticator.common.asm.command.AuthenticateIn;
import com.dream.magic.fido.authenticator.common.asm.command.AuthenticateOut;
import com.dream.magic.fido.authenticator.common.asm.command.AuthenticateRequest;
import com.dream.magic.fido.authenticator.common.asm.command.AuthenticateResponse;
import com.dream.magic.fido.uaf.protocol.Extension;
import com.dream.magic.fido.uaf.protocol.Transaction;
import com.dream.magic.fido.authenticator.common.asm.db.ASMAuthenticator;
import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.auth.command.SignCmd;
import com.dream.magic.fido.authenticator.common.auth.command.SignCmdResp;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.auth.crypto.CryptoHelper;
import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.soltato.etc.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uses the no-argument Handler constructor, so messages are queued on the Looper of the thread
 * that creates it and handled one at a time, in the order they are posted.
 */
public class AuthenticationHandler extends Handler{

    private static final String TAG = "a";

    // 생성자
    public AuthenticationHandler(Context context, String authenticateRequestJSONString,
                                 ASMDBHelper dbHelper, AuthDBHelper authDbHelper, ASMProcessor process){

        FidoLog.debug(TAG, "[ASMAuthenticationHandler] ========== ASMAuthenticationHandler 생성자 ===========");

        this.context = context;
        this.requestJson = authenticateRequestJSONString;
        this.asmDbHelper = dbHelper;
        this.authDbHelper = authDbHelper;
        this.processor = process;
        
        // The thread is started only after every field above is assigned, so the runner never sees
        // a handler with null collaborators.
        Thread asynchronousAuthTask = new Thread(new AuthCoreRunner(this));
        asynchronousAuthTask.start();
    }

    /**
     * Static accessor for the private context, for code that holds only a handler reference.
     */
    public static Context getContext(AuthenticationHandler handler) {
        return handler.context;
    }

    private String requestJson;

    /**
     * Parsed in stage 1 and null until then; later stages and buildSignCmd dereference it, so
     * stage 1 must run before any other stage.
     */
    private AuthenticateRequest authRequest;

    private AuthenticateIn authenticateIn;

    private Transaction transaction;

    /**
     * Filled in stage 7 by findKeyHandles, which never returns an empty array, then narrowed to
     * one entry in stage 11; buildSignCmdWithSignCert reads index 0.
     */
    private byte[][] keyHandles;
    /**
     * Built by buildSignCmd in stage 7 and kept so stages 3 and 11 can change its extensions or
     * key handles and encode it again.
     */
    private SignCmd signCmd;
    private AuthenticateOut authenticateOut;
    private byte[] signCmdBytes;
    /**
     * Raw output of Auth_Sign in stage 8, or taken from the stage 4 Bundle; a two-byte value is
     * read as a status marker (0x10 0x04 or 0x07 0x18), not as an encoded response.
     */
    private byte[] signResponse;
    private SignCmdResp signCmdResp;
    /**
     * Set when the request carries an ID_KFIDO_SIGNCERT extension or when a stored sign
     * certificate is added in stage 3; passed to startAuthActivity.
     */
    private boolean hasSignCert = false;

    /**
     * Both are copied from the stage 4 Bundle before any check, so stage 13 can attach them even
     * when verification fails.
     */
    private byte[] extraData = null;
    private byte[] userRandom = null;
    /**
     * Loaded from the DB in stage 1, replaced with a freshly generated token in buildSignCmd, and
     * reloaded in stage 4 for comparison.
     */
    private byte[] uvToken = null;

    /**
     * Set before every jump to stage 13; stage 12 is the only place that sets 0, and stage 13 uses
     * it to choose commit and response content.
     */
    private short statusCode;

    private ASMAuthenticator authenticator;

    private ASMDBHelper asmDbHelper;

    /**
     * Core 에서 제공하는 DB handler
     */
    private AuthDBHelper authDbHelper;

    private Context context;

    private ASMProcessor processor;

    /**
     * Static, so it is shared by all handler instances and keeps the last
     * ID_KFIDO_REQ_LOCAL_OPTION value after a run ends; nothing here resets it to null.
     */
    public static byte[] localOption = null;
    /**
     * Static default of 4, overwritten in stage 1 with the value stored for the selected
     * authenticator.
     */
    public static int userVerification = 4;


    /**
     *
     * @param msg
     * 각 Stage 단계별을 가지고 있는 Handler 메소드
     *
     */
    @Override
    public void handleMessage(Message msg){
        // Holds only the message code posted next; it carries no state between calls.
        int nextStage = 0;

        // Success path: 1, 5, then 6 if a transaction was shown, 7, 8, then 3 and 4 when Auth_Sign
        // asks for user verification, 9, then 10, 11 and back to 8 when a key handle must be
        // chosen, 12, 13. Any failure sets statusCode and jumps to 13.
        switch (msg.what) {

            // ASM Request Authentication Start
            case 1:
                FidoLog.debug(TAG, "[ASMAuthenticationHandler] Stage01_Start ");
                TimeUtil.timeStart("ASM Stage01_Start");
                // The transactions open before the first possible failure, so every path, which
                // always ends in stage 13, has them open when it arrives there.
                authDbHelper.beginTransaction();
                asmDbHelper.beginTransaction();

                // Request Parsing
                authRequest = parseRequest();
                // A parse failure leaves authenticateIn null, so the jump goes straight to 13 with
                // status 1 without touching the request.
                if (authRequest == null) {
                    statusCode = 1;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                authenticateIn = authRequest.getArgs();

                short authenticatorIndex = authRequest.getAuthenticatorIndex();
                // The authenticator index from the request selects the DB record; an unknown index
                // ends the run with status 1.
                authenticator = asmDbHelper.getASMAuthenticator(authenticatorIndex);

                if (authenticator == null) {
                    statusCode = 1;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }
                // Written to the static field, so other code reading
                // AuthenticationHandler.userVerification sees the value for this authenticator.
                userVerification = authenticator.getUserVerification();
                uvToken = asmDbHelper.getUVToken();

                // Start Transaction Content Confirmation
                sendEmptyMessage(5);
                return;

            // Only forwards to stage 5; no code in this class posts message 2.
            case 2: // Stage02_CreateTempUVToken
                FidoLog.debug(TAG, "[ASMAuthenticationHandler] Stage02_CreateTempUVToken ");
                sendEmptyMessage(5);
                return;

            case 3: // Stage03_VerifyUser
                FidoLog.debug(TAG, "[ASMAuthenticationHandler] Stage03_VerifyUser ");
                // Stage 3 is reached only from stage 8, so the Auth_Sign timer started there is
                // closed here.
                TimeUtil.timeEnd("ASM Stage08_CallAuthSign Auth_Sign process");
                TimeUtil.timeStart("ASM Stage03_VerifyUser");

                // ****** Sign Cert Cmd 추가 ******
                byte[] resultmessagebody = buildSignCmdWithSignCert();

                // Only the first key ID is handed to the processor as the fingerprint alias; with
                // no key IDs no alias is set.
                String[] keyIDs = this.authenticateIn.getKeyIDs();

                if(keyIDs != null){
                    processor.setFingerAlias(keyIDs[0]);
                }

                // Ends this stage; nothing is posted, and the flow continues only when message 4
                // with the verification Bundle is posted to this handler.
                processor.startAuthActivity(1, resultmessagebody, hasSignCert);
                return;


            case 4: // Stage04_CheckUserVerification
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage04_CheckUserVerification ");
                TimeUtil.timeStart("ASM Stage04_CheckUserVerification");
                // Flags are checked in a fixed order and the first true one decides the status, so
                // a Bundle with both usercancel and fingerLock set gives 3, not 5109. A missing
                // key reads as false.
                Bundle data = msg.getData();

                extraData = data.getByteArray("Key_Extra_Data");
                userRandom = data.getByteArray("userRandom");
                // 지문이 일치하지 않는 경우
                boolean notMatchFinger = data.getBoolean("notMatchFinger");
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage04_CheckUserVerification notMatchFinger : " + notMatchFinger);
                if(notMatchFinger){
                    statusCode = 5000;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // PW 일치하지 않는 경우
                boolean notMatchPw = data.getBoolean("notMatchPW");
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage04_CheckUserVerification notMatchPW : " + notMatchPw);
                if(notMatchPw){
                    statusCode = 5001;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // 지문이 등록되지 않은 경우
                boolean notRegiFinger = data.getBoolean("notRegiFinger");
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage04_CheckUserVerification notRegiFinger : " + notRegiFinger);
                if(notRegiFinger){
                    statusCode = 5002;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // 인증수단이 등록되지 않은 경우
                boolean notRegiAuth = data.getBoolean("mNotRegistAuth");
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage04_CheckUserVerification notRegiAuth : " + notRegiAuth);
                if(notRegiAuth){
                    statusCode = 3007;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // 사용자가 캔슬한 경우: 사용자가 인증 취소
                boolean userCancel = data.getBoolean("usercancel");
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage04_CheckUserVerification userCancel : " + userCancel);
                if(userCancel){
                    statusCode = 3;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // 사용자가 재등록을 선택한 경우
                boolean selectRereg = data.getBoolean("selectrereg");
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage04_CheckUserVerification selectRereg : " + selectRereg);
                if(selectRereg){
                    statusCode = 8;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // 지문이 변경된 경우
                boolean fingerChanged = data.getBoolean("fingerChange");
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage04_CheckUserVerification fingerChanged : " + fingerChanged);
                if(fingerChanged){
                    statusCode = 9;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // 지문잠김이 발생한 경우
                boolean fingerLock = data.getBoolean("fingerLock");
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage04_CheckUserVerification fingerLock : " + fingerLock);
                if(fingerLock){
                    statusCode = 5109;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // 최대잠김횟수 도달한 경우
                boolean maxLockOver = data.getBoolean("maxLockOver");
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage04_CheckUserVerification maxLockCountOver : " + maxLockOver);
                if(maxLockOver){
                    statusCode = 3014;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // MaxLockCount값 설정이 무시된 경우
                boolean ignoreMaxLockSet = data.getBoolean("ignoreMaxLockCountSet");
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage04_CheckUserVerification isIgnoreMaxLockCountSet : " + ignoreMaxLockSet);
                if(ignoreMaxLockSet){
                    statusCode = 3015;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // 전자서명 또는 지문인식 관련 내부 에러가 발생한 경우
                boolean internalError= data.getBoolean("internalerror");
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage04_CheckUserVerification internalError : " + internalError);
                if(internalError){
                    statusCode = 1;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // ***** 전자서명 또는 지문인식 관련 오류가 발생하지 않아서 사용자검증이 OK인 경우 ******
                boolean userVerificateion = data.getBoolean("userverification");
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage04_CheckUserVerification userVerificateion : " + userVerificateion);

                // Checked after all specific failure flags, so a missing or false userverification
                // yields the generic status 2 only when no specific flag is set.
                if(!userVerificateion){
                    statusCode = 2;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // 사용자는 검증되었으나 UVToken검증에 실패한 경우
                byte[] tmpUVToken = data.getByteArray("uvtoken");

                // The Bundle token is only logged here; the checks that follow decide the outcome.
                if(tmpUVToken == null){
                    FidoLog.debug(TAG,"[ASMAuthenticateHandler] Stage04_CheckUserVerification tmpUVToken is null");
                }else{ FidoLog.debug(TAG,"[ASMAuthenticateHandler] Stage04_CheckUserVerification tmpUVToken is set"); }

                // Reloaded because buildSignCmd stored a new token in stage 7, which makes the
                // stage 1 value stale.
                uvToken = asmDbHelper.getUVToken();

                if(uvToken == null){
                    FidoLog.debug(TAG,"[ASMAuthenticateHandler] Stage04_CheckUserVerification ASMDBHelper getUVToken is null");
                }else{ FidoLog.debug(TAG,"[ASMAuthenticateHandler] Stage04_CheckUserVerification ASMDBHelper getUVToken is set"); }

                // Byte-for-byte match with the stored token; Arrays.equals is also true when both
                // are null, so that case falls through to tokenVerify.
                if(!Arrays.equals(tmpUVToken, uvToken)){
                    statusCode = 2;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }
                // A second, independent check by Auth_Sign; either failure gives status 2.
                Auth_Sign auth_signCmd = new Auth_Sign();
                boolean Uvtoken = auth_signCmd.tokenVerify(context,tmpUVToken);
                if(Uvtoken == false){
                    statusCode = 2;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // 사용자는 검증되었고 UVToken검증에 성공하였으며 전자서면 생성이 일반적인 경우임
                nextStage = 9;
                // The signed response comes from the Bundle here instead of Auth_Sign; the
                // two-byte 0x07 0x18 marker maps to 2004, the one failure status that stage 13
                // still commits.
                signResponse = data.getByteArray("bundle_respTLV");

                // 0x0718 처리
                if(signResponse.length == 2 && (signResponse[0] == (byte)0x07 && (signResponse[1] == (byte)0x18))){
                    FidoLog.debug(TAG, "[ASMAuthenticateHandler] Stage04_CheckUserVerification Remove KeyStore Keypair ");

                    FidoLog.error(TAG, "Remove KeyStore Keypair");

                    statusCode = 2004;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }
                sendEmptyMessage(nextStage);
                return;

            case 5: // Stage05_CheckTransactionContent
                FidoLog.debug(TAG, "[ASMAuthenticationHandler] Stage05_CheckTransactionContent ");
                // Stage 5 is reached only from stage 1, so it closes the stage 1 timer.
                TimeUtil.timeEnd("ASM Stage01_Start");
                TimeUtil.timeStart("ASM Stage05_CheckTransactionContent");
                // Transaction 정보가 없는 경우, 트랜잭션 없이 처리한다.
                Transaction[] transactions = authenticateIn.getTransaction();
                // A request without transactions skips user confirmation and goes straight to
                // building the sign command.
                if (transactions == null) {
                    nextStage = 7;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // 첫 번째 트랜잭션만 사용한다.
                this.transaction = transactions[0];

                // Only the first transaction is used, here and later in buildSignCmd, which places
                // its decoded content in the sign command.
                String content = null;
                // 텍스트 콘텐츠 인 경우.
                if (transaction.getContentType().equalsIgnoreCase("text/plain")) {

                    // The base64url content is decoded and turned into a String with the platform
                    // default charset, then shown for the user to confirm.
                    content = new String (Base64URLHelper.decode(transaction.getContent()));
                    processor.showSignatureDialog(content);
                } else if (transaction.getContentType().equalsIgnoreCase(
                        "image/png")) {
                    // PNG content is shown as decoded bytes; any content type other than
                    // text/plain or image/png ends the run with status 1.
                    byte[] decodedBytes = Base64URLHelper.decode(transaction.getContent());

                    // 앱 화면에 이미지 표시
                    processor.showDisplayImageDialog(decodedBytes);
                } else {
                    statusCode = 1;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // Returns without posting; the flow waits for message 6 with the user's answer.
                return;

            case 6: // Stage06_CheckUserConfirmTC
                FidoLog.debug(TAG, "[ASMAuthenticationHandler] Stage06_CheckUserConfirmTC ");
                Bundle transactionData = msg.getData();
                // A missing userconfirm key reads as false and is treated as a cancel, status 3.
                boolean userconfirm = transactionData.getBoolean("userconfirm");
                if (!userconfirm) {
                    statusCode = 3;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }
                nextStage = 7;
                sendEmptyMessage(nextStage);
                return;

            case 7: // Stage07_GenerateSignCmd
                FidoLog.debug(TAG, "[ASMAuthenticationHandler] Stage07_GenerateSignCmd ");
                TimeUtil.timeEnd("ASM Stage05_CheckTransactionContent");
                TimeUtil.timeStart("ASM Stage07_GenerateSignCmd");
                // Combines the app ID bytes, ASM token, default user and calling app certificate
                // hash into the key-handle access token; a null result ends the run with status 1.
                byte[] khAccessToken = AppIdentityHelper.hashMergedSha256(
                        authenticateIn.getAppID().getBytes(), asmDbHelper.getASMToken(),
                        AppIdentityHelper.getDefaultUser(), AppIdentityHelper.getCallingAppCertHash(context));
                if (khAccessToken == null) {
                    statusCode = 1;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                String finalchallenge = authenticateIn.getFinalChallenge();
                // The challenge string is hashed by hashChallenge before it goes into the sign
                // command.
                byte[] finalChallenge = hashChallenge(finalchallenge);
                if (finalChallenge == null) {
                    statusCode = 1;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // Finding no usable key handle is reported as status 2, unlike the other failures
                // in this stage.
                keyHandles = findKeyHandles(authenticator.getAAID());
                if (keyHandles == null) {
                    statusCode = 2;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // buildSignCmd also generates and stores a new UV token; a null result, including
                // a failed DB update, gives status 1.
                signCmdBytes = buildSignCmd(finalChallenge, khAccessToken);
                if (signCmdBytes == null) {
                    statusCode = 1;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                nextStage = 8;
                sendEmptyMessage(nextStage);
                return;

            case 8: // Stage08_CallAuthSign
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage08_CallAuthSign ");
                TimeUtil.timeEnd("ASM Stage07_GenerateSignCmd");
                TimeUtil.timeStart("ASM Stage08_CallAuthSign Auth_Sign process");
                Auth_Sign auth_cmd = new Auth_Sign();

                try {
                    // Any exception from Auth_Sign.process is logged and mapped to status 1.
                    signResponse = auth_cmd.process(context, signCmdBytes, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    statusCode = 1;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                if (signResponse == null) {
                    statusCode = 1;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }
                // USER_VERIFICATION을 필요로 하는 케이스
                if (signResponse.length == 2 && (signResponse[0] == (byte)0x10 && (signResponse[1] == (byte)0x04))) {
                    // A two-byte response 0x10 0x04 means the authenticator needs user
                    // verification first, so the flow goes to stage 3 instead of decoding.
                    nextStage = 3;
                    sendEmptyMessage(nextStage);
                    return;
                }
                // 0x0718 처리
                if(signResponse.length == 2 && (signResponse[0] == (byte)0x07 && (signResponse[1] == (byte)0x18))){
                    // A two-byte response 0x07 0x18 maps to status 2004, which stage 13 commits.
                    FidoLog.error(TAG, "Remove KeyStore Keypair");

                    statusCode = 2004;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // Any other non-null response is treated as an encoded SignCmdResp.
                nextStage = 9;
                sendEmptyMessage(nextStage);

                return;

            case 9: // Stage09_CheckSignCmdResp
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage09_CheckSignCmdResp ");
                TimeUtil.timeEnd("ASM Stage04_CheckUserVerification");
                TimeUtil.timeStart("ASM Stage09_CheckSignCmdResp");
                try {
                    // A response that cannot be decoded ends the run with status 1.
                    signCmdResp = SignCmdResp.decode(signResponse);
                } catch (AuthException e) {
                    statusCode = 1;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // 에러가 있으면 에러처리
                if (signCmdResp.getStatusCode() != 0) {
                    // Maps the authenticator status to the ASM status: 2 stays 2, 5 becomes 3, and
                    // every other non-zero value becomes 1.
                    Short stmp = signCmdResp.getStatusCode();
                    if(stmp.shortValue() == 2) {
                        statusCode = 2;
                    }
                    else if(stmp.shortValue() == 5) {
                        statusCode = 3;
                    }
                    else {
                        statusCode = 1;
                    }

                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // 전자서명 RESP 로 UserNamekeyhandle 이 포함된 경우 Response.
                if (signCmdResp.getUserNameKeyHandles() != null) {
                    // A non-null user name key handle list means one handle must be chosen before
                    // signing; without it the assertion is built directly.
                    nextStage = 10;
                    sendEmptyMessage(nextStage);
                    return;
                }

                nextStage = 12;
                sendEmptyMessage(nextStage);
                return;

            case 10: // Stage10_SelectOneKeyHandle
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage10_SelectOneKeyHandle ");
                // 사용자에게 사용할 KeyIDs를 전송한다.
                processor.showUserNameDialog(signCmdResp.getUserNameKeyHandles());
                // Returns without posting; the flow waits for message 11 with the chosen index or
                // a cancel.
                return;

            case 11: // Stage11_CheckKeyHandleSelection
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage11_CheckKeyHandleSelection ");
                data = msg.getData();
                boolean usercancel = data.getBoolean("usercancel");
                if (usercancel) {
                    statusCode = 3;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                // The index is applied to the current keyHandles array, so the dialog list must be
                // in the same order; a missing key reads as 0.
                int usernameindex = data.getInt("usernameindex");
                // The SignCmd is narrowed to the one chosen handle and encoded again; buildSignCmd
                // is not rerun, so the UV token from stage 7 stays in place before returning to
                // stage 8.
                keyHandles = new byte[][]{keyHandles[usernameindex]};
                signCmd.setKeyHandles(keyHandles);

                try {
                    signCmdBytes = signCmd.encode();
                } catch (AuthException e) {
                    e.printStackTrace();
                    statusCode = 1;
                    nextStage = 13;
                    sendEmptyMessage(nextStage);
                    return;
                }

                nextStage = 8;
                sendEmptyMessage(nextStage);
                return;

            case 12: // Stage12_GenerateAuthenticateOut
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage12_GenerateAuthenticateOut ");
                TimeUtil.timeEnd("ASM Stage09_CheckSignCmdResp");
                TimeUtil.timeStart("ASM Stage12_GenerateAuthenticateOut");
                authenticateOut = new AuthenticateOut();
                // The assertion scheme comes from the stored authenticator record and the
                // assertion TLV is base64url-encoded into the output.
                authenticateOut.setAssertionScheme(authenticator.getAssertionscheme());
                byte[] AuthAssertionTLV = signCmdResp.getAuthAssertionTLV();
                authenticateOut.setAssertion(Base64URLHelper.encodeToString(AuthAssertionTLV));

                statusCode = 0;

                nextStage = 13;
                sendEmptyMessage(nextStage);

                return;

            case 13: // Stage13_ReturnAuthenticateResponse
                FidoLog.debug(TAG,"[ASMAuthenticationHandler] Stage13_ReturnAuthenticateResponse ");
                TimeUtil.timeEnd("ASM Stage12_GenerateAuthenticateOut");
                TimeUtil.timeStart("ASM Stage13_ReturnAuthenticateResponse");
                // Built for every status; response data and signed-data extensions are added only
                // when statusCode is 0.
                AuthenticateResponse response = new AuthenticateResponse();
                response.setStatusCode(statusCode);

                ArrayList<Extension> exts = new ArrayList<Extension>();
                //DB 성공시
                if (statusCode == 0) {
                    // Only the ID_KFIDO_SIGNED_DATA and ID_KFIDO_RP_SIGNED_DATA extensions of the
                    // sign response are copied, compared case-insensitively; all others are
                    // dropped.
                    response.setResponseData(authenticateOut);
                    // Extension[] 처리
                    Extension[] e = signCmdResp.getExtension();
                    if (e != null) {
                        for (int i = 0; i < e.length; i++) {
                            if (e[i].getId().equalsIgnoreCase("ID_KFIDO_SIGNED_DATA")) {
                                exts.add(e[i]);
                            } else if (e[i].getId().equalsIgnoreCase("ID_KFIDO_RP_SIGNED_DATA")) {
                                exts.add(e[i]);
                            }
                        }
                    }

                    // Database 처리 성공으로 COMMIT
                    authDbHelper.setTransactionSuccessful();
                    asmDbHelper.setTransactionSuccessful();

                    // 0x0718 처리
                } else if(statusCode == 2004){
                    // Status 2004 marks both transactions successful like a success, though no
                    // assertion is returned.
                    authDbHelper.setTransactionSuccessful();
                    asmDbHelper.setTransactionSuccessful();
                }


                // Extra data from stage 4 is attached whatever the status, so failed runs can
                // still carry it.
                if(extraData != null){
                    FidoLog.debug(TAG, ">>>> KFIDO Extra Data Setting");
                    Extension extraExts = new Extension();
                    extraExts.setId("ID_KFIDO_EXTRA_DATA");
                    extraExts.setData(Base64URLHelper.encodeToString(extraData));
                    extraExts.setFail_if_unknown(false);

                    exts.add(extraExts);
                }

                // setExts is called only when at least one extension was collected.
                if (exts.size() > 0) {
                    Extension[] ext = new Extension[exts.size()];
                    exts.toArray(ext);
                    response.setExts(ext);
                }

                // Each transaction is ended only if its helper reports one open, whether or not it
                // was marked successful above.
                if (authDbHelper.isTransaction())
                    authDbHelper.endTransaction();
                if (asmDbHelper.isTransaction())
                    asmDbHelper.endTransaction();

                String resultmessage = response.toJSON();
                FidoLog.debug(TAG,"ASM Authenticate 응답 메시지: " + resultmessage);
                FidoLog.debug(TAG, ">>>> ASM Authenticate 응답 메시지: " + resultmessage);

                // Shared static state on ASMProcessor is updated before the result is handed back.
                ASMProcessor.ACCESS_AUTH_STATE = 164;

                Intent rData = new Intent();
                rData.putExtra("message", resultmessage);
                // userRandom is added only when stage 4 supplied it.
                if (userRandom != null)
                    rData.putExtra("userRandom", userRandom);
                // The result code is always RESULT_OK; success or failure is carried by the status
                // code inside the JSON message.
                processor.sendResultCallback(Activity.RESULT_OK, rData);
                return;

            default:
                break;
        }


    }



    // AuthenticateRequest 파싱
    private AuthenticateRequest parseRequest() {
        // Any exception while parsing is logged and turned into null, which stage 1 reports as
        // status 1.
        AuthenticateRequest output = null;
        try {
            output = AuthenticateRequest.fromJSON(requestJson);
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
        return output;
    }

    // SignCmd 를 생성한다.
    private byte[] buildSignCmd(byte[] finalChallenge, byte[] khAccessToken) {
        // Generate SignCmd
        signCmd = new SignCmd();
        // The short index is narrowed to a byte, so values above 127 wrap: 200 becomes -56.
        short authenticatorIndex = authRequest.getAuthenticatorIndex();
        signCmd.setAuthenticatorIndex((byte) authenticatorIndex);
        // The app ID is encoded with the platform default charset, the same way as for the access
        // token in stage 7.
        signCmd.setAppId(authenticateIn.getAppID().getBytes());
        signCmd.setFinalChallenge(finalChallenge);
        signCmd.setKeyHandles(keyHandles);
        signCmd.setKHAccessToken(khAccessToken);

        // Transaction Content
        if (transaction != null) {
            // The sign command gets the raw decoded bytes of the same content the user was shown
            // in stage 5.
            byte[] clone = Base64URLHelper.decode(transaction.getContent());
            signCmd.setTransactionContent(clone);
        }

        try {
            // A new UV token is generated for each sign command; if generation fails the token
            // becomes null and is still passed to the DB update.
            uvToken = CryptoHelper.generateUserVerificationToken();
        } catch (AuthException e1) {
            FidoLog.error(TAG, "사용자 검증 토큰 생성에 실패함");
            uvToken = null;
        }

        // A failed DB update aborts with status 1; if the update succeeds with a null token, the
        // command is sent without one.
        if(asmDbHelper.updateUVToken(uvToken) == false){
            statusCode = 1;
            return null;
        }

        if(uvToken != null) signCmd.setUserVerifyToken(uvToken);


        try {
            // Scans the request extensions to save the local option in the static field and to set
            // hasSignCert, then forwards every extension to the sign command unchanged; an encode
            // failure returns null.
            Extension[] exts = authRequest.getExts();
            if (exts != null) {
                for(Extension e:exts){
                    if (e.getId().equalsIgnoreCase("ID_KFIDO_REQ_LOCAL_OPTION")){
                        localOption = Base64URLHelper.decode(e.getData());
                    } else if(e.getId().equalsIgnoreCase("ID_KFIDO_SIGNCERT")){
                        hasSignCert = true;
                    }
                }
            }
            // Extension 이 요청에 있다면 core 로 그대로 전송한다.
            signCmd.setExtension(exts);
            return signCmd.encode();
        } catch (AuthException e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * With no key IDs, fetches every handle stored for this AAID, app, caller and default user;
     * with key IDs, looks each one up and skips misses, so 3 IDs with 1 match give a one-element
     * array. An empty result in either mode returns null.
     */
    private byte[][] findKeyHandles(String aaid) {
        // AppID
        String appId = authenticateIn.getAppID();
        // KeyIDs
        String[] keyIDs = authenticateIn.getKeyIDs();
        // CalledAppCertHash
        String callerAppCertHashB64 = Base64URLHelper.encodeToString(AppIdentityHelper.getCallingAppCertHash(context));
        // DefaultUser
        String defaultUserB64 = Base64URLHelper.encodeToString(AppIdentityHelper.getDefaultUser());

        // KeyIDs 값이 없으면 AAID로 조회되는 키 핸들을 모두 가져옴
        if (keyIDs == null) {
            // The caller certificate hash and default user are passed to the DB lookups as
            // base64url strings; each handle found is base64url-decoded.
            String[] kh =  asmDbHelper.getKeyHandles(aaid, appId, callerAppCertHashB64,
                    defaultUserB64);

            if (kh==null) return null;
            int len = kh.length;
            if (len == 0) {
                return null;
            }
            byte[][] keyHandles = new byte[len][];
            for (int i = 0; i < len; i++) {
                keyHandles[i] = Base64URLHelper.decode(kh[i]);
            }
            this.keyHandles = keyHandles;
            return keyHandles;
        } else {
            List<byte[]> keyHandles = new ArrayList<byte[]>();
            int size=0;
            for (int i = 0; i < keyIDs.length; i++) {
                String kh =  asmDbHelper.getKeyHandle(aaid, appId, callerAppCertHashB64,
                        defaultUserB64, keyIDs[i]);
                if (kh != null) {
                    keyHandles.add(Base64URLHelper.decode(kh));
                    size++;
                }
            }
            // The array is sized to the number of handles found so toArray fills it exactly.
            byte[][] rkeyHandles = new byte[size][];
            keyHandles.toArray(rkeyHandles);
            if (size == 0) {
                return null;
            }
            return rkeyHandles;
        }
    }

    /**
     * Looks up the stored sign certificate for the first key handle. Without one the command is
     * encoded again as it is; with one, a new extension list puts ID_KFIDO_SIGNCERT first and then
     * the request extensions, so 2 request extensions give 3 entries.
     */
    private byte[] buildSignCmdWithSignCert() {
        String aaid = authenticator.getAAID();
        String appID = authenticateIn.getAppID();
        String keyHandle = Base64URLHelper.encodeToString(keyHandles[0].clone());
        // The first key handle is base64url-encoded to match the string form the DB lookup takes.
        String signCert = asmDbHelper.getSignCerts(aaid, appID, keyHandle);
        Extension newExt = new Extension();
        newExt.setId("ID_KFIDO_SIGNCERT");
        newExt.setData(signCert);
        newExt.setFail_if_unknown(false);

        try {
            // With no stored certificate the extensions and hasSignCert stay as buildSignCmd left
            // them.
            if(signCert == null)
                return signCmd.encode();

            Extension[] oldExt = authRequest.getExts();
            // One slot more than the request extensions, or a single slot when the request has
            // none.
            int exLen = (oldExt!=null? oldExt.length+1:1);
            Extension[] ex = new Extension[exLen];

            for(int i=0 ; i<exLen; i++) {
                if(i==0) {
                    hasSignCert = true;
                    ex[i] = newExt;
                }else {
                    ex[i] = oldExt[i-1];
                }
            }
            signCmd.setExtension(ex);
            byte[] result = signCmd.encode();
            FidoLog.debug(TAG, "Recombination SignCMD after adding SignCert CMD");
            return result;
        } catch(AuthException e) {
            e.printStackTrace();
            // If encoding fails, the bytes from the last successful encode in stage 7 or 11 are
            // returned instead.
            return signCmdBytes;
        }
    }


    /**
     * Hashes the UTF-8 bytes of the final challenge string with CryptoHelper.hashWithSHA256; Java
     * always supports UTF-8, so in practice only a hashing failure returns null, which stage 7
     * maps to status 1.
     */
    private static byte[] hashChallenge(String finalchallenge) {
        byte[] finalchallengeB64utf8;
        try {
            // UTF-8기반
            finalchallengeB64utf8 = finalchallenge.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        byte[] finalChallenge;
        try {
            finalChallenge = CryptoHelper.hashWithSHA256(finalchallengeB64utf8);
        } catch (AuthException e) {
            e.printStackTrace();
            return null;
        }
        return finalChallenge;
    }

}
