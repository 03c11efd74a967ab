/*
 * Wraps one virtual keypad instance behind a simple state flag and a full-screen or half-screen
 * mode. The caller constructs it with an Activity context, calls initVKeypad, then openKeypad. Key
 * presses arrive through the internal click handler, which stores the dummy and encrypted data
 * here and notifies the view listener. After that the caller reads the stored data with the
 * getters and ends with closeKeypad or finalVKeypad. Most methods do nothing, or return null or
 * false, until initVKeypad has run.
 */
package com.dream.magic.lib_authwrapper.keypadwrapper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.WindowManager;

import com.soltato.magicvkeypad.MagicVKeypad;
import com.soltato.magicvkeypad.MagicVKeypadOnClickInterface;

/**
 * MagicVKeypad 를 감싸는 Wrapper Class
 */
public class VKeypadWrapper {

    private Context context = null;
    private boolean fullMode = false;
    /**
     * -1 means not initialized; initVKeypad sets 0 and the guarded methods act only on 0. Nothing
     * shown sets it back.
     */
    private int state = -1;
    private VKeypadViewInterface viewListener = null;

    private MagicVKeypad keypad = null;
    private String dummyData = null;
    private byte[] encryptData = null;

    /**
     * Created during construction with this wrapper. It only keeps the reference and writes
     * results back through the static setters below.
     */
    private MagicVKeypadOnClickInterface clickListener = new KeypadClickHandler(this);

    public VKeypadWrapper(Context c, boolean fullMode, VKeypadViewInterface listener) {
        this.context = c;
        this.fullMode = fullMode;
        this.viewListener = listener;
    }

    public static VKeypadViewInterface getViewListener(VKeypadWrapper wrapper) {
        return wrapper.viewListener;
    }

    /**
     * Returns the value it stored; the click handler ignores the return value.
     */
    public static String setDummyData(VKeypadWrapper wrapper, String dummyData) {
        wrapper.dummyData = dummyData;
        return dummyData;
    }

    public static byte[] setEncryptData(VKeypadWrapper wrapper, byte[] encryptData) {
        wrapper.encryptData = encryptData;
        return encryptData;
    }

    public void closeKeypad(){
        // Acts only in half mode. The cast requires the context passed to the constructor to be an
        // Activity.
        if(this.state == 0 && !this.fullMode) {
            keypad.closeKeypad();
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void finalVKeypad(){
        if(state == 0)
            keypad.finalizeMagicVKeypad();
    }

    public byte[] getDecryptData(byte[] data){
        byte[] rst;
        rst = keypad.getDecryptData(data);
        if(this.state == 0) {
            rst = keypad.getDecryptData(data);
        }
        return rst;
    }

    /**
     * Null until initVKeypad has run; after that, the value last stored by a key press, or null if
     * there has been none.
     */
    public String getDummyData() {
        String rst = null;
        if(this.state == 0) {
            rst = this.dummyData;
        }
        return rst;
    }

    public byte[] getEncryptData() {
        byte[] rst = null;

        if(this.state == 0) {
            rst = this.encryptData;
        }
        return rst;
    }

    /**
     * <pre>
     *  Keypad Handle을 생성한다.
     *
     * 1. state 변경
     * </pre>
     * @param client
     */
    public void initVKeypad(String client) {
        // The initialization result is only logged, so state is 0 even when initializeMagicVKeypad
        // returns false.
        this.state = 0;

        keypad = new MagicVKeypad();
        boolean result;
        result = keypad.initializeMagicVKeypad(context, client);
        Log.d("magicVKeyapd", " magicVKeypadInitKeypad result : " + result);
    }

    public boolean isKeypadOpen() {
        // Stays false before initialization and is always false in full mode.
        Boolean rst = false;

        if(this.state == 0) {

            if(!fullMode) {
                rst = keypad.isKeyboardOpen();
            }

        }
        return rst;
    }

    public void openKeypad(int type){

        if(this.state == 0) {
            keypad.setScreenshot(false);
            keypad.setHalfModeToolbarHidden(true);

            keypad.setMasking(2);

            // Full mode shows a blank title, while half mode gets a field name instead.
            if(fullMode){
                keypad.setFullMode(true);
                keypad.setTitleText(" ");
            }else{
                keypad.setFullMode(false);
                keypad.setFieldName("insertPasscode");
            }
            // Every button press from this keypad is delivered to clickListener.
            keypad.startCharKeypad(clickListener);
        }
    }

    public void setConfigurationScreen(Configuration newConfig){
        if(this.state == 0) {
            // Guards against a configuration change arriving when no keypad object exists.
            if(keypad != null)
                keypad.configurationChanged(newConfig);
        }
    }

}
