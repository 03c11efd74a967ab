/*
 * Public entry point that keeps keypad settings, runs license setup once through the shared
 * KeypadManager and opens a keypad. In full mode that is a full-screen character or number
 * activity that gets the settings as intent extras. Otherwise it is the character keypad or one of
 * four half-mode number layouts picked by the layout flags. keypadType records the family last
 * opened in half mode, and getEncryptData, closeKeypad, isKeyboardOpen and configurationChanged
 * dispatch on it and on those flags, so the flags should stay unchanged between opening and
 * closing. Call initializeMagicVKeypad before any start method; finalizeMagicVKeypad releases the
 * engine and resets settings so the next initialize repeats setup.
 */
package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

public class MagicVKeypad {

    private static final String TAG = "MagicVKeypad";
    private final String sdkVersion = "1.3.0";

    private Context context = null;

    /**
     * The five keypad implementations are built once in the constructor and reused by every start
     * call. Which one a later call reaches depends on keypadType and the layout flags.
     */
    private DefaultKeypad defaultKeypad = null;
    private VirtualKeypadController charKeypad = null;
    private KeypadController2 numWidgetKeypad = null;
    private MagicVKeypadController2 translucentKeypad = null;
    private MagicVKeypadController fourLineKeypad = null;

    /**
     * Static, so every instance shares one engine; each constructor reassigns it from
     * KeypadManager.getInstance().
     */
    private static KeypadManager cryptoEngine = null;
    /**
     * Static and public: every start method overwrites it with its callback, so the last keypad
     * started on any instance owns it.
     */
    public static MagicVKeypadOnClickInterface magicVKeypadCallback = null;

    private MagicVKeypadOnClickInterface callback;
    private MagicVKeypadResult result;

    /**
     * Set to the view passed to the two-argument startNumKeypad, and back to null by the other
     * start methods. It is handed to the chosen layout's init.
     */
    private View anchorView = null;

    /**
     * 120 is both the default and the upper bound that setMaxLength enforces.
     */
    public int maxLength = 120;
    public int masking = -1;
    public boolean screenshot = false;
    public boolean useReplace = true;
    public boolean bIsFullMode = false;
    public boolean bUseToolbar = true;
    public boolean useNumWidget = false;
    public boolean useTranslucent = false;
    public boolean useFourLines = false;

    /**
     * -1 until setup has run. 0 means setup succeeded, and any other value marks the license as
     * failed.
     */
    private int licenseCode = -1;
    public String fieldName = null;

    /**
     * Stays 0 until a half-mode keypad is opened, and full-mode starts leave it unchanged. With 0,
     * isKeyboardOpen returns false and getEncryptData reads the character keypad.
     */
    private int keypadType;
    private String publicKey;

    public boolean portraitFixed = false;
    public boolean bIsMultiClick = false;
    public boolean bIsNumRight = false;

    public String logoTitle = null;
    public String subTitle = null;

    /**
     * True until setup has run after construction or after the last finalizeMagicVKeypad.
     */
    private Boolean firstInit = true;

    /**
     * Reaches setupKeyPad only if set before the first initializeMagicVKeypad; later changes are
     * not passed on until a finalize forces setup again.
     */
    private String nativeLibDir = null;

    private Intent intent = null;

    /**
     * Creates every keypad implementation up front, plus a no-op default callback. The
     * accessibility helper is registered later, by a successful initialize.
     */
    public MagicVKeypad() {
        this.callback = new NoOpClickListener(this);
        this.charKeypad = new VirtualKeypadController();
        this.defaultKeypad = new DefaultKeypad();
        this.numWidgetKeypad = new KeypadController2();
        this.translucentKeypad = new MagicVKeypadController2();
        this.fourLineKeypad = new MagicVKeypadController();
        this.cryptoEngine = KeypadManager.getInstance();
        this.result = new MagicVKeypadResult();
        this.accessibilityHelper = new HeadsetPlugReceiver();
    }

    /**
     * Restores defaults for length, screenshot, orientation, replace, full mode, multi-click,
     * field name, titles and speaker. Masking, the toolbar flag, the half-mode layout flags and
     * bIsNumRight keep their values.
     */
    private void InitSetting() {
        this.maxLength = 120;
        this.screenshot = false;
        this.portraitFixed = false;
        this.useReplace = true;
        this.bIsFullMode = false;
        this.bIsMultiClick = false;
        this.fieldName = null;
        this.logoTitle = null;
        this.subTitle = null;
        useSpeaker = false;
        KeypadManager.clearBytes(null);
        // Undoes the registration that a successful initializeMagicVKeypad performs.
        accessibilityHelper.unregister();
    }

