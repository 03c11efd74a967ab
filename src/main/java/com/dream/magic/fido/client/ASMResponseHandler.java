/*
 * Turns JSON replies from the authenticator modules into UAF operation results. Each receive
 * method parses one ASMResponse and rejects any nonzero status through throwForStatus. A
 * successful reply then either updates session data in ASMSessionRegistry or adds an assertion to
 * a static list. Register and authenticate replies build up in those lists and counters until the
 * received count equals the sent count in ASMRequestCounter. The last reply builds the protocol
 * message, puts it into a result Intent, resets all counters and lists, finishes the calling
 * Activity and hands the Intent to UAFClient.procClass. Because the state is static, overlapping
 * batches would share the same lists and counters.
 */
package com.dream.magic.fido.client;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dream.magic.fido.client.asm.protocol.ASMResponse;
import com.dream.magic.fido.client.asm.protocol.AuthenticateOut;
import com.dream.magic.fido.client.asm.protocol.GetInfoOut;
import com.dream.magic.fido.client.asm.protocol.GetRegistrationOut;
import com.dream.magic.fido.client.asm.protocol.RegisterOut;
import com.dream.magic.fido.client.process.UAFClient;
import com.dream.magic.fido.client.process.UAFProcessor;
import com.dream.magic.fido.uaf.application.UAFMessage;
import com.dream.magic.fido.uaf.exception.UAFException;
import com.dream.magic.fido.uaf.protocol.AuthenticationResponse;
import com.dream.magic.fido.uaf.protocol.AuthenticatorInfo;
import com.dream.magic.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.dream.magic.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.dream.magic.fido.uaf.protocol.Extension;
import com.dream.magic.fido.uaf.protocol.RegistrationResponse;
import com.dream.magic.fido.uaf.util.Base64URLHelper;

import java.util.ArrayList;

public class ASMResponseHandler {
	private static String TAG = "f";
	/**
	 * Counts the replies received in the current registration batch. It is compared with
	 * ASMRequestCounter.getRegisterSendCount() to detect the last reply, and resetState sets it
	 * back to zero.
	 */
	private static int regRecvCount = 0;
	private static int authRecvCount = 0;
	/**
	 * Holds assertions across calls until the batch completes; they are added to the response in
	 * arrival order.
	 */
	private static ArrayList<AuthenticatorRegistrationAssertion> regAssertions = new ArrayList<AuthenticatorRegistrationAssertion>();
	private static ArrayList<AuthenticatorSignAssertion> authAssertions = new ArrayList<AuthenticatorSignAssertion>();

	/**
	 * Optional bytes set by setUserRandom. They are attached to the next completed register or
	 * authenticate result and then cleared, so they are delivered once.
	 */
	private static byte[] userRandom = null;
	/**
	 * Keeps the data of the last ID_KFIDO_EXTRA_DATA extension seen by extractExtraData.
	 * resetState does not clear it, so it keeps its value until another reply carries that
	 * extension.
	 */
	public static String extraData = null;
	
	/**
	 * Clears both assertion lists and both receive counters, leaving userRandom and extraData as
	 * they are. It runs after a batch completes so the next batch starts at zero.
	 */
	public static void resetState()
	{
		regAssertions.clear();
		authAssertions.clear();
		authRecvCount = 0;
		regRecvCount = 0;
	}	
	
	/**
	 * Always throws: status 1 becomes error 255, status 2 becomes 1, status 3 stays 3, and any
	 * other value passes through unchanged (status 7 gives UAFException(7)). Callers invoke it
	 * only for a nonzero status.
	 */
	private static void throwForStatus(int r) throws UAFException{
		if (r == 1)
			throw new UAFException(255);
		else if (r == 2)
			throw new UAFException(1);
		else if (r == 3)
			throw new UAFException(3);
		else
			throw new UAFException(r);
	}
	
