/*
 * Entry point of the UAF client. DISCOVER builds DiscoveryData from the authenticators held by
 * ASMSessionRegistry. UAF_OPERATION parses the protocol message, reads header.op, and for Reg or
 * Auth matches policy against the known authenticators before sending one ASM request per
 * authenticator in the first match set. When divideAuthStep is set, Auth stops after a readiness
 * result, and showFIDOAuthentication sends the stored requests later. ProcessResponse routes ASM
 * results to ASMResponseHandler by request-code range.
 */
package com.dream.magic.fido.client.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dream.magic.fido.authenticator.asm.api.ASMProcessor;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.client.ASMConnection;
import com.dream.magic.fido.client.ASMRequestCounter;
import com.dream.magic.fido.client.ASMResponseHandler;
import com.dream.magic.fido.client.ASMSessionRegistry;
import com.dream.magic.fido.uaf.application.Authenticator;
import com.dream.magic.fido.uaf.application.DiscoveryData;
import com.dream.magic.fido.uaf.application.UAFMessage;
import com.dream.magic.fido.uaf.exception.UAFException;
import com.dream.magic.fido.uaf.processor.AuthReq;
import com.dream.magic.fido.uaf.processor.DeregReq;
import com.dream.magic.fido.uaf.processor.RegReq;
import com.dream.magic.fido.uaf.protocol.AuthenticationRequest;
import com.dream.magic.fido.uaf.protocol.AuthenticatorInfo;
import com.dream.magic.fido.uaf.protocol.DeregisterAuthenticator;
import com.dream.magic.fido.uaf.protocol.RegistrationRequest;
import com.dream.magic.fido.uaf.protocol.Version;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * UAF 클라이언트의 처리: DISCOVER 에는 발견한 인증장치를 돌려주고, UAF_OPERATION 의 Reg/Auth/Dereg 요청은 해석하고
 * 검증한 뒤 정책에 맞는 인증장치의 ASM 으로 보낸다. ASM 의 응답은 요청 코드 대역으로 ASMResponseHandler 에 넘긴다.
 */
public class UAFProcessor {

	private static final String TAG = "UAFProcessor";

	private static RegReq regReq = null;
	private static AuthReq authReq = null;
	private static String finalChallenge = null;
	/**
	 * Not reset by clear, so it stays in force for later requests until set again.
	 */
	private static boolean divideAuthStep = false;

	/** 분리 인증에서 보류한 인증 요청 */
	private static AuthenticatorInfo[] pendingAuthenticators = null;
	private static String pendingAppID = null;
	private static String pendingExclusiveData = null;
	private static ASMProcessor.ASMProcessorResultCallback pendingCallback = null;

	public static RegistrationRequest getRegReq() {
		return regReq == null ? null : regReq.getRegisterRequest();
	}

	public static AuthenticationRequest getAuthReq() {
		return authReq == null ? null : authReq.getAuthReq();
	}

	public static String getFinalChallenge() {
		return finalChallenge;
	}

	public static void setDivideAuthStep(boolean divide) {
		divideAuthStep = divide;
	}

	public static void clear() {
		regReq = null;
		authReq = null;
		finalChallenge = null;
		pendingAuthenticators = null;
		pendingAppID = null;
		pendingExclusiveData = null;
		pendingCallback = null;
	}

	public static void ProcessRequest(Context context, Intent intent, ASMProcessor.ASMProcessorResultCallback callback, UAFClient client) throws UAFException {
		// Quotes are stripped so a JSON-quoted "DISCOVER" still matches; a missing extra makes
		// replace throw NullPointerException.
		String type = intent.getStringExtra("UAFIntentType").replace("\"", "");
		FidoLog.debug(TAG, "ProcessRequest : " + type);
		if ("DISCOVER".equals(type)) {
			client.sendUAFClientResult(Activity.RESULT_OK, discoverResult(context));
		} else if ("UAF_OPERATION".equals(type)) {
			processOperation(context, intent, callback);
		} else {
			throw new UAFException(6);
		}
	}

