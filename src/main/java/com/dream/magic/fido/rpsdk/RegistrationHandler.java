/*
 * Runs a FIDO UAF registration as a chain of Android Handler messages, where each msg.what value
 * is one stage and stages move on by posting the next one with sendEmptyMessage. Stage 1 checks
 * the userName parameter and the FIDO client. Stage 2 reads the activity result intent, and stage
 * 3 builds the "Reg" request and posts it to serverUrl. The HTTP listener then passes the server's
 * certificate and message to buildUafRequest, which asks FidoOperation for the operation. Stage 4
 * reads a later activity intent, stage 5 posts the response data to responseUrl, and stage 6
 * reports to Registration.mTransCallback. lastResult, activityIntent, messageData and userRandom
 * carry state between stages, and a nonzero error code sends the flow to stage 6, or for type 1002
 * after a server failure to stage 7.
 */
package com.dream.magic.fido.rpsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dream.magic.fido.authenticator.asm.api.ASMProcessor;
import com.dream.magic.fido.client.asm.ui.AsmListActivity;
import com.dream.magic.fido.client.process.UAFClient;
import com.dream.magic.fido.rpsdk.client.FidoResult;
import com.dream.magic.fido.rpsdk.client.Registration;
import com.dream.magic.fido.rpsdk.client.RpStringResolver;
import com.dream.magic.fido.rpsdk.client.FidoSdkManager;
import com.dream.magic.fido.rpsdk.https.FidoHttpsClient;
import com.dream.magic.fido.rpsdk.https.HttpResponseListener;
import com.dream.magic.fido.rpsdk.util.DebugLog;
import com.dream.magic.fido.rpsdk.util.ProgressDialogManager;
import com.dream.magic.fido.uaf.application.GetUAFRequest;
import com.dream.magic.fido.uaf.protocol.ChannelBinding;
import com.dream.magic.fido.uaf.protocol.Version;
import com.dream.magic.fido.uaf.protocol.kfido.KCertificate;
import com.dream.magic.fido.uaf.protocol.kfido.KExclusiveData;
import com.dream.magic.fido.uaf.protocol.kfido.KFIDOType;
import com.dream.magic.lib_authwrapper.util.CheckAuthTime;
import com.soltato.etc.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.security.cert.X509Certificate;

//FIDO 등록을 수행하는 Operation 클래스이다.
public class RegistrationHandler extends Handler {
    private FidoResult lastResult; //가장 최근의 처리 결과를 저장
    private ArrayList<byte[]> toBeSignData;// 전자서명할 Data
    private byte[] reqAuthExt; // 요청에 대한 Authenticator Extension
    private Context context; // 이 Context는 클라이언트의 액티비티 정보를 가집니다.
    private int operationType; // 등록 동작 유형
    private Intent activityIntent; //액티비티 처리 결과 데이터가 저장되는 인텐트 객체
    private Hashtable<Object, Object> contextParams; //컨텍스트 파라미터 객체
    private String certificateJson; // 인증서 정보들을 지니고 있는 문자열
    private String serverUrl; //FIDO 등록을 위한 서버 URL
    private String responseUrl; //FIDO 클라이언트의 응답처리를 위한 서버 URL
    private FidoOperation uafOperation; //UAF를 수행하는 객체
    private String messageData; //Http 전송을 위한 순수 json 데이터
    /**
     * User name taken from the result bundle's "userNameKey" when contextParams had no "userName";
     * makeUafRequest puts it back into contextParams for type 1002.
     */
    private String userNameFromResult;
    private byte[] userRandom; //처리 결과 인텐트로 받은 랜덤값
    private boolean registResult; //변수 등록결과
    private ASMProcessor.ASMProcessorResultCallback asmCallback; //ASM 호출 결과 리스너
    private UAFClient.UAFClientFinishCallback finishCallback; //UAF 결과 리스너
    /**
     * Passed to every ProgressDialogManager.show call in handleMessage; disableProgress sets it to
     * false.
     */
    private boolean progressEnabled = true;

