/*
 * Runs a secure on-screen keypad inside an Activity and keeps its layout, masked display text and
 * input buffer in one place. show() stores the caller's context, listener, field name, input mode
 * and length limit; the first call also looks up the keypad views, builds the helper objects and
 * posts setup work to the main looper, while later calls only reload key images. The listener and
 * runnable classes are constructed with this controller, and the static accessor and setter pairs
 * expose nearly every private field to them by controller argument, so they share its state.
 * computeScreenSize, createOverlay, resizeKeypad and onConfigurationChanged size a translucent
 * overlay above the insert box and keypad, and updateDisplay and buildEncryptedData turn the input
 * buffer into masked text or returned bytes. hideKeypad and showKeypad cancel pending messages and
 * post their work to main-thread handlers.
 */
package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class VirtualKeypadController {

    /**
     * Built anew by each show() as an OrientationRunnable; onConfigurationChanged posts it 200 ms
     * after a switch to portrait.
     */
    private Runnable layoutRunnable;
    /**
     * Written and read only through setKeyOffset and getKeyOffset; nothing in this class uses it
     * directly.
     */
    private int keyOffset;
    /**
     * Supplied through setLetterButtons; bindButtons and the digit array below are iterated
     * without null checks, so both must be set before bindButtons runs.
     */
    private ImageButton[] letterButtons;
    private ImageButton[] digitButtons;
    private Context context;
    private RelativeLayout rootLayout;
    /**
     * Created by createOverlay with id 1; resizeKeypad and onConfigurationChanged replace or
     * change its height afterwards.
     */
    private RelativeLayout overlayLayout;
    /**
     * The view found by the insertbox id; resizeKeypad gives it bottomBarHeight, and showBottom
     * decides whether it is visible.
     */
    private LinearLayout insertBoxLayout;
    /**
     * Found by the key_cp_shift id and bound to the shared action listener in bindButtons.
     */
    private ImageButton backButton;
    /**
     * Enlarged key preview added to rootLayout by createPopupButton; placePopup moves and
     * re-images it, and onConfigurationChanged hides it.
     */
    private ImageButton popupButton;
    /**
     * Found by the char_insert_box_delete id; updateDisplay makes it visible whenever the text is
     * refreshed.
     */
    private ImageButton submitButton;
    /**
     * Selects which key table placePopup reads; true by default and set back to true by
     * hideKeypad.
     */
    private Boolean shuffled;
    private Boolean capsEnabled;
    /**
     * Gates resizeKeypad and the landscape handling in onConfigurationChanged; false until
     * setEnabled is called and cleared again by hideKeypad.
     */
    private Boolean enabled;
    private Boolean secureEnabled;
    private Boolean landscapeAllowed;
    private TextView displayView;
    /**
     * Input bytes; updateDisplay reads their last byte and buildEncryptedData copies or encrypts
     * them.
     */
    private byte[] encryptedInput;
    /**
     * Text rendered in displayView; in modes 1 to 3 each new key appends a ● so earlier characters
     * stay masked.
     */
    private String displayText;
    private String inputSnapshot;
    /**
     * Long side of the decor view from computeScreenSize, or the anchor bottom from
     * measureAnchorBottom when that was still 0.
     */
    private int screenHeight;
    /**
     * Short side of the display in both orientations: heightPixels in landscape, widthPixels in
     * portrait, so a 1080x2340 screen gives 1080 either way. Landscape keypad heights are half of
     * it.
     */
    private int displayHeight;
    /**
     * Selects the updateDisplay branch (0 to 3); starts at 2 and show() keeps the previous mode
     * when given -1.
     */
    private int inputMode;
    /**
     * -1 means no limit; show() caps it at 120 when a public key is set.
     */
    private int maxLength;
    /**
     * Insert box height, computed once by resizeKeypad while it is 0 and otherwise only changed
     * through setBottomBarHeight.
     */
    private int bottomBarHeight;
    private RelativeLayout.LayoutParams rootParams;
    /**
     * Layout params of the insert box; createOverlay adds a rule to them, so they must be set by
     * resizeKeypad or setBottomParams before createOverlay runs.
     */
    private RelativeLayout.LayoutParams bottomParams;
    private MagicVKeypadOnClickInterface clickListener;
    /**
     * Keypad layout params, set only through setKeypadParams; onConfigurationChanged changes their
     * height and applies them to bottomBar, so they must be set first.
     */
    private RelativeLayout.LayoutParams keypadLayoutParams;
    /**
     * Every handler is bound to the main looper by initViews, so work posted to any of them runs
     * on the UI thread after the current message.
     */
    private Handler mainHandler;
    private Handler hideHandler;
    private Handler dismissHandler;
    private KeypadController keyRenderer;
    private WindowHeightHelper statusBarMetrics;
    private RandomBase64Generator logger;
    /**
     * Cleared at the start of each show() and filled by buildResult.
     */
    private MagicVKeypadResult resultHolder;
    private String fieldName;
    /**
     * Keypad container found by the char_keypad id; its measured height becomes keypadHeight.
     */
    private LinearLayout bottomBar;
    /**
     * Initialisation in show() runs only while both this and initPending are true; initPending is
     * then cleared, so it runs once per controller.
     */
    private Boolean firstInitFlag;
    private Boolean initPending;
    private CryptoUtil crypto;
    private Handler layoutHandler;
    private ResourceIds resourceIds;
    /**
     * Set true by createOverlay in portrait and false in landscape.
     */
    private Boolean orientationFlag;
    private int currentPopupHeight;
    private DeviceChecker orientationChecker;
    /**
     * Overlay heights recorded per orientation by createOverlay and resizeKeypad, so each
     * orientation keeps its last value.
     */
    private int portraitOverlayHeight;
    private int landscapeOverlayHeight;
    private View anchorView;
    private Window window;
    /**
     * Created lazily and reused, so every view passed to addLayoutListener gets the same listener
     * instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Window height used by the last resizeKeypad; createOverlay sets it to displayHeight in
     * landscape.
     */
    private int fullHeight;
    /**
     * Becomes true once createOverlay has attached the overlay.
     */
    private boolean layoutStable;
    /**
     * Keypad height subtracted when sizing the overlay; taken from bottomBar or set to half of
     * displayHeight in landscape.
     */
    private int keypadHeight;
    /**
     * Copied from show()'s toScreen argument; when false the insert box is made invisible in every
     * orientation path.
     */
    private boolean showBottom;
    private int extraOffset;
    /**
     * Set at the end of onConfigurationChanged and cleared by resizeKeypad once the overlay has
     * been re-sized.
     */
    private boolean layoutDirty;
    /**
     * Found by the key_cp_close id in bindButtons; measureAnchorBottom reads its on-screen bounds,
     * so bindButtons must run first.
     */
    private ImageButton anchorButton;
    /**
     * Holds Settings.Secure.ACCESSIBILITY_ENABLED; 1 makes bindButtons attach click listeners to
     * the keys instead of touch listeners.
     */
    private int accessibilityEnabled;
    /**
     * All four listeners are built once per controller and shared by every button bindButtons
     * wires.
     */
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener keyClickListener;
    private View.OnTouchListener keyTouchListener;
    private View.OnClickListener actionClickListener;

    /**
     * Defaults: shuffled, caps, secure and landscape on, keypad disabled, input mode 2 and no
     * length limit (-1). Both init flags start true so the first show() builds the views.
     */
    public VirtualKeypadController() {
        shuffled = Boolean.TRUE;
        capsEnabled = Boolean.TRUE;
        enabled = Boolean.FALSE;
        secureEnabled = Boolean.TRUE;
        landscapeAllowed = Boolean.TRUE;
        displayView = null;
        encryptedInput = null;
        displayText = "";
        inputSnapshot = "";
        screenHeight = 0;
        displayHeight = 0;
        inputMode = 2;
        maxLength = -1;
        bottomBarHeight = 0;
        rootParams = null;
        bottomParams = null;
        clickListener = null;
        keypadLayoutParams = null;
        mainHandler = null;
        hideHandler = null;
        dismissHandler = null;
        keyRenderer = null;
        statusBarMetrics = null;
        logger = null;
        resultHolder = null;
        fieldName = null;
        bottomBar = null;
        firstInitFlag = Boolean.TRUE;
        initPending = Boolean.TRUE;
        crypto = null;
        layoutHandler = null;
        resourceIds = null;
        orientationFlag = Boolean.FALSE;
        currentPopupHeight = 0;
        orientationChecker = null;
        portraitOverlayHeight = 0;
        landscapeOverlayHeight = 0;
        anchorView = null;
        window = null;
        layoutListener = null;
        fullHeight = 0;
        layoutStable = false;
        keypadHeight = 0;
        showBottom = true;
        extraOffset = 0;
        layoutDirty = false;
        anchorButton = null;
        accessibilityEnabled = 0;
        longClickListener = new KeypadLongClickListener2(this);
        keyClickListener = new KeypadClickListener3(this);
        keyTouchListener = new KeypadTouchListener(this);
        actionClickListener = new KeypadActionListener(this);
    }

    /**
     * The static helpers take the controller as their first argument and read or write one private
     * field; the setters return the value they stored.
     */
    public static ResourceIds getResourceIds(VirtualKeypadController controller) {
        return controller.resourceIds;
    }

    public static ImageButton getBackButton(VirtualKeypadController controller) {
        return controller.backButton;
    }

    /**
     * Forwards to buildEncryptedData, so it returns null when there is no input yet.
     */
    public static byte[] getEncryptedData(VirtualKeypadController controller) {
        return controller.buildEncryptedData();
    }

    public static Boolean getCapsEnabled(VirtualKeypadController controller) {
        return controller.capsEnabled;
    }

    public static int getInputMode(VirtualKeypadController controller) {
        return controller.inputMode;
    }

    public static String getMaskedText(VirtualKeypadController controller) {
        return controller.displayText;
    }

    public static TextView getDisplayView(VirtualKeypadController controller) {
        return controller.displayView;
    }

    public static ImageButton getSubmitButton(VirtualKeypadController controller) {
        return controller.submitButton;
    }

    public static RelativeLayout.LayoutParams getRootParams(VirtualKeypadController controller) {
        return controller.rootParams;
    }

    public static RelativeLayout getRootLayout(VirtualKeypadController controller) {
        return controller.rootLayout;
    }

    public static int getBottomBarHeight(VirtualKeypadController controller) {
        return controller.bottomBarHeight;
    }

    public static RelativeLayout.LayoutParams getBottomParams(VirtualKeypadController controller) {
        return controller.bottomParams;
    }

    public static LinearLayout getBottomBar(VirtualKeypadController controller) {
        return controller.bottomBar;
    }

    public static int getDisplayHeight(VirtualKeypadController controller) {
        return controller.displayHeight;
    }

    public static Boolean getInitFlag(VirtualKeypadController controller) {
        return controller.firstInitFlag;
    }

    public static RelativeLayout.LayoutParams getKeypadParams(VirtualKeypadController controller) {
        return controller.keypadLayoutParams;
    }

    public static int getOrientationHeight(VirtualKeypadController controller) {
        return controller.portraitOverlayHeight;
    }

    public static void createOverlay(VirtualKeypadController controller) {
        controller.createOverlay();
    }

    public static void createPopupButton(VirtualKeypadController controller) {
        controller.createPopupButton();
    }

    public static int measureAnchorBottom(VirtualKeypadController controller) {
        return controller.measureAnchorBottom();
    }

    public static int getFullHeight(VirtualKeypadController controller) {
        return controller.fullHeight;
    }

    public static boolean isLayoutReady(VirtualKeypadController controller) {
        return controller.layoutStable;
    }

    public static boolean isLayoutDirty(VirtualKeypadController controller) {
        return controller.layoutDirty;
    }

    public static int setKeyOffset(VirtualKeypadController controller, int keyOffset) {
        controller.keyOffset = keyOffset;
        return keyOffset;
    }

    public static RelativeLayout.LayoutParams setBottomParams(VirtualKeypadController controller, RelativeLayout.LayoutParams bottomParams) {
        controller.bottomParams = bottomParams;
        return bottomParams;
    }

    public static KeypadController getKeyRenderer(VirtualKeypadController controller) {
        return controller.keyRenderer;
    }

    public static Boolean setLandscapeFlag(VirtualKeypadController controller, Boolean landscapeFlag) {
        controller.orientationFlag = landscapeFlag;
        return landscapeFlag;
    }

    public static String setInputSnapshot(VirtualKeypadController controller, String inputSnapshot) {
        controller.inputSnapshot = inputSnapshot;
        return inputSnapshot;
    }

    /**
     * Sizes, positions and re-images the popup preview for a pressed letter key at touch point
     * (downX, downY). value picks the key image from the keyRenderer tables.
     */
    private void placePopup(float downX, float downY, ImageButton letterButton, Boolean uppercase, int value) {
        int letterButtonHeight = letterButton.getHeight();
        int letterButtonWidth = letterButton.getWidth();

        // Background choice depends only on uppercase, while the image below also depends on
        // shuffled and capsEnabled.
        int backgroundRes = this.resourceIds.getDrawableId(
                uppercase ? this.resourceIds.ds_no_bg_nor : this.resourceIds.ds_txt_bg_nor);
        int topMargin = 0;
        int popupImage;

        // Unshuffled keys use table 204, where lowercase entries sit 12 after uppercase ones; for
        // example value 3 in lowercase reads getKeyValue(204, 15). Shuffled keys use 203 for
        // uppercase, 201 for lowercase with caps on and 202 otherwise.
        if (!shuffled) {
            popupImage = this.keyRenderer.getKeyValue(204, uppercase ? value : value + 12);
        } else if (uppercase) {
            popupImage = this.keyRenderer.getKeyValue(203, value);
        } else if (!uppercase && this.capsEnabled) {
            popupImage = this.keyRenderer.getKeyValue(201, value);
        } else if (uppercase || this.capsEnabled) {
            popupImage = 0;
        } else {
            popupImage = this.keyRenderer.getKeyValue(202, value);
        }

        // The popup is 1.2 times the key's height and 1.5 times its width in integer arithmetic; a
        // 100x80 key gives a 150x96 popup.
        int popupHeight = letterButtonHeight / 5 + letterButtonHeight;
        int popupWidth = letterButtonWidth / 2 + letterButtonWidth;

        // In landscape, a touch more than 30 px right of the anchor is pulled back to it. The
        // anchor is the key's left edge, or its right edge for keys in the char_forth_line row.
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int cellLeft = letterButton.getLeft();
            float anchorX = ((LinearLayout) letterButton.getParent()).getId() == this.resourceIds.getViewId("char_forth_line")
                    ? letterButton.getLeft() + letterButtonWidth : cellLeft;
            if (downX - anchorX > 30.0F) {
                downX = anchorX;
            }
        }

        // Centres the wider popup over the touch; downX 200 with a 100-wide key gives leftMargin
        // 175.
        int leftMargin = (int) (downX - letterButtonWidth / 4);
        // Places the popup's bottom 5 dp above the touch, measured from the visible content top.
        // For example downY 300, content top 50, popupHeight 96 and 5 dp = 10 px gives 144.
        int topOffset = (int) (downY - this.statusBarMetrics.getVisibleContentTop() - popupHeight)
                - (int) this.keyRenderer.dpToPx(5);
        // shrink the popup when it would extend above the top edge
        if (topOffset < 0) {
            // The top margin then stays 0; topOffset -20 turns a 96 px popup into 76 px drawn from
            // the top edge.
            popupHeight += topOffset;
        } else {
            topMargin = topOffset;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(popupWidth, popupHeight);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;

        // popupButton must already exist through createPopupButton.
        this.popupButton.setLayoutParams(layoutParams);
        this.popupButton.setBackgroundResource(backgroundRes);
        this.popupButton.setImageResource(popupImage);
        this.popupButton.invalidate();
    }

    /**
     * Recomputes keypadHeight, the one-time insert box height and the overlay height for a window
     * of windowHeight px. Nothing changes while the keypad is disabled.
     */
    private void resizeKeypad(int windowHeight, boolean isRotating) {
        int orientation = this.context.getResources().getConfiguration().orientation;
        if (this.enabled) {
            this.fullHeight = windowHeight;
            int barHeight = this.bottomBar.getHeight();
            // Without rotation, landscape uses half of displayHeight. Portrait only refreshes the
            // height when keypadHeight already equals the bar height, so a different earlier
            // portrait value is kept. During rotation the current bar height is always used.
            if (!isRotating) {
                if (orientation != Configuration.ORIENTATION_PORTRAIT || this.keypadHeight == barHeight) {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        this.keypadHeight = this.displayHeight / 2;
                    } else {
                        this.keypadHeight = barHeight;
                    }
                }
            } else {
                this.keypadHeight = barHeight;
            }

            // Insert box height as a share of the window: phones up to 2048 px use 1/12 and taller
            // ones 1/15; tablets up to 2048 px use 1/15 and taller ones 1/20. For example, a 1920
            // px phone gets 160 and a 2560 px tablet gets 128.
            if (this.bottomBarHeight == 0) {
                int boxHeight;
                if (!this.orientationChecker.isTablet()) {
                    if (windowHeight <= 2048) {
                        boxHeight = windowHeight / 12;
                    } else {
                        boxHeight = windowHeight / 15;
                    }
                } else if (windowHeight > 2048) {
                    boxHeight = windowHeight / 20;
                } else {
                    boxHeight = windowHeight / 15;
                }
                this.bottomBarHeight = boxHeight;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.insertBoxLayout.getLayoutParams();
                this.bottomParams = layoutParams;
                layoutParams.height = this.bottomBarHeight;
                this.insertBoxLayout.setLayoutParams(layoutParams);
                this.insertBoxLayout.invalidate();
            }

            // The overlay takes whatever the keypad, the content top offset and the insert box
            // leave; 1920 - 700 - 60 - 160 gives 1000.
            int overlayHeight = this.fullHeight - this.keypadHeight - this.statusBarMetrics.getVisibleContentTop() - this.bottomBarHeight;
            RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, overlayHeight);
            this.overlayLayout.setLayoutParams(overlayParams);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.landscapeOverlayHeight = overlayHeight;
            } else {
                this.portraitOverlayHeight = overlayHeight;
            }
            this.layoutDirty = false;
        }
    }

    /**
     * Each call registers the shared listener on the given view's tree observer.
     */
    private void addLayoutListener(View view) {
        if (this.layoutListener == null) {
            this.layoutListener = new ScreenSizeListener(this);
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    public static void placePopup(VirtualKeypadController controller, float downX, float downY, ImageButton letterButton, Boolean uppercase, int value) {
        controller.placePopup(downX, downY, letterButton, uppercase, value);
    }

    public static void resizeKeypad(VirtualKeypadController controller, int windowHeight, boolean isRotating) {
        controller.resizeKeypad(windowHeight, isRotating);
    }

    public static void addLayoutListener(VirtualKeypadController controller, View target) {
        controller.addLayoutListener(target);
    }

    /**
     * Despite its name, this forwards to resetInput, which posts a ResetInputRunnable.
     */
    public static void postVisibility(VirtualKeypadController controller, boolean animate) {
        controller.resetInput(animate);
    }

    public static void sendResult(VirtualKeypadController controller, byte[] encryptedInput, String displayText) {
        controller.buildResult(encryptedInput, displayText);
    }

    private void resetInput(boolean isEmpty) {
        // A fresh main-looper handler defers the reset until after the current main-thread
        // message, even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(new ResetInputRunnable(this, isEmpty));
    }

    /**
     * Fills the shared result with button type 12, the encrypted bytes and the display text, for
     * the click interface to read.
     */
    private void buildResult(byte[] encryptedData, String dummyData) {
        this.resultHolder.setButtonType(12);
        this.resultHolder.setEncryptData(encryptedData);
        this.resultHolder.setDummyData(dummyData);
    }

    public static byte[] setEncryptedInput(VirtualKeypadController controller, byte[] encryptedInput) {
        controller.encryptedInput = encryptedInput;
        return encryptedInput;
    }

    public static ImageButton[] setLetterButtons(VirtualKeypadController controller, ImageButton[] letterButtons) {
        controller.letterButtons = letterButtons;
        return letterButtons;
    }

    public static int setPopupHeight(VirtualKeypadController controller, int popupHeight) {
        controller.currentPopupHeight = popupHeight;
        return popupHeight;
    }

    public static RelativeLayout.LayoutParams setKeypadParams(VirtualKeypadController controller, RelativeLayout.LayoutParams keypadParams) {
        controller.keypadLayoutParams = keypadParams;
        return keypadParams;
    }

    public static Boolean setSecureEnabled(VirtualKeypadController controller, Boolean secureEnabled) {
        controller.secureEnabled = secureEnabled;
        return secureEnabled;
    }

    public static String setMaskedText(VirtualKeypadController controller, String maskedText) {
        controller.displayText = maskedText;
        return maskedText;
    }

    public static void bindButtons(VirtualKeypadController controller) {
        controller.bindButtons();
    }

    public static ImageButton[] setDigitButtons(VirtualKeypadController controller, ImageButton[] digitButtons) {
        controller.digitButtons = digitButtons;
        return digitButtons;
    }

    public static int setBottomBarHeight(VirtualKeypadController controller, int bottomBarHeight) {
        controller.bottomBarHeight = bottomBarHeight;
        return bottomBarHeight;
    }

    public static Context getContext(VirtualKeypadController controller) {
        return controller.context;
    }

    public static Boolean setCapsEnabled(VirtualKeypadController controller, Boolean capsEnabled) {
        controller.capsEnabled = capsEnabled;
        return capsEnabled;
    }

    public static int setDisplayHeight(VirtualKeypadController controller, int displayHeight) {
        controller.displayHeight = displayHeight;
        return displayHeight;
    }

    public static Boolean getLandscapeFlag(VirtualKeypadController controller) {
        return controller.orientationFlag;
    }

    public static Boolean setShuffled(VirtualKeypadController controller, Boolean shuffled) {
        controller.shuffled = shuffled;
        return shuffled;
    }

    public static int getScreenHeight(VirtualKeypadController controller) {
        return controller.screenHeight;
    }

    public static int setScreenHeight(VirtualKeypadController controller, int screenHeight) {
        controller.screenHeight = screenHeight;
        return screenHeight;
    }

    public static Boolean setLandscapeAllowed(VirtualKeypadController controller, Boolean landscapeAllowed) {
        controller.landscapeAllowed = landscapeAllowed;
        return landscapeAllowed;
    }

    /**
     * If the setting does not exist, the exception is swallowed and the previous value (0 at
     * first) stays, so keys get touch listeners. bindButtons reads this value, so it only matters
     * if this runs before bindButtons.
     */
    private void loadAccessibilityState() {
        try {
            this.accessibilityEnabled = Settings.Secure.getInt(this.context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
    }

    public static Boolean setInitFlag(VirtualKeypadController controller, Boolean initFlag) {
        controller.firstInitFlag = initFlag;
        return initFlag;
    }

    /**
     * Builds the helper objects and looks up the keypad views. The context must be an Activity
     * whose layout already contains every id used here, since the results are cast and used
     * without null checks.
     */
    private void initViews() {
        this.resourceIds = new ResourceIds(this.context);
        this.logger = new RandomBase64Generator();
        this.keyRenderer = new KeypadController(this.context, null);
        this.crypto = new CryptoUtil();
        this.orientationChecker = new DeviceChecker(this.context);
        this.statusBarMetrics = new WindowHeightHelper(this.context, null);
        this.resultHolder = new MagicVKeypadResult();

        this.bottomBar = (LinearLayout) ((Activity) this.context).findViewById(this.resourceIds.getViewId(this.resourceIds.char_keypad));
        this.rootLayout = (RelativeLayout) ((Activity) this.context).findViewById(this.resourceIds.getViewId(this.resourceIds.charKeypad));
        this.backButton = (ImageButton) ((Activity) this.context).findViewById(this.resourceIds.getViewId(this.resourceIds.key_cp_shift));
        this.submitButton = (ImageButton) ((Activity) this.context).findViewById(this.resourceIds.getViewId(this.resourceIds.char_insert_box_delete));
        this.displayView = (TextView) ((Activity) this.context).findViewById(this.resourceIds.getViewId(this.resourceIds.char_key_insertPin));
        this.insertBoxLayout = (LinearLayout) ((Activity) this.context).findViewById(this.resourceIds.getViewId(this.resourceIds.insertbox));

        this.mainHandler = new Handler(Looper.getMainLooper());
        this.layoutHandler = new Handler(Looper.getMainLooper());
        this.dismissHandler = new Handler(Looper.getMainLooper());
        this.hideHandler = new Handler(Looper.getMainLooper());
    }

    public static boolean isShowBottom(VirtualKeypadController controller) {
        return controller.showBottom;
    }

    public static LinearLayout getKeypadLayout(VirtualKeypadController controller) {
        return controller.insertBoxLayout;
    }

    public static Boolean setEnabled(VirtualKeypadController controller, Boolean enabled) {
        controller.enabled = enabled;
        return enabled;
    }

    private void createPopupButton() {
        // The popup starts GONE on top of rootLayout, so rootLayout must have been found by
        // initViews before this runs.
        this.popupButton = new ImageButton(this.context);
        this.popupButton.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        this.rootLayout.addView(this.popupButton);
        this.popupButton.setVisibility(View.GONE);
    }

    public static RelativeLayout getOverlayLayout(VirtualKeypadController controller) {
        return controller.overlayLayout;
    }

    /**
     * Wires the nine action buttons to one shared actionClickListener and each digit and letter
     * key to either the click or the touch listener. The letter and digit arrays must be set
     * beforehand.
     */
    private void bindButtons() {
        anchorButton = null;
        ImageButton changeButton = (ImageButton) ((Activity) this.context).findViewById(
                this.resourceIds.getViewId(this.resourceIds.key_cp_change));
        ImageButton deleteButton = (ImageButton) ((Activity) this.context).findViewById(
                this.resourceIds.getViewId(this.resourceIds.key_cp_delete));
        anchorButton = (ImageButton) ((Activity) this.context).findViewById(
                this.resourceIds.getViewId(this.resourceIds.key_cp_close));
        ImageButton spaceButton = (ImageButton) ((Activity) this.context).findViewById(
                this.resourceIds.getViewId(this.resourceIds.key_cp_space));
        ImageButton okButton = (ImageButton) ((Activity) this.context).findViewById(
                this.resourceIds.getViewId(this.resourceIds.char_key_ok));
        ImageButton cancelButton = (ImageButton) ((Activity) this.context).findViewById(
                this.resourceIds.getViewId(this.resourceIds.char_key_cancel));
        ImageButton replaceButton = (ImageButton) ((Activity) this.context).findViewById(
                this.resourceIds.getViewId(this.resourceIds.key_cp_replace));

        changeButton.setOnClickListener(this.actionClickListener);
        deleteButton.setOnClickListener(this.actionClickListener);
        this.anchorButton.setOnClickListener(this.actionClickListener);
        spaceButton.setOnClickListener(this.actionClickListener);
        okButton.setOnClickListener(this.actionClickListener);
        cancelButton.setOnClickListener(this.actionClickListener);
        this.backButton.setOnClickListener(this.actionClickListener);
        replaceButton.setOnClickListener(this.actionClickListener);
        this.submitButton.setOnClickListener(this.actionClickListener);

        // with accessibility on, keys react to clicks instead of raw touches
        if (this.accessibilityEnabled == 1) {
            for (int i = 0; i < this.digitButtons.length; i++) {
                this.digitButtons[i].setOnClickListener(this.keyClickListener);
            }

            for (int i = 0; i < this.letterButtons.length; i++) {
                this.letterButtons[i].setOnClickListener(this.keyClickListener);
            }
        } else {
            for (int i = 0; i < this.digitButtons.length; i++) {
                this.digitButtons[i].setOnTouchListener(this.keyTouchListener);
            }

            for (int i = 0; i < this.letterButtons.length; i++) {
                this.letterButtons[i].setOnTouchListener(this.keyTouchListener);
            }
        }

        // Only the delete key reacts to long presses.
        deleteButton.setOnLongClickListener(this.longClickListener);

        // Replaces the no-op touch listener that show() put on bottomBar, because a view keeps
        // only its last touch listener.
        this.bottomBar.setOnTouchListener(new KeypadOverlayTouchListener(this));
    }

    public static DeviceChecker getOrientationChecker(VirtualKeypadController controller) {
        return controller.orientationChecker;
    }

    /**
     * Renders displayText according to inputMode. Mode 3 shows the new character, then stores a
     * masked version and posts a KeypadTextUpdater one second later. Mode 2 does the same without
     * the delayed update. Mode 1 only adds a ●. Mode 0 shows the encrypted buffer as a string.
     * Other modes leave the text unchanged.
     */
    private void updateDisplay() {
        this.submitButton.setVisibility(View.VISIBLE);

        if (this.inputMode == 3) {
            String text = this.displayText = this.displayText
                    + KeypadController.byteToString(this.crypto.lastByte(this.encryptedInput));
            this.displayView.setText(text);
            // The visible text was already set above, so the masked form built here is what later
            // updates start from.
            this.displayText = androidx.activity.SharedHelpers.cut(this.displayText, 1, 0);
            this.displayText = androidx.activity.SharedHelpers.appendAll(new StringBuilder(), this.displayText, "\u25cf");
            this.mainHandler.postDelayed(new KeypadTextUpdater(this), 1000L);
        } else if (this.inputMode == 0) {
            // The temporary encrypted copy is handed to KeypadManager.clearBytes and the static
            // Base64Util.buffer is reset, once the string has been set.
            byte[] encryptedSnapshot = this.crypto.encryptInto(this.encryptedInput, null);
            this.displayText = Base64Util.bytesToString(encryptedSnapshot);
            KeypadManager.clearBytes(encryptedSnapshot);
            this.displayView.setText(this.displayText);
            Base64Util.buffer = "";
        } else if (this.inputMode == 1) {
            String text = this.displayText = androidx.activity.SharedHelpers.appendAll(new StringBuilder(), this.displayText, "\u25cf");
            this.displayView.setText(text);
        } else if (this.inputMode == 2) {
            String text = this.displayText = this.displayText
                    + KeypadController.byteToString(this.crypto.lastByte(this.encryptedInput));
            this.displayView.setText(text);
            this.displayText = androidx.activity.SharedHelpers.cut(this.displayText, 1, 0);
            this.displayText = androidx.activity.SharedHelpers.appendAll(new StringBuilder(), this.displayText, "\u25cf");
        }
    }

    /**
     * Records the short display side and the long decor side for the current orientation, then
     * posts LayoutSizeRunnable. If the orientation is neither portrait nor landscape, both heights
     * keep their old values.
     */
    private void computeScreenSize() {
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        this.rootParams = (RelativeLayout.LayoutParams) this.rootLayout.getLayoutParams();

        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.displayHeight = displayMetrics.heightPixels;
            // Before the decor view is laid out its size is 0, which createOverlay later replaces
            // with measureAnchorBottom.
            this.screenHeight = ((Activity) this.context).getWindow().getDecorView().getWidth();
        } else if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.displayHeight = displayMetrics.widthPixels;
            this.screenHeight = ((Activity) this.context).getWindow().getDecorView().getHeight();
        }

        new Handler(Looper.getMainLooper()).post(new LayoutSizeRunnable(this));
    }

    public static ImageButton[] getLetterButtons(VirtualKeypadController controller) {
        return controller.letterButtons;
    }

    private String getInputSnapshot() {
        return this.inputSnapshot;
    }

    public static ImageButton[] getDigitButtons(VirtualKeypadController controller) {
        return controller.digitButtons;
    }

    public static Boolean getLandscapeAllowed(VirtualKeypadController controller) {
        return controller.landscapeAllowed;
    }

    /**
     * Returns null with no input. Without a public key it returns a clone of the raw buffer, and
     * the encryption of the previous result is handed straight to clearBytes and discarded. With a
     * key it encrypts, decodes and returns a clone of the decoded bytes, or null on a null decode
     * or any exception.
     */
    private byte[] buildEncryptedData() {
        if (this.encryptedInput == null) {
            return null;
        } else if (!DSVirtualKeyPad.isPublicKeySet()) {
            KeypadManager.clearBytes(this.crypto.encryptInto(this.resultHolder.getEncryptData(), null));
            return this.encryptedInput.clone();
        } else {
            byte[] encryptResult = null;
            try {
                encryptResult = this.crypto.encryptInto(this.encryptedInput, null);
                byte[] plain = this.crypto.decode(encryptResult);
                if (plain != null) {
                    return plain.clone();
                }
                return null;
            } catch (Exception exception) {
                VKeypadLogger.logDebug("MagicVKeypad",
                        "getE2EEncData Error :" + exception.getMessage());
                return null;
            } finally {
                // The intermediate encrypted array is handed to clearBytes on success, on a null
                // decode and after an exception alike.
                KeypadManager.clearBytes(encryptResult);
            }
        }
    }

    public static ImageButton getPopupButton(VirtualKeypadController controller) {
        return controller.popupButton;
    }

    /**
     * Attaches a translucent overlay sized to the space above the insert box and keypad, and puts
     * the insert box below it. It needs bottomParams, bottomBar and the heights from
     * computeScreenSize first.
     */
    private void createOverlay() {
        this.overlayLayout = new RelativeLayout(this.context);
        this.overlayLayout.setBackgroundColor(Color.parseColor("#000000"));

        if (this.screenHeight == 0) {
            this.screenHeight = measureAnchorBottom();
        }
        int parentHeight = this.screenHeight;

        // The keypad's measured height, which is 0 if bottomBar has not been laid out yet.
        this.keypadHeight = this.bottomBar.getHeight();

        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            parentHeight = this.displayHeight;
            this.fullHeight = parentHeight;
        }

        // Same formula as resizeKeypad; in landscape parentHeight is the short display side, so
        // 1080 - 540 - 60 - 150 gives 330.
        int overlayHeight = parentHeight - this.keypadHeight - this.statusBarMetrics.getVisibleContentTop() - this.bottomBarHeight;

        RelativeLayout.LayoutParams overlayParamsLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, overlayHeight
        );

        // Replaces the opaque background set above with opaque black at alpha 70 of 255, so the
        // content behind stays visible.
        Paint paint = new Paint();
        paint.setColor(-16777216);
        paint.setAlpha(70);
        this.overlayLayout.setBackgroundColor(paint.getColor());

        this.overlayLayout.setLayoutParams(overlayParamsLayout);
        this.overlayLayout.setId(1);
        // Rule 3 is RelativeLayout.BELOW, keyed on the id 1 given to the overlay just above.
        this.bottomParams.addRule(3, this.overlayLayout.getId());
        this.insertBoxLayout.setLayoutParams(this.bottomParams);
        this.rootLayout.addView(this.overlayLayout);

        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.orientationFlag = Boolean.TRUE;
            this.portraitOverlayHeight = overlayHeight;
            this.overlayLayout.setVisibility(View.INVISIBLE);
            if (!this.showBottom) {
                this.insertBoxLayout.setVisibility(View.INVISIBLE);
            } else {
                this.insertBoxLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Both halves of this condition reduce to !showBottom, so, as in portrait, the insert
            // box is visible only when showBottom is true.
            if (this.orientationChecker.isTablet() && !this.showBottom
                    || (!this.orientationChecker.isTablet() || !this.showBottom) && !this.showBottom) {
                this.insertBoxLayout.setVisibility(View.INVISIBLE);
            } else {
                this.insertBoxLayout.setVisibility(View.VISIBLE);
            }
            this.overlayLayout.setVisibility(View.INVISIBLE);
            this.orientationFlag = Boolean.FALSE;
            this.landscapeOverlayHeight = overlayHeight;
        }

        // A clickable overlay consumes touches, so taps above the keypad do not reach the views
        // underneath.
        overlayLayout.setClickable(true);
        this.layoutStable = true;
    }

    /**
     * Returns the on-screen bottom of the close key, or the display height when the key has no
     * visible area yet.
     */
    private int measureAnchorBottom() {
        Rect anchorRect = new Rect();
        this.anchorButton.getGlobalVisibleRect(anchorRect);
        int actualBottom = anchorRect.bottom;
        // fall back to the display height when the anchor is not laid out yet
        if (actualBottom == 0) {
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            actualBottom = point.y;
        }
        return actualBottom;
    }

    public static int getMaxLength(VirtualKeypadController controller) {
        return controller.maxLength;
    }

    public static int getKeyOffset(VirtualKeypadController controller) {
        return controller.keyOffset;
    }

    public static Handler getMainHandler(VirtualKeypadController controller) {
        return controller.mainHandler;
    }

    public static Boolean getShuffled(VirtualKeypadController controller) {
        return controller.shuffled;
    }

    public static byte[] getEncryptedInput(VirtualKeypadController controller) {
        return controller.encryptedInput;
    }

    public static CryptoUtil getCrypto(VirtualKeypadController controller) {
        return controller.crypto;
    }

    public static Boolean getSecureEnabled(VirtualKeypadController controller) {
        return controller.secureEnabled;
    }

    public static MagicVKeypadResult getResultHolder(VirtualKeypadController controller) {
        return controller.resultHolder;
    }

    public static String getInputSnapshot(VirtualKeypadController controller) {
        return controller.getInputSnapshot();
    }

    public static RandomBase64Generator getLogger(VirtualKeypadController controller) {
        return controller.logger;
    }

    public static void updateDisplay(VirtualKeypadController controller) {
        controller.updateDisplay();
    }

    public static MagicVKeypadOnClickInterface getClickListener(VirtualKeypadController controller) {
        return controller.clickListener;
    }

    public static int getPopupHeight(VirtualKeypadController controller) {
        return controller.currentPopupHeight;
    }

    public final Boolean isEnabled() {
        return enabled;
    }

    /**
     * Prepares the keypad for a field. The first call builds the views and posts
     * InitKeypadRunnable and then LayoutSizeRunnable, which run in that order after show()
     * returns. Later calls reload the key renderer built by that first call.
     */
    public void show(Context context,
                     MagicVKeypadOnClickInterface keypadOnClickInterface,
                     String fieldName,
                     int buttonType,
                     int maxLength,
                     Boolean toScreen) {

        this.context = context;
        clickListener = keypadOnClickInterface;
        this.showBottom = toScreen;

        // Clears the result left by any earlier session before anything else runs.
        MagicVKeypadResult result = this.resultHolder;
        if (result != null) {
            result.clear();
        }

        if (this.firstInitFlag && this.initPending) {
            this.initPending = Boolean.FALSE;
            initViews();
            loadAccessibilityState();
            new Handler(Looper.getMainLooper()).post(new InitKeypadRunnable(this));
            computeScreenSize();
        } else {
            this.keyRenderer.reload();
        }

        // Passing -1 keeps the previous input mode, which is 2 on a new controller.
        if (buttonType != -1) {
            this.inputMode = buttonType;
        }

        this.maxLength = maxLength;

        // With a public key, -1 and 200 both become 120 while 50 stays 50; without a key, -1 stays
        // unlimited.
        if (DSVirtualKeyPad.isPublicKeySet() && (this.maxLength == -1 || this.maxLength > 120)) {
            this.maxLength = 120;
        }

        // A null name keeps the field name from the previous show().
        if (fieldName != null) {
            this.fieldName = fieldName;
            resultHolder.setFieldName(fieldName);
        }

        // Queues the input reset behind the init runnables posted above.
        resetInput(false);

        this.bottomBar.setClickable(true);
        // bindButtons later replaces this listener if it runs after show().
        this.bottomBar.setOnTouchListener(new KeypadNoOpTouchListener(this));

        this.layoutRunnable = new OrientationRunnable(this);
    }

    /**
     * Re-fits the keypad after rotation. The popup is hidden and the bar unpressed first, so no
     * preview stays at old coordinates.
     */
    public void onConfigurationChanged(Configuration configuration) {
        ImageButton popup = this.popupButton;
        if (popup != null) {
            popup.setVisibility(View.GONE);
        }
        this.bottomBar.setPressed(false);
        int orientation = configuration.orientation;
        // Landscape with the keypad disabled, or any other orientation, returns early and leaves
        // layoutDirty unchanged. Portrait marks it dirty even while disabled.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (orientation != Configuration.ORIENTATION_LANDSCAPE || !this.enabled) {
                return;
            }
            if (!this.orientationChecker.isTablet()) {
                if (this.showBottom) {
                    this.insertBoxLayout.setVisibility(View.VISIBLE);
                } else {
                    this.insertBoxLayout.setVisibility(View.INVISIBLE);
                }
                // Phones give the keypad half the short display side, for example 540 px of 1080,
                // and hide the overlay.
                this.keypadLayoutParams.height = this.displayHeight / 2;
                RelativeLayout overlay = this.overlayLayout;
                if (overlay != null) {
                    overlay.setVisibility(View.GONE);
                }
            } else {
                // Tablets re-read heightPixels in case it changed, then set both the overlay and
                // the keypad to half of it.
                int height = this.context.getResources().getDisplayMetrics().heightPixels;
                if (height != this.displayHeight) {
                    this.displayHeight = height;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.overlayLayout.getLayoutParams();
                layoutParams.height = this.landscapeOverlayHeight = this.displayHeight / 2;
                this.overlayLayout.setLayoutParams(layoutParams);
                this.overlayLayout.invalidate();
                this.overlayLayout.setVisibility(View.GONE);
                if (this.showBottom) {
                    this.insertBoxLayout.setVisibility(View.VISIBLE);
                } else {
                    this.insertBoxLayout.setVisibility(View.INVISIBLE);
                }
                this.keypadLayoutParams.height = this.displayHeight / 2;
            }
            this.bottomBar.setLayoutParams(this.keypadLayoutParams);
            this.rootLayout.invalidate();
        } else if (this.enabled) {
            RelativeLayout.LayoutParams params = this.keypadLayoutParams;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            this.bottomBar.setLayoutParams(params);
            this.bottomBar.invalidate();
            // The keypad is set back to WRAP_CONTENT, and layoutRunnable is posted 200 ms later so
            // it runs after the new layout has been measured.
            this.layoutHandler.postDelayed(this.layoutRunnable, 200L);
            if (this.showBottom) {
                this.insertBoxLayout.setVisibility(View.VISIBLE);
            } else {
                this.insertBoxLayout.setVisibility(View.INVISIBLE);
            }
            this.rootLayout.invalidate();
        }

        this.layoutDirty = true;
    }

    public final byte[] getEncryptData() {
        return buildEncryptedData();
    }

    /**
     * Cancels queued work before posting the hide. The keypad is marked disabled at once, and
     * shuffling and caps are restored for the next show(). The handlers exist only after show()
     * has run initViews.
     */
    public final void hideKeypad() {
        // Drops what-0 messages from mainHandler, which carries the delayed text update, and from
        // dismissHandler, which carries the show request.
        mainHandler.removeMessages(0);
        dismissHandler.removeMessages(0);
        this.hideHandler.post(new HideKeypadRunnable2(this));
        enabled = Boolean.FALSE;
        capsEnabled = shuffled = Boolean.TRUE;
    }

    /**
     * Cancels a pending hide before posting the show. The enabled flag is not changed here; it
     * changes only through setEnabled.
     */
    public final void showKeypad() {
        this.hideHandler.removeMessages(0);
        this.dismissHandler.post(new ShowKeypadRunnable(this));
    }
}