    // Resets the speaker flag; the passed value is ignored.
    public static boolean clearUseSpeaker(MagicVKeypad keypad, boolean value) {
        keypad.useSpeaker = false;
        return false;
    }

    public String getVersion() {
        return sdkVersion;
    }

    public void setTitleText(String title) {
        this.logoTitle = title;
    }

    public void setSubTitleText(String text) {
        this.subTitle = text;
    }

    /**
     * Engine setup runs only on the first call after construction or finalize; later calls reuse
     * the stored licenseCode even with another pubKey, though publicKey is still replaced. A
     * non-zero code marks the shared license result as failed (1) and returns false. A code of 0
     * marks it successful (0), registers the accessibility helper and returns true.
     */
    public boolean initializeMagicVKeypad(Context context, String pubKey) {
        boolean inited = true;

        this.context = context;
        this.publicKey = pubKey;
        if (firstInit == true) {
            this.licenseCode = cryptoEngine.setupKeyPad(this.context, pubKey, nativeLibDir);
            firstInit = false;
        }

        if (this.licenseCode != 0) {
            result.isLicenseSuccess(false);
            inited = false;
        } else {
            result.isLicenseSuccess(true);
            accessibilityHelper.register(this.context);
        }

        return inited;
    }

    public void finalizeMagicVKeypad() {
        // publicKey is set by initializeMagicVKeypad, so release runs only after an initialize
        // with a non-null key.
        if (publicKey != null) {
            cryptoEngine.release();
        }
        publicKey = null;
        firstInit = true;

        InitSetting();
    }

    /**
     * Accepts 0 to 120; anything else, -1 included, becomes 120. So 200 and -5 both give 120,
     * while 0 stays 0.
     */
    public void setMaxLength(int length) {
        if (length >= 0 && length <= 120) {
            this.maxLength = length;
        } else {
            this.maxLength = 120;
        }
    }

    public void setMasking(int type) {
        this.masking = type;
    }

    public void setFullMode(Boolean mode) {
        this.bIsFullMode = mode;
    }

    public boolean isFullMode() {
        return this.bIsFullMode;
    }

    public void startCharKeypad(final MagicVKeypadOnClickInterface callback) {
        this.magicVKeypadCallback = callback;

        // The callback gets the shared result before the license check. A client that never
        // initialized therefore sees license result -1, and the method returns without opening
        // anything.
        callback.onMagicVKeypadClick(result);
        anchorView = null;

        if (result.getLicenseResult() != 0)
            return;

        // Full mode casts the context to Activity, so initialize must have been given an Activity.
        // Unlike the number activity, useReplace is not passed.
        if (this.bIsFullMode) {
            this.intent = new Intent(context, DSCharActivity.class);
            (this.intent).putExtra("fieldName",
                    fieldName);
            (this.intent).putExtra("masking", masking);
            (this.intent).putExtra("maxLength", maxLength);
            (this.intent).putExtra("screenshot", screenshot);
            (this.intent).putExtra("portraitFixed", portraitFixed);
            (this.intent).putExtra("logoTitle", logoTitle);
            (this.intent).putExtra("subTitle", subTitle);
            // Closes a half-mode keypad that is still open, chosen by the last keypadType.
            if (isKeyboardOpen()) {
                closeKeypad();
            }
            ((Activity) context).startActivity(this.intent);
        } else {
            keypadType = MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_PAD;
            // Only the default and number-widget layouts are checked before the character keypad
            // opens.
            if (this.defaultKeypad.isVisible()) {
                this.defaultKeypad.hide();
            } else if (this.numWidgetKeypad.isVisible()) {
                numWidgetKeypad.hide();
            }

            this.charKeypad.show(this.context, callback, this.fieldName, this.masking, this.maxLength, this.bUseToolbar);
            this.charKeypad.showKeypad();
        }
    }

