/*
 * Drives an on-screen keypad inside a host activity, keeping each entered key only as an encrypted
 * 16-byte block. init reads configuration from an Intent into a fresh InputState and
 * TransKeyCipher, and showKeypad builds a KeypadView in the supplied FrameLayout and registers
 * this object as its listener. Key events come back through onKey and onDrawPopup. handleKeyInput
 * encrypts each accepted key and appends it to keypadState.cipherBytes, while cipherText gains one
 * random printable placeholder character. On completion or cancel, putCipherExtras packs hex
 * cipher data, MAC-prefixed and padded variants and the key into an Intent for the action
 * listener. init must run before any other public method, because keypadState and cipher stay null
 * until then.
 */
package com.quarira.transkey;

import app.quavifen.QuaviFenUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.SharedHelpers;

import com.quarira.transkey.support.DeviceStatusChecker;
import com.quarira.transkey.support.Logger2;
import com.quarira.transkey.support.CryptoUtil;
import com.quarira.transkey.pattern.zhanghai.StringDecoder;
import com.quarira.transkey.crypto.KeyDerivation;
import com.quarira.transkey.digest.HashAlgorithms;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Receives onKey and onDrawPopup from each KeypadView it creates, because showKeypadType passes
 * this object to setKeypadActionListener on every rebuilt view.
 */
@Deprecated
public class TransKeyWebCtrl implements IKeypadActionListener
{
    private static final String KEY_CTRL_TAG = "TransKeyCtrl";
    /**
     * Resource name that drawCipherKeys looks up for every masked character except the last one
     * when the input type is 1 to 4.
     */
    public static String inputPasswordResName = "transkey_input_password";
    public static String cursorResName = "transkey_cursor";
    /**
     * Resource-name prefixes indexed by character class in drawCipherKeys: 0 for lowercase, 1 for
     * uppercase, 2 for digits and codes 10 to 20, and 3 for the remaining codes.
     */
    public static String[] labelPrefixes = {
            StringDecoder.decode(""),
            PopupWindows.decode(""),
            StringDecoder.decode(""),
            PopupWindows.decode(""),
            StringDecoder.decode("")};
    /**
     * Static, so it is shared by every controller in the process. When true, the -5 key clears
     * input and advances currentIdx instead of finishing, and onKey finishes on its own once
     * inputLength reaches maxLength.
     */
    public static boolean autoFinish = false;

    private final String logTag = this.getClass().getSimpleName();
    public ITransKeyActionListener actionListener;
    public ITransKeyActionListenerEx actionListenerEx;
    public ITransKeyCallbackListener callbackListener;

    public int keypadMode;
    /**
     * Five flags that setAllFlags sets to true on each readIntentExtras call and on each
     * orientation change.
     */
    private boolean[] keyRandomFlags;
    private final String emptyValue = "";


    /**
     * Created with the no-argument constructor during field initialisation, so the constructor
     * must run on a thread that has a Looper, normally the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Replaced with a new instance on every readIntentExtras call, which discards any earlier
     * input. It is null until init, and almost every method dereferences it.
     */
    private InputState keypadState;
    /**
     * Current keypad; showKeypadType either replaces it with a new view or asks it to
     * reArrangeKey, depending on reArrange.
     */
    private KeypadView keypadView;
    private KeypadView[] keypadViews;

    /**
     * Stays 0 when no click sound was loaded, and playKeySound checks for 0 before playing.
     */
    private int clickSoundId;

    private LinearLayout.LayoutParams keyLayoutParams;

    private SoundPool soundPool;

    private Context context;
    public Resources resources;
    /**
     * Built in readIntentExtras from the mTK_cryptAlgorithm extra. It encrypts each key block,
     * decrypts blocks in drawCipherKeys and supplies the key used for every MAC.
     */
    private TransKeyCipher cipher;
    /**
     * Holds only the current keypad view, because showKeypadType removes all children before
     * adding it. Hidden on finish unless keepVisible is set.
     */
    private FrameLayout keypadContainer;
    /**
     * Input-event counter reported through actionListenerEx. It rises on each accepted key and on
     * autoFinish completion, falls in BackSpace, and is set directly by showKeypad(int, int).
     */
    private int currentIdx = 0;
    /**
     * Top of the window's visible frame. drawKeyImages subtracts it to turn the key's screen Y
     * position into a margin inside keypadLayout.
     */
    public int windowTop = 0;
    /**
     * Guards measureWindowTop so that windowTop is read only once per controller, on the first
     * popup.
     */
    public boolean topMeasured = false;
    /**
     * Popup background for keypad type 4. It is scaled vertically by numberHeight when not in
     * landscape.
     */
    private Drawable normalKeyDrawable;
    /**
     * Popup background for keys in column 0, aligned to the key's left edge.
     */
    private Drawable altKeyDrawable;
    /**
     * Popup background for keys in any column other than 0 and 10, centred on the key.
     */
    private Drawable specialKeyDrawable;
    public boolean useDefaultLayout = true;
    /**
     * Popup background for keys in column 10, aligned to the key's right edge; it also shifts the
     * label to the right.
     */
    private Drawable zeroKeyDrawable;
    public String naviImagePrefix = emptyValue;
    /**
     * Last resource name computed for a key, set by onDrawPopup, updateKeyName and drawCipherKeys.
     */
    public String currentKeyName = emptyValue;
    /**
     * Converts the margin extras from scaled density units to pixels in readIntentExtras.
     */
    private float scaledDensity;
    /**
     * Set to true by the -1 key, so the next showKeypadType keeps the existing view and calls
     * reArrangeKey instead of building a new one. showKeypadType always resets it to false.
     */
    public boolean reArrange = false;

    /**
     * Overlay that holds the key popup: a background button tagged 0 and a label button tagged 1.
     * Both are hidden by clearKeyViews rather than removed.
     */
    public RelativeLayout keypadLayout = null;
    /**
     * Shift lock state. While false with useShift enabled, the shifted keypad drops back to its
     * unshifted type after one key, in handleKeyInput.
     */
    public boolean shiftToggled = false;
    public Window window = null;
    /**
     * Reused for the max-length message, so repeated overflow presses update a single toast
     * instead of stacking new ones.
     */
    public Toast toast = null;

    private boolean useDefaultKeyLayout = true;
    private int keypadOffset = 0;
    private float density = 0f;
    public float scaleRate = 0f;
    public boolean useCustomMaxAlert = false;
    public boolean useCustomMinAlert = false;
    public String dialogTitle = "";
    /**
     * Added to the popup's top margin in drawKeyImages. When it is non-zero, popups are suppressed
     * entirely on keypad type 4.
     */
    private int heightOnKeypress = 0;
    public int hideTimerDelay = 2;
    public int editCharReduceRate = 0;
    /**
     * Read only in init, so it must be set before init to apply FLAG_SECURE to the host window.
     */
    public boolean useSecureFlag = false;
    /**
     * Enables the 300 ms slide animations, but only while keepVisible is false.
     */
    public boolean useAnimation = false;
    public boolean reArrangeKeypad = true;
    /**
     * Keeps the container visible on finish and cancel, and disables both slide animations.
     */
    public boolean keepVisible = false;
    private boolean inAnimation = false;
    public boolean useCustomMargin = false;
    public boolean useRsaFormat = false;

    /**
     * Casts the context to Activity to reach its Window. Any other Context type throws
     * ClassCastException here.
     */
    @Deprecated
    public TransKeyWebCtrl(Context context)
    {
        this.keypadViews = new KeypadView[5];
        this.keyRandomFlags = new boolean[5];
        this.context = context;
        this.resources = context.getResources();
        this.window = ((Activity) this.context).getWindow();

        this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }


    /**
     * Resolves the four popup background drawables by resource name in the app's own package.
     * getIdentifier returns 0 for a missing name. Only the special-key lookup has a fallback name;
     * the other three pass that id straight to getDrawable. It must run after readIntentExtras,
     * because it reads keypadState.numberHeight.
     */
    private void loadKeyDrawables()
    {
        int i;
        String packageName = this.context.getPackageName();

        String str = StringDecoder.decode("");

        int normalDrawableId = this.resources.getIdentifier(str, PopupWindows.decode(""), packageName);
        this.normalKeyDrawable = this.resources.getDrawable(normalDrawableId);
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so the normal background is
        // stretched only in portrait or other orientations, and only when a numberHeight factor
        // was supplied.
        boolean flag = this.resources.getConfiguration().orientation != 2;
        if ((flag) && (this.keypadState.numberHeight != 0.0F))
        {
            this.normalKeyDrawable = scaleDrawable(this.normalKeyDrawable);
        }

        str = StringDecoder.decode("");

        int altDrawableId = this.resources.getIdentifier(str, PopupWindows.decode(""), packageName);
        this.altKeyDrawable = this.resources.getDrawable(altDrawableId);

        str = StringDecoder.decode("");

        i = this.resources.getIdentifier(str, PopupWindows.decode(""), packageName);

        // A second resource name is tried when the first special-key drawable is not present in
        // the package.
        if (i == 0) {
            str = StringDecoder.decode("");
            i = this.resources.getIdentifier(str, PopupWindows.decode(""), packageName);
        }

        this.specialKeyDrawable = this.resources.getDrawable(i);

        str = StringDecoder.decode("");

        int zeroDrawableId = this.resources.getIdentifier(str, PopupWindows.decode(""), packageName);
        this.zeroKeyDrawable = this.resources.getDrawable(zeroDrawableId);
    }


    private int getHeightOnKeypress()
    {
        return this.heightOnKeypress;
    }


