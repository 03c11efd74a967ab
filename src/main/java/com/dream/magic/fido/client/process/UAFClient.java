/*
 * Runs one UAF client operation. startUAFClient stores the request intent and, unless the intent
 * is a completion status, enables the client, clears AsmManager and UAFProcessor state and starts
 * ASM discovery. Each ASM result returns through resultCallback to onActivityResult, which hands
 * it to UAFProcessor.ProcessResponse and then calls handleIntent again with the stored intent.
 * handleIntent dispatches the request only when the client is enabled, discovery data exists and
 * the ASM is ready. Failures call resetState and send an error intent to the registered finish
 * callback.
 */
package com.dream.magic.fido.client.process;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.dream.magic.fido.authenticator.asm.api.ASMProcessor;
import com.dream.magic.fido.client.ASMResponseHandler;
import com.dream.magic.fido.client.AsmManager;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.exception.UAFException;

public class UAFClient {
	//client enable
	private static boolean clientEnabled = false;
	private static final String LOG_TAG = UAFClient.class.getSimpleName();

	public static final int ACCESS_ACCEPTED_STATE = 0xa4;
	public static final int ACCESS_REJECTION_STATE = 0xa3;
	/**
	 * Public and mutable; the error paths in handleIntent and onActivityResult set it back to
	 * ACCESS_ACCEPTED_STATE.
	 */
	public static int ACCESS_FIDOClient_STATE = ACCESS_ACCEPTED_STATE;

	private Intent requestIntent = null;
	private Context context = null;
	/**
	 * Holds the most recently constructed instance and is passed to UAFProcessor.ProcessRequest.
	 */
	public static UAFClient procClass = null;
	private String uafType = null;  

	public UAFClient(Context context) {
		this.context = context;
		procClass = this;
	}
	
	/**
	 * Routes every ASM processor result, from discovery and from processed requests, into this
	 * instance's onActivityResult.
	 */
	private ASMProcessor.ASMProcessorResultCallback resultCallback = new ASMProcessor.ASMProcessorResultCallback() {
		
		public void onASMProcessorResult(int requestCode, int resultCode,
				Intent data) {
			UAFClient.this.onActivityResult(requestCode, resultCode, data);
		}
	};

	/**
	 * Clears discovery and processor state and disables the client, so handleIntent returns early
	 * until startUAFClient enables it again.
	 */
	private static void resetState() {
		AsmManager.reset();
		UAFProcessor.clear();
		turnOffClient();
	}

	private void handleIntent(Intent aIntent) {
		// The intent must carry extras here; the type is stored unmodified in the uafType field,
		// which sendErrorResult later echoes.
		uafType = aIntent.getExtras().getString("UAFIntentType");

		boolean divideAuthStep = aIntent.getExtras().getBoolean(
				"divideAuthStep");
		FidoLog.debug(LOG_TAG, "FIDO Client onResume uafType : " + uafType);
		try {
			if (!isEnableClient()) {
				FidoLog.debug(LOG_TAG, "clientstate is UAFClientDisable");
				return;
			}

			// Both checks must pass, or the method dispatches nothing and waits for the next ASM
			// result to call it again.
			if( AsmManager.hasDiscoveryData() )
			if( AsmManager.isAsmReady() )
			{
				// Disabling first makes any later handleIntent call return early until
				// turnOnClient runs, so the request reaches UAFProcessor once per enable.
				turnOffClient();
				UAFProcessor.setDivideAuthStep(divideAuthStep);
				UAFProcessor.ProcessRequest(context, aIntent, resultCallback, procClass);
			}


		} catch (UAFException uafException) {
			uafException.printError();
			resetState();
			ACCESS_FIDOClient_STATE = ACCESS_ACCEPTED_STATE;
			sendErrorResult((short) uafException.getStatusCode());
		} catch (Exception ex) {
			ex.printStackTrace();
			resetState();
			ACCESS_FIDOClient_STATE = ACCESS_ACCEPTED_STATE;
			sendErrorResult((short) 0xff);
		}

		((Activity) context).overridePendingTransition(0, 0);
	}

