/*
 * Runs one FIDO operation (discovery, registration, authentication or deregistration) for an
 * Android app and lists the signing certificates stored in the ASM database as KFIDOCertInfo
 * objects. startFidoSdk checks the phone permission, reads its settings from the Intent, completes
 * the context Hashtable with device model, OS and device id, then builds one handler and sends it
 * its first message. Results from the ASM processor, the UAF client and the ASM list screen come
 * back through three callback fields into onSdkResult. onSdkResult routes them using the opCode,
 * intentType and handler saved by the most recent startFidoSdk, so that call must come first.
 */
package com.dream.magic.fido.rpsdk.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dream.magic.fido.authenticator.asm.api.ASMProcessor;
import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.auth.crypto.AndroidKeyStore;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.RawKeyHandle;
import com.dream.magic.fido.authenticator.local.kfido.KFIDOCertInfo;
import com.dream.magic.fido.client.asm.ui.AsmListActivity;
import com.dream.magic.fido.client.process.UAFClient;
import com.dream.magic.fido.rpsdk.AuthHandler;
import com.dream.magic.fido.rpsdk.DeregistrationHandler;
import com.dream.magic.fido.rpsdk.DiscoverHandler;
import com.dream.magic.fido.rpsdk.RegistrationHandler;
import com.dream.magic.fido.rpsdk.util.DebugLog;
import com.dream.magic.fido.rpsdk.util.PhonePermissionChecker;
import com.dream.magic.fido.uaf.protocol.kfido.KFIDOType;
import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.soltato.etc.TimeUtil;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;

/*  [FidoSDKManager Class]
 *  Substance : 개별 FidoSDK 실행을 위한 클래스
 */
public final class FidoSdkManager {

    public static int status;

    // operation Code
	private String opCode = null;
    // 생성한 Handler 객체를 저장할 객체
    private  Handler handler = null;
    // FIDO 기능 타입
    private int fidoType = 0;
    
    // 가장 처음 넘어온 intentType을 저장하기 위한 변수
    private int intentType = -1;
    
    // Context
    private Context context = null;
      
    /** Log TAG **/
	private String logTag = "FidoSDK";
	
	/**
	 * Read only when an AuthHandler is built, where it is passed to setExclusiveFlag; it defaults
	 * to false until setAuthFlag is called.
	 */
	private boolean authFlag = false;

    
    /****************************************************************************
     * Constructor
     * @param context : Context
     ***************************************************************************/
	public FidoSdkManager(Context context) {
		// Used for shared preferences, both database helpers, string loading and every handler
		// this class builds.
		this.context = context;
	}
	
    /**********************************************************************
     * <PRE>
     * 1. MethodName : buildCertInfo
     * 2. ClassName    : FidoSdkManager
     * 3. Comment      : 인증서를 가져와 FIDO 형태에 맞게 가져온다. KFIDOCertInfo
     * </PRE>
     *
     * @param x509certificate
     * @param aaid
     * @return
     **********************************************************************/
    private KFIDOCertInfo buildCertInfo(X509Certificate x509certificate, String aaid) throws ParsingException, IOException, ParseException {
        // Copies the subject and issuer DN names, both validity dates, the first policy identifier
        // and the full policy text into a new KFIDOCertInfo; the AAID is set only when one is
        // given.
        String subjectDN = x509certificate.getSubjectDN().getName();
        String issuer = x509certificate.getIssuerDN().getName();
        String notBefore = formatDate(x509certificate.getNotBefore());
        String notAfter = formatDate(x509certificate.getNotAfter());
        // Reads the policy at index 0; any exception here reaches the caller, and both callers
        // then return null for the whole list.
        String policy = x509certificate.getCertificatePolicies().getPolicyIdentifier(0).toString();
        String policyId = x509certificate.getCertificatePolicies().toString();

        KFIDOCertInfo kFidoCertInfo = new KFIDOCertInfo();
        kFidoCertInfo.setSubjectDN(subjectDN);
        kFidoCertInfo.setIssuer(issuer);
        kFidoCertInfo.setValidityNotBefore(notBefore);
        kFidoCertInfo.setValidityNotAfter(notAfter);
        kFidoCertInfo.setPolicy(policy);
        if (policyId != null) {
            kFidoCertInfo.setPolicyID(policyId);
        }
        // getSignCertList passes null, so certificates listed there carry no AAID.
        if (aaid != null) {
            kFidoCertInfo.setFidoAAID(aaid);
        }
        return kFidoCertInfo;
    }
    
