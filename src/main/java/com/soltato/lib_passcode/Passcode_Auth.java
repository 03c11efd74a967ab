/*
 * Starts the passcode register, verify and change screens and reports whether a passcode is
 * stored. Settings from the constructor and setters land either in instance fields or in static
 * fields shared by all instances, and createIntent copies them into the intent that opens the
 * screen. Each launch method first puts a forwarding callback into the static passBack field, so
 * code without this instance can reach the caller's callback through it. Stored state lives in the
 * default SharedPreferences under "PASSKEY", "passlockflag" and "passretrycount".
 */
package com.soltato.lib_passcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltato.lib_passcode.ui.Passcode_UI;
import com.soltato.lib_passcode.ui.Passcode_UI_Square;
import com.soltato.lib_passcode.util.PasscodeDataCache;

import java.util.Hashtable;

public class Passcode_Auth {

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;


    private Context context = null;
    private Passcode_CallBack callBack = null;
    private int uiType;

    public boolean isAutoVerify = false;
    public boolean isResetCallback = false;

    /**
     * These values pick the screen in createIntent; any other UI type gets the square screen
     * without an input box size.
     */
    public static int FIDO_PASSCODE_NORMAL = 16;
    public static int FIDO_PASSCODE_PIN4 = 32;
    public static int FIDO_PASSCODE_PIN6 = 64;

    public static boolean mKeypadAccessibilityOnSpeakerEnable = false;
    public static boolean mUseNumKeypad = false;
    public static boolean mUseNumBlankKeypad = false;
    public static boolean mKeypadSuffleDisable = false;
    /**
     * Static settings, so the latest constructor or setter call wins for every instance.
     */
    public static int mRetryCount;
    public static int mPassLockTime;
    public static int mKeypadMinLength;
    public static int mKeypadMaxLength;


    public static int mMaxLockCount = 0;
    public static String mRegularExpression = null;
    public static Hashtable mIgnoreList = null;
    public static Hashtable mRegularExpressionList = null;
    public static Passcode_CallBack passBack = null;


    /**
     * The context is later cast to Activity to start screens, so it must be an Activity for the
     * launch methods to work.
     */
    public Passcode_Auth(Context context, Passcode_CallBack callBack, int passretrycount, int passlocktime, int minlength, int maxlength) {
        this.context = context;
        this.callBack = callBack;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesEditor = preferences.edit();

        mRetryCount = passretrycount;
        mPassLockTime = passlocktime;
        mKeypadMinLength = minlength;
        mKeypadMaxLength = maxlength;
    }

    public void setAutoVerify(boolean v) {
        this.isAutoVerify = v;
    }
    public void setResetCallbackEnable(boolean v) { this.isResetCallback = v; }
    /**
     * Writes a static field through this, so the change applies to every instance.
     */
    public void setShuffleDisableKeypad(boolean v) { this.mKeypadSuffleDisable = v; }
    public void setUseNumKeypadEnable(boolean v) { this.mUseNumKeypad = v; }
    public void setUseNumBlankKeypadEnable(boolean v) { this.mUseNumBlankKeypad = v; }
    public void setKeypadAccessibilityOnSpeakerEnable(boolean v) { this.mKeypadAccessibilityOnSpeakerEnable = v; }

    public void setPasscodeUIType(int v) { this.uiType = v; }
    /**
     * Zero and negative values are ignored and keep the previous count, which starts at 0.
     */
    public void setPasscodeMaxLockCount(int v) { if(v>0) this.mMaxLockCount = v; }
    public void setPasscodeRegularExpression(String v) { mRegularExpression = v; }
    public void setPasscodeIgnoreList(Hashtable v) { mIgnoreList = v; }
    public void setPasscodeRegularExpressionList(Hashtable v) { mRegularExpressionList = v; }
    public void setUICustomValue(Hashtable v) { PasscodeDataCache.getInstance().setCache(v); }

    public int getPassCodeState() {
        int ret_val = 0;
        String key = preferences.getString("PASSKEY", null);

        // A missing or empty stored key gives 101 and anything else gives 102; the same codes are
        // the PASS_TYPE values for registering and verifying.
        boolean isKey = (key == null || key.equalsIgnoreCase("")) ? false:true;
        if(isKey == false){
            ret_val = 101;
        }else{
            ret_val = 102;
        }

        return ret_val;
    }

    public void registerPassCode() {
        // Set before the screen starts, replacing any callback left from an earlier launch.
        passBack = new PasscodeRegisterCallback(this);

        Intent intent = createIntent();
        intent.putExtra("PASS_TYPE", 101);
        ((Activity)context).startActivity(intent);
        ((Activity)context).overridePendingTransition(0, 0);
    }

    public void verifyPassCode() {
        passBack = new PasscodeVerifyCallback(this);

        Intent intent = createIntent();
        intent.putExtra("PASS_TYPE", 102);
        ((Activity)context).startActivity(intent);
        ((Activity)context).overridePendingTransition(0, 0);
    }

    public void changePassCode() {
        passBack = new PasscodeChangeCallback(this);

        Intent intent = createIntent();
        intent.putExtra("PASS_TYPE", 103);
        ((Activity)context).startActivity(intent);
        ((Activity)context).overridePendingTransition(0, 0);
    }

    /**
     * Clears the lock flag, resets the retry count and removes the key; commit writes
     * synchronously, after which getPassCodeState returns 101.
     */
    public void deletePassCode() {
        preferencesEditor.putBoolean("passlockflag", false);
        preferencesEditor.putInt("passretrycount", 0);
        preferencesEditor.remove("PASSKEY");
        preferencesEditor.commit();
    }


    private Intent createIntent(){
        Intent intent;

        // For example, uiType 32 opens the square screen with PASSCODE_INPUTBOX_SIZE 4, while an
        // unset uiType of 0 opens it with no size extra.
        if(uiType == this.FIDO_PASSCODE_NORMAL) {
            intent = new Intent(context, Passcode_UI.class);
        }else{
            int number = 0;

            intent = new Intent(context, Passcode_UI_Square.class);

            if(uiType == this.FIDO_PASSCODE_PIN4) {
                number = 4;
                intent.putExtra("PASSCODE_INPUTBOX_SIZE", number);
            } else if(uiType == this.FIDO_PASSCODE_PIN6) {
                number = 6;
                intent.putExtra("PASSCODE_INPUTBOX_SIZE", number);
            }
        }

        intent.putExtra("AUTO_VERIFY_ENABLE", this.isAutoVerify);
        intent.putExtra("RESET_CALLBACK_ENABLE", this.isResetCallback);
        intent.putExtra("PASSCODE_REGULAR_EXPRESSION", mRegularExpression);
        intent.putExtra("KEYPAD_ACCESSIBILITY_SPEAKER_ENABLE", mKeypadAccessibilityOnSpeakerEnable);

        // The lists are added only when set; otherwise the screen receives no extra for them.
        if(mIgnoreList != null && mIgnoreList.entrySet() != null)
            intent.putExtra("IGNORE_LIST", mIgnoreList);

        if(mRegularExpressionList != null && mRegularExpressionList.entrySet() != null)
            intent.putExtra("PASSCODE_REGULAR_EXPRESSION_LIST", mRegularExpressionList);

        return  intent;
    }

    /**
     * Lets the package's forwarding callbacks read the private callback of a given instance.
     */
    public static Passcode_CallBack getCallBack(Passcode_Auth auth) {
        return auth.callBack;
    }

}
