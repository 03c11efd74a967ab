/*
 * Drives a numeric keypad embedded in an existing Activity, or in a supplied root view, rather
 * than in a screen of its own. configure stores the caller's context and callback and reads the
 * system accessibility setting. When needsInit is true it also builds the handlers, result, crypto
 * and resource helpers, finds the keys and attaches listeners. It then shuffles the key codes and
 * posts layout and reset tasks to the main thread. start and stop post show and hide tasks, and
 * stop sets needsInit back to true so the next configure rebuilds everything. The listener and
 * task classes reach private state through the static accessor pairs at the bottom.
 */
package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Random;

public final class MagicVKeypadController {
    /**
     * When rootView is null this is cast to Activity to find views, so in that case it must be an
     * Activity.
     */
    private Context context = null;
    private LinearLayout keypadContainer = null;
    private LinearLayout rowKeypadContainer = null;
    private MagicVKeypadOnClickInterface clickListener = null;
    /**
     * uiHandler, startHandler and hideHandler all run on the main looper; start and stop cancel
     * messages with what 0 on these handlers before posting new work.
     */
    private Handler uiHandler = null;
    private Handler startHandler = null;
    private Handler hideHandler = null;
    private CryptoUtil cryptor = null;
    private KeypadController helper = null;
    private DeviceChecker settingsHolder = null;
    private ResourceIds resourceIds = null;
    private MagicVKeypadResult result = null;

    private String maskValue = "";
    private String initialData = null;
    private int keyCount = 0;
    private int buttonSizePx = 0;
    /**
     * -1 means no limit; configure caps it at 120 when a public key is set.
     */
    private int maxLength = -1;
    /**
     * A value of 1 makes the keys use click listeners instead of touch listeners; it stays 0 when
     * the setting cannot be read.
     */
    private int accessibilityEnabled = 0;

    private boolean active = false;
    private boolean numericMode = false;
    private boolean touchMode = false;
    private boolean showExtraButton = false;

    /**
     * Starts true so the first configure runs the full setup; stop sets it back to true, and other
     * classes can change it through setNeedsInit.
     */
    private Boolean needsInit = true;
    private Boolean defaultFlag = true;

    /**
     * Raw data kept as set through setE2EEncData; getE2EEncData returns a processed copy, never
     * this array.
     */
    private byte[] e2eEncData = null;

    /**
     * Holds Byte values, one per key slot, and is indexed in step with keyButtons (12 slots).
     */
    private ArrayList keyCodes;
    private ImageButton[] keyButtons = new ImageButton[12];

    private View rootView = null;

    /**
     * The listeners are created in field initializers, so they exist before configure attaches
     * them; each one keeps a reference to this controller.
     */
    private View.OnClickListener numberClickListener = new ButtonClickListener(this);
    private View.OnTouchListener touchListener = new ButtonTouchListener(this);
    private View.OnTouchListener secureTouchListener = new PressTouchListener(this);
    private View.OnLongClickListener longClickListener = new ButtonLongClickListener(this);
    private View.OnClickListener buttonClickListener = new KeypadClickListener(this);