    /*******************************************************************************
     * <PRE>
     *  1. MethodName : formatDate
     *  2. ClassName  : FidoSdkManager
     *  3. Comment    : 인증서 유효성 기간 형태 포맷
     * </PRE>
     *
     * @param date
     * @return
     ********************************************************************************/
    private static String formatDate(Date date) {
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy년 MM월 dd일");
        // Keeps only the date: a four-digit year, two-digit month and two-digit day, each followed
        // by a Korean unit character, using the default locale and time zone.
        return newFormat.format(date);
    }
    
    
    /******************************************************************************
     * <PRE>
     *  1. MethodName : getCertListWithUserName
     *  2. ClassName  : FidoSdkManager
     *  3. Comment    : userName 에 따른 CertList를 가져옴
     * </PRE>
     *
     * @param userName
     * @return
     ******************************************************************************/
    public KFIDOCertInfo[] getCertListWithUserName(String userName) {

        ArrayList<KFIDOCertInfo> kFidoCertInfoList = new ArrayList<KFIDOCertInfo>();
        // Each row holds a Base64URL key handle at index 0, the AAID at index 1 and the Base64URL
        // signing certificate at index 2, as the loop below reads them.
        String[][] keyHandleAAIDSignCert = ASMDBHelper.getInstance(context).getAllKeyHandleAAIDSignCert();

        // No stored rows gives null rather than an empty array, so callers must check for null.
        if (keyHandleAAIDSignCert == null || keyHandleAAIDSignCert.length == 0) {
            return null;
        }

        for (int i = 0; i < keyHandleAAIDSignCert.length; i++) {
            try {
                byte[] keyHandleByte = Base64URLHelper.decode(keyHandleAAIDSignCert[i][0]);
                String aaid = keyHandleAAIDSignCert[i][1];
                byte[] signCertData = Base64URLHelper.decode(keyHandleAAIDSignCert[i][2]);

                // The authenticator's wrap key is found by the AAID bytes; on hardware-backed
                // devices the stored value is itself encrypted with that AAID's hardware key pair
                // and must be decrypted before it can restore the key handle.
                byte[] hwEncyptKey = AuthDBHelper.getInstance(context).getAuthenticator(aaid.getBytes()).getWrapKey();
                if (AndroidKeyStore.isHWSupported()) {
                    hwEncyptKey = AndroidKeyStore.decryptEncryptedKeyData(AndroidKeyStore.getHWAuthKeyPair(aaid), hwEncyptKey);
                }
                RawKeyHandle rawKeyHandle = RawKeyHandle.restoreRawKeyHandle(context, hwEncyptKey, keyHandleByte);
                DebugLog.debug("FIDOSDKActivity", "getUserName  : " + new String(rawKeyHandle.getUserName()));
                // User names are compared as bytes in the default charset; a null userName throws
                // inside the try and so makes the method return null.
                if (Arrays.equals(rawKeyHandle.getUserName(), userName.getBytes())) {
                    DebugLog.debug("FidoSDKActivity", "rawKeyHandle userName  is equal");
                    kFidoCertInfoList.add(buildCertInfo(X509Certificate.getInstance(signCertData), aaid));
                }
            } catch (Exception e) {
                DebugLog.debug("FidoSDKActivity", "getCertListWithUserName error : " + e.getMessage());
                e.printStackTrace();
                // A single row that fails to decode, unwrap or parse ends the whole call with null
                // instead of being skipped.
                return null;
            }
        }

        // Rows exist but none match the user name: null again, never an empty array.
        if (kFidoCertInfoList.size() == 0) {
            return null;
        }
        return kFidoCertInfoList.toArray(new KFIDOCertInfo[kFidoCertInfoList.size()]);
    }
    
