/*
 * Drives a translucent numeric keypad. init stores the context and callback, builds helpers, finds
 * the container, button bar and key buttons, and binds listeners chosen by the accessibility
 * setting and the long-press flag. It then posts padding, layout and visibility tasks to the main
 * looper. Companion listeners and runnables reach the private state, such as the encrypted buffer,
 * input buffer, key count and result, through the static getters and setters. Input leaves through
 * the MagicVKeypadOnClickInterface callback or as a copy from getEncryptedInput. suspend and reset
 * use handlers that init creates, so they must follow init.
 */
package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Accessibility 상태는 init 시점에 읽습니다.
 */
public final class MagicVKeypadController2 {
    private Runnable postAttachTask;
    /**
     * Encrypted input buffer; getEncryptedData returns a clone or a cipher-derived copy, never
     * this array itself.
     */
    private byte[] encData;
    /**
     * Initial ten-slot array handed to the layout helper, whose returned array is used from then
     * on.
     */
    private ImageButton[] keyButtons = new ImageButton[10];
    private String inputBuffer = "";
    private boolean secureMode = false;
    /**
     * -1 means no limit was given; in public-key mode init caps it at 120.
     */
    private int inputLimit = -1;
    private int mode = 2;
    private int state = 0;
    /**
     * True by default; while true, neither applyContainerLayout nor adjustContainerLayout changes
     * the container, and init posts no layout task.
     */
    private boolean layoutFixed = true;
    /**
     * Set true by suspend and false by reset.
     */
    private boolean running = false;
    /**
     * Comes from init's allowLongPress flag and, when accessibility is off, decides which touch
     * listener the key buttons get.
     */
    private Boolean touchEnabled = Boolean.FALSE;
    private Context context = null;
    private LinearLayout keypadContainer = null;
    private MagicVKeypadOnClickInterface clickListener = null;
    private Handler mainHandler = null;
    private Handler uiHandler = null;
    private Handler hideHandler = null;
    private KeypadController layoutHelper = null;
    private ResourceIds resources = null;
    private RandomBase64Generator keyState = null;
    private MagicVKeypadResult result = null;
    private String prefilledText = null;
    private Boolean defaultFlag = Boolean.TRUE;
    private WindowHeightHelper keyMapper = null;
    private LinearLayout buttonBar = null;
    private int keyCount = 0;
    private CryptoUtil cipher = null;
    /**
     * Starts as the same TRUE object as defaultFlag; while TRUE, init rebuilds handlers, helpers,
     * views and listeners, and reset sets it back to TRUE.
     */
    private Boolean visibleFlag = defaultFlag;
    private int pendingLayout = 0;
    private Handler layoutHandler = null;
    private Boolean needsInit = defaultFlag;
    private DeviceChecker keyGenerator = null;
    private boolean isRandomize = false;
    /**
     * Height that applyContainerLayout gives the container; init sets it to 0 before posting
     * PaddingRunnable.
     */
    private int lastHeight = 0;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    /**
     * Raw ACCESSIBILITY_ENABLED value; only 1 switches the key buttons to click listeners.
     */
    private int accessibilityEnabled = 0;
    /**
     * 80 dp in pixels, for example 240 px at density 3.0.
     */
    private int marginPx = 0;
    private View hostView = null;
    private View.OnClickListener digitClickListener = new NumKeyClickListener2(this);
    private View.OnTouchListener touchListener = new KeyTouchListener2(this);
    private View.OnTouchListener releaseTouchListener = new KeyPressTouchListener(this);
    private View.OnLongClickListener longClickListener = new DeleteLongClickListener(this);
    private View.OnClickListener specialClickListener = new CharKeyClickListener(this);