    // --- Initialization flow ---
    private void readAccessibilityEnabled() {
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), "accessibility_enabled");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same setup as the needsInit branch of configure: handlers, helpers, and containers
     * looked up in rootView or else in the Activity.
     */
    private void initialize() {
        uiHandler = new Handler(Looper.getMainLooper());
        startHandler = new Handler(Looper.getMainLooper());
        hideHandler = new Handler(Looper.getMainLooper());
        result = new MagicVKeypadResult();
        cryptor = new CryptoUtil();
        helper = new KeypadController(context);
        settingsHolder = new DeviceChecker(context);
        resourceIds = new ResourceIds(context);

        if (rootView == null) {
            Activity act = (Activity) context;
            keypadContainer = (LinearLayout) act.findViewById(
                    resourceIds.getViewId(resourceIds.num_keypad_fourlines));
            rowKeypadContainer = (LinearLayout) act.findViewById(
                    resourceIds.getViewId(resourceIds.numFourLinesKeypad));
        } else {
            keypadContainer = (LinearLayout) rootView.findViewById(
                    resourceIds.getViewId(resourceIds.num_keypad_fourlines));
            rowKeypadContainer = (LinearLayout) rootView.findViewById(
                    resourceIds.getViewId(resourceIds.numFourLinesKeypad));
        }

        // The button size is 80 dp converted to pixels by the helper, so it scales with screen
        // density.
        buttonSizePx = (int) helper.dpToPx(80);
    }

    private void bindListeners() {
        ImageButton deleteBtn;
        ImageButton okBtn;
        ImageButton replaceBtn;

        if (rootView == null) {
            Activity act = (Activity) context;
            deleteBtn = (ImageButton) act.findViewById(resourceIds.getViewId(resourceIds.key_four_lines_delete));
            okBtn = (ImageButton) act.findViewById(resourceIds.getViewId(resourceIds.key_four_lines_ok));
            replaceBtn = (ImageButton) act.findViewById(resourceIds.getViewId(resourceIds.key_four_lines_replace));
        } else {
            deleteBtn = (ImageButton) rootView.findViewById(resourceIds.getViewId(resourceIds.key_four_lines_delete));
            okBtn = (ImageButton) rootView.findViewById(resourceIds.getViewId(resourceIds.key_four_lines_ok));
            replaceBtn = (ImageButton) rootView.findViewById(resourceIds.getViewId(resourceIds.key_four_lines_replace));
        }

        if (rootView == null) {
            keyButtons = helper.findTertiaryButtons(keyButtons);
        } else {
            keyButtons = helper.findButtonsInViewLayer3(keyButtons, rootView);
        }

        deleteBtn.setOnClickListener(buttonClickListener);
        okBtn.setOnClickListener(buttonClickListener);

        if (this.showExtraButton) {
            replaceBtn.setOnClickListener(buttonClickListener);
            replaceBtn.setEnabled(true);
        } else {
            // A hidden extra button is drawn transparent and disabled, so it cannot be pressed.
            replaceBtn.setImageResource(android.R.color.transparent);
            replaceBtn.setEnabled(false);
        }

        deleteBtn.setOnLongClickListener(longClickListener);

        // An accessibility_enabled value of 1 gives the keys ButtonClickListener. Otherwise they
        // get a touch listener: PressTouchListener when touchMode is true, ButtonTouchListener
        // when it is false.
        if (accessibilityEnabled == 1) {
            for (int i = 0; i < keyButtons.length; i++) {
                keyButtons[i].setOnClickListener(numberClickListener);
            }
        } else if (!touchMode) {
            for (int i = 0; i < keyButtons.length; i++) {
                keyButtons[i].setOnTouchListener(touchListener);
            }
        } else {
            for (int i = 0; i < keyButtons.length; i++) {
                keyButtons[i].setOnTouchListener(secureTouchListener);
            }
        }
    }

    /**
     * Posted rather than run directly, so ContainerPaddingRunnable executes on a later pass of the
     * main loop.
     */
    private void postRefresh() {
        new Handler(Looper.getMainLooper()).post(new ContainerPaddingRunnable(this));
    }

    private String getMaskValue() {
        return maskValue;
    }

    // --- E2E ---
    private byte[] decryptE2EEncData() {
        byte[] clone;

        byte[] e2eEncData = this.e2eEncData;
        if (e2eEncData != null) {
            if (DSVirtualKeyPad.isPublicKeySet()) {
                byte[] encData = null;
                byte[] plainData = null;

                try {
                    encData = cryptor.encryptInto(this.e2eEncData, null);
                    plainData = cryptor.decode(encData);
                    if (plainData != null) {
                        clone = plainData.clone();
                    } else {
                        clone = null;
                    }

                    return clone;
                } catch (Exception e) {
                    VKeypadLogger.logDebug("MagicVKeypad", "getE2EEncData Error :" + e.getMessage());
                    clone = null;
                } finally {
                    // The intermediate buffer is handed to clearBytes on both the success and the
                    // exception path.
                    KeypadManager.clearBytes(encData);
                }

                // Reached only after an exception has set clone to null.
                return clone;
            }

            clone = e2eEncData.clone();
        } else {
            clone = null;
        }

        return clone;
    }

    // --- Shuffling ---

    private int[] pickRandomKeys(int excludeIndex) {
        int[] picked = new int[3];
        int count = 0;
        Random random = new Random();

        while (count < 3) {
            int randIndex = random.nextInt(12);

            if (randIndex != excludeIndex) {
                // keyCodes must hold Byte objects here, or the cast throws.
                byte value = ((Byte) keyCodes.get(randIndex)).byteValue();
                if (value != 10 && value != 59) {
                    boolean alreadyPicked = false;
                    for (int i = 0; i < count; i++) {
                        if (picked[i] == randIndex) {
                            alreadyPicked = true;
                            break;
                        }
                    }
                    if (!alreadyPicked) {
                        picked[count] = randIndex;
                        count++;
                    }
                }
            }
        }

        return picked;
    }

    // --- Public API ---
    public final void configure(Context context, MagicVKeypadOnClickInterface clickListener,
            String label, int maxLength, boolean touchMode, boolean showExtraButton, View rootView) {
        this.context = context;
        this.clickListener = clickListener;
        this.rootView = rootView;

        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), "accessibility_enabled");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        this.touchMode = touchMode;
        this.showExtraButton = showExtraButton;

        // Clears the previous result first, even when the setup below replaces it with a new
        // object.
        if (result != null) {
            result.clear();
        }

        // Skipped while needsInit is false, so handlers, helpers and listeners from an earlier
        // call are reused.
        if (needsInit) {
            uiHandler = new Handler(Looper.getMainLooper());
            startHandler = new Handler(Looper.getMainLooper());
            hideHandler = new Handler(Looper.getMainLooper());
            result = new MagicVKeypadResult();
            cryptor = new CryptoUtil();
            helper = new KeypadController(context);
            settingsHolder = new DeviceChecker(context);
            resourceIds = new ResourceIds(context);

            if (rootView == null) {
                Activity act = (Activity) this.context;
                keypadContainer = (LinearLayout) act.findViewById(resourceIds.getViewId(resourceIds.num_keypad_fourlines));
                rowKeypadContainer = (LinearLayout) act.findViewById(resourceIds.getViewId(resourceIds.numFourLinesKeypad));
            } else {
                keypadContainer = (LinearLayout) rootView.findViewById(resourceIds.getViewId(resourceIds.num_keypad_fourlines));
                rowKeypadContainer = (LinearLayout) rootView.findViewById(resourceIds.getViewId(resourceIds.numFourLinesKeypad));
            }

            buttonSizePx = (int) helper.dpToPx(80);

            if (rootView == null) {
                keyButtons = helper.findTertiaryButtons(keyButtons);
            } else {
                keyButtons = helper.findButtonsInViewLayer3(keyButtons, rootView);
            }

            ImageButton deleteBtn;
            ImageButton okBtn;
            ImageButton replaceBtn;

            if (rootView == null) {
                Activity act = (Activity) context;
                deleteBtn = (ImageButton) act.findViewById(resourceIds.getViewId(resourceIds.key_four_lines_delete));
                okBtn = (ImageButton) act.findViewById(resourceIds.getViewId(resourceIds.key_four_lines_ok));
                replaceBtn = (ImageButton) act.findViewById(resourceIds.getViewId(resourceIds.key_four_lines_replace));
            } else {
                deleteBtn = (ImageButton) rootView.findViewById(resourceIds.getViewId(resourceIds.key_four_lines_delete));
                okBtn = (ImageButton) rootView.findViewById(resourceIds.getViewId(resourceIds.key_four_lines_ok));
                replaceBtn = (ImageButton) rootView.findViewById(resourceIds.getViewId(resourceIds.key_four_lines_replace));
            }

            if (rootView == null) {
                keyButtons = helper.findTertiaryButtons(keyButtons);
            } else {
                keyButtons = helper.findButtonsInViewLayer3(keyButtons, rootView);
            }

            deleteBtn.setOnClickListener(buttonClickListener);
            okBtn.setOnClickListener(buttonClickListener);

            if (this.showExtraButton) {
                replaceBtn.setOnClickListener(buttonClickListener);
                replaceBtn.setEnabled(true);
            } else {
                replaceBtn.setImageResource(android.R.color.transparent);
                replaceBtn.setEnabled(false);
            }

            deleteBtn.setOnLongClickListener(longClickListener);

            if (accessibilityEnabled == 1) {
                for (int i = 0; i < keyButtons.length; i++) {
                    keyButtons[i].setOnClickListener(numberClickListener);
                }
            } else if (!touchMode) {
                for (int i = 0; i < keyButtons.length; i++) {
                    keyButtons[i].setOnTouchListener(touchListener);
                }
            } else {
                for (int i = 0; i < keyButtons.length; i++) {
                    keyButtons[i].setOnTouchListener(secureTouchListener);
                }
            }
        }

        // The padding task is posted, so it runs after this method returns.
        new Handler(Looper.getMainLooper()).post(new ContainerPaddingRunnable(this));

        // The key codes are shuffled again on every configure call, not only on the first one, so
        // the layout changes each time.
        keyCodes = helper.buildShuffledRow();
        helper.setDisplayList(keyButtons, keyCodes);

        this.maxLength = maxLength;
        // With a public key set, a limit of -1 or 200 becomes 120 while 50 stays 50; without a
        // key, -1 stays unlimited.
        if (DSVirtualKeyPad.isPublicKeySet() && (this.maxLength == -1 || this.maxLength > 120)) {
            this.maxLength = 120;
        }

        if (label != null) {
            initialData = label;
            result.setFieldName(label);
        }

        // Queues a reset with needRefresh false after every other field has been set.
        updateDisplay(false);
    }

    public final void updateDisplay(boolean needRefresh) {
        // Only posts ResetKeypadTask with the flag, so the display changes after this call has
        // returned.
        new Handler(Looper.getMainLooper()).post(new ResetKeypadTask(this, needRefresh));
    }

    public final byte[] getE2EEncData() {
        return decryptE2EEncData();
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * Needs an earlier configure, because startHandler is created there. active becomes true at
     * once, before the posted show task runs.
     */
    public final void start() {
        Handler hideH = hideHandler;
        if (hideH != null) {
            // Removes pending messages with what 0 from hideHandler.
            hideH.removeMessages(0);
        }
        startHandler.post(new ShowKeypadTask(this));
        active = true;
    }

    /**
     * Also needs an earlier configure for its handlers. Setting needsInit makes the next configure
     * rebuild the whole setup.
     */
    public final void stop() {
        uiHandler.removeMessages(0);
        startHandler.removeMessages(0);
        hideHandler.post(new HideKeypadTask(this));
        active = false;
        needsInit = true;
    }

    // --- Setters & Getters ---

    public static ResourceIds getResourceIds(MagicVKeypadController obj) { return obj.resourceIds; }
    public static Handler getUiHandler(MagicVKeypadController obj) { return obj.uiHandler; }

    public static String getMaskValue(MagicVKeypadController obj) { return obj.maskValue; }
    /**
     * These setters return the value they store, so a caller can assign and use it in one
     * expression.
     */
    public static String setMaskValue(MagicVKeypadController obj, String val) {
        obj.maskValue = val;
        return val;
    }

    public static int getMaxLength(MagicVKeypadController obj) { return obj.maxLength; }
    public static byte[] getE2EEncData(MagicVKeypadController obj) { return obj.e2eEncData; }
    public static byte[] setE2EEncData(MagicVKeypadController obj, byte[] val) {
        obj.e2eEncData = val;
        return val;
    }

    public static KeypadController getHelper(MagicVKeypadController obj) { return obj.helper; }
    public static int getButtonSizePx(MagicVKeypadController obj) { return obj.buttonSizePx; }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getKeyCount(MagicVKeypadController obj) { return obj.keyCount; }
    public static int setKeyCount(MagicVKeypadController obj, int val) {
        obj.keyCount = val;
        return val;
    }

    public static Boolean getNeedsInit(MagicVKeypadController obj) { return obj.needsInit; }
    public static Boolean setNeedsInit(MagicVKeypadController obj, Boolean val) {
        obj.needsInit = val;
        return val;
    }

    public static Boolean getDefaultFlag(MagicVKeypadController obj) { return obj.defaultFlag; }
    public static Boolean setDefaultFlag(MagicVKeypadController obj, Boolean val) {
        obj.defaultFlag = val;
        return val;
    }

    public static boolean isNumericMode(MagicVKeypadController obj) { return obj.numericMode; }
    public static boolean setNumericMode(MagicVKeypadController obj, boolean val) {
        obj.numericMode = val;
        return val;
    }

    public static Context getContext(MagicVKeypadController obj) { return obj.context; }
    public static String getInitialData(MagicVKeypadController obj) { return obj.initialData; }
    public static MagicVKeypadResult getResult(MagicVKeypadController obj) { return obj.result; }
    public static CryptoUtil getCryptor(MagicVKeypadController obj) { return obj.cryptor; }
    public static ArrayList getKeyCodes(MagicVKeypadController obj) { return obj.keyCodes; }
    public static ArrayList setKeyCodes(MagicVKeypadController obj, ArrayList val) {
        obj.keyCodes = val;
        return val;
    }

    public static DeviceChecker getSettingsHolder(MagicVKeypadController obj) {
        return obj.settingsHolder;
    }

    public static MagicVKeypadOnClickInterface getClickListener(MagicVKeypadController obj) {
        return obj.clickListener;
    }

    /**
     * Static bridge so other classes can call the private pickRandomKeys.
     */
    public static int[] pickRandomKeys(MagicVKeypadController obj, int excludeIndex) {
        return obj.pickRandomKeys(excludeIndex);
    }

    public static LinearLayout getKeypadContainer(MagicVKeypadController obj) { return obj.keypadContainer; }
    public static ImageButton[] getKeyButtons(MagicVKeypadController obj) { return obj.keyButtons; }
    /**
     * Static bridge to the private decryptE2EEncData, which returns a processed copy rather than
     * the raw field.
     */
    public static byte[] decryptE2EEncData(MagicVKeypadController obj) { return obj.decryptE2EEncData(); }

    private void storeResult(byte[] data, String label) {
        // Marks the result with button type 12 and stores the data, with label kept as its dummy
        // data.
        result.setButtonType(12);
        result.setEncryptData(data);
        result.setDummyData(label);
    }

    public static void storeResult(MagicVKeypadController obj, byte[] data, String label) {
        obj.storeResult(data, label);
    }
}
