/*
 * Drives one FIDO deregistration. The caller first sets options (timeouts, wait dialog, install
 * policy, device black list), then calls one of three start methods, which differ only in the
 * allDevice and allAuth flags. The first stage rejects a start while another is running, checks
 * that FIDO is usable, installs a callback that writes tokens, user id, certificates and error
 * text back into this instance, and sends the settings as Intent extras to FidoSdkManager.
 * onResult clears the shared in-progress flag, ends the forced-cancel state and forwards the
 * result to the caller under REQUEST_CODE_DEREG. getToken and getUserID return values only after
 * onTokens has run.
 */
package com.dream.magic.fido.rpsdk.client;

import android.content.Context;
import android.content.Intent;

import com.dream.magic.fido.authenticator.common.FidoLibrary;
import com.dream.magic.fido.rpsdk.callback.FIDOCallbackResult;
import com.dream.magic.fido.rpsdk.util.DebugLog;
import com.dream.magic.fido.rpsdk.util.FidoCallback;
import com.dream.magic.fido.uaf.application.Token;
import com.dream.magic.fido.uaf.protocol.kfido.KCertificateInfo;
import com.dream.magic.fido.uaf.util.ForcedFlag;
import com.dream.magic.lib_authwrapper.util.CheckAuthTime;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * One deregistration request. Results reach the caller only through the static mTransCallback,
 * which each start replaces unless a deregistration is already in progress.
 */
public class Deregistration {
    /**
     * Because it is static, only the most recent assignment is active across all Deregistration
     * instances.
     */
    public static FidoCallback mTransCallback;

    private Context context = null;
    private FIDOCallbackResult callback = null;
    /**
     * Defaults to 1001. The second constructor accepts any value, which is sent to the SDK as the
     * fidoType extra.
     */
    private int fidoType = 1001;
    private MagicFIDOUtil fidoUtil = null;
    private String reqUrl = null;
    /**
     * Shared by all instances. It is set when the SDK is launched and cleared in onResult. A start
     * while it is true returns without replacing mTransCallback or launching the SDK.
     */
    private static boolean deregInProgress = false;
    /**
     * 30*1000 is 30000 ms. setNetworkTimeout replaces both timeouts, which are sent as the
     * conTimeOut and readTimeOut extras.
     */
    private int connectTimeout = 30*1000; // Default connect Timeout : 30초
    private int readTimeout = 30*1000; // Default read Timeout : 30초
    /**
     * The useDialog extra is added to the Intent only when this is true.
     */
    private boolean useDialog = false;
    private KCertificateInfo[] certInfos = null;
    /**
     * Holds the last message passed to onError; the final outcome still arrives through onResult.
     */
    private String keyValue = null;
    private Token[] tokens = null;
    private AuthInstallPolicy installPolicy = null;
    private String userId = null;
    private RpStringResolver blackDeviceFilter = null;

    /**
     * The fidoType default of 1001 matches the field initializer; the second constructor differs
     * only by taking fidoType and by not logging.
     */
    public Deregistration(Context context, FIDOCallbackResult callback, String url) {
        DebugLog.debug(getClass().getSimpleName(),"[Deregistration] ===== Deregistration 생성 ======");
        this.context = context;
        this.callback = callback;
        fidoType = 1001;
        this.reqUrl = url;
        fidoUtil = new MagicFIDOUtil(this.context);
        installPolicy = AuthInstallPolicy.getInstance(this.context);
    }

    //////////////////////////////////////////
    /** 공개 메소드 정의(public methods) */
    /////////////////////////////////////////
    public Deregistration(Context context, int fidotype, FIDOCallbackResult callback, String url) {
        this.context = context;
        this.callback = callback;
        this.fidoType = fidotype;
        this.reqUrl = url;
        fidoUtil = new MagicFIDOUtil(this.context);

        installPolicy = AuthInstallPolicy.getInstance(this.context);
    }

