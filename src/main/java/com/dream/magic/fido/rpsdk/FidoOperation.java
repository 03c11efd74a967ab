/*
 * Drives one FIDO UAF exchange between the calling app, an external FIDO client app and the
 * relying-party server, and reports each step as a Bundle whose ErrorCode is 0 on success.
 * requestOperation parses the server's request, checks its status and, for "Auth", whether any
 * local key handles exist, then launches the client through FidoClientLauncher. handleResult turns
 * the client's returned intent into the message the app posts to the server, or into discovery
 * data. completeResponse parses the server's reply, sends a completion status back to the client
 * and keeps postData and tokens. The instance shares the launcher and the stored results across
 * these calls, and the static extraData is shared by all instances.
 */
package com.dream.magic.fido.rpsdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dream.magic.fido.authenticator.asm.api.ASMProcessor;
import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.client.process.UAFClient;
import com.dream.magic.fido.rpsdk.client.FidoResult;
import com.dream.magic.fido.rpsdk.client.Registration;
import com.dream.magic.fido.rpsdk.client.RpStringResolver;
import com.dream.magic.fido.rpsdk.util.DebugLog;
import com.dream.magic.fido.uaf.application.ReturnUAFRequest;
import com.dream.magic.fido.uaf.application.SendUAFResponse;
import com.dream.magic.fido.uaf.application.ServerResponse;
import com.dream.magic.fido.uaf.application.StatusCode;
import com.dream.magic.fido.uaf.application.Token;
import com.dream.magic.fido.uaf.application.UAFMessage;
import com.dream.magic.fido.uaf.exception.RPServerException;
import com.dream.magic.fido.uaf.protocol.kfido.KCertificateInfo;
import com.dream.magic.fido.uaf.protocol.kfido.KExclusiveData;
import com.dream.magic.fido.uaf.protocol.kfido.KFIDOType;
import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.dream.magic.fido.uaf.util.ConvertObject;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Hashtable;

public class FidoOperation {
	private String logTag = "UAFOperation";

	private FidoClientLauncher fidoClient = null;
	private KCertificateInfo[] certificateInfos = null;
	/**
	 * Overwritten by the constructor; a value that is a multiple of 1000 (1000, 2000, …) makes
	 * requestDiscover and requestOperation look up an installed client with findFidoClient, while
	 * other values such as 1001 skip that lookup.
	 */
	private int clientCode = 1001;
	private Context context = null;
	private UAFClient.UAFClientFinishCallback finishCallback = null;
	/**
	 * When true, requestOperation skips the key-handle check and also never calls startOperation,
	 * returning the success bundle without launching anything.
	 */
	private boolean bypassAuthCheck = false;
	/**
	 * Handed to setDivideAuthStep on the launcher right before each launch in requestOperation.
	 */
	private boolean discoveryFlag = false;

	// 서버의 response 데이터 중 postData, additionalToken
	private String postData = null;
	/**
	 * Both are written only when completeResponse sees status 1200, so after a failed exchange
	 * they still hold the values from the last successful one.
	 */
	private Token[] additionalTokens = null;

	/**
	 * Created on the first signed-data entry and only appended to afterwards; nothing here clears
	 * it between operations.
	 */
	private ArrayList<byte[]> signedDataList = null;

	private byte[] pendingBytes = null;

	/*
	 * Request Callback 수신하는 UAFClientFinishCallback을 인자로 갖는 
	 * Constructor
	 * clientCode : FidoClients 구분값
	 */
	public FidoOperation(Context context, int clientCode, UAFClient.UAFClientFinishCallback callback)
	{		
		this.context = context;
		this.clientCode = clientCode;
		this.finishCallback = callback;
	}

	/**
	 * Success and failure share this shape, so callers always read the same two keys; code 0
	 * together with a success text is the success form.
	 */
	private static Bundle buildErrorBundle(int code, String msg) {
		Bundle bundle = new Bundle();
		bundle.putInt("ErrorCode", code);
		bundle.putString("ErrorMessage", msg);
		return bundle;
	}

