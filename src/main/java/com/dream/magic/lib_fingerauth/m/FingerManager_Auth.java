/*
 * Checks whether the device can use fingerprint authentication and opens a FingerScanFragment
 * dialog to register or verify a fingerprint, reporting through the supplied FingerPrintCallBack.
 * getFingerState must run first, because it is the only method here that sets hardwareDetected,
 * and registerFingerScan and verifyFinger just return false until it has. When setFingerStateCheck
 * turned the check on, verifyFinger first initialises an AES/CBC/PKCS7 cipher with the Android
 * keystore key under the given alias. A permanently invalidated key then sends message 25 to a
 * FingerAuthHandler instead of showing the dialog. The static cipher, aliasFound and pendingAlias
 * carry this state to checkChangeFingerStateOreo.
 */
package com.dream.magic.lib_fingerauth.m;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.dream.magic.lib_fingerauth.FingerAuthHandler;
import com.dream.magic.lib_fingerauth.FingerPrintCallBack;
import com.dream.magic.lib_fingerauth.FingerScanFragment;
import com.dream.magic.lib_fingerauth.util.CommonUtil;
import com.dream.magic.lib_fingerauth.util.CustomUiStore;
import com.dream.magic.lib_fingerauth.util.FingerLog;
import com.dream.magic.lib_fingerauth.util.FingerResult;
import com.dream.magic.lib_fingerauth.util.ResourceUtil;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Hashtable;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 지문 검증 모듈
 */
public class FingerManager_Auth {

    /**
     * Cast to Activity when a dialog is shown, so it must be an Activity before registerFingerScan
     * or verifyFinger is called.
     */
    private Context context = null;
    private FingerPrintCallBack callBack = null;
    /**
     * Stays false until getFingerState finds fingerprint hardware, and nothing sets it back to
     * false.
     */
    private boolean hardwareDetected = false;
    private FingerScanFragment dialog = null;
    /**
     * Only setFullScreen(1) changes this, so once on it stays on for this instance.
     */
    private boolean fullScreen = false;
    /**
     * Keystore alias checked by isKeyInvalidated; null until setFingerStateCheck is called.
     */
    private String fingerAlias = null;
    private boolean stateCheck = false;
    /**
     * Static and starts true, so checkChangeFingerStateOreo only generates a key after an
     * isKeyInvalidated call on any instance found the alias missing.
     */
    private static boolean aliasFound = true;
    /**
     * Created once and reused across instances; isKeyInvalidated re-initialises it with the
     * current alias's key each time it finds that key.
     */
    public static Cipher sFingerAliasCipher;
    /**
     * Alias found missing by isKeyInvalidated, left for checkChangeFingerStateOreo to create a key
     * under and then clear.
     */
    private static String pendingAlias;

    public FingerManager_Auth(Context mContext, FingerPrintCallBack pCallBack) {
        this.context = mContext;
        this.callBack = pCallBack;
        // Clearing the static here means a new manager never creates a key for an alias that an
        // earlier instance recorded.
        pendingAlias = null;
    }