	void sendErrorResult(short error) {
		// The message extra is added only when ASMResponseHandler.extraData is non-null, and the
		// result is always delivered as RESULT_CANCELED.
		String errorMessage = ASMResponseHandler.extraData;
		Intent intent = new Intent();
		intent.putExtra("UAFIntentType", uafType);
		// Requires the context to be an Activity.
		intent.putExtra("componentName", ((Activity)context).getComponentName().flattenToString());
		intent.putExtra("errorCode", error);
		if( errorMessage != null )
			intent.putExtra("message", errorMessage);	
		
		
		sendUAFClientResult(Activity.RESULT_CANCELED, intent);
	}

	public static boolean isEnableClient() {
		FidoLog.debug(LOG_TAG, "isEnableClient called client : " + clientEnabled);
		return clientEnabled;
	}


	/**
	 * Shows a cancelable dialog whose OK button only dismisses it, because its listener is null.
	 */
	public static void showOkDialogWithText(Context context, String text) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
		dlgAlert.setMessage(text);
		dlgAlert.setCancelable(true);
		dlgAlert.setPositiveButton("OK", null);
		dlgAlert.create().show();

	}

	public static void turnOffClient() {
		clientEnabled = false;
		FidoLog.debug(LOG_TAG, "turnOffClient called client : " + clientEnabled);
	}

	public static void turnOnClient() {
		clientEnabled = true;
		FidoLog.debug(LOG_TAG, "turnOnClient called client : " + clientEnabled);
	}

	/* Handles the result delivered by the ASM processor */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		FidoLog.debug(LOG_TAG, "[UAFClient] onActivityResult in...");
		FidoLog.debug(LOG_TAG, "[UAFClient] resultCode = " + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			try 
			{
				// After the response is processed, handleIntent re-checks readiness with the
				// original request intent and dispatches the request once the ASM is ready.
				UAFProcessor.ProcessResponse(context, requestCode, resultCode, data, resultCallback, requestIntent);
				handleIntent(requestIntent);
				return;
			} catch (UAFException uafException) {
				resetState();
				uafException.printError();
				ACCESS_FIDOClient_STATE = ACCESS_ACCEPTED_STATE;
				sendErrorResult((short) uafException.getStatusCode());
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reached for any result code other than RESULT_OK and for non-UAF exceptions from the try
		// block; both report 0xff.
		resetState();
		ACCESS_FIDOClient_STATE = ACCESS_ACCEPTED_STATE;
		sendErrorResult((short) 0xff);
	}
	
	private UAFClientFinishCallback finishCallback = null;
	private int callbackId = 0;
	/**
	 * setUAFClientCallback must run before any result is sent, because finishCallback starts as
	 * null; callbackId is passed back unchanged so the receiver can match the result.
	 */
	public void sendUAFClientResult(int statusCode, Intent intent) {
		finishCallback.onResultCallback(callbackId, statusCode, intent);
	}
	
	
	public interface UAFClientFinishCallback {
		public abstract void onResultCallback(int callbackId, int statusCode, Intent intent);
	}
	
	public void setUAFClientCallback(int id, UAFClientFinishCallback callback) {
		finishCallback = callback;
		callbackId = id;
	}
	

	/**
	 * Handles an incoming UAF request intent.
	 */
	public void startUAFClient(Intent aIntent) {
		// requestIntent is kept for onActivityResult to reuse; while the client is still disabled,
		// the handleIntent call below returns without dispatching.
		requestIntent = aIntent;
		handleIntent(aIntent);
		try {
			// Strips double quotes, so a JSON-quoted value such as
			// "\"UAF_OPERATION_COMPLETION_STATUS\"" still matches; this local shadows the uafType
			// field, which keeps the unstripped value.
			String uafType = aIntent.getExtras().getString("UAFIntentType").replace("\"", "");
			FidoLog.debug(LOG_TAG, "ProcessRequestcall uafType : " + uafType);
			if("UAF_OPERATION_COMPLETION_STATUS".equals(uafType))
			{
				FidoLog.debug(LOG_TAG, "FIDO Client OperationComplete");
			}
			else
			{
				turnOnClient();
				AsmManager.reset();
				UAFProcessor.clear();
				
				// Bundle.getInt yields 0 when the key is absent.
				int magicDiscoverKey = aIntent.getExtras().getInt("MagicDiscoverKey");
				AsmManager.discover(context, resultCallback, magicDiscoverKey);
				FidoLog.debug(LOG_TAG, "FIDO Client onCreate");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resetState();
			sendErrorResult((short) 0xff);
		}
		
	}
	
}
