/*
 * Runs one FIDO UAF deregistration as a chain of Handler messages that share state through the
 * fields userName, params, pendingIntent, result and succeeded. Message 1 reads the user name,
 * checks for a FIDO client and, for type 1002 without a user name, starts a discover request.
 * Message 2 chooses the target AAID or opens the vendor selection screen, and message 3 builds the
 * Dereg request and posts it to the server. The server reply is bound to the TLS certificate and
 * handed to the client, whose answer is parsed by message 4. Messages 2, 3 and 4 may arrive from
 * outside after setPendingIntent. Every error stores a FidoResult and jumps to message 5, which
 * reports to Deregistration.mTransCallback.
 */
package com.dream.magic.fido.rpsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dream.magic.fido.authenticator.common.asm.db.ASMAuthenticator;
import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.auth.crypto.AndroidKeyStore;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.RawKeyHandle;
import com.dream.magic.fido.client.asm.ui.AsmListActivity;
import com.dream.magic.fido.client.process.UAFClient;
import com.dream.magic.fido.rpsdk.client.Deregistration;
import com.dream.magic.fido.rpsdk.client.FidoResult;
import com.dream.magic.fido.rpsdk.client.FidoSdkManager;
import com.dream.magic.fido.rpsdk.client.LOCAL_AUTH_TYPE;
import com.dream.magic.fido.rpsdk.client.RpStringResolver;
import com.dream.magic.fido.rpsdk.https.FidoHttpsClient;
import com.dream.magic.fido.rpsdk.https.HttpResponseListener;
import com.dream.magic.fido.rpsdk.util.DebugLog;
import com.dream.magic.fido.rpsdk.util.ProgressDialogManager;
import com.dream.magic.fido.uaf.application.GetUAFRequest;
import com.dream.magic.fido.uaf.application.ServerResponse;
import com.dream.magic.fido.uaf.application.Token;
import com.dream.magic.fido.uaf.protocol.AuthenticatorInfo;
import com.dream.magic.fido.uaf.protocol.ChannelBinding;
import com.dream.magic.fido.uaf.protocol.kfido.KFIDOType;
import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.dream.magic.lib_authwrapper.util.CheckAuthTime;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.security.cert.X509Certificate;

/**
 * FIDO 로그인 해제를 제어한다.
 */
public class DeregistrationHandler extends Handler {
    /**
     * Log tag passed to DebugLog.debug; the value is used as it stands.
     */
    private final String tag = "b";
    /**
     * Sent as the op field of the GetUAFRequest built in makeUAFRequest.
     */
    private final String operationName = "Dereg";

    private Context context = null;
    /**
     * Selects the flow in message 1: 1000 and 2000 need an installed FIDO client, 1001 goes
     * straight on, and 1002 puts the user name into the request and may need a discover first.
     */
    private int operationType = 1001;
    private Hashtable<Object, Object> params = null;
    private String serverUrl = null;
    /**
     * Shared FidoOperation used by bindChannel and parseResult, so the client request and its
     * result go through the same instance.
     */
    private FidoOperation uafOperation = null;
    private String userName = null;
    /**
     * Intent carried between stages: an empty Intent advances the flow internally, or the caller
     * supplies an activity result. A null value at stages 2, 3 and 4 ends with INVALID_PARAMETER.
     */
    private Intent pendingIntent = null;
    /**
     * Set true only in message 4 when the client result has error code 0; reported as-is in
     * message 5.
     */
    private boolean succeeded = false;
    /**
     * Result of the latest step, read by message 5; every path that sends 5 assigns it first.
     */
    private FidoResult result = null;
    private boolean progressEnabled = true;
    /**
     * True only for type 1002 when params already held userName, which lets message 2 skip parsing
     * a discover result.
     */
    private boolean userNameProvided = false;
    private UAFClient.UAFClientFinishCallback finishCallback = null;
    private AsmListActivity.AsmListActivityCallback asmListCallback = null;

