/*
 * Shows an on-screen character keypad with per-row shuffled key order, masks each entered
 * character in two text views, and reports the outcome to the static MagicVKeypad callback when
 * the user confirms or cancels. onCreate sets the layout, then setInitialValue reads the launch
 * Intent and looks up views. It then builds the key buttons through KeypadController, attaches
 * listeners and sizes the keypad for the current orientation. Input state lives in the shared
 * MagicVKeypadResult (encrypted data, dummy data, masking text, row order, button type) and in
 * fields such as blank, encData and isCharOrNum. The four listener objects are built with a
 * reference to this activity. The package-private methods (maskingValue, setBigButton,
 * setPinReset, clickConfirmButton, clickCancelButton) can be called from other classes in this
 * package.
 */
package com.soltato.magicvkeypad;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Array;

public class DSCharActivity extends FragmentActivity {
    /**
     * Taken from the static MagicVKeypad.magicVKeypadCallback in onCreate; confirm and cancel both
     * report through it.
     */
    private MagicVKeypadOnClickInterface mActivityOnClickInterface;
    MagicVKeypadResult magicVKeypadResult;
    /**
     * Filled in onCreate from KeypadController; setClickListener loops over both arrays, so it
     * must run after they are assigned.
     */
    ImageButton[] keyCpNum = null;
    ImageButton[] keyCpChar = null;
    ImageButton keyShift = null;
    TextView charInsertPin = null;
    TextView rowCharInsertPin = null;
    ImageButton bigButton = null;
    ImageButton insertBoxDelete = null;
    ImageButton rowInsertBoxDelete = null;
    private LinearLayout insertBox = null;
    byte[] encData = null;
    /**
     * Working copy of the on-screen masking text; maskingValue reloads it from the result on each
     * call and writes it back after changing it.
     */
    String blank = "";
    String dummyData = "";


    private String fieldName = "";
    /**
     * -1 when the Intent gives no maxLength; with a public key set, setInitialValue caps it at
     * 120.
     */
    int pinMaxLength = -1;
    /**
     * Selects the masking mode handled in maskingValue (0 to 3); setInitialValue overwrites it
     * from the Intent with 0 as the default.
     */
    int maskingSetting = 1;
    private Boolean screenshot = Boolean.valueOf(true), portraitFixed = Boolean.valueOf(false);
    /**
     * Once set to false by confirm or cancel, maskingValue stops changing the dummy data and the
     * masking text.
     */
    Boolean isCharOrNum = Boolean.valueOf(true);
    Boolean isEnglish = Boolean.valueOf(true);
    Boolean isSmallLetter = Boolean.valueOf(true);
    Boolean isFirstTouch = Boolean.valueOf(true);
    private android.content.Intent intent = null;
    Handler mHandler = null;
    KeypadController charkeySetting = null;
    private WindowHeightHelper statusBar = null;
    /**
     * Passed to KeypadController.createButtons in onCreate.
     */
    private int numberOfRandom = 2;
    CryptoUtil cryptoUtil = null;
    ResourceIds searchResourceID = null;
    int numberOfShiftClick = 0;
    private RelativeLayout charActivity = null;
    private DeviceChecker phoneInfo = null;
    /**
     * Set to 1 by isAccessibilityEnabled when the system setting is on; setClickListener then uses
     * click listeners instead of touch listeners on the keys.
     */
    private int accessibilityEnabled = 0;
    private View.OnClickListener keypadClickListener = new CharKeyClickListener2(this);
    private View.OnTouchListener keypadTouchListener = new com.soltato.magicvkeypad.KeyCpTouchListener(this);
    private View.OnClickListener mButtonOnClickListener = new ConfirmCancelClickListener(this);
    private View.OnClickListener mOnclickListener = new FunctionKeyClickListener(this);

    /**
     * Reports a cancel: the stored encrypted data goes through encryptInto and that output is
     * cleared with KeypadManager.clearBytes. The result's encrypted data is set to null and its
     * dummy data to empty. The result is then sent with button type 11 and the activity finishes.
     */
    final void clickCancelButton()  {
    isCharOrNum = Boolean.valueOf(false);
    byte[] arrayOfByte1 = null;
    byte[] arrayOfByte2 = magicVKeypadResult.getEncryptData();
    if (arrayOfByte2 != null) {
        arrayOfByte1 = cryptoUtil.encryptInto(arrayOfByte2, null);
    }
    KeypadManager.clearBytes(arrayOfByte1);
    magicVKeypadResult.setEncryptData(null);
    magicVKeypadResult.setDummyData("");
        magicVKeypadResult.setButtonType(11);
        mActivityOnClickInterface.onMagicVKeypadClick(magicVKeypadResult);
        finish();
}

