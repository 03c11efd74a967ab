/*
 * Process-wide singleton that owns one DSVirtualKeyPad. It forwards setup, public-key installation
 * and data conversion to the pad, turning exceptions into null results or an error code.
 * getInstance builds the manager and pad lazily. release frees the pad and clears the instance, so
 * the next getInstance makes a fresh pad. clearBytes is a static helper the keypad listeners use
 * to zero byte arrays.
 */
package com.soltato.magicvkeypad;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

public final class KeypadManager {
    private static KeypadManager instance;
    private DSVirtualKeyPad pad = null;

    /**
     * Synchronized so that two first callers cannot create two managers with separate pads.
     */
    public static synchronized KeypadManager getInstance() {
        if(instance == null) {
            instance = new KeypadManager();
            instance.pad = new DSVirtualKeyPad();
        }
        return instance;
    }

    /**
     * Any matching service sets the result to true. A missing AccessibilityManager, or a null list
     * that throws NullPointerException in the loop, yields false.
     */
    private static Boolean isTalkBackEnabled(Context context) {
		boolean enabled = false;
		AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (am == null) {
			return false;
		}
		try {
			// spoken-feedback services; TalkBack is recognised by its service id
			final List<AccessibilityServiceInfo> services = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
			for(AccessibilityServiceInfo serviceInfo : services) {
				if(serviceInfo.getId().contains("com.google.android.marvin.talkback")) {
					enabled = true;
				}
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
		return enabled;
	}

    /**
     * Returns null when the pad throws, so callers must handle a null array.
     */
    private byte[] convertToBytes(String input) {
        byte[] encData = null;
        try {
            encData = pad.encryptSymmetricKey(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encData;
    }

	/**
	 * Overwrites the array in place with zeros; a null array is ignored.
	 */
	public static synchronized void clearBytes(byte[] b) {
        if( b != null ) {
        	for(int i=0; i<b.length; i++) {
        		b[i] = 0;
        	}
        }
    }

    private boolean isKeyPadReady() {
        return DSVirtualKeyPad.isPublicKeySet();
    }

    public final int setupKeyPad(Context context, String licensePath, String binaryPath) {
		int iRet = -1;
		try {
			// A null binaryPath selects license-only setup; otherwise the native directory is
			// passed as well.
			if((binaryPath == null)) {
				iRet = pad.initWithLicense(context, licensePath);
			} else {
				iRet = pad.initWithNativeDir(context, licensePath, binaryPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			iRet = 1; //EXCEPTION ERROR CODE
		}
		return iRet;
	}

	public final void setPublicKeyForE2E(byte[] publicKey, boolean support_accessibility) throws NoSuchAlgorithmException, InvalidKeySpecException {
		 VKeypadLogger.logDebug("MagicVKeypad", "setPublickeyForE2E() publicKey : "+ publicKey.length);
		pad.setPublicKey(publicKey,support_accessibility);
	}

	/**
	 * Null input returns null without calling the pad; an exception from the pad also yields null.
	 */
	public final byte[] encryptData(byte[] data2) {
		byte[] ret = null;
		if(data2 != null) {
			try {
				ret = pad.decryptData(data2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public final DSVirtualKeyPad getPad() {
		return this.pad;
	}

	/**
	 * Clearing instance makes the next getInstance build a new manager with a new pad.
	 */
	public final void release() {
        pad.release();
        instance = null;
    }
}
