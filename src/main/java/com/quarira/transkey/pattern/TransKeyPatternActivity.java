/*
 * Shows a pattern-entry screen and returns the result as encrypted, MAC-prefixed hex strings in an
 * Intent. onCreate reads options from the launch extras, builds the cipher from either a derived
 * key, a supplied key or a newly generated key, and passes the cipher and the input state to
 * patternView. As the user draws, the pattern listener callbacks reset the state or check the
 * pattern length. A long enough pattern goes to finishWithResult, which builds the result Intent
 * from the cipher and the state held by patternView and gives it either to the action listener or
 * back to the caller through setResult.
 */
package com.quarira.transkey.pattern;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.SharedHelpers;

import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.InputState;
import com.quarira.transkey.KeypadLayoutHelper;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.quarira.transkey.crypto.KeyDerivation;
import com.quarira.transkey.crypto.ProviderStrings;
import com.quarira.transkey.extras.TransKeyExtras;
import com.quarira.transkey.hash.HashAlgorithms;
import com.quarira.transkey.security.RsaDataEncryptor;
import com.quarira.transkey.util.DeviceStatusChecker;
import com.quarira.transkey.util.Logger2;
import com.quarira.transkey.util.ModuleType;
import com.quarira.transkey.util.RandomSource;
import com.quarira.transkey.pattern.zhanghai.BasePatternActivity;
import com.quarira.transkey.pattern.zhanghai.PatternCellList;
import com.quarira.transkey.pattern.zhanghai.PatternCell;
import com.quarira.transkey.pattern.zhanghai.DisplayMode;
import com.quarira.transkey.pattern.zhanghai.OnPatternListener;

import java.security.GeneralSecurityException;
import java.util.List;

/**
 * Works together with BasePatternActivity, which supplies patternView, actionButton, labelView,
 * backgroundView and the pattern fields that onCreate fills in.
 */
public class TransKeyPatternActivity extends BasePatternActivity implements OnPatternListener {

    /**
     * Because getClass() is resolved at runtime, a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * RESULT_FIRST_USER is distinct from both RESULT_OK and RESULT_CANCELED, so a caller can tell
     * the outcome of finishWithCode apart from the other two.
     */
    public static final int RESULT_SUCCESS = Activity.RESULT_FIRST_USER;
    /**
     * Created in onCreate and handed to patternView; buildResultIntent reads the cipher back from
     * patternView through a local variable of the same name.
     */
    public TransKeyCipher cipher;
    /**
     * Holds raw bytes from the extras; when it is non-null, onCreate derives the secure key from
     * it instead of using the supplied key.
     */
    private byte[] TkB = null;
    /**
     * Assigned only when onCreate receives extras, and finishWithResult and onCancelled require it
     * to be set, because both read actionListener from it.
     */
    public InputState transKeyViewData;

    /**
     * The result Intent always carries the secure key as a byte array, the entered data length,
     * the hex cipher data, and that data with a MAC in front of it. It also carries the RSA form
     * when a public key is set, and a form padded up to maxLength with its own MAC.
     */
    private Intent buildResultIntent() {
        Intent intent = new Intent();
        TransKeyCipher cipher = patternView.getTransKeyCipher();
        InputState transKeyViewData = patternView.getTransKeyViewData();
        intent.putExtra(TransKeyExtras.KEY_SECURE_KEY, cipher.getSecureKey());
        intent.putExtra(TransKeyExtras.KEY_DATA_LENGTH, transKeyViewData.dataLength);

        String cd0 = TransKeyCipher.asHexString(transKeyViewData.encryptedData);
        intent.putExtra(TransKeyExtras.KEY_CIPHER_DATA, cd0);

        byte[] key = cipher.getSecureKey();
        // The MAC is computed over the hex string, not the raw bytes, and is placed in front of
        // the data, so a reader splits the string at the start of the cipher data.
        String hmac = SharedHelpers.keypadMac(cd0, key, 16);
        String cdE0 = hmac + cd0;
        intent.putExtra(TransKeyExtras.KEY_CIPHER_DATA_EX, cdE0);

        String key_cryptr = transKeyViewData.rsaPublicKey;
        // An RSA form is added only when the public key is neither null nor empty, and it encrypts
        // the unpadded MAC-prefixed string because the padding is added further down.
        if (key_cryptr != null && !key_cryptr.equals("")) {
            String rsaEncdata = RsaDataEncryptor.encrypt(transKeyViewData.rsaPublicKey, cdE0, key);
            intent.putExtra(TransKeyExtras.KEY_RSA_DATA_FORMAT, rsaEncdata);
        }

        // Pads the cipher data with encrypted dummy blocks up to the maximum length.
        int length = transKeyViewData.dataLength;
        // Nothing is added when no input was entered or when the length already reaches maxLength;
        // for example, dataLength 4 and maxLength 6 append two encrypted dummy blocks.
        if (length > 0) {
            int max = transKeyViewData.maxLength;
            if (length < max) {
                // After this line, max holds the number of blocks still missing rather than the
                // limit.
                max = max - length;
                for (int i = 0; i < max; i++) {
                    byte[] tmpData /* block of 16 bytes */ = new byte[16];
                    // Every dummy block starts with two zero bytes, followed by fourteen random
                    // bytes or, without random padding, fourteen zeros.
                    tmpData[0] = 0;
                    tmpData[1] = 0;
                    byte[] randData = null;
                    if (transKeyViewData.useRandomPadding) {
                        RandomSource randomSource = RandomSource.getInstance();
                        randData = new byte[14];
                        randomSource.nextBytes(randData);
                        System.arraycopy(randData, 0, tmpData, 2, randData.length);
                    } else {
                        System.arraycopy(new byte[tmpData.length - 2], 0, tmpData, 2, tmpData.length - 2);
                    }

                    // Each block is encrypted with the same cipher as the real data, so the
                    // padding cannot be told apart by looking at the plaintext pattern.
                    tmpData = cipher.encryptData(tmpData, 16);
                    cd0 = cd0 + Utils.byteArrayToHex(tmpData);
                }
            }
        }

        // The MAC is computed again over the padded string; when no padding was added it equals
        // the KEY_CIPHER_DATA_EX value.
        hmac = SharedHelpers.keypadMac(cd0, key, 16);
        cdE0 = hmac + cd0;
        intent.putExtra(TransKeyExtras.KEY_CIPHER_DATA_EX_PADDING, cdE0);
        return intent;
    }