	/**
	 * Reports a confirm with button type 10, after setE2EEncDataIfExistPubKey has replaced the
	 * result's data when a public key is set.
	 */
	final void clickConfirmButton() {
        this.isCharOrNum = Boolean.valueOf(false);
        setE2EEncDataIfExistPubKey();
        this.magicVKeypadResult.setButtonType(10);
        this.mActivityOnClickInterface.onMagicVKeypadClick(this.magicVKeypadResult);
        finish();
    }
    // Rows take the first two order values; the third row takes four.
    final Integer[][] getAllRandomValue()
    {
      // Creates a 4×4 Integer array; cells that the loop does not fill stay null. For example,
      // rows 1, 2 and 4 come out as [a, b, null, null], and only row 3 has all four cells set.
      Integer[][] arrayOfInteger = (Integer[][])Array.newInstance(Integer.class, new int[] { 4, 4 });
      for (int i = 0;; i++)
      {
        // Row index i maps to KeypadController row i + 1, so rows 1 to 4 are read.
        if (i >= 4) {
          return arrayOfInteger;
        }
        int j = 0;
        for (;;)
        {
          if (j >= 2)
          {
            if (i != 2) {
              break;
            }
            for (int k = 2; k < 4; k++) {
              arrayOfInteger[i][k] = ((Integer)this.charkeySetting.getRowOrder(i + 1).get(k));
            }
            break;
          }
          arrayOfInteger[i][j] = ((Integer)this.charkeySetting.getRowOrder(i + 1).get(j));
          j++;
        }
      }
    }

    /**
     * Adds a wrap-content (-2) ImageButton to the root RelativeLayout and leaves it GONE;
     * setBigButton later sizes, places and fills it with images.
     */
    private void makeBigbutton() {
        this.bigButton = new ImageButton(this);
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        this.bigButton.setLayoutParams(localLayoutParams);
        this.charActivity.addView(this.bigButton);
        this.bigButton.setVisibility(View.GONE);
    }

