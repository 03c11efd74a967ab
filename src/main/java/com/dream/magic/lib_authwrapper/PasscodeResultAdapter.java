/*
 * Passes passcode register and verify results to the AuthWrapper's Auth_callback once the auth
 * timer has been stopped. Each method renames the raw messages it recognizes to AuthResult_ names,
 * and other messages, including null, are forwarded unchanged.
 */
package com.dream.magic.lib_authwrapper;

import com.dream.magic.lib_authwrapper.util.CheckAuthTime;
import com.soltato.lib_passcode.Passcode_CallBack;

final class PasscodeResultAdapter implements Passcode_CallBack {
	
	private AuthWrapper authWrapper = null;
	
	public PasscodeResultAdapter(AuthWrapper obj) {
		authWrapper = obj;
	}
	
	@Override
	public final void onResultRegisterPassCode(boolean result, String msg) {
		CheckAuthTime.timeEnd(true);
		if (msg != null) {
			if (msg.equalsIgnoreCase("USER_CANCEL")) { //$NON-NLS-1$
				msg = "AuthResult_UserCancel"; //$NON-NLS-1$
			} else if (msg.equalsIgnoreCase("STATUS_TIMEOUT")) { //$NON-NLS-1$
				msg = "AuthResult_TimeOut"; //$NON-NLS-1$
			} else if (msg.equalsIgnoreCase("SELECT_RESET_CALLBACK")) { //$NON-NLS-1$
				msg = "AuthResult_ResetCallback"; //$NON-NLS-1$
			}
			
		}
		
		Auth_callback callback = AuthWrapper.getAuthCallback(authWrapper);
		callback.onResultRegister(result, msg);
	}

	@Override
	public final void onResultVerifyPassCode(boolean result, String msg) {
		CheckAuthTime.timeEnd(true);
		if (msg != null) {
			if (msg.equalsIgnoreCase("USER_CANCEL")) { //$NON-NLS-1$
				msg = "AuthResult_UserCancel"; //$NON-NLS-1$
			} else if (msg.equalsIgnoreCase("STATUS_TIMEOUT")) { //$NON-NLS-1$
				msg = "AuthResult_TimeOut"; //$NON-NLS-1$
			} else if (msg.equalsIgnoreCase("SELECT_RESET_CALLBACK")) { //$NON-NLS-1$
				msg = "AuthResult_ResetCallback"; //$NON-NLS-1$
			}
			else if (msg.equalsIgnoreCase("MAX_COUNT_OVER")) { //$NON-NLS-1$
				msg = "AuthResult_MaxLockCountOver"; //$NON-NLS-1$
			}
			else if (msg.equalsIgnoreCase("IGNORE_MAX_LOCK_COUNT_SET")) { //$NON-NLS-1$
				msg = "AuthResult_IngnoreMaxLockCountSet"; //$NON-NLS-1$
			}
		}
		
		// The callback is fetched through AuthWrapper, so it is whichever Auth_callback that
		// wrapper was constructed with.
		Auth_callback callback = AuthWrapper.getAuthCallback(authWrapper);
		callback.onResultVerify(result, msg);
	}

}
