/*
 * Keeps an AES key in the Android keystore as a marker for the fingerprints enrolled on the
 * device. setFingerPrintState creates the key under a given alias, requiring user authentication
 * and, on API 24 and up, invalidation on new biometric enrollment. isChangedState later probes the
 * same alias by initializing a cipher with that key. A permanently invalidated key, or no enrolled
 * fingerprints, is reported as a change. Both methods return the int STATE codes, so the key must
 * be created before a check can report anything but not-registered or not-supported.
 */
package com.dream.magic.fido.authenticator.finger.etc;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.dream.magic.lib_fingerauth.util.CommonUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class SecurityStore {
    private Context context = null;

	/**
	 * Codes returned by both public methods; any failure other than key invalidation ends as
	 * STATE_NOT_SUPPORT_DEVICE.
	 */
	public static int STATE_NOT_SUPPORT_DEVICE = 1000;
	public static int STATE_NOT_REGI_STATE = 1001;
	public static int STATE_CHANGED = 1002;
	public static int STATE_NORMAL = 1003;

	/**
	 * Default alias; the methods use the alias passed to them, not this constant.
	 */
	public static final String aliasName	= "MAGIC_FIDO";
	
	public SecurityStore(final Context context)
	{
		this.context = context;
	}

	/*
	* @return int : 200 is fingerprints enrolled, 100 is hardware without enrolled fingerprints, -1 is no hardware or Exception
	*
	* */
	private int getFingerprintStatus() {

		try {
			// Below API 23 the FingerprintManager service is not queried and the result is -1, as
			// it is for any thrown exception.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
			{
				final FingerprintManager fingerprintManager = context.getSystemService( FingerprintManager.class );

				if ((fingerprintManager != null)&& (fingerprintManager.isHardwareDetected()))
					return fingerprintManager.hasEnrolledFingerprints()?200:100;
				else
					return -1;
			}
		} catch (Exception ignored) {}

		return -1;
	}
	
	/*
	* @param : aliasName ( key alias in AndroidKeyStore )
	*
	* @return : Fingerprint register state ( STATE_NORMAL, STATE_NOT_REGI_STATE, STATE_CHANGED, STATE_NOT_SUPPORT_DEVICE )
	*/
	@TargetApi(android.os.Build.VERSION_CODES.M)
	public int isChangedState(final String aliasName)
	{
		// Devices where CommonUtil.getAPIVersion() is at or below LOLLIPOP are reported
		// unsupported before the keystore is touched.
		if(CommonUtil.getAPIVersion() <= android.os.Build.VERSION_CODES.LOLLIPOP)
			return STATE_NOT_SUPPORT_DEVICE;
		
		try
		{
		    final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		    // AndroidKeyStore must be loaded with a null parameter before aliases can be queried.
		    keyStore.load(null);
		    
		    if(!keyStore.containsAlias(aliasName))
		    	return STATE_NOT_REGI_STATE;
		    
		    // Removing all fingerprints or losing the hardware counts as a change even while the
		    // key still exists.
		    if(getFingerprintStatus() != 200)
		    	return STATE_CHANGED;
		    
		    final SecretKey key = (SecretKey) keyStore.getKey(aliasName, null);
		    final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		    
		    // The cipher only serves as a probe; init throws KeyPermanentlyInvalidatedException
		    // when enrollment changes invalidated the key.
		    cipher.init(Cipher.ENCRYPT_MODE, key);
		    
			return STATE_NORMAL;
		} catch (KeyPermanentlyInvalidatedException e) {
			return STATE_CHANGED;
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

		// Reached by every exception except key invalidation.
		return STATE_NOT_SUPPORT_DEVICE;
	}
	
	
	/*
	* @param : String aliasName ( key alias in AndroidKeyStore )
	*
	* @return : Fingerprint register state ( STATE_NORMAL, STATE_NOT_SUPPORT_DEVICE )
	*/
	@TargetApi(android.os.Build.VERSION_CODES.M)
	public int setFingerPrintState(final String aliasName)
	{
		if(CommonUtil.getAPIVersion() <= android.os.Build.VERSION_CODES.LOLLIPOP)
			return STATE_NOT_SUPPORT_DEVICE;

		// A key is created only when status is 200, meaning hardware is present and fingerprints
		// are enrolled.
		if(getFingerprintStatus() != 200)
		    return STATE_NOT_SUPPORT_DEVICE;

		if(aliasName == null)
		    return STATE_NOT_SUPPORT_DEVICE;

		try
		{
			final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			final KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
			// The purposes, CBC mode and PKCS7 padding match the "AES/CBC/PKCS7Padding"
			// transformation probed in isChangedState.
			final KeyGenParameterSpec.Builder builder =
					new KeyGenParameterSpec.Builder(aliasName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC)
							.setUserAuthenticationRequired(true)
							.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);


			// setInvalidatedByBiometricEnrollment exists only from API 24, so it is skipped on API
			// 23.
			if (android.os.Build.VERSION.SDK_INT >= 24)
			{
				builder.setInvalidatedByBiometricEnrollment(true);
			}

			keyGenerator.init(builder.build());
			keyGenerator.generateKey();

		    return STATE_NORMAL;
		}
		catch (Exception e) {
		}

			// Any keystore or key generation failure is reported as an unsupported device, with no
			// key created.
			return STATE_NOT_SUPPORT_DEVICE;
		
	}

}