    /**
     * Tag used by every DebugLog call in this class.
     */
    private final String logTag = "d";
    /**
     * Value that makeUafRequest passes to setOp, marking the request as a registration.
     */
    private final String operationName = "Reg";

    // 지정된 경로가 파일인지 확인합니다.
    private static boolean fileExists(String path) {
        // Returns true only for an existing regular file, so a directory or a missing path gives
        // false; an exception is printed and also gives false.
        try {
            File f = new File(path);
            if (f.isFile()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //상태값 반환 메소드
    public static Context getContext(RegistrationHandler registHandler) {
        return registHandler.context;
    }

    /**
     * These static accessors let the anonymous httpCallback read and write the handler's fields;
     * each setter returns the value it stored.
     */
    public static FidoResult getLastResult(RegistrationHandler registHandler) {
        return registHandler.lastResult;
    }

    public static FidoResult setLastResult(RegistrationHandler registHandler, FidoResult fidoResult) {
        registHandler.lastResult = fidoResult;
        return fidoResult;
    }

    public static int getOperationType(RegistrationHandler registhandler) {
        return registhandler.operationType;
    }

    public static boolean setRegistResult(RegistrationHandler registhandler, boolean registerResult) {
        registhandler.registResult = registerResult;
        return registerResult;
    }

    /**
     * The userRandom string, which is the server message from onSuccess, becomes the context
     * argument of buildUafRequest, and the request code sent on is always 162.
     */
    public static FidoResult requestWithChannelBinding(RegistrationHandler registHandler, X509Certificate channelBindingCert, String userRandom, int authType) {
        FidoResult ret = registHandler.buildUafRequest(channelBindingCert, userRandom, 162);
        return ret;
    }

    /**
     * Hands the server message, together with the messageData saved by handleActivityResult, to
     * the shared FidoOperation, and turns the bundle's ErrorCode and ErrorMessage into a
     * FidoResult.
     */
    public static FidoResult parseUafResponse(RegistrationHandler registHandler, String message) {
        DebugLog.debug(registHandler.logTag, "parseUAFResponse  mUAFOper.resCompletion >> resData : " + registHandler.messageData);
        Bundle result = registHandler.uafOperation.completeResponse(registHandler.context, message, registHandler.messageData);
        return new FidoResult(result.getInt("ErrorCode"), result.getString("ErrorMessage"));
    }

    /**
     * buildUafRequest copies these bytes into the exclusive data only when they are not null, so
     * they must be set before the server's first reply reaches onSuccess.
     */
    public void setReqAuthExt(byte[] reqAuthExt) {
        this.reqAuthExt = reqAuthExt;
    }

    /**
     * Resets every field to null or false, with operationType set to 1001, then stores the
     * arguments and creates the FidoOperation that stages 2 to 5 and the HTTP listener share.
     */
    public RegistrationHandler(Context context, int operationType, Hashtable<Object, Object> contextParams,
                               String certificateJson, String serverUrl, String responseUrl, ASMProcessor.ASMProcessorResultCallback asmCallback, UAFClient.UAFClientFinishCallback finishCallback) {
        this.context = null;
        this.operationType = 1001;
        this.contextParams = null;
        this.certificateJson = null;
        this.serverUrl = null;
        this.responseUrl = null;
        this.uafOperation = null;
        this.messageData = null;
        this.userNameFromResult = null;
        this.activityIntent = null;
        this.registResult = false;
        this.lastResult = null;
        this.reqAuthExt = null;
        this.toBeSignData = null;
        this.userRandom = null;
        this.asmCallback = null;
        this.finishCallback = null;

        DebugLog.debug(this.logTag, "new SDKRegistHandler 생성자");
        this.context = context;
        this.operationType = operationType;
        this.serverUrl = serverUrl;
        this.responseUrl = responseUrl;
        this.contextParams = contextParams;
        this.certificateJson = certificateJson;
        this.uafOperation = new FidoOperation(context, operationType, finishCallback);
        DebugLog.debug(this.logTag, "SDKRegistHandler start new UAFOperation (mUAFOper)");
        this.asmCallback = asmCallback;
        this.finishCallback = finishCallback;

        // The timeouts are set through a static call on FidoHttpsClient rather than for each
        // request.
        FidoHttpsClient.setTimeouts(KFIDOType.mConnectTimeOut, KFIDOType.mReadTimeOut);
    }

    /* 등록 과정을 단계(msg.what)별로 처리합니다.
     * 1: 사용자 이름과 FIDO Client 사용 가능 여부 확인, 2: 액티비티 결과 처리, 3: UAF 요청 전송,
     * 4: ASM 응답 처리, 5: UAF 응답 전송, 6: 결과 반환, 7: 등록 오류 처리 ASM 호출 */

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int operationStage = msg.what;
        switch (operationStage) {
            case 1: {
                DebugLog.debug(this.logTag, "handler Stage01_InitRegistration ");
                TimeUtil.timeEnd("FIDO Regist Handler");
                TimeUtil.timeStart("FIDO step1");
                ProgressDialogManager.show(this.context, this.progressEnabled);
                String userNameTemp;
                // userName is optional, but when present a value made only of spaces, such as "
                // ", has length 0 once the spaces are removed and fails with 1011. A name longer
                // than 128 characters, counted before removing spaces, fails with 1001. Only space
                // characters are removed, not other whitespace.
                if (this.contextParams != null && this.contextParams.containsKey("userName")) {
                    userNameTemp = (String) this.contextParams.get("userName");
                    int userNameLength = userNameTemp.length();
                    String userNameTemp2 = userNameTemp;
                    userNameTemp2 = userNameTemp2.replaceAll(" ", "");
                    int userNameLength2 = userNameTemp2.length();
                    if (userNameLength2 <= 0) {
                        this.lastResult = new FidoResult(1011, RpStringResolver.loadString(this.context, "INVALID_USERNAME"));
                        this.sendEmptyMessage(6);
                        break;
                    }

                    if (userNameLength > 128) {
                        this.lastResult = new FidoResult(1001, RpStringResolver.loadString(this.context, "INVALID_PARAMETER"));
                        this.sendEmptyMessage(6);
                        break;
                    }
                }
                FidoClientLauncher ConFailListen = null;
                boolean fClient = false;
                // An exception while locating the client is swallowed and leaves fClient false.
                try {
                    ConFailListen = new FidoClientLauncher(this.context, this.operationType);
                    fClient = ConFailListen.findFidoClient();
                } catch (Exception e) {
                }
                // opDevice is the type modulo 1000, so 1000 and 2000 give 0 and go on only when a
                // client was found, while 1001 gives 1 and 1002 gives 2 and go on without one.
                int opDevice = this.operationType % 1000;
                if (fClient == true || opDevice != 0) {
                    // Types 1000, 2000 and 1001 succeed here and go to stage 2. Type 1002 instead
                    // calls the ASM processor with code 161 through its own FidoOperation and
                    // posts no stage when that succeeds.
                    switch (this.operationType) {
                        case 1000:
                        case 2000:
                            this.lastResult = new FidoResult(0, RpStringResolver.loadString(this.context, "SUCCESS"));
                            break;
                        case 1001:
                            ProgressDialogManager.dismiss2();
                            this.lastResult = new FidoResult(0, RpStringResolver.loadString(this.context, "SUCCESS"));
                            break;
                        case 1002:
                            ProgressDialogManager.dismiss2();
                            FidoOperation operRequest = new FidoOperation(this.context, this.operationType, this.finishCallback);
                            this.lastResult = operRequest.requestAsmProcessor(this.context, this.certificateJson, 161, this.asmCallback);

                            break;
                        default:
                            this.lastResult = null;
                            break;
                    }

                    if (this.lastResult.getErrorCode() != 0) {
                        this.sendEmptyMessage(6);
                    } else if (this.operationType != 1002) {
                        // An empty Intent is enough to pass stage 2's null check; stage 2 only
                        // reads it through handleActivityResult when certificateJson is set.
                        this.activityIntent = new Intent();
                        this.sendEmptyMessage(2);
                    }
                } else {
                    this.lastResult = new FidoResult(1007, RpStringResolver.loadString(this.context, "CANNOT_USE_FIDO"));
                    this.sendEmptyMessage(6);
                }
                break;
            }
            case 2: {
                DebugLog.debug(this.logTag, "handler Stage02_makeUAFRequest ");
                TimeUtil.timeEnd("FIDO step1");
                TimeUtil.timeStart("FIDO step2");
                ProgressDialogManager.show(this.context, this.progressEnabled);
                if (this.activityIntent == null) {
                    this.lastResult = new FidoResult(1001, RpStringResolver.loadString(this.context, "INVALID_PARAMETER"));
                    this.sendEmptyMessage(6);
                    break;
                }

                // Without certificate JSON the intent is not read and stage 3 follows directly.
                // Otherwise the result is read and activityIntent is cleared so no later stage can
                // reuse it.
                if (this.certificateJson != null) {
                    this.lastResult = this.handleActivityResult(this.activityIntent);
                    this.activityIntent = null;
                    if (this.lastResult.getErrorCode() != 0) {
                        DebugLog.debug(this.logTag, "Error>> Check LastError() API");
                        this.sendEmptyMessage(6);
                        break;
                    }
                }

                this.sendEmptyMessage(3);
                break;
            }
            case 3: {
                DebugLog.debug(this.logTag, "handler Stage03_SendUAFRequestMessage ");
                TimeUtil.timeEnd("FIDO step2");
                TimeUtil.timeStart("FIDO step3 makeUAFRequest");
                // A null request means makeUafRequest caught an exception, which is reported here
                // as 1001.
                String uafMessage = this.makeUafRequest();
                if (uafMessage == null) {
                    this.lastResult = new FidoResult(1001, RpStringResolver.loadString(this.context, "INVALID_PARAMETER"));
                    this.sendEmptyMessage(6);
                    break;
                }

                TimeUtil.timeEnd("FIDO step3 makeUAFRequest ");
                TimeUtil.timeStart("FIDO step3 Http send uafMessage ");
                // Posts the request to serverUrl with request type 1 and posts no stage; the reply
                // comes back through httpCallback.
                FidoHttpsClient.sendRequest(this.serverUrl, 1, uafMessage, this.httpCallback);
                break;
            }
            case 4: {
                DebugLog.debug(this.logTag, "handler Stage04_MakeUAFResponse ");
                TimeUtil.timeStart("FIDO step4");
                ProgressDialogManager.show(this.context, this.progressEnabled);
                // The intent must have been set again through setActivityIntent before stage 4 is
                // posted, because stage 2 cleared it.
                if (this.activityIntent == null) {
                    this.lastResult = new FidoResult(1001, RpStringResolver.loadString(this.context, "INVALID_PARAMETER"));
                    this.sendEmptyMessage(6);
                    break;
                }

                Intent actIntentData = this.activityIntent;
                boolean sendMsg = false;

                if (actIntentData == null) {
                    DebugLog.debug(this.logTag, "9999 (ERROR_UNKNOWN) actIntentData is null ");
                    this.lastResult = new FidoResult(9999, "onActivity Result Data is NULL");
                    sendMsg = true;
                } else {
                    // ASM 액티비티의 처리 결과를 반환합니다.
                    this.lastResult = this.handleActivityResult(this.activityIntent);
                    this.activityIntent = null;

                    // On success handleActivityResult has stored messageData for stage 5 and
                    // userRandom for stage 6.
                    if (this.lastResult.getErrorCode() != 0) {
                        DebugLog.debug(this.logTag, "Error>> Check LastError() API");
                        this.sendEmptyMessage(6);
                        break;
                    }
                }

                if (sendMsg) {
                    this.sendEmptyMessage(6);
                    break;
                }

                this.sendEmptyMessage(5);
                break;
            }
            case 5: {
                DebugLog.debug(this.logTag, "handler Stage05_SendUAFResonseMessage ");
                TimeUtil.timeEnd("FIDO step4");
                TimeUtil.timeStart("FIDO step5 Http send uafResMessage ");
                // Sends the messageData saved in stage 4 to responseUrl with request type 2; the
                // reply comes back through httpCallback.
                FidoHttpsClient.sendRequest(this.responseUrl, 2, this.messageData, this.httpCallback);
                break;
            }
            case 6: {
                TimeUtil.timeEnd("parseUAFResponse ");
                DebugLog.debug(this.logTag, "handler Stage06_ReturnResult ");
                ProgressDialogManager.dismiss2();
                DebugLog.debug(this.logTag, "[Stage06_ReturnResult] mRegiResult :  " + this.registResult);
                // Extra data is delivered only after a successful registration: the signed data
                // list only for type 1002, then the post data through onError, the additional
                // tokens, and userRandom when present. onResult is called for both outcomes
                // whenever the callback is set.
                if (this.registResult) {
                    if (Registration.mTransCallback == null) {
                        DebugLog.debug(this.logTag, "[Stage06_ReturnResult] Registration.mTransCallback is null");
                    } else {
                        DebugLog.debug(this.logTag, "[Stage06_ReturnResult] Registration.mTransCallback is not null");
                    }
                    if (Registration.mTransCallback != null) {
                        if (this.operationType == 1002) {
                            Registration.mTransCallback.onByteArrayList(this.uafOperation.getSignedDataList());
                        }
                        Registration.mTransCallback.onError(this.uafOperation.getPostData());
                        Registration.mTransCallback.onTokens(this.uafOperation.getAdditionalTokens());
                        if (this.userRandom != null) {
                            Registration.mTransCallback.onBytes(this.userRandom);
                        }
                    }
                }

                TimeUtil.timeEnd("Callback fidoResult");
                // Records the end time with the result's description and code, for example "( 0 )"
                // on success.
                CheckAuthTime.setFidoEndTime("등록 결과 : " + this.lastResult.getDescription() + " ( " + this.lastResult.getErrorCode() + " ) ");

                if (Registration.mTransCallback != null) {
                    Registration.mTransCallback.onResult(this.registResult, this.lastResult);
                }
                break;
            }
            case 7: {
                ProgressDialogManager.show(this.context, this.progressEnabled);
                // Starts the ASM activity with code 163 and KFIDOType.Type_ErrorKFIDOReg. Stage 6
                // follows only if starting it fails; otherwise no stage is posted.
                FidoOperation operRequest = new FidoOperation(this.context, this.operationType, this.finishCallback);
                if (operRequest.startAsmActivity(this.context, this.certificateJson, 163, KFIDOType.Type_ErrorKFIDOReg, this.asmCallback).getErrorCode() != 0) {
                    this.sendEmptyMessage(6);
                }
            }
        }
    }

    // RP로 부터 전달받은 json 인증서 정보 처리를 위한 redelivery PKI 유무 판단 메소드입니다.
    private boolean hasSigningFiles(String certPath) {
        // Strips one trailing slash, so "dir/" becomes "dir", then requires both signCert.der and
        // signPri.key to be regular files inside that directory.
        boolean hasSigningFiles = false;

        if (certPath.endsWith("/")) {
            certPath = certPath.substring(0, certPath.length() - 1);
        }

        try {
            String signCert = certPath + "/" + "signCert.der";
            String signPri = certPath + "/" + "signPri.key";
            if (fileExists(signCert) && fileExists(signPri)) {
                hasSigningFiles = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasSigningFiles;
    }

    /**
     * Lets the shared FidoOperation read the intent and always overwrites userRandom with the
     * intent's extra, even on error. On success it keeps MessageData for stage 5 and
     * parseUafResponse, and takes the user name from the bundle only when the caller gave none.
     */
    private FidoResult handleActivityResult(final Intent intent) {

        Bundle result = this.uafOperation.handleResult(this.context, intent);
        int errorCode = result.getInt("ErrorCode");
        this.userRandom = intent.getByteArrayExtra("userRandom");
        FidoResult fidoResult;
        if (errorCode != 0) {
            fidoResult = new FidoResult(errorCode, result.getString("ErrorMessage"));
        } else {
            fidoResult = new FidoResult(errorCode, "SUCCESS");
            this.messageData = result.getString("MessageData"); // 순수 json 전송을 위해 저장
            if (!this.contextParams.containsKey("userName")) {
                this.userNameFromResult = result.getString("userNameKey");
            }
        }

        return fidoResult;
    }

    /**
     * Builds the Reg request JSON from contextParams and, along the way, sets AsmListActivity's
     * static deregistration user name, device id and URL. Any exception is logged and gives null.
     */
    private String makeUafRequest() {
        String uafEnroll = null;
        try {
            GetUAFRequest getUAFRequest = new GetUAFRequest();
            // For type 1002 without a userName, the name learned in handleActivityResult is added
            // to contextParams, so it also appears in rpContext and in REST_DEREG_USERNAME.
            if (this.operationType == 1002 && !this.contextParams.containsKey("userName")) {
                this.contextParams.put("userName", this.userNameFromResult);
            }
            String rpContext = buildRpContext(this.contextParams);
            getUAFRequest.setOp(operationName); // FIDO 등록 Request Message 인 경우 "Reg" 값 설정
            getUAFRequest.setContext(rpContext);

            // 등록 해제 REST 호출에 사용할 어카운트 정보와 URL을 설정합니다.
            String userNameTemp = (String) this.contextParams.get("userName");
            String deviceIdTemp = (String) this.contextParams.get("deviceId");

            AsmListActivity.REST_DEREG_USERNAME = userNameTemp;
            AsmListActivity.REST_DEREG_DEVICEID = deviceIdTemp;
            String restUrl = this.serverUrl;

            // Derives the deregistration URL from serverUrl, so ".../processUafRequest" becomes
            // ".../requestDereg?site=ADMIN"; "?site=ADMIN" is appended only when "?site=" is
            // absent.
            restUrl = restUrl.replace("processUafRequest", "requestDereg");
            if (restUrl.contains("?site=") == false) {
                restUrl += "?site=" + "ADMIN";
            }
            AsmListActivity.REST_DEREG_URL = restUrl;
            uafEnroll = getUAFRequest.toJSON();

        } catch (Exception e) {
            DebugLog.debug(this.logTag, " makeUAFRequest error : " + e.getMessage());
        }

        return uafEnroll;
    }

    /**
     * Builds channel binding JSON from the server's TLS certificate and exclusive-data JSON
     * (version 1.0 with an optional certificate, data to sign and extension), then asks
     * FidoOperation for the operation. Local failures return their own codes: 1001 for a null
     * certificate, 1002 for channel binding encoding, 1004 for missing signing files, 1003 for
     * certificate or exclusive data errors. Otherwise the bundle's ErrorCode decides.
     */
    private FidoResult buildUafRequest(final X509Certificate channelBindingCert, String context, final int sdkCode) {
        FidoResult result = null;
        if (channelBindingCert == null) {
            result = new FidoResult(1001, RpStringResolver.loadString(this.context, "CHANNEL_BINDING"));
            return result;
        }

        String channelBindingJson;
        ChannelBinding channelBinding = new ChannelBinding();
        try {
            channelBinding.setTLSServerCertificate(channelBindingCert.getEncoded());
            channelBindingJson = channelBinding.toJSON();
        } catch (Exception e) {
            e.printStackTrace();
            result = new FidoResult(1002, RpStringResolver.loadString(this.context, "CHANNEL_BINDING") + "(" + e.getMessage() + ")");
            return result;
        }

        String exklusive = null;
        try {
            if (this.certificateJson != null) {
                KCertificate cert = KCertificate.fromJSON(this.certificateJson);
                boolean diliveryType = false;

                // Only delivery type 1 needs the signing files on disk; with type 1 and either
                // file missing the request stops with 1004.
                if (cert.getDeliveryType() == 1) {
                    boolean isExistSigningFile = this.hasSigningFiles(cert.getCertPath());
                    diliveryType = !isExistSigningFile;
                }

                if (diliveryType) {
                    result = new FidoResult(1004, RpStringResolver.loadString(this.context, "INVALID_CERT_PATH"));
                    return result;
                }

                // An exception from validCheckData, fromJSON or toJSON is caught below and
                // reported as 1003 with its message.
                cert.validCheckData();
                KExclusiveData kexclusiveData = new KExclusiveData();
                Version version = new Version();
                version.setMajor((short) 1);
                version.setMinor((short) 0);
                kexclusiveData.setVersion(version);
                kexclusiveData.setKCertificate(cert);

                if (this.toBeSignData != null) {
                    kexclusiveData.setTobeSignData(this.toBeSignData);
                }
                if (this.reqAuthExt != null) {
                    kexclusiveData.setReqAuthExt(this.reqAuthExt);
                }
                exklusive = kexclusiveData.toJSON();
            } else {
                // 인증서 정보가 없는 경우
                KExclusiveData kexclusiveData = new KExclusiveData();
                // Builds the same version 1.0 exclusive data as above but without a KCertificate.
                Version version = new Version();
                version.setMajor((short) 1);
                version.setMinor((short) 0);
                kexclusiveData.setVersion(version);

                if (this.toBeSignData != null) {
                    kexclusiveData.setTobeSignData(this.toBeSignData);
                }
                if (this.reqAuthExt != null) {
                    kexclusiveData.setReqAuthExt(this.reqAuthExt);
                }
                exklusive = kexclusiveData.toJSON();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new FidoResult(1003, RpStringResolver.loadString(this.context, "SET_KCERTIFICATE") + "(" + e.getMessage() + ")");
            return result;
        }
        Bundle bundle = null;
        // The context argument here is the server message, not this.context, which is the Android
        // Context passed alongside it.
        bundle = this.uafOperation.requestOperation(this.context, context, channelBindingJson, sdkCode, "UAF_OPERATION", exklusive);
        int errorCode = bundle.getInt("ErrorCode");
        if (errorCode != 0) {
            result = new FidoResult(errorCode, bundle.getString("ErrorMessage"));
        } else {
            result = new FidoResult(0, RpStringResolver.loadString(this.context, "SUCCESS"));
        }
        return result;
    }


    /**
     * Must be called before the stages run; every later ProgressDialogManager.show call then
     * receives false.
     */
    public void disableProgress() {
        this.progressEnabled = false;
    }

    /**
     * Stages 2 and 4 read and clear this intent, so it has to be set before each of those stages
     * is posted.
     */
    public void setActivityIntent(Intent activityIntent) {
        this.activityIntent = activityIntent;
    }

    /**
     * buildUafRequest copies this list into the exclusive data only when it is not null.
     */
    public void setToBeSignData(ArrayList<byte[]> toBeSignData) {
        this.toBeSignData = toBeSignData;
    }

    /**
     * Serializes contextParams into a JSON object whose single rpContext string holds an escaped
     * inner object, so {userName=u1} gives {"rpContext":"{\"userName\":\"u1\"}"}. Pair order
     * follows Hashtable enumeration, and a null value is written as the text null. With an empty
     * table deleting the last comma throws, which makeUafRequest catches and turns into a null
     * request.
     */
    private static String buildRpContext(Hashtable<Object, Object> contextParams) {
        /*< RP Context 생성 >*/
        int contextParamSize = contextParams.size();
        Enumeration<Object> enumeration = contextParams.keys();

        String[] keyStr = new String[contextParamSize];
        int i = 0;
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            keyStr[i] = key;
            i++;
        }

        String[] valueStr = new String[contextParamSize];
        StringBuffer sb = new StringBuffer();

        for (int j = 0; j < contextParamSize; j++) {
            String value = (String) contextParams.get(keyStr[j]);
            valueStr[j] = escapeRpContextValue(value);
            sb.append("\\\"" + keyStr[j] + "\\\":\\\"" + valueStr[j] + "\\\",");
        }

        // Removes the comma after the last pair before the outer braces are added.
        sb.delete(sb.length() - 1, sb.length());
        sb.insert(0, "{\"rpContext\":\"{");

        sb.insert(sb.length(), "}\"}");
        return sb.toString();
    }

    // 값을 내부 JSON 문자열용으로 한 번, 바깥 JSON 문자열용으로 한 번 이스케이프합니다.
    static String escapeRpContextValue(String value) {
        // Escapes backslashes before quotes in each pass, so a"b becomes a\"b after the inner pass
        // and a\\\"b after the outer pass, which survives being decoded twice; null is returned
        // unchanged.
        if (value == null) {
            return null;
        }
        String inner = value.replace("\\", "\\\\").replace("\"", "\\\"");
        return inner.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Receives the replies to both HTTP posts. onSuccess builds the operation from the server's
     * message and certificate, onResponse parses a response and finishes the flow, and onError
     * counts failures in the static FidoSdkManager.status.
     */
    private HttpResponseListener httpCallback = new HttpResponseListener() {
        @Override
        public void onResponse(String message) {
            TimeUtil.timeEnd("networkCallback");
            TimeUtil.timeStart("parseUAFResponse ");
            // Any parsed response resets the shared FidoSdkManager.status failure counter to 0,
            // whatever its error code.
            lastResult = parseUafResponse(RegistrationHandler.this, message);
            FidoSdkManager.status = 0;
            if (lastResult.getErrorCode() == 0) {
                setRegistResult(RegistrationHandler.this, true);
                sendEmptyMessage(6);
            } else {
               setRegistResult(RegistrationHandler.this, false);
               // A failed response for type 1002 goes to stage 7 to start the ASM error activity;
               // other types end at stage 6.
               if (getOperationType(RegistrationHandler.this) == 1002) {
                    RegistrationHandler.this.sendEmptyMessage(7);
                } else {
                    RegistrationHandler.this.sendEmptyMessage(6);
                }
            }
        }

        @Override
        public void onSuccess(String message, X509Certificate certificate, Hashtable<String, String> responseHeaders) {
            ProgressDialogManager.dismiss2();
            TimeUtil.timeEnd("networkCallback(UAF_Operation)");
            TimeUtil.timeStart(" parseUAF and reqOperation");
            // Only a failure posts stage 6 here; on success no stage is posted.
            lastResult = requestWithChannelBinding(RegistrationHandler.this, certificate, message, 162);

            if (lastResult.getErrorCode() != 0) {
                sendEmptyMessage(6);
            }
        }

        @Override
        public void onError(String message) {
            ProgressDialogManager.dismiss2();
            // status goes up on each error and is shared through FidoSdkManager. The fifth error,
            // when status reaches 5, gives 9000 FORBIDDEN_FIDO and resets it to 0; earlier errors
            // give 4001 with the server message.
            int sdkInstance = ++FidoSdkManager.status;
            if (sdkInstance == 5) {
                FidoSdkManager.status = 0;
                FidoResult failResult = new FidoResult(9000, RpStringResolver.loadString(getContext(RegistrationHandler.this), "FORBIDDEN_FIDO"));
                setLastResult(RegistrationHandler.this, failResult);
            } else {
                setLastResult(RegistrationHandler.this, new FidoResult(4001, message));
            }

            // Routes the same way as onResponse: stage 7 for type 1002, stage 6 otherwise.
            if (getLastResult(RegistrationHandler.this).getErrorCode() != 0) {
                if (getOperationType(RegistrationHandler.this) == 1002) {
                    RegistrationHandler.this.sendEmptyMessage(7);
                } else {
                    RegistrationHandler.this.sendEmptyMessage(6);
                }
            }
        }
    };

}
