/*
 * Runs local user verification with the certificate password on a secure keypad or a device method
 * (fingerprint, pattern, passcode, voice) for a registration (opType 0) or authentication request,
 * then reports the outcome to the caller. onCreate reads the request and options, loads the
 * certificate and builds the keypad, then opens the keypad for registration or starts wrapper
 * verification for authentication. Keypad confirmation checks the password and leads through
 * startVerifyProcess or setUVToken, which turns processAuthData's response into a UV token and a
 * result bundle passed to ResultActivity.finishCallback. Retry counters and result flags are
 * per-instance state packed into that bundle; the wrapper and DB helpers are static so
 * onStopLocalVerify can reach them without an instance.
 */
package com.dream.magic.fido.authenticator.finger.local;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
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
import com.dream.magic.fido.authenticator.common.auth.command.KCertificateCmd;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.authenticator.local.kfido.CertNameUtils;
import com.dream.magic.fido.authenticator.local.kfido.KCertInfo;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.ConvertObject;
import com.dream.magic.lib_authwrapper.AuthWrapper;
import com.dream.magic.lib_authwrapper.Auth_callback;
import com.dream.magic.lib_authwrapper.ShowAuthViewCallback;
import com.dream.magic.lib_authwrapper.keypadwrapper.VKeypadViewInterface;
import com.dream.magic.lib_authwrapper.keypadwrapper.VKeypadWrapper;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.x509.X509Certificate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class UserLocalVerificationActivity extends ResultActivity implements View.OnClickListener {

	/**
	 * Log tag for this activity; also handed out through getTag.
	 */
	private String tag = getClass().getName();
	/**
	 * Made non-editable and non-focusable in onCreate, so a click opens the secure keypad instead
	 * of the system keyboard; handleAuthError clears it after each password or biometric failure.
	 */
	private EditText passcodeInput = null;
	/**
	 * Hidden when wrapper verification starts with a certificate already loaded; made visible
	 * again by showKeypad.
	 */
	private LinearLayout editLayout = null;
	/**
	 * 인증서 정보 표시를 위한 TextView
	 */
	private TextView certDnView = null;
	private TextView expireDateView = null;
	private TextView issuerDnView = null;
	private TextView certTypeView = null;
	/**
	 * Created in onCreate; holds the registration certificate (parseKCertInfo) or the signing
	 * certificate (setAuth_SignCert), and is used to check the password and to sign.
	 */
	private KCertInfo certInfo = null;
	
	/**
	 * 등록(0) 또는 인증(1)
	 */
	private int opType = 0;
	
	/**
	 * Set through setFingerFailed; while true, processAuthData signs in authentication mode with a
	 * null PIN and the true flag instead of the keypad PIN; a 1004 error in handleAuthError clears
	 * it again.
	 */
	private boolean fingerFailed = false;
	
	/**
	 *  등록 또는 인증요청 Commands TLV
	 */
	private byte[] cmdTlv = null;
	
	/**
	 * 인증서 준비 완료
	 */
	private boolean certReady = false;
	
	/**
	 * 인증생체아이콘 이미지
	 */
	private ImageView authIcon = null;

	
	/*===================== 결과 =========================*/
	/**
	 * 사용자 취소
	 */
	private boolean userCancelled = false;
	
	
	/**
	 * 재등록 선택
	 */
	private boolean reRegSelected = false;
	
	/**
	 * 지문변경
	 */
	private boolean fingerChanged = false;

	/**
	 * invalid인증수 초과
	 */
	private boolean maxLockOver = false;
	
	/**
	 * invalid인증수 초과카운트 무시
	 */
	private boolean ignoreMaxLockCountSet = false;
	
	private boolean pendingFlag = false;

	/**
	 * 지문 불일치
	 */
	private boolean notMatchFinger = false;
	
	
	/**
	 * 비밀번호 불일치
	 */
	private boolean notMatchPassword = false;
	
	/**
	 * 지문 미등록
	 */
	private boolean notRegisteredFinger = false;
	
	/**
	 * 등록된 인증 없음
	 */
	private boolean notRegisteredAuth = false;
	
	/*===================================================*/
	
	/**
	 * 메인 Activity로 부터 전달 받은 요청정보
	 */
	private Bundle requestBundle = null;
	
	/**
	 * 인증서 비밀번호 재시도 횟수
	 */
	private int certRetryCount = 0;
	
	/**
	 * 지문인증 재시도 횟수
	 */
	private int fingerRetryCount = 0;
	
	/**
	 * 백버튼 숨김 (User인증 백버튼)
	 */
	private boolean hideBack = false;
	
	/**
	 * 최대 재시도 카운트 (기본값 5)
	 */
	private int maxCertTries = 5;
	
	/**
	 * 최대 지문인증 재시도 카운트 (기본값 5)
	 */
	private int maxFingerTries = 5;
	
	/**
	 * 인증서 검증 비활성화
	 */
	private boolean disableVerifyCert = false;

	/*================================================================
	 * AuthWrapper (User인증 API 처리를 위한 Wrapper Class)
	 *================================================================ */
	private VKeypadWrapper keypad = null;
	
	/**
	 * Static so getAuthWrapper and onStopLocalVerify reach the current wrapper without an
	 * instance; each startVerifyProcess call replaces it.
	 */
	private static AuthWrapper authWrapper = null;
	// the wrapper this instance created last, so onDestroy clears the static only when it is ours
	private AuthWrapper ownWrapper = null;
	
	/**
	 * Request code handed to keypad.openKeypad; onActivityResult matches it to turn an OK result
	 * into a confirm click (105) and any other result into a cancel.
	 */
	private int requestCode2 = 48;
	
	/**
	 * Attestation 키가 없을 때의 응답 ("16 09 20")
	 */
	private final byte[] emptyRespTlv = {0x16, 0x09, 0x20};
	
	/**
	 * FullScreen 사용유무 
	 */
	private int fullScreenType = 0;
	
	/**
	 * Set from the configured locale in onCreate; picks the Korean or English variant of each
	 * ErrorMessages text.
	 */
	private boolean korean = false;
	
	/**
	 * User인증 타입(2: 지문, 4: 패스코드)
	 */
	private int verifyType = 4;
	
	/**
	 * 지문 alias
	 */
	private String fingerAlias = null;
	
	/**
	 * 실시간 생체정보 등록유무 체크
	 */
	private boolean checkBioState = false;
	
	
	/**
	 * 인증 결과와 함께 반환하는 userRandom
	 */
	private byte[] userRandom = null;

	/**
	 * Given to each new AuthWrapper as its result callback, bound to this activity.
	 */
	private Auth_callback authCallback = new LocalVerificationCallback(this);

	
	/**
	 * Passed to every AlertDialogFragment that ShowDialog creates; startVerifyProcess also calls
	 * it directly with 0 when no authentication is registered, as if a dialog had been closed.
	 */
	private AlertDialogFragment.AlertResultListener dialogListener = new AlertActionHandler(this);
	
	/**
	 * Listener for VKeypadWrapper events; onActivityResult also calls it with 105 when the keypad
	 * activity returns OK.
	 */
	private VKeypadViewInterface keypadListener = new KeypadClickListener(this);

	static {
		// Installs the security provider once, when the class is loaded, before any certificate
		// here is parsed or signed.
		JCAOSProvider.installProvider(false);
	}

	/**
	 * 트랜잭션 처리를 위한   객캑	
	 */
	private static ASMDBHelper asmDbHelper = null;
	
	/**
	 * Static together with asmDbHelper and assigned in onCreate, so onStopLocalVerify can end an
	 * open transaction on either database from outside.
	 */
	private static AuthDBHelper authDbHelper = null;

	/*================================================================
	 * Methods
	 *================================================================ */

	public static AuthWrapper getAuthWrapper() {
		// Null until the first startVerifyProcess call, and again after the instance that created
		// the wrapper is destroyed.
		return authWrapper;
	}

	/**
	 * Static accessors and setters like this one expose private state and actions to code that
	 * holds an instance.
	 */
	public static String getTag(UserLocalVerificationActivity activity) {
		return activity.tag;
	}

	public static void updateScrollHeight(UserLocalVerificationActivity activity, boolean useFullHeight) {
		activity.adjustScrollHeight(useFullHeight);
	}

	/**
	 * Each certificate field is read in its own try block, so a failure leaves just that field
	 * empty while the others still show; with a null certificate no view is updated.
	 */
	private void showCertInfo(X509Certificate cert) {
	
		String subjectDN ="";
		String issuerDN = "";
		String certPolicy = "";
		
		String dateString = "";
		SimpleDateFormat simpleDate = null;
		
		if(cert != null) {
			
			//인증서 Subject DN정보
			try {
				String name = cert.getSubjectDN().getName();
				// Takes the first RDN value after its three-character prefix: "cn=TestUser,ou=x"
				// gives "TestUser"; without a comma indexOf returns -1, substring throws and the
				// field stays empty.
				subjectDN = name.substring(3, name.indexOf(","));
			} catch(Exception e) {};
			
			//인증서 IssuerDN정보
			try {
				String name = cert.getIssuerDN().getName();
				// The issuer's first RDN value is mapped to a display name by CertNameUtils.
				issuerDN = CertNameUtils.toIssuerName(name.substring(3, name.indexOf(",")));
			} catch(Exception e) {};
			
			//인증서 정책정보 
			try {
				// Only the first policy identifier is used, mapped to a readable policy name.
				certPolicy = CertNameUtils.toPolicyName(cert.getCertificatePolicies().getPolicyIdentifier(0).toString());
			} catch(Exception e) {};
		
			//인증서 만료일시정보
			try {
				Date endDate = cert.getNotAfter();
				simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
				simpleDate =  new SimpleDateFormat("yyyy년 MM월 dd일");
				// The formatter in use at this point is the "yyyy년 MM월 dd일" pattern assigned just
				// above.
				dateString = simpleDate.format(endDate);			
			} catch(Exception e) {}

			certDnView.setText(subjectDN);
			// The label stays in the default colour and the value is wrapped in a black font tag,
			// rendered through Html.fromHtml.
			issuerDnView.setText(Html.fromHtml("발급자 : <font color=\"#000000\">" + issuerDN + "</font>"));
			certTypeView.setText(Html.fromHtml("종  류 : <font color=\"#000000\">" + certPolicy + "</font>"));
			expireDateView.setText(Html.fromHtml("만료일 : <font color=\"#000000\">" +dateString + "</font>"));
		}
	}
	
	/**
	 * Auth Error 처리
	 * @param error
	 */
	private void handleAuthError(short error) {
		// Codes 1003 (password) and 1004 (biometric) count retries: the matching counter goes up,
		// a hint dialog carries the code, and on reaching the limit a final dialog and result flag
		// are set. Example with maxCertTries 5: certRetryCount 3 becomes 4 and the hint shows 4 of
		// 5; the next failure makes it 5, closes the keypad and sets notMatchPassword.
		if (error == 1003 || error == 1004) {
			
			//실패회수 
			passcodeInput.setText("");
			
			if (error == 1004) {
				fingerRetryCount++;
				// Clearing the flag sends the next authentication-mode processAuthData back to the
				// PIN signing path.
				fingerFailed = false;
			} else {
				certRetryCount++;
			}
			
			String title = getString(AuthenticatorHelper.getStringRes(this, "AlertTitle"));
			
			String dialogMsg;
			// Equality works because onCreate resets a stored count at or above its limit to 0, so
			// each counter rises one step at a time and reaches its limit instead of starting past
			// it.
			if (certRetryCount == maxCertTries || fingerRetryCount == maxFingerTries) {
				//최대 재시도 횟수 도달
				closeKeypadIfOpen();
				
				if (error == 1004) {
					//지문 
					notRegisteredFinger = true;
					dialogMsg = String.format(getString(AuthenticatorHelper.getStringRes(this, "Invaild_Reg_Finger")), maxFingerTries);
				} else {
					//패스워드
					notMatchPassword = true;
					dialogMsg = String.format(getString(AuthenticatorHelper.getStringRes(this, "Invaild_Cert_PW")), maxCertTries);
				}			
				
				// The three-argument ShowDialog passes error 0, unlike the hint dialog below that
				// passes the failing code to dialogListener.
				ShowDialog(UserLocalVerificationActivity.this, title, dialogMsg);
			} else {
				//힌트표시
				dialogMsg = (error == 1004) 
					? String.format(getString(AuthenticatorHelper.getStringRes(this, "Invalid_Finger_Retry")), fingerRetryCount, maxFingerTries) 
							: String.format(getString(AuthenticatorHelper.getStringRes(this, "Invalid_CertPW_Retry")), certRetryCount, maxCertTries);
				ShowDialog(UserLocalVerificationActivity.this, title, dialogMsg, error);
			}
			
			return;
		} 

		// Remaining codes only show a message: 1001 the missing private key text, 9999 the
		// incorrect information text, anything else the unknown error text.
		if (error == 1001) {
			String title = getString(AuthenticatorHelper.getStringRes(this, "AlertTitle"));
			String message = ErrorMessages.certificatePrivateKeyMissingMessageEn;
			
			if (korean) {
				message = ErrorMessages.privateKeyNotFoundMessage;
			}

			ShowDialog(UserLocalVerificationActivity.this, title, message);
		}else if (error == 9999) {
			String title = getString(AuthenticatorHelper.getStringRes(this, "AlertTitle"));
			String message = ErrorMessages.incorrectInfoMessageEn;
			
			if (korean) {
				message = ErrorMessages.incorrectInfoMessage;
			}

			ShowDialog(UserLocalVerificationActivity.this, title, message);
		} else {
			String title = getString(AuthenticatorHelper.getStringRes(this, "AlertTitle"));
			String message = ErrorMessages.unknownErrorMessageEn;
			
			if (korean) {
				message = ErrorMessages.unknownErrorMessage;
			}

			ShowDialog(UserLocalVerificationActivity.this, title, message);
		}
	}
	
	/**
	 * Does nothing with hideBack, since onCreate then hides the whole layout. In landscape with
	 * useFullHeight the scroll area gets half of heightPixels minus the title box: 1080 px high
	 * and a 200 px title give 540 - 200 = 340 px. Other landscape cases and portrait use
	 * MATCH_PARENT; any other orientation leaves the height unchanged.
	 */
	private void adjustScrollHeight(boolean useFullHeight) {
		
		if (hideBack) {
			return;
		}
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		int screenHeight = 0;
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenHeight = metrics.heightPixels;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenHeight = metrics.widthPixels;
		}
		
		// Stays 0 when the orientation is neither landscape nor portrait, which selects the fixed
		// 150 dp height below.
		int centerHeight = screenHeight > 0 ? screenHeight/2 : 0;
		
		ScrollView scroll = (ScrollView) findViewById(AuthenticatorHelper.getIdRes(this, "userVerifyInfoScroll"));
		ViewGroup.LayoutParams scrollParams = scroll.getLayoutParams();
		
		int verifyTitleHeight = ((LinearLayout) findViewById(AuthenticatorHelper.getIdRes(this, "title_box"))).getHeight();
		// getHeight returns 0 before the first layout pass, so 75 dp stands in for the title
		// height until then.
		verifyTitleHeight = (verifyTitleHeight == 0) ? (int)dpToPixel(75) : verifyTitleHeight;
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (useFullHeight) {
				if (centerHeight > 0) {
					scrollParams.height = centerHeight - verifyTitleHeight;
				} else {
					scrollParams.height = (int) dpToPixel(150);
				}
			} else {
				scrollParams.height =  ViewGroup.LayoutParams.MATCH_PARENT;
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			scrollParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		
		scroll.setLayoutParams(scrollParams);
		
	}
	
	/**
	 * User 인증을 수행한다.
	 */
	private byte[] processAuthData(byte[] empin) {

		byte[] respTlv;
		
		if (opType == 0) {

			Auth_Register reg = new Auth_Register();
			
			ASMReqResAttestKeyHandler attestkk= ASMReqResAttestKeyHandler.getInstance(this, null, null, null);
			byte[] attestkey	= attestkk.getPartKey();
			Object sync		= attestkk.getSyncToken();
			
			if(attestkey==null && sync!=null) {	
				// Entering the monitor waits for any thread holding the token's lock to release it
				// before the key is read again.
				synchronized (sync) { 
					attestkey	= attestkk.getPartKey();
				}
			}
			
			if(attestkey!=null) {
				respTlv = reg.process(this, cmdTlv, certInfo, null, empin, attestkey);
				try {
					// Failures here are swallowed, leaving userRandom unchanged while the
					// registration response is still returned.
					userRandom = certInfo.getKRegCert().getSignPriKey().getRandom();
					if(userRandom !=null) {
						FidoLog.debug(tag, " ** 최초 userRandom : "+userRandom.length+" bytes");
					}
				}catch (Exception e) {} 
			} else {
				respTlv	= emptyRespTlv;
			}
		} else {
			//인증요청
			Auth_Sign signer = new Auth_Sign();
			
			if (certReady && !fingerFailed) {

				respTlv = signer.process(this, cmdTlv, false, empin, false, certInfo.getSignCert());
			} else {

				respTlv = signer.process(this, cmdTlv, false, null, true, certInfo.getSignCert());
				userRandom = signer.getRandom();
				if(userRandom !=null) {
					FidoLog.debug(tag, " ** 최초 userRandom : "+userRandom.length+" bytes");
				}				
				
			}
		}
		
		// clean buffer
		if (empin != null) {
			for (int i = 0; i < empin.length; i++) {
				empin[i] = 0;
			}
		}
		
		return respTlv;
	}
	
	/**
	 * With hideBack the keypad is left open; otherwise closing it also shrinks the scroll area
	 * back to its non-keypad height.
	 */
	private void closeKeypadIfOpen() {
		if (keypad.isKeypadOpen() && !hideBack) {
			keypad.closeKeypad();
			adjustScrollHeight(false);
		}
	}

	public static boolean isCertReady(UserLocalVerificationActivity activity) {
		return activity.certReady;
	}

	public static boolean setFingerFailed(UserLocalVerificationActivity activity, boolean fingerFailed) {
		activity.fingerFailed = true;
		return true;
	}

	/**
	 * A null bundle from preRegiProcess throws, which onCreate's catch turns into the generic
	 * error dialog. A decode failure is only printed and returns null, so onCreate leaves
	 * certReady false without a dialog.
	 */
	private KCertificateCmd loadRegCertCmd() throws Exception {
		//KFIDO 인증서정보를 얻어온다.
		Auth_Register reg = new Auth_Register();
		KCertificateCmd kCertificate = null;
		
		Bundle kcertBundle = reg.preRegiProcess(this, cmdTlv);
		if (kcertBundle == null) {
			throw new Exception("error element");
		}
		
		byte[] certcmd = kcertBundle.getByteArray("regKey_KCertCMD");
		
		if (certcmd != null) {
			try {
				kCertificate = KCertificateCmd.decode(certcmd);
			} catch (AuthException e) {
				e.printStackTrace();
			}
		}
		
		return kCertificate;
	}

	public static int getOpType(UserLocalVerificationActivity activity) {
		return activity.opType;
	}

	public static boolean setUserCancelled(UserLocalVerificationActivity activity, boolean userCancelled) {
		activity.userCancelled = true;
		return true;
	}

	/**
	 * Creates a fresh wrapper on every call and publishes it in the static field. verifyType maps
	 * to wrapper types as the logs name them: 2 fingerprint to 101, 128 pattern to 104, 4 passcode
	 * to 103, 8 voice to 102; any other value shows CannotUseFingerPrint and returns before
	 * checkAuthState. A ClassNotFoundException from setUserVerificationType is only printed and
	 * the flow goes on.
	 */
	private void startVerifyProcess() {
		
		/* AuthWrapper 생성*/
		authWrapper = new AuthWrapper(this, authCallback);
		ownWrapper = authWrapper;
		authWrapper.setFullScreenType(fullScreenType);
		authWrapper.setShowAuthViewCallback(showAuthViewCallback);
		
		try {
			if (verifyType == 2) {
				FidoLog.debug(tag, "VerifyType : FingerPrint("+verifyType+")");
				authWrapper.setUserVerificationType(101);
			} else if (verifyType == 128) {
				FidoLog.debug(tag, "VerifyType : Pattern("+verifyType+")");
				authWrapper.setUserVerificationType(104);
			} else if (verifyType == 4) {
				FidoLog.debug(tag, "VerifyType : PassCode("+verifyType+")");
				authWrapper.setUserVerificationType(103);
			} else if (verifyType == 8) {
				FidoLog.debug(tag, "VerifyType : VoicePrint("+verifyType+")");
				authWrapper.setUserVerificationType(102);
			} else {
				ShowDialog(UserLocalVerificationActivity.this, 
						getString(AuthenticatorHelper.getStringRes(this, "AlertTitle")), 
						getString(AuthenticatorHelper.getStringRes(this, "CannotUseFingerPrint")));
				return;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		
		int authState = authWrapper.checkAuthState();
		
		// Per the case comments, 201 means the device can be used, 202 that nothing is enrolled,
		// and 203 or any other value that the device cannot be used.
		switch (authState) {
			//장치사용가능
			case 201:
				if (certReady) {
					editLayout.setVisibility(View.GONE);
				}

				// The bio-state check option, fingerprint alias and opType are set on the wrapper
				// before reqVerify is issued.
				authWrapper.setFingerStateCheck(checkBioState, fingerAlias);
				authWrapper.setRequestOpType(opType);
					
				//User인증 수행
				authWrapper.reqVerify();
				break;

			//지문 미등록
			case 202:
				if (certReady) {
					editLayout.setVisibility(View.GONE);
				}
				
				if (verifyType == 2) {
					
					// Fingerprint mode with nothing enrolled shows fip_m_notreg tagged with code
					// 12 for dialogListener.
					ShowDialog(
							UserLocalVerificationActivity.this, 
							getString(AuthenticatorHelper.getStringRes(this, "AlertTitle")), 
							getString(AuthenticatorHelper.getStringRes(this, "fip_m_notreg")), 
							(short) 12);
				} else if (opType == 0) {
					
					//등록시 설정 가이드를 보여준다
					authWrapper.reqRegVerification();
					
				} else {

					//등록된 인증이 없으면 종료
					notRegisteredAuth = true;
					// Authentication with nothing enrolled sets notRegisteredAuth and calls the
					// dialog listener with 0 directly, without showing a dialog.
					dialogListener.onAlertResult((short) 0);
				}
				break;

			// 장치사용불가
			case 203:
			default:
				String dialogMessage = getString(AuthenticatorHelper.getStringRes(this, "EnableDevice"));
				ShowDialog(
						UserLocalVerificationActivity.this, 
						getString(AuthenticatorHelper.getStringRes(this, "AlertTitle")), 
						dialogMessage);
				break;
		}
		
	}

	public static boolean setNotMatchFinger(UserLocalVerificationActivity activity, boolean notMatchFinger) {
		activity.notMatchFinger = true;
		return true;
	}

	public static byte[] getKeypadData(UserLocalVerificationActivity activity) {
		return activity.decryptKeypadInput();
	}

	public static AlertDialogFragment.AlertResultListener getDialogListener(UserLocalVerificationActivity activity) {
		return activity.dialogListener;
	}

	public static boolean setMaxLockOver(UserLocalVerificationActivity activity, boolean maxLockOver) {
		activity.maxLockOver = true;
		return true;
	}

	/**
	 * Decrypts the keypad's encrypted buffer; on any failure it shows the keypad encryption dialog
	 * and returns null.
	 */
	private byte[] decryptKeypadInput() {

		byte[] empin = null;
		try {
			empin = keypad.getDecryptData(keypad.getEncryptData());
		} catch (Exception e) {
			e.printStackTrace();
			
			String title = getString(AuthenticatorHelper.getStringRes(this, "AlertTitle"));
			String msg = ErrorMessages.keypadEncryptionErrorMessage;
			ShowDialog(
					UserLocalVerificationActivity.this, 
					title, 
					msg);
		}
		
		return empin;
	}

	/**
	 * Reopens the keypad from a closed state, stretches the scroll area for it, and registers a
	 * ContentLayoutListener on the title box's view tree; a failure attaching the listener is
	 * ignored.
	 */
	private void showKeypad() {
		
		editLayout.setVisibility(View.VISIBLE);

		if (keypad.isKeypadOpen()) {
			keypad.closeKeypad();
		}
		
		keypad.openKeypad(requestCode2);

		adjustScrollHeight(true);

		try {
			//키패드 UI길이 감지
			LinearLayout layout = (LinearLayout) findViewById(AuthenticatorHelper.getIdRes(this, "title_box"));
			layout.getViewTreeObserver().addOnGlobalLayoutListener(new ContentLayoutListener(this, true, layout));
		} catch (Exception e) {}
	}

	public static boolean isDisableVerifyCert(UserLocalVerificationActivity activity) {
		return activity.disableVerifyCert;
	}

	public static boolean setIgnoreMaxLock(UserLocalVerificationActivity activity, boolean ignoreMaxLock) {
		activity.ignoreMaxLockCountSet = true;
		return true;
	}

	public static void openKeypad(UserLocalVerificationActivity activity) {
		activity.showKeypad();
	}

	public static boolean setRegSelected(UserLocalVerificationActivity activity, boolean regSelected) {
		activity.reRegSelected = true;
		return true;
	}

	/**
	 * Serialises both retry counts under the same keys onCreate reads from the options, so a
	 * caller can pass them back on the next launch and the counts carry over.
	 */
	private byte[] buildRetryExtras() {
		Hashtable<String, Object> ht = new Hashtable<String, Object>();
		ht.put("ReqAuth_RetryLocal", fingerRetryCount);
		ht.put("ReqAuth_RetryCertLocal", certRetryCount);
		return ConvertObject.objectToByteArray(ht);
	}

	public static ImageView getAuthIcon(UserLocalVerificationActivity activity) {
		return activity.authIcon;
	}

	public static boolean setFingerChanged(UserLocalVerificationActivity activity, boolean fingerChanged) {
		activity.fingerChanged = true;
		return true;
	}

	/**
	 * Releases the keypad, packs every result flag plus the retry extras into bundle_uvresult and
	 * reports through ResultActivity.finishCallback; internalerror and fingerLock are always false
	 * on this path.
	 */
	public static void finishWithResult(UserLocalVerificationActivity activity) {

		if (activity.keypad != null) {
			activity.keypad.finalVKeypad();
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		bundle.putByteArray("Key_Extra_Data", activity.buildRetryExtras());
		bundle.putBoolean("notMatchPW", activity.notMatchPassword);	//비밀번호 불일치
		bundle.putBoolean("notRegiFinger", activity.notRegisteredFinger);	//지문 미등록
		
		bundle.putBoolean("notMatchFinger", activity.notMatchFinger);	//지문 불일치
		
		bundle.putBoolean("mNotRegistAuth", activity.notRegisteredAuth);	//단말에 등록된 인증이 없음
		
		bundle.putBoolean("usercancel", activity.userCancelled);	//사용자 취소
		
		bundle.putBoolean("internalerror", false);

		bundle.putBoolean("selectrereg", activity.reRegSelected);		//재등록 선택
		
		bundle.putBoolean("fingerChange", activity.fingerChanged);	//지문변경
		
		bundle.putBoolean("maxLockOver", activity.maxLockOver);
		
		bundle.putBoolean("ignoreMaxLockCountSet", activity.ignoreMaxLockCountSet);
		
		bundle.putBoolean("fingerLock", false);
		
		intent.putExtra("bundle_uvresult", bundle);

		// Always RESULT_OK; failure, cancel and lock states travel only as flags in the bundle.
		ResultActivity.finishCallback.onActivityResult(ResultActivity.requestCode, RESULT_OK, intent);
		activity.finish();
		activity.overridePendingTransition(0, 0);
	
	}

	public static void startVerify(UserLocalVerificationActivity activity) {
		activity.startVerifyProcess();
	}

	public static boolean isHideBack(UserLocalVerificationActivity activity) {
		return activity.hideBack;
	}

	public static void closeKeypad(UserLocalVerificationActivity activity) {
		activity.closeKeypadIfOpen();
	}

	public static VKeypadWrapper getKeypad(UserLocalVerificationActivity activity) {
		return activity.keypad;
	}

	public static EditText getPasscodeInput(UserLocalVerificationActivity activity) {
		return activity.passcodeInput;
	}
	
	/*================================================================
	 * External Methods (로컬 인증 Client 연동을 위한 public method)
	 *================================================================ */
	
	/**
	 * 진행 중인 트랜잭션을 종료하고 Local User인증 처리를 중지한다.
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
	
	/**
	 * AuthWrapper
	 */
	private static ShowAuthViewCallback showAuthViewCallback ;
	/**
	 * Only wrappers created after this call receive the callback, since startVerifyProcess copies
	 * it when it builds the wrapper.
	 */
	public static void setShowAuthViewCallback(ShowAuthViewCallback _sa) {
		showAuthViewCallback  = _sa;
	}
	
	/*================================================================
	 * Override Methods
	 *================================================================ */
	public UserLocalVerificationActivity() {
		super();
	}
	
	public void ShowDialog(Activity activity, String title, String msg) {
		ShowDialog(activity, title, msg, (short) 0);
	}
	
	/**
	 * The dialog cannot be cancelled and is committed allowing state loss; if the fragment
	 * transaction still throws IllegalStateException, AlertDialogShower retries after 200 ms. The
	 * error code is handed to dialogListener with the dialog.
	 */
	public void ShowDialog(Activity activity, String title, String msg, short error) 
	{
		
		
		AlertDialogFragment alertDialog = new AlertDialogFragment(title, msg, error, dialogListener);
		alertDialog.setCancelable(false);
		
		try {
			
			(getFragmentManager().beginTransaction()).add(alertDialog, "Auth_LocalAlert").commitAllowingStateLoss();

		} catch (IllegalStateException e) {
			new Handler().postDelayed(new AlertDialogShower(this, alertDialog), 200);
		}

	}

	/**
	 * For example, 75 dp on a display with density 2.0 gives 150 px.
	 */
	public float dpToPixel(float sizeInDp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, metrics);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only the keypad request is handled here; other request codes just go to the superclass.
		if (requestCode == requestCode2) {
			if (resultCode == RESULT_OK) {
				keypadListener.onClickViewBtn(105);				
			} else {
				onClickCancel(null);
			}
		}
	}
	
	/**
	 * Does not call super, so Back never finishes the activity; it only closes the keypad, and
	 * leaving goes through onClickCancel or a result path.
	 */
	@Override
	public void onBackPressed() {
		closeKeypadIfOpen();
	}

	@Override
	public void onClick(View v) {
		
		//인증시작 아이콘 클릭시
		if (v.getId() == AuthenticatorHelper.getIdRes(this, "imAuthIcon")) {
			closeKeypadIfOpen();
			startVerifyProcess();
			return;
		}
		
		//패스코드 입력 editText 클릭시
		if (v.getId() == AuthenticatorHelper.getIdRes(this, "etxt_auv_passcode")) {
			showKeypad();
			return;
		}
	}
	
	/**
	 * (취소버튼 클릭) 메인 Activity로 결과값을 반환한다.
	 * @param v
	 */
	public void onClickCancel(View v) {
		
		if (keypad != null) {
			keypad.finalVKeypad();
		}
		
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putByteArray("Key_Extra_Data", buildRetryExtras());
		bundle.putBoolean("usercancel", true);

		intent.putExtra("bundle_uvresult", bundle);
		
		ResultActivity.finishCallback.onActivityResult(ResultActivity.requestCode, RESULT_OK, intent);
		finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * (확인 버튼 클릭) 키패드 데이터를 처리한다.
	 * @param v
	 */
	public void onClickConfirm(View v) {
		
		closeKeypadIfOpen();

		byte[] username = null;
		
		try {
			byte[] encusername = keypad.getEncryptData();
			
			if (encusername != null) {
				username = keypad.getDecryptData(encusername);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			String alertTitle = getString(AuthenticatorHelper.getStringRes(this, "AlertTitle"));
			String dialogMessage = ErrorMessages.keypadEncryptionErrorMessage;
			ShowDialog(
					UserLocalVerificationActivity.this, 
					alertTitle, 
					dialogMessage);
			// Returning here keeps the activity open so the user can enter the password again.
			return;
		}
		
		if (username != null) {
			if (opType == 0) {
				
				
				short result = certInfo.verfiySignPriKey(username);
				
				if (result != 0) {
					handleAuthError(result);
					return;
				}
				
				startVerifyProcess();
				// The password is cleared after startVerifyProcess, since that call does not use
				// it.
				for (int i = 0; i < username.length; i++) {
					username[i] = 0;
				}
				return;
			}
			
			setUVToken(username);
		} else {
			//user name이 null인 경우
			if (hideBack) { //백버튼 숨김상태 + 비밀번호 없이(건너뜀)
				String title = getString(AuthenticatorHelper.getStringRes(this, "AlertTitle"));
				String message = ErrorMessages.passwordNotEnteredMessageEn;
				if (korean) {
					message = ErrorMessages.passwordNotEnteredMessage;
				}
				
				ShowDialog(UserLocalVerificationActivity.this, title, message, (short) 1003);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		if (keypad != null) {
			keypad.setConfigurationScreen(newConfig);
			adjustScrollHeight(keypad.isKeypadOpen());
		}
		
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * UI 구성 및 인증 Wrapper 초기화 작업을 수행한다. 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		opType = getIntent().getIntExtra("opType", 1);
		requestBundle = getIntent().getBundleExtra("reqBundle");
		fingerAlias = getIntent().getStringExtra("fingerAlias");
		
		if (getResources().getConfiguration().locale.getLanguage().equals(Locale.KOREAN.getLanguage())) {
			korean = true;
		}
		
		try {
			
			FidoLog.debug(tag,">>>K-FIDO 형태");

			cmdTlv = requestBundle.getByteArray("cmdTLV");
			certInfo = new KCertInfo(this);

			/*================================================================
			 * 로컬인증에 대한 설정값을 불러온다.
			 *================================================================ */
			byte[] verifyOptions = (opType == 0) 
										? RegisterHandler.localOption 
										: AuthenticationHandler.localOption;
			
			int verifyType = (opType == 0)
									? RegisterHandler.userVerification
									: AuthenticationHandler.userVerification;
			
			this.verifyType = verifyType;
			
			
			//초기 인증속성을 참조하여 초기 설정값
			if (verifyOptions != null) {
				Object verifyOpts = ConvertObject.ByteArrayToObject(verifyOptions);
				
				if (verifyOpts != null) {
					Hashtable<String, Object> options = (Hashtable<String, Object>) verifyOpts;
					maxFingerTries = (Integer) options.get("ReqAuth_MAXTryLocal");
					fingerRetryCount = (Integer) options.get("ReqAuth_RetryLocal");

					// A stored count at or above its limit starts over at 0, so handleAuthError's
					// equality test against the limit can still be reached.
					if (fingerRetryCount >= maxFingerTries) {
						fingerRetryCount = 0;
					}
					
					maxCertTries = (Integer) options.get("ReqAuth_MAXTryCertLocal");
					certRetryCount = (Integer) options.get("ReqAuth_RetryCertLocal");
					
					if (certRetryCount >= maxCertTries) {
						certRetryCount = 0;
					}
					
					hideBack = (Boolean) options.get("ReqAuth_HideBackLocal");
					
					if (opType == 1) {
						// The disable-certificate-check option is read only for authentication
						// requests.
						disableVerifyCert = (Boolean) options.get("ReqAuth_DisalbeVerifyCert");
					}
					
					fullScreenType = (Integer) options.get("ReqAuth_LocalFullScreen");
					
					if (options.get("ReqAuth_CheckBioState") != null) {
						checkBioState = (Boolean) options.get("ReqAuth_CheckBioState");
					}
				}
			}

			/*================================================================
			 * 인증서 로드
			 *================================================================ */
			if (opType == 0) {
				KCertificateCmd kCertificate = loadRegCertCmd();
				
				// A null command leaves certReady false without a dialog.
				if (kCertificate != null) {
					
					// 등록을 위한 인증서 초기화를 한다.
					short result = certInfo.parseKCertInfo(kCertificate);
					
					// parseKCertInfo result 1001 shows the certificate-not-found message and 9999
					// the invalid-certificate message; any other value marks the certificate
					// ready.
					if (result == 1001) {
						// 인증서 필요
						String title = getString(AuthenticatorHelper.getStringRes(this, "AlertTitle"));
						String message = ErrorMessages.certificateNotInFolderMessageEn;
						if (korean) {
							message = ErrorMessages.certificateNotFoundMessage;
						}
						
						ShowDialog(UserLocalVerificationActivity.this, title, message);
					} else if (result == 9999){
						String title = getString(AuthenticatorHelper.getStringRes(this, "AlertTitle"));
						String message = ErrorMessages.invalidCertificateMessageEn;
						if (korean) {
							message = ErrorMessages.invalidCertificateMessage;
						}
						
						ShowDialog(UserLocalVerificationActivity.this, title, message);
					} else {
						certReady = true;
					}
				}

			} else {

				Auth_Sign signer = new Auth_Sign();
				
				Bundle kcertBundle = signer.preAuthProcess(this, cmdTlv);
				
				byte[] cmd = kcertBundle.getByteArray("regKey_KCertCMD");
				
				// Authentication treats the certificate as ready whenever the pre-auth bundle
				// carries a certificate command.
				if (cmd != null) {
					certReady = true;
					certInfo.setAuth_SignCert(cmd);
				}
			}
			
			// 인증서 처리 완료 후 입력 화면을 구성한다.
			setContentView(AuthenticatorHelper.getLayoutRes(this, "auth_activity_user_verification"));

			// 키패드 설정 preference 처리
			SharedPreferences vkSetting = getSharedPreferences("DS_Keypad", MODE_PRIVATE);
			SharedPreferences.Editor editor = vkSetting.edit();
			int keyOption1 = vkSetting.getInt("keyOption1", 201);
			
			// A missing keyOption1 reads as 201, so the first run, like a stored 201, writes 200
			// before the keypad is created.
			if (keyOption1 == 201) {
				editor.putInt("keyOption1", 200);
				editor.commit();
			}
			
			keypad = new VKeypadWrapper(this, hideBack, keypadListener);
			
			try {
				// Initialisation failure shows the no-keypad message but setup continues, so the
				// rest of the screen is still built.
				keypad.initVKeypad("WfR2tx8LxrycSs2GTawKXhcWCZnmcfO/1S5Kl380BNq+6Ngu7jiTQ/YMf9YykUSQkQ1mXLJrqrVausUQtg5CfzlwpR5LlBiQzxqUddTLLppNthDD18NktDf6c3vTWssTRABzdqAhQhfxFJt+huZrvWBa6oMDERgmQP9DAnN+Zik7OT0n9CpuCJR5vXKq/aiR6JLyc1NV5wHt2enJOj7k+HCTehGcZdA3NDynPAchtbVCabJOULH58a5gBIkbJxc5SWPCnF2FKWQs09w4nz4GVmjLUquTIkXARfl4OsNTwwS4EP/pLC45wdBoECd9PufBdOgfkjTFwfC+vEq+acsf/Q==");
			} catch (Exception e) {
				FidoLog.debug(tag, " start keypad error : " + e.getMessage());
				String title = getString(AuthenticatorHelper.getStringRes(this, "AlertTitle"));
				String message = ErrorMessages.noVirtualKeypadSetMessageEn;
				if (korean) {
					message = ErrorMessages.noVirtualKeypadMessage;
				}				
				
				ShowDialog(UserLocalVerificationActivity.this, title, message);
			}
			
			//인증사용자 입력 editText클릭
			passcodeInput = (EditText) findViewById(AuthenticatorHelper.getIdRes(this, "etxt_auv_passcode"));
			// Input type 0 and no focus keep the system keyboard from appearing; text reaches the
			// app only through the keypad.
			passcodeInput.setInputType(0);
			passcodeInput.setFocusable(false);
			passcodeInput.setOnClickListener(this);
		
			//입력 영역
			editLayout = (LinearLayout) findViewById(AuthenticatorHelper.getIdRes(this, "editLayout"));
			
			// 인증서 정보영역
			certDnView = (TextView) findViewById(AuthenticatorHelper.getIdRes(this, "certDN"));
			certTypeView = (TextView) findViewById(AuthenticatorHelper.getIdRes(this, "certType"));
			issuerDnView = (TextView) findViewById(AuthenticatorHelper.getIdRes(this, "issuerDN"));
			expireDateView = (TextView) findViewById(AuthenticatorHelper.getIdRes(this, "expireDate"));
			
			// 인증 이미지
			authIcon = (ImageView) findViewById(AuthenticatorHelper.getIdRes(this, "imAuthIcon"));
			authIcon.setOnClickListener(this);
			
			showCertInfo(certInfo.getSignCert());

			// With hideBack the whole layout is made invisible, which is why adjustScrollHeight
			// does nothing in that mode.
			if (hideBack) {
				RelativeLayout allView = (RelativeLayout) findViewById(AuthenticatorHelper.getIdRes(this, "LocalVerif_Layout"));
				allView.setVisibility(View.INVISIBLE);
			}
			

			// Stored in the static fields so onStopLocalVerify can end their transactions.
			asmDbHelper = ASMDBHelper.getInstance(this);
			authDbHelper = AuthDBHelper.getInstance(this);
			
			//한국어 여부 (다국어영문/한국어 돌려주기 위해서)
			if (getResources().getConfiguration().locale.getLanguage().equals(Locale.KOREAN.getLanguage())) {
				korean = true;
			}
			
			// Authentication starts wrapper verification at once; registration first needs the
			// certificate password from the keypad, and onClickConfirm starts the wrapper
			// afterwards.
			if (opType != 0) {
				startVerifyProcess();
			}
			else {
				showKeypad();
			}
			
		} catch (Exception e) {
			
			//alert 사용
			String body ="An error has occurred in the local authentication device.\nplease check it again.(1 "+e.getMessage()+")";
			if (korean) {
				body = "로컬인증장치에 오류가 발생하였습니다.\n확인 후 다시 이용해 주세요.("+e.getMessage()+")";
			}
			
			ShowDialog(UserLocalVerificationActivity.this
					, getString(AuthenticatorHelper.getStringRes(UserLocalVerificationActivity.this, "AlertTitle"))
					, body );
		}
	}
	

	@Override
	public void onResume() {
		overridePendingTransition(0, 0);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The wrapper is cleared only when this instance created it, and ownWrapper is always
		// dropped.
		if (authWrapper != null && authWrapper == ownWrapper) {
			authWrapper = null;
		}
		ownWrapper = null;
		super.onDestroy();
	}
	

	/*================================================================
	 * public Methods
	 *================================================================ */

	/**
	 * User 인증처리 후 결과를 메인 Activity로 반환하고 Activity를 종료한다.
	 */
	public void setUVToken(byte[] empin) {
		
		byte[] resp = null;
		try {
			resp = processAuthData(empin);
		} catch (Exception e) {
			e.printStackTrace();
			
			if ("INVALID_BIO_VERIFY".equalsIgnoreCase(e.getMessage())) {
				handleAuthError((short) 1004);
				return;
			} else if ("INVALID_PW_VERIFY".equalsIgnoreCase(e.getMessage())) {
				handleAuthError((short) 1003);
				return;
			}
			else if (e.getMessage() != null && e.getMessage().contains("CAN NOT FIND Attestation FullKey")) {
				ShowDialog(this
						, getString(AuthenticatorHelper.getStringRes(UserLocalVerificationActivity.this, "AlertTitle"))
						, "Attestation FullKey를 찾을 수 없습니다.");
				return;
			} else {
				String title = getString(AuthenticatorHelper.getStringRes(this, "AlertTitle"));
				String message = ErrorMessages.unknownErrorMessageEn;
				
				if (korean) {
					message = ErrorMessages.unknownErrorMessage;
				}

				ShowDialog(this, title, message);
				return;
			}
		}

		byte[] uvKey = null;
		
		if (opType == 0) {

			uvKey = AuthResponseBuilder.build(this);
		} else {

			Auth_Sign signer = new Auth_Sign();
			byte[] reqUVToken = signer.getReqUVToken(this, cmdTlv);
			uvKey = AuthResponseBuilder.build(this, reqUVToken);
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		if (uvKey == null) {

			bundle.putBoolean("usercancel", false);
			bundle.putBoolean("internalerror", true);

			Toast.makeText(this, "인증장치 내부 에러가 발생하였습니다.", Toast.LENGTH_SHORT).show();
		} else {
			
			// Only bytes 1 and 2 are compared, so any three-byte response whose last two bytes
			// match emptyRespTlv sets the attestation key flag.
			if (resp != null && resp.length == 3) {
				if (resp[1] == emptyRespTlv[1] &&
					resp[2] == emptyRespTlv[2]) {
					bundle.putBoolean("Key_AttestationKey", true);
				}
			}

			bundle.putBoolean("usercancel", false);
			bundle.putBoolean("internalerror", false);
			bundle.putBoolean("userverification", true);
			
			// clean retry info in order to local verify
			fingerRetryCount = 0;
			certRetryCount = 0;
			
			bundle.putByteArray("uvtoken", uvKey);
			
			bundle.putByteArray("bundle_respTLV", resp);
			
			if(userRandom !=null) {
				bundle.putByteArray("userRandom", userRandom);
			}

		}
		
		if (keypad != null) {
			keypad.finalVKeypad();
			keypad = null;
		}
		
		bundle.putByteArray("Key_Extra_Data", buildRetryExtras());
		intent.putExtra("bundle_uvresult", bundle);
		FidoLog.debug(tag,  "[UserLocalVerificationActivity] 종료 ! 콜백 보냄 ");
		ResultActivity.finishCallback.onActivityResult(ResultActivity.requestCode, RESULT_OK, intent);
		finish();
		overridePendingTransition(0, 0);
	}
}