	private static Intent discoverResult(Context context) {
		ArrayList<Authenticator> list = new ArrayList<Authenticator>();
		String certificateInfo = null;
		// Empty registry slots are skipped.
		for (ASMConnection c : ASMSessionRegistry.getSessions()) {
			if (c == null) {
				continue;
			}
			for (AuthenticatorInfo ai : c.getAuthenticatorInfos()) {
				Authenticator a = new Authenticator();
				// Converts through a JSON round trip from AuthenticatorInfo to Authenticator.
				a.fromJSON(ai.toJSON());
				list.add(a);
			}
			// The first non-null certificate info in slot order is the only one reported.
			if (certificateInfo == null) {
				certificateInfo = c.getCertificateInfo();
			}
		}
		DiscoveryData data = new DiscoveryData();
		data.setAvailableAuthenticators(list.toArray(new Authenticator[0]));
		data.setClientVendor(context.getPackageName());
		data.setClientVersion(new Version(1, 0));
		data.setSupportedUAFVersions(new Version[]{new Version(1, 0)});

		Intent result = new Intent();
		result.putExtra("UAFIntentType", "DISCOVER_RESULT");
		// The context must be an Activity; any other Context throws ClassCastException here.
		result.putExtra("componentName", ((Activity) context).getComponentName().flattenToString());
		result.putExtra("errorCode", (short) 0);
		result.putExtra("discoveryData", data.toJSON());
		// GetInfo 의 ID_KFIDO_CERTIFICATE_INFO 는 이미 KExclusiveData JSON 이다.
		if (certificateInfo != null) {
			result.putExtra("kexclusiveData", certificateInfo);
		}
		return result;
	}

	/** 이 앱의 facetID (패키지 이름) */
	private static String getFacetID(Context context) {
		return "android:apk:" + context.getPackageName();
	}

	private static void processOperation(Context context, Intent intent, ASMProcessor.ASMProcessorResultCallback callback) throws UAFException {
		String protocolMessage;
		String op;
		try {
			protocolMessage = UAFMessage.fromJSON(intent.getStringExtra("message")).getUafProtocolMessage();
			// op is read from header.op of the first array element; any parse failure, including a
			// missing header, becomes UAFException 6.
			op = JsonParser.parseString(protocolMessage).getAsJsonArray().get(0).getAsJsonObject()
					.getAsJsonObject("header").get("op").getAsString();
		} catch (Exception e) {
			throw new UAFException(6);
		}
		String channelBinding = intent.getStringExtra("channelBindings");
		String exclusiveData = intent.getStringExtra("kexclusiveData");
		String facetID = getFacetID(context);
		// Snapshot of authenticators from every connection, taken before policy matching.
		AuthenticatorInfo[] available = ASMSessionRegistry.getAllAuthenticators();
		FidoLog.debug(TAG, "operation : " + op);

		if ("Reg".equals(op)) {
			regReq = new RegReq();
			regReq.parseMessage(protocolMessage);
			regReq.setAuthenticatorInfos(available);
			AuthenticatorInfo[][] matches = regReq.process(facetID, channelBinding);
			// finalChallenge is stored before the match check, so a request with no match still
			// replaces it.
			finalChallenge = regReq.getFinalChallengeParams();
			if (matches == null || matches.length == 0) {
				throw new UAFException(5);
			}
			String appID = appIDOr(regReq.getAppID(), facetID);
			// Only the first match set is used, with one RegisterIn sent per authenticator in it.
			for (AuthenticatorInfo ai : matches[0]) {
				ASMRequestCounter.sendRegisterIn((Activity) context, appID, ai, exclusiveData, callback);
			}
		} else if ("Auth".equals(op)) {
			authReq = new AuthReq();
			authReq.parseMessage(protocolMessage);
			authReq.setAuthenticatorInfos(available);
			AuthenticatorInfo[][] matches = authReq.process(facetID, channelBinding);
			finalChallenge = authReq.getFinalChallengeParams();
			if (matches == null || matches.length == 0) {
				throw new UAFException(5);
			}
			// Pending state is saved in both modes; sendPendingAuthentication then consumes it.
			pendingAuthenticators = matches[0];
			pendingAppID = appIDOr(authReq.getAppID(), facetID);
			pendingExclusiveData = exclusiveData;
			pendingCallback = callback;
			if (divideAuthStep) {
				// 사용자 확인(1단계)을 알리고 showFIDOAuthentication 으로 인증을 이어간다.
				Intent ready = new Intent();
				ready.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
				ready.putExtra("componentName", ((Activity) context).getComponentName().flattenToString());
				ready.putExtra("errorCode", (short) 0);
				ready.putExtra("FirstReadySuccess", true);
				// The readiness result goes through UAFClient.procClass rather than the client
				// argument.
				UAFClient.procClass.sendUAFClientResult(Activity.RESULT_OK, ready);
				return;
			}
			sendPendingAuthentication(context);
		} else if ("Dereg".equals(op)) {
			DeregReq deregReq = new DeregReq();
			deregReq.parseMessage(protocolMessage);
			String appID = appIDOr(deregReq.getAppID(), facetID);
			// Deregister requests are sent without checking them against the discovered
			// authenticators.
			for (DeregisterAuthenticator da : deregReq.process()) {
				ASMRequestCounter.sendDeregisterIn(context, appID, da.getAaid(), da.getKeyID(), callback);
			}
		} else {
			throw new UAFException(6);
		}
	}