    /**
     * Returns true only when cipher init throws KeyPermanentlyInvalidatedException; a missing
     * alias or any other failure returns false.
     */
    private boolean isKeyInvalidated() {
        boolean ret = false;

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore has to be loaded, with a null parameter, before aliases and keys
            // can be read.
            keyStore.load(null);

            if (keyStore.containsAlias(fingerAlias)) {
                aliasFound = true;
                SecretKey secretKey = (SecretKey) keyStore.getKey(fingerAlias, null);

                if (null == sFingerAliasCipher) {
                    sFingerAliasCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                }

                // For a key that requires user authentication, Android throws
                // KeyPermanentlyInvalidatedException here once the enrolled fingerprints have
                // changed.
                sFingerAliasCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            } else {
                aliasFound = false;
                // Recorded so checkChangeFingerStateOreo can create a key under this alias later.
                pendingAlias = fingerAlias;
            }
        } catch (KeyPermanentlyInvalidatedException e) {
            return true;
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Acts only on API 26 and 27. It returns true only when doFinal on the cached cipher throws
     * BadPaddingException or IllegalBlockSizeException. With no cipher and an alias recorded as
     * missing, it generates the key and returns false.
     */
    public static boolean checkChangeFingerStateOreo() {
        boolean changedState = false;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // A failing doFinal means the key no longer matches the enrolled fingerprints
            if (sFingerAliasCipher != null) {
                try {
                    sFingerAliasCipher.doFinal("alias".getBytes());
                } catch (BadPaddingException | IllegalBlockSizeException e) {
                    changedState = true;
                } catch (Exception ee) {
                }
            } else if (!aliasFound && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A null or empty pending alias creates nothing.
                if (pendingAlias != null && !pendingAlias.equalsIgnoreCase("")) {

                    try {
                        KeyStore ks = null;
                        ks = KeyStore.getInstance("AndroidKeyStore");
                        ks.load(null);

                        KeyGenerator keyGenerator = KeyGenerator.getInstance(
                                KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

                        // Uses the same AES, CBC and PKCS7 settings as the cipher in
                        // isKeyInvalidated, so a later call there can initialise the cipher with
                        // this key.
                        keyGenerator.init(
                                new KeyGenParameterSpec.Builder(pendingAlias,
                                        KeyProperties.PURPOSE_ENCRYPT
                                                | KeyProperties.PURPOSE_DECRYPT)
                                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                        .setUserAuthenticationRequired(true)
                                        .setEncryptionPaddings(
                                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                        .build());

                        keyGenerator.generateKey();
                    } catch (KeyStoreException | NoSuchProviderException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException | CertificateException | IOException e) {
                        e.printStackTrace();
                    } catch (InvalidAlgorithmParameterException e) {

                        e.printStackTrace();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    } finally {
                        // Cleared even when generation fails, so each recorded alias gets at most
                        // one attempt.
                        pendingAlias = null;
                    }
                }
            }
        }
        return changedState;
    }

    /**
     * 디바이스의 지문 인식 지원여부와 등록된 지문 현황을 조사한다.
     *
     * @return Integer STATE_UNABLE_DEVICE : 지문 인증을 사용할수 없는 상태
     * STATE_NOT_REGI_FINGER : 지문이 등록이 되어있지 않은 상태
     * STATE_ABLE : 지문 인증이 가능한 상태
     */
    public int getFingerState() {
        // Stays STATE_UNABLE_DEVICE (100) below API 23 or when no hardware is found. For example,
        // hardware with no enrolled fingerprint gives STATE_NOT_REGI_FINGER (101).
        int ret = FingerResult.STATE_UNABLE_DEVICE;

        // FingerprintManager first exists at API 23, the M level.
        if (CommonUtil.isAboveTargetApiVersion(Build.VERSION_CODES.M)) {
            try {
                // 지문 관련 매니저 클래스 획득
                FingerprintManager fpManager = context.getSystemService(FingerprintManager.class);

                // 지문인식이 지원되는 시스템일 경우.
                if (fpManager.isHardwareDetected()) {
                    // This side effect is what allows registerFingerScan and verifyFinger to show
                    // a dialog.
                    hardwareDetected = true;
                    ret = FingerResult.STATE_ABLE;
                    // 지문 등록이 되어있지 않은 경우
                    if (!fpManager.hasEnrolledFingerprints()) {
                        ret = FingerResult.STATE_NOT_REGI_FINGER;
                    }
                }
            } catch (Exception e) {
                // Any exception from the service lookup or its queries reports the device as
                // unable.
                ret = FingerResult.STATE_UNABLE_DEVICE;
            }
        }

        return ret;
    }

    /**
     * 열려있는 지문 다이얼로그를 닫는다.
     */
    public void onStopVerifyFinger() {
        // No dialog exists before the first registration or verification, and only a visible one
        // is closed.
        if (dialog != null) {
            if (dialog.isVisible()) {
                dialog.closeDialog();
            }
        }
    }

    /**
     * 다이얼로그를 이용하여 지문 등록 및 인증 요청
     *
     * @return boolean 지문 등록 & 인증이 가능한 상태면 true, 아니면 false
     */
    public boolean registerFingerScan() {
        // Returns false without a dialog when getFingerState has not found hardware; enrolment
        // state is not checked here.
        if (hardwareDetected) {
            dialog = new FingerScanFragment();
            dialog.setUp(dialog.registerMode, callBack, fullScreen);
            dialog.show(((Activity) context).getFragmentManager(), "myFragment");
        }
        return hardwareDetected;
    }

    /**
     * @param pFlag   : 등록된 지문에 변경사항이 있는지 체크 플레그
     * @param pAlias: 지문 등록확인 용 Key
     */
    public void setFingerStateCheck(boolean pFlag, String pAlias) {
        // Takes effect on the next verifyFinger call.
        fingerAlias = pAlias;
        stateCheck = pFlag;
    }

    /**
     * 다이얼로그 FullSecreen 모드로 사용여부 설정(명시적으로 값 변경이 없을시 기본값은 False)
     */
    public void setFullScreen(int pMode) {
        // Any value other than 1 leaves the current setting unchanged, so full screen cannot be
        // turned off again.
        if (pMode == 1) {
            fullScreen = true;
        }
    }

    /**
     * 지문 다이얼로그에서 사용되는 UI속성을 결정한다.(세팅값이 없을시 기본값으로 구현 되도록 한다)
     */
    public void setUICustomValue(Hashtable pValue) {
        // Replaces the table held by the process-wide CustomUiStore, so it affects every dialog
        // that reads from that store afterwards.
        CustomUiStore.getInstance().setValues(pValue);
    }

    /**
     * 지문 인증 다이얼로그를 띄운다. (Fullscreen 모드 및 사용자 정의 테마 지원)
     */

    public boolean verifyFinger() {

        FingerLog.log(this.getClass().getSimpleName(), " verifyFinger call ");

        if (hardwareDetected) {
            // isKeyInvalidated runs only when the state check is on, so the keystore is not
            // touched otherwise.
            if (stateCheck && isKeyInvalidated()) {
                FingerAuthHandler handler = new FingerAuthHandler(context, null, callBack);
                // Sends message 25 instead of showing the dialog, and still returns true because
                // hardware was found.
                handler.sendEmptyMessage(25);
                return hardwareDetected;
            }
            dialog = new FingerScanFragment();
            dialog.setUp(dialog.verifyMode, callBack, fullScreen);
            if (fullScreen) {
                int resourceId = ResourceUtil.getStyleId(context, "Authenticator.Full.Style");
                // getIdentifier returns 0 when the host app defines no such style, so the Holo
                // Light theme is used instead.
                if (resourceId == 0) {
                    resourceId = android.R.style.Theme_Holo_Light;
                }
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, resourceId);
            }
            // Passes the flag on so the dialog can apply the state check itself.
            dialog.setStateCheck(stateCheck);
            dialog.show(((Activity) context).getFragmentManager(), "myFragment");
        }

        return hardwareDetected;
    }
}
