/*
 * Wraps RSA key handling around the Android KeyStore provider. setHWAuthKeyPair generates a
 * 2048-bit RSA pair, stores its private key under a key profile id with a certificate decoded from
 * an embedded Base64 string, and returns the public key. getHWAuthKeyPair and deleteHWAuthKeyPair
 * look up or remove that entry by the same id. encryptRawKey encrypts with a public key and
 * decryptEncryptedKeyData decrypts with the stored private key, both in RSA/ECB/PKCS1Padding.
 * Failures are printed and rethrown as AuthException, except in generateRSAKeyPair, which returns
 * null instead.
 */
package com.dream.magic.fido.authenticator.common.auth.crypto;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.KeyChain;
import android.util.Base64;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.common.AuthException;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;

import javax.crypto.Cipher;

public class AndroidKeyStore {
	private static final String TAG = AndroidKeyStore.class.getName();

	/**
	 * Algorithm name handed to both KeyChain checks in isHWSupported.
	 */
	private static String Algorithm = "RSA";

	/**
	 * The mode must match encryptRawKey; a wrong key or bad padding fails in doFinal and comes
	 * back as AuthException.
	 */
	public static byte[] decryptEncryptedKeyData(KeyStore.PrivateKeyEntry privateKeyEntry, byte[] encrypted) throws AuthException {
		try {
			final String RSA_MODE = "RSA/ECB/PKCS1Padding";

			Cipher inCipher = Cipher.getInstance(RSA_MODE);
			inCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
			return inCipher.doFinal(encrypted);

		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("전달된 Key Data를 복호화하는데 실패함");
		}
	}