    /*****************************************************************************
     *
     * <PRE>
     *  1. MethodName : getOpCode
     *  2. ClassName  : FidoSdkManager
     *  3. Comment    :
     * </PRE>
     *
     * @param fidoSdkManager
     * @return
     *****************************************************************************/
    public static String getOpCode(FidoSdkManager fidoSdkManager) {
		// Static accessor that lets the anonymous callback below read opCode through
		// FidoSdkManager.this.
		return fidoSdkManager.opCode;
	}
    
    
    /****************************************************************************
     *
     * <PRE>
     *  1. MethodName : getContext
     *  2. ClassName  : FidoSdkManager
     *  3. Comment    :
     * </PRE>
     *
     * @param fidoSdkManager
     * @return
     ***************************************************************************/
    public static Context getContext(FidoSdkManager fidoSdkManager) {
		// Static accessor that the UAF callback uses to load localized strings.
		return fidoSdkManager.context;
	}
    
    /*******************************************************************
     *
     * <PRE>
     *  1. MethodName : getDeviceId
     *  2. ClassName  : FidoSdkManager
     *  3. Comment    :  각 API의 DeviceId를 전달받기 위한 메소드
     * </PRE>
     *
     * @return
     ********************************************************************/
    private String getDeviceId() {

        String imei = null;
        String android_id = null;
       
        // shared preferences 에서 이전에 저장된 deviceID 값이 있으면 가져와 저장한다.
        SharedPreferences prefs = context.getSharedPreferences("AppDate", 0);
        // Once an id is stored under this key it is returned on every later call, so a random UUID
        // fallback stays the same for as long as the preferences last.
        String makeDeviceID = prefs.getString("makeDeviceID", null);

        /* get Device ID */
        if (makeDeviceID == null) {
            try {
                TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                // Below API 26 the older getDeviceId call is used, otherwise getImei; any
                // exception, such as a missing phone permission, is swallowed and leaves imei
                // null.
                if (Build.VERSION.SDK_INT < 26) {
                    imei = telManager.getDeviceId();
                } else {
                    imei = telManager.getImei();
                }
            } catch (Exception e) {
            }

            /* IMEI 값이 null 일 경우 android_id 값을 가져오거나 uuid 이용 */
            if (imei == null) {
                try {
                    android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                }

                // A null or empty Android ID falls back to a random UUID with its hyphens removed,
                // which leaves 32 hex characters.
                if (android_id == null || android_id.equalsIgnoreCase("")) {
                    android_id = UUID.randomUUID().toString().replaceAll("-","");
                    DebugLog.debug("FIDOSDKActivity", ">>  uuid : " + android_id);
                } else {
                    DebugLog.debug("FIDOSDKActivity", ">>  android id : " + android_id);
                }
            } else {
            	DebugLog.debug("FIDOSDKActivity", ">> Get DeviceID");
                DebugLog.debug("FIDOSDKActivity", ">> IMEI is null");
            }
            // The IMEI takes precedence; the Android ID or UUID is used only when no IMEI was
            // read.
            makeDeviceID = (imei == null) ? android_id : imei;

            // 만들어진 deviceID 값을 shared preferences 에 저장한다.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("makeDeviceID", makeDeviceID);
            // commit writes synchronously, so the id is saved before this method returns.
            editor.commit();
        } else {
        	DebugLog.debug("FIDOSDKActivity", "DB에 deviceID 존재 : " + makeDeviceID);
        }

        DebugLog.debug("FIDOSDKActivity", ">>>> device ID : " + makeDeviceID);
		return makeDeviceID;
    	
    }
	