    /**
     * Same flow as startCharKeypad but for numbers. The anchor is cleared, so the chosen layout
     * gets a null view.
     */
    public void startNumKeypad(final MagicVKeypadOnClickInterface callback) {
        this.magicVKeypadCallback = callback;
        callback.onMagicVKeypadClick(result);

        anchorView = null;

        if (result.getLicenseResult() != 0)
            return;

        if (this.bIsFullMode) {
            this.intent = new Intent(this.context, DSNumActivity.class);

            (this.intent).putExtra("fieldName",
                    fieldName);
            (this.intent).putExtra("masking", masking);
            (this.intent).putExtra("maxLength", maxLength);
            (this.intent).putExtra("screenshot", screenshot);
            (this.intent).putExtra("useReplace", useReplace);
            (this.intent).putExtra("portraitFixed", portraitFixed);
            (this.intent).putExtra("logoTitle", logoTitle);
            (this.intent).putExtra("subTitle", subTitle);
            if (isKeyboardOpen()) {
                closeKeypad();
            }
            ((Activity)context).startActivity(this.intent);
        } else {
            keypadType = MagicVKeypadType.MAGICVKEYPAD_TYPE_NUM_PAD;
            if (this.charKeypad.isEnabled()) {
                charKeypad.hideKeypad();
            }

            // The flags are tested in this order, so if several were set directly through the
            // public fields the number widget wins, then translucent, then four lines.
            // setHalfNumType keeps at most one of them true.
            if (useNumWidget) {
                numWidgetKeypad.init(this.context, callback, this.fieldName, this.maxLength, bIsMultiClick, null);
                numWidgetKeypad.show();
            } else if (useTranslucent) {
                translucentKeypad.init(this.context, callback, this.fieldName, this.maxLength, bIsMultiClick, null);
                translucentKeypad.suspend();
            } else if (useFourLines) {
                fourLineKeypad.configure(this.context, callback, this.fieldName, this.maxLength, bIsMultiClick, useReplace, null);
                fourLineKeypad.start();
            } else {
                defaultKeypad.init(this.context, callback, this.fieldName, this.masking, this.maxLength, this.bUseToolbar, this.useReplace, this.bIsMultiClick, this.bIsNumRight, null);
                defaultKeypad.show();
            }
        }
    }

    /**
     * Identical to the one-argument overload, except that the given view is kept as anchorView and
     * passed to the chosen layout's init.
     */
    public void startNumKeypad(MagicVKeypadOnClickInterface callback, View view) {
        this.magicVKeypadCallback = callback;
        callback.onMagicVKeypadClick(result);

        this.anchorView = view;

        if (result.getLicenseResult() != 0)
            return;

        if (this.bIsFullMode) {
            this.intent = new Intent(this.context, DSNumActivity.class);

            (this.intent).putExtra("fieldName",
                    fieldName);
            (this.intent).putExtra("masking", masking);
            (this.intent).putExtra("maxLength", maxLength);
            (this.intent).putExtra("screenshot", screenshot);
            (this.intent).putExtra("useReplace", useReplace);
            (this.intent).putExtra("portraitFixed", portraitFixed);
            (this.intent).putExtra("logoTitle", logoTitle);
            (this.intent).putExtra("subTitle", subTitle);
            if (isKeyboardOpen()) {
                closeKeypad();
            }
            ((Activity)context).startActivity(this.intent);
        } else {
            keypadType = MagicVKeypadType.MAGICVKEYPAD_TYPE_NUM_PAD;
            if (this.charKeypad.isEnabled()) {
                charKeypad.hideKeypad();
            }

            if (useNumWidget) {
                numWidgetKeypad.init(this.context, callback, this.fieldName, this.maxLength, bIsMultiClick, this.anchorView);
                numWidgetKeypad.show();
            } else if (useTranslucent) {
                translucentKeypad.init(this.context, callback, this.fieldName, this.maxLength, bIsMultiClick, this.anchorView);
                translucentKeypad.suspend();
            } else if(useFourLines) {
                fourLineKeypad.configure(this.context, callback, this.fieldName, this.maxLength, bIsMultiClick, useReplace, this.anchorView);
                fourLineKeypad.start();
            } else {
                defaultKeypad.init(this.context, callback, this.fieldName, this.masking, this.maxLength, this.bUseToolbar, this.useReplace, this.bIsMultiClick, this.bIsNumRight, this.anchorView);
                defaultKeypad.show();
            }
        }
    }

    /**
     * Passes the bytes to the engine's encryptData and returns its output.
     */
    public byte[] getDecryptData(byte[] data) {
        return cryptoEngine.encryptData(data);
    }

    public byte[] getEncryptData() {
        // Any keypadType other than the number pad, including 0 before a half-mode start, reads
        // the character keypad.
        if (keypadType == MagicVKeypadType.MAGICVKEYPAD_TYPE_NUM_PAD) {
            if (useNumWidget)
                return numWidgetKeypad.getEncryptedData();
            else if (useTranslucent)
                return translucentKeypad.getEncryptedInput();
            else if (useFourLines)
                return fourLineKeypad.getE2EEncData();
            else
                return defaultKeypad.getEncryptedData();
        } else {
            return charKeypad.getEncryptData();
        }
    }