    /***************************************
     *
     * 대기 다이얼로그를 사용하지 않으려 할때
     *
     */
    public void disUseWaitDialog(){
        // Sets useDialog to true, so the next start adds useDialog=true to the Intent.
        useDialog = true;
    }

    /***************************************
     * 
     * Token 구해 오기
     * 
     */
    public String getToken(){
        // Returns the first token's value whatever its type; null until onTokens has stored
        // tokens.
        if(tokens ==null)
            return null;
        else
            return tokens[0].getValue();
    }
    
    
    /***************************************
     * 
     * userID 구해 오기
     * 
     */
    public String getUserID(){    	
    	// Set in onTokens from the JWT "id" claim through CommonFunc.getUserIdFromToken; null
    	// before then, or when there is no JWT token or no id.
    	return userId;
    }
    
    /***************************************
     * 
     * FIDO 사용 불가 단말 Black List 설정
     * 
     */
    public void setFIDOBlackDeviceList(ArrayList<String> blackList){
    	blackDeviceFilter = new RpStringResolver();
    	blackDeviceFilter.setDeviceBlackList(blackList);
    }
    
    
    /**
     *   현재 클라이언트에 적용할 FIDO Authenticator 설치 정책
     *
     */
    public void setInstallAuthenticatorByPolicy(int... policy) {
        // The varargs are passed to the AuthInstallPolicy instance obtained for this context in
        // the constructor.
        installPolicy.installPolicies(policy);
    }


    /**
     * Network Timeout을 밀리세컨 단위로 입력 받아 Fido Client의 Network Timeout을 지정할 수 있습니다.
     * 지정하지 않은 경우 기본값은 연결, 수신 모두 30초 입니다.
     *
     * @param conTimeout 연결 타임아웃(ms)
     * @param readTimeout 수신 타임아웃(ms)
     *
     */
    public void setNetworkTimeout(int conTimeout, int readTimeout){
        // Both values are in milliseconds and are not range-checked; they apply from the next
        // start.
        this.connectTimeout = conTimeout;
        this.readTimeout = readTimeout;
    }


    public void startDeregistration(Hashtable<Object, Object> contextkey) {
        DebugLog.debug(getClass().getSimpleName(),"[Deregistration] call startDeregistration");
        // The three start methods pass (allDevice, allAuth) as (false, false) here, (false, true)
        // for all authenticators and (true, true) for all devices.
        startDeregistrationFirstStage(contextkey, false, false);
    }

    public void startDeregistrationAll(Hashtable<Object,Object> contextkey) {
        DebugLog.debug(getClass().getSimpleName(),"[Deregistration] call startDeregistrationAll");
        startDeregistrationFirstStage(contextkey, false, true);
    }

    public void startDeregistrationAllDevice(Hashtable<Object,Object> contextkey) {
        DebugLog.debug(getClass().getSimpleName(),"[Deregistration] call startDeregistrationAllDevice");
        startDeregistrationFirstStage(contextkey, true, true);
    }

