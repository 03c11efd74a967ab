/*
 * Passes fingerprint results on to the Auth_callback held by the AuthWrapper it was built with. It
 * stops the auth timer first, then renames the raw messages it recognizes to AuthResult_ names.
 * Null or unrecognized messages pass through unchanged.
 */
package com.dream.magic.lib_authwrapper;

import com.dream.magic.lib_authwrapper.util.CheckAuthTime;
import com.dream.magic.lib_fingerauth.FingerPrintCallBack;

final class FingerPrintResultAdapter implements FingerPrintCallBack {

	private AuthWrapper authWrapper = null;
	
	public FingerPrintResultAdapter(AuthWrapper obj) {
		authWrapper = obj;
	}

	@Override
	public final void onResultFingerPrint(boolean result, String msg) {
		CheckAuthTime.timeEnd(true);
		if (msg != null) {
			// The comparison ignores case, so "user_cancel" also maps.
			if (msg.equalsIgnoreCase("USER_CANCEL")) { //$NON-NLS-1$
				msg = "AuthResult_UserCancel"; //$NON-NLS-1$
			} else if (msg.equalsIgnoreCase("STATUS_TIMEOUT")) { //$NON-NLS-1$
				msg = "AuthResult_TimeOut"; //$NON-NLS-1$
			} else if (msg.equalsIgnoreCase("5 identify failed")) { //$NON-NLS-1$
				msg = "AuthResult_Locking_Wait"; //$NON-NLS-1$
			} else if (msg.equalsIgnoreCase("FINGER_CHANGE")) { //$NON-NLS-1$
				msg = "AuthResult_FingerChange"; //$NON-NLS-1$
			}
		}
		Auth_callback callback = AuthWrapper.getAuthCallback(authWrapper);
		callback.onResultVerify(result, msg);
	}

	@Override
	public final void onResultRegisterScan(boolean result) {
		CheckAuthTime.timeEnd(true);
		
		Auth_callback callback = AuthWrapper.getAuthCallback(authWrapper);
		// A register result always carries this fixed message, even when result is false.
		callback.onResultRegister(result, "AuthResult_Success"); //$NON-NLS-1$
	}

}