    /*****************************************************************************
     * <PRE>
     *  1. MethodName : onSDKResult
     *  2. ClassName  : FidoSdkManager
     *  3. Comment    : FIDO 각 기능별 수행이 끝난후 추가정보를 받을때 실행
     * </PRE>
     *
     * @param requestCode : 요청 코드
     * @param data        : 결과 데이터
     *****************************************************************************/
    public void onSdkResult(final int requestCode, final Intent data) {

        // client discover
        if (intentType == 87) { // 0x57
            ((DiscoverHandler) handler).setIntent(data);
            ((DiscoverHandler) handler).sendEmptyMessage(1);

            // Discovery forwards the data and message 1 whatever the requestCode, and the return
            // keeps the opCode routing below from running.
            return;
        }

        // 추가인증요청(are)
        if (opCode.equalsIgnoreCase("Reg")) {
            ((RegistrationHandler) handler).setActivityIntent(data);

            // The intent is stored first; request codes 161, 162 and 163 become messages 2, 4 and
            // 6, and any other code sends no message. The casts assume startFidoSdk built a
            // handler of the matching type.
            if (requestCode == 161) {
                ((RegistrationHandler) handler).sendEmptyMessage(2);
            } else if (requestCode == 162) {
                ((RegistrationHandler) handler).sendEmptyMessage(4);
            } else if (requestCode == 163) {
                ((RegistrationHandler) handler).sendEmptyMessage(6);
            }
        } else if (opCode.equalsIgnoreCase("Auth")) {
            ((AuthHandler) handler).setActivityData(data);

            // Auth maps 177 to message 2 and 178 to message 4.
            if (requestCode == 177) {
                ((AuthHandler) handler).sendEmptyMessage(2);
            } else if (requestCode == 178) {
                ((AuthHandler) handler).sendEmptyMessage(4);
            }
        } else if (opCode.equalsIgnoreCase("Dereg")) {
            ((DeregistrationHandler) handler).setPendingIntent(data);

            // Dereg maps 193 to 2, 194 to 4 and 195 to 3, so these message numbers do not follow
            // the request-code order.
            if (requestCode == 193) {
                ((DeregistrationHandler) handler).sendEmptyMessage(2);
            } else if (requestCode == 194) {
                ((DeregistrationHandler) handler).sendEmptyMessage(4);
            } else if (requestCode == 195) {
                ((DeregistrationHandler) handler).sendEmptyMessage(3);
            }
        }
    }
    
    
    