    /////////////////////////////////////////////////
    /** 내부 메소드 정의(private or internal methods) */
    ////////////////////////////////////////////////
    private void startDeregistrationFirstStage(Hashtable<Object,Object> contextkey, boolean allDevice, boolean allAuth) {
        // A start during a running deregistration returns silently, and the caller's callback is
        // never invoked for it.
        if (deregInProgress) {
            return;
        }

        FidoLibrary.getInstance().setSelectedCert(null);

        Hashtable<Object,Object> customKey = contextkey;

        // The string form of the context key is given to CheckAuthTime as the start marker, so a
        // null contextkey fails here.
        CheckAuthTime.setFidoStartTime(customKey.toString());

        DebugLog.debug(getClass().getSimpleName(),"[Deregistration]  startDeregistrationFirstStage  ");

        // 0. 기기에서의 Fido 사용가능 여부 확인
        int holdCount = fidoUtil.getAvailableTypes();
        // With no available types, ERROR_CANNOT_USE_FIDO is reported and the method returns before
        // the in-progress flag is set, so a later start can still proceed.
        if (holdCount == 0) {
            FidoResult result = new FidoResult(FidoResult.ERROR_CANNOT_USE_FIDO, RpStringResolver.loadString(context, "CANNOT_USE_FIDO"));
            callback.onFIDOResult(FIDORequestCode.REQUEST_CODE_DEREG, false, result);
            return;
        }
        // Captured so that the anonymous callback can write into this instance through the static
        // helpers below.
        final Deregistration dereg = this;

        mTransCallback = new FidoCallback() {

            @Override
            public void onBytes(byte[] bytes) {


            }

            @Override
            public void onError(String message) {
                setKeyValue(dereg, message);
            }
            @Override
            public void onByteArrayList(ArrayList<byte[]> arrayList) {

            }

            @Override
            public void onTokens(Token[] tokens) {
                // Tokens must be stored first, because setUserId reads them back through
                // getTokens.
                setTokens(dereg, tokens);
                setUserId(dereg, CommonFunc.getUserIdFromToken(getTokens(dereg)));
            }

            @Override
            public void onCertificates(KCertificateInfo[] certInfos) {
                setCertInfos(dereg, certInfos);

            }

            @Override
            public void onResult(boolean isSuccess, FidoResult result) {
                try {
                    // The logging sits in a try block, so an exception from reading result does
                    // not stop the flag reset and the forwarding below.
                    DebugLog.debug("",
                            "[Deregistration] onFidoResult Callback " + result.getDescription() + " ( "
                                    + result.getErrorCode() + " )");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The flag is cleared and the forced-cancel state ended before the caller is
                // notified, so the caller can start a new deregistration from inside onFIDOResult.
                resetDeregInProgress(false);
                ForcedFlag.endFrocedCancel();
                DebugLog.debug("TIME", ">>>>>>>10Dereg END>>>>>>>>>>");
                getCallback(dereg).onFIDOResult(FIDORequestCode.REQUEST_CODE_DEREG, isSuccess,
                        result);
            }
        };

        // 1. Fido SDK에 전달할 Intent 생성
        Intent i = new Intent();
        // Every request setting reaches the SDK only as these named extras; opCode "Dereg" selects
        // the operation.
        i.putExtra("fidoType", fidoType);
        i.putExtra("opCode", "Dereg");
        i.putExtra("contextKey", contextkey);
        i.putExtra("allDevice", allDevice);
        i.putExtra("allAuth", allAuth);
        i.putExtra("conTimeOut", connectTimeout);
        i.putExtra("readTimeOut", readTimeout);

        i.putExtra("reqURL", reqUrl);
        if (useDialog) {
            i.putExtra("useDialog", useDialog);
        }

        // 2. Fido SDK Library 호출 (진행 중이 아닐 때만)
        if (!deregInProgress) {
            // The flag is set before the SDK launches, so any further start returns at the top
            // until onResult clears it.
            deregInProgress = true;
            FidoSdkManager fidoMgr = new FidoSdkManager(context);
            fidoMgr.startFidoSdk(i);
        }
    }

    /**
     * These static helpers let the anonymous callback read and write this instance's private
     * fields; each setter returns its own argument.
     */
    private static FIDOCallbackResult getCallback(Deregistration de) {
        return de.callback;
    }

    private static String setKeyValue(Deregistration de, String value) {
        de.keyValue = value;
        return value;
    }

    private static Token[] setTokens(Deregistration de, Token[] tokens){
        de.tokens = tokens;
        return tokens;
    }
    
    private static KCertificateInfo[] setCertInfos(Deregistration de, KCertificateInfo[] certInfos){
        de.certInfos = certInfos;
        return certInfos;
    }
    
    private static String setUserId(Deregistration de, String userId){
    	de.userId = userId;
    	return userId;
    }
    
    private static Token[] getTokens(Deregistration de){
        return de.tokens;
    }
    
    private static boolean resetDeregInProgress(boolean b) {
        // Returns false whatever b is.
        deregInProgress = b;
        return false;
    }
}