    /**
     * Walks the stored cipher blocks, decrypts each one back to its keypad type and key code, maps
     * it to a character through the TransKeyActivity tables, and resolves a drawable resource name
     * for that character's class. The name is left in currentKeyName. With no input it does
     * nothing.
     */
    private void drawCipherKeys()
    {
        byte[] arrayOfByte1 = new byte[16];
        byte[] arrayOfByte2;

        if (this.keypadState.inputLength <= 0) { return; }

        for (int i = 0; i < this.keypadState.inputLength; i++) {

            int keyCode;

            int inputType = this.keypadState.inputType;
            // Masked input types show only the last character as its key image
            if ((inputType == 2 || inputType == 3 || inputType == 4 || inputType == 1) &&
                    (i != this.keypadState.inputLength - 1)) {
                Resources res = this.context.getResources();

                Context localContext = this.context;
                String str = TransKeyWebCtrl.inputPasswordResName;

                int j = res.getIdentifier(str, StringDecoder.decode(""), localContext.getPackageName());
                this.context.getResources().getDrawable(j);
                continue;
            }
            // Block i occupies bytes i*16 to i*16+15 of cipherBytes; for example, the third
            // character is copied from offset 32.
            System.arraycopy(this.keypadState.cipherBytes, i * 16, arrayOfByte1, 0, 16);

            arrayOfByte2 = this.cipher.decryptData(arrayOfByte1, 16);

            int dec0 = arrayOfByte2[0];
            int dec1 = arrayOfByte2[1];
            // Undoes the +1 that handleKeyInput adds to both bytes before encrypting. A block
            // starting 6, 3 becomes keypad type 5 and code 2, which reads keyCodesB[2].
            dec0 -= 1;
            dec1 -= 1;

            // Keypad types 4 to 9 select tables A to F. Any other type, including the zero bytes
            // of dummy padding blocks, falls to keyCode 0.
            switch (dec0)
            {
                case 4:  keyCode = TransKeyActivity.keyCodesA[dec1]; break;
                case 5:  keyCode = TransKeyActivity.keyCodesB[dec1]; break;
                case 6:  keyCode = TransKeyActivity.keyCodesC[dec1]; break;
                case 7:  keyCode = TransKeyActivity.keyCodesD[dec1]; break;
                case 8:  keyCode = TransKeyActivity.keyCodesE[dec1]; break;
                case 9:  keyCode = TransKeyActivity.keyCodesF[dec1]; break;
                default: keyCode = 0; break;
            }

            char ch = (char) TransKeyCipher.DEC_WORD(keyCode);
            if (Character.isLowerCase(ch))
            {
                // Lowercase letters are indexed from 'a', so 'c' produces the prefix followed by
                // 2.
                String strKey = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, labelPrefixes[0], ch - 'a');

                this.currentKeyName = strKey;

                Resources res = this.context.getResources();
                String strLabel = this.currentKeyName;

                Context localContext = this.context;
                String str = StringDecoder.decode("");
                int j = res.getIdentifier(strLabel, str, localContext.getPackageName());

                this.context.getResources().getDrawable(j);
                continue;
            }
            else if (Character.isUpperCase(ch))
            {
                String strKey2 = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, labelPrefixes[1], ch - 'A');
                this.currentKeyName = strKey2;
                Resources res = this.context.getResources();
                String strLabel = this.currentKeyName;

                Context localContext = this.context;
                String str = StringDecoder.decode("");
                int j = res.getIdentifier(strLabel, str, localContext.getPackageName());

                this.context.getResources().getDrawable(j);
                continue;
            }
            else if (Character.isDigit(ch))
            {
                // Digits use the raw key code dec1, not the digit's numeric value, so the suffix
                // follows key position.
                String strKey3 = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, labelPrefixes[2], dec1);
                this.currentKeyName = strKey3;
                Resources res = this.context.getResources();
                String strLabel = this.currentKeyName;

                Context localContext = this.context;
                String str = StringDecoder.decode("");
                int j = res.getIdentifier(strLabel, str, localContext.getPackageName());

