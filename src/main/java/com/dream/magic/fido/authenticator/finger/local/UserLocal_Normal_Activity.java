/*
 * Runs local user verification for a FIDO registration or authentication request through an
 * AuthWrapper and reports the outcome to finishCallback. onCreate reads the request from the
 * intent, then takes the option blob and verification type from RegisterHandler or
 * AuthenticationHandler. startVerification builds the wrapper and branches on its state code.
 * setUVToken, called directly or through reportUvResult, builds the response TLV and UV token,
 * returns them in a bundle and finishes; finishActivity instead returns only status flags. Static
 * fields hold the latest wrapper and the DB helpers, so static methods such as onStopLocalVerify
 * and getAuthWrapper can reach them without an instance.
 */
package com.dream.magic.fido.authenticator.finger.local;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dream.magic.fido.authenticator.AuthenticatorHelper;
import com.dream.magic.fido.authenticator.ResultActivity;
import com.dream.magic.fido.authenticator.asm.api.ASMReqResAttestKeyHandler;
import com.dream.magic.fido.authenticator.asm.api.AuthenticationHandler;
import com.dream.magic.fido.authenticator.asm.api.RegisterHandler;
import com.dream.magic.fido.authenticator.auth.api.AuthResponseBuilder;
import com.dream.magic.fido.authenticator.auth.api.Auth_Register;
import com.dream.magic.fido.authenticator.auth.api.Auth_Sign;
import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.authenticator.finger.local.AlertDialogFragment.AlertResultListener;
import com.dream.magic.fido.authenticator.local.kfido.KCertInfo;
import com.dream.magic.fido.uaf.util.ConvertObject;
import com.dream.magic.lib_authwrapper.AuthWrapper;
import com.dream.magic.lib_authwrapper.Auth_callback;
import com.dream.magic.lib_authwrapper.ShowAuthViewCallback;
import com.soltato.etc.TimeUtil;

import java.util.Arrays;
import java.util.Hashtable;

public class UserLocal_Normal_Activity extends ResultActivity {
	private String tag = getClass().getName();
	/**
	 * Any value other than 0 takes the authentication path, since onCreate and createResponseTlv
	 * only test for 0.
	 */
	private int opType = 0;// 0 ==> 등록 1 ==> 인증
	private byte[] reqTlv = null;

	private boolean userCancelled = false;
	private boolean internalError = false;
	private boolean selectReRegister = false;
	private boolean notMatchFinger = false;
	private boolean fingerChange = false;
	private boolean notRegistAuth = false;
	private boolean maxLockOver = false;
	private boolean ignoreMaxLockCountSet = false;
	private boolean fingerLock = false;
	private boolean reserved1 = false;
	private boolean reserved2 = false;

	private ASMReqResAttestKeyHandler attestKeyHandler = null;
	/**
	 * Static and set in onCreate, so onStopLocalVerify can end an open transaction on it without
	 * an instance.
	 */
	private static ASMDBHelper asmDbHelper = null;
	private static AuthDBHelper authDbHelper = null;
	private String fingerAlias = null;

	/**
	 * Read from the "ReqAuth_CheckBioState" option when present, and passed with fingerAlias to
	 * setFingerStateCheck before reqVerify.
	 */
	private boolean checkBioState = false;
	
	private Auth_callback authCallback = new NormalAuthCallback(this);
	

	/**
	 * The same listener goes to every AlertDialogFragment shown here. startVerification also calls
	 * it directly when authentication finds no registered authenticator.
	 */
	private AlertResultListener dialogListener = new AlertErrorActionHandler(this);
	private Bundle reqBundle = null;

	// returned as the response TLV when the attestation part key is missing
	private final byte[] keyErrorMarker = new byte[] { 0x16, 0x9, 0x20 };

	/**
	 * Overwritten in onCreate from the handler's userVerification. The default of 4 maps to
	 * wrapper type 103 in startVerification.
	 */
	private int verifyType = 4;
	private int retryCount = 2;

	/**
	 * Taken from the "ReqAuth_LocalFullScreen" option and handed to the wrapper in
	 * startVerification.
	 */
	private int fullScreenType = 0;

	private boolean isKorean = false;
	/**
	 * Replaced on each startVerification call. The last instance to call it owns it until
	 * onDestroy.
	 */
	private static AuthWrapper authWrapper = null;
	// the wrapper this instance created last, so onDestroy clears the static only when it is ours
	private AuthWrapper ownWrapper = null;
	/**
	 * Static, so a callback set before this activity exists is applied at the next
	 * startVerification.
	 */
	private static ShowAuthViewCallback authViewCallback = null;

