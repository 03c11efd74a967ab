/*
 * Drives an on-screen number pad laid out inside the host Activity. init looks up the keys,
 * containers, text fields and function keys by resource name, wires listeners to them and has
 * KeypadController place the digits. show then queues the layout, button-state, update and height
 * tasks on the main looper in that order. Listener and task classes reach this object's state
 * through the static accessors, and the typed digits live only in encData beside a count.
 * updateDisplay turns encData into the masked text after each press and passes the result to the
 * callback, while getEncryptedData returns the buffer or its end-to-end form.
 */
package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;

/**
 * The default half-mode number pad, drawn inside the host Activity's layout: a 3x3+1 portrait pad
 * and a one-row landscape pad (on the right when numRight). The input is kept only as the
 * process-encrypted buffer; the text fields show the masking and a random dummy text.
 */
public class DefaultKeypad {
    private Context host;
    private MagicVKeypadOnClickInterface callback;
    private String fieldName;
    private int masking;
    private int inputLimit;
    private boolean toolbar;
    private boolean shuffle;
    private boolean multiClick;
    private boolean numRight;
    private View anchor;

    private ResourceIds resourceIds;
    private DefaultKeypadIds helper;
    private KeypadController keyGenerator;
    private CryptoUtil cipher;
    private DeviceChecker deviceChecker;
    private MagicVKeypadResult result;
    private Handler mainHandler;
    private Handler hideHandler;

    /**
     * The typed input in the form CryptoUtil produces. It is null from init until the key handling
     * stores data, and getEncryptedData reports that as null.
     */
    private byte[] encData;
    /**
     * Number of recorded keys, read and written only through getInputCount and setInputCount.
     */
    private int inputCount;
    private String plainText = "";
    /**
     * The marks shown so far; updateDisplay extends it by one mark per press in masking modes 1
     * and 3.
     */
    private String maskedText = "";

    private TextView maskView;
    private TextView plainView;
    private View maskIndicator;
    private View plainIndicator;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton[] portraitKeys;
    private ImageButton[] landscapeKeys;
    private ViewGroup portraitContainer;
    private ViewGroup landscapeContainer;
    private View portraitBar;
    private View landscapeBar;
    private View keyboardAnchor;
    private LinearLayout.LayoutParams rowLayoutParams;
    private KeyboardHeightListener layoutListener;

    /**
     * Set by show and cleared by hide; isLayoutFixed and isKeyboardHidden both return its
     * negation.
     */
    private boolean visible = false;
    private boolean touchLocked = false;
    /**
     * Raised by show before it posts its tasks, cleared through setLayoutBusy and read through
     * isLayoutPending.
     */
    private boolean layoutBusy = false;
    private boolean layoutChanging = false;
    /**
     * Starts true and is raised again by onConfigurationChanged and refreshKeypad; it is read
     * through isRelayoutNeeded.
     */
    private boolean relayoutNeeded = true;
    private int screenWidth;
    private int screenHeight;
    private int lastHeight;
    private int marginPx;
    /**
     * Used only by getNeighbors to pick the keys highlighted along with the pressed one.
     */
    private final SecureRandom random = new SecureRandom();

    public DefaultKeypad() {
    }