	private static String appIDOr(String appID, String facetID) {
		// A null or empty appID gives the facetID, for example "android:apk:com.example.app".
		return (appID == null || appID.isEmpty()) ? facetID : appID;
	}

	private static void sendPendingAuthentication(Context context) throws UAFException {
		AuthenticatorInfo[] set = pendingAuthenticators;
		// pendingAuthenticators is cleared before the loop, so a later showFIDOAuthentication
		// cannot resend; appID, exclusive data and callback are kept.
		pendingAuthenticators = null;
		for (AuthenticatorInfo ai : set) {
			ASMRequestCounter.sendAuthenticateIn((Activity) context, pendingAppID, ai, pendingExclusiveData, pendingCallback);
		}
	}

	/** 분리 인증에서 보류한 인증을 계속한다. */
	public static void showFIDOAuthentication(Context context) {
		// With nothing pending, such as on a second call, this does nothing.
		if (pendingAuthenticators == null) {
			return;
		}
		try {
			sendPendingAuthentication(context);
		} catch (UAFException e) {
			e.printError();
			// Errors are reported through procClass because there is no caller to throw to.
			UAFClient.procClass.sendErrorResult((short) e.getStatusCode());
		}
	}

	/**
	 * ASM 응답을 요청 코드 대역으로 나눈다: 0x08000000 GetInfo, 0x8000 GetRegistrations, 16384 Register,
	 * 8192 Authenticate, 4096 Deregister.
	 */
	public static void ProcessResponse(Context context, int requestCode, int resultCode, Intent data,
			ASMProcessor.ASMProcessorResultCallback callback, Intent requestIntent) throws UAFException {
		// A null data intent passes a null response on to the handler.
		String response = data == null ? null : data.getStringExtra("message");
		FidoLog.debug(TAG, "ProcessResponse : " + requestCode + " " + response);
		// The ranges are tested from the highest down, and the order matters: GetRegistrations
		// code 0x8000 + 5 = 32773 is also at least 16384, so it must be tested before Register.
		// 9000 goes to Authenticate, 4100 to Deregister, and anything below 4096 throws 255.
		if (requestCode >= 0x08000000) {
			ASMResponseHandler.receiveGetInfoOut(requestCode, response);
		} else if (requestCode >= 0x8000) {
			ASMResponseHandler.receiveGetRegistrationsOut(requestCode, response);
		} else if (requestCode >= 16384) {
			ASMResponseHandler.receiveRegisterOut(context, response);
		} else if (requestCode >= 8192) {
			ASMResponseHandler.receiveAuthenticateOut(context, response);
		} else if (requestCode >= 4096) {
			ASMResponseHandler.receiveDeregistrationOut(context, response);
		} else {
			throw new UAFException(255);
		}
	}
}