    /**
     * When a listener is set, the activity does not finish here; the listener's done receives the
     * Intent from a second buildResultIntent call, and with random padding that second build
     * contains different padding blocks.
     */
    public void finishWithResult() {
        Intent resultIntent = buildResultIntent();
        ITransKeyActionListener listener = transKeyViewData.actionListener;
        if (listener != null) {
            listener.done(buildResultIntent());
        } else {
            Intent intent = resultIntent;
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Ends with RESULT_SUCCESS and attaches no data Intent.
     */
    public void finishWithCode() {
        setResult(RESULT_SUCCESS);
        finish();
    }

    /**
     * When a listener is set, it is notified with a null Intent and the activity is not finished
     * here.
     */
    public void onCancelled() {
        ITransKeyActionListener listener = transKeyViewData.actionListener;
        if (listener != null) {
            listener.cancel(null);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Accepts every pattern; onPatternDetected calls it with PatternCellList.DEFAULT but does not
     * use the result.
     */
    public boolean isPatternAccepted(List<PatternCell> pattern) {
        return true;
    }

    /**
     * Applied once at the start of onCreate, and replaced by transKeyViewData.stealthMode when
     * extras are present.
     */
    public boolean isStealthMode() {
        return false;
    }

    /**
     * Passes an empty salt, 1024 iterations and an output length of 16 to KeyDerivation with the
     * default hash algorithm; it is used when no salt was supplied.
     */
    public byte[] generateKey(byte[] key) throws GeneralSecurityException {
        return KeyDerivation.derive(HashAlgorithms.defaultAlgorithm(), key, new byte[]{}, 1024, 16);
    }

    /**
     * The caller supplies the salt and iteration count; onCreate passes the
     * KEY_PBKDF_INITAL_VECTOR value, which defaults to 0.
     */
    public byte[] generateKey(byte[] key, byte[] salt, int iterations) throws GeneralSecurityException {
        return KeyDerivation.derive(HashAlgorithms.defaultAlgorithm(), key, salt, iterations, 16);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        patternView.setInStealthMode(isStealthMode());
        patternView.setOnPatternListener(this);
        actionButton.setContentDescription(ProviderStrings.get(""));
        actionButton.setOnClickListener(new PatternActivityClickListener(this));

        // Without extras, the method creates no cipher and no state and runs no device check, and
        // patternView keeps only the listener and stealth setting applied above.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            Logger2.log(TAG, ProviderStrings.get(""));
            // The crypt type is read, but the value is discarded.
            b.getInt(TransKeyExtras.KEY_CRYPT_TYPE, 0);
            Logger2.log(TAG, ProviderStrings.get(""));
            String crypt_alg = b.getString(TransKeyExtras.KEY_CRYPT_ALGORITHM);
            if (crypt_alg == null) {
                // Falls back to the SEED algorithm name when no algorithm extra is given.
                crypt_alg = "SEED";
            }

            Logger2.log(TAG, ProviderStrings.get(""));

            cipher = new TransKeyCipher(crypt_alg);

            TkB = b.getByteArray("");

            byte[] salt = b.getByteArray("");

            int vector = b.getInt(TransKeyExtras.KEY_PBKDF_INITAL_VECTOR, 0);

            // The key is chosen in this order: without TkB, the supplied KEY_SECURE_KEY or, when
            // that extra is missing, a newly generated key; with TkB, a key derived from it, and
            // if derivation fails, the supplied KEY_SECURE_KEY.
            if (TkB == null) {
                byte[] secureKey = b.getByteArray(TransKeyExtras.KEY_SECURE_KEY);
                Logger2.log(TAG, ProviderStrings.get("") + secureKey);

                if (secureKey != null) {
                    cipher.setSecureKey(secureKey);
                } else {
                    cipher.generateSecureKey();
                }
            } else {
                byte[] gen_key = null;
                try {
                    // A missing or empty salt selects the fixed-parameter derivation; otherwise
                    // the supplied salt and iteration count are used.
                    if (salt == null || salt.length == 0) {
                        gen_key = generateKey(TkB);
                    } else {
                        gen_key = generateKey(TkB, salt, vector);
                    }
                } catch (Exception e) {
                    // The exception is logged and swallowed, which leaves gen_key null so that the
                    // fallback below runs.
                    Logger2.log(TAG, ProviderStrings.get("") + e.getMessage());
                }

                if (gen_key != null) {
                    cipher.setSecureKey(gen_key);
                } else {
                    byte[] secureKey = b.getByteArray(TransKeyExtras.KEY_SECURE_KEY);
                    cipher.setSecureKey(secureKey);
                }
            }
            // The input state is built from the same bundle, and patternView receives both the
            // state and the cipher that buildResultIntent later reads back.
            transKeyViewData = new InputState(b);
            patternView.setTransKeyViewData(transKeyViewData);
            patternView.setTalkBack(transKeyViewData.useTalkBack);
            patternView.setTransKeyCipher(cipher);

            patternView.setPatternColor(transKeyViewData.patternColor, transKeyViewData.patternHighlightColor);
            patternView.setLineColor(transKeyViewData.lineColor);

            patternView.setInStealthMode(transKeyViewData.stealthMode);
            patternView.setDotSizeRatio(transKeyViewData.dotSizeRatio);
            patternView.setLineSizeRatio(transKeyViewData.lineSizeRatio);

            // This field is static, so the assignment affects every BasePatternActivity, not just
            // this screen.
            BasePatternActivity.sharedPatternOption = transKeyViewData.sharedPatternOption;
            minPatternSize = transKeyViewData.minPatternSize;

            labelText = transKeyViewData.labelText;
            super.patternOption = transKeyViewData.patternOption;
            labelTextColor = transKeyViewData.labelTextColor;
            super.secondaryPatternOption = transKeyViewData.secondaryPatternOption;

            labelView.setText(labelText);
            labelView.setTextColor(labelTextColor);

            if (transKeyViewData.useAnimation) {
                // The cast below requires the resource at animationResId to be an
                // AnimationDrawable, and the animation starts as soon as it is set as the
                // background.
                super.backgroundView.setBackgroundResource(animationResId);
                final AnimationDrawable frameAnimation = (AnimationDrawable) super.backgroundView.getBackground();
                frameAnimation.start();
            } else {
                // Looks up the logo resource by name, and getIdentifier returns 0 when no resource
                // with that name exists.
                int logoId = context.getResources().getIdentifier(ProviderStrings.get(""),
                        ProviderStrings.get(""), context.getPackageName());
                super.backgroundView.setBackgroundResource(logoId);
            }

            DeviceStatusChecker checker = new DeviceStatusChecker(context, transKeyViewData.deviceCheckOption);
            int ret = checker.check(ModuleType.PATTERN);
            // A negative check result ends the screen with RESULT_CANCELED, an error-message extra
            // and a toast, while onCreate itself still returns normally.
            if (ret < 0) {
                final Intent intent = new Intent();
                intent.putExtra(TransKeyExtras.KEY_ERROR_MESSAGE, ProviderStrings.get("") + ret);
                setResult(Activity.RESULT_CANCELED, intent);
                Toast.makeText(context, ProviderStrings.get("") + ret, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPatternStart() {
        // Each new stroke clears the state of the previous attempt before drawing starts.
        resetPatternState();
        patternView.setDisplayMode(DisplayMode.DRAWING);
    }

    @Override
    public void onPatternCleared() {
        resetPatternState();
    }

    @Override
    public void onPatternCellAdded(List<PatternCell> pattern) {
    }

    @Override
    public void onPatternDetected(List<PatternCell> pattern) {
        // A pattern with fewer cells than minPatternSize is announced and logged, then left
        // unfinished so the user can draw again.
        if (pattern.size() < minPatternSize) {
            KeypadLayoutHelper.announce(patternView, ProviderStrings.get(""));
            Logger2.log(TAG, ProviderStrings.get(""));
            isPatternAccepted(PatternCellList.DEFAULT);
            return;
        }
        KeypadLayoutHelper.announce(patternView, ProviderStrings.get(""));
        // A pattern of at least minPatternSize cells goes straight to finishWithResult.
        finishWithResult();
    }

}