                this.context.getResources().getDrawable(j);
                continue;
            }
            else if (Character.isWhitespace(ch))
            {
                this.currentKeyName = PopupWindows.decode("");
                Resources res = this.context.getResources();
                String strLabel = this.currentKeyName;

                Context localContext = this.context;
                String str = StringDecoder.decode("");
                int j = res.getIdentifier(strLabel, str, localContext.getPackageName());

                this.context.getResources().getDrawable(j);
                continue;
            }
            else if ((dec1 >= 10) && (dec1 < 21))
            {
                String strKey4 = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, labelPrefixes[2], dec1);

                this.currentKeyName = strKey4;

                Resources res = this.context.getResources();
                String strLabel = this.currentKeyName;

                Context localContext = this.context;
                String str = StringDecoder.decode("");
                int j = res.getIdentifier(strLabel, str, localContext.getPackageName());

                this.context.getResources().getDrawable(j);
                continue;
            }
            // All other codes use prefix 3, and codes 21 and above are shifted down by 11, so code
            // 25 yields suffix 14 while code 7 stays 7.
            String strKey5 = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, labelPrefixes[3], dec1 >= 21 ? dec1 - 11 : dec1);

            this.currentKeyName = strKey5;
            Resources res = this.context.getResources();
            String strLabel = this.currentKeyName;

            Context localContext = this.context;
            String str = StringDecoder.decode("");
            int j = res.getIdentifier(strLabel, str, localContext.getPackageName());

            this.context.getResources().getDrawable(j);
        }
    }



    /**
     * Fills a result Intent from the current input. cipherText holds one placeholder per entered
     * key, so its length decides whether real data or the empty-value set is written. Both
     * finishWithError and cancelTransKey call it, so listeners receive the typed data whether the
     * keypad was completed or cancelled.
     */
    private void putCipherExtras(Intent paramIntent)
    {
        byte[] arrayOfByte1;
        if (this.keypadState.cipherText.length() > 0)
        {
            String s = TransKeyCipher.asHexString(this.keypadState.cipherBytes);

            paramIntent.putExtra("mTK_cipherData", s);
            arrayOfByte1 = this.cipher.getSecureKey();

            // The MAC over the hex cipher string, keyed with the session key, is placed in front
            // of the hex data to form the mTK_cipherDataEx value.
            String s2 = SharedHelpers.keypadMac(s, arrayOfByte1, 16);
            String s3 = new StringBuilder().insert(0, s2).append(s).toString();

            paramIntent.putExtra("mTK_cipherDataEx", s3);
            String s4 = this.keypadState.rsaPublicKey;

            // The RSA-wrapped form is added only when a non-empty mTK_rsa_public_key extra was
            // supplied.
            boolean b = (s4 != null) && (!s4.equals(""));

            if (b)
            {
                paramIntent.putExtra("mTK_rsa_data_format", encryptWithRsa(s3, arrayOfByte1));
            }
            boolean b1 = this.keypadState.inputLength > 0;

            boolean b2 = this.keypadState.inputLength < this.keypadState.maxLength;

            // Pad the cipher data with encrypted dummy blocks up to the maximum length
            if ((b1) && (b2)) {
                int i = 0;

                while (i < this.keypadState.maxLength - this.keypadState.inputLength) {

                    byte[] arrayOfByte2 = new byte[16];

                    // Byte 1 is never 0 for a real key, because handleKeyInput stores code + 1 for
                    // codes of 0 or more and writes 37 for space. A zero byte 1 marks the block as
                    // filler.
                    arrayOfByte2[0] = 0;
                    arrayOfByte2[1] = 0;

                    // With sameKeyEncrypt, bytes 2 to 15 are random, so the dummy blocks do not
                    // share one plaintext. Otherwise they stay all zero and every dummy block has
                    // identical plaintext.
                    if (this.keypadState.sameKeyEncrypt) {
                        CryptoUtil localCryptoUtil = CryptoUtil.getInstance();
                        byte[] arrayOfByte3 = new byte[14];
                        localCryptoUtil.fillBytes(arrayOfByte3);

                        System.arraycopy(arrayOfByte3, 0, arrayOfByte2, 2, 14);
                    } else {
                        byte[] arrayOfByte4 = new byte[14];

                        System.arraycopy(arrayOfByte4, 0, arrayOfByte2, 2, 14);
                    }
                    String strDummyData = Utils.byteArrayToHex(this.cipher.encryptData(arrayOfByte2, 16));

                    StringBuilder localStringBuilder = QuaviFenUtils.newInsertedBuilder(0, s);

                    i++;
                    s = localStringBuilder.append(strDummyData).toString();
                }
            }

            // The MAC is recomputed over the padded string, so mTK_cipherDataExPadding is checked
            // independently of mTK_cipherDataEx.
            String s7 = SharedHelpers.keypadMac(s, arrayOfByte1, 16);
            paramIntent.putExtra("mTK_cipherDataExPadding", new StringBuilder().insert(0, s7).append(s).toString());
            paramIntent.putExtra("mTK_dummyData", this.keypadState.cipherText);

            paramIntent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
            paramIntent.putExtra("mTK_dataLength", this.keypadState.inputLength);

            // mTK_secureData joins a fixed prefix, the key in hex and the unpadded cipher hex; the
            // padding blocks are not included.
            StringBuilder localStringBuilder5 = new StringBuilder();

            String stra9 = PopupWindows.decode("");
            localStringBuilder5.insert(0, stra9);
            String str9 = TransKeyCipher.asHexString(this.cipher.getSecureKey());

            localStringBuilder5.append(str9);
            String str10 = TransKeyCipher.asHexString(this.keypadState.cipherBytes);

            localStringBuilder5.append(str10);

            paramIntent.putExtra("mTK_secureData", localStringBuilder5.toString());

            // extraMode 1 adds the device-derived seed from getKeypadSeed, both as it is and with
            // its MAC in front.
            if (this.keypadState.extraMode == 1) {
                String seed = getKeypadSeed();
                String seedWithMac = QuaviFenUtils.insertThenAppend(0, SharedHelpers.keypadMac(seed, arrayOfByte1, 16), seed);

                paramIntent.putExtra("", seed);
                paramIntent.putExtra("", seedWithMac);
            }
        }
        else
        {
            // With no input, the same keys are still written with empty or zero values and the
            // session key, so receivers find every expected extra present.
            paramIntent.putExtra("mTK_cipherData", "");
            paramIntent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
            paramIntent.putExtra("mTK_dummyData", "");
            paramIntent.putExtra("mTK_dataLength", 0);
            paramIntent.putExtra("mTK_secureData", "");
            paramIntent.putExtra("mTK_cipherDataEx", "");

            if (this.keypadState.extraMode == 1) {
                arrayOfByte1 = this.cipher.getSecureKey();
                String seed = getKeypadSeed();
                String seedWithMac = QuaviFenUtils.insertThenAppend(0, SharedHelpers.keypadMac(seed, arrayOfByte1, 16), seed);

                paramIntent.putExtra("", seed);
                paramIntent.putExtra("", seedWithMac);
            }
        }
    }


    /**
     * Slides the container from its resting position down by its own full height over 300 ms. Type
     * 1 is Animation.RELATIVE_TO_SELF. Callers hide the container right after starting it unless
     * keepVisible is set.
     */
    @SuppressLint("NewApi")
    private void animateKeypadIn(ViewGroup targetView)
    {
        if ((this.useAnimation) && (!this.keepVisible))
        {
            AnimationSet localAnimationSet = new AnimationSet(true);
            Animation localAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 1.0F);

            localAnimation.setDuration(300L);
            localAnimationSet.addAnimation(localAnimation);
            targetView.startAnimation(localAnimationSet);
        }
    }

    private void notifyKeyPressed(KeypadButton paramKeyButton)
    {
        // A log line is written only when resource button sounds are off; no state changes here.
        if (!this.keypadState.playResButtonSound)
        {
            String strTag = PopupWindows.decode("");
            String strText = StringDecoder.decode("");

            Logger2.logMessage(strTag, strText);
        }
    }

    /**
     * Completes the session: it hides the keypad and hands the result Intent to
     * actionListener.done. The success paths call it with null. The exception paths pass the
     * message, which adds mTK_error 0 and mTK_errorMessage, and only when the message is
     * non-empty. When keypadView is null it returns at once and the listener is never called.
     */
    private void finishWithError(String message)
    {
        if (this.keypadView == null) {
            return;
        }

        String logMessage = PopupWindows.decode("") + this.keypadView.keyPadType + StringDecoder.decode("") + this.keypadView;

        Logger2.logMessage("TransKeyCtrl", logMessage);

        animateKeypadIn(this.keypadContainer);
        if (!this.keepVisible) {
            this.keypadContainer.setVisibility(View.GONE);
        }

        if (this.actionListener != null)
        {
            Intent localIntent = new Intent();
            if (message != null) {
                if (message.length() > 0) {
                    localIntent.putExtra("mTK_error", 0);
                    localIntent.putExtra("mTK_errorMessage", message);
                }
            }
            putCipherExtras(localIntent);
            this.actionListener.done(localIntent);
        }
    }

    /**
     * Shown when Done is pressed with fewer than minLength keys. The message is minLength followed
     * by a fixed suffix, unless a non-empty mTK_minLengthMessage was supplied.
     */
    private void showErrorDialog()
    {
        String strMessage = this.keypadState.minLength + StringDecoder.decode("");

        if (this.keypadState.minLengthMessage != null) {
            if (this.keypadState.minLengthMessage.length() > 0) {
                strMessage = this.keypadState.minLengthMessage;
            }
        }

        String text = PopupWindows.decode("");

        // Language 0 and 2 pick their own button text; any other value keeps the default chosen
        // above.
        switch (this.keypadState.language)
        {
            case 0: text = PopupWindows.decode(""); break;
            case 2: text = StringDecoder.decode(""); break;
        }

        AlertDialog.Builder localBuilder;
        DialogInterface.OnClickListener localOnClickListener;

        // With a dialog title set, the length message becomes the body; otherwise the message
        // itself is used as the title and there is no body.
        if ((this.dialogTitle != null) && (this.dialogTitle.length() > 0)) {
            localBuilder = new AlertDialog.Builder(this.context).setTitle(this.dialogTitle).setMessage(strMessage);
            localOnClickListener = new CountdownTimer(this);
        } else {
            localBuilder = new AlertDialog.Builder(this.context).setTitle(strMessage);
            localOnClickListener = new SimpleDialogListener(this);
        }

        localBuilder.setPositiveButton(text, localOnClickListener).show();
    }

    /**
     * Reached only for input type 1, since readIntentExtras forces inputType into 0 to 4 and
     * handleKeyInput routes 0, 2, 3 and 4 elsewhere. It just hides the popup views.
     */
    private void onDoneKey(KeypadButton paramKeyButton)
    {
        Logger2.logMessage(this.logTag, PopupWindows.decode(""));

        clearKeyViews();
    }

    /**
     * Makes the enter button unclickable once the input is full, except on keypad type 4, where it
     * stays clickable. A view without an enter button is skipped.
     */
    private void updateEnterButton()
    {
        if ((this.keypadView != null) && (this.keypadState != null))
        {
            if ((this.keypadView.keyPadType != 4) && (this.keypadState.maxLength == this.keypadState.inputLength))
            {
                ImageView localImageView1 = this.keypadView.getEnterButton();

                if (localImageView1 != null) localImageView1.setClickable(false);
            } else {
                ImageView localImageView2 = this.keypadView.getEnterButton();

                if (localImageView2 != null) localImageView2.setClickable(true);
            }
        }
    }

    /**
     * Handles the shift key for two keypad pairs, 5 with 6 and 7 with 8. From the unshifted type
     * it always moves to the shifted one. On the shifted type with useShift, the first press locks
     * shift (shiftToggled) and stays there, and the next press unlocks and returns. Without
     * useShift, a press returns at once. Only the 5/6 pair mirrors the lock into
     * keypadState.shiftState.
     */
    private void toggleShift()	{

        switch (this.keypadView.keyPadType)
        {
            case 5:
                showKeypadType(6);
                break;

            case 6:
                if (this.keypadState.useShift) {
                    if (!this.shiftToggled) {
                        this.shiftToggled = true;
                        this.keypadState.shiftState = true;
                        showKeypadType(6);
                    } else {
                        this.shiftToggled = false;
                        this.keypadState.shiftState = false;
                        showKeypadType(5);
                    }
                } else
                    showKeypadType(5);
                break;

            case 7:
                showKeypadType(8);
                break;

            case 8:
                if (this.keypadState.useShift) {
                    if (!this.shiftToggled) {
                        this.shiftToggled = true;
                        showKeypadType(8);
                    } else {
                        this.shiftToggled = false;
                        showKeypadType(7);
                    }
                } else
                    showKeypadType(7);
                break;

            default:
                break;
        }
    }


    /**
     * Removes the last 16-byte block; for example, 3 keys shrink cipherBytes from 48 to 32 bytes
     * and inputLength to 2. The last remaining key resets the array to null. When cipherText is
     * empty nothing changes, so the placeholders and blocks stay matched.
     */
    private void deleteLastChar()
    {
        if (this.keypadState.cipherText.length() > 0) {
            try {
                if (this.keypadState.inputLength > 1) {
                    byte[] arrayOfByte = new byte[(this.keypadState.inputLength - 1) * 16];
                    System.arraycopy(this.keypadState.cipherBytes, 0, arrayOfByte, 0, (this.keypadState.inputLength - 1) * 16);

                    this.keypadState.cipherBytes = arrayOfByte;
                    this.keypadState.inputLength -= 1;
                } else {
                    this.keypadState.cipherBytes = null;
                    this.keypadState.inputLength = 0;
                }
            }
            catch (Exception e)
            {
                finishWithError(e.getMessage());

                String strTag = StringDecoder.decode("");

                String strException = e.getStackTrace().toString();

                Logger2.logMessage(strTag, strException);
                return;
            }
            // cipherText is shortened only after the block removal succeeds; the exception path
            // returns before this line.
            this.keypadState.cipherText = SharedHelpers.cut(this.keypadState.cipherText, 1, 0);
        }
    }

    /**
     * Records the resource name for the key on the current keypad type; used for input types 0, 2,
     * 3 and 4 after each accepted key.
     */
    private void updateKeyName(KeypadButton key)
    {
        int code = key.code;
        this.currentKeyName = ITranskeyCommon.keyLabel(this.keypadView.keyPadType, code);
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    private void refreshCompleteButton() {

        if (this.keypadState.maxLength <= this.keypadState.inputLength) {
            return;
        }
        updateEnterButton();
    }

    /**
     * Produces the placeholder character added to cipherText for each key: nextInt(93) gives 0 to
     * 92, plus 33 gives 33 to 125, the printable range '!' to '}'. The key code does not affect
     * the result. If the algorithm is unavailable it returns character 0.
     */
    private char randomChar(int keyCode) {

        int i;
        try {
            SecureRandom random = SecureRandom.getInstance(PopupWindows.decode(""));
            i = random.nextInt(93) + 33;

        } catch (NoSuchAlgorithmException e) {

            String strTag = StringDecoder.decode("");
            String strException = e.getStackTrace().toString();

            Logger2.logMessage(strTag, strException);
            return 0;
        }

        return (char) i;
    }

    /**
     * Left edge of the visible display frame; drawKeyImages subtracts it so that screen X
     * positions become margins inside keypadLayout.
     */
    private int getWindowLeft() {
        Rect rect = new Rect();

        this.window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.left;
    }

    /**
     * Keeps the bitmap width and multiplies its height by numberHeight, so 100 px at 1.2 becomes
     * 120 px. The drawable must be a BitmapDrawable or the cast throws.
     */
    private Drawable scaleDrawable(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap result = Bitmap.createScaledBitmap(bitmap, width, Math.round(height * this.keypadState.numberHeight), false);
        Drawable scaledDrawable = new BitmapDrawable(this.resources, result);

        return scaledDrawable;
    }

    private String getKeypadSeed() {
        return ITranskeyCommon.buildCommonString(this.context);
    }

    /**
     * Each character is a lowercase letter (97 is 'a', plus 0 to 25) or a single digit, chosen by
     * a coin flip. A count of 0 or less yields an empty string.
     */
    private String randomString(int count) {

        CryptoUtil instance = CryptoUtil.getInstance();
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < count; i++) {
            if (instance.nextBoolean()) {
                buffer.append((char) (instance.nextInt(26) + 97));
            } else {
                buffer.append(instance.nextInt(10));
            }
        }
        return buffer.toString();
    }

    /**
     * Wraps the session key with the RSA public key from the Intent and builds one string: a
     * four-character length field, the Base64 of the wrapped key, random filler, a second
     * four-character length field, and then value. On any failure it returns the exception message
     * instead of this layout.
     */
    private String encryptWithRsa(String value, byte[] secureKey)
    {
        try
        {
            KeyFactory localKeyFactory = KeyFactory.getInstance(StringDecoder.decode(""));

            byte[] keyBytes = Base64.decode(this.keypadState.rsaPublicKey, 0);

            PublicKey localPublicKey = localKeyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));

            Cipher localCipher = Cipher.getInstance(PopupWindows.decode(""));

            // Mode 1 is Cipher.ENCRYPT_MODE; only the session key is encrypted, not the cipher
            // data in value.
            localCipher.init(1, localPublicKey);

            byte[] arrayOfByte = localCipher.doFinal(secureKey);

            String encodedStr = String.format(StringDecoder.decode(""), Base64.encodeToString(arrayOfByte, 0))
                    .replace(PopupWindows.decode(""), "");

            // The filler brings the length field, encoded key and filler together to 260
            // characters whenever the encoded key is at most 256 characters; a longer key gets no
            // filler.
            String strRand = randomString(256 - encodedStr.length());

            String lenStr = String.valueOf(encodedStr.length());
            String lenValue = String.valueOf(value.length());
            int lenStrLength = lenStr.length();
            int lenValueLength = lenValue.length();

            // Left-pad both length fields to four characters
            for (int i = 0; i < 4 - lenStrLength; i++)
            {
                lenStr = new StringBuilder().insert(0, StringDecoder.decode("")).append(lenStr).toString();
            }

            for (int k = 0; k < 4 - lenValueLength; k++)
            {
                lenValue = new StringBuilder().insert(0, PopupWindows.decode("")).append(lenValue).toString();
            }

            return new StringBuilder().insert(0, lenStr).append(encodedStr).append(strRand)
                    .append(lenValue).append(value).toString();
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
            return localException.getMessage();
        }
    }


    /**
     * Records the visible frame's top once. Because topMeasured is never reset here, later
     * orientation changes keep the first value.
     */
    private void measureWindowTop()
    {
        if (this.topMeasured) {
            return;
        }

        this.topMeasured = true;

        Rect localRect = new Rect();

        Window localWindow = this.window;
        View localView = localWindow.getDecorView();
        localView.getWindowVisibleDisplayFrame(localRect);

        this.windowTop = localRect.top;
    }


    /**
     * Switches the displayed keypad to keypadType. A negative status from DeviceStatusChecker
     * shows a toast with the code and leaves the view, mode and state unchanged. Otherwise it
     * reloads the popup drawables for the current orientation, then either rebuilds the KeypadView
     * from keypadState or rearranges the existing one. The result is installed as the container's
     * only child.
     */
    private void showKeypadType(int keypadType) {

        int keypadStatus = new DeviceStatusChecker(this.context, this.keypadState.checkMode).getStatusCode();

        if (keypadStatus < 0) {
            Context localContext = this.context;

            String s2 = PopupWindows.decode("");
            s2 = s2 + keypadStatus;
            Toast.makeText(localContext, s2, Toast.LENGTH_LONG).show();

            return;
        }

        this.keypadMode = keypadType;
        this.keypadState.keypadType = keypadType;

        loadKeyDrawables();

        if (this.keypadView != null)
        {
            this.keypadView.setVisibility(View.INVISIBLE);
        }

        KeypadLayoutHelper.applyReArrange(this.context, this.reArrangeKeypad);

        // The rebuild path recycles the old view's resources before constructing a new one, and
        // always passes false for rearrangement because reArrange is false on this branch.
        if (!this.reArrange) {

            KeypadView localKeyboardView = this.keypadView;

            recycleView(localKeyboardView);

            localKeyboardView = new KeypadView(this.context, this.keypadState, this.reArrange, null);

            this.keypadView = localKeyboardView;
            this.keypadView.setKeypadActionListener(this);
        } else if (this.keypadView != null) {
            this.keypadView.reArrangeKey();
        }

        // scaleRate comes from the view now shown, and drawKeyImages multiplies every popup size
        // by it.
        this.scaleRate = this.keypadView.getScaleRate();

        this.keypadContainer.removeAllViews();
        this.keypadContainer.addView(this.keypadView);

        this.reArrange = false;
        this.keypadView.setVisibility(View.VISIBLE);

        String str1 = StringDecoder.decode("");
        String str2 = PopupWindows.decode("");

        String msg = new StringBuilder()
                .insert(0, str1)
                .append(keypadType).append(str2)
                .append(this.keypadView)
                .toString();

        Logger2.logMessage("TransKeyCtrl", msg);
    }



    /**
     * Positions the key popup in keypadLayout: a background button tagged 0 sized from the chosen
     * drawable, and a label button tagged 1 from keyDrawable. Both are reused when already
     * present, and added only when the layout has no children (background) or only the background
     * (label). Keypad type 4 gets only the background, placed at the key's left and bottom edges.
     */
    private void drawKeyImages(int keyDrawable, KeypadButton paramKeyButton)
    {
        if (getHeightOnKeypress() != 0) {
            if (this.keypadView.keyPadType == 4) {
                return;
            }
        }

        int pressedX = paramKeyButton.centerX;
        int keypadTop = paramKeyButton.bottomY;
        int column = paramKeyButton.column;

        Drawable localDrawable;

        // Column 0 uses the left-aligned background and column 10 the right-aligned one; middle
        // columns and type 4 use the centred or normal images.
        if (this.keypadView.keyPadType == 4) {
            localDrawable = this.normalKeyDrawable;
        } else if (column != 0) {
            if (column != 10) {
                localDrawable = this.specialKeyDrawable;
            } else {
                localDrawable = this.zeroKeyDrawable;
            }
        } else {
            localDrawable = this.altKeyDrawable;
        }

        int childCount = this.keypadLayout.getChildCount();
        Button keyButton = null;
        for (int i = 0; i < childCount; i++) {
            View localView = this.keypadLayout.getChildAt(i);
            Object tag = localView.getTag();
            if (tag != null && ((Integer) tag).intValue() == 0) {
                keyButton = (Button) localView;
                keyButton.setVisibility(View.VISIBLE);
            }
        }

        if (keyButton == null) {
            keyButton = new Button(this.context);
            keyButton.setTag(Integer.valueOf(0));
        }

        if (localDrawable == null) {
            return;
        }

        keyButton.setBackgroundDrawable(localDrawable);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);

        int bmpWidth = localDrawable.getIntrinsicWidth();
        int bmpHeight = localDrawable.getIntrinsicHeight();
        int adjustedWidth = (int) (bmpWidth * this.scaleRate);
        int adjustedHeight = (int) (bmpHeight * this.scaleRate);
        // The popup's bottom extends 20% of its height below the key. With an adjusted height of
        // 200 and bottomY 900, the top margin is 900 - 160 - windowTop, plus heightOnKeypress.
        int marginTop = keypadTop - (int) (adjustedHeight * 0.8D) - this.windowTop;
        marginTop += getHeightOnKeypress();
        // The left edge is aligned to the key for column 0, right-aligned for column 10, and
        // centred on centerX otherwise; for example, width 120 at centerX 300 gives 240.
        int marginLeft = column == 0 ? paramKeyButton.left : column == 10 ? paramKeyButton.right - adjustedWidth : pressedX - adjustedWidth / 2;

        if (this.keypadView.keyPadType == 4) {
            layoutParams.width = adjustedWidth;
            layoutParams.height = adjustedHeight;
            layoutParams.setMargins(paramKeyButton.left, keypadTop - this.windowTop, 0, 0);
            if (childCount == 0) {
                this.keypadLayout.addView(keyButton, layoutParams);
                return;
            }
            keyButton.setLayoutParams(layoutParams);
            return;
        }

        marginLeft = marginLeft - getWindowLeft();

        layoutParams.width = adjustedWidth;
        layoutParams.height = adjustedHeight;
        layoutParams.setMargins(marginLeft, marginTop, 0, 0);
        if (childCount == 0) {
            this.keypadLayout.addView(keyButton, layoutParams);
        } else {
            keyButton.setLayoutParams(layoutParams);
        }

        int widgetCount2 = this.keypadLayout.getChildCount();
        Button labelButton = null;
        for (int i = 0; i < widgetCount2; i++) {
            View localView = this.keypadLayout.getChildAt(i);
            Object tag = localView.getTag();
            if (tag != null && ((Integer) tag).intValue() == 1) {
                labelButton = (Button) localView;
                labelButton.setVisibility(View.VISIBLE);
            }
        }
        if (labelButton == null) {
            labelButton = new Button(this.context);
            labelButton.setTag(Integer.valueOf(1));
        }

        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(-2, -2);
        Drawable localDrawable2 = this.resources.getDrawable(keyDrawable);
        labelButton.setBackgroundDrawable(localDrawable2);
        // The label is 1.5 times the drawable's intrinsic width and height, then scaled like the
        // background.
        int labelWidth = (int) (localDrawable2.getIntrinsicWidth() * 1.5D);
        int labelHeight = localDrawable2.getIntrinsicHeight();
        int scaledLabelWidth = (int) (labelWidth * this.scaleRate);
        labelParams.width = scaledLabelWidth;
        labelParams.height = (int) ((int) (labelHeight * 1.5D) * this.scaleRate);

        double padding;
        double d2;
        double d3;
        // Orientation 2 is landscape, which uses tighter label offsets than other orientations.
        if (this.context.getResources().getConfiguration().orientation == 2) {
            d3 = 0.7D;
            padding = 0.3D;
            d2 = 1.1D;
        }
        else {
            padding = 0.38D;
            d2 = 1.5D;
            d3 = 0.65D;
        }

        int offsetLeft;
        // For centred popups the label is centred horizontally: width 120 and label 60 give an
        // offset of 30. Edge popups use 65% (portrait) of the width, giving (78 - 60) / 2 = 9. The
        // column-10 popup then adds 38% of the width, which is 45 px.
        if ((localDrawable != this.altKeyDrawable) && (localDrawable != this.zeroKeyDrawable)) {
            offsetLeft = (adjustedWidth - scaledLabelWidth) / 2;
        } else {
            offsetLeft = (int) (adjustedWidth * d3 - scaledLabelWidth) / 2;
        }
        // The vertical offset is derived from the horizontal width difference and scaled by d2: 30
        // becomes 45 px in portrait.
        int offsetTop = (adjustedWidth - scaledLabelWidth) / 2;
        int labelLeft = marginLeft + offsetLeft;

        labelParams.setMargins(localDrawable == this.zeroKeyDrawable ? labelLeft + (int) (adjustedWidth * padding) : labelLeft,
                marginTop + (int) (offsetTop * d2), 0, 0);
        if (widgetCount2 == 1) {
            this.keypadLayout.addView(labelButton, labelParams);
            return;
        }
        labelButton.setLayoutParams(labelParams);
    }

    /**
     * Up to 5 streams are allowed; stream type 3 is AudioManager.STREAM_MUSIC. If the sound
     * resource is missing, clickSoundId stays 0 and playKeySound stays silent.
     */
    private void loadSound(Context context)
    {
        this.soundPool = new SoundPool(5, 3, 0);

        Context localContext = this.context;
        Resources localResources = localContext.getResources();

        String str = PopupWindows.decode("");

        int soundId = localResources.getIdentifier(str, StringDecoder.decode(""), context.getPackageName());
        if (soundId != 0) {
            this.clickSoundId = this.soundPool.load(context, soundId, 1);
        }
    }

    /**
     * Resets the session from the Intent: a new InputState, a new cipher and its key, then every
     * option with its default. Out-of-range values are normalised, and the keypad is hidden until
     * showKeypad.
     */
    private void readIntentExtras(Intent paramIntent)
    {
        this.keypadState = new InputState();

        RelativeLayout localRelativeLayout = this.keypadLayout;
        if (localRelativeLayout != null)
        {
            localRelativeLayout.setBackground(null);
        }
        int encType = paramIntent.getIntExtra("mTK_cryptType", 0);
        String algo = paramIntent.getStringExtra("mTK_cryptAlgorithm");
        if (algo == null) {
            algo = "SEED";
        }

        this.cipher = new TransKeyCipher(algo);
        byte[] pwd = paramIntent.getByteArrayExtra("");
        byte[] salt = paramIntent.getByteArrayExtra("");

        byte[] secureKey = null;

        // Defaults to 0 when the extra is absent, and that value is passed on as the iteration
        // count for salted derivation.
        int iterations = paramIntent.getIntExtra("mTK_Pbkdf_initalVector", 0);

        // Key choice: with a nonzero mTK_cryptType and a password, the key is derived (salted when
        // a salt is present), and if derivation fails the mTK_secureKey extra is used. With a
        // nonzero type and no password, the supplied key or a generated one is used. Type 0 always
        // generates a fresh key.
        if (encType != 0) {
            if (pwd != null) {
                try {
                    if ((salt != null) && (salt.length != 0)) {
                        secureKey = generateKey(pwd, salt, iterations);
                    } else {
                        secureKey = generateKey(pwd);
                    }
                } catch (NoSuchAlgorithmException e) {

                    String strTag = StringDecoder.decode("");
                    String strException = e.getStackTrace().toString();

                    Logger2.logMessage(strTag, strException);
                } catch (InvalidKeySpecException e) {

                    String strTag = StringDecoder.decode("");
                    String strException = e.getStackTrace().toString();

                    Logger2.logMessage(strTag, strException);
                } catch (Exception e) {

                    String strTag = PopupWindows.decode("");
                    String strException = e.getStackTrace().toString();

                    Logger2.logMessage(strTag, strException);
                }
                if (secureKey != null) {
                    this.cipher.setSecureKey(secureKey);
                } else {
                    secureKey = paramIntent.getByteArrayExtra("mTK_secureKey");
                    this.cipher.setSecureKey(secureKey);
                }
            } else {
                secureKey = paramIntent.getByteArrayExtra("mTK_secureKey");
                if (secureKey != null) {
                    this.cipher.setSecureKey(secureKey);
                } else {
                    this.cipher.generateSecureKey();
                }
            }
        } else {
            this.cipher.generateSecureKey();
        }

        this.keypadState.keypadType = paramIntent.getIntExtra("mTK_keypadType", 5);
        this.keypadState.inputType = paramIntent.getIntExtra("mTK_inputType", 0);
        this.keypadState.maxLength = paramIntent.getIntExtra("mTK_maxLength", 16);
        this.keypadState.minLength = paramIntent.getIntExtra("mTK_minLength", 0);
        this.keypadState.label = paramIntent.getStringExtra("mTK_label");
        this.keypadState.disableSymbol = paramIntent.getBooleanExtra("mTK_disableSymbol", false);
        this.keypadState.disableSymbolMessage = paramIntent.getStringExtra("mTK_disableSymbolMessage");
        this.keypadState.disableSpace = paramIntent.getBooleanExtra("mTK_disableSpace", false);
        this.keypadState.sequentialKeyFlag = paramIntent.getBooleanExtra("mTK_sequencialkey", false);
        this.keypadState.showCursor = paramIntent.getBooleanExtra("mTK_showCursor", false);
        this.keypadState.useAutoFocusing = paramIntent.getBooleanExtra("mTK_use_auto_focusing", false);
        this.keypadState.useCustomCursor = paramIntent.getBooleanExtra("mTK_use_custom_cursor", false);
        this.keypadState.qwertyButtonMargin = paramIntent.getFloatExtra("mTK_qwerty_button_margin", 1.0F);
        this.keypadState.numberButtonMargin = paramIntent.getFloatExtra("mTK_number_button_margin", 1.0F);

        this.keypadState.randomNumpad = paramIntent.getBooleanExtra("mTK_random_numpad", false);

        this.hideTimerDelay = paramIntent.getIntExtra("mTK_Hide_Timer_Delay", 2);

        this.useCustomMaxAlert = paramIntent.getBooleanExtra("mTK_use_custom_max_alert", false);
        this.useCustomMinAlert = paramIntent.getBooleanExtra("mTK_use_custom_min_alert", false);

        setAllFlags(true);

        // Normalisation: a maxLength of 0 or less becomes 16, a negative minLength becomes 0, an
        // inputType outside 0 to 4 becomes 0, and an extraMode other than 1 becomes 0.
        if (this.keypadState.maxLength <= 0) {
            this.keypadState.maxLength = 16;
        }

        if (this.keypadState.minLength < 0) {
            this.keypadState.minLength = 0;
        }

        if ((this.keypadState.inputType != 0) && (this.keypadState.inputType != 1) &&
                (this.keypadState.inputType != 2) && (this.keypadState.inputType != 3) &&
                (this.keypadState.inputType != 4)) {
            this.keypadState.inputType = 0;
        }

        if (this.keypadState.label == null) {
            this.keypadState.label = "";
        }

        this.keypadState.extraMode = paramIntent.getIntExtra("", 0);
        if (this.keypadState.extraMode != 1) {
            this.keypadState.extraMode = 0;
        }

        this.keypadState.hint = paramIntent.getStringExtra("mTK_setHint");
        this.keypadState.hintTextSize = paramIntent.getIntExtra("mTK_setHintTextSize", 0);
        this.keypadState.maxLengthMessage = paramIntent.getStringExtra("mTK_maxLengthMessage");
        this.keypadState.minLengthMessage = paramIntent.getStringExtra("mTK_minLengthMessage");

        this.keypadState.keypadMargin = paramIntent.getIntExtra("mTK_SetKeypadMargin", 0);
        this.keypadState.keypadTopMargin = paramIntent.getIntExtra("mTK_SetKeypadTopMargin", 0);
        this.keypadState.keypadHighestTopMargin = paramIntent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);

        // The margins arrive in scaled density units; 10 at a scaledDensity of 2.0 becomes 20 px.
        this.keypadState.keypadMargin = ((int) (this.keypadState.keypadMargin * this.scaledDensity));
        this.keypadState.keypadTopMargin = ((int) (this.keypadState.keypadTopMargin * this.scaledDensity));
        this.keypadState.keypadHighestTopMargin = ((int) (this.keypadState.keypadHighestTopMargin * this.scaledDensity));

        this.keypadState.editCharReduceRate = paramIntent.getIntExtra("mTK_SetEditCharReduceRate", 40);
        // Values outside 30 to 100 fall back to 30, not to the default of 40 used when the extra
        // is absent.
        if ((this.keypadState.editCharReduceRate < 30) || (this.keypadState.editCharReduceRate > 100)) {
            this.keypadState.editCharReduceRate = 30;
        }

        this.keypadState.playResButtonSound = paramIntent.getBooleanExtra("mTK_PlayResButtonSound", false);

        this.keypadState.leftRightMargin = paramIntent.getIntExtra("mTK_LeftRightMargin", 0);
        this.keypadState.useTalkBack = paramIntent.getBooleanExtra("mTK_UseTalkBack", false);
        this.keypadState.buttonEventListenerType = paramIntent.getIntExtra("mTK_ButtonEventListenerType", 0);
        this.keypadState.supportSpeakPassword = paramIntent.getBooleanExtra("mTK_SupportSpeakPassword", false);
        this.keypadState.extraFlag = paramIntent.getBooleanExtra("", false);
        this.keypadState.language = paramIntent.getIntExtra("mTK_Language", 0);
        this.keypadState.useClearButton = paramIntent.getBooleanExtra("mTK_Use_ClearButton", true);
        this.keypadState.preventCapture = paramIntent.getBooleanExtra("mTK_Prevent_Capture", false);

        this.keypadState.useKeypadAnimation = paramIntent.getBooleanExtra("mTK_Use_Keypad_Animation", false);
        this.keypadState.sameKeyEncrypt = paramIntent.getBooleanExtra("mTK_SameKeyEncrypt", true);
        this.keypadState.numpadUseCancelBtn = paramIntent.getBooleanExtra("mTK_NumpadUseCancelBtn", false);
        this.keypadState.alertTitle = paramIntent.getStringExtra("mTK_alertdialog_title");
        this.keypadState.disableButtonEffect = paramIntent.getBooleanExtra("mTK_DisableButtonEffect", false);

        this.keypadState.rsaPublicKey = paramIntent.getStringExtra("mTK_rsa_public_key");
        this.keypadState.qwertyHeight = paramIntent.getFloatExtra("mTK_qwerty_height", 0.0F);
        this.keypadState.numberHeight = paramIntent.getFloatExtra("mTK_number_height", 0.0F);
        this.keypadState.useCustomDummy = paramIntent.getBooleanExtra("mTK_use_custom_dummy", false);
        this.keypadState.disableDragEffect = paramIntent.getBooleanExtra("mTK_disable_drag_effect", false);
        this.keypadState.useShift = paramIntent.getBooleanExtra("mTK_UseShiftOption", false);
        this.keypadState.useDummyString = paramIntent.getStringExtra("mTK_use_dummy_string");

        // Both views are hidden until showKeypad makes them visible again.
        if (this.keypadView != null)
        {
            this.keypadView.setVisibility(View.INVISIBLE);
        }
        if (this.keypadContainer != null) {
            this.keypadContainer.setVisibility(View.INVISIBLE);
        }
        if (this.keypadState.playResButtonSound) {
            loadSound(this.context);
        }
    }

    /**
     * Releases the view tree's resources through RecycleUtils, then hints garbage collection. The
     * reference itself is not cleared, so callers must replace the view afterwards.
     */
    private void recycleView(View paramView)
    {
        RecycleUtils.recursiveRecycle(paramView);
        System.gc();
    }

    /**
     * Slides the container up from one full own height below into place over 300 ms; it is the
     * reverse of animateKeypadIn.
     */
    @SuppressLint("NewApi")
    private void animateKeypadOut(ViewGroup parentViewGroup) {
        if ((this.useAnimation) && (!this.keepVisible)) {

            AnimationSet bottomToTopAnimSet = new AnimationSet(true);
            Animation bottomToTopAnim = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 1.0F, 1, 0.0F);

            bottomToTopAnim.setDuration(300L);
            bottomToTopAnimSet.addAnimation(bottomToTopAnim);
            parentViewGroup.startAnimation(bottomToTopAnimSet);
        }
    }


    private void playKeySound(KeypadButton paramKeyButton)
    {
        int ringerMode = ((AudioManager) this.context.getSystemService(PopupWindows.decode(""))).getRingerMode();
        // Ringer mode 2 is AudioManager.RINGER_MODE_NORMAL, so silent and vibrate modes never
        // play. It plays at full volume on both channels, priority 0, without looping, at normal
        // rate.
        if ((ringerMode == 2) && (this.keypadState.playResButtonSound))
        {
            String strTag = StringDecoder.decode("");
            String strText = PopupWindows.decode("");
            Logger2.logMessage(strTag, strText);

            if (this.clickSoundId != 0)
            {
                this.soundPool.play(this.clickSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
            }
        }
    }


    /**
     * Mirrors finishWithError but ends with actionListener.cancel. The cipher extras are still
     * attached, so the listener sees what was typed before cancelling.
     */
    private void cancelTransKey(String message)
    {
        String logMessage = PopupWindows.decode("") + this.keypadView.keyPadType + StringDecoder.decode("") + this.keypadView;

        Logger2.logMessage("TransKeyCtrl", logMessage);

        animateKeypadIn(this.keypadContainer);
        if (!this.keepVisible) {
            this.keypadContainer.setVisibility(View.GONE);
        }
        if (this.actionListener != null)
        {
            Intent localIntent = new Intent();
            if (message != null) {
                if (message.length() > 0) {
                    localIntent.putExtra("mTK_error", 0);
                    localIntent.putExtra("mTK_errorMessage", message);
                }
            }
            putCipherExtras(localIntent);
            this.actionListener.cancel(localIntent);
        }
    }

    private void setAllFlags(boolean state) {
        for (int i = 0; i < 5; i++) {
            this.keyRandomFlags[i] = state;
        }
    }


    /**
     * Encrypts one key press into a 16-byte block and appends it. It returns false when the input
     * is full or encryption fails, and true otherwise. Codes below 0 other than -4 skip the block
     * entirely but still return true, so onKey reports them to actionListenerEx as input.
     */
    private boolean handleKeyInput(KeypadButton paramKeyButton)
    {
        String tag = this.logTag;
        StringBuilder localStringBuilder1 = new StringBuilder().insert(0, StringDecoder.decode(""));
        localStringBuilder1 = localStringBuilder1.append(this.keypadState.maxLength).append(PopupWindows.decode(""));

        SharedHelpers.logAppended(localStringBuilder1, this.keypadState.inputLength, tag);

        int keyCode = paramKeyButton.code;

        if ((keyCode >= 0) || (keyCode == -4)) {

            clearKeyViews();

            // When full, the key is dropped. A toast or the custom max callback runs only when
            // mTK_maxLengthMessage is non-empty. Gravity 1 is Gravity.CENTER_HORIZONTAL, raised by
            // a tenth of the keypad height.
            if (this.keypadState.maxLength <= this.keypadState.inputLength) {
                if (this.keypadState.maxLengthMessage == null) {
                    return false;
                } else if (this.keypadState.maxLengthMessage.length() == 0) {
                    return false;
                }

                if (!this.useCustomMaxAlert) {
                    if (this.toast != null) {
                        this.toast.setText(this.keypadState.maxLengthMessage);
                    } else {
                        this.toast = Toast.makeText(this.context, this.keypadState.maxLengthMessage, 1);
                    }

                    int yOffset = 0 - this.keypadView.sizeInfo.height / 10;

                    this.toast.setGravity(1, 0, yOffset);
                    this.toast.show();
                } else if (this.callbackListener != null) {
                    this.callbackListener.maxTextSizeCallback();
                }
                return false;
            }

            byte[] arrayOfByte = new byte[16];

            // Both bytes are stored plus 1, which drawCipherKeys subtracts again: keypad type 5
            // with code 2 becomes 6, 3.
            arrayOfByte[0] = ((byte) (this.keypadView.keyPadType + 1));
            arrayOfByte[1] = ((byte) (paramKeyButton.code + 1));

            // Without sameKeyEncrypt, bytes 2 to 15 stay zero, so pressing the same key twice
            // produces the same plaintext block.
            if (this.keypadState.sameKeyEncrypt) {
                CryptoUtil localCryptoUtil = CryptoUtil.getInstance();

                byte[] arrayOfByte2 = new byte[14];
                localCryptoUtil.fillBytes(arrayOfByte2);

                System.arraycopy(arrayOfByte2, 0, arrayOfByte, 2, 14);
            }

            // Space is always stored as 6, 37, which decodes as keypad type 5 and code 36
            // regardless of the keypad it was pressed on.
            if (paramKeyButton.code == -4)
            {
                arrayOfByte[0] = 6;
                arrayOfByte[1] = 37;
            }

            try {
                byte[] arrayOfByte3 = this.cipher.encryptData(arrayOfByte, 16);

                if (this.keypadState.inputLength > 0) {
                    // Grows the array by one block: 2 keys (32 bytes) plus the new block give 48
                    // bytes. cipherBytes is only read here when inputLength > 0.
                    byte[] arrayOfByte4 = new byte[(this.keypadState.inputLength + 1) * 16];

                    System.arraycopy(this.keypadState.cipherBytes, 0, arrayOfByte4, 0, this.keypadState.cipherBytes.length);
                    System.arraycopy(arrayOfByte3, 0, arrayOfByte4, this.keypadState.cipherBytes.length, arrayOfByte3.length);
                    this.keypadState.cipherBytes = arrayOfByte4;
                } else {
                    this.keypadState.cipherBytes = arrayOfByte3;
                }

                this.keypadState.inputLength += 1;
            } catch (Exception e) {

                finishWithError(e.getMessage());

                String strTag = StringDecoder.decode("");
                String strException = e.getStackTrace().toString();

                Logger2.logMessage(strTag, strException);
                return false;
            }
            notifyKeyPressed(paramKeyButton);
            char randomChar = randomChar(paramKeyButton.code);

            // One random placeholder per key keeps cipherText's length equal to inputLength. Other
            // methods test cipherText.length() to decide whether input exists.
            this.keypadState.cipherText += randomChar;

            int inputType = this.keypadState.inputType;
            if ((inputType != 0) && (inputType != 2) && (inputType != 4) && (inputType != 3))
            {
                onDoneKey(paramKeyButton);
            }
            else {
                updateKeyName(paramKeyButton);
            }

            // One-shot shift: without a lock, a key typed on shifted keypad 6 or 8 returns the
            // view to 5 or 7.
            if ((this.keypadState.useShift) && (!this.shiftToggled))
            {
                if (this.keypadView.keyPadType == 6)
                    showKeypadType(5);
                else if (this.keypadView.keyPadType == 8)
                    showKeypadType(7);
            }
        }

        return true;
    }

    /**
     * Hides every child of keypadLayout instead of removing it, so drawKeyImages can find the
     * tagged popup buttons again and make them visible.
     */
    private void clearKeyViews() {

        int count = this.keypadLayout.getChildCount();

        String strCurrentView = this.logTag;

        StringBuilder localStringBuilder1 = new StringBuilder();
        String str1 = StringDecoder.decode("");
        int index = 0;

        Logger2.logMessage(strCurrentView, localStringBuilder1.insert(0, str1).append(count).toString());

        while (index < count) {

            strCurrentView = this.logTag;
            String str2 = PopupWindows.decode("");

            Logger2.logMessage(strCurrentView, str2);

            View childView = this.keypadLayout.getChildAt(index);
            childView.setVisibility(View.GONE);

            index++;
        }
    }

    /**
     * Public delete that also moves currentIdx back by one and reports input(1); the -8 key in
     * onKey reports input(1) without changing currentIdx.
     */
    public void BackSpace() {
        deleteLastChar();
        if (this.actionListenerEx != null) {
            this.currentIdx -= 1;
            this.actionListenerEx.input(1);
        }
    }

    /**
     * Discards all input while keeping the session key, so later blocks are encrypted with the
     * same key.
     */
    public void ClearAllData() {
        this.keypadState.cipherBytes = null;
        this.keypadState.inputLength = 0;
        this.keypadState.cipherText = "";
        refreshCompleteButton();
    }



    public void cancel()
    {
        cancelTransKey(null);
    }

    /**
     * Releases the current view's resources; showKeypadType must run again to get a usable view.
     */
    public void clearKeypad()
    {
        recycleView(this.keypadView);
    }

    /**
     * Same check as the -5 key without autoFinish: too few keys shows the minimum-length dialog or
     * callback; otherwise the result is delivered. The click sound uses a synthetic -5 key.
     */
    public void done()
    {
        if ((this.keypadState.minLength > 0) &&
                (this.keypadState.inputLength < this.keypadState.minLength)) {
            if (!this.useCustomMinAlert) {
                showErrorDialog();
            } else if (this.callbackListener != null) {
                this.callbackListener.minTextSizeCallback();
            }
        } else {
            animateKeypadIn(this.keypadContainer);
            finishWithError(null);
        }
        playKeySound(new KeypadButton(this.context, -5));
    }

    /**
     * true delivers the result through done and false through cancel. shiftToggled is cleared
     * first, and key rearrangement is switched back on afterwards whatever reArrangeKeypad held.
     */
    public void finishTransKey(boolean paramBoolean)
    {
        this.shiftToggled = false;
        refreshCompleteButton();
        if (paramBoolean) {
            finishWithError(null);
        } else {
            cancelTransKey(null);
        }
        KeypadLayoutHelper.applyReArrange(this.context, true);
    }



    /**
     * Derives a 16-byte key through KeyDerivation with HmacSHA1, an empty salt and 1024
     * iterations. readIntentExtras uses this form when no salt extra is present.
     */
    public byte[] generateKey(byte[] password) throws GeneralSecurityException
    {
        String algorithm = "HmacSHA1";
        byte[] salt = new byte[]{};
        int iterations = 1024;
        int keyLength = 16;

        return KeyDerivation.deriveKey(algorithm, password, salt, iterations, keyLength);
    }

    /**
     * Uses the caller's salt and iteration count with HmacSHA1, producing a 16-byte key; the count
     * can be 0 when the Intent omits it.
     */
    public byte[] generateKey(byte[] password, byte[] salt, int iterations) throws GeneralSecurityException
    {
        String algorithm = "HmacSHA1";

        return KeyDerivation.deriveKey(algorithm, password, salt, iterations, 16);
    }

    public String getCipherData()
    {
        // Returns null rather than an empty string when nothing has been entered.
        return this.keypadState.cipherText.length() > 0 ? TransKeyCipher.asHexString(this.keypadState.cipherBytes) : null;
    }

    /**
     * Returns the hex MAC followed by the hex cipher data, matching mTK_cipherDataEx in
     * putCipherExtras, or null with no input.
     */
    public String getCipherDataEx()
    {
        StringBuffer localStringBuffer;
        localStringBuffer = null;

        if (this.keypadState.cipherText.length() > 0)
        {
            String str2 = TransKeyCipher.asHexString(this.keypadState.cipherBytes);
            byte[] arrayOfByte = this.cipher.getSecureKey();

            String strMac = SharedHelpers.keypadMac(str2, arrayOfByte, 16);
            StringBuffer localStringBuffer2 = new StringBuffer();
            localStringBuffer2.append(strMac);
            localStringBuffer2.append(str2);

            localStringBuffer = localStringBuffer2;
        }
        String strCipher = null;

        if (localStringBuffer != null) {
            strCipher = localStringBuffer.toString();
        }
        return strCipher;
    }

    /**
     * Unlike putCipherExtras, the dummy blocks always get random bytes regardless of
     * sameKeyEncrypt. The MAC comes from HashAlgorithms over the lowercased hex and is emitted as
     * hex. With no input it returns an empty string, not null.
     */
    public String getCipherDataExWithPadding()
    {
        StringBuffer localStringBuilder = new StringBuffer();
        if (this.keypadState.cipherText.length() > 0)
        {
            StringBuffer cipherBuffer = new StringBuffer();
            String str2 = TransKeyCipher.asHexString(this.keypadState.cipherBytes);
            cipherBuffer.append(str2);

            byte[] secureKey = this.cipher.getSecureKey();

            boolean b2 = this.keypadState.inputLength > 0;

            boolean b1 = this.keypadState.inputLength < this.keypadState.maxLength;

            // Pad with encrypted dummy blocks up to the maximum length
            if ((b2) && (b1)) {

                int i = 0;
                while (i < this.keypadState.maxLength - this.keypadState.inputLength)
                {
                    byte[] dummy = new byte[16];

                    dummy[0] = 0;
                    dummy[1] = 0;

                    CryptoUtil cryptoUtil = CryptoUtil.getInstance();
                    byte[] arrayOfByte3 = new byte[14];

                    cryptoUtil.fillBytes(arrayOfByte3);
                    System.arraycopy(arrayOfByte3, 0, dummy, 2, 14);

                    String strDummyData = Utils.byteArrayToHex(this.cipher.encryptData(dummy, 16));

                    i++;
                    cipherBuffer.append(strDummyData);
                }
            }
            String cipherData = cipherBuffer.toString();
            // Only the copy that is hashed is lowercased; cipherBuffer is appended below in
            // asHexString's own case.
            cipherData = cipherData.toLowerCase();

            byte[] macData = HashAlgorithms.computeHmac(cipherData, secureKey, 16);

            localStringBuilder.append(TransKeyCipher.asHexString(macData));
            localStringBuilder.append(cipherBuffer);
        }

        String strCipher = localStringBuilder.toString();

        return strCipher;
    }

    public int getCurrentIdx()
    {
        return this.currentIdx;
    }

    /**
     * measure(0, 0) passes MeasureSpec.UNSPECIFIED for both dimensions, so the root reports its
     * natural height regardless of the current layout.
     */
    public int getCurrentKeypadHeight() {
        this.keypadView.measure(0, 0);
        return this.keypadView.keypadRoot.getMeasuredHeight();
    }

    public int getInputLength()
    {
        return this.keypadState.inputLength;
    }




    public byte[] getSecureKey() {
        return this.cipher.getSecureKey();
    }

    /**
     * Must be called once before showKeypad; it stores the container and popup overlay, then reads
     * the Intent. FLAG_SECURE is applied only if useSecureFlag was set before this call.
     */
    @Deprecated
    public void init(Intent paramIntent, FrameLayout paramFrameLayout, RelativeLayout paramRelativeLayout)
    {
        this.keypadContainer = paramFrameLayout;
        this.keypadLayout = paramRelativeLayout;

        readIntentExtras(paramIntent);

        String localLogger;
        if (this.useSecureFlag)
        {
            Window localWindow = ((Activity) this.context).getWindow();
            localWindow.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

            localLogger = PopupWindows.decode("");
        }
        else {
            localLogger = StringDecoder.decode("");
        }

        Logger2.logInfo("TransKeyCtrl", localLogger);
    }



    public boolean isShown() {
        if (this.keypadView != null) {
            return this.keypadView.isShown();
        }

        return false;
    }

    /**
     * Draws the press popup for a key. It measures windowTop on first use and hides the previous
     * popup. A null key, or a full input, leaves the popup hidden.
     */
    @Override
    public void onDrawPopup(KeypadButton paramKeyButton) {
        measureWindowTop();
        clearKeyViews();
        if (paramKeyButton == null) {
            return;
        }

        if (this.keypadState.maxLength <= this.keypadState.inputLength) {
            return;
        }

        int i = paramKeyButton.code;

        int j = this.keypadView.keyPadType;

        String str = ITranskeyCommon.keyLabel(j, i);

        this.currentKeyName = str;

        String str3 = StringDecoder.decode("");
        int keyTag = this.resources.getIdentifier(str, str3, this.context.getPackageName());
        drawKeyImages(keyTag, paramKeyButton);
    }


    /**
     * Dispatches by key code: -9 is ignored without sound; -8 deletes; -6 toggles shift; -5
     * finishes; -10 cancels; -1 rearranges or switches between the 5/6 and 7/8 families; -2 opens
     * symbol keypad 9; -3 returns from it; all other codes go to handleKeyInput. The codes -9, -5
     * and -10 return early, skipping the shared sound, refresh and autoFinish check at the end.
     */
    @Override
    public void onKey(KeypadButton paramKeyButton)
    {
        int code = paramKeyButton.code;
        if (code == -9) {
            return;
        } else if (code == -8) {
            deleteLastChar();
            if (this.actionListenerEx != null) {
                this.actionListenerEx.input(1);
            }
        }
        else if (code == -6) {  // shift
            toggleShift();

        } else if (code == -5) {
            if (autoFinish)
            {
                if (this.toast != null) {
                    this.toast.cancel();
                }
                ClearAllData();
                refreshCompleteButton();
                if (this.actionListenerEx != null) {
                    this.currentIdx += 1;
                    this.actionListenerEx.input(2);
                }
            } else {
                if ((this.keypadState.minLength > 0) &&
                        (this.keypadState.inputLength < this.keypadState.minLength)) {
                    if (!useCustomMinAlert) {
                        showErrorDialog();
                    } else if (this.callbackListener != null) {
                        this.callbackListener.minTextSizeCallback();
                    }
                } else {
                    animateKeypadIn(this.keypadContainer);
                    finishWithError(null);
                }
            }
            playKeySound(paramKeyButton);
            return;
        }
        else if (code == -10)   // cancel
        {
            cancelTransKey(null);
            return;
        }
        else if (code == -1)   // change keypad type
        {
            // Marks the next showKeypadType as a rearrangement. With sequentialKeyFlag it switches
            // keypad family; without it, it reshuffles the current type in place.
            this.reArrange = true;
            if (this.keypadState.sequentialKeyFlag)
            {
                int keyPadType = this.keypadView.keyPadType;

                switch (keyPadType)
                {
                    case 5:
                    case 6:
                        showKeypadType(7);
                        break;

                    case 7:
                    case 8:
                        showKeypadType(5);
                        break;

                    default:
                        break;
                }
            }
            else
            {
                int checkKeypadType = this.keypadView.keyPadType;

                showKeypadType(checkKeypadType);
            }
        }
        else if (code == -2)   // symbol
        {
            // When symbols are disabled, an alert shows the custom message if one was given, with
            // button text chosen by language 0 or 2, and the keypad stays as it is.
            if (this.keypadState.disableSymbol) {
                String alertSymbol = PopupWindows.decode("");
                if ((this.keypadState.disableSymbolMessage != null) && (this.keypadState.disableSymbolMessage.length() > 0))
                    alertSymbol = this.keypadState.disableSymbolMessage;

                String toastMsg = StringDecoder.decode("");

                switch (this.keypadState.language)
                {
                    default:
                        break;

                    case 0:
                        toastMsg = StringDecoder.decode("");
                        break;

                    case 2:
                        toastMsg = PopupWindows.decode("");
                }
                AlertDialog.Builder localBuilder;
                DialogInterface.OnClickListener localOnClickListener;
                if (this.dialogTitle.length() > 0) {
                    localBuilder = new AlertDialog.Builder(this.context).setTitle(this.dialogTitle).setMessage(alertSymbol);
                    localOnClickListener = new Frame(this);
                } else {
                    localBuilder = new AlertDialog.Builder(this.context).setTitle(alertSymbol);
                    localOnClickListener = new FallbackDialogListener(this);
                }

                localBuilder.setPositiveButton(toastMsg, localOnClickListener).show();
            } else {

                int keyPadType = this.keypadView.keyPadType;

                // The previous type is saved only when leaving a non-symbol keypad, so pressing -2
                // on keypad 9 keeps the original return target.
                if (keyPadType != 9) {
                    this.keypadState.previousKeyPadType = keyPadType;
                    showKeypadType(9);
                }
            }
        }
        else if (code == -3)
        {
            // 0 means no keypad was saved yet, so the return falls back to keypad 5.
            if (this.keypadState.previousKeyPadType == 0) {
                this.keypadState.previousKeyPadType = 5;
            }

            int keyPadType = this.keypadState.previousKeyPadType;

            showKeypadType(keyPadType);
        }
        else {
            if ((this.keypadState.disableSpace) && (code == -4))
            {
                return;
            }

            boolean x = handleKeyInput(paramKeyButton);

            if (x)
            {
                if (this.actionListenerEx != null) {
                    this.currentIdx += 1;
                    this.actionListenerEx.input(0);
                }
            }
        }

        playKeySound(paramKeyButton);

        refreshCompleteButton();

        // With autoFinish, the key that fills the last position completes the session immediately
        // without a Done press.
        if (autoFinish) {
            InputState localInputState = this.keypadState;
            if (localInputState.maxLength == localInputState.inputLength)
            {
                animateKeypadIn(this.keypadContainer);
                finishWithError(null);
            }
        }
    }


    public void setCompleteBtnHide(boolean hideComplete) {
        this.keypadView.setHidden(hideComplete);
    }


    /**
     * null or empty clears the prefix; any other value has a fixed suffix appended.
     */
    public void setCustomNaviImagePrefix(String str) {
        if (str == null) {
            this.naviImagePrefix = "";
        } else if (str.length() == 0) {
            this.naviImagePrefix = "";
        } else {
            StringBuilder localStringBuilder = QuaviFenUtils.newInsertedBuilder(0, str).append(StringDecoder.decode(""));

            this.naviImagePrefix = localStringBuilder.toString();
        }
    }

    public void setCustumNaviImagePrefix(String paramString) {
        setCustomNaviImagePrefix(paramString);
    }

    /**
     * Affects drawKeyImages immediately: it shifts later popups vertically and, when non-zero,
     * suppresses them on keypad type 4.
     */
    public void setHeightOnKeypress(int heightOnKeypress) {

        String tag = PopupWindows.decode("");

        StringBuilder sb = new StringBuilder();

        String prefix = StringDecoder.decode("");

        sb.insert(0, prefix);
        sb.append(heightOnKeypress);
        sb.append(PopupWindows.decode(""));
        sb.append(this);

        String sb2 = sb.toString();

        Logger2.logMessage(tag, sb2);

        this.heightOnKeypress = heightOnKeypress;
    }

    /**
     * Updates the hint and max-length message for the running session without rereading the
     * Intent.
     */
    public void setOption(String paramString1, String paramString2) {
        this.keypadState.hint = paramString1;
        this.keypadState.maxLengthMessage = paramString2;
        refreshCompleteButton();
    }

    public void setReArrangeKeapad(boolean paramBoolean) {
        this.reArrangeKeypad = paramBoolean;
        KeypadLayoutHelper.applyReArrange(this.context, paramBoolean);
    }

    public void setSecureKey(byte[] paramArrayOfByte)
    {
        this.cipher.setSecureKey(paramArrayOfByte);
    }

    public void setTransKeyListener(ITransKeyActionListener paramITransKeyActionListener)
    {
        this.actionListener = paramITransKeyActionListener;
    }

    public void setTransKeyListenerCallback(ITransKeyCallbackListener paramITransKeyCallbackListener) {
        this.callbackListener = paramITransKeyCallbackListener;
    }

    public void setTransKeyListenerEx(ITransKeyActionListenerEx paramITransKeyActionListenerEx) {
        this.actionListenerEx = paramITransKeyActionListenerEx;
    }

    /**
     * Opens the keypad with a fresh input: it creates a key if none exists, starts the slide-in
     * animation, shows the container, clears old data and builds the requested type.
     */
    @SuppressLint("NewApi")
    public void showKeypad(int paramInt)
    {
        this.keypadMode = paramInt;
        byte[] keyArray = this.cipher.getSecureKey();
        if ((keyArray == null) || (keyArray.length == 0)) {
            this.cipher.generateSecureKey();
        }

        animateKeypadOut(this.keypadContainer);

        FrameLayout localView = this.keypadContainer;
        if (localView != null) {
            this.keypadContainer.setVisibility(View.VISIBLE);
        }

        if (this.keypadView != null) {
            this.keypadView.setVisibility(View.VISIBLE);
        }

        ClearAllData();
        showKeypadType(paramInt);
        refreshCompleteButton();
    }




    /**
     * Same as showKeypad(int) but also sets currentIdx. The log line concatenates keypadView,
     * which prints as "null" before the first keypad is built.
     */
    @SuppressLint("NewApi")
    public void showKeypad(int kpadType, int currentIndex)
    {
        String logMessage;
        if (this.keypadView != null && this.keypadView.keyPadType == 4)
        {
            logMessage = StringDecoder.decode("");
        } else {
            logMessage = PopupWindows.decode("");
        }

        logMessage = logMessage + this.keypadView;

        Logger2.logMessage("TransKeyCtrl", logMessage);

        this.keypadMode = kpadType;
        this.currentIdx = currentIndex;
        byte[] keyBuffer = this.cipher.getSecureKey();
        if ((keyBuffer == null) || (keyBuffer.length == 0)) {
            this.cipher.generateSecureKey();
        }

        animateKeypadOut(this.keypadContainer);

        FrameLayout localView = this.keypadContainer;
        if (localView != null)
        {
            this.keypadContainer.setVisibility(View.VISIBLE);
        }

        if (this.keypadView != null)
        {
            this.keypadView.setVisibility(View.VISIBLE);
        }

        ClearAllData();
        showKeypadType(kpadType);
        refreshCompleteButton();
    }


    /**
     * Rebuilds the same keypad type after a rotation without clearing input, so typed data
     * survives. Drawables are reloaded for the new orientation. It does nothing when the keypad is
     * not shown.
     */
    @SuppressLint("NewApi")
    public void showKeypad_changeOrientation() {

        setAllFlags(true);

        byte[] secureKey;
        if (isShown()) {

            secureKey = this.cipher.getSecureKey();
            if ((secureKey == null) || (secureKey.length == 0)) {
                this.cipher.generateSecureKey();
            }

            FrameLayout localView = this.keypadContainer;
            if (localView != null) {
                this.keypadContainer.setVisibility(View.VISIBLE);
            }
            showKeypadType(this.keypadMode);

            refreshCompleteButton();
        }
    }

    /**
     * Parses hex two characters at a time: "a1ff" gives bytes 0xA1 and 0xFF, which are -95 and -1
     * as Java bytes. The string must have even length, or charAt(idx + 1) throws on the last pair.
     */
    public byte[] toByteArray(String paramString)
    {
        int len = paramString.length();
        byte[] characters = new byte[len / 2];

        for (int idx = 0; idx < len; idx += 2) {
            int firByte = Character.digit(paramString.charAt(idx), 16) << 4;
            int secByte = Character.digit(paramString.charAt(idx + 1), 16);
            characters[(idx / 2)] = ((byte) (firByte + secByte));
        }

        return characters;
    }
}