    public void init(Context context, MagicVKeypadOnClickInterface callback, String field, int masking, int maxLen,
                     boolean toolbar, boolean useReplace, boolean multiClick, boolean numRight, View anchor) {
        // init can run again on the same object: every field is overwritten and the input is
        // reset, but the global layout listener is added only once.
        this.host = context;
        this.callback = callback;
        this.fieldName = field;
        this.masking = masking;
        this.inputLimit = maxLen;
        this.toolbar = toolbar;
        this.shuffle = useReplace;
        this.multiClick = multiClick;
        this.numRight = numRight;
        this.anchor = anchor;

        resourceIds = new ResourceIds(context);
        helper = new DefaultKeypadIds(context);
        keyGenerator = new KeypadController(context);
        cipher = new CryptoUtil();
        deviceChecker = new DeviceChecker(context);
        result = new MagicVKeypadResult();
        result.setFieldName(field);
        mainHandler = new Handler(Looper.getMainLooper());
        hideHandler = new Handler(Looper.getMainLooper());
        // Clearing here discards anything typed before a repeated init.
        encData = null;
        inputCount = 0;
        plainText = "";
        maskedText = "";

        // The context must be an Activity, because every view is looked up in its content; any
        // other Context fails this cast.
        Activity act = (Activity) context;
        // Portrait uses the special-button set, and landscape uses the lower or numeric set
        // depending on numRight; each array has ten slots.
        portraitKeys = keyGenerator.findSpecialButtons(new ImageButton[10]);
        landscapeKeys = numRight ? keyGenerator.findLowerButtons(new ImageButton[10])
                : keyGenerator.findNumericButtons(new ImageButton[10]);
        // Landscape view names for the right-hand layout carry the "right_" prefix, so the same
        // base names select that side's views.
        String side = numRight ? "right_" : "";
        portraitContainer = (ViewGroup) act.findViewById(helper.getRowOrder(resourceIds.numkeypad));
        landscapeContainer = (ViewGroup) act.findViewById(helper.getRowOrder(numRight ? helper.lowerBarId : helper.upperBarId));
        portraitBar = act.findViewById(helper.getRowOrder(resourceIds.num_insertbox));
        landscapeBar = act.findViewById(helper.getRowOrder(side + "num_row_insertbox"));
        maskView = (TextView) act.findViewById(helper.getRowOrder(resourceIds.num_key_insertPin));
        plainView = (TextView) act.findViewById(helper.getRowOrder(side + "num_rowkey_insertPin"));
        maskIndicator = act.findViewById(helper.getRowOrder(helper.refreshKey));
        plainIndicator = act.findViewById(helper.getRowOrder(numRight ? helper.refreshKeyAlt2 : helper.refreshKeyAlt));
        leftButton = (ImageButton) act.findViewById(helper.getRowOrder(helper.switchKey));
        rightButton = (ImageButton) act.findViewById(helper.getRowOrder(numRight ? helper.switchKeyAlt2 : helper.switchKeyAlt));
        // The portrait input bar is the first keyboard anchor; setKeyboardAnchor can replace it.
        keyboardAnchor = portraitBar;

        View.OnClickListener functionKeys = new KeypadClickListener2(this);
        String[] keys = {helper.deleteKey, helper.clearKey, helper.cancelKey, helper.okKey, helper.enterKey, helper.doneKey,
                helper.shiftKey, helper.shiftKeyAlt, helper.shiftKeyAlt2, helper.switchKey, helper.switchKeyAlt,
                helper.switchKeyAlt2, helper.refreshKey, helper.refreshKeyAlt, helper.refreshKeyAlt2};
        for (String key : keys) {
            // The layout holds the keys of one landscape side only.
            View v = act.findViewById(helper.getRowOrder(key));
            if (v != null) {
                v.setOnClickListener(functionKeys);
            }
        }
        View.OnLongClickListener longClick = new KeypadLongClickListener(this);
        // Only delete, clear and cancel get the long-press listener.
        for (String key : new String[]{helper.deleteKey, helper.clearKey, helper.cancelKey}) {
            View v = act.findViewById(helper.getRowOrder(key));
            if (v != null) {
                v.setOnLongClickListener(longClick);
            }
        }

        // Each key gets one input path: clicks with accessibility on, else touches, with the
        // neighbour highlighting when multiClick is set.
        int accessibility = Settings.Secure.getInt(context.getContentResolver(), "accessibility_enabled", 0);
        View.OnClickListener keyClick = new KeyPressClickListener(this);
        View.OnTouchListener keyTouch = multiClick ? new KeyTouchListener3(this) : new KeyReleaseTouchListener(this);
        for (ImageButton[] row : new ImageButton[][]{portraitKeys, landscapeKeys}) {
            for (ImageButton key : row) {
                // accessibility_enabled is read once here, so changing accessibility later does
                // not rewire the keys until init runs again.
                if (accessibility == 1) {
                    key.setOnClickListener(keyClick);
                } else {
                    key.setOnTouchListener(keyTouch);
                }
            }
        }
        // Passes the shuffle flag and a digit order from KeypadController.randomDigits, so both
        // key sets are filled in one call.
        keyGenerator.showKeypad(portraitKeys, landscapeKeys, shuffle, KeypadController.randomDigits());

        // Holding the listener in layoutListener keeps a repeated init from registering a second
        // one on the anchor's view tree.
        if (anchor != null && layoutListener == null) {
            layoutListener = new KeyboardHeightListener(this, anchor);
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public void show() {
        // Removes messages with code 0 still waiting on the hide handler before the pad is shown
        // again.
        hideHandler.removeMessages(0);
        visible = true;
        layoutBusy = true;
        // All four tasks go to the same main-looper handler and run in posting order: orientation
        // layout, button state, content update, then height.
        mainHandler.post(new OrientationLayoutRunnable(this));
        mainHandler.post(shuffle ? new EnableButtonsRunnable(this) : new DisableButtonsRunnable(this));
        mainHandler.post(new UpdateKeypadRunnable(this));
        mainHandler.post(new SetHeightRunnable(this));
    }

    /**
     * visible drops to false at once, while the hiding itself is queued on the separate hide
     * handler.
     */
    public void hide() {
        visible = false;
        hideHandler.post(new HideKeypadRunnable(this));
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Only a visible pad reacts. The container of the orientation being left is hidden at once,
     * portrait on a turn to landscape and landscape otherwise, before the relayout is queued.
     */
    public void onConfigurationChanged(Configuration configuration) {
        if (visible) {
            relayoutNeeded = true;
            (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? portraitContainer : landscapeContainer)
                    .setVisibility(View.GONE);
            mainHandler.post(new OrientationLayoutRunnable(this));
        }
    }

    /** The input so far: E2E-encrypted with a public key set, else the process-encrypted buffer. */
    public byte[] getEncryptedData() {
        // With no input yet, both modes return null.
        if (encData == null) {
            return null;
        }
        // Without a public key the caller gets a copy of the process-encrypted buffer.
        if (!DSVirtualKeyPad.isPublicKeySet()) {
            return encData.clone();
        }
        byte[] plain = null;
        try {
            // The buffer is turned into a plain form and passed to decode for the end-to-end form.
            // The plain bytes are wiped in finally even when decode throws.
            plain = cipher.encryptInto(encData, null);
            byte[] e2e = cipher.decode(plain);
            // The caller gets a copy of decode's array, not the array itself.
            return e2e == null ? null : e2e.clone();
        } finally {
            KeypadManager.clearBytes(plain);
        }
    }

    /** Clears the input; notify reports the emptied result to the callback. */
    public void resetInput(boolean notify) {
        // Posts the same clearing task as setKeypadVisible and passes notify on to it.
        mainHandler.post(new ClearInputRunnable(this, notify));
    }

    public void setKeypadVisible(boolean notify) {
        mainHandler.post(new ClearInputRunnable(this, notify));
    }

    /**
     * Fills the shared result object that updateDisplay later passes to the callback; the button
     * type is always the character-number type.
     */
    static void loadResult(DefaultKeypad k, byte[] data, String dummy) {
        k.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON);
        k.result.setEncryptData(data);
        k.result.setDummyData(dummy);
    }

    /** Shows the masked input after a key press (masking 0-3 as in DSNumActivity) and reports it. */
    static void updateDisplay(DefaultKeypad k) {
        String shown;
        // Masking 0 shows the whole input as text built from the buffer. The plain bytes are wiped
        // and the static Base64Util.buffer is emptied right after.
        if (k.masking == 0) {
            byte[] plain = k.cipher.encryptInto(k.encData, null);
            k.maskedText = Base64Util.bytesToString(plain);
            KeypadManager.clearBytes(plain);
            Base64Util.buffer = "";
            shown = k.maskedText;
        } else if (k.masking == 1) {
            k.maskedText += "\u25cf";
            shown = k.maskedText;
        } else {
            // Masking 2 and 3 show the last typed character. Under 2, earlier text turns into
            // marks: typing 1 then 2 shows "1", then "●2". Under 3, 1 then 2 shows "1", then "●2",
            // but stores "●" and "●●" for the delayed all-mark redraw.
            String last = KeypadController.byteToString(k.cipher.lastByte(k.encData));
            if (k.masking == 2) {
                k.maskedText = k.maskedText.replaceAll(".", "\u25cf") + last;
                shown = k.maskedText;
            } else {
                shown = k.maskedText + last;
                k.maskedText += "\u25cf";
                // The redraw is posted on the hide handler to run 1000 ms later.
                k.hideHandler.postDelayed(new UpdateMaskedTextRunnable(k), 1000);
            }
        }
        // The portrait and landscape fields and both indicators are updated together before the
        // callback receives the result.
        k.maskView.setText(shown);
        k.plainView.setText(shown);
        k.maskIndicator.setVisibility(View.VISIBLE);
        k.plainIndicator.setVisibility(View.VISIBLE);
        k.callback.onMagicVKeypadClick(k.result);
    }

    /** Reads the screen size that the layout tasks work from. */
    static void refreshLayout(DefaultKeypad k) {
        // Display metrics follow the current orientation, so width and height swap after a
        // rotation.
        DisplayMetrics metrics = k.host.getResources().getDisplayMetrics();
        k.screenWidth = metrics.widthPixels;
        k.screenHeight = metrics.heightPixels;
    }

    static void refreshKeypad(DefaultKeypad k) {
        refreshLayout(k);
        k.relayoutNeeded = true;
    }

    /** Tablet layout: key rows and padding from the screen size. */
    static void applyLayoutUpdate(DefaultKeypad k) {
        // The task gets four times getBaseHeight, the int value of dpToPx(50).
        k.mainHandler.post(new LayoutAdjustTask(k, getBaseHeight(k) * 4));
    }

    /** Three other keys, highlighted with the pressed one so a look at the pad does not tell it. */
    static int[] getNeighbors(DefaultKeypad k, int index) {
        // Draws digits 0-9 until it has three distinct ones that differ from index. The n checks
        // keep the zero-filled unused slots from rejecting digit 0. For index 4, the draws 4, 7,
        // 7, 2, 9 give {7, 2, 9}.
        int[] others = new int[3];
        int n = 0;
        while (n < 3) {
            int i = k.random.nextInt(10);
            if (i != index && (n == 0 || others[0] != i) && (n < 2 || others[1] != i)) {
                others[n++] = i;
            }
        }
        return others;
    }

    static Context getHost(DefaultKeypad k) { return k.host; }
    static ResourceIds getResourceIds(DefaultKeypad k) { return k.resourceIds; }
    static DefaultKeypadIds getHelper(DefaultKeypad k) { return k.helper; }
    static KeypadController getKeyGenerator(DefaultKeypad k) { return k.keyGenerator; }
    static CryptoUtil getCipher(DefaultKeypad k) { return k.cipher; }
    static DeviceChecker getDeviceChecker(DefaultKeypad k) { return k.deviceChecker; }
    static DeviceChecker getLayoutState(DefaultKeypad k) { return k.deviceChecker; }
    static MagicVKeypadResult getResult(DefaultKeypad k) { return k.result; }
    static MagicVKeypadOnClickInterface getCallback(DefaultKeypad k) { return k.callback; }
    static Handler getHideHandler(DefaultKeypad k) { return k.hideHandler; }
    static byte[] getDigits(DefaultKeypad k) { return k.encData; }
    static void setEncData(DefaultKeypad k, byte[] data) { k.encData = data; }
    static int getInputCount(DefaultKeypad k) { return k.inputCount; }
    static void setInputCount(DefaultKeypad k, int count) { k.inputCount = count; }
    static int getInputLimit(DefaultKeypad k) { return k.inputLimit; }
    static String getPlainText(DefaultKeypad k) { return k.plainText; }
    static void setPlainText(DefaultKeypad k, String text) { k.plainText = text; }
    static String getMaskedText(DefaultKeypad k) { return k.maskedText; }
    static void setMaskedText(DefaultKeypad k, String text) { k.maskedText = text; }
    static String getPendingText(DefaultKeypad k) { return k.fieldName; }
    static int getModeCode(DefaultKeypad k) { return MagicVKeypadType.numButton; }
    static TextView getMaskView(DefaultKeypad k) { return k.maskView; }
    static TextView getPlainView(DefaultKeypad k) { return k.plainView; }
    static View getMaskIndicator(DefaultKeypad k) { return k.maskIndicator; }
    static View getPlainIndicator(DefaultKeypad k) { return k.plainIndicator; }
    static ImageButton getLeftButton(DefaultKeypad k) { return k.leftButton; }
    static ImageButton getRightButton(DefaultKeypad k) { return k.rightButton; }
    static ImageButton[] getPortraitKeys(DefaultKeypad k) { return k.portraitKeys; }
    static ImageButton[] getLandscapeKeys(DefaultKeypad k) { return k.landscapeKeys; }
    static ViewGroup getPortraitContainer(DefaultKeypad k) { return k.portraitContainer; }
    static ViewGroup getLandscapeContainer(DefaultKeypad k) { return k.landscapeContainer; }
    static View getPortraitBar(DefaultKeypad k) { return k.portraitBar; }
    static View getLandscapeBar(DefaultKeypad k) { return k.landscapeBar; }
    static ViewGroup getContainer(DefaultKeypad k) { return k.portraitContainer; }
    /**
     * Row views are the parents of keys 0, 3, 6 and 9, which relies on the 3x3+1 portrait order of
     * portraitKeys.
     */
    static View getTopRow(DefaultKeypad k) { return (View) k.portraitKeys[0].getParent(); }
    static View getMiddleRow(DefaultKeypad k) { return (View) k.portraitKeys[3].getParent(); }
    static View getLowerRow(DefaultKeypad k) { return (View) k.portraitKeys[6].getParent(); }
    static View getBottomRow(DefaultKeypad k) { return (View) k.portraitKeys[9].getParent(); }
    static View getSideView(DefaultKeypad k) { return k.anchor; }
    static int getScreenWidth(DefaultKeypad k) { return k.screenWidth; }
    static int getScreenHeight(DefaultKeypad k) { return k.screenHeight; }
    static int getPanelWidth(DefaultKeypad k) { return k.screenWidth; }
    /**
     * dpToPx(50) cast to int, dropping any fraction.
     */
    static int getBaseHeight(DefaultKeypad k) { return (int) k.keyGenerator.dpToPx(50); }
    static int getExtraHeight(DefaultKeypad k) { return 0; }
    static int getHorizontalPadding(DefaultKeypad k) { return k.marginPx; }
    /**
     * A quarter of marginPx with integer division, so a 40 px margin gives 10 and 42 gives 10.
     */
    static int getVerticalPadding(DefaultKeypad k) { return k.marginPx / 4; }
    static int getRightPadding(DefaultKeypad k) { return k.marginPx; }
    static void setMarginPx(DefaultKeypad k, int px) { k.marginPx = px; }
    static LinearLayout.LayoutParams getRowLayoutParams(DefaultKeypad k) { return k.rowLayoutParams; }
    static void setRowLayoutParams(DefaultKeypad k, LinearLayout.LayoutParams p) { k.rowLayoutParams = p; }
    static int getLastHeight(DefaultKeypad k) { return k.lastHeight; }
    static void setLastHeight(DefaultKeypad k, int h) { k.lastHeight = h; }
    static void setKeyboardHeight(DefaultKeypad k, int h) { k.lastHeight = h; }
    static View getKeyboardAnchor(DefaultKeypad k) { return k.keyboardAnchor; }
    static void setKeyboardAnchor(DefaultKeypad k, View v) { k.keyboardAnchor = v; }
    static boolean isShown(DefaultKeypad k) { return k.toolbar; }
    static boolean isUpperMode(DefaultKeypad k) { return !k.numRight; }
    static boolean isCompact(DefaultKeypad k) { return false; }
    static boolean isRightAligned(DefaultKeypad k) { return k.numRight; }
    static boolean isShuffleEnabled(DefaultKeypad k) { return k.shuffle; }
    static boolean isTouchLocked(DefaultKeypad k) { return k.touchLocked; }
    /** true once the finger has left the key: the release is then not recorded. */
    static void setTouchActive(DefaultKeypad k, boolean moved) { k.touchLocked = moved; }
    static boolean isLayoutFixed(DefaultKeypad k) { return !k.visible; }
    static boolean isLayoutPending(DefaultKeypad k) { return k.layoutBusy; }
    static boolean isRelayoutNeeded(DefaultKeypad k) { return k.relayoutNeeded; }
    static void setRelayoutNeeded(DefaultKeypad k, Boolean v) { k.relayoutNeeded = v; }
    static boolean isKeyboardHidden(DefaultKeypad k) { return !k.visible; }
    static void setLayoutBusy(DefaultKeypad k, Boolean v) { k.layoutBusy = v; }
    static void setLayoutChanging(DefaultKeypad k, boolean v) { k.layoutChanging = v; }
    static void setLayoutListener(DefaultKeypad k, KeyboardHeightListener l) { k.layoutListener = l; }
}
