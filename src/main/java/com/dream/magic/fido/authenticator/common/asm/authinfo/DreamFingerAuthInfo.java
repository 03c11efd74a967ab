/*
 * Shared setup for the software authenticators. install builds the metadata for an AAID, creates a
 * self-signed EC attestation certificate, and encrypts the attestation private key under a fresh
 * random wrap key. It stores all of this in the authenticator DB, registers the authenticator with
 * the ASM, then records the ASM index. uninstall removes the entry from both stores. The
 * fingerprint methods here and the installer classes differ only in AAID, user-verification value
 * and labels, and both routines report the outcome as a boolean.
 */
package com.dream.magic.fido.authenticator.common.asm.authinfo;

import android.content.Context;

import com.dream.magic.fido.authenticator.AuthenticatorHelper;
import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.auth.crypto.AndroidKeyStore;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.crypto.CryptoHelper;
import com.dream.magic.fido.uaf.metadata.MetadataStatement;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

/**
 * 지문 인증장치(0020#A101) 설치. 다른 설치기(비밀번호 A201, 패턴 A701, 음성 A301)도 같은 install 을 쓴다:
 * metadata, 증명(attestation) 키와 인증서(SKI 포함), 래핑 키를 인증장치 DB 와 ASM DB 에 넣는다.
 */
public class DreamFingerAuthInfo {

	private static final String TAG = "DreamFingerAuthInfo";

	public static boolean installAuthenticator(Context ctx) {
		return install(ctx, "0020#A101", 2, "Fingerprint", "지문 인증장치");
	}

	public static boolean uninstallAuthenticator(Context ctx) {
		return uninstall(ctx, "0020#A101");
	}

	/** UAF metadata (ECDSA P-256 DER 서명, X9.62 raw 공개키, Basic Full 증명, 소프트웨어 키/매처 보호) */
	static MetadataStatement metadata(String aaid) throws Exception {
		// The AAID is placed into the JSON text unescaped, so it must contain no quote or
		// backslash.
		return MetadataStatement.fromJSON("{\"aaid\":\"" + aaid + "\",\"authenticatorVersion\":1,"
				+ "\"authenticationAlgorithm\":2,\"publicKeyAlgAndEncoding\":256,\"attestationTypes\":[15879],"
				+ "\"keyProtection\":1,\"matcherProtection\":1,\"attachmentHint\":1,\"tcDisplay\":1,"
				+ "\"tcDisplayContentType\":\"text/plain\"}");
	}

	static boolean install(Context ctx, String aaid, int userVerification, String title, String description) {
		try {
			MetadataStatement meta = metadata(aaid);

			KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
			// Key size 256 selects the P-256 curve on the standard EC providers.
			kpg.initialize(256);
			KeyPair attestation = kpg.generateKeyPair();
			X500Name name = new X500Name("CN=" + aaid);
			Date now = new Date();
			// Self-signed: subject and issuer are both CN=<aaid>, and the serial is the current
			// time in milliseconds. Validity runs 3650 days from now, that is 3650 × 86,400,000
			// ms, computed in long so the product does not overflow int.
			X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()),
					now, new Date(now.getTime() + 3650L * 86400000L), name, attestation.getPublic());
			// Non-critical extension derived from the attestation public key.
			builder.addExtension(org.bouncycastle.asn1.x509.Extension.subjectKeyIdentifier, false,
					new JcaX509ExtensionUtils().createSubjectKeyIdentifier(attestation.getPublic()));
			// Signed with the attestation private key itself; only the DER bytes are kept.
			byte[] cert = builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(attestation.getPrivate())).getEncoded();

			byte[] wrapKey = new byte[32];
			// The 32-byte wrap key is random for each install, so reinstalling creates a new one.
			CryptoHelper.generateRandom(wrapKey);
			byte[] encAttestKey = CryptoHelper.encryptwithWrapKey(ctx, wrapKey, attestation.getPrivate().getEncoded());
			byte[] storedWrapKey = wrapKey;
			// Where the hardware keystore is supported, the wrap key is stored encrypted under a
			// keystore key pair set up for this AAID. Otherwise the raw wrap key goes into the DB.
			if (AndroidKeyStore.isHWSupported()) {
				storedWrapKey = AndroidKeyStore.encryptRawKey(AndroidKeyStore.setHWAuthKeyPair(aaid), wrapKey);
			}

			AuthDBHelper authDb = AuthDBHelper.getInstance(ctx);
			// The ASM index is read before both writes and is stored, narrowed to a byte, only
			// after both succeed.
			short index = ASMDBHelper.getInstance(ctx).getAuthIndex();
			// Each step returns false on failure and the later steps are skipped; earlier writes
			// stay as they are.
			if (!authDb.insertAuthenticatorInfo(meta, encAttestKey, new byte[][]{cert}, storedWrapKey, (short) 64, (byte) 10,
					(short) userVerification)) {
				return false;
			}
			if (!AuthenticatorHelper.registerAsmAuthenticator(ctx, meta, userVerification, title, description)) {
				return false;
			}
			return authDb.updateAuthenticatorIndex(aaid.getBytes(), (byte) index);
		} catch (Exception e) {
			FidoLog.error(TAG, aaid + " 설치 실패 : " + e);
			return false;
		}
	}

	static boolean uninstall(Context ctx, String aaid) {
		// Both deletes always run, even when the first fails, and the result is true only when
		// both succeed.
		boolean auth = AuthDBHelper.getInstance(ctx).deleteAuthenticator(aaid.getBytes());
		boolean asm = AuthenticatorHelper.deleteAsmAuthenticator(ctx, aaid);
		return auth && asm;
	}
}