    // Updates the dummy data and the shown mask text according to the masking mode.
    final void maskingValue(){
        RandomBase64Generator generator = new RandomBase64Generator();
        // The delete buttons are made visible on every call, even when isCharOrNum is false and
        // nothing else changes.
        insertBoxDelete.setVisibility(View.VISIBLE);
        rowInsertBoxDelete.setVisibility(View.VISIBLE);
        if(isCharOrNum.booleanValue()) {
            String temp = magicVKeypadResult.getDummyData();
            // Each call appends one random character from RandomBase64Generator, so the dummy data
            // grows by one character per call.
            dummyData = temp + generator.randomChar();
            magicVKeypadResult.setDummyData(dummyData);
            blank = magicVKeypadResult.getMaskingValue();
            if (maskingSetting == 0){
                // Mode 0 shows the Base64 string of the encryptInto output for the encData field.
                // The temporary bytes are cleared and Base64Util.buffer is reset to empty after
                // use.
                byte[] encData2 = cryptoUtil.encryptInto(encData, null);
                blank = Base64Util.bytesToString(encData2);
                rowCharInsertPin.setText(blank);
                charInsertPin.setText(blank);
                KeypadManager.clearBytes(encData2);
                Base64Util.buffer = "";
            }
            else if(maskingSetting == 1){
                blank = blank + "●";
                rowCharInsertPin.setText(blank);
                charInsertPin.setText(blank);
            }
            else if (maskingSetting == 2){
                // Mode 2 reworks the existing text with cut and appendAll and a ● only when some
                // masking text already exists. It then appends the string form of the last byte of
                // the result's encrypted data.
                if(magicVKeypadResult.getMaskingValue().length() > 0) {
                    blank = androidx.activity.SharedHelpers.cut(blank, 1, 0);
                    blank = androidx.activity.SharedHelpers.appendAll(new StringBuilder(), blank, "●");
                }
                blank = blank + KeypadController.byteToString(cryptoUtil.lastByte(magicVKeypadResult.getEncryptData()));
                rowCharInsertPin.setText(blank);
                charInsertPin.setText(blank);
            }
            else if (maskingSetting == 3){
                // Mode 3 shows the new character in both views first, then stores the ●-reworked
                // form in blank. A ClearPinRunnable is posted for 1000 ms later, so the views keep
                // the shown character until that runs.
                blank = blank + KeypadController.byteToString(cryptoUtil.lastByte(magicVKeypadResult.getEncryptData()));
                rowCharInsertPin.setText(blank);
                charInsertPin.setText(blank);
                blank = androidx.activity.SharedHelpers.cut(blank, 1, 0);
                blank = androidx.activity.SharedHelpers.appendAll(new StringBuilder(), blank, "●");
                mHandler.postDelayed(new ClearPinRunnable(this), 1000);
            }
            magicVKeypadResult.setMaskingValue(blank);
        }
    }
    /**
     * Sizes and places the enlarged key preview. For a 100×80 key the preview is 150×96 (width +
     * width/2, height + height/5). isUpper is unboxed, so it must not be null.
     */
    final void setBigButton(float paramFloat1, float paramFloat2, ImageButton paramImageButton,Boolean isUpper,int value) {
        int h = paramImageButton.getHeight();
        int h2 = h + h/5;
        int w = paramImageButton.getWidth();
        int w2 = w + w/2;

        int backgroudId;
        if(isUpper){
            backgroudId = searchResourceID.getDrawableId(searchResourceID.ds_no_bg_nor);
        }
        else{
            backgroudId = searchResourceID.getDrawableId(searchResourceID.ds_txt_bg_nor);
        }

        int resourceID=0;
        // The key image comes from getKeyValue with a set code chosen by mode: 204 when not
        // English (value + 12 for the lower variant), 203 for upper, 201 for small letters and 202
        // otherwise.
        if(!isEnglish){
            if(isUpper){
                resourceID = charkeySetting.getKeyValue(204,value);
            }
            else{
                resourceID = charkeySetting.getKeyValue(204,value+12);
            }
        }
        else if(isUpper){
            resourceID = charkeySetting.getKeyValue(203,value);
        }
        else if(!isUpper && isSmallLetter){
            resourceID = charkeySetting.getKeyValue(201,value);
        }
        else if(!isUpper && !isSmallLetter){
            resourceID = charkeySetting.getKeyValue(202,value);
        }
        int orientation = getResources().getConfiguration().orientation;
        float f;
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape the reference x is
        // the key's left edge, shifted by one key width on the char_forth_line row. A touch x more
        // than 30 px right of that is pulled back to it.
        if (orientation == 2) {
            int i = paramImageButton.getLeft();
            LinearLayout localViewGroup = (LinearLayout) paramImageButton.getParent();
            if (localViewGroup.getId() == searchResourceID.getViewId("char_forth_line")) {
                i += w;
            }
            f = i;
            if (paramFloat1 - f > 30.0F) {
                paramFloat1 = f;
            }
        }
        // Shifts the preview a quarter key width left: a 100 px wide key touched at x 400 gives
        // leftMargin 375.
        int x = (int)(paramFloat1 - (w/4));
        // Places the preview above the touch point: touch y minus the visible content top, minus
        // the preview height, minus 5 dp converted by dpToPx.
        int y = (int)(paramFloat2 - statusBar.getVisibleContentTop() - h2) - (int)charkeySetting.dpToPx(5);
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(w2, h2);
        localLayoutParams.leftMargin = x;
        localLayoutParams.topMargin = y;
        this.bigButton.setLayoutParams(localLayoutParams);
        this.bigButton.setBackgroundResource(backgroudId);
        this.bigButton.setImageResource(resourceID);
        this.bigButton.invalidate();
    }

