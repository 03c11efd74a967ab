/*
 * Runs an ASM registration request as a chain of Handler messages on one looper. The stages run 1,
 * 2, 5, 3, then 4 once a verification result bundle arrives, then 7, 8 and 9. Each stage stores
 * its output in fields and then posts the next message. Any failure sets statusCode and jumps
 * straight to 9, which builds the RegisterResponse JSON, stores the registration when the status
 * is 0, closes the two database transactions opened in stage 1, and returns the result through
 * ASMProcessor.sendResultCallback. In parallel, stage 1 starts an attestation-key exchange, which
 * stage 9 shuts down.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dream.magic.fido.authenticator.AppIdentityHelper;
import com.dream.magic.fido.uaf.protocol.Extension;
import com.dream.magic.fido.client.asm.protocol.RegisterIn;
import com.dream.magic.fido.client.asm.protocol.RegisterOut;
import com.dream.magic.fido.authenticator.common.asm.command.RegisterRequest;
import com.dream.magic.fido.authenticator.common.asm.command.RegisterResponse;
import com.dream.magic.fido.authenticator.common.asm.db.ASMAuthenticator;
import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.asm.db.ASMRegisterInfo;
import com.dream.magic.fido.authenticator.common.auth.command.RegisterCmd;
import com.dream.magic.fido.authenticator.common.auth.command.RegisterCmdResp;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.authenticator.finger.etc.SecurityStore;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.auth.crypto.CryptoHelper;
import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.soltato.etc.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class RegisterHandler extends Handler {

    private final static String logTag = "q";
    private Context api_cont;
    private ASMDBHelper asmDb;
    private AuthDBHelper authDb;
    private RegisterIn args;
    private RegisterRequest request;
    private byte[] registerCmd;
    private byte[] respTlv;
    private RegisterOut registerOut;
    private RegisterCmdResp cmdResponse;
    /**
     * Static, so a value decoded in buildRegisterCmd stays visible to other classes and persists
     * into later requests when a new request omits the option.
     */
    public static byte[] localOption = null;
    /**
     * Static copy of the selected authenticator's user-verification value, overwritten in stage 1
     * of each request.
     */
    public static int userVerification = 4;
    private byte[] personaId;
    private byte[] callerId;
    private String requestJson;
    private ASMProcessor asmProc;
    private ASMAuthenticator asmModule;
    private byte[] mExtraData = null;
    /**
     * Result code carried into stage 9: 0 for success, or the code of the stage that failed.
     */
    private short statusCode;
    private boolean hasCertificate = false;
    /**
     * Static flag that stays true from stage 1 until stage 9 starts for any instance.
     */
    public static boolean inProgress = false;
    private ASMReqResAttestKeyHandler mAttKeyHandler = null;
    private byte[] userRandom = null;

    public RegisterHandler(Context api_cont, String intentMessage, ASMDBHelper asmDb, AuthDBHelper authDb, ASMProcessor processor) {
        this.api_cont = api_cont;
        requestJson = intentMessage;
        this.asmDb = asmDb;
        this.authDb = authDb;
        asmProc = processor;
        // AuthCore setup runs off the looper thread, so it is not ordered against the first
        // messages this handler receives.
        new Thread(new AuthCoreInitTask(this)).start();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Register Stage 1: Start.
            case 1: {
                TimeUtil.timeStart("ASM Stage1_Start");
                inProgress = true;
                // Both transactions stay open across all stages, and stage 9 ends them only after
                // setTransactionSuccessful has been called on the success path.
                authDb.beginTransaction();
                asmDb.beginTransaction();

                request = this.parseRequest();
                // On a parse failure, stage 9 still runs with a null mAttKeyHandler and never
                // touches cmdResponse, because statusCode is not 0.
                if (request == null) {
                    statusCode = 1;
                    this.sendEmptyMessage(9);
                    return;
                }
                args = request.getArgs();

                short authIdx = request.getAuthenticatorIndex();
                asmModule = asmDb.getASMAuthenticator(authIdx);

                if (asmModule == null) {
                    statusCode = 1;
                    this.sendEmptyMessage(9);
                    return;
                }
                userVerification = asmModule.getUserVerification();

                String mAAID = asmModule.getAAID();
                String mAPPID = args.getAppID();
                // Message 1 starts the attestation-key exchange on its own handler while
                // registration continues here without waiting for it.
                mAttKeyHandler = ASMReqResAttestKeyHandler.getInstance(api_cont.getApplicationContext(), authDb, mAPPID, mAAID);
                mAttKeyHandler.sendEmptyMessage(1);

                this.sendEmptyMessage(2);
                break;
            }

            // Register Stage 2
            case 2: {
                TimeUtil.timeEnd("ASM Stage1_Start");
                TimeUtil.timeStart("ASM Stage2_createTempUVToken");
                // Stage 2 only switches timers and forwards to stage 5; stage 3 runs after the
                // command has been built.
                this.sendEmptyMessage(5);
                break;
            }

            // Register Stage 3. Launch verify user (Fingerprint /Password)
            case 3: {
                TimeUtil.timeEnd("ASM Stage5_GenerateRegisterCmd");
                TimeUtil.timeStart("ASM Stage3_VerifyUser");
                // Hands the encoded command to the verification activity, and the flow pauses
                // until message 4 arrives with its result bundle.
                asmProc.startAuthActivity(0, registerCmd, hasCertificate);
                break;
            }
                
            // Register Stage 4) Extract UVToken
            case 4: {
                TimeUtil.timeStart("ASM Stage4_CheckUserVerification");
                Bundle bundle = msg.getData();
                mExtraData = bundle.getByteArray("Key_Extra_Data");
                // The checks run in order and the first true flag wins; for example, a bundle with
                // both notMatchPW and usercancel gives 5001, not 3.
                if (bundle.getBoolean("notMatchFinger")) {
                    statusCode = 5000;
                    this.sendEmptyMessage(9);
                    return;
                } else if (bundle.getBoolean("notMatchPW")) {
                    statusCode = 5001;
                    this.sendEmptyMessage(9);
                    return;
                } else if (bundle.getBoolean("notRegiFinger")) {
                    statusCode = 5002;
                    this.sendEmptyMessage(9);
                    return;
                } else if (bundle.getBoolean("Key_AttestationKey")) {
                    statusCode = 5003;
                    this.sendEmptyMessage(9);
                    return;
                } else if (bundle.getBoolean("usercancel")) {
                    statusCode = 3;
                    this.sendEmptyMessage(9);
                    return;
                } else if (bundle.getBoolean("selectrereg")) {
                    statusCode = 8;
                    this.sendEmptyMessage(9);
                    return;
                } else if (bundle.getBoolean("maxLockOver")) {
                    statusCode = 3014;
                    this.sendEmptyMessage(9);
                    return;
                } else if (bundle.getBoolean("ignoreMaxLockCountSet")) {
                    statusCode = 3015;
                    this.sendEmptyMessage(9);
                    return;
                } else if (bundle.getBoolean("fingerLock")) {
                    statusCode = 5109;
                    this.sendEmptyMessage(9);
                    return;
                } else if (bundle.getBoolean("internalerror")) {
                    statusCode = 1;
                    this.sendEmptyMessage(9);
                    return;
                } else if (!bundle.getBoolean("userverification")) {
                    statusCode = 2;
                    this.sendEmptyMessage(9);
                    return;
                } else {
                    byte[] uvToken = bundle.getByteArray("uvtoken");          
                    // The token is saved before the response TLV is used, so a failed save stops
                    // registration before stage 7.
                    if (!asmDb.updateUVToken(uvToken)) {
                        statusCode = 1;
                        this.sendEmptyMessage(9);
                        return;
                    }
                    respTlv = bundle.getByteArray("bundle_respTLV");
                    userRandom = bundle.getByteArray("userRandom");
                    this.sendEmptyMessage(7);
                    break;
                }
            }

            // Register Stage 5) Generate RegisterCmd
            case 5: {
                TimeUtil.timeEnd("ASM Stage2_createTempUVToken");
                TimeUtil.timeStart("ASM Stage5_GenerateRegisterCmd");
                // getBytes() uses the platform default charset here, while the challenge is hashed
                // as UTF-8 in sha256.
                byte[] appIdBuf = args.getAppID().getBytes();
                byte[] asmTokenBuf = asmDb.getASMToken();
                personaId = AppIdentityHelper.getDefaultUser();
                callerId = AppIdentityHelper.getCallingAppCertHash(api_cont);
                // The key-handle access token is a SHA-256 over the app ID, ASM token, persona ID
                // and caller certificate hash, so a change to any of these gives a different
                // token.
                byte[] hashedAppid = AppIdentityHelper.hashMergedSha256(appIdBuf, asmTokenBuf, personaId, callerId);

                if (hashedAppid == null) {
                    statusCode = 1;
                    this.sendEmptyMessage(9);
                    return;
                }
                byte[] finalChallenge = sha256(args.getFinalChallenge());
                if (finalChallenge == null) {
                    statusCode = 1;
                    this.sendEmptyMessage(9);
                    return;
                }
                registerCmd = buildRegisterCmd(finalChallenge, hashedAppid);
                if (registerCmd == null) {
                    statusCode = 1;
                    this.sendEmptyMessage(9);
                    return;
                }
                this.sendEmptyMessage(3);
                break;
            }

            // Register Stage 7: Register CMD Response 확인
            case 7: {
                TimeUtil.timeEnd("ASM Stage4_CheckUserVerification");
                TimeUtil.timeStart("ASM Stage7_CheckRegisterCmdResp");
                try {
                    cmdResponse = RegisterCmdResp.decode(respTlv);
                } catch (AuthException e) {
                    statusCode = 1;
                    this.sendEmptyMessage(9);
                    return;
                }

                // Authenticator status 2 passes through as 2, status 5 becomes 3, and any other
                // non-zero value becomes 1.
                if (cmdResponse.getStatusCode().shortValue() != 0) {
                    Short respStatusCode = cmdResponse.getStatusCode();
                    if (respStatusCode.shortValue() == 2) {
                        statusCode = 2;
                    } else if (respStatusCode.shortValue() == 5) {        // Cancelled
                        statusCode = 3;
                    } else {                                              // Internal Error
                        statusCode = 1;
                    }
                    this.sendEmptyMessage(9);
                    return;
                }
                this.sendEmptyMessage(8);
                break;
            }

            // Register Stage 8: RegisterOut 생성
            case 8: {
                TimeUtil.timeEnd("ASM Stage7_CheckRegisterCmdResp");
                TimeUtil.timeStart("ASM Stage8_GenerateRegisterOut");
                registerOut = new RegisterOut();
                registerOut.setAssertionScheme(asmModule.getAssertionscheme());
                byte[] assertion = cmdResponse.getRegAssertionTLV();
                // The raw assertion TLV is sent as Base64URL text in RegisterOut.
                String assertionStr = Base64URLHelper.encodeToString(assertion);
                registerOut.setAssertion(assertionStr);
                statusCode = 0;
                this.sendEmptyMessage(9);
                break;
            }

            // Register Stage 9: Return RegisterResponse
            case 9: {
                TimeUtil.timeEnd("ASM Stage8_GenerateRegisterOut");
                TimeUtil.timeStart("ASM Stage9_ReturnRegisterResponse");
                // Cleared first so it is reset on failure paths too.
                inProgress = false;

                RegisterResponse response = new RegisterResponse();
                response.setStatusCode(statusCode);

                ArrayList<Extension> list = new ArrayList<Extension>();
                // Closes the attestation-key HTTP connection whatever the outcome of the
                // registration.
                if (mAttKeyHandler != null) {
                    mAttKeyHandler.httpShutDown();
                }
                if (statusCode == 0) {
                    // Registration 인 경우 reponseData 설정
                    response.setResponseData(registerOut);
                    Extension[] responseExtensions = cmdResponse.getExtension();
                    String signCert = null;
                    String kmCert = null;
                    if (responseExtensions != null) {
                        // Signed-data extensions are forwarded to the caller, while the two
                        // certificates are kept only for the database row.
                        for (int i = 0; i < responseExtensions.length; i++) {
                            if (responseExtensions[i].getId().equalsIgnoreCase("ID_KFIDO_SIGNED_DATA")) {
                                list.add(responseExtensions[i]);
                            } else if (responseExtensions[i].getId().equalsIgnoreCase("ID_KFIDO_SIGNCERT")) {
                                signCert = responseExtensions[i].getData();
                            } else if (responseExtensions[i].getId().equalsIgnoreCase("ID_KFIDO_KMCERT")) {
                                kmCert = responseExtensions[i].getData();
                            } else if (responseExtensions[i].getId().equalsIgnoreCase("ID_KFIDO_RP_SIGNED_DATA")) {
                                list.add(responseExtensions[i]);
                            }
                        }
                    }

                    // Insert Registration data to DB
                    ASMRegisterInfo regInfo = new ASMRegisterInfo();
                    regInfo.setAAID(asmModule.getAAID());
                    regInfo.setAppId(args.getAppID());
                    regInfo.setKeyHandle(Base64URLHelper.encodeToString(cmdResponse.getKeyHandle()));
                    regInfo.setPersonaId(Base64URLHelper.encodeToString(personaId));
                    regInfo.setKeyId(Base64URLHelper.encodeToString(cmdResponse.getRegAssertion().getKeyId()));
                    regInfo.setCurrentTimeStamp(System.currentTimeMillis());
                    regInfo.setCallerId(Base64URLHelper.encodeToString(callerId));
                    // kmCert is stored only when signCert is also present.
                    if (signCert != null) {
                        regInfo.setSignCert(signCert);
                        if (kmCert != null) {
                            regInfo.setKmCert(kmCert);
                        }
                    }

                    // On a failed insert this stage re-posts itself with status 1, so stage 9 runs
                    // again, skips this block, and ends the transactions without marking them
                    // successful.
                    if (!asmDb.insertRegisterInfo(regInfo)) {
                        statusCode = 1;
                        this.sendEmptyMessage(9);
                        return;
                    }

                    // Marked successful only after the insert succeeds.
                    authDb.setTransactionSuccessful();
                    asmDb.setTransactionSuccessful();

                    SecurityStore securityStore = new SecurityStore(api_cont.getApplicationContext());
                    securityStore.setFingerPrintState(regInfo.getKeyId());
                }

                // Extra data from the verification bundle is attached whether or not registration
                // succeeded.
                if (mExtraData != null) {
                    FidoLog.debug(logTag, ">>>> KFIDO Extra Data Setting");
                    Extension extra_data = new Extension();
                    extra_data.setId("ID_KFIDO_EXTRA_DATA");
                    extra_data.setData(Base64URLHelper.encodeToString(mExtraData));
                    extra_data.setFail_if_unknown(false);
                    list.add(extra_data);
                }

                // Exts is left unset when no extension was collected, rather than set to an empty
                // array.
                if (list.size() > 0) {
                    Extension[] extensionsBuf = new Extension[list.size()];
                    list.toArray(extensionsBuf);
                    response.setExts(extensionsBuf);
                }

                // Guarded so that the second pass after a failed insert does not end transactions
                // that are already closed.
                if (authDb.isTransaction()) {
                    authDb.endTransaction();
                }
                if (asmDb.isTransaction()) {
                    asmDb.endTransaction();
                }

                String responseMessage = response.toJSON();
                FidoLog.debug(logTag, "ASM Register 응답 메시지: " + responseMessage);
                ASMProcessor.ACCESS_AUTH_STATE = 164;
                Intent intent = new Intent();
                intent.putExtra("message", responseMessage);
                if (userRandom != null) {
                    intent.putExtra("userRandom", userRandom);
                }
                // The JSON goes out under "message", and userRandom is added only when the
                // verification bundle supplied one.
                asmProc.sendResultCallback(Activity.RESULT_OK, intent);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Returns null instead of throwing on malformed JSON; stage 1 turns that null into status 1.
     */
    private RegisterRequest parseRequest() {
        RegisterRequest userRequest = null;
        try {
            userRequest = RegisterRequest.fromJSON(requestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userRequest;
    }

    /**
     * Hashes the UTF-8 bytes of the string with SHA-256 and returns null if encoding or hashing
     * fails.
     */
    private static byte[] sha256(String src) {
        byte[] bytes;
        try {
            bytes = src.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        byte[] hash;
        try {
            hash = CryptoHelper.hashWithSHA256(bytes);
        } catch (AuthException e) {
            return null;
        }
        return hash;
    }

    /**
     * Builds and encodes the authenticator RegisterCmd, and as it goes records the local-option
     * and certificate extensions in fields. It returns null only on AuthException.
     */
    private byte[] buildRegisterCmd(byte[] finalChallenge, byte[] hashedAppId) {
        RegisterCmd registerCmd = new RegisterCmd();
        // The index is narrowed to a byte, so for example 200 becomes -56.
        registerCmd.setAuthenticatorIndex((byte) request.getAuthenticatorIndex().shortValue());
        registerCmd.setAppId(args.getAppID().getBytes());
        registerCmd.setAttestationType(args.getAttestationType());
        registerCmd.setFinalChallenge(finalChallenge);
        registerCmd.setKHAccessToken(hashedAppId);
        registerCmd.setUserName(args.getUsername().getBytes());
        try {
            Extension[] requestExtensions = request.getExts();
            for (Extension ex : requestExtensions) {
                if (ex.getId().equalsIgnoreCase("ID_KFIDO_REQ_LOCAL_OPTION")) {
                    localOption = Base64URLHelper.decode(ex.getData());
                } else if (ex.getId().equalsIgnoreCase("ID_KFIDO_CERTIFICATE")) {
                    // hasCertificate is never reset within an instance, and stage 3 passes it to
                    // startAuthActivity.
                    hasCertificate = true;
                }
            }
            // The request's extensions are passed to the authenticator unchanged, including the
            // two inspected above.
            registerCmd.setExtension(requestExtensions);
            byte[] encodedRegisterCmd = registerCmd.encode();
            return encodedRegisterCmd;
        } catch (AuthException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Static accessor that lets AuthCoreInitTask read the private context.
     */
    public static Context getContext(RegisterHandler handler) {
        return handler.api_cont;
    }
}