	public static void receiveGetInfoOut(int procId, String response)
		throws UAFException
	{
		FidoLog.debug(TAG, "receiveGetInfoOut in===================================");
		// procId carries the session index offset by 0x08000000, so procId 0x08000002 selects
		// index 2 of the session vector. An index out of range throws from elementAt.
		ASMConnection session = ASMSessionRegistry.getSessions().elementAt(procId - 0x08000000);
		ASMResponse r = new ASMResponse("GetInfoOut");
		r.fromJSON(response);
		short status = r.getStatusCode();
		// A failed status throws before any session data is touched, so currentAsmCount is not
		// incremented for that module.
		if (status != 0)
			throwForStatus(status);

		AuthenticatorInfo[] asms = ((GetInfoOut) r.getResponseData()).getAuthenticators();

		// A successful reply without authenticators is rejected with error 5, and the session
		// keeps its previous authenticator list.
		if ((asms == null) || (asms.length == 0)){
			FidoLog.debug(TAG, "Authenticators is required field");
			throw new UAFException(5);
		}
		session.setAuthenticators(asms);		
		
		// Save asm certificate info
		Extension[] exts = r.getExts();
		// Any decoding or charset failure in this loop is only printed; the reply still counts as
		// received.
		if(exts != null){
			try {
				for(Extension ext : exts){
					if(ext.getId().equalsIgnoreCase("ID_KFIDO_CERTIFICATE_INFO")){
						byte[] data = Base64URLHelper.decode(ext.getData());
						String certInfo = new String(data, "UTF-8");
						session.setCertificateInfo(certInfo);						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Incremented only after a reply has been fully accepted.
		ASMSessionRegistry.currentAsmCount++;
		FidoLog.debug(TAG, "receiveGetInfoOut end [currentASMCount] = " + ASMSessionRegistry.currentAsmCount);
	}
					
	public static void receiveRegisterOut(Context ctx, String response)
		throws UAFException
	{
		FidoLog.debug(TAG, "receiveRegisterOut in===================================");
		FidoLog.debug(TAG, "receiveRegisterOut = " + response);
		ASMResponse r = new ASMResponse("RegisterOut");
		r.fromJSON(response);
		short status = r.getStatusCode();
		
		// Runs before the status check, so extraData is updated even when the reply reports an
		// error.
		extractExtraData(r.getExts());
		
		if (status != 0)
			throwForStatus(status);

		RegisterOut rOut = (RegisterOut) r.getResponseData();
		AuthenticatorRegistrationAssertion assertion = new AuthenticatorRegistrationAssertion();
		assertion.setAssertionScheme(rOut.getAssertionScheme());
		assertion.setAssertion(rOut.getAssertion());

		Extension[] assertionExts = null;
		Extension[] additionalData = null;
		// Sorts extensions by id, ignoring case. ID_KFIDO_SIGNED_DATA goes into the assertion
		// itself, ID_KFIDO_RP_SIGNED_DATA and ID_KFIDO_AUTH_NAME are gathered as additional data
		// for the caller, and other ids are dropped.
		Extension[] checkExts = r.getExts();
		if(checkExts != null){
			ArrayList<Extension> assertionList = new ArrayList<Extension>();
			ArrayList<Extension> additionalList = new ArrayList<Extension>();;
			
			for(Extension e:checkExts){
				if(e.getId().equalsIgnoreCase("ID_KFIDO_SIGNED_DATA")){
					FidoLog.debug(TAG, ">> Set KFIDO Signed Data for sending to Server in Assertions" );
					assertionList.add(e);
					
				}else if(e.getId().equalsIgnoreCase("ID_KFIDO_RP_SIGNED_DATA")){
					FidoLog.debug(TAG, ">> Set KFIDO Signed Data for sending to RPClient in AdditionalData" );
					additionalList.add(e);
					
				}else if(e.getId().equalsIgnoreCase("ID_KFIDO_AUTH_NAME")){
					FidoLog.debug(TAG, ">> Set Registered Auth Name Data for sending to RPClient in AdditionalData" );
					additionalList.add(e);
				}				
			}

			// Extensions are set on the assertion only when at least one matched; otherwise the
			// assertion's extensions stay unset.
			if(assertionList.size() > 0){
				assertionExts = new Extension[assertionList.size()];
				for(int i=0; i<assertionList.size(); i++){
					assertionExts[i] = (Extension)assertionList.get(i);
				}
				assertion.setExtensions(assertionExts);
			}
			
			// additionalData is local to this call, so only the extensions of the reply that
			// completes the batch reach the final message.
			if(additionalList.size() > 0){
				additionalData = new Extension[additionalList.size()];
				for(int i=0; i<additionalList.size(); i++){
					additionalData[i] = (Extension)additionalList.get(i);
				}
			}
		}
		
		regAssertions.add(assertion);
		regRecvCount++;

		FidoLog.debug(TAG, "ASMRequester.getRegSendCount()"+ASMRequestCounter.getRegisterSendCount());
		FidoLog.debug(TAG, "regRecvCount " + regRecvCount);
		// Worked case: with two register requests sent, the first reply leaves regRecvCount at 1
		// and returns. The second brings it to 2, matches, and builds one RegistrationResponse
		// holding both assertions.
		if (ASMRequestCounter.getRegisterSendCount() == regRecvCount) {
			RegistrationResponse response_reg = new RegistrationResponse(1, 0);
			// The header and final challenge come from the request UAFProcessor holds, so that
			// request must still be set when the last reply arrives.
			response_reg.setHeader(UAFProcessor.getRegReq().getHeader());
			response_reg.setFCParams(UAFProcessor.getFinalChallenge());
			for (int i = 0; i < regAssertions.size(); i++) {
				response_reg.addAssertion(regAssertions.get(i));
			}

			UAFMessage message = new UAFMessage();
			String responseMsg_reg = response_reg.toJSON();
			message.setUafProtocolMessage(responseMsg_reg);
			FidoLog.debug(TAG, "RegistrationResponse : " + responseMsg_reg);
			
			if(additionalData != null){
				message.setAdditionalData(additionalData);
			}

			UAFClient.ACCESS_FIDOClient_STATE = 164;

			Intent ui_Intent = new Intent();
			ui_Intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
			// ctx must be an Activity, or the cast throws; its flattened component name is put
			// into the result.
			ui_Intent.putExtra("componentName", ((Activity)ctx).getComponentName().flattenToString());			
			ui_Intent.putExtra("message", message.toJSON());
			ui_Intent.putExtra("errorCode", (short) 0);
			
			if(userRandom != null){
				// A copy goes into the Intent and the field is cleared, so a later result does not
				// carry the same value.
				ui_Intent.putExtra("userRandom", userRandom.clone());
				userRandom = null;
			}
			
			// Counters and lists are reset before the Activity finishes and the result is sent. A
			// new operation started from the result callback therefore begins with empty state.
			ASMRequestCounter.resetCounters();
			resetState();

			((Activity) ctx).finish();
			((Activity) ctx).overridePendingTransition(0,0);
			
			FidoLog.debug(TAG, "all received regAssertions.. from ASM...");
			UAFClient.procClass.sendUAFClientResult(Activity.RESULT_OK, ui_Intent);
		}	
	}
	
	/**
	 * Stores the array by reference; it is copied only when placed in a result Intent.
	 */
	public static void setUserRandom(byte[] userRandom){
		ASMResponseHandler.userRandom = userRandom;
	}

	/**
	 * Scans the reply extensions for ID_KFIDO_EXTRA_DATA and keeps the last match in extraData.
	 * Any exception, such as one from an extension with a null id, is swallowed so it never blocks
	 * the reply.
	 */
	private static void extractExtraData(Extension[] checkExts) {
		try{
			if(checkExts != null){
				for(Extension e : checkExts){
					if(e.getId().equalsIgnoreCase("ID_KFIDO_EXTRA_DATA")){
						FidoLog.debug(TAG, ">> Set KFIDO EXTRA DATA >>");
						extraData = e.getData();						
					}
				}
			}
		}catch(Exception e){}
	}

	public static void receiveGetRegistrationsOut(int procId, String response)
		throws UAFException
	{
		FidoLog.debug(TAG, "receiveGetRegistrationsOut in===================================");
		// procId packs two values: bits 16 to 23 give the session index, and the low 16 bits hold
		// the app index plus 0x8000. For example, 0x00038002 yields session 3 and app 2.
		int sessionId = ((procId >>> 16) & 0x000000FF);
		int appId = (procId & 0xFFFF) - 0x8000;
		ASMResponse r = new ASMResponse("GetRegistrationOut");
		r.fromJSON(response);
		short status = r.getStatusCode();
		if (status != 0)
			throwForStatus(status);

		GetRegistrationOut rOut = (GetRegistrationOut) r.getResponseData();
		// An absent or empty registration list leaves the session unchanged but still counts as a
		// received reply below.
		if ((rOut!=null) && (rOut.getAppRegs() != null) && 
				(rOut.getAppRegs().length>0)) {
			FidoLog.debug(TAG, "AppRegistration is seted..");
			ASMConnection session = ASMSessionRegistry.getSessions().get(sessionId);
			session.setAppRegistrations(appId, rOut.getAppRegs());
		}
		ASMSessionRegistry.regInfoRecvCount++;
		FidoLog.debug(TAG, "receiveGetRegistrationsOut out");
	}
	
	public static void receiveAuthenticateOut(Context ctx, String response)
		throws UAFException
	{
		
		FidoLog.debug(TAG, "receiveAuthenticateOut in===================================");
		FidoLog.debug(TAG, "receiveAuthenticateOut = " + response);
		ASMResponse r = new ASMResponse("AuthenticateOut");
		r.fromJSON(response);
		short status = r.getStatusCode();		
		// As with registration, extraData is captured before an error status can throw.
		extractExtraData(r.getExts());
		if (status != 0)
			throwForStatus(status);

		AuthenticateOut aOut = (AuthenticateOut) r.getResponseData();
		AuthenticatorSignAssertion assertion = new AuthenticatorSignAssertion();
		assertion.setAssertionScheme(aOut.getAssertionScheme());
		assertion.setAssertion(aOut.getAssertion());
		
		Extension[] assertionExts = null;
		Extension[] additionalData = null;
		Extension[] checkExts = r.getExts();
		// Applies the same extension split as receiveRegisterOut, here to the sign assertion.
		if(checkExts != null){
			ArrayList<Extension> additionalList = new ArrayList<Extension>();
			ArrayList<Extension> assertionList = new ArrayList<Extension>();;
			
			for(Extension e:checkExts){
				if(e.getId().equalsIgnoreCase("ID_KFIDO_SIGNED_DATA")){
					FidoLog.debug(TAG, ">> Set KFIDO Signed Data for sending to Server in Assertions" );
					assertionList.add(e);
					
				}else if(e.getId().equalsIgnoreCase("ID_KFIDO_RP_SIGNED_DATA")){
					FidoLog.debug(TAG, ">> Set KFIDO Signed Data for sending to RPClient in AdditionalData" );
					additionalList.add(e);
					
				}else if(e.getId().equalsIgnoreCase("ID_KFIDO_AUTH_NAME")){
					FidoLog.debug(TAG, ">> Set Registered Auth Name Data for sending to RPClient in AdditionalData" );
					additionalList.add(e);
				}				
			}

			if(assertionList.size() > 0){
				assertionExts = new Extension[assertionList.size()];
				for(int i=0; i<assertionList.size(); i++){
					assertionExts[i] = (Extension)assertionList.get(i);
				}
				assertion.setExtensions(assertionExts);
			}
			
			if(additionalList.size() > 0){
				additionalData = new Extension[additionalList.size()];
				for(int i=0; i<additionalList.size(); i++){
					additionalData[i] = (Extension)additionalList.get(i);
				}
			}
		}
		
		authAssertions.add(assertion);
		authRecvCount++;

		FidoLog.debug(TAG, "authRecvCount " + authRecvCount);
		// Returns without output until the reply count equals the number of authenticate requests
		// sent.
		if (ASMRequestCounter.getAuthSendCount() == authRecvCount) {
			AuthenticationResponse response_reg = new AuthenticationResponse(1, 0);
			// The response carries the auth request's header and the shared final challenge.
			response_reg.setHeader(UAFProcessor.getAuthReq().getHeader());
			response_reg.setFcParams(UAFProcessor.getFinalChallenge());
			for (int i = 0; i < authAssertions.size(); i++) {
				response_reg.addAssertion(authAssertions.get(i));
			}

			UAFMessage message = new UAFMessage();
			String responseMsg_reg = response_reg.toJSON();
			message.setUafProtocolMessage(responseMsg_reg);
			FidoLog.debug(TAG, "AuthenticateResponse : " + responseMsg_reg);
			
			if(additionalData != null){
				message.setAdditionalData(additionalData);
			}

			UAFClient.ACCESS_FIDOClient_STATE = 164;

			Intent ui_Intent = new Intent();
			ui_Intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
			ui_Intent.putExtra("componentName", ((Activity)ctx).getComponentName().flattenToString());			
			ui_Intent.putExtra("message", message.toJSON());
			ui_Intent.putExtra("errorCode", (short) 0);
			
			if(userRandom != null){
				ui_Intent.putExtra("userRandom", userRandom.clone());
				userRandom = null;
			}			

			ASMRequestCounter.resetCounters();
			resetState();

			((Activity) ctx).finish();
			((Activity) ctx).overridePendingTransition(0,0);
			
			FidoLog.debug(TAG, "all received authAssertion..from ASM...");
			UAFClient.procClass.sendUAFClientResult(Activity.RESULT_OK, ui_Intent);
		}
	}
	
	/**
	 * Handles a single-reply operation that uses no counters or lists. The result Intent carries
	 * only the type, component name and error code, with no message, and ctx must be an Activity.
	 */
	public static void receiveDeregistrationOut(Context ctx, String response)
		throws UAFException
	{
		FidoLog.debug(TAG, "receiveDeregistrationOut in===================================");
		FidoLog.debug(TAG, "receiveDeregistrationOut = " + response);
		// No response type name is given because only the status code of this reply is read.
		ASMResponse r = new ASMResponse(null);
		r.fromJSON(response);
		short status = r.getStatusCode();
		if (status != 0)
			throwForStatus(status);

		UAFClient.ACCESS_FIDOClient_STATE = 164;

		Intent ui_Intent = new Intent();
		ui_Intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
		ui_Intent.putExtra("componentName", ((Activity)ctx).getComponentName().flattenToString());
		ui_Intent.putExtra("errorCode", (short) 0);

		UAFClient.procClass.sendUAFClientResult(Activity.RESULT_OK, ui_Intent);
		
	}

}