    /*****************************************************************************
     * <PRE>
     *  1. MethodName : startFIDOSDK
     *  2. ClassName    : FidoSdkManager
     *  3. Comment      : FIDO 기능 시작 메소드
     * </PRE>
     *
     *  @param  intent : [Intent]
     *    - fidoType    		: FIDO타입
	 *	  - intentType   		: 기기전달, 기기탐색
     *    - opCode      		: operation 코드 By-Pass 에서 Action을 구분하기 위해서 필요
     *    - kCert             	: 인증서
     *    - tobeData     		: 전자서명 데이터
     *    - conTimeOut        	: Server 통신을 위한 Http Connection TimeOut
     *    - readTimeOut    		: Server 통신을 위한 Http Read Data TimeOut 
     *    - reqURL         		: FIDO 수행을 위한 FIDO Server URL
     *    - resURL       	 	: FIDO 수행 결과를 제공받기 위한 URL
     *    - useDialog    		: 결과 확인용 Dialog 사용 유무
     *    - checkBioState 		: 사용하지 않음
     *    - contextKey   		: FIDO 전달 파라메타 정보 HashTable
     *    - localRetry   		: 공인인증서 로컬 인증 재시도 처리
     *
     ****************************************************************************/
    public void startFidoSdk(Intent intent) {
    	DebugLog.debug(logTag, "[FidoSDKActivity] ======== [FidoSDK] startFIDOSDK ======== ");
    	
    	PhonePermissionChecker phonePermissionChecker = new PhonePermissionChecker();
		// Only a result of 312 lets the operation continue.
		int result = phonePermissionChecker.checkPhonePermission(context);

		if(result != 312) {
			// opCode is read here because the main read of the extras comes after this check.
			opCode = intent.getStringExtra("opCode");
			// The failure, code 1010 with the localized UNACCEPTED_PERMISSION text, goes to the
			// static callback for the opCode; an unrecognized opCode reports nothing.
			FidoResult fidoResult = new FidoResult(1010, RpStringResolver.loadString(context, "UNACCEPTED_PERMISSION"));
			if (opCode.equalsIgnoreCase("Reg")) {
				Registration.mTransCallback.onResult(false, fidoResult);
			} else if (opCode.equalsIgnoreCase("Auth")) {
				Authentication.mTransCallback.onResult(false, fidoResult);
			} else if (opCode.equalsIgnoreCase("Dereg")) {
				Deregistration.mTransCallback.onResult(false, fidoResult);
			}
			// No handler is created, so onSdkResult must not be reached after this path.
			return;
		}

    	// This timer is ended only in the Reg and Auth branches.
    	TimeUtil.timeStart("FidoSDKActivity");

    	// 기능 타입
    	fidoType = intent.getIntExtra("fidoType", 1001);
    	// 수행 모드
    	opCode = intent.getStringExtra("opCode");
    	// 연결 Timeout
    	KFIDOType.mConnectTimeOut = intent.getIntExtra("conTimeOut", 30000);
    	// 읽기 Timeout
    	KFIDOType.mReadTimeOut = intent.getIntExtra("readTimeOut", 30000);
    	// FIDO 요청 URL
    	String reqURL = intent.getStringExtra("reqURL");
    	// FIDO 응답 URL
    	String resURL = intent.getStringExtra("resURL");

    	// 공인인증로컬 인증 재시도 여부
    	byte[] localRetry = intent.getByteArrayExtra("localRetry");
    	// FIDO 수행결과를 확인하는 dialog 보여줄것인가
    	boolean useDialog = intent.getBooleanExtra("useDialog", false);

    	// 사용하지 않음
    	boolean checkBioState = intent.getBooleanExtra("checkBioState", false);
    	
    	//FIDO 동작 정보
    	Hashtable contextsTable = (Hashtable) intent.getSerializableExtra("contextKey");

    	// Context 값 설정
    	if(!contextsTable.containsKey("deviceModel")) {
    		// Values the caller already supplied are kept. The intent must carry a contextKey
    		// Hashtable, because it is used here without a null check.
    		contextsTable.put("deviceModel", Build.MODEL);
    	}

    	if(!contextsTable.containsKey("deviceOS")) {
    		// The OS entry is "A|" followed by Build.VERSION.RELEASE.
    		contextsTable.put("deviceOS", "A|" + Build.VERSION.RELEASE);
    	}

    	if(intent.getBooleanExtra("allAuth", false)) {
    		// With allAuth set, the context also carries deregall = "true".
    		contextsTable.put("deregall", "true");
    	}


    	// 기기 식별 정보
    	if(intent.getBooleanExtra("allDevice",false)) {
    		// allDevice overwrites any caller deviceId with an empty string and skips getDeviceId,
    		// so no id is generated or stored.
    		contextsTable.put("deviceId", "");
    	} else {
    		// Called before checking the table, so a device id is created and persisted even when
    		// the caller's own deviceId is kept.
    		String deviceId = getDeviceId();
    		if(contextsTable.containsKey("deviceId") && contextsTable.get("deviceId") != null) {
    			DebugLog.debug("FIDOSDKActivity", "111  mContextTable deviceId : " + contextsTable.get("deviceId"));
    		} else {
    			if (deviceId != null) {
    				/** 설정된 deviceID가 있다면 추가해준다. */
    				DebugLog.debug("FIDOSDKActivity", "설정된 deviceID : " + deviceId);
    				// Added only when the caller gave no non-null deviceId.
    				contextsTable.put("deviceId", deviceId);
    			}
    		}
    	}
    	DebugLog.debug("FIDOSDKActivity", "222 mContextTable deviceId : " + contextsTable.get("deviceId"));

    	
    	// 전자서명용 인증서
    	String kCert = null;
    	// 전자서명 문자열
    	ArrayList<byte[]> tobeData = null;
    	// 서버 FIDO 전용
    	if(fidoType == 1002)
    	{
    		// 전자서명용 인증서
    		kCert = intent.getStringExtra("kCert");
    		// 전자서명 문자열
    		tobeData = (ArrayList<byte[]>) intent.getSerializableExtra("tobeData");
    	}

    	// kCert and tobeData above stay null unless fidoType is 1002, and the handlers receive
    	// them as they are.
    	intentType = intent.getIntExtra("intentType", -1);

		// Discovery (0x57, the 87 checked in onSdkResult) wins over opCode. The DiscoverHandler
		// gets only the context and opCode, while the timeouts were already written to static
		// KFIDOType fields shared by the whole process.
		if(intentType == 0x57) {

			DebugLog.debug("b", "[FidoSDKActivity] Send  SDKDiscoverHandler");
			// [Handler] 기기탐색
			this.handler = new DiscoverHandler(context,opCode);

			((DiscoverHandler)this.handler).sendEmptyMessage(0);
        } else {
        	
        	// FIDO Registration
        	if (opCode.equalsIgnoreCase("Reg")) {
				// Ends the setup timer and starts one for the registration handler.
				TimeUtil.timeEnd("FidoSDKActivity");
				TimeUtil.timeStart("FIDO Regist Handler");

				DebugLog.debug("b", "[FidoSDKActivity] Send  SDKRegistHandler");
				//[Handler] FIDO 등록
				this.handler = new RegistrationHandler(context,fidoType, 
						contextsTable, 
						kCert, reqURL, resURL, asmResultCallback, uafFinishCallback);

				// With useDialog set, the handler's own progress display is turned off.
				if (useDialog) {
					((RegistrationHandler)this.handler).disableProgress();
				}

				((RegistrationHandler)this.handler).setToBeSignData(tobeData);
           
				((RegistrationHandler)this.handler).setReqAuthExt(localRetry);
                
				((RegistrationHandler)this.handler).sendEmptyMessage(1);

				// Only the registration handler gets asmResultCallback. Its setters run before
				// message 1 is sent, so the to-be-signed data and retry data are in place when
				// that message is handled.
				return;
            }
        	else if (opCode.equalsIgnoreCase("Auth")) // FIDO Authentication
        	{
                
                DebugLog.debug("b", "[FidoSDKActivity] Send  SDKSignHandler");
                
				TimeUtil.timeEnd("FidoSDKActivity");
				TimeUtil.timeStart("FIDO Auth Handler");

				// [Handler]
            	this.handler = new AuthHandler(context,fidoType, 
            			contextsTable,
            			tobeData,
            			reqURL,resURL, uafFinishCallback);

                if (useDialog) {
                	((AuthHandler)this.handler).disableProgress();
                }

                ((AuthHandler )this.handler).setReqAuthExt(localRetry);
                
				// Inside the Auth branch, intentType 0x1490 also calls setDivideAuthStep on the
				// handler.
				if(intentType == 0x1490) {
					((AuthHandler )this.handler).setDivideAuthStep();
				}

                ((AuthHandler)this.handler).setExclusiveFlag(authFlag);

				((AuthHandler)this.handler).sendEmptyMessage(1);
                // authFlag is read at this point, so setAuthFlag must be called before
                // startFidoSdk for it to apply.
                return;
            }
             else if (opCode.equalsIgnoreCase("Dereg")) // FIDO Deregistration
            {
    			// Deregistration receives no certificate, signing data or response URL; its
    			// results come back through uafFinishCallback and asmListCallback.
    			DebugLog.debug("b", "[FidoSDKActivity] Send  SDKDeregistHandler");
    			// [Handler]
    			this.handler = new DeregistrationHandler(context,fidoType, 
    					contextsTable, reqURL, uafFinishCallback, asmListCallback);

                
                // useDialog hides the progress display here, as it disables it in the other
                // branches.
                if (useDialog) {
                	((DeregistrationHandler)this.handler).hideProgress();
                }
                              
                ((DeregistrationHandler)this.handler).sendEmptyMessage(1);
                
                // An opCode other than Reg, Auth or Dereg falls through without creating or
                // messaging any handler.
                return;
            }
        }
    }
    
    
    // FIDO SDK 등록 결과 검증 여부
    public void setAuthFlag(boolean authFlag) {
      	// Stores the value only; it affects the next AuthHandler that startFidoSdk builds.
      	this.authFlag = authFlag;
	}
    
    
    /*****************************************************************************
     * <PRE>
     *  1. MethodName  : getSignCertList
     *  2. ClassName   : FidoSdkManager
     *  3. Comment     : 등록 인증서 리스트 가져오기
     * </PRE>
     *
     *
     * @return
     ***************************************************************************/
    public KFIDOCertInfo[] getSignCertList() {
        String[] signCertList = null;
        KFIDOCertInfo[] kFidoCertInfoList = null;

        // Lists every stored signing certificate with no user filter, so no key handle has to be
        // unwrapped.
        signCertList = ASMDBHelper.getInstance(context).getSignCertListAll();

        if (signCertList == null || signCertList.length == 0) {
            return null;
        }

        kFidoCertInfoList = new KFIDOCertInfo[signCertList.length];

        for (int i = 0; i < signCertList.length; i++) {
            byte[] certData = null;
            certData = Base64URLHelper.decode(signCertList[i]);
            try {
                kFidoCertInfoList[i] = buildCertInfo(X509Certificate.getInstance(certData), null);
                DebugLog.debug("FIDOSDKActivity", "getCertList subjectDN : " + kFidoCertInfoList[i].getSubjectDN());
            } catch (Exception e) {
				e.printStackTrace();
                // One certificate that fails to parse makes the whole result null.
                return null;
            }
        }

        // The array has one entry per stored certificate, in database order.
        return kFidoCertInfoList;
    }
    