    /**
     * 해지 핸들러를 생성한다.
     * @param context
     * @param operationType - 클라이언트 요청 타입.
     * @param params - RP 콘텍스트. 키-밸류의 해쉬테이블.
     * @param serverUrl - FIDO 서버 URL
     * @param finishCallback - 클라에서 이 인스턴스로 넘어오는 결과를 받을 콜백 객체
     * @param asmListCallback - 사용자가 폰 벤더 선택시 결과를 받을 콜벡 객체
     */
    public DeregistrationHandler(Context context, int operationType, Hashtable<Object, Object> params, String serverUrl, UAFClient.UAFClientFinishCallback finishCallback, AsmListActivity.AsmListActivityCallback asmListCallback) {
        this.context = context;
        this.operationType = operationType;
        this.params = params;
        this.serverUrl = serverUrl;
        this.finishCallback = finishCallback;
        this.asmListCallback = asmListCallback;

        // Sets the global connect and read timeouts of FidoHttpsClient from KFIDOType before any
        // request is sent.
        uafOperation = new FidoOperation(context, operationType, finishCallback);
        FidoHttpsClient.setTimeouts(KFIDOType.mConnectTimeOut, KFIDOType.mReadTimeOut);
    }

    /**
     * 결과를 세트한다.
     * @param result - 처리한 결과. 성공,실패 여부와 에러코드 및 에러 메시지 등
     */
    private void setResult(FidoResult result) {
        this.result = result;
    }

    /**
     * 채널바인딩 데이터를 클라이언트로 넘긴다.
     * @param tlsServerCertificate - 서버 인증서.
     * @return 성공시 결과 콘텍스트. 실패시 에러 콘텍스트.
     */
    private FidoResult bindChannel(X509Certificate tlsServerCertificate, String operation, int requestCode) {
        // Without a server certificate the client is never called and 1001 is returned.
        if(tlsServerCertificate == null){
            return new FidoResult(1001,
                    RpStringResolver.loadString(context, "CHANNEL_BINDING"));
        }

        ChannelBinding channelBinding = new ChannelBinding();
        String uafData;
        try {
            // The DER encoding of the certificate goes into the ChannelBinding JSON; any failure
            // becomes 1002 with the exception text appended in parentheses.
            channelBinding.setTLSServerCertificate(tlsServerCertificate.getEncoded());
            uafData = channelBinding.toJSON();
        } catch (Exception e) {
            e.printStackTrace();
            String errString = RpStringResolver.loadString(context, "CHANNEL_BINDING");
            return new FidoResult(1002,
                    errString + "(" + e.getMessage() + ")");
        }

        // Passes the server message and the binding to the client under the given request code;
        // ErrorCode 0 maps to the SUCCESS string, and any other code keeps the client's own
        // message.
        Bundle resultBun = uafOperation.requestOperation(context, operation, uafData, requestCode, "UAF_OPERATION", null);
        int errorCode = resultBun.getInt("ErrorCode");
        if (errorCode == 0)
            return new FidoResult(errorCode, RpStringResolver.loadString(context, "SUCCESS"));
        else
            return new FidoResult(errorCode, resultBun.getString("ErrorMessage"));
    }

    /**
     * RP 콘텍스트가 있다면 문자열로 만든다.
     * @param params RP 개발자가 정의한 필드값의 해쉬테이블
     * @return RP 콘텍스트 문자열
     */
    private static String buildRpContext(Hashtable<Object, Object> params) {
        // Collects all keys first, then escapes each value with
        // RegistrationHandler.escapeRpContextValue. A non-String key or value throws
        // ClassCastException, which makeUAFRequest turns into null.
        int paramCount = 0;
        int index = 0;
        Enumeration<Object> enumeration = params.keys();
        paramCount = params.size();

        String[] paramKey =new String[paramCount];
        while (enumeration.hasMoreElements()) {
            String paramName = (String) enumeration.nextElement();
            paramKey[index++] = paramName;
        }

        String[] paramValue = new String[paramCount];

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < paramCount; i++) {
            paramValue[i] = RegistrationHandler.escapeRpContextValue((String) params.get(paramKey[i]));
            // Writes backslash-escaped quotes because the inner object is itself a JSON string
            // value.
            buf.append("\\\"" + paramKey[i] + "\\\":" + "\\\"" + paramValue[i] + "\\\"" + ",");
        }
        // Drops the trailing comma. With no params (a deregister-all request) the buffer is empty
        // and the context is {}.
        buf.delete(Math.max(0, buf.length() - 1), buf.length());

