/*
 * Shows a secure numeric keypad screen. onCreate lays it out through ResourceIds, reads its
 * options from the launching intent, attaches listeners to both the portrait keypad and the
 * landscape row keypad, and then shows the keys in a random order. Both layouts share the same
 * masked text, so every display change writes both insertPin and rowInsertPin. The entered value
 * is kept in encData and in the MagicVKeypadResult. masking() rebuilds the masked string in blank,
 * and setPinReset() clears the value and the mask together.
 */
package com.soltato.magicvkeypad;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class DSNumActivity extends FragmentActivity {
    /**
     * Ten portrait keypad buttons. setInitialValue replaces this array with the one
     * KeypadController returns.
     */
    ImageButton[] numKey = new ImageButton[10];
    /**
     * Ten landscape row keypad buttons, also replaced in setInitialValue. It must have at least as
     * many entries as numKey, because the listener and content-description loops index both arrays
     * with the same index.
     */
    ImageButton[] rowNumKey = new ImageButton[10];
    TextView insertPin = null;
    TextView rowInsertPin = null;
    /**
     * Encrypted input bytes. setPinReset clears and nulls them, and setE2EEncDataIsExistPubKey
     * replaces them when a public key is set.
     */
    byte[] encData;
    /**
     * Masked text shown in both pin boxes. After masking() it is copied into magicVKeypadResult,
     * and the landscape path reloads it from there.
     */
    String blank = "";
    String dummyData = "";
    private String fieldName = "";
    /**
     * -1 means the intent gave no limit. When a public key is set, the limit is capped to 120.
     */
    int pinMaxLength = -1;
    /**
     * Chooses how masking() builds the display (0 to 3). Any other value leaves the stored masking
     * value unchanged.
     */
    private int maskingSetting = 0;
    boolean isCharOrNum = true;
    private boolean screenshot = false;
    private boolean portraitFixed = false;
    private LinearLayout keypad = null;
    private LinearLayout rowKeypad = null;
    private LinearLayout activityView = null;
    private Intent intent = null;
    Handler mHandler = null;
    KeypadController numkeySetting = null;
    ResourceIds searchResourceID = null;
    boolean useReplace = true;
    ImageButton key_replace = null;
    ImageButton rowKey_replace = null;
    ImageButton insertBoxDelete = null;
    ImageButton rowInsertBoxDelete = null;
    public ImageButton key_delete = null;
    CryptoUtil cryptoUtil = null;
    private DeviceChecker phoneInfo = null;
    MagicVKeypadResult magicVKeypadResult = null;
    MagicVKeypadOnClickInterface mActivityOnClickInterface = null;
    /**
     * Four listener objects share this activity. setClickListner decides which buttons get which
     * one.
     */
    private View.OnClickListener mOnClickListener = new NumKeyClickListener(this);
    private View.OnClickListener numButtonOnClickListener = new FinishClickListener(this);
    private View.OnLongClickListener numOnLongClickListener = new ResetLongClickListener(this);
    private View.OnClickListener numOnClickListener = new ActionClickListener(this);

    /**
     * Always shows both clear buttons. When isCharOrNum is set, it also rebuilds blank from the
     * result's stored masking value, shows it in both boxes, and saves blank and dummyData back to
     * the result.
     */
    final void masking() {
        this.insertBoxDelete.setVisibility(View.VISIBLE);
        this.rowInsertBoxDelete.setVisibility(View.VISIBLE);
        if (this.isCharOrNum) {
            this.dummyData = this.magicVKeypadResult.getDummyData();
            // Each call appends one value from randomBetween(0, 10) to dummyData.
            this.dummyData += KeypadController.randomBetween(0, 10);
            this.blank = this.magicVKeypadResult.getMaskingValue();
            if (this.maskingSetting == 0) {
                // Setting 0 replaces blank outright rather than appending to it: the text becomes
                // the Base64 form of encryptInto over encData. The temporary bytes are then
                // cleared and the shared Base64Util buffer is emptied.
                byte[] maskingValue = this.cryptoUtil.encryptInto(this.encData, null);
                this.blank = Base64Util.bytesToString(maskingValue);
                KeypadManager.clearBytes(maskingValue);
                Base64Util.buffer = "";
            } else if (this.maskingSetting == 1) {
                // Setting 1 appends one bullet for each call.
                this.blank += "●";
            } else if (this.maskingSetting == 2) {
                // When a value was already shown, the stored text goes through the two SharedHelpers calls
                // plus "●" before the new character is appended. An empty value skips this, so the
                // first key only appends.
                if (this.magicVKeypadResult.getMaskingValue().length() > 0) {
                    this.blank = androidx.activity.SharedHelpers.cut(this.blank, 1, 0);
                    this.blank = androidx.activity.SharedHelpers.appendAll(new StringBuilder(), this.blank, "●");
                }
                // The newest character is the last byte of the result's encrypt data, converted
                // with byteToString.
                this.blank += KeypadController.byteToString(this.cryptoUtil.lastByte(this.magicVKeypadResult.getEncryptData()));
            } else if (this.maskingSetting == 3) {
                this.blank += KeypadController.byteToString(this.cryptoUtil.lastByte(this.magicVKeypadResult.getEncryptData()));
            }
            this.rowInsertPin.setText(this.blank);
            this.insertPin.setText(this.blank);
            // For setting 3 the views already show the unmasked string. Only the stored copy goes
            // through cut and appendAll with a bullet, and MaskDisplayUpdater runs about 1000 ms
            // later.
            if (this.maskingSetting == 3) {
                this.blank = androidx.activity.SharedHelpers.cut(this.blank, 1, 0);
                this.blank = androidx.activity.SharedHelpers.appendAll(new StringBuilder(), this.blank, "●");
                this.mHandler.postDelayed(new MaskDisplayUpdater(this), 1000L);
            }
            // Saved in the result so that the landscape layout and onCreate can reload the same
            // mask.
            this.magicVKeypadResult.setMaskingValue(this.blank);
            this.magicVKeypadResult.setDummyData(this.dummyData);
        }
    }

    /**
     * Must run after setInitialValue, which fills searchResourceID, numKey and rowNumKey. The
     * portrait OK and cancel buttons get the finish listener, while the row OK and cancel, delete,
     * replace and clear buttons get the action listener. Both delete buttons reset the input on a
     * long press.
     */
    private void setClickListner() {
        this.key_delete = (ImageButton) findViewById(this.searchResourceID.getViewId(this.searchResourceID.key_delete));
        Button btn_num_ok = (Button) findViewById(this.searchResourceID.getViewId(this.searchResourceID.num_ok));
        Button btn_num_cancel = (Button) findViewById(this.searchResourceID.getViewId(this.searchResourceID.num_cancel));
        this.key_replace = (ImageButton) findViewById(this.searchResourceID.getViewId(this.searchResourceID.key_replace));
        ImageButton key_rowDelete = (ImageButton) findViewById(this.searchResourceID.getViewId(this.searchResourceID.key_row_delete));
        ImageButton btn_num_rowok = (ImageButton) findViewById(this.searchResourceID.getViewId(this.searchResourceID.num_rowkey_ok));
        ImageButton btn_num_rowcancel = (ImageButton) findViewById(this.searchResourceID.getViewId(this.searchResourceID.num_rowkey_cancel));
        this.rowKey_replace = (ImageButton) findViewById(this.searchResourceID.getViewId(this.searchResourceID.key_row_replace));
        this.insertBoxDelete = (ImageButton) findViewById(this.searchResourceID.getViewId(this.searchResourceID.insert_box_delete));
        this.rowInsertBoxDelete = (ImageButton) findViewById(this.searchResourceID.getViewId(this.searchResourceID.row_insert_box_delete));
        this.key_delete.setOnClickListener(this.numOnClickListener);
        btn_num_ok.setOnClickListener(this.numButtonOnClickListener);
        btn_num_cancel.setOnClickListener(this.numButtonOnClickListener);
        this.key_replace.setOnClickListener(this.numOnClickListener);
        this.insertBoxDelete.setOnClickListener(this.numOnClickListener);
        this.rowInsertBoxDelete.setOnClickListener(this.numOnClickListener);
        key_rowDelete.setOnClickListener(this.numOnClickListener);
        btn_num_rowok.setOnClickListener(this.numOnClickListener);
        btn_num_rowcancel.setOnClickListener(this.numOnClickListener);
        this.rowKey_replace.setOnClickListener(this.numOnClickListener);
        this.key_delete.setOnLongClickListener(this.numOnLongClickListener);
        key_rowDelete.setOnLongClickListener(this.numOnLongClickListener);
        for (int keyIndex = 0; keyIndex < this.numKey.length; keyIndex++) {
            this.numKey[keyIndex].setOnClickListener(this.mOnClickListener);
            this.rowNumKey[keyIndex].setOnClickListener(this.mOnClickListener);
        }
    }

    /**
     * With a public key set and encrypt data present, the data is passed through encryptInto and
     * decode, and the result becomes both encData and the stored encrypt data. The intermediate
     * bytes are cleared. If the data is null, nothing changes.
     */
    final void setE2EEncDataIsExistPubKey() {
        if (DSVirtualKeyPad.isPublicKeySet()) {
            if (this.magicVKeypadResult.getEncryptData() == null) {
                return;
            }
            byte[] e2eData = this.cryptoUtil.encryptInto(this.magicVKeypadResult.getEncryptData(), null);
            this.encData = this.cryptoUtil.decode(e2eData);
            this.magicVKeypadResult.setEncryptData(this.encData);
            KeypadManager.clearBytes(e2eData);
            return;
        }
        // Without a public key, encryptInto still runs on the stored data, but its output is
        // cleared at once and nothing is stored.
        byte[] e2eData2 = this.cryptoUtil.encryptInto(this.magicVKeypadResult.getEncryptData(), null);
        KeypadManager.clearBytes(e2eData2);
    }

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout.
     */
    private void setInitialValue() {
        this.mHandler = new Handler();
        this.numkeySetting = new KeypadController(this);
        this.cryptoUtil = new CryptoUtil();
        this.phoneInfo = new DeviceChecker(this);
        this.magicVKeypadResult = new MagicVKeypadResult();
        Intent intent = getIntent();
        this.fieldName = intent.getStringExtra("fieldName");
        this.maskingSetting = intent.getIntExtra("masking", 0);
        this.pinMaxLength = intent.getIntExtra("maxLength", -1);
        this.screenshot = intent.getBooleanExtra("screenshot", false);
        this.useReplace = intent.getBooleanExtra("useReplace", true);
        this.portraitFixed = intent.getBooleanExtra("portraitFixed", false);
        String title = intent.getStringExtra("logoTitle");
        String sub_title = intent.getStringExtra("subTitle");
        if (this.fieldName != null) {
            this.magicVKeypadResult.setFieldName(this.fieldName);
        }
        // Example: with a public key set, a maxLength of -1 or 200 becomes 120, while 8 stays 8.
        // Without a public key, the intent value is kept as given.
        if (DSVirtualKeyPad.isPublicKeySet() && (this.pinMaxLength == -1 || this.pinMaxLength > 120)) {
            this.pinMaxLength = 120;
        }
        this.insertPin = (TextView) findViewById(this.searchResourceID.getViewId(this.searchResourceID.num_editView));
        this.rowInsertPin = (TextView) findViewById(this.searchResourceID.getViewId(this.searchResourceID.num_rowkey_insertPin));
        this.keypad = (LinearLayout) findViewById(this.searchResourceID.getViewId(this.searchResourceID.numkeypad));
        this.rowKeypad = (LinearLayout) findViewById(this.searchResourceID.getViewId(this.searchResourceID.num_Keyboard_row));
        this.activityView = (LinearLayout) findViewById(this.searchResourceID.getViewId(this.searchResourceID.activity_view));
        this.rowNumKey = this.numkeySetting.findNumericButtons(this.rowNumKey);
        this.numKey = this.numkeySetting.findSpecialButtons(this.numKey);
        ImageView title_main_layout = (ImageView) findViewById(this.searchResourceID.getViewId("title"));
        LinearLayout title_custom_layout = (LinearLayout) findViewById(this.searchResourceID.getViewId("title_custom"));
        TextView sub_title_layout = (TextView) findViewById(this.searchResourceID.getViewId("num_sub_title"));
        // An empty or missing logoTitle shows the image title. Otherwise the custom title text
        // view is filled in and shown instead.
        if (title == null || title.equals("")) {
            title_custom_layout.setVisibility(View.GONE);
            title_main_layout.setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(this.searchResourceID.getViewId("custom_title_tv"))).setText(title);
            title_custom_layout.setVisibility(View.VISIBLE);
            title_main_layout.setVisibility(View.GONE);
        }
        // An empty subtitle only clears the text. Its visibility is left as the layout sets it.
        if (sub_title == null || sub_title.equals("")) {
            sub_title_layout.setText("");
        } else {
            sub_title_layout.setText(sub_title);
            sub_title_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Orientation 2 is landscape and 1 is portrait; addRule(12) aligns the keypad to the parent's
     * bottom. onConfigurationChanged repeats this logic, so a change in one should be mirrored in
     * the other.
     */
    private void setKeyboardShape() {
        if (getResources().getConfiguration().orientation == 2) {
            this.blank = this.magicVKeypadResult.getMaskingValue();
            this.keypad.setVisibility(View.GONE);
            this.rowKeypad.setVisibility(View.VISIBLE);
            this.activityView.setVisibility(View.GONE);
            this.rowKeypad.invalidate();
            if (this.phoneInfo.isTablet()) {
                // On tablets in landscape, the row keypad is half the screen height minus width/15
                // (for widths over 2048) or width/20. Example: 2560x1600 gives 800-170=630, and
                // 1920x1200 gives 600-96=504.
                LinearLayout buttonImageLayout = (LinearLayout) findViewById(this.searchResourceID.getViewId(this.searchResourceID.num_row_insertbox2));
                this.activityView.setVisibility(View.VISIBLE);
                buttonImageLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.rowKeypad.getLayoutParams();
                params.addRule(12);
                int height = getResources().getDisplayMetrics().heightPixels;
                int width = getResources().getDisplayMetrics().widthPixels;
                int wid = width > 2048 ? width / 15 : width / 20;
                params.height = (height / 2) - wid;
                this.rowKeypad.setLayoutParams(params);
                return;
            }
            return;
        }
        if (getResources().getConfiguration().orientation == 1) {
            int wid2 = getResources().getDisplayMetrics().widthPixels;
            int height2 = getResources().getDisplayMetrics().heightPixels;
            int dvalue = wid2 / 8;
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.keypad.getLayoutParams();
            params2.addRule(12);
            // This first height is always overwritten below.
            params2.height = dvalue * 6;
            // Example: 1080x2340 gives 810 > 1170, which is false, so the height is 810-135=675.
            // 1080x1400 gives 810 > 700, which is true, so the height is (1080/5)*2=432.
            if ((wid2 / 4) * 3 > height2 / 2) {
                params2.height = (wid2 / 5) << 1;
            } else {
                params2.height = ((wid2 / 4) * 3) - dvalue;
            }
            this.keypad.setLayoutParams(params2);
            this.rowKeypad.setVisibility(View.GONE);
            this.keypad.setVisibility(View.VISIBLE);
            this.activityView.setVisibility(View.VISIBLE);
            this.keypad.invalidate();
        }
    }

    /**
     * Clears the encrypted bytes before dropping them, empties the mask and dummy data in both the
     * fields and the result, and hides the clear buttons.
     */
    final void setPinReset() {
        KeypadManager.clearBytes(this.encData);
        this.encData = null;
        this.blank = "";
        this.dummyData = "";
        this.magicVKeypadResult.setEncryptData(null);
        this.magicVKeypadResult.setMaskingValue(this.blank);
        this.magicVKeypadResult.setDummyData(this.dummyData);
        this.rowInsertPin.setText(this.blank);
        this.insertPin.setText(this.blank);
        this.insertBoxDelete.setVisibility(View.GONE);
        this.rowInsertBoxDelete.setVisibility(View.GONE);
    }

    final void settingContentDescription() {
        for (int keyIndex = 0; keyIndex < this.numKey.length; keyIndex++) {
            // Each key's accessibility label comes from the display value at the same index. The
            // display-values list must therefore have at least numKey.length entries.
            String viewKeyValue = KeypadController.byteToString(((Byte) this.numkeySetting.getDisplayValues().get(keyIndex)).byteValue());
            this.numKey[keyIndex].setContentDescription(viewKeyValue);
            this.rowNumKey[keyIndex].setContentDescription(viewKeyValue);
        }
    }

    /**
     * Follows the same sizing rules as setKeyboardShape, but reads the orientation from newConfig.
     * super is called after the layout changes.
     */
    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == 1) {
            int wid = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int dvalue = wid / 8;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.keypad.getLayoutParams();
            params.addRule(12);
            params.height = dvalue * 6;
            if ((wid / 4) * 3 > height / 2) {
                params.height = (wid / 5) << 1;
            } else {
                params.height = ((wid / 4) * 3) - dvalue;
            }
            this.keypad.setLayoutParams(params);
            this.rowKeypad.setVisibility(View.GONE);
            this.keypad.setVisibility(View.VISIBLE);
            this.activityView.setVisibility(View.VISIBLE);
            this.keypad.invalidate();
        } else if (newConfig.orientation == 2) {
            // The landscape box reloads the saved mask from the result.
            this.blank = this.magicVKeypadResult.getMaskingValue();
            this.keypad.setVisibility(View.GONE);
            this.rowKeypad.setVisibility(View.VISIBLE);
            this.activityView.setVisibility(View.GONE);
            this.rowKeypad.invalidate();
            if (this.phoneInfo.isTablet()) {
                LinearLayout buttonImageLayout = (LinearLayout) findViewById(this.searchResourceID.getViewId(this.searchResourceID.num_row_insertbox2));
                this.activityView.setVisibility(View.VISIBLE);
                buttonImageLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.rowKeypad.getLayoutParams();
                params2.addRule(12);
                int height2 = getResources().getDisplayMetrics().heightPixels;
                int width = getResources().getDisplayMetrics().widthPixels;
                int wid2 = width > 2048 ? width / 15 : width / 20;
                params2.height = (height2 / 2) - wid2;
                this.rowKeypad.setLayoutParams(params2);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 hides the title bar. It has to be requested before setContentView.
        requestWindowFeature(1);
        this.searchResourceID = new ResourceIds(this);
        setContentView(this.searchResourceID.getLayoutId(this.searchResourceID.ds_numactivity));
        // The click callback is taken from the static MagicVKeypad field when the screen is
        // created.
        this.mActivityOnClickInterface = MagicVKeypad.magicVKeypadCallback;
        setInitialValue();
        setClickListner();
        // The random key order is stored in the result first, then passed to showKeypad, so the
        // stored value and the displayed layout match.
        this.magicVKeypadResult.setRandomValue(KeypadController.randomDigits());
        this.numkeySetting.showKeypad(this.numKey, this.rowNumKey, Boolean.valueOf(this.useReplace), this.magicVKeypadResult.getRandomValue());
        // Needs the order set by showKeypad, so it runs after it.
        settingContentDescription();
        if (!this.useReplace) {
            this.key_replace.setEnabled(false);
            this.key_replace.setImageResource(this.searchResourceID.getColorId("transparent"));
            this.rowKey_replace.setEnabled(false);
            this.rowKey_replace.setImageResource(this.searchResourceID.getColorId("transparent"));
        }
        setKeyboardShape();
        // FLAG_SECURE blocks screenshots and screen capture unless the intent allowed them.
        if (!this.screenshot) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (this.portraitFixed) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Shows the stored mask and the clear buttons only when the result already holds a
        // non-empty mask.
        if (this.magicVKeypadResult.getMaskingValue().length() > 0) {
            this.insertBoxDelete.setVisibility(View.VISIBLE);
            this.rowInsertBoxDelete.setVisibility(View.VISIBLE);
            this.insertPin.setText(this.magicVKeypadResult.getMaskingValue());
            this.rowInsertPin.setText(this.magicVKeypadResult.getMaskingValue());
        }
    }
}
