/*
 * Handles an ASM OpenSettings request as a five-step message chain on this Handler. The steps
 * parse the request JSON, encode an OpenSettings command for the chosen authenticator index, run
 * it through a new AuthProcessor, and check that the returned bytes parse as an OpenSettings
 * response. The last step sends the status back. Each step queues the next with sendEmptyMessage,
 * and any failure sets statusCode to 1 and jumps to step 5, so the chain ends with one response.
 * The request, command bytes and result bytes pass between steps through fields.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dream.magic.fido.authenticator.common.asm.command.OpenSettingsRequest;
import com.dream.magic.fido.authenticator.common.asm.command.OpenSettingsResponse;
import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.auth.command.OpenSettingsCmd;
import com.dream.magic.fido.authenticator.common.auth.command.OpenSettingsCmdResp;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.authenticator.auth.api.AuthProcessor;
import com.dream.magic.fido.uaf.auth.common.AuthException;

/** 
 * Handler for OpenSettings Request.<br>
 * OpenSettings Request 처리를 위한 핸들러<br>
*/
public class OpenSettingsHandler extends Handler 
{
	private static final String TAG = "g";
	
	private Context context;
	private ASMProcessor processor;
	private String requestJson;
	private OpenSettingsRequest request;
	private byte[] commandBytes;
	private byte[] resultBytes;
	/**
	 * 0 on success, 1 when a step fails.
	 */
	private short statusCode;
	
	/** 
	 * Constructor<br>
	 * OpenSettingsHandler 객체 생성을 위한 생성자<br>
	 * 
	 * @param context Context context of application <br>
	 * @param asmRequestJson String of ASM Request Json <br>
	 * @param dbHelper ASMDBHelper object for DB access <br>
	*/
	public OpenSettingsHandler(Context context, String asmRequestJson, ASMDBHelper dbHelper,
									ASMProcessor processor) {
		
		this.context = context;
		requestJson = asmRequestJson;
		this.processor = processor;
	}

	/**
	 * Returns null when encoding throws, and step 2 reports that as a failure. The authenticator
	 * index is narrowed to a byte, so only its low 8 bits are encoded.
	 */
	private byte[] buildCommand() {
		OpenSettingsCmd authCmd = new OpenSettingsCmd();		
		authCmd.setAuthenticatorIndex((byte) request.getAuthenticatorIndex().shortValue());
		byte[] cmdBytes = null;
		try {
			cmdBytes = authCmd.encode();
		} catch (AuthException e) {
			e.printStackTrace();
		}
		
		return cmdBytes;
	}
	
	/**
	 * Returns null on any parse exception rather than throwing.
	 */
	private OpenSettingsRequest parseRequest() {
		try {
			return OpenSettingsRequest.fromJSON(this.requestJson);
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
			
			this.request = parseRequest();
			if (this.request == null)
			{
				this.statusCode = 1;							
				sendEmptyMessage(5);
				break;
			}
			
			sendEmptyMessage(2);
			break;
		
		case 2:
			// build command.
			this.commandBytes = buildCommand();
			if (this.commandBytes == null)
			{
				this.statusCode = 1;				
				sendEmptyMessage(5);
				break;				
			}	
			
			sendEmptyMessage(3);
			break;
			
		case 3:
			
			// The authenticator call runs synchronously on this handler's thread; its result is
			// checked in step 4, not here.
			AuthProcessor authProcessor = new AuthProcessor();
			this.resultBytes = authProcessor.process(this.commandBytes);
			
			sendEmptyMessage(4);
			break;

		case 4:
			try {
				// The parsed response is discarded; only whether parsing throws decides the
				// status.
				OpenSettingsCmdResp.parse(this.resultBytes);
			} catch (AuthException e) {
				e.printStackTrace();
				this.statusCode = 1;
				sendEmptyMessage(5);
				break;
			}
			
			// Status is set to 0 here explicitly, since this is the only path that reaches step 5
			// as a success.
			this.statusCode = 0;
			sendEmptyMessage(5);
			break;
			
		case 5:
			OpenSettingsResponse response = new OpenSettingsResponse();
			// The response status is taken from statusCode.
			response.setStatusCode(this.statusCode);
			String responseMessage = response.toJSON();			
			FidoLog.debug(TAG, "ASM OpenSettings 응답 메시지: " + responseMessage);
			
			// Sets the processor's shared static access state before the callback.
			ASMProcessor.ACCESS_AUTH_STATE = 164;
			
			// The JSON goes back in the "message" extra with RESULT_OK regardless of status.
			Intent intent = new Intent();
			intent.putExtra("message", responseMessage);
			this.processor.sendResultCallback(Activity.RESULT_OK, intent);
			
			break;
		}
	}
	
}
