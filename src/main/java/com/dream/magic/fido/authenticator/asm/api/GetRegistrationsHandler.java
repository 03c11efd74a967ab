/*
 * Answers an ASM GetRegistrations request in two queued steps on this Handler. Message 1 parses
 * the request JSON and looks up the authenticator by index. It then collects, for the calling app
 * and the default user, each app ID with its key IDs from the ASM database. Message 2 turns the
 * status and the collected output into response JSON and hands it to the processor's result
 * callback. Every failure in step 1 sets statusCode to 1 and jumps straight to message 2, so each
 * run of step 1 ends in one response. The steps share the request, authenticator, output and
 * statusCode fields.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dream.magic.fido.authenticator.AppIdentityHelper;
import com.dream.magic.fido.authenticator.common.asm.command.AppRegistration;
import com.dream.magic.fido.authenticator.common.asm.command.GetRegistrationsOut;
import com.dream.magic.fido.authenticator.common.asm.command.GetRegistrationsRequest;
import com.dream.magic.fido.authenticator.common.asm.command.GetRegistrationsResponse;
import com.dream.magic.fido.authenticator.common.asm.db.ASMAuthenticator;
import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.util.Base64URLHelper;

/** 
 * Handler for GetRegistrations Request.<br>
 * GetRegistrations Request 처리를 위한 핸들러<br>
*/
public class GetRegistrationsHandler extends Handler 
{
	
	private static final String TAG = "f";
	
	private Context context;
	private ASMProcessor processor;
	private String requestJson;
	private GetRegistrationsOut output;
	private ASMDBHelper dbHelper;
	private ASMAuthenticator authenticator;
	private GetRegistrationsRequest request;
	/**
	 * Stays at its default of 0 unless step 1 fails; step 2 attaches output only when it is 0.
	 */
	private short statusCode;
	
	/** 
	 * Constructor<br>
	 * GetRegistrationsHandler 객체 생성을 위한 생성자<br>
	 * 
	 * @param context Context context of application <br>
	 * @param asmRequestJson String of ASM Request Json <br>
	 * @param dbHelper ASMDBHelper object for DB access <br>
	*/
	public GetRegistrationsHandler(Context context, String asmRequestJson, ASMDBHelper dbHelper,
					ASMProcessor processor) {
		
		this.context = context;
		requestJson = asmRequestJson;
		this.dbHelper = dbHelper;
		this.processor = processor;
	}

	/**
	 * Returns null instead of throwing when the JSON cannot be parsed, and step 1 treats that as a
	 * failed request.
	 */
	private GetRegistrationsRequest parseRequest() {
		FidoLog.debug("Activty확인", "createGetRegistrationsRequest strRequest  : " + this.requestJson);
		
		try {
			return GetRegistrationsRequest.fromJSON(this.requestJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/** 
	 * Handling events<br>
	 * 메시지를 받았을 때 수행할 동작<br>
	*/
	@Override
	public void handleMessage(Message msg) 
	{
	
		switch (msg.what) 
		{
		case 1:
			
			//create GetRegistrationsRequest
			this.request = parseRequest();
			if (this.request == null)
			{
				this.statusCode = 1;
				sendEmptyMessage(2);
				break;
			}
			
			//Get the Authenticator from the DB using its AuthenticatorIndex from the request.
			short authIndex = this.request.getAuthenticatorIndex();
			
			this.authenticator = this.dbHelper.getASMAuthenticator(authIndex);		
			if (this.authenticator == null)
			{
				this.statusCode = 1;
				sendEmptyMessage(2);
				break;				
			}
			
			//get Application identity
			String appID = Base64URLHelper.encodeToString(AppIdentityHelper.getCallingAppCertHash(this.context));
			// The app identity is the calling app's certificate hash and the user identity is the
			// default user, both Base64URL-encoded; together with the authenticator's AAID they
			// narrow which app IDs come back.
			String userID = Base64URLHelper.encodeToString(AppIdentityHelper.getDefaultUser());
			
			String[] appIDs = dbHelper.getAppIds(authenticator.getAAID(), appID, userID);
			
			AppRegistration[] appRegs = null;
			
			// A null result yields an empty array rather than null, so the response still carries
			// an appRegs list.
			if (appIDs == null)
				appRegs = new AppRegistration[0];
			else
			{
				appRegs = new AppRegistration[appIDs.length];
				
				// Builds one AppRegistration per app ID. With two app IDs, getKeyIds runs twice
				// with the same AAID, and the array gets two entries, each holding that app's key
				// IDs.
				for (int i=0; i < appRegs.length; i++) {
					// get key IDs for the application identity.
					String[] keyIDs = dbHelper.getKeyIds(this.authenticator.getAAID(), appIDs[i]);
					
					AppRegistration appReg = new AppRegistration(appIDs[i], keyIDs);
					appRegs[i] = appReg;
				}
			}
			
			
			this.output = new GetRegistrationsOut();
			this.output.setAppRegs(appRegs);
			sendEmptyMessage(2);
			
			break;		
		
		case 2:
			GetRegistrationsResponse response = new GetRegistrationsResponse();
			response.setStatusCode(this.statusCode);
			// On failure, output was never built in this run, so only the status code goes back.
			if (statusCode == 0)
				response.setResponseData(this.output);
			String responseMessage = response.toJSON();		
			FidoLog.debug(TAG, "ASM GetRegistrations 응답 메시지: " + responseMessage);
			
			// Sets the processor's shared static access state before the callback.
			ASMProcessor.ACCESS_AUTH_STATE = 164;	
			
			// The response JSON travels in the "message" extra with RESULT_OK even when statusCode
			// is 1; the caller reads the status from the JSON.
			Intent intent = new Intent();
			intent.putExtra("message", responseMessage);
			this.processor.sendResultCallback(Activity.RESULT_OK, intent);						
			break;
		}
	}
}