	/**
	 * Android KeyStore에서 AuthKeyPair를 삭제한다.
	 * @param keyProfileId
	 * @throws AuthException
	 */
	public static void deleteHWAuthKeyPair(String keyProfileId) throws AuthException {
		try {
			// The provider must be loaded with a null parameter before any entry can be read or
			// removed.
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);

			keyStore.deleteEntry(keyProfileId);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("Android KeyStore에서 AuthKeyPair를 삭제하는데 실패함");
		}
	}

	/**
	 * With a 2048-bit key and PKCS1 padding, at most 256 - 11 = 245 bytes of rawKey fit in one
	 * call; longer input fails in doFinal.
	 */
	public static byte[] encryptRawKey(RSAPublicKey rsaPublicKey, byte[] rawKey) throws AuthException {
		try {
			final String RSA_MODE = "RSA/ECB/PKCS1Padding";

			Cipher inCipher = Cipher.getInstance(RSA_MODE);
			inCipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
			return inCipher.doFinal(rawKey);

		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("전달된 Key Data를 암호화하는데 실패함");
		}
	}

	public static KeyPair generateRSAKeyPair() {
		try {
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			// If the SHA1PRNG algorithm is not available, the exception is caught and null is
			// returned.
			keyPairGenerator.initialize(2048, SecureRandom.getInstance("SHA1PRNG"));
			return keyPairGenerator.generateKeyPair();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Callers must check for null; setHWAuthKeyPair turns it into AuthException.
		return null;
	}

	/**
	 * Android KeyStore에서 AuthKeyPair를 조회한다.
	 * @param keyProfileId
	 * @return PrivateKeyEntry
	 * @throws AuthException
	 */
	public static KeyStore.PrivateKeyEntry getHWAuthKeyPair(String keyProfileId) throws AuthException {
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);

			// getEntry gives null for an unknown id, which is returned as is; an entry that is not
			// a private key entry fails the cast and becomes AuthException.
			return (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyProfileId, null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("Android KeyStore에서 AuthPrivateKey를 조회하는데 실패함");
		}
	}

	/**
	 * Compares case-insensitively and uses up the enumeration, logging each alias it passes.
	 */
	private static boolean isExistAlias(String alias, Enumeration<String> aliases) {
		if (aliases != null) {
			while (aliases.hasMoreElements()) {
				String findAlias = aliases.nextElement();
				FidoLog.debug(TAG, ">>Find Keystore : " + findAlias);

				if (findAlias.equalsIgnoreCase(alias)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Needs API level 18; true only when RSA is supported and keys of that algorithm are bound to
	 * hardware.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static boolean isHWSupported() {
		return KeyChain.isKeyAlgorithmSupported(Algorithm) && KeyChain.isBoundKeyAlgorithm(Algorithm);
	}

	/**
	 * Android KeyStore에 AuthKeyPair를 생성한다. 동일한 key profile id가 존재하면 삭제 후 저장한다.
	 * @param keyProfileId
	 * @return RSAPublicKey
	 * @throws AuthException
	 */
	public static RSAPublicKey setHWAuthKeyPair(String keyProfileId) throws AuthException {
		final String CERTIFICATE_STR = "MIIDkjCCAnqgAwIBAgIBGTANBgkqhkiG9w0BAQsFADA7MQ" +
								"swCQYDVQQGEwJLUjEWMBQGA1UEChMNRHJlYW1zZWN1cml0eTEUMBIGA1UEAwwLRklET" +
								"19ST09UQ0EwHhcNMTYwMzI4MDAwMDAwWhcNMzYwMzI3MjM1OTU5WjA5MQswCQYDVQQG" +
								"EwJLUjEWMBQGA1UEChMNRHJlYW1zZWN1cml0eTESMBAGA1UEAwwJMDAyMCNBMTAxMII" +
								"BIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmMTrt/qaxQSYUvH84o4tkJmFVO" +
								"AY0U5PemKGJiz2Ky5QLq6isNd3bkXRGiwYCYhLR60im8b9s05vfsi9wKpl8kV7hrP2U" +
								"HuMQE+FcA7Onc4Z5gI9lTxe2l3nkX0I2t5lG4nlzzhSu4FqnhRJ9rxNoMlrfxc/bj7d" +
								"q5Pk6m2bkdM71fqN8VcrAuCc+L0IC0TYPLpyp5g1M00Ohh9EPL87h0kP1mBxgtOP0JD" +
								"+EGfoOO56bpIOt4uG/LSImyfyi9fhJGc4AOyYoixtTORicaY/Mw7PBpqxqOgDnaErhj" +
								"qgPP/7DsiJQu/4jSCYSWi6vN2OesKPTknPS3qik3EOn3g1pwIDAQABo4GiMIGfMAkG" +
								"A1UdEwQCMAAwHQYDVR0OBBYEFAVJqm77Hptj+5CnAJBgiSCwm7fXMGMGA1UdIwRcMF" +
								"qAFAkGLs99B+eiW+8DQTJ63olFjtszoT+kPTA7MQswCQYDVQQGEwJLUjEWMBQGA1UE" +
								"ChMNRHJlYW1zZWN1cml0eTEUMBIGA1UEAwwLRklET19ST09UQ0GCAQEwDgYDVR0PAQH" +
								"/BAQDAgbAMA0GCSqGSIb3DQEBCwUAA4IBAQAx3I6T5BJVTTofzLHcNUURRv8hescV9M6" +
								"XgGqIpmEHpWhCAWs0b9mFNY4UPbEynK0mqJFs8ACA9mzUFEzJ2ZBGwtaoSP/dSwpAB8" +
								"hn5E2CSvQQCXrHjQprlh/Qajqf34sD6+ffAzeqvmJ8LZ2rzvIyMmTt5vGqzLvX/5UlM" +
								"2gpNUzuWQiExoZ6rcfn8okVbqY9qzov47UNcSJsVLQoSpovl1zlUUHW783XnFZD9lCj" +
								"37vWkL3hyEqXOb1+j1A9nPF3uFARv9M006MNBoHtQ0ARrDtSbKlxZo2jIEuSp2++RhG" +
								"kOUDf8vheG1kxKvsdydA0mADywgZO+kDSthNQ9k/p";


		// The pair is generated before the store is touched, so a failure here leaves any existing
		// entry in place.
		KeyPair keyPair = generateRSAKeyPair();

		if(keyPair == null) {
			throw new AuthException("AuthKeyPair 생성에 실패하였음");
		}

		try {
			// 인증서 생성
			byte[] certBytes = Base64.decode(CERTIFICATE_STR.getBytes(), 0);
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(certBytes));

			// KeyStore에 AuthKeyPair 조회 및 삭제
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);


			// An existing entry with a matching id is removed first; the new private key is then
			// stored with no password and a chain of just the decoded certificate.
			if(isExistAlias(keyProfileId, keyStore.aliases())) {
				FidoLog.debug(TAG, ">>Delete Aliases : " + keyProfileId);
				keyStore.deleteEntry(keyProfileId);
			}


			// KeyStore에 AuthKeyPair 저장
			keyStore.setKeyEntry(keyProfileId, keyPair.getPrivate(), null, new Certificate[] {certificate});

		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("Android KeyStore에 AuthKeyPair를 저장하는데 실패함");
		}

		// The public key comes from the generated pair in memory, not read back from the store.
		return (RSAPublicKey) keyPair.getPublic();
	}
}
