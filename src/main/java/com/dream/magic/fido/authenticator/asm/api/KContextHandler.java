/*
 * Serves two K-FIDO requests as chains of messages on this Handler. Messages 1→2→3 read a signing
 * certificate from the request JSON, turn its subject, issuer, validity dates and policy into
 * certificate-info JSON, and return it. Messages 10→11→12 delete the registration tied to a
 * signing certificate from both the authenticator and ASM databases, inside a transaction on each.
 * The steps share state through the certificate, certInfoJson, signCertBase64, status and message
 * fields. setDbHelpers must be called before message 10, because steps 10 to 12 use both helpers;
 * the certificate chain needs neither.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dream.magic.fido.authenticator.common.asm.command.AuthenticatorInfo;
import com.dream.magic.fido.authenticator.common.asm.command.GetInfoOut;
import com.dream.magic.fido.uaf.protocol.Version;
import com.dream.magic.fido.authenticator.common.asm.db.ASMAuthenticator;
import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.authenticator.local.kfido.KCertInfo;
import com.dream.magic.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.dream.magic.fido.uaf.protocol.kfido.KCertificate;
import com.dream.magic.fido.uaf.protocol.kfido.KCertificateInfo;
import com.dream.magic.fido.uaf.protocol.kfido.KFIDOType;
import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.soltato.jcaos.x509.X509Certificate;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KContextHandler extends Handler {
	
	private static final String TAG = "e";
	
	private Context context = null;
	private ASMProcessor processor = null;
	private String requestJson = null;
	private ASMDBHelper asmDbHelper = null;
	private AuthDBHelper authDbHelper = null;
	private X509Certificate certificate = null;
	private String certInfoJson = null;
	private String signCertBase64 = null;
	
	/**
	 * 0 means success and 1 means failure; the last step of each chain reads it to choose between
	 * the result and the error message.
	 */
	private short status = 0;
	/**
	 * Error text returned in place of the result when status is not 0.
	 */
	private String message = null;


	public KContextHandler(Context context, String strRequest, ASMProcessor processor) {
		this.context = context;
		this.requestJson = strRequest;
		this.processor = processor;
	}

	/**
	 * Formats a date as a four-digit year, two-digit month and two-digit day, each followed by its
	 * Korean unit, with no time part.
	 */
	private static String formatDate(java.util.Date date) {
		 SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
		 SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy년 MM월 dd일");
		 return   formatter2.format(date);
	}
	
	/**
	 * Builds one AuthenticatorInfo per row from getAllAuthenticators. Plain columns are copied
	 * directly, and the columns stored as JSON arrays (ASM versions, attestation types, extension
	 * IDs, PNG descriptors) are decoded with Gson. Returns null when the helper returns null, and
	 * an empty array when it returns no rows.
	 */
	private AuthenticatorInfo[] buildAuthenticatorInfos() {
		ASMAuthenticator authrs[] = asmDbHelper.getAllAuthenticators();
		if (authrs == null)
			return null;

		int authrs_cnt = authrs.length;
		AuthenticatorInfo[] infos = new AuthenticatorInfo[authrs_cnt];
		Gson gson = new Gson();
		for (int i = 0; i < authrs_cnt; i++) {
			// unique identifier of the authenticator.
			infos[i] = new AuthenticatorInfo();
			infos[i].setAAID(authrs[i].getAAID());

			// Gson returns null for a null JSON string, so a missing column leaves that field
			// null.
			Version[] version = gson.fromJson(authrs[i].getAsmVersions(),Version[].class);
			infos[i].setASMVersions(version);

			infos[i].setAssertionScheme(authrs[i].getAssertionscheme());
			infos[i].setAttachmentHint(authrs[i].getAttachmentHint());
			Short[] attestationTypes = gson.fromJson(authrs[i].getAttestationTypes(), Short[].class);
			infos[i].setAttestationTypes(attestationTypes);
			infos[i].setAuthenticationAlgorithm(authrs[i].getAuthenticationAlg());
			infos[i].setAuthenticatorIndex(authrs[i].getAuthenticatorIndex());
			infos[i].setDescription(authrs[i].getDescription());
			infos[i].setHasSettings(authrs[i].isHasSettings());
			infos[i].setIcon(authrs[i].getIcon());
			infos[i].setKeyProtection(authrs[i].getKeyProtection());
			infos[i].setMatcherProtection(authrs[i].getMatcherProtection());
			infos[i].setRoamingAuthenticator(authrs[i].isRoamingAuthenticator());
			infos[i].setSecondFactorOnly(authrs[i].isSecondFactorOnly());

			String[] sExtensionIds = gson.fromJson(authrs[i].getSupportedExtensionIds(),String[].class);
			infos[i].setSupportedExtensionIDs(sExtensionIds);
			infos[i].setTcDisplay(authrs[i].getTCDisplay());

			infos[i].setTcDisplayContentType(authrs[i].getTCContentType());

			DisplayPNGCharacteristicsDescriptor dpcds[] = gson.fromJson(authrs[i].getTCPNGs(),DisplayPNGCharacteristicsDescriptor[].class);
			infos[i].setTcDisplayPNGCharacteristics(dpcds);
			infos[i].setTitle(authrs[i].getTitle());
			infos[i].setUserEnrolled(authrs[i].isUserEnrolled());
			infos[i].setUserVerification(authrs[i].getUserVerification());
		}
		return infos;
	}
	
	public final void setDbHelpers(ASMDBHelper asmDbHelper, AuthDBHelper authDbHelper) {
		this.asmDbHelper = asmDbHelper;
		this.authDbHelper = authDbHelper;
	}

	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 1:  // 인증서 조회 해온다.
			
			// Any parsing or lookup exception becomes a null certificate, so both kinds of failure
			// take the same error path to message 3.
			try {
				KCertificate kcert = KCertificate.fromJSON(this.requestJson);
				KCertInfo kcertInfo = new KCertInfo(context);
				certificate = kcertInfo.getKCertSignCert(kcert);
			} catch (Exception e) {
				FidoLog.debug(TAG, "Parse Error Exception : "+e.getMessage());
				certificate = null;
			}
			
			if (certificate == null) {
				status = 1;
				this.message = "Convert Error to SignCert";
				sendEmptyMessage(3);
				return;
			}
			
			// Only a non-null certificate reaches step 2, which uses it without a null check.
			sendEmptyMessage(2);
			break;
		
		case 2: // 인증서를 이용해서 -> 인증서 정보 json을 가지고 온다. 
			
			try {
				String subjectDN = certificate.getSubjectDN().getName();		// 가입자
				String issuerDN = certificate.getIssuerDN().getName();			// 발급자
				
				// Both validity dates are formatted to day precision, so the time of day is
				// dropped.
				String notBefore = formatDate(certificate.getNotBefore());		// 유효기간
				String notAfter = formatDate(certificate.getNotAfter());		// 유효기간
				// Only the first policy identifier becomes the policy field; the whole
				// certificate-policies value, as text, goes into the policy ID field.
				String policyID = certificate.getCertificatePolicies().getPolicyIdentifier(0).toString();			// 정책종류
				String userInfo = certificate.getCertificatePolicies().toString();

				
				KCertificateInfo kfidoCertInfo = new KCertificateInfo();
				kfidoCertInfo.setSubjectDN(subjectDN);
				kfidoCertInfo.setIssuer(issuerDN);
				kfidoCertInfo.setValidityNotBefore(notBefore);
				kfidoCertInfo.setValidityNotAfter(notAfter);
				kfidoCertInfo.setPolicy(policyID);
				if (userInfo != null) {
					kfidoCertInfo.setPolicyID(userInfo);
				}

				FidoLog.debug(TAG, "[KContext] KCertInfo : "+kfidoCertInfo.toString());						
				certInfoJson = kfidoCertInfo.toJSON();
			} catch (Exception e) {
				e.printStackTrace();
				
				FidoLog.debug(TAG, "Parse Error Exception : "+e.getMessage());
				status = 1;
				this.message = "CertificateInfo Json Error";
			}
			sendEmptyMessage(3);
			break;
			
		case 3:
			
			Intent intentStep03 = new Intent();
			
			// Status and message travel as separate extras; the message is the certificate-info
			// JSON on success and the error text otherwise.
			intentStep03.putExtra(KFIDOType.ResStatus, status);

			if (status == 0) 
				intentStep03.putExtra(KFIDOType.ResMessage, certInfoJson);
			else 
				intentStep03.putExtra(KFIDOType.ResMessage, message);
			
			processor.sendResultCallback(Activity.RESULT_OK, intentStep03);
			break;
			
		case 10 : // K-FIDO 등록 오류 시 등록한 인증서 삭제
			
			// signCertBase64 변환

			try {
				KCertificate kcert = KCertificate.fromJSON(this.requestJson);
				KCertInfo kcertInfo = new KCertInfo(context);
				
				// Step 11 looks up the registration by this Base64URL form of the raw signing
				// certificate.
				byte[] signCert = kcertInfo.getSignCert(kcert);
				signCertBase64 = Base64URLHelper.encodeToString(signCert);
				
			} catch (Exception e) {
				FidoLog.debug(TAG, "Parse Error Exception : "+e.getMessage());
				signCertBase64 = null;
			}
			
			// This failure reaches step 12 before any transaction is opened, which is why step 12
			// checks isTransaction before ending one.
			if (signCertBase64 == null) {					
				status = 1;
				this.message = "Convert Error to SignCert";
				sendEmptyMessage(12);	
				return;
			}
			
			// Both transactions open here, so the deletions in step 11 are kept only if step 12
			// marks both successful.
			authDbHelper.beginTransaction();
			asmDbHelper.beginTransaction();
			
			sendEmptyMessage(11);	
			break;
		case 11: // 등록 정보 삭제
			
			GetInfoOut getinfoOut = new GetInfoOut();
			
			AuthenticatorInfo[] authinfo = buildAuthenticatorInfos(); 
			getinfoOut.setAuthenticators(authinfo != null ? authinfo : new AuthenticatorInfo[]{});
	
			// The AAID used for the lookup is that of the first authenticator in the ASM database,
			// or null when there is none.
			String aaid = (getinfoOut.getAuthenticators().length > 0)
					? getinfoOut.getAuthenticators()[0].getAAID() : null;
			
			int delRegInfoOK = asmDbHelper.getKFIDODelCert(aaid, this.signCertBase64);

			// A return of -1 is reported as success with status 0, and nothing is deleted.
			if (delRegInfoOK == -1) {
				status = 0;
				sendEmptyMessage(12);	
				return;
			}
			
			
			// The key is removed from the authenticator database first. It uses the AAID's bytes
			// in the platform default charset and the key ID decoded from Base64URL, and the ASM
			// registration is removed only if that deletion succeeds.
			String deleteAAID = asmDbHelper.getdeleteAAID();
			String deleteKeyID = asmDbHelper.getdeleteKeyID();
			
			// AUTHDB 에서 키 삭제	
			boolean isRequestDelKey = authDbHelper.deleteKeyInfo(deleteAAID.getBytes(), Base64URLHelper.decode(deleteKeyID));
			
			// Each failure sets status 1 and goes to step 12. There the open transactions end
			// without being marked successful, which drops any deletion already made.
			if(!isRequestDelKey) {
				FidoLog.error(TAG, "K-FIDO의 KeyInfo 삭제에 실패함");
				status = 1;
				sendEmptyMessage(12);	
				return;
			}
			
			// AUTHDB 키 삭제이후 ASMDB에 등록된 정보 삭제
			boolean delASMDB = asmDbHelper.kFIDODelASMRegisterInfo(deleteAAID, deleteKeyID);		

			if( !delASMDB ) { 
				status = 1;
				sendEmptyMessage(12);
				return;
			}
			
			status = 0;
			sendEmptyMessage(12);
			break;
		case 12: // response data
		
			Intent intentStep12 = new Intent();
			intentStep12.putExtra(KFIDOType.ResStatus, status);
			// Transactions are marked successful only on status 0; otherwise they are ended
			// unmarked, which the code treats as a rollback.
			if (status == 0) { 
				authDbHelper.setTransactionSuccessful();
				asmDbHelper.setTransactionSuccessful();
				intentStep12.putExtra(KFIDOType.ResMessage, "SUCCESS");
			} else 
				intentStep12.putExtra(KFIDOType.ResMessage, message);
			
			// RollBack
			if (authDbHelper.isTransaction()) {
				authDbHelper.endTransaction();
			}
			if (asmDbHelper.isTransaction()) {
				asmDbHelper.endTransaction();
			}

			// As in step 3, the callback always uses RESULT_OK, and the outcome is in the status
			// extra.
			processor.sendResultCallback(Activity.RESULT_OK, intentStep12);				
			break;
		// Unknown message codes are ignored.
		default:
			break;
		}

	}
	
	
	
}