    /**
     * Needs context to be set by init first; for example, 80 dp at density 2.0 gives 160.
     */
    private final float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        );
    }

    /**
     * The static setters return the value they store, so callers can use the assignment as an
     * expression.
     */
    public static int setPendingLayout(MagicVKeypadController2 controller, int value) {
        controller.pendingLayout = value;
        return value;
    }

    /**
     * Ignores its argument, always sets the field to null and returns null; it does not remove the
     * listener from any view tree observer.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener clearLayoutListener(MagicVKeypadController2 controller, ViewTreeObserver.OnGlobalLayoutListener listener) {
        controller.layoutListener = null;
        return null;
    }

    public static Boolean setNeedsInit(MagicVKeypadController2 controller, Boolean value) {
        controller.needsInit = value;
        return value;
    }

    public static String setInputBuffer(MagicVKeypadController2 controller, String value) {
        controller.inputBuffer = value;
        return value;
    }

    // 레이아웃 변경 감지 리스너 등록
    private void attachLayoutListener(View anchor) {
        // The listener is created once and reused, so later calls register the same object again
        // on the given anchor.
        if (this.layoutListener == null) {
            this.layoutListener = new KeyboardLayoutListener(this, anchor);
        }
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    public static void applyContainerLayout(MagicVKeypadController2 controller) {
        // Does nothing while layoutFixed is true.
        if (!controller.layoutFixed) {
            // The cast needs the container's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controller.keypadContainer.getLayoutParams();
            // 최하단 고정
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // init posts PaddingRunnable before this task on the same main looper, so that task
            // runs first; if nothing has stored a height by then, the container gets height 0.
            params.height = controller.lastHeight;
            controller.keypadContainer.setLayoutParams(params);
            // A clickable view consumes the touches it receives, so taps on empty parts of the
            // container stop there.
            controller.keypadContainer.setClickable(true);
            controller.keypadContainer.invalidate();
        }
    }

    /**
     * Writes button type 12, the encrypted data and the mask into the result; loadResult does the
     * same for instance callers.
     */
    public static void storeResult(MagicVKeypadController2 controller, byte[] encryptedData, String maskValue) {
        controller.result.setButtonType(12);
        controller.result.setEncryptData(encryptedData);
        controller.result.setDummyData(maskValue);
    }

    private void loadResult(final byte[] encryptedData, final String maskValue) {
        result.setButtonType(12);
        result.setEncryptData(encryptedData);
        result.setDummyData(maskValue);
    }

    public static boolean setSecureMode(MagicVKeypadController2 controller, boolean value) {
        controller.secureMode = value;
        return value;
    }

    public static byte[] setEncData(MagicVKeypadController2 controller, byte[] value) {
        controller.encData = value;
        return value;
    }

    /** currentDigit과 다르고 서로 겹치지 않는 숫자 3개를 무작위로 선택 */
    private static int[] pickDistinctDigits(int currentDigit) {
        int[] candidates = new int[3];
        Random rng = new Random();

        for (int i = 0; i < 3; i++) {
            candidates[i] = rng.nextInt(10);
            // currentDigit과 같으면 다시 뽑기
            if (candidates[i] == currentDigit) {
                i--;
            }
            // 자기들끼리 겹쳐도 다시 뽑기
            for (int j = 0; j < i; j++) {
                if (candidates[i] == candidates[j]) {
                    i--;
                }
            }
        }
        return candidates;
    }

    public static int setKeyCount(MagicVKeypadController2 controller, int value) {
        controller.keyCount = value;
        return value;
    }

    public static LinearLayout getButtonBar(MagicVKeypadController2 controller) {
        return controller.buttonBar;
    }

    public static Boolean setVisibleFlag(MagicVKeypadController2 controller, Boolean value) {
        controller.visibleFlag = value;
        return value;
    }

    /**
     * Ignores value; always stores and returns false.
     */
    public static boolean resetRandomize(MagicVKeypadController2 controller, boolean value) {
        controller.isRandomize = false;
        return false;
    }

    public static int getInputLimit(MagicVKeypadController2 controller) {
        return controller.inputLimit;
    }

    /** currentDigit과 다르고 서로 겹치지 않는 숫자 3개를 무작위로 선택 */
    public static int[] randomDigitsExcluding(MagicVKeypadController2 controller, int currentDigit) {
        int[] candidates = new int[3];
        Random rng = new Random();

        for (int i = 0; i < 3; i++) {
            candidates[i] = rng.nextInt(10);
            if (candidates[i] == currentDigit) {
                i--;
            }
            for (int j = 0; j < i; j++) {
                if (candidates[i] == candidates[j]) {
                    i--;
                }
            }
        }
        return candidates;
    }

    public static int getKeyCount(MagicVKeypadController2 controller) {
        return controller.keyCount;
    }

    public static int setLastHeight(MagicVKeypadController2 controller, int value) {
        controller.lastHeight = value;
        return value;
    }

    /**
     * On SettingNotFoundException the field keeps its previous value, 0 before the first read,
     * which the listener binding treats as accessibility off.
     */
    private void readAccessibilityState() {
        try {
            this.accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            // 설정이 없으면 이전 값 유지
        }
    }

    public static ImageButton[] getKeyButtons(MagicVKeypadController2 controller) {
        return controller.keyButtons;
    }

    public static Handler getMainHandler(MagicVKeypadController2 controller) {
        return controller.mainHandler;
    }

    /**
     * Does the same setup that init performs inline when visibleFlag is TRUE: four main-looper
     * handlers, fresh helpers and result, then the container and button bar from hostView or the
     * Activity.
     */
    private void initViews() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.hideHandler = new Handler(Looper.getMainLooper());
        this.layoutHandler = new Handler(Looper.getMainLooper());

        this.keyState = new RandomBase64Generator();
        this.result = new MagicVKeypadResult();
        this.cipher = new CryptoUtil();
        this.keyMapper = new WindowHeightHelper(context);
        this.layoutHelper = new KeypadController(context);
        this.keyGenerator = new DeviceChecker(context);
        this.resources = new ResourceIds(context);
        if (hostView == null) {
            // With no hostView, context must be an Activity or the cast throws ClassCastException.
            keypadContainer = (LinearLayout) ((Activity) context).findViewById(resources.getViewId(resources.num_keypad_translucent));
            buttonBar = (LinearLayout) ((Activity) context).findViewById(resources.getViewId(resources.numtranslucentkeypad));
        } else {
            keypadContainer = (LinearLayout) hostView.findViewById(resources.getViewId(resources.num_keypad_translucent));
            buttonBar = (LinearLayout) hostView.findViewById(resources.getViewId(resources.numtranslucentkeypad));
        }
        // Uses layoutHelper, so the helper must be created before this line.
        marginPx = (int) layoutHelper.dpToPx(80);
    }

    public static KeypadController getLayoutHelper(MagicVKeypadController2 controller) {
        return controller.layoutHelper;
    }

    // 삭제/확인 버튼과 숫자 버튼에 리스너 연결
    private void bindListeners() {
        // Needs resources, layoutHelper and hostView from init, and delete and OK must exist in
        // the layout, or setOnClickListener throws NullPointerException.
        ImageButton delButton = null;
        ImageButton okButton = null;
        if (hostView == null) {
            delButton = (ImageButton) ((Activity) context).findViewById(resources.getViewId(resources.key_translucent_delete));
            okButton = (ImageButton) ((Activity) context).findViewById(resources.getViewId(resources.num_translucent_key_ok));
        } else {
            delButton = (ImageButton) hostView.findViewById(resources.getViewId(resources.key_translucent_delete));
            okButton = (ImageButton) hostView.findViewById(resources.getViewId(resources.num_translucent_key_ok));
        }

        if (hostView == null) {
            // The returned array replaces keyButtons, and the loops below walk its full length, so
            // every slot must hold a button.
            this.keyButtons = layoutHelper.findSecondaryButtons(keyButtons);
        } else {
            this.keyButtons = layoutHelper.findButtonsInViewLayer2(keyButtons, hostView);
        }

        delButton.setOnClickListener(specialClickListener);
        okButton.setOnClickListener(specialClickListener);
        // 삭제 버튼 롱클릭 리스너
        delButton.setOnLongClickListener(longClickListener);

        // 접근성 서비스가 켜져 있으면 click 리스너 사용
        if (accessibilityEnabled == 1) {
            for (int i = 0; i < keyButtons.length; i++) {
                keyButtons[i].setOnClickListener(digitClickListener);
            }
        } else
        {
            // touchEnabled is auto-unboxed; init assigns it from a primitive, so it is never null
            // after init.
            if (!touchEnabled) {
                for (int i = 0; i < keyButtons.length; i++) {
                    keyButtons[i].setOnTouchListener(touchListener);
                }
            } else {
                for (int i = 0; i < keyButtons.length; i++) {
                    keyButtons[i].setOnTouchListener(releaseTouchListener);
                }
            }
        }
    }

    /**
     * Same step as in init: zero lastHeight, then post PaddingRunnable to the main looper.
     */
    private void scheduleLayout() {
        this.lastHeight = 0;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        PaddingRunnable paddingTask = new PaddingRunnable(this);
        mainHandler.post(paddingTask);
    }

    public static byte[] getEncData(MagicVKeypadController2 controller) {
        return controller.encData;
    }

    public static CryptoUtil getCipher(MagicVKeypadController2 controller) {
        return controller.cipher;
    }

    private String currentInputBuffer() {
        return inputBuffer;
    }

    public static String getInputBuffer(MagicVKeypadController2 controller) {
        return controller.inputBuffer;
    }

    /** 입력 데이터 사본 반환 (공개키 모드에서는 cipher로 변환한 결과의 사본) */
    private byte[] getEncryptedData() {
        if (encData == null) {
            return null;
        }
        if (DSVirtualKeyPad.isPublicKeySet()) {
            byte[] encrypted = null;
            try {
                encrypted = cipher.encryptInto(encData, null);
                final byte[] decoded = cipher.decode(encrypted);
                return decoded == null ? null : decoded.clone();
            } catch (Exception e) {
                VKeypadLogger.logDebug("MagicVKeypad", "getE2EEncData Error :" + e.getMessage());
                return null;
            } finally {
                KeypadManager.clearBytes(encrypted);
            }
        }
        return encData.clone();
    }

    public static String getPrefilledText(MagicVKeypadController2 controller) {
        return controller.prefilledText;
    }

    /**
     * Instance form of applyContainerLayout, with the same layoutFixed guard and RelativeLayout
     * cast.
     */
    private void adjustContainerLayout() {
        if (!this.layoutFixed) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keypadContainer.getLayoutParams();
            // 최하단 고정
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.height = lastHeight;
            keypadContainer.setLayoutParams(params);
            keypadContainer.setClickable(true);
            keypadContainer.invalidate();
        }

    }

    public static MagicVKeypadResult getResult(MagicVKeypadController2 controller) {
        return controller.result;
    }

    public static MagicVKeypadOnClickInterface getClickListener(MagicVKeypadController2 controller) {
        return controller.clickListener;
    }

    public static ResourceIds getResourceIds(MagicVKeypadController2 controller) {
        return controller.resources;
    }

    public static boolean isSecureMode(MagicVKeypadController2 controller) {
        return controller.secureMode;
    }

    public static DeviceChecker getKeyGenerator(MagicVKeypadController2 controller) {
        return controller.keyGenerator;
    }

    public static int getMarginPx(MagicVKeypadController2 controller) {
        return controller.marginPx;
    }

    public static LinearLayout getKeypadContainer(MagicVKeypadController2 controller) {
        return controller.keypadContainer;
    }

    public static Context getContext(MagicVKeypadController2 controller) {
        return controller.context;
    }

    public static Boolean getVisibleFlag(MagicVKeypadController2 controller) {
        return controller.visibleFlag;
    }

    public static Boolean getNeedsInit(MagicVKeypadController2 controller) {
        return controller.needsInit;
    }

    /**
     * Static route to getEncryptedData for companion classes; returns a copy or null.
     */
    public static byte[] decryptE2EEncData(MagicVKeypadController2 controller) {
        return controller.getEncryptedData();
    }

    public static boolean isLayoutFixed(MagicVKeypadController2 controller) {
        return controller.layoutFixed;
    }

    public static int getLastHeight(MagicVKeypadController2 controller) {
        return controller.lastHeight;
    }

    public static boolean isRandomize(MagicVKeypadController2 controller) {
        return controller.isRandomize;
    }

    /**
     * 컨트롤러를 초기화하고 키패드를 준비합니다.
     *
     * @param context        Activity Context
     * @param clickListener  입력 결과를 돌려받을 콜백
     * @param fieldName      필드 식별자 (결과 객체에 전달)
     * @param maxLength      최대 입력 길이
     * @param allowLongPress true면 숫자 버튼에 releaseTouchListener 사용
     * @param hostView       키패드 뷰를 찾을 상위 뷰 (null이면 Activity에서 찾음)
     */
    public final void init(Context context, MagicVKeypadOnClickInterface clickListener, String fieldName,
                           int maxLength, boolean allowLongPress, View hostView) {
        // With a null hostView, context must be an Activity, because views are looked up through
        // an Activity cast.
        this.context = context;
        this.clickListener = clickListener;
        try {
            this.accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            // 설정이 없으면 이전 값 유지
        }
        this.hostView = hostView;
        this.touchEnabled = allowLongPress;
        this.inputLimit = maxLength;
        // Clears the old result. On the first init result is still null and this is skipped, and
        // the block below may replace the cleared object anyway.
        if (this.result != null) {
            this.result.clear();
        }

        // TRUE on the first call and after reset; if it has been set FALSE through setVisibleFlag,
        // the existing handlers, helpers, views and listeners are reused.
        if (this.visibleFlag) {
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.uiHandler = new Handler(Looper.getMainLooper());
            this.hideHandler = new Handler(Looper.getMainLooper());
            this.layoutHandler = new Handler(Looper.getMainLooper());

            this.keyState = new RandomBase64Generator();
            // The new result replaces the one just cleared, so the field name set below lands on
            // this object.
            this.result = new MagicVKeypadResult();
            this.cipher = new CryptoUtil();
            this.keyMapper = new WindowHeightHelper(context);
            this.layoutHelper = new KeypadController(context);
            this.keyGenerator = new DeviceChecker(context);
            this.resources = new ResourceIds(context);
            if(hostView == null)
            {
                keypadContainer = (LinearLayout) ((Activity) context).findViewById(this.resources.getViewId(this.resources.num_keypad_translucent));
                buttonBar = (LinearLayout) ((Activity) context).findViewById(resources.getViewId(resources.numtranslucentkeypad));
            }
            else
            {
                keypadContainer = (LinearLayout) hostView.findViewById(this.resources.getViewId(this.resources.num_keypad_translucent));
                buttonBar = (LinearLayout) hostView.findViewById(resources.getViewId(resources.numtranslucentkeypad));
            }
            marginPx = (int) layoutHelper.dpToPx(80);
            if(hostView == null)
            {
                // The buttons are found before bindListeners runs; bindListeners looks them up
                // again and attaches the listeners.
                keyButtons = layoutHelper.findSecondaryButtons(keyButtons);
            }else
            {
                keyButtons = layoutHelper.findButtonsInViewLayer2(keyButtons,hostView);
            }
            bindListeners();
        }

        // lastHeight is zeroed before PaddingRunnable is queued, so that task and the later layout
        // task start from 0.
        this.lastHeight = 0;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        PaddingRunnable paddingTask = new PaddingRunnable(this);
        mainHandler.post(paddingTask);
        KeypadController.prepare();
        // Needs layoutHelper, which exists only if the rebuild block above has run at least once.
        layoutHelper.resetKeypad(keyButtons);

        // 공개키 모드에서는 최대 입력 길이를 120으로 제한
        if (DSVirtualKeyPad.isPublicKeySet()) {
            if (this.inputLimit == -1 || this.inputLimit > 120) {
                this.inputLimit = 120;
            }
        }

        // A null fieldName leaves prefilledText from an earlier init and sets no field name on the
        // result.
        if (fieldName != null) {
            this.prefilledText = fieldName;
            result.setFieldName(fieldName);
        }

        // 레이아웃이 고정되지 않았으면 컨테이너 레이아웃 조정
        if (!layoutFixed) {
            // Posted after PaddingRunnable on the same main looper, so it runs afterwards and
            // applies whatever lastHeight that task left.
            Handler layoutHandler = new Handler(Looper.getMainLooper());
            LayoutKeypadTask layoutTask = new LayoutKeypadTask(this);
            layoutHandler.post(layoutTask);
        }

        this.postAttachTask = new HeightUpdateRunnable(this);
        // The ResetRunnable with false is queued last, after the padding and layout tasks.
        setKeypadVisible(false);
    }

    /**
     * 메인 스레드에서 ResetRunnable을 실행합니다.
     *
     * @param show ResetRunnable에 전달할 값
     */
    public final void setKeypadVisible(boolean show) {
        // Returns at once; ResetRunnable runs later on the main thread with the given value.
        Handler visibilityHandler = new Handler(Looper.getMainLooper());
        ResetRunnable visibilityTask = new ResetRunnable(this, show);
        visibilityHandler.post(visibilityTask);
    }

    /** 입력 데이터 사본 반환 */
    public final byte[] getEncryptedInput() {
        return getEncryptedData();
    }

    /** 실행 중 여부 반환 */
    public final boolean isRunning() {
        return running;
    }

    /**
     * Needs uiHandler from init; hideHandler is checked for null, but uiHandler is not.
     */
    public final void suspend() {
        // 핸들러 큐 정리
        if (this.hideHandler != null) {
            // Only pending messages with what 0 are removed, and only from hideHandler.
            this.hideHandler.removeMessages(0);
        }
        this.uiHandler.post(new KeypadBottomLayoutRunnable(this));
        // running becomes true right away, before the posted layout task runs.
        this.running = true;
    }

    /** 핸들러를 정리하고 키패드를 숨긴 뒤 다음 init에서 다시 생성하도록 표시 */
    public final void reset() {
        // Needs the handlers created by init; the hide itself happens later on the main thread,
        // while running and visibleFlag change right away.
        this.mainHandler.removeMessages(0);
        this.uiHandler.removeMessages(0);
        this.hideHandler.post(new HideContainerTask(this));
        this.running = false;
        // TRUE makes the next init rebuild handlers, helpers, views and listeners.
        this.visibleFlag = Boolean.TRUE;
    }

}
