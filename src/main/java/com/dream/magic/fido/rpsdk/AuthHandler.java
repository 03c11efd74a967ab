/*
 * Runs one FIDO UAF authentication as a chain of Handler messages. Stage 1 checks for an external
 * client and may start a discover request. Stage 2 reads the activity result. Stage 3 builds the
 * request JSON from contextMap and posts it to requestUrl. httpCallback.onSuccess then runs the
 * UAF operation through the shared FidoOperation. Stage 4 turns the returned intent into
 * messageData, stage 5 posts it to responseUrl, and stage 6 or 7 reports through
 * Authentication.mTransCallback. The fields result, success, activityData, messageData and
 * userName carry state between stages, so each stage depends on the ones before it having filled
 * them.
 */
package com.dream.magic.fido.rpsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dream.magic.fido.client.process.UAFClient;
import com.dream.magic.fido.rpsdk.client.Authentication;
import com.dream.magic.fido.rpsdk.client.FidoResult;
import com.dream.magic.fido.rpsdk.client.FidoSdkManager;
import com.dream.magic.fido.rpsdk.client.RpStringResolver;
import com.dream.magic.fido.rpsdk.https.FidoHttpsClient;
import com.dream.magic.fido.rpsdk.https.HttpResponseListener;
import com.dream.magic.fido.rpsdk.util.DebugLog;
import com.dream.magic.fido.rpsdk.util.ProgressDialogManager;
import com.dream.magic.fido.uaf.application.GetUAFRequest;
import com.dream.magic.fido.uaf.protocol.ChannelBinding;
import com.dream.magic.fido.uaf.protocol.Version;
import com.dream.magic.fido.uaf.protocol.kfido.KExclusiveData;
import com.dream.magic.fido.uaf.protocol.kfido.KFIDOType;
import com.dream.magic.fido.uaf.util.ForcedFlag;
import com.dream.magic.lib_authwrapper.util.CheckAuthTime;
import com.soltato.etc.TimeUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.security.cert.X509Certificate;

public class AuthHandler extends Handler {

    private final String TAG = "e";
	private final String opName = "Auth";

    private Context context = null;
    /**
     * Modes 1000 and 2000 (mode % 1000 == 0) require an installed external FIDO client. Mode 1002
     * also sends signed data and may need a discover step to learn the user name.
     */
    private int mode = 1001;
    private Hashtable<Object, Object> contextMap = null;
    private ArrayList<byte[]> signDataList = null;
	
    private String requestUrl = null;
    private String responseUrl = null;

    private FidoOperation bridge = null;
    
    private String messageData = null;
    private String userName = null;
    private Intent activityData = null;
    private byte[] reqAuthExt = null;
    
    private boolean success = false;
    private FidoResult result = null;
    private boolean progressEnabled = true;
	
	/**
	 * When set, onSuccess reports through stage 7 right after the UAF operation, and the bridge is
	 * told to bypass its auth check.
	 */
	private boolean divideAuthStep = false;
	private boolean userNameKnown = false;
	private byte[] userRandom = null;
	private boolean exclusiveFlag = false;
	private UAFClient.UAFClientFinishCallback finishCallback = null;

    public AuthHandler(Context context, int mode, Hashtable<Object, Object> contextMap, ArrayList<byte[]> signDataList, String requestUrl, String responseUrl, UAFClient.UAFClientFinishCallback finish) {
        this.context = context;
        this.mode = mode;
		this.requestUrl = requestUrl;
		this.responseUrl = responseUrl;

        this.contextMap = contextMap;
        this.signDataList = signDataList;
		this.finishCallback = finish;

		// Built once so that stage 6 reads the signed data, certificates and tokens from the same
		// FidoOperation that ran the operation and completed the response.
		bridge = new FidoOperation(context, mode, finishCallback);
	    FidoHttpsClient.setTimeouts(KFIDOType.mConnectTimeOut, KFIDOType.mReadTimeOut);
		
    }

    public final void disableProgress() {
        this.progressEnabled = false;
    }
	
    public final void setActivityData(Intent activityIntent) {
        activityData = activityIntent;
    }
	