        // Wraps the pairs so that {userName=user1} becomes
        // {"rpContext":"{\"userName\":\"user1\"}"}.
        buf.insert(0, "{\"rpContext\":\"{");
        buf.insert(buf.length(), "}\"}");
        return buf.toString();
    }

    /**
     * Gathers the authenticators registered to userName. For each key handle and AAID in the ASM
     * database, it unwraps the key handle with the authenticator's wrap key, which is first
     * decrypted by the hardware key pair when supported. It then compares the stored user name
     * case-insensitively. Returns null when the database returns null. Entries that fail to
     * restore are skipped by the empty catch. If userName is null, the comparison throws inside
     * the try, so the list comes back empty.
     */
    private ArrayList<String> getAuthenticatorInfos(String userName) {
        ASMDBHelper asmDBHelper = ASMDBHelper.getInstance(context);
        AuthDBHelper authDBHelper = AuthDBHelper.getInstance(context);
        String[][] keyHandleAndAAID = asmDBHelper.getAllKeyHandleAndAAID();

        if(keyHandleAndAAID == null) {
            return null;
        }

        ArrayList<String> authenticatorInfos = new ArrayList<String>();
        for(int i=0; i<keyHandleAndAAID.length; i++){
            String keyHandle = keyHandleAndAAID[i][0];
            String aaid = keyHandleAndAAID[i][1];

            byte[] bytesKeyHandle = Base64URLHelper.decode(keyHandle);
            byte[] decryptedKey = authDBHelper.getAuthenticator(aaid.getBytes()).getWrapKey();

            try {
                // 하드웨어키
                if (AndroidKeyStore.isHWSupported()) {
                    decryptedKey = AndroidKeyStore.decryptEncryptedKeyData(AndroidKeyStore.getHWAuthKeyPair(aaid), decryptedKey);
                }

                RawKeyHandle rawKeyHandle = RawKeyHandle.restoreRawKeyHandle(context, decryptedKey, bytesKeyHandle);
                String userNameTmp = new String(rawKeyHandle.getUserName());
                if (userName.equalsIgnoreCase(userNameTmp)) {
                    AuthenticatorInfo authenticatorInfo = new AuthenticatorInfo();
                    ASMAuthenticator asmAuthenticator = asmDBHelper.getASMAuthenticator(aaid);
                    authenticatorInfo.setAAID(asmAuthenticator.getAAID());
                    authenticatorInfo.setAssertionScheme(asmAuthenticator.getAssertionscheme());
                    authenticatorInfo.setUserVerification(asmAuthenticator.getUserVerification());
                    authenticatorInfo.setIcon(asmAuthenticator.getIcon());
                    String json = authenticatorInfo.toJSON();

                    // Several key handles can share one AAID, so identical JSON is kept once;
                    // message 2 counts these distinct entries.
                    if (!authenticatorInfos.contains(json)) {
                        authenticatorInfos.add(json);
                    }
                }
            } catch(Exception e) {

            }
        }
        return authenticatorInfos;
    }

    /**
     * 클라에서 IF로 넘어온 결과값을 분석한다.
     * 에러코드와 에러 메시지 문자열을 반환하고
     * 해지할 UserName 값을 보관한다.
     * @param requestResultIntent
     * @return
     */
    private FidoResult parseResult(Intent requestResultIntent) {
        // On success it stores userNameKey from the client bundle in userName, which
        // makeUAFRequest and getAuthenticatorInfos read later. The success description here is the
        // literal "SUCCESS", not the resolved string.
        FidoResult fidoResult;
        Bundle resultBun = uafOperation.handleResult(context, requestResultIntent);
        int errorCode = resultBun.getInt("ErrorCode");
        if (errorCode != 0) {
            fidoResult = new FidoResult(errorCode, resultBun.getString("ErrorMessage"));
        } else {
            fidoResult = new FidoResult(errorCode, "SUCCESS");
            userName = resultBun.getString("userNameKey");
        }
        return fidoResult;
    }

    /**
     * 요청값을 조합한다.
     * 해지할 UserName 값이 필요하지 않다면 그 값은 제외된다.
     * @return
     */
    private String makeUAFRequest() {
        GetUAFRequest getRequest = null;
        String context;
        String uafRequest;

        try {
            getRequest = new GetUAFRequest();

            // Writes into the shared params table, so the user name becomes part of rpContext. If
            // userName is still null, Hashtable.put throws NullPointerException and the method
            // returns null.
            if( operationType == 1002) {
                params.put("userName", userName);
            }

            context = buildRpContext(params);
            getRequest.setOp(operationName);
            getRequest.setContext(context);

            uafRequest = getRequest.toJSON();
        } catch (Exception e) {
            // Any exception yields null, which message 3 reports as INVALID_PARAMETER.
            DebugLog.debug(tag, " makeUAFRequest error : " + e.getMessage());
            return null;
        }
        return uafRequest;
    }

    /**
     * 프로그레서를 안보이게 한다.
     */
    public final void hideProgress() {
        // Only affects ProgressDialogManager.show calls made after this point, so it must be
        // called before message 1 to hide the first dialog.
        progressEnabled = false;
    }

    /**
     * 인텐드를 셋팅한다.
     * @param pendingIntent
     */
    public final void setPendingIntent(Intent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /**
     * 해지 단계별 메시지를 처리한다.
     * 1단계: 파라미터와 FIDO 클라이언트를 확인하고 필요하면 discover를 요청한다.
     * 2단계: 해지할 인증장치(AAID)를 정하거나 벤더 선택창을 띄운다.
     * 3단계: UAF 요청을 만들어 서버로 보낸다.
     * 4단계: onActivityResult로 받은 인텐트를 처리한다.
     * 5단계: 결과 콜백.
     * 에러가 난 경우는 어느 단계이건 5단계로 끝낸다.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        FidoResult tmpResult;

        switch (msg.what) {
            case 1:
                ProgressDialogManager.show(context, progressEnabled);

                // A non-String userName value throws ClassCastException here, and the flow ends
                // with INVALID_PARAMETER.
                if (params != null && params.containsKey("userName")) {
                    try {
                        userName = (String) params.get("userName");
                    } catch (Exception e) {
                        result = new FidoResult(1001,
                                RpStringResolver.loadString(context, "INVALID_PARAMETER"));
                        sendEmptyMessage(5);
                        return;
                    }
                }

                // 클라이언트 설치체크
                boolean isFidoClientExist = false;
                // An exception from the client lookup is treated the same as no client found.
                try {
                    isFidoClientExist = new FidoClientLauncher(context, operationType).findFidoClient();
                } catch(Exception e) {
                }
                // Only types divisible by 1000 stop here: 2000 % 1000 is 0 and fails, while 1001 %
                // 1000 is 1 and continues without a client.
                if (isFidoClientExist == false && operationType%1000 == 0) {
                    result = new FidoResult(1007,
                            RpStringResolver.loadString(context, "CANNOT_USE_FIDO"));
                    sendEmptyMessage(5);

                    return;
                }

                // 해지
                switch(operationType) {
                    case 1000:
                    case 2000:
                        tmpResult = new FidoResult(0, RpStringResolver.loadString(context, "SUCCESS"));
                        break;
                    case 1001:
                        ProgressDialogManager.dismiss2();
                        tmpResult = new FidoResult(0, RpStringResolver.loadString(context, "SUCCESS"));
                        break;
                    case 1002:
                        ProgressDialogManager.dismiss2();
                        if (params.containsKey("userName")) {
                            tmpResult = new FidoResult(0,
                                    RpStringResolver.loadString(context, "SUCCESS"));
                            userNameProvided = true;
                            break;
                        } else {
                            // username을 모르면 discover를 요청한다.
                            Bundle result = null;
                            // A separate FidoOperation that shadows the field; the discover uses
                            // codes 193 and 2, and its answer comes back later as message 2.
                            FidoOperation uafOperation = new FidoOperation(context, operationType, finishCallback);
                            result = uafOperation.requestDiscover(context, "DISCOVER", 193, 2);
                            int errorCode = result.getInt("ErrorCode");
                            if (errorCode == 0) {
                                tmpResult = new FidoResult(0,
                                        RpStringResolver.loadString(context, "SUCCESS"));
                            } else {
                                tmpResult = new FidoResult(errorCode, result.getString("ErrorMessage"));
                            }
                            break;
                        }
                    default:
                        tmpResult = null;
                        break;
                }

                result = tmpResult;
                if (result.getErrorCode() != 0) {
                    sendEmptyMessage(5);
                    return;
                }

                // Equivalent to operationType != 1002 || userNameProvided; a 1002 flow waiting on
                // discover sends nothing and waits for message 2 from outside.
                if (operationType != 1002 || (operationType == 1002 && userNameProvided)) {
                    pendingIntent = new Intent();
                    sendEmptyMessage(2);
                }
                break;
            case 2:
                ProgressDialogManager.show(context, progressEnabled);

                if (pendingIntent == null) {
                    result = new FidoResult(1001,
                            RpStringResolver.loadString(context, "INVALID_PARAMETER"));
                    sendEmptyMessage(5);
                    return;
                } else {
                    // userName 없이 해지하는 경우 discover 결과에서 userName을 얻는다.
                    if (operationType == 1002 && !userNameProvided) {
                        // Fills userName from the discover answer and clears pendingIntent so the
                        // same intent is not parsed twice.
                        FidoResult tmp = parseResult(pendingIntent);
                        result = tmp;
                        pendingIntent = null;
                        // Inside this branch operationType is 1002, so the check reduces to ending
                        // at stage 5 on any nonzero error code.
                        if ((operationType != 1001 || tmp.getErrorCode() != 3001)
                                && result.getErrorCode() != 0) {
                            DebugLog.debug(tag, "Error>> Check LastError() API");
                            sendEmptyMessage(5);
                            return;
                        }
                    }

                    // Three ways to pick the target. "deregall" is removed so it never reaches
                    // rpContext, and the request then carries no AAID. "localType" becomes a fixed
                    // AAID, and an unmatched type adds none. Otherwise the user's registered
                    // authenticators are looked up.
                    if(params.containsKey("deregall")) {
                        // 전체 삭제 요청이면 AAID 없이 요청한다.
                        params.remove("deregall");
                    } else if (params.containsKey("localType")) {
                        // 로컬 인증 타입만 넘어왔다면 해당 AAID 값을 파라미터에 넣고 이후과정은 진행한다.
                        int type = Integer.parseInt((String) params.get("localType"));
                        if (type == LOCAL_AUTH_TYPE.LOCAL_FINGERPRINT_TYPE.getLocalType()) {
                            params.put("aaid", "0020#A101");
                        } else if (type == LOCAL_AUTH_TYPE.LOCAL_PACODE_TYPE.getLocalType()) {
                            params.put("aaid", "0020#A201");
                        } else if (type == LOCAL_AUTH_TYPE.LOCAL_PATTERN_TYPE.getLocalType()) {
                            params.put("aaid", "0020#A701");
                        }
                        params.remove("localType");
                    } else  {
                        // username을 알고 authenticator info를 검색해서 벤더가 두유형 이상 존재하한다면 벤더 선택창을 띄울수 있다.
                        ArrayList<String> authInfos = getAuthenticatorInfos(userName);
                        // With two or more distinct authenticators, the vendor list screen is
                        // started and the handler returns. The selection must come back as message
                        // 3 with DEG_SELECT in pendingIntent. Zero or one authenticator continues
                        // without an AAID.
                        if (authInfos != null && authInfos.size() > 1) {
                            Intent intent = new Intent(context, AsmListActivity.class);
                            intent.putExtra("uiUAFType", "Dereg");
                            intent.putStringArrayListExtra("authInfoArray", authInfos);

                            AsmListActivity.setAsmListActivityCallback(195, asmListCallback);
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);
                            return;
                        }
                    }
                }

                // 삭제 요청 단계로 넘어간다.
                pendingIntent = new Intent();
                sendEmptyMessage(3);
                break;
            case 4:
                ProgressDialogManager.show(context, progressEnabled);

                if (pendingIntent == null) {
                    result = new FidoResult(1001,
                            RpStringResolver.loadString(context, "INVALID_PARAMETER"));
                    sendEmptyMessage(5);
                    return;
                }

                if (pendingIntent != null) {
                    // Parses the client's answer to the server message sent by bindChannel; this
                    // is the only place succeeded becomes true.
                    result = parseResult(pendingIntent);
                    if(result.getErrorCode() == 0)
                        // FIM 4단계에만 설정한다.
                        succeeded = true;
                    sendEmptyMessage(5);
                }
                else {
                    DebugLog.debug(tag, "9999 (ERROR_UNKNOWN) DeregiHandler Stage04_MakeUAFResponse actIntentData is null ");
                    result = new FidoResult(9999, "onActivity Result Data is NULL");
                    sendEmptyMessage(5);
                }
                break;
            case 3:
                if (pendingIntent == null) {
                    result = new FidoResult(1001,
                            RpStringResolver.loadString(context, "INVALID_PARAMETER"));
                    sendEmptyMessage(5);
                    return;
                }

                try {
                    // Short extra 3 is the cancel mark from the vendor screen and ends with 999
                    // USER_CANCEL.
                    if (pendingIntent.getShortExtra("errorCode", (short) 0) == 3) {
                        // 사용자가 폰 벤더 선택창을 닫은 경우
                        result = new FidoResult(999,
                                RpStringResolver.loadString(context, "USER_CANCEL"));
                        sendEmptyMessage(5);
                        return;
                    }

                    // Uses the first selected AAID. On the empty Intent from message 2, getExtras
                    // returns null and the exception is swallowed, leaving params unchanged.
                    String aaid = pendingIntent.getExtras().getStringArrayList("DEG_SELECT").get(0);
                    params.put("aaid", aaid);
                } catch (Exception e) {

                }

                String uafRequest = makeUAFRequest();
                if (uafRequest == null) {
                    result = new FidoResult(1001,
                            RpStringResolver.loadString(context, "INVALID_PARAMETER"));
                    sendEmptyMessage(5);
                    return;
                }

                // Sends the request asynchronously; the flow resumes in httpCallback.
                FidoHttpsClient.sendRequest(serverUrl, 1, uafRequest, httpCallback);
                break;
            case 5:
                // Logs the end time with description and code, closes the dialog and reports
                // succeeded together with result.
                CheckAuthTime.setFidoEndTime("해지 결과 : " + result.getDescription() + " ( " + result.getErrorCode() + " ) ");
                ProgressDialogManager.dismiss2();
                Deregistration.mTransCallback.onResult(succeeded, result);
                break;
        }
    }

    private HttpResponseListener httpCallback = new HttpResponseListener() {
        @Override
        public void onResponse(String message) {

        }

        @Override
        public void onSuccess(String message, X509Certificate cert, Hashtable<String, String> headers) {
            // Tokens from the additionalTokens header are forwarded even when parsing fails, in
            // which case onTokens receives null.
            ProgressDialogManager.dismiss2();

            if(headers != null) {
                String tokens = headers.get("additionalTokens");
                if(tokens != null) {
                    Token[] outToken = null;
                    try {
                        ServerResponse sResponse = ServerResponse.fromJSON(tokens);
                        outToken = sResponse.getAdditionalTokens();
                    } catch (Exception e) {
                        // 이쪽은 없어도 넘어가야 한다.
                    }
                    Deregistration.mTransCallback.onTokens(outToken);
                }
            }
            // On success the flow waits for the client result to come back as message 4; only a
            // binding error jumps to stage 5.
            result = bindChannel(cert, message, 194);
            // Resets the shared error counter that onError increments.
            FidoSdkManager.status = 0;
            if(result.getErrorCode() != 0)
                sendEmptyMessage(5);
        }

        @Override
        public void onError(String error) {
            ProgressDialogManager.dismiss2();
            // The shared counter reaching 5 gives 9000 FORBIDDEN_FIDO and resets to 0; for
            // example, status 4 becomes 5 and trips it. Otherwise 4001 carries the error text.
            if (++FidoSdkManager.status == 5) {
                FidoSdkManager.status = 0;
                setResult(new FidoResult(9000, RpStringResolver.loadString(context, "FORBIDDEN_FIDO")));
            } else {
                setResult(new FidoResult(4001, error));
            }
            // Both codes are nonzero, so stage 5 always follows.
            if(result.getErrorCode() != 0)
                sendEmptyMessage(5);
        }
    };

}