	public static AuthWrapper getAuthWrapper() {
		return authWrapper;
	}

	public static String getTag(UserLocal_Normal_Activity self) {
		return self.tag;
	}

	public static boolean setUserCancelled(UserLocal_Normal_Activity self, boolean userCancelled) {
		return self.userCancelled = true;
	}

	public static AlertResultListener getDialogListener(UserLocal_Normal_Activity self) {
		return self.dialogListener;
	}

	public static boolean setSelectReRegister(UserLocal_Normal_Activity self, boolean selectReRegister) {
		return self.selectReRegister = true;
	}

	public static boolean setMaxLockOver(UserLocal_Normal_Activity self, boolean maxLockOver) {
		return self.maxLockOver = true;
	}

	public static boolean setIgnoreMaxLockCountSet(UserLocal_Normal_Activity self, boolean ignoreMaxLockCountSet) {
		return self.ignoreMaxLockCountSet = true;
	}

	public static boolean setFingerLock(UserLocal_Normal_Activity self, boolean fingerLock) {
		return self.fingerLock = true;
	}

	public static boolean setFingerChange(UserLocal_Normal_Activity self, boolean fingerChange) {
		return self.fingerChange = true;
	}

	public static boolean setNotMatchFinger(UserLocal_Normal_Activity self, boolean notMatchFinger) {
		return self.notMatchFinger = true;
	}

	public static boolean setInternalError(UserLocal_Normal_Activity self, boolean internalError) {
		return self.internalError = true;
	}

	public static int getVerifyType(UserLocal_Normal_Activity self) {
		return self.verifyType;
	}

	// returns the count before it is decremented
	public static int consumeRetryCount(UserLocal_Normal_Activity self) {
		// Starting from 2, the first call returns 2 and leaves 1, and the next call returns 1 and
		// leaves 0.
		return self.retryCount--;
	}

	public static int getRetryCount(UserLocal_Normal_Activity self) {
		return self.retryCount;
	}

	public static boolean isKorean(UserLocal_Normal_Activity self) {
		return self.isKorean;
	}

	/**
	 * Builds a new AuthWrapper, which replaces the static one and becomes this instance's
	 * ownWrapper.
	 */
	public static void restartVerification(UserLocal_Normal_Activity self) throws ClassNotFoundException {
		self.startVerification();
	}

	public static void setShowAuthViewCallback(ShowAuthViewCallback callback) {
		authViewCallback = callback;
	}
	
	
	public void ShowDialog(final Activity activity, String title, String message) {
		ShowDialog(activity, title, message, (short) 0);
	}

	/**
	 * setCancelable(false) stops back-press dismissal, so the dialog closes only through its
	 * button, which calls dialogListener with resultCode.
	 */
	public void ShowDialog(final Activity activity, String title, String message, short resultCode) {
		DialogFragment alertFragment = new AlertDialogFragment(title, message, resultCode, dialogListener);
		alertFragment.setCancelable(false);
		alertFragment.show(getFragmentManager(), "Auth_LocalAlert");
	}