    /**
     * Must run after setInitialValue, which assigns keyShift and the two delete buttons, and after
     * onCreate fills the key arrays. Otherwise these calls dereference null.
     */
    private void setClickListener()  {
        ImageButton keyCpClose = (ImageButton)findViewById(searchResourceID.getViewId(searchResourceID.key_cp_close));
        ImageButton keyCpChange = (ImageButton)findViewById(searchResourceID.getViewId(searchResourceID.key_cp_change));
        ImageButton keyCpReplace = (ImageButton)findViewById(searchResourceID.getViewId(searchResourceID.key_cp_replace));
        ImageButton keyCpDelete = (ImageButton)findViewById(searchResourceID.getViewId(searchResourceID.key_cp_delete));
        ImageButton keyCpSpace = (ImageButton)findViewById(searchResourceID.getViewId(searchResourceID.key_cp_space));
        Button charOk = (Button)findViewById(searchResourceID.getViewId(searchResourceID.char_ok));
        Button charCancel = (Button)findViewById(searchResourceID.getViewId(searchResourceID.char_cancel));
        ImageButton charKeyOk = (ImageButton)findViewById(searchResourceID.getViewId(searchResourceID.char_key_ok));
        ImageButton charKeyCancel = (ImageButton)findViewById(searchResourceID.getViewId(searchResourceID.char_key_cancel));
        keyShift.setOnClickListener(mOnclickListener);
        insertBoxDelete.setOnClickListener(mOnclickListener);
        rowInsertBoxDelete.setOnClickListener(mOnclickListener);
        keyCpChange.setOnClickListener(mOnclickListener);
        keyCpDelete.setOnClickListener(mOnclickListener);
        keyCpClose.setOnClickListener(mOnclickListener);
        keyCpSpace.setOnClickListener(mOnclickListener);
        keyCpReplace.setOnClickListener(mOnclickListener);
        // Only the char_ok and char_cancel buttons use the confirm/cancel listener; char_key_ok
        // and char_key_cancel go to the function-key listener with the other function keys.
        charOk.setOnClickListener(mButtonOnClickListener);
        charCancel.setOnClickListener(mButtonOnClickListener);
        charKeyOk.setOnClickListener(mOnclickListener);
        charKeyCancel.setOnClickListener(mOnclickListener);
        // With accessibility on, keys respond to plain clicks; otherwise they respond to raw touch
        // events through KeyCpTouchListener.
        if(accessibilityEnabled ==1){
            for(int i = 0; i < keyCpChar.length; i++){
                keyCpChar[i].setOnClickListener(keypadClickListener);
            }
            for(int i = 0; i < keyCpNum.length; i++){
                keyCpNum[i].setOnClickListener(keypadClickListener);
            }
        }
        else{
            for(int i = 0; i < keyCpChar.length; i++){
                keyCpChar[i].setOnTouchListener(keypadTouchListener);
            }
            for(int i = 0; i < keyCpNum.length; i++){
                keyCpNum[i].setOnTouchListener(keypadTouchListener);
            }
        }
        // A long press on delete is handled by PinResetLongClickListener, separate from its normal
        // click.
        keyCpDelete.setOnLongClickListener(new com.soltato.magicvkeypad.PinResetLongClickListener(this));
    }

    
    private void setE2EEncDataIfExistPubKey()
    {
      // Without a public key, the data is still passed through encryptInto and the output is
      // cleared, and the result is left unchanged. With a key, a null result returns early;
      // otherwise the encryptInto output is passed to decode, stored in encData and the result,
      // and the intermediate bytes are cleared.
      if (!DSVirtualKeyPad.isPublicKeySet())
      {
        KeypadManager.clearBytes(this.cryptoUtil.encryptInto(this.magicVKeypadResult.getEncryptData(), null));
      }
      else
      {
        if (this.magicVKeypadResult.getEncryptData() == null) {
          return;
        }
        byte[] arrayOfByte1 = this.cryptoUtil.encryptInto(this.magicVKeypadResult.getEncryptData(), null);
        this.encData = this.cryptoUtil.decode(arrayOfByte1);
        this.magicVKeypadResult.setEncryptData(this.encData);
        KeypadManager.clearBytes(arrayOfByte1);
      }
    }
    /**
     * Looks up views, so it must run after setContentView and after searchResourceID is created,
     * as onCreate does.
     */
    private void setInitialValue() {
        this.charkeySetting = new KeypadController(this);
        this.mHandler = new Handler();
        this.statusBar = new WindowHeightHelper(this);
        this.cryptoUtil = new CryptoUtil();
        this.phoneInfo = new DeviceChecker(this);
        this.magicVKeypadResult = new MagicVKeypadResult();
        Intent intent = getIntent();
        this.fieldName = intent.getStringExtra("fieldName");
        // The masking extra defaults to 0 here, overriding the field's initial value of 1 when the
        // caller does not pass it.
        this.maskingSetting = intent.getIntExtra("masking", 0);
        this.pinMaxLength = intent.getIntExtra("maxLength", -1);
        this.screenshot = intent.getBooleanExtra("screenshot", false);
        this.portraitFixed = intent.getBooleanExtra("portraitFixed", false);

        String str1 = intent.getStringExtra("logoTitle");
        String str2 = intent.getStringExtra("subTitle");
        if (this.fieldName != null) {
            this.magicVKeypadResult.setFieldName(this.fieldName);
        }
        if (DSVirtualKeyPad.isPublicKeySet())
        {
            int i = this.pinMaxLength;
            // Example: a maxLength of 200 or a missing one (-1) becomes 120, while 8 stays 8.
            // Without a public key the value is left as given.
            if ((i == -1) || (i > 120)) {
                this.pinMaxLength = 120;
            }
        }
        this.charActivity = ((RelativeLayout)findViewById(this.searchResourceID.getViewId(this.searchResourceID.char_activity)));
        this.insertBox = ((LinearLayout)findViewById(this.searchResourceID.getViewId(this.searchResourceID.insertbox)));
        this.charInsertPin = ((TextView)findViewById(this.searchResourceID.getViewId(this.searchResourceID.char_insertPin)));
        this.rowCharInsertPin = ((TextView)findViewById(this.searchResourceID.getViewId(this.searchResourceID.char_key_insertPin)));
        this.keyShift = ((ImageButton)findViewById(this.searchResourceID.getViewId(this.searchResourceID.key_cp_shift)));
        this.insertBoxDelete = ((ImageButton)findViewById(this.searchResourceID.getViewId(this.searchResourceID.insert_box_delete)));
        this.rowInsertBoxDelete = ((ImageButton)findViewById(this.searchResourceID.getViewId(this.searchResourceID.char_insert_box_delete)));
        ImageView iv = (ImageView)findViewById(searchResourceID.getViewId("title"));
        LinearLayout llTitle = (LinearLayout)findViewById(searchResourceID.getViewId("title_custom"));
        TextView tv = (TextView)findViewById(searchResourceID.getViewId("char_sub_title"));
        // A non-empty logoTitle shows the custom title layout with that text and hides the image
        // title. An empty or missing one does the reverse.
        if(str1!= null && !str1.equals("")) {
            ((TextView) findViewById(searchResourceID.getViewId("custom_title_tv"))).setText(str1);
            llTitle.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
        }
        else{
            llTitle.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
        }
        // An empty or missing subtitle only clears the text; the view's visibility is not changed
        // in that case.
        if(str2 != null && !str2.equals("")) {
            tv.setText(str2);
            tv.setVisibility(View.VISIBLE);
        }
        else{
            tv.setText("");
        }
    }

