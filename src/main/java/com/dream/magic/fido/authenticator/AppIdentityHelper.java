/*
 * Supplies identity bytes for the FIDO flows: a fixed default user id, the SHA-1 digest of the
 * signing certificate of the app that started the current Activity, and a SHA-256 digest over four
 * concatenated byte arrays. The certificate path first resolves a package name through
 * PackageManager. It then reads that package's first signature, parses it as X.509 and hashes its
 * DER encoding. Callers get null whenever the name or the certificate cannot be resolved.
 */
package com.dream.magic.fido.authenticator;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.auth.crypto.CryptoHelper;
import com.dream.magic.fido.uaf.util.ByteHelper;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class AppIdentityHelper {

	/**
	 * Used when a transaction carries no user information; each call returns a new array holding
	 * the bytes of the same fixed string in the platform default charset.
	 */
	public static byte[] getDefaultUser()
	{
		//이 부분은 실제로 거래의 사용자정보 관련 따로 없을 때
		//default로 설정해주는 userId
		return "defaultUser".getBytes();
	}

	/**
	 * 호출한 앱의 서명 인증서에 대한 SHA1 해시를 반환
	 */
	public static byte[] getCallingAppCertHash(Context ctx){
		ApplicationInfo applicationInformation = null;
		String appPackageName = null;                               // AppName
		int app_uid = 0;

		boolean ctxError = false;

		PackageManager pkM = ctx.getPackageManager();
		//package Name, signature get

		//어플리케이션을 식별하기 위한 Package Name을 얻기 위해 UID 값을 이용.
		try {
			// The cast requires ctx to be an Activity; getCallingPackage yields the caller's
			// package only when the Activity was started for a result, and null otherwise.
			Activity act = (Activity)ctx;
			appPackageName = act.getCallingPackage();
			PackageManager pkgMgr = ctx.getPackageManager();

			applicationInformation = pkgMgr.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
			app_uid = applicationInformation.uid;
		} catch (PackageManager.NameNotFoundException e) {
			ctxError = true;
		}

		if(!ctxError)
		{
			// Maps the uid back to a package; for a uid shared by several packages the first
			// listed one is taken, and with no packages this app's own package is used instead.
			String[] packs = pkM.getPackagesForUid(app_uid);
			appPackageName = packs == null ? ctx.getPackageName() : packs[0];
			if (appPackageName == null) {
				return null;
			}
		}
		else
		{
			// Fallback when the caller's application info could not be found: the caller name is
			// read again and, if absent, this app's own certificate is hashed instead.
			Activity act = (Activity)ctx;
			appPackageName = act.getCallingPackage();
			if(appPackageName == null)
			{
				FidoLog.debug(AppIdentityHelper.class.getName(), "UIDNull_packageName");
				appPackageName = ctx.getPackageName();
			}
			if (appPackageName == null) {
				return null;
			}
		}

		try {
			PackageManager packageManager = ctx.getPackageManager();
			Signature[] sigs = packageManager.getPackageInfo(appPackageName, PackageManager.GET_SIGNATURES).signatures;

			//수신된 인증서에서 서명 추출
			byte[] byteSignature = sigs[0].toByteArray();

			ByteArrayInputStream fis = new ByteArrayInputStream(byteSignature);
			CertificateFactory cFactory = CertificateFactory.getInstance("X509");
			X509Certificate x509certificate = (X509Certificate) cFactory.generateCertificate(fis);

			MessageDigest md = MessageDigest.getInstance("SHA1");
			// The digest covers the re-encoded DER certificate and is always 20 bytes long.
			byte[] digest = md.digest(x509certificate.getEncoded());

			return digest;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}	
	}
	
	
	/**
	 * 네 바이트 배열을 이어 붙인 값의 SHA-256 해시를 반환
	 */
	public static byte[] hashMergedSha256(byte[] docHash, byte[] keyID, byte[] channelBinding, byte[] aaidHash) {
		byte[] hash = null;

		// Arrays are concatenated in argument order, so swapping two arguments changes the hash;
		// on AuthException the stack trace is printed and null is returned.
		byte[] totalLength = ByteHelper.mergeMultipleByteArray(docHash, keyID, channelBinding, aaidHash);
		try {
			hash = CryptoHelper.hashWithSHA256(totalLength);
		} catch (AuthException e) {
			e.printStackTrace();
		}

		return hash;
	}
}