	/**
	 * Handles the result intent that carries KFIDOType.ResStatus: status 0 yields success plus
	 * userNameKey taken from the subject DN of the KCertificateInfo JSON in ResMessage, and any
	 * other status yields 9999 with the raw message. A null return tells handleResult to parse the
	 * intent in its other form.
	 */
	private Bundle buildResponseBundle(Intent rvIntent){

		Bundle responseBundle = buildErrorBundle(0, RpStringResolver.loadString(context,"SUCCESS"));

		// -72 is the default used when the extra is missing, so an intent that really carries -72
		// is treated as if it had no status.
		short resStatus = rvIntent.getShortExtra(KFIDOType.ResStatus, (short)-72);  // -72 : UNKNOWN

		if(resStatus == -72) {
			return null; //receive intent가 아닌 경우
		}

		String resMessage = rvIntent.getStringExtra(KFIDOType.ResMessage);

		if(resStatus != 0) {
			DebugLog.debug(logTag, "9999 (ERROR_UNKNOWN) responseInit >> resStatus : "+resStatus+" resMessage : "+resMessage);
			responseBundle = buildErrorBundle(9999, resMessage);
		} else {

			String registeredUser = null;
				try {
					registeredUser = KCertificateInfo.fromJSON(resMessage).getSubjectDN();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached both when the JSON does not parse and when it parses but has no subject
				// DN.
				if(registeredUser == null) {
					return buildErrorBundle(1005, RpStringResolver.loadString(context,"JSON_PARSER"));
				}

			responseBundle.putString("userNameKey", registeredUser);
		}

		return responseBundle;
	}

	/**
	 * Reuses the launcher's intent, so an earlier requestOperation, requestDiscover or
	 * handleResult must have created fidoClient; RPException is thrown when the launcher holds no
	 * intent.
	 */
	private void sendCompletionStatus(Context context, short statusCode, String uafMsg) throws RPException{
		Intent sendIntent = fidoClient.getIntent();

		if(sendIntent == null) {
			throw new RPException("Not initialized Fido client app");	
		}

		// responseCode carries the server status cast to short, and message carries the UAF
		// message JSON only when one is given.
		sendIntent.putExtra("UAFIntentType", "UAF_OPERATION_COMPLETION_STATUS");
		sendIntent.putExtra("responseCode", statusCode);
		if(uafMsg != null) {
			sendIntent.putExtra("message", uafMsg);
		}

		UAFClient uafClient = new UAFClient(context);
		uafClient.startUAFClient(sendIntent);
	}

	/**
	 * Acts only when Gson left the additional data as a list of string maps. An entry whose id is
	 * ID_KFIDO_RP_SIGNED_DATA is base64url-decoded and appended to signedDataList, while an
	 * ID_KFIDO_EXTRA_DATA entry replaces the static extraData; ids are compared ignoring case.
	 */
	private void storeAdditionalData(UAFMessage uafmsg) {
		if(uafmsg.getAdditionalData() instanceof ArrayList) {
			DebugLog.debug(FidoOperation.class.getName(), "Additional Data");
			ArrayList<LinkedTreeMap<String,String>> additionalData = (ArrayList<LinkedTreeMap<String, String>>)uafmsg.getAdditionalData();
			for(int i = 0; i < additionalData.size(); i++) {
				LinkedTreeMap<String,String> element = (LinkedTreeMap<String, String>) additionalData.get(i);
				if(element.get("id").equalsIgnoreCase("ID_KFIDO_RP_SIGNED_DATA")) {
					if(signedDataList == null)
						signedDataList = new ArrayList<byte[]>();

					String data = element.get("data"); //base64 decoding
					signedDataList.add(Base64URLHelper.decode(data));
				}
				if(element.get("id").equalsIgnoreCase("ID_KFIDO_EXTRA_DATA")) {
					loadExtraData(element.get("data"));
				}
			}
		}
	}

	/**
	 * Static, so it is visible through every instance; requestOperation resets it to null and
	 * loadExtraData fills it from error messages or extra-data entries.
	 */
	public static Hashtable<String, Object> extraData = null;
	/**
	 * Base64url-decodes the text and deserializes the bytes into a Hashtable. Any failure, such as
	 * bad encoding or a different object type, is swallowed and extraData keeps its previous
	 * value.
	 */
	private static void loadExtraData(String extraDataString) {
		try {
			byte[] data = Base64URLHelper.decode(extraDataString);
			if(data != null) {
				extraData = (Hashtable<String, Object>) ConvertObject.ByteArrayToObject(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Fido Client 결과 Intent 처리 Method
	 */
	public final Bundle handleResult(Context context, Intent rvIntent)
	{
		DebugLog.debug(logTag, "2. resOperation");

		// A non-null bundle means the intent used the ResStatus form and is already a final
		// answer; only intents without ResStatus go on to the branches below.
		Bundle responseBundle = buildResponseBundle(rvIntent);
		if(responseBundle != null){
			return responseBundle;
		}

		// Created lazily so that a later completeResponse still has a launcher whose intent
		// sendCompletionStatus can reuse.
		if(fidoClient == null) {
			fidoClient = new FidoClientLauncher(context, clientCode);
		}

		// Rejects a result whose sending component does not contain the package name last launched
		// by FidoClientLauncher; an intent without componentName passes unchecked.
		String componetName = rvIntent.getExtras().getString("componentName");  
		if(componetName != null)
		{
			if (componetName.indexOf(FidoClientLauncher.getLastPackageName()) == -1)
			{
				return buildErrorBundle(1006, "Not Match Sending FIDO Client with Receive FIDO Client");
			}
		}

		String resulttype = rvIntent.getExtras().getString("UAFIntentType");   //Operation 종류
		// Starts as code 0 with no message; each branch adds data to it or replaces it.
		Bundle errorBundle = buildErrorBundle(0, null);

		// Operation result: a nonzero errorCode is mapped through RPException.toFidoErrorCode. On
		// success the client's UAF message is rewrapped as a SendUAFResponse JSON under
		// MessageData for the app to post to the server; with no message the bundle is code 0
		// without MessageData.
		if (resulttype.equalsIgnoreCase("UAF_OPERATION_RESULT")){

			String rcvMsg  ;
			short erroCode = rvIntent.getExtras().getShort("errorCode");         	// Operation result 값(정상처리이면 0 그렇지 않으면 오류코드값)

			rcvMsg = rvIntent.getExtras().getString("message");              			// Fido Client로부터 수신되는 Response 메시지

			if (erroCode != 0)	 //error		
			{   
				DebugLog.debug(((Activity)context).getLocalClassName(),"erroCode : " + erroCode );

				if(rcvMsg != null) {
					// On error the message is read as base64url extra data, not as UAF JSON.
					loadExtraData(rcvMsg);
				}

				return buildErrorBundle(RPException.toFidoErrorCode(erroCode), RPException.getErrorMessage(this.context, erroCode));
			}

			try
			{
				if (rcvMsg != null)
				{		 
					DebugLog.debug(((Activity)context).getLocalClassName(),"uafmsg = " + rcvMsg);

					DebugLog.debug(((Activity)context).getLocalClassName(),"RegRespons in..");
					DebugLog.debug(((Activity)context).getLocalClassName(),rcvMsg);

					UAFMessage uafmsg = UAFMessage.fromJSON(rcvMsg);

					DebugLog.debug(((Activity)context).getLocalClassName(),"uafmsg = " + uafmsg.getUafProtocolMessage());

					SendUAFResponse responseSendUafData = new SendUAFResponse();
					// Only the protocol message is forwarded to the server; the additional data is
					// kept locally through storeAdditionalData.
					responseSendUafData.setUafResponse(uafmsg.getUafProtocolMessage());
					storeAdditionalData(uafmsg);

					String msg = responseSendUafData.toJSON();

					DebugLog.debug(((Activity)context).getLocalClassName(),"[GEN] server send msg is " + responseSendUafData.getContext());
					DebugLog.debug(((Activity)context).getLocalClassName(),"[GEN] server send msg is " + msg);
					DebugLog.debug(((Activity)context).getLocalClassName(),"uafmsg.getUafProtocolMessage() = " + uafmsg.getUafProtocolMessage());

					errorBundle.putString("MessageData", msg);   					
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();	
				// Any parse failure, including one inside storeAdditionalData, becomes 1005 with
				// the exception text.
				return buildErrorBundle(1005 ,"UAFRes parser error : " + e.getMessage());

			}
		} else if(resulttype.equalsIgnoreCase("DISCOVER_RESULT")) {
			// Discovery result: any nonzero code becomes 9999, whatever its value.
			short erroCode = rvIntent.getExtras().getShort("errorCode");

			Activity act = (Activity) context;
			DebugLog.debug(act.getLocalClassName(),"errorCode = " + erroCode);

			if (erroCode == 0)   //정상처리된경우		 		
			{  	
				String discovermsg = rvIntent.getExtras().getString("discoveryData");               
				if(discovermsg != null){   				    
					DebugLog.debug(act.getLocalClassName(),"discovermsg = " + discovermsg);
					errorBundle.putString("DiscoverData", discovermsg);
				}

				String kExclusiveDataStr = rvIntent.getStringExtra("kexclusiveData");
				if(kExclusiveDataStr != null) {
					KExclusiveData kExclusiveData = new KExclusiveData();
					String userName=null;
					try {
						kExclusiveData.fromJSON(kExclusiveDataStr);
						certificateInfos = kExclusiveData.getKCertificateInfo();
						// Only the first certificate's subject DN is used; a null or empty array
						// throws and is reported as 1005 by the catch below.
						userName = certificateInfos[0].getSubjectDN();
					} catch (Exception e) {
						e.printStackTrace();
						return buildErrorBundle(1005, RpStringResolver.loadString(this.context,"JSON_PARSER") );
					}

					errorBundle.putString("userNameKey", userName);
				} else {
					DebugLog.debug(act.getLocalClassName(), "Does not registered SignCert");
					// A successful discovery without kexclusiveData means no signing certificate
					// is registered, reported as 3001 and dropping the DiscoverData already added.
					errorBundle = buildErrorBundle(3001, RpStringResolver.loadString(this.context,"NOT_REGISTER_SIGNCERT"));
				}
			} else {
				DebugLog.debug(logTag, "9999 (ERROR_UNKNOWN) : Discover failed ");
				errorBundle = buildErrorBundle(9999, "Discover failed");
			}

		} else {  //그 외의 경우
			// Any other result type: the message is again treated as extra data, and a zero
			// errorCode leaves the code-0 bundle with a null message.
			String rcvMsg = rvIntent.getExtras().getString("message");  

			if(rcvMsg != null) {
				loadExtraData(rcvMsg);
			}

			short erroCode = rvIntent.getExtras().getShort("errorCode");

			if (erroCode != 0)
			{	
				DebugLog.debug(((Activity)context).getLocalClassName(),"erroCode : " + erroCode);
				// The bundle code is the mapped value, but the message is always looked up from
				// the raw client code; when the mapping leaves the code unchanged, both branches
				// build the same bundle.
				int errorCodes = RPException.toFidoErrorCode(erroCode);
				if(errorCodes == erroCode)
				{
					return buildErrorBundle(erroCode, RPException.getErrorMessage(this.context, erroCode));
				}
				else
				{
					return buildErrorBundle(errorCodes, RPException.getErrorMessage(this.context, erroCode));
				}
			}
		}

		return errorBundle;
	}

	/*
	 * FIDO Client에 전송할 Discover Request 메시지 생성 및 호출 Method 
	 * appID           : Application ID 
	 * requestType     : 요청 종류
	 * protocolVersion : FidoClientLauncher 생성 인자
	 */
	public final Bundle requestDiscover(Context context, String appID, int requestType, int protocolVersion)
	{   
		// The launcher is built only when none exists, so protocolVersion takes effect only on the
		// first creation.
		if(fidoClient == null) {
			fidoClient = new FidoClientLauncher(context, protocolVersion, clientCode);
		}

		Bundle errorBundle = buildErrorBundle(0, RpStringResolver.loadString(this.context,"SUCCESS"));

        try
        {
			boolean isFidoClient = true;
            if(this.clientCode%1000==0) // clientCode가 1000의 배수인 경우
            {
                isFidoClient = fidoClient.findFidoClient(); // 등록된 fido client가 있는지 여부 확인
            }

	        if(isFidoClient)
	        {
		        // Only appID, requestType and the callback are sent; the outcome arrives later as
		        // an intent for handleResult, so the bundle returned here only confirms the
		        // launch.
		        fidoClient.startOperation(appID, null, null, requestType, null, finishCallback);
	        }
	        else
	        {
		        return buildErrorBundle(1006, RpStringResolver.loadString(this.context,"NOT_MATCH_FIDO_CLIENT"));
	        }
        }
        catch (PackageManager.NameNotFoundException e)
        {
	        e.printStackTrace();
	        DebugLog.debug(logTag, "9999 (ERROR_UNKNOWN) : reqDiscover eror : "+e.getMessage());
	        return buildErrorBundle(9999, e.getMessage());		  	
        }
        catch (RPException e1) 
        {
	        e1.printStackTrace(); 
	        return buildErrorBundle(255, e1.getMessage());
        }  			

		return errorBundle;
	}

	/**
	 * 서버 response에 newUAFRequest가 없으면 UAFMessage 객체를 만들어 protocol message 세팅후 JSON로 생성하여
	 * UAF Client에 UAFOperationCompletionStatus로 전송한다.
	 */
	public final Bundle completeResponse(Context context, String resMessage, String uafMessage)
	{
		DebugLog.debug(logTag, " resCompletion responseBody : "+resMessage);
		DebugLog.debug(logTag, " resCompletion uafMessage : "+uafMessage);

		// Logging casts the context parameter to Activity here and below, so callers must pass an
		// Activity; localized strings come from the constructor's context instead.
		if(resMessage == null || resMessage.isEmpty()) {
			DebugLog.error(((Activity)context).getLocalClassName(), "server response is null");
			return buildErrorBundle(1001, RpStringResolver.loadString(this.context,"INVALID_PARAMETER") + "(server response is null)" );
		}

		ServerResponse serverResponse = null;
		try {
			serverResponse = ServerResponse.fromJSON(resMessage);
		} catch (Exception e) {
			e.printStackTrace();
			// An unparseable reply is returned as 1005 with the raw response text as its message.
			return buildErrorBundle(1005, resMessage);
		}

		int statusCode = serverResponse.getStatusCode();

		try
		{	 
			// The completion status goes to the client before the status code is checked, so the
			// client learns the server's outcome even when this method then returns a failure. A
			// newUAFRequest is forwarded as is; otherwise the caller's uafMessage is wrapped in a
			// UAFMessage JSON.
			if(serverResponse.getNewUAFRequest() != null)
				sendCompletionStatus(context, (short)statusCode, serverResponse.getNewUAFRequest());
			else {
				UAFMessage msg = new UAFMessage();
				msg.setUafProtocolMessage(uafMessage);

				sendCompletionStatus(context, (short)statusCode, msg.toJSON());
			}

			if(1200 != statusCode) {  //registration or authentication 결과 리턴코드가 실패인경우

				// For 1500 the description is parsed as an RPServerException and the code becomes
				// its message code plus 10000 (code 5 gives 10005); if parsing fails, the code
				// stays 1500 and the raw description becomes the message.
				if(statusCode == 1500) {
					int errorCode = statusCode;
					String errorMsg;
					try {
						RPServerException protocolError = RPServerException.fromJSON(serverResponse.getDescription());
						errorCode = protocolError.getMessageCode() + 10000;
						errorMsg = protocolError.getConvertServerMessage(this.context);
					} catch (Exception e) {
						e.printStackTrace();
						errorMsg = serverResponse.getDescription();
					}

					return buildErrorBundle(errorCode, errorMsg);

				} else {
					DebugLog.error(((Activity)context).getLocalClassName(),"server response for authentication is fail.. \nresmsg is "+ resMessage);

					// Other failure codes use the StatusCode text, in Korean when the locale
					// language is "ko", and fall back to the raw response when no text exists.
					String errMsg = StatusCode.getStatusMessage(statusCode);

					if(this.context.getResources().getConfiguration().locale.getLanguage().equals("ko"))
						errMsg = StatusCode.getStatusMessage_KO(statusCode);

					if(errMsg == null)
						errMsg = resMessage;

					return buildErrorBundle(statusCode, errMsg);
				}
			} else {
				DebugLog.debug(((Activity) context).getLocalClassName(),"server response for registration is success..\nresmsg is " + resMessage);
			}

			// 서버 response의 postData
			postData = serverResponse.getPostData();

			// 서버 response의 additional token
			additionalTokens = serverResponse.getAdditionalTokens();

			return buildErrorBundle(0, RpStringResolver.loadString(this.context,"SUCCESS"));
		}
		catch (Exception e)
		{
			e.printStackTrace();		
			DebugLog.debug(logTag, "9999 (ERROR_UNKNOWN) : resCompletion eror : "+e.getMessage());
			return buildErrorBundle(9999, e.getMessage());
		}
	}

	/*
	 * FIDO Client에 전송할 Request 메시지 생성 및 호출 Method 
	 * requestMsg  : Request메시지
	 * userName    : Request요청하는 사용자 명     
	 * requestType : 요청 종류
	 * appID       : ApplicationID
	 * txPayLoad   : FidoClientLauncher에 전달되는 데이터
	 */ 
	public final Bundle requestOperation(Context context,  String requestMsg, String userName, int requestType,  String appID, String txPayLoad)
	{   	
		DebugLog.debug(logTag, "reqOperation >> requestUAFTypeCallback : "+requestMsg);

		// Cleared first so extra data from an earlier operation cannot be mistaken for this one's.
		extraData = null;
		if(requestMsg == null || requestMsg.isEmpty()) {
			DebugLog.error(((Activity) context).getLocalClassName(), "Server response is null");
			return buildErrorBundle(1001, RpStringResolver.loadString(this.context,"INVALID_PARAMETER")+"(Server response is null)" );
		}

		ReturnUAFRequest rtnUAFreq = null;
			try {
				rtnUAFreq = ReturnUAFRequest.fromJSON(requestMsg);
			} catch (Exception e) {
				e.printStackTrace();
				return buildErrorBundle(1005, RpStringResolver.loadString(this.context,"JSON_PARSER")+"(" + e.getMessage()+")" );
			}

		// Any server status other than 1200 stops here, before any client is launched.
		if(rtnUAFreq.getStatusCode() != 1200L)
		{
			Activity act = (Activity) context;

			DebugLog.debug(act.getLocalClassName(),"ReturnUAFRequest statuscode = " + rtnUAFreq.getUafRequest());
			int statusCode = (int) rtnUAFreq.getStatusCode();
			String errMsg = StatusCode.getStatusMessage(statusCode);

			if(this.context.getResources().getConfiguration().locale.getLanguage().equals("ko"))
				errMsg = StatusCode.getStatusMessage_KO(statusCode);

			if(statusCode == 1500) {
					int errorCode = statusCode;
				try {
					// For 1500 the uafRequest is itself a UAFMessage whose protocol message holds
					// the RPServerException JSON; the code becomes message code plus 10000, and on
					// a parse failure the code stays 1500 with the localized status text, or the
					// raw uafRequest when there is none.
					RPServerException protocolError = RPServerException.fromJSON(UAFMessage.fromJSON(rtnUAFreq.getUafRequest()).getUafProtocolMessage());
					errorCode = protocolError.getMessageCode() + 10000;
					errMsg = protocolError.getConvertServerMessage(this.context);
				} catch (Exception e) {
					e.printStackTrace();
					if(errMsg == null)
						errMsg = rtnUAFreq.getUafRequest();
				}
					return buildErrorBundle(errorCode, errMsg);
				}

			if(errMsg == null)
				errMsg = rtnUAFreq.getUafRequest();

			return buildErrorBundle(statusCode, errMsg);
		}

		Activity act = (Activity) context;

		DebugLog.debug(act.getLocalClassName(), "call startActivityForResult");

		// A fresh launcher is built for every operation, replacing one left by discovery, whereas
		// requestDiscover and handleResult reuse an existing one.
		fidoClient = new FidoClientLauncher(context, this.clientCode);

		Bundle errorBundle = buildErrorBundle(0, RpStringResolver.loadString(this.context,"SUCCESS"));

		if(!bypassAuthCheck)
		{
			boolean enableAuth = true;
			try
			{
				// Only "Auth" requests are checked. Class.forName probes whether the authenticator
				// database class is present, and any exception here, such as a missing class, a
				// database error or a null op, sets enableAuth back to true so the launch goes
				// ahead.
				if(rtnUAFreq.getOp().equalsIgnoreCase("Auth")) //등록된 사용자인지 확인
				{
					//기기에 등록된 사용자 정보가 있는지 확인
					enableAuth = false;

					Class.forName("com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper");

					ASMDBHelper aSMDBHelper = ASMDBHelper.getInstance(context);
					// The key-handle count is read between a beginTransaction and endTransaction
					// pair on the shared helper.
					aSMDBHelper.beginTransaction();
					int keyHandlesCount = aSMDBHelper.getKeyHandlesCount();
					aSMDBHelper.endTransaction();

					// One or more stored key handles allow the launch; zero leads to the 1009
					// bundle below.
					if(keyHandlesCount > 0)
					{
						enableAuth = true;
						DebugLog.debug(Registration.class.getName(),"등록 된 사용자가 있음.");
					}
				}
			}	 	
			catch (Exception e)
			{
				e.printStackTrace();
				enableAuth = true;
			}

			if(enableAuth)
			{
				try
				{
					boolean isFidoClient = true;
					if(clientCode%1000 == 0)  // clientCode가 1000의 배수인 경우 설치된 fido client 확인
						isFidoClient = fidoClient.findFidoClient();

					if(!isFidoClient)
						return buildErrorBundle(1006, RpStringResolver.loadString(this.context,"NOT_MATCH_FIDO_CLIENT"));

					fidoClient.setDivideAuthStep(discoveryFlag);

					// The launch is asynchronous: the success bundle returned below only means the
					// client was started, and the real result comes back through handleResult.
					fidoClient.startOperation(appID, rtnUAFreq.getUafRequest(), userName, requestType, txPayLoad, finishCallback);
				} 
				catch (PackageManager.NameNotFoundException e) 
				{
					e.printStackTrace();

					return buildErrorBundle(1006, RpStringResolver.loadString(this.context,"NOT_MATCH_FIDO_CLIENT"));
				}
				catch (RPException e1) 
				{
					e1.printStackTrace();

					return buildErrorBundle(255, e1.getMessage());
				}

			}
			else
			{
				DebugLog.debug(act.getLocalClassName(), "S/W Authenticator does not exist keyIDs");

				return buildErrorBundle(1009, RpStringResolver.loadString(this.context,"NOT_EXIST_USER_DATA"));
			}
		}

		return errorBundle;
	}

	/**
	 * ASM Processor에 KContext 조회 Request 메시지 생성 및 호출 Method 
	 * requestType : Request메시지
	 * fidoAction  : 사용되지 않음
	 * callback    : result callback 
	 */
	public final FidoResult requestAsmProcessor(Context context, String requestType, final int fidoAction, final ASMProcessor.ASMProcessorResultCallback callback)
	{
		// Always sends opcode 161 with KFIDOType.Type_GetKContext as the message, passes
		// requestType as the ASM info and never reads fidoAction.
		return startAsmActivity(context, requestType, 161, KFIDOType.Type_GetKContext, callback);
	}

	/**
	 * Targets the ASM processor activity inside the calling app's own package. The callback is
	 * registered under opcode before the intent starts, and the returned FidoResult is always code
	 * 0 because the real outcome is delivered to that callback.
	 */
	public final FidoResult startAsmActivity(Context context, String asmInfo, int opcode, String msg, final ASMProcessor.ASMProcessorResultCallback callback)
	{
		Intent reqIntent = new Intent();
		String packageName = context.getPackageName();
		FidoResult result = new FidoResult(0, RpStringResolver.loadString(this.context,"SUCCESS"));

		String className = "com.dream.magic.fido.authenticator.asm.api.ASMProcessorActivity";

		reqIntent.setComponent(new ComponentName(packageName, className));
		reqIntent.putExtra("message", msg);
		if(asmInfo != null)
			reqIntent.putExtra(KFIDOType.ReqKMessage, asmInfo);

		ASMProcessor asmProcessor = new ASMProcessor(context);
		asmProcessor.setASMProcessorCallback(opcode,callback);

		asmProcessor.startASMProcessor(reqIntent);
		return result;
	}

	public final void setBypassAuthCheck(boolean bypassAuthCheck)
	{
		this.bypassAuthCheck = bypassAuthCheck;
	 }

	/**
	 * Discover 결과에서 받은 KCertificateInfo 목록을 제공한다
	 */
	public final KCertificateInfo[] getCertificateInfos() {
		// Null until a discovery result carrying kexclusiveData has been handled, and otherwise
		// the array from the most recent one.
		return certificateInfos;
	}

	/**
	 * 서버 response에서 받은 PostData를 제공한다
	 */
	public final String getPostData() {
		DebugLog.debug(logTag, "getPostDataFromServer");
		return postData;
	}

	public final void setDiscoveryFlag(boolean discoveryFlag) {
		this.discoveryFlag = discoveryFlag;
	}

	/**
	 * 서버 response에서 받은 Token을 제공한다
	 */
	public final Token[] getAdditionalTokens() {
		DebugLog.debug(logTag,"getTokenListFromServer");
		return additionalTokens;
	}

	/**
	 * Null until a result has carried at least one ID_KFIDO_RP_SIGNED_DATA entry; the list is
	 * returned directly, not copied.
	 */
	public final ArrayList<byte[]> getSignedDataList() {
		return signedDataList;
	}
}