    /**
     * Called from onCreate and from onConfigurationChanged, so the keypad height follows the
     * current orientation.
     */
    private void setKeyboardSize()
    {
      LinearLayout localLinearLayout = (LinearLayout)findViewById(this.searchResourceID.getViewId(this.searchResourceID.char_keypad));
      RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)localLinearLayout.getLayoutParams();
      this.insertBox.setVisibility(View.GONE);
      int i = getResources().getConfiguration().orientation;
    if(i == 2) {
        DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams localLayoutParams2 = (RelativeLayout.LayoutParams)this.insertBox.getLayoutParams();
        int j = 0;
        j = localDisplayMetrics.heightPixels;
        // On a phone in landscape, the insert box takes one eighth of the screen height and the
        // keypad takes the rest: at 1080 px that is 135 px and 945 px. On a tablet the keypad
        // takes half the height and the insert box stays hidden.
        if (!this.phoneInfo.isTablet()) {
            j /= 8;
            localLayoutParams2.height = j;
            this.insertBox.setLayoutParams(localLayoutParams2);
            this.insertBox.setVisibility(View.VISIBLE);
            j = localDisplayMetrics.heightPixels - j;
        } else {
            j=localDisplayMetrics.heightPixels/2;
        }
        localLayoutParams.height = j;
        localLinearLayout.setLayoutParams(localLayoutParams);
        localLinearLayout.invalidate();
        localLinearLayout.setClickable(true);
        // In landscape the keypad layout is made clickable and given
        // CharActivityNoOpTouchListener.
        localLinearLayout.setOnTouchListener(new com.soltato.magicvkeypad.CharActivityNoOpTouchListener(this));
    }
    else{
        // -2 is WRAP_CONTENT; in portrait the insert box stays hidden because it was set to GONE
        // above.
        localLayoutParams.height = -2;
        localLinearLayout.setLayoutParams(localLayoutParams);
        localLinearLayout.invalidate();
        }
    }


    /**
     * Clears every piece of entered state in the fields, the result and both views. It also hides
     * the delete buttons, which maskingValue shows again on the next input.
     */
    final void setPinReset()
    {
      this.encData = null;
      this.blank = "";
      this.dummyData = "";
      this.magicVKeypadResult.setEncryptData(null);
      this.magicVKeypadResult.setMaskingValue(this.blank);
      this.magicVKeypadResult.setDummyData(this.dummyData);
      this.rowCharInsertPin.setText(this.blank);
      this.charInsertPin.setText(this.blank);
      this.insertBoxDelete.setVisibility(View.GONE);
      this.rowInsertBoxDelete.setVisibility(View.GONE);
    }

    /**
     * Masking with 0xff keeps each byte to two digits: {0x0A, (byte)0xFF} gives "0a ff ", with a
     * trailing space. A null array throws.
     */
    public String byteArrayToHex(byte[] ba) {
        StringBuilder sb = new StringBuilder();
        for (byte b: ba) {
            sb.append(String.format("%02x ", b&0xff));
        }
        return sb.toString();
    }
    public void isAccessibilityEnabled(){
        try {
             // If the setting is not found the exception is only printed, and accessibilityEnabled
             // keeps its previous value, 0 on first use.
             accessibilityEnabled =Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
         }
         catch (android.provider.Settings.SettingNotFoundException e) {
             e.printStackTrace();
         }
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        // Reapplies the keypad and insert-box sizing for the new orientation.
        setKeyboardSize();
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
        requestWindowFeature(1);
        this.searchResourceID = new ResourceIds(this);
        setContentView(this.searchResourceID.getLayoutId(this.searchResourceID.ds_charactivity));
        this.mActivityOnClickInterface = MagicVKeypad.magicVKeypadCallback;
        setInitialValue();
        isAccessibilityEnabled();
        // With no stored row order, fresh row orders are generated and saved into the result.
        // Otherwise the stored order is applied, so the key layout stays the same.
        if (this.magicVKeypadResult.getCharRandomValue() == null) {
            this.charkeySetting.resetRowOrders();
            this.magicVKeypadResult.setCharRadomValue(getAllRandomValue());
        } else {
            this.charkeySetting.addRowIndices(this.magicVKeypadResult.getCharRandomValue());
        }
        this.charkeySetting.createButtons(this.numberOfRandom);
        this.keyCpNum = this.charkeySetting.createButtonArray();
        this.keyCpChar = this.charkeySetting.collectAllButtons();
        setClickListener();
        this.insertBox.setVisibility(View.GONE);
        setKeyboardSize();
        // Created after setKeyboardSize so the preview is added to the root layout once the keypad
        // has its size.
        makeBigbutton();
        this.charkeySetting.showLowerKeypad(this.keyCpNum, this.keyCpChar);
        if (!this.screenshot) {
            // FLAG_SECURE blocks screenshots and display on non-secure screens unless the caller
            // passed screenshot=true.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (this.portraitFixed) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Button type 202 starts on the upper-case keypad; 204 starts on the number keypad with
        // isEnglish false. Any other value keeps the lower keypad shown above.
        if (this.magicVKeypadResult.getButtonType() == 202) {
            this.charkeySetting.showUpperKeypad(this.keyCpNum, this.keyCpChar);
            this.isEnglish = Boolean.valueOf(true);
            this.isSmallLetter = Boolean.valueOf(false);
        }
        else if (this.magicVKeypadResult.getButtonType() == 204) {
            this.charkeySetting.showNumberKeypad(this.keyCpNum, this.keyCpChar);
            this.isEnglish = Boolean.valueOf(false);
            this.isSmallLetter = Boolean.valueOf(true);
        }
        // Restores the masking text already held in the result to both views and shows the delete
        // buttons.
        if (this.magicVKeypadResult.getMaskingValue().length() > 0) {
            this.insertBoxDelete.setVisibility(View.VISIBLE);
            this.rowInsertBoxDelete.setVisibility(View.VISIBLE);
            this.charInsertPin.setText(this.magicVKeypadResult.getMaskingValue());
            this.rowCharInsertPin.setText(this.magicVKeypadResult.getMaskingValue());
        }
        ActivityManager localActivityManager = (ActivityManager)getSystemService("activity");
        ActivityManager.MemoryInfo localMemoryInfo = new ActivityManager.MemoryInfo();
        if (localActivityManager != null) {
            localActivityManager.getMemoryInfo(localMemoryInfo);
        }

    }

    @Override
    public void onDestroy()
  {
    super.onDestroy();
  }
}