    /**
     * Hides the open half-mode keypad chosen by keypadType, then posts a reset runnable. With
     * keypadType 0 nothing is hidden, but the speaker flag is still reset and clearBytes still
     * runs.
     */
    public void closeKeypad() {
        if (this.keypadType == MagicVKeypadType.MAGICVKEYPAD_TYPE_NUM_PAD) {
            if (useNumWidget)
                numWidgetKeypad.hide();
            else if (useTranslucent)
                translucentKeypad.reset();
            else if(useFourLines)
                fourLineKeypad.stop();
            else
                defaultKeypad.hide();

            // A Handler on the main looper runs the runnable on the UI thread after the current
            // message, even if closeKeypad was called on another thread.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new KeypadInitRunnable(this));
        } else if (this.keypadType == MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_PAD) {
            this.charKeypad.hideKeypad();
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new KeypadLiteInitRunnable(this));
        }

        useSpeaker = false;
        KeypadManager.clearBytes(null);
    }

    public void configurationChanged(Configuration newConfig) {
        if (!bIsFullMode) {
            if (this.keypadType == MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_PAD) {
                this.charKeypad.onConfigurationChanged(newConfig);
            } else {
                // The widget and translucent layouts get no forwarding. The four-line layout, like
                // the default one, falls through to defaultKeypad.
                if(useNumWidget || useTranslucent)
                    return;

                this.defaultKeypad.onConfigurationChanged(newConfig);
            }
        }
    }

    public Boolean isKeyboardOpen() {
        if (this.keypadType == MagicVKeypadType.MAGICVKEYPAD_TYPE_NUM_PAD) {
            if (useNumWidget)
                return numWidgetKeypad.isVisible();
            else if (useTranslucent)
                return translucentKeypad.isRunning();
            else if (useFourLines)
                return fourLineKeypad.isActive();
            else
                return this.defaultKeypad.isVisible();
        } else if (this.keypadType == MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_PAD) {
            return this.charKeypad.isEnabled();
        } else {
            return false;
        }
    }

    /**
     * Reads the extra named by MagicVKeypadType.EXTRA_NAME_DUMMYDATA; data must not be null.
     */
    public String getDummyData(Intent data) {
        return data.getStringExtra("dummyData");
    }

    public void setFieldName(String name) {
        this.fieldName = name;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public void setScreenshot(boolean isAvailable) {
        this.screenshot = isAvailable;
    }

    public void setMultiClick(boolean isAvailable) {
        this.bIsMultiClick = isAvailable;
    }

    public void setPortraitFixed(boolean isFixed) {
        this.portraitFixed = isFixed;
    }

    public void setHalfModeToolbarHidden(boolean isHidden) {
        this.bUseToolbar = !isHidden;
    }

    /**
     * Values 0 to 3 match the MAGICVKEYPAD_TYPE_HALF_NUM constants and leave at most one layout
     * flag set (none for 0). Any other value changes nothing.
     */
    public void setHalfNumType(int type) {
        switch (type) {
            case 0:
                useNumWidget = false;
                useTranslucent = false;
                useFourLines = false;
                break;
            case 1:
                useNumWidget = true;
                useTranslucent = false;
                useFourLines = false;
                break;
            case 2:
                useNumWidget = false;
                useTranslucent = true;
                useFourLines = false;
                break;
            case 3:
                useNumWidget = false;
                useTranslucent = false;
                useFourLines = true;
                break;
        }
    }

    public void setNumUseReplace(Boolean isAvailable) {
        this.useReplace = isAvailable;
    }

    public void setNativeLibDir(String libDir) {
        this.nativeLibDir = libDir;
    }

    /**
     * Logs the key, decodes it from Base64, and hands the bytes and the RSA flag to the engine.
     * The declared checked exceptions reach the caller.
     */
    public void setPublickeyForE2E(String pubKey, boolean isRsa) throws NoSuchAlgorithmException, InvalidKeySpecException {
        VKeypadLogger.logDebug(TAG, "setPublickeyForE2E() publicKey : "
                + pubKey);

        byte[] pubKeyData = Base64Util.decodeBase64(pubKey);
        cryptoEngine.setPublicKeyForE2E(pubKeyData, isRsa);
    }

    /* FOR a11y */
    private HeadsetPlugReceiver accessibilityHelper = null;
    /**
     * Set by setUseSpeaker, and cleared to false by closeKeypad, InitSetting and clearUseSpeaker.
     */
    private boolean useSpeaker = false;

    /**
     * Passing true also sets the static skip-registration flag of HeadsetPlugReceiver, which lets
     * MagicVKeypadButton populate hover events without a headset. Passing false leaves that flag
     * as it was.
     */
    public void setUseSpeaker(boolean value) {
        this.useSpeaker = value;

        if(value)
            HeadsetPlugReceiver.setSkipRegistration(true);
    }
}