    public final void setExclusiveFlag(boolean flag) {
        exclusiveFlag = flag;
    }
    public final void setReqAuthExt(byte[] reqAuthExt) {
        this.reqAuthExt = reqAuthExt;
    }
	public final void setDivideAuthStep() {
		divideAuthStep = true;
	}
	
	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        Bundle bundle;

        switch (msg.what) {
            case 1:
                DebugLog.debug(TAG, "[SDKSignHandler] Stage01_InitAuthentication");
                TimeUtil.timeEnd("FIDO Auth Handler");
                TimeUtil.timeStart("FIDO step1");

                ProgressDialogManager.show(context, progressEnabled);
				
		        boolean hasFidoClient = false;
				// Any exception during client lookup leaves hasFidoClient false, so it counts as
				// no client found.
				try {
					hasFidoClient = new FidoClientLauncher(context, mode).findFidoClient();
				} catch (Exception e) { }
				
			       // mod is 0 only for the external-client modes. For example, 2000 % 1000 = 0
			       // fails here without a client, while 1001 % 1000 = 1 skips the check.
			       int mod = mode % 1000;
				if(!hasFidoClient && mod == 0){
		                 result = new FidoResult(1007, RpStringResolver.loadString(context, "CANNOT_USE_FIDO"));
		                    sendEmptyMessage(6);
		                    return;
				}

                switch (mode) {
					case 1001:
						 ProgressDialogManager.dismiss2();
						 result = new FidoResult(0 , RpStringResolver.loadString(context, "SUCCESS"));
						 break;
                    case 1000:
                    case 2000:
						result = new FidoResult(0 , RpStringResolver.loadString(context, "SUCCESS"));
                        break;
                    case 1002:
                    	ProgressDialogManager.dismiss2();
                    	// A userName supplied by the caller lets mode 1002 skip discovery.
                    	// Otherwise a DISCOVER request with callback id 177 and key 2 is issued,
                    	// and this stage does not post stage 2.
                    	if(contextMap.containsKey("userName")){
							userNameKnown = true;
	                    	result = new FidoResult(0 , RpStringResolver.loadString(context, "SUCCESS"));
                    	}else{
						FidoOperation lastCertManager = new FidoOperation(context, mode, finishCallback);
						bundle = lastCertManager.requestDiscover(context, "DISCOVER", 177, 2);
			 			 int errcode = bundle.getInt("ErrorCode");
						 if (errcode == 0) {
							 result = new FidoResult(0 , RpStringResolver.loadString(context, "SUCCESS"));
	                    	}else{
					       result = new FidoResult(errcode, bundle.getString("ErrorMessage"));
                    	}
                    }
					break;
                    default:
                        result = null;
                        break;
                }
				
                if (result.getErrorCode() != 0) {
                    sendEmptyMessage(6);
                } else if (mode != 1002 || (mode == 1002 && userNameKnown)) {
                    activityData = new Intent();
                    sendEmptyMessage(2);
                }

                break;
            case 2:
                DebugLog.debug(TAG, "[SDKSignHandler] Stage02_makeUAFRequest");
				
                TimeUtil.timeEnd("FIDO step1");
				       
                TimeUtil.timeStart("FIDO step2");

                ProgressDialogManager.show(context, progressEnabled);
				
                if (activityData == null) {
                    result = new FidoResult(1001, RpStringResolver.loadString(context, "INVALID_PARAMETER"));
                    sendEmptyMessage(6);
                    return;
                }
				
                // Only the discovery path parses activityData here. processIntentResult stores
                // userName, which makeUafRequest later writes into contextMap.
                if (mode == 1002 && !userNameKnown) {
                    result = processIntentResult(activityData);
                    activityData = null;

                    if ((mode != 1001 || result.getErrorCode() != 3001)
                    		&& result.getErrorCode() != 0) {
                        DebugLog.debug(TAG, "Error>> Check LastError() API : " + result.getErrorCode());
                        sendEmptyMessage(6);
                        return;
                    }
                }

				sendEmptyMessage(3);
                break;
                 
            case 3:
                DebugLog.debug(TAG, "[SDKSignHandler] Stage03_SendUAFRequestMessage");
                TimeUtil.timeEnd("FIDO step2");
                TimeUtil.timeStart("FIDO step3 makeUAFRequest");
				// makeUafRequest returns null on any exception, and that is reported as
				// INVALID_PARAMETER.
				String uafMessage = makeUafRequest();

                if (uafMessage == null) {
                    result = new FidoResult(1001, RpStringResolver.loadString(context, "INVALID_PARAMETER"));
                    sendEmptyMessage(6);
                    return;
                }
				
                TimeUtil.timeEnd("FIDO step3 makeUAFRequest ");

                // Checked after the request is built and before any network call, so a cancel
                // reports code 998 without sending anything.
                if (ForcedFlag.getStateCancel()) {
                    DebugLog.debug(TAG, ">>> User Forced Cancel Before initiation");
                    
                    result = new FidoResult(998, "실행 중인 프로세스 취소");
                    sendEmptyMessage(6);
                    return;
                }
                    
                TimeUtil.timeStart("FIDO step3 Http send uafMessage ");
				// Request type 1. The reply arrives asynchronously in httpCallback, so this stage
				// posts no next message itself.
				FidoHttpsClient.sendRequest(requestUrl, 1, uafMessage, httpCallback);
                break;
            case 4:
                DebugLog.debug(TAG, "[SDKSignHandler] Stage04_MakeUAFResponse");
                TimeUtil.timeStart("FIDO step4");

                ProgressDialogManager.show(context, progressEnabled);

                if (activityData == null) {
                    result = new FidoResult(1001, RpStringResolver.loadString(context, "INVALID_PARAMETER"));
                    sendEmptyMessage(6);
                    return;
                }
              
                if (activityData == null) {
                    DebugLog.debug(TAG, "9999 (ERROR_UNKNOWN) SignHandler Stage04_MakeUAFResponse actIntentData is null ");
                    result = new FidoResult(9999, "onActivity Result Data is NULL");
                    sendEmptyMessage(6);
					
                    return;
                }

                // On success processIntentResult stores messageData, which stage 5 sends as the
                // response body.
                result = processIntentResult(activityData);
                activityData = null;

                if (result.getErrorCode() != 0) {
                    DebugLog.debug(TAG, "Error>> Check LastError() API");
                    sendEmptyMessage(6);
                    return;
                }

                sendEmptyMessage(5);
					
				break;
		  case 5:
                DebugLog.debug(TAG, "[SDKSignHandler] Stage05_SendUAFResonseMessage");
                TimeUtil.timeEnd("FIDO step4");
                TimeUtil.timeStart("FIDO step5 Http send uafResMessage ");

            	// Request type 2. Its reply reaches httpCallback.onResponse, which completes the
            	// operation and posts stage 6.
            	FidoHttpsClient.sendRequest(responseUrl, 2, messageData, httpCallback);
            	
                break;
            case 6:
                DebugLog.debug(TAG, "[SDKSignHandler] Stage06_ReturnResult");

                TimeUtil.timeEnd("parseUAFResponse ");
	            ProgressDialogManager.dismiss2();

                // The extra data is delivered only on success and before onResult. The signed data
                // list goes out only in mode 1002, and userRandom only if the last processed
                // intent carried one.
                if (success && Authentication.mTransCallback != null) {
                	if(mode == 1002)
                    	Authentication.mTransCallback.onByteArrayList(bridge.getSignedDataList());
                    Authentication.mTransCallback.onCertificates(bridge.getCertificateInfos());
                    Authentication.mTransCallback.onTokens(bridge.getAdditionalTokens());
					if(userRandom != null){
						Authentication.mTransCallback.onBytes(userRandom);
					}
                }
                TimeUtil.timeEnd("Callback fidoResult");
                CheckAuthTime.setFidoEndTime("인증 결과 : " + result.getDescription() + " ( " + result.getErrorCode() + " ) ");
                if (Authentication.mTransCallback != null) {
                    Authentication.mTransCallback.onResult(success, result);
                }
				
                break;
			case 7:
				//FIDO check userID
				DebugLog.debug(TAG, "[SDKSignHandler] Stage07_CheckUserID");
			   ProgressDialogManager.dismiss2();
			   
                // Only onResult is called here. Certificates, tokens and signed data are not
                // delivered in the divided flow.
                Authentication.mTransCallback.onResult(success, result);
			   
				break;
		}
    }   
    
    /**
     * Receives the replies to the stage 3 and stage 5 requests, stores the outcome in result and
     * success, and decides the next stage.
     */
    private HttpResponseListener httpCallback = new HttpResponseListener() {

		@Override
		public void onResponse(String responseData) {
			TimeUtil.timeEnd("FIDO step3 Network time (rpsdk / onCompletion");
			TimeUtil.timeStart("parseUAFResponse ");
			// Passes the server reply to the bridge together with the messageData produced in
			// stage 4.
			result = sendToBridge(responseData);

			if(result.getErrorCode() == 0){
				 success = true;
			}else{
				success = false;
			}
			
            // Resets the error counter that onError uses, so only consecutive failures count
            // toward its limit.
            FidoSdkManager.status = 0;

			sendEmptyMessage(6);
			
		}

		@Override
		public void onSuccess(String challange,
				X509Certificate cert, Hashtable<String, String> filters) {
			TimeUtil.timeEnd(" Network time (rpsdk / onRequestSuccess");
			TimeUtil.timeStart(" parseUAF and reqOperation");

			ProgressDialogManager.dismiss2();
			// The challenge string becomes the message for the client operation, and the
			// certificate becomes the channel binding.
			result = doUafOperation(cert, challange, signDataList, 178);
			
			// In the divided flow, onResult is reported from step 7 with whatever result the
			// operation returned, successful only when its code is zero.
			if (divideAuthStep) {
				// user check
				DebugLog.debug(TAG, "FIDO Check User");

				success = result.getErrorCode() == 0;
				sendEmptyMessage(7);

			}else{

				// On success nothing is posted here; the flow resumes at stage 4 once activityData
				// holds the client's result.
				if (result.getErrorCode() != 0) {
					sendEmptyMessage(6);
			   }
		   }
		}

		@Override
		public void onError(String description) {
			ProgressDialogManager.dismiss2();

			// FidoSdkManager.status counts failures. The fifth one (status going from 4 to 5)
			// resets the counter and reports 9000 instead of 4001.
			FidoSdkManager.status++;
			if (FidoSdkManager.status == 5){
                
                FidoSdkManager.status = 0;
				 result = new FidoResult(9000, RpStringResolver.loadString(context, "FORBIDDEN_FIDO"));

			}else{
			 result = new FidoResult(4001, description);			
			}
						
			// Both branches set a non-zero code, so stage 6 is always posted.
			if (result.getErrorCode() != 0) {
                 sendEmptyMessage(6);
			}
			
		}

    };
    
	/**
	 * On success stores MessageData and userNameKey from the bridge's bundle into fields. On
	 * failure returns the bundle's code and message unchanged. userRandom is read before the
	 * bridge call in either case.
	 */
	private FidoResult processIntentResult(Intent data) {
		userRandom = data.getByteArrayExtra("userRandom"); 

		Bundle bundle = bridge.handleResult(context, data);

		int errCode = bundle.getInt("ErrorCode");

		if (errCode != 0) {
			return new FidoResult(errCode, bundle.getString("ErrorMessage"));
		} else {
			FidoResult intentResult = new FidoResult(errCode, "SUCCESS");

			messageData = bundle.getString("MessageData");

			userName = bundle.getString("userNameKey"); 
			
           	if(!contextMap.containsKey("userName")){
           		userName = bundle.getString("userNameKey");
           	}

			return intentResult;
		}
	}

	/**
	 * With no server certificate the result is 1001, and a certificate that cannot be encoded
	 * gives 1002. If building the exclusive data throws, eData stays null and the operation still
	 * runs without it.
	 */
	private FidoResult runUafOperation(X509Certificate cert, String msg, ArrayList<byte[]> signData, int clientCallbackId) {
        String cha = null;
        String eData = null;

        if (null != cert) {
            ChannelBinding channelBinding = new ChannelBinding();

            try {
                channelBinding.setTLSServerCertificate(cert.getEncoded());
                cha = channelBinding.toJSON();
            } catch (Exception e) {
                e.printStackTrace();
                return new FidoResult(1002, RpStringResolver.loadString(context, "CHANNEL_BINDING") + "(" + e.getMessage() + ")");
            }
        } else {
            return new FidoResult(1001, RpStringResolver.loadString(context, "CHANNEL_BINDING"));
        }

        try {
        	KExclusiveData kExclusiveData = new KExclusiveData();
        	
            Version version = new Version();
            // Exclusive data always declares version 1.0.
            version.setMajor((short) 1);
            version.setMinor((short) 0);
            
            kExclusiveData.setVersion(version);
            
            if (signData != null)
            	kExclusiveData.setTobeSignData(signData);

            if (this.reqAuthExt != null) {
                kExclusiveData.setReqAuthExt(this.reqAuthExt);
            }
            
            eData = kExclusiveData.toJSON();
        } catch (Exception e) {
        	e.printStackTrace();
        }
		// Both flags are pushed to the shared bridge before each operation, so later setter calls
		// take effect on the next run.
		bridge.setBypassAuthCheck(divideAuthStep);
		bridge.setDiscoveryFlag(this.exclusiveFlag);

        Bundle bundle = bridge.requestOperation(context, msg, cha, clientCallbackId, "UAF_OPERATION", eData);
        int errCode = bundle.getInt("ErrorCode");

        if (0 == errCode) {
            return new FidoResult(0, RpStringResolver.loadString(context, "SUCCESS"));
        }

        return new FidoResult(errCode, bundle.getString("ErrorMessage"));
	}

    private FidoResult doUafOperation(X509Certificate cert, String challenge, ArrayList<byte[]> signData, int clientCallbackId) {
        // Always uses client callback id 178 when forwarding to runUafOperation.
        return runUafOperation(cert, challenge, signData, 178);
    }

	/**
	 * Builds a JSON object whose rpContext value is a string holding an escaped object. For
	 * example, {k=v} becomes {"rpContext":"{\"k\":\"v\"}"}. Keys and values must be Strings, the
	 * values are escaped, and the key order follows Hashtable enumeration.
	 */
	private static String buildRpContext(Hashtable<Object, Object> contextMap) {
        int count = contextMap.size();
        Enumeration<Object> enumeration = contextMap.keys();

        String[] key = new String[count];
        int i = 0;

        while(enumeration.hasMoreElements()) {
            key[i] = ((String) enumeration.nextElement());
            ++i;
        }

		String[] val = new String[count];
		StringBuffer requestData = new StringBuffer();

		for (i = 0; i < count; i++) {
            val[i] = RegistrationHandler.escapeRpContextValue((String) contextMap.get(key[i]));
            requestData.append("\\\"" + key[i] +"\\\":\\\"" + val[i]  + "\\\",");
		}

		requestData.delete(requestData.length() - 1, requestData.length()); // 마지막 "," 삭제를 위한 처리
		requestData.insert(0, "{\"rpContext\":\"{");
		requestData.insert(requestData.length(), "}\"}");

		return requestData.toString();
	}

	private String makeUafRequest() {
		
		// FIDO message  및 RP context  생성
		String rpContext = null;
		
		try {
	        GetUAFRequest getRequest = new GetUAFRequest();
            // In mode 1002 the user name from discovery is written into the caller's own
            // contextMap, so it is sent in rpContext and stays in that map afterwards. A null
            // userName makes Hashtable.put throw, which is caught here and gives a null request.
            if (mode == 1002){
            	if(!contextMap.containsKey("userName")){
            		contextMap.put("userName", userName);
            	}
            }
            
            rpContext = buildRpContext(contextMap);
            // The op is always "Auth", and the rpContext carries every contextMap entry.
            getRequest.setOp(opName);
            getRequest.setContext(rpContext);
            
            return getRequest.toJSON();			
        } catch (Exception e) {
            DebugLog.debug(TAG, " makeUAFRequest error : "+e.getMessage());            
        }
		return null;
	}

	private FidoResult sendToBridge(String responseData) {
        Bundle bundle =
            bridge.completeResponse(context, responseData, messageData);

        // The bundle's code and message are returned for success and failure alike, so code 0
        // means the bridge accepted the completion.
        int errCode = bundle.getInt("ErrorCode");
        return new FidoResult(errCode, bundle.getString("ErrorMessage"));
	}

}