	public void finishActivity() {
		if (attestKeyHandler != null) {
			// Wakes any threads waiting on the attestation key handler before this activity
			// reports and closes.
			attestKeyHandler.syncNotifyAll();
		}

		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		// Always false in this method. The other flags carry whatever the static setters recorded.
		bundle.putBoolean("notMatchPW", false);
		bundle.putBoolean("notRegiFinger", false);
		bundle.putBoolean("notMatchFinger", notMatchFinger);
		bundle.putBoolean("mNotRegistAuth", notRegistAuth);
		bundle.putBoolean("usercancel", userCancelled);
		bundle.putBoolean("internalerror", internalError);
		bundle.putBoolean("selectrereg", selectReRegister);
		bundle.putBoolean("fingerChange", fingerChange);
		bundle.putBoolean("maxLockOver", maxLockOver);
		bundle.putBoolean("ignoreMaxLockCountSet", ignoreMaxLockCountSet);
		bundle.putBoolean("fingerLock", fingerLock);
		
		returnIntent.putExtra("bundle_uvresult", bundle);
		// RESULT_OK is sent even on cancel or error, so the caller has to read the flags in
		// "bundle_uvresult".
		finishCallback.onActivityResult(requestCode, Activity.RESULT_OK, returnIntent);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FidoLog.debug(tag, "[UserLocal_Normal_Activity] ========= UserLocal_Normal_Activity onCreate =========== ");
		// If the extra is missing, the default of 1 selects authentication.
		opType = getIntent().getIntExtra("opType", 1);
		reqBundle = getIntent().getBundleExtra("reqBundle");
		fingerAlias = getIntent().getStringExtra("fingerAlias");
		reqTlv = reqBundle.getByteArray("cmdTLV");
		byte[] reqOptlv = null;
		FidoLog.debug(tag, ">>>일반 FIDO Style");
		if (opType != 0) {
			reqOptlv = AuthenticationHandler.localOption;
			verifyType = AuthenticationHandler.userVerification;
		} else {
			reqOptlv = RegisterHandler.localOption;
			verifyType = RegisterHandler.userVerification;
		}
		if (reqOptlv != null) {
			// The option blob is a serialized Hashtable keyed by option name.
			Object tmp_reqOpt = ConvertObject.ByteArrayToObject(reqOptlv);
			if (tmp_reqOpt != null) {
				Hashtable<String, Object> option = (Hashtable<String, Object>) tmp_reqOpt;
				fullScreenType = (Integer) option.get("ReqAuth_LocalFullScreen");
				// The value is assigned only when the key exists, so checkBioState otherwise keeps
				// false.
				if (option.get("ReqAuth_CheckBioState") != null) {
					checkBioState = (Boolean)option.get("ReqAuth_CheckBioState");
				}
			}
		}
		setContentView(AuthenticatorHelper.getLayoutRes(this, "auth_activity_verify_normal"));

		// Decides whether the error strings built in this class are Korean or English.
		if (getResources().getConfiguration().locale.getLanguage().equals("ko")) {
			isKorean = true;
		}
		try {
			asmDbHelper = ASMDBHelper.getInstance(this);
			authDbHelper = AuthDBHelper.getInstance(this);
			// startVerification can throw ClassNotFoundException; the catch below turns that into
			// an alert instead of ending onCreate with an exception.
			startVerification();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			
			String message = "An error has occurred in the local authentication device.\nplease check it again.(2 " + e.getMessage() + ")";
			if (isKorean) {
				message = "로컬인증장치에 오류가 발생하였습니다.\n확인 후 다시 이용해 주세요.(" + e.getMessage() + ")";
			}
			
			ShowDialog(this, getString(AuthenticatorHelper.getStringRes(this, "AlertTitle")), message);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the superclass, so the base activity's key-down handling
		// never runs for any key.
		return false;
	}

	@Override
	public void onResume() {
		overridePendingTransition(0, 0);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The static is cleared only when it still holds this instance's wrapper, so a wrapper
		// built later by another instance is left in place.
		if (authWrapper != null && authWrapper == ownWrapper) {
			authWrapper = null;
		}
		ownWrapper = null;
		super.onDestroy();
	}
	
	/**
	 * Registration reads the attestation part key from ASMReqResAttestKeyHandler and passes it to
	 * Auth_Register. Authentication calls Auth_Sign and ignores saveEncPIN.
	 */
	private byte[] createResponseTlv(byte[] saveEncPIN) {
		FidoLog.debug(tag, "[UserLocal_Normal_Activity] createResponseTLV ");
		byte[] respTlv = null;
		
		byte[] partKey = null;
		Object syncObject = null;
		
		if (opType == 0) {
			Auth_Register authRegister = new Auth_Register();
			
			attestKeyHandler = ASMReqResAttestKeyHandler.getInstance(this, null, null, null);
			syncObject = ASMReqResAttestKeyHandler.syncObject;
			if (syncObject != null) {
				// When the handler exposes a sync object, the part key is read while holding its
				// lock.
				synchronized (syncObject) {
					partKey = attestKeyHandler.getPartKey();
				}
			} else {
				partKey = attestKeyHandler.getPartKey();
			}
			
			if (partKey != null) {
				FidoLog.debug(tag, "[UserLocal_Normal_Activity] authRegister.Process 호출  ");
				// A clone is passed, so Auth_Register works on its own copy of the key bytes.
				respTlv = authRegister.process(this, reqTlv, new KCertInfo(this), null, saveEncPIN, partKey.clone());
			}else{
				FidoLog.debug(tag, "partEncPrivateKey is null");
				// With no part key, the three-byte marker becomes the response, and setUVToken
				// later recognizes it by length and content.
				respTlv = keyErrorMarker;
			}
			
			if (saveEncPIN != null) {
				// Zero-fills the caller's PIN buffer once the registration call has returned.
				Arrays.fill(saveEncPIN,(byte)0);
			}
		} else {
			Auth_Sign authSign = new Auth_Sign();
			FidoLog.debug(tag, "[UserLocal_Normal_Activity] authSign.Process 호출  ");
			respTlv = authSign.process(this, reqTlv, false, null, true, null);
		}
		return respTlv;
	}
	/**
	 * Before Android N, the work is posted to a Handler on the calling thread's looper with a 100
	 * ms delay. From N onward, setUVToken(null) runs at once.
	 */
	public static void reportUvResult(UserLocal_Normal_Activity self){
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			// for Android 6.x and below
			Handler handle = new Handler();
			handle.postDelayed(new ClearTokenRunnable(self),100);
		}else{
			// for Android 7.x and above
			self.setUVToken(null);
		}
		
		
	}
	/**
	 * If building the response throws, an alert is chosen by matching text in the exception
	 * message and the method returns without reporting. Otherwise it builds the UV token, packs
	 * the result into "bundle_uvresult", calls finishCallback and finishes.
	 */
	public void setUVToken(byte[] saveEncPIN) {
		byte[] uvToken = null;
		FidoLog.debug(tag, "[UserLocal_Normal_Activity] setUVToken ");
		TimeUtil.timeStart(" setUVToken (Auth_Reg / Auth_Sign Process) ");
		byte[] respTlv = null;

		try {
			respTlv = createResponseTlv(saveEncPIN);
		} catch (Exception e) {
			e.printStackTrace();
			if (e.getMessage() != null && e.getMessage().contains("CAN NOT FIND Attestation FullKey")) {
				ShowDialog(this, getString(AuthenticatorHelper.getStringRes(this, "AlertTitle")), "Attestation FullKey를 찾을 수 없습니다.");
				return;
			} else if (e.getMessage() != null && e.getMessage().contains("Attestation PartKey Decrypt Error")) {
				ShowDialog(this, getString(AuthenticatorHelper.getStringRes(this, "AlertTitle")), "인증장치와 보안강화키가 일치하지 않습니다.");
				return;
			} else {
				ShowDialog(this, getString(AuthenticatorHelper.getStringRes(this, "AlertTitle")), ErrorMessages.unknownErrorMessage);
				return;
			}
		}

		if (opType == 0) {
			FidoLog.debug(tag, "[UserLocal_Normal_Activity] 등록 setUVToken and update start");
			// Registration builds the token from this context alone, while authentication first
			// takes the requested UV token out of reqTlv.
			uvToken = AuthResponseBuilder.build(this);
		} else {
			FidoLog.debug(tag, "[UserLocal_Normal_Activity] 인증 setUVToken and update start");
			Auth_Sign authSign = new Auth_Sign();
			uvToken = authSign.getReqUVToken(this, reqTlv);
			uvToken = AuthResponseBuilder.build(this, uvToken);
			FidoLog.debug(tag, "[UserLocal_Normal_Activity] 인증 setUVToken and update end ");
		}

		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();

		if (attestKeyHandler != null) {
			attestKeyHandler.syncNotifyAll();
		}

		// A null token is still reported as RESULT_OK, but with internalerror true and no token or
		// response TLV.
		if (uvToken == null) {
			FidoLog.debug(tag, "[UserLocal_Normal_Activity]  uvToken is null ");
			bundle.putBoolean("usercancel", false);
			bundle.putBoolean("internalerror", true);
			String message = "인증장치 내부 에러가 발생하였습니다.";
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

		} else {
			FidoLog.debug(tag, "[UserLocal_Normal_Activity]  uvToken is not null ");
			// Only a three-byte response whose last two bytes match keyErrorMarker sets
			// "Key_AttestationKey"; the first byte is not compared.
			if ((respTlv != null) && (respTlv.length == 3)) {
				if ((respTlv[1] == keyErrorMarker[1]) && (respTlv[2] == keyErrorMarker[2])) {
					bundle.putBoolean("Key_AttestationKey", true);
					FidoLog.debug(tag, "[UserLocal_Normal_Activity]  Key_Error_AttestationKey true  ");
				}
			}
			bundle.putBoolean("usercancel", false);
			bundle.putBoolean("internalerror", false);
			bundle.putBoolean("userverification", true);
			bundle.putByteArray("uvtoken", uvToken);
			bundle.putByteArray("bundle_respTLV", respTlv);	

		}
		returnIntent.putExtra("bundle_uvresult", bundle);
		FidoLog.debug(tag, "[UserLocal_Normal_Activity] UserLocal_Normal_Activity 완료 후 콜백 ");
		finishCallback.onActivityResult(requestCode, Activity.RESULT_OK, returnIntent);
		TimeUtil.timeEnd(" setUVToken (Auth_Reg / Auth_Sign Process) ");
		
		finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Maps verifyType to a wrapper verification type: 2 to 101, 128 to 104, 4 to 103 and 8 to 102,
	 * following the logged labels. Any other value shows an alert and returns before the wrapper
	 * state is checked.
	 */
	private void startVerification() throws ClassNotFoundException {
		authWrapper = new AuthWrapper(this,authCallback);
		ownWrapper = authWrapper;
		authWrapper.setFullScreenType(fullScreenType);
		authWrapper.setShowAuthViewCallback(authViewCallback);
		
		if (verifyType == 2) {
			FidoLog.debug(tag, "VerifyType : FingerPrint(" + verifyType + ")");
			authWrapper.setUserVerificationType(101);
		} else if (verifyType == 128) {
			FidoLog.debug(tag, "VerifyType : Pattern(" + verifyType + ")");
			authWrapper.setUserVerificationType(104);
		} else if (verifyType == 4) {
			FidoLog.debug(tag, "VerifyType : PassCode(" + verifyType + ")");
			authWrapper.setUserVerificationType(103);
		} else if (verifyType == 8) {
			FidoLog.debug(tag, "VerifyType : VoicePrint(" + verifyType + ")");
			authWrapper.setUserVerificationType(102);
		} else {
			ShowDialog(this, getString(AuthenticatorHelper.getStringRes(this, "AlertTitle")), getString(AuthenticatorHelper.getStringRes(this, "CannotUseFingerPrint")));
			return;
		}
		
		// The wrapper's state code picks the next step: 201 starts verification, 202 is handled
		// per verification type, and 203 or any other code shows the "EnableDevice" alert.
		int state = authWrapper.checkAuthState();
		FidoLog.debug("TIME", ">>>>>>>6Finger Open>>>>>>>>>>");
		switch (state) {
		case 201:
			authWrapper.setFingerStateCheck(checkBioState, fingerAlias);
			authWrapper.setRequestOpType(opType);
			authWrapper.reqVerify();
			FidoLog.debug(tag, "[UserLocalVerificationActivity] 인증장치 인증 요청  ");
			break;
		case 202:
			// For verify type 2, the alert carries result code 12 to dialogListener. Other types
			// either request registration or, when authenticating, report the unregistered case.
			if (verifyType == 2) {
				ShowDialog(this, getString(AuthenticatorHelper.getStringRes(this, "AlertTitle")), getString(AuthenticatorHelper.getStringRes(this, "fip_m_notreg")), (short) 12);
			} else {
				if (opType == 0) {
					authWrapper.reqRegVerification();
					FidoLog.debug(tag, "[UserLocalVerificationActivity] 인증장치 등록 요청 : ");
				} else {
					notRegistAuth = true;
					// No dialog is shown here; the listener is called directly with code 0 after
					// notRegistAuth is set, so the result carries that flag.
					dialogListener.onAlertResult((short) 0);	
				}
			}
			break;
		case 203:
			ShowDialog(this, getString(AuthenticatorHelper.getStringRes(this, "AlertTitle")), getString(AuthenticatorHelper.getStringRes(this, "EnableDevice")));
			break;
		default:
			ShowDialog(this, getString(AuthenticatorHelper.getStringRes(this, "AlertTitle")), getString(AuthenticatorHelper.getStringRes(this, "EnableDevice")));
			break;
		}
	}

	/**
	 * Ends any open transaction on either DB helper, then stops the current wrapper's
	 * verification. Each step is skipped when its static is null.
	 */
	public static void onStopLocalVerify() {
		if (authDbHelper != null && authDbHelper.isTransaction()) {
			authDbHelper.endTransaction();
		}
		if (asmDbHelper != null && asmDbHelper.isTransaction()) {
			asmDbHelper.endTransaction();
		}

		if (authWrapper != null) {
			FidoLog.debug("TAG", ">>>>> Local Verify Process Stop");
			authWrapper.stopVerifyProcess();
		}

	}
	
	
	
	
}