    /**
     * Handed only to RegistrationHandler and passes its results straight to onSdkResult.
     */
    private ASMProcessor.ASMProcessorResultCallback asmResultCallback = new ASMProcessor.ASMProcessorResultCallback() {

        @Override
        public void onASMProcessorResult(int requestCode,
                int resultCode, Intent returnData) {
            onSdkResult(requestCode, returnData);
        }
    };
    
    /**
     * Shared by the Reg, Auth and Dereg handlers.
     */
    private UAFClient.UAFClientFinishCallback uafFinishCallback = new UAFClient.UAFClientFinishCallback() {

        @Override
        public void onResultCallback(int requestCode,
                int resultCode, Intent returnData) {

        	// A first-ready success skips onSdkResult. For Auth it reports code 10 with
        	// AUTH_READY_SUCCESS through Authentication.mTransCallback with false as the first
        	// argument, and for other opCodes it does nothing.
        	if(returnData.getBooleanExtra("FirstReadySuccess", false)) {
				if (getOpCode(FidoSdkManager.this).equalsIgnoreCase("Auth")) {

					Authentication.mTransCallback.onResult(false, new FidoResult(10, RpStringResolver.loadString(getContext(FidoSdkManager.this),"AUTH_READY_SUCCESS")));
				}
			} else {
                onSdkResult(requestCode, returnData);
            }
        }
   };

	/**
	 * Handed only to DeregistrationHandler, so its request codes are the 193 to 195 range routed
	 * in onSdkResult.
	 */
	private AsmListActivity.AsmListActivityCallback asmListCallback = new AsmListActivity.AsmListActivityCallback() {
		
		@Override
		public void onAsmListResult(int requestCode, int resultCode, Intent data) {
			onSdkResult(requestCode, data);
		}
	};
	
}
