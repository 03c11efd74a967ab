/*
 * Holds the state of a shuffled numeric keypad and ties its buttons, handlers and tasks together.
 * init() builds views and listeners when setup is needed, shuffles the key list with two inserted
 * marker entries, caps the length and posts a reset. show() and hide() post tasks that change
 * visibility on the main thread. Listener and task classes change the private state through the
 * static accessors, keeping keyData, a random digits string and inputCount in step and pushing
 * them into the single result passed to the callback.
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

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

public final class KeypadController2
{
  private Runnable pendingTask;
  /**
   * Positions at which init inserted the extra entries 10 and 59 into the shuffled list; the decoy
   * highlighting avoids them.
   */
  private int firstMarkerIndex;
  private int secondMarkerIndex;
  /**
   * Accumulated key bytes; null when nothing is entered, and zeroed in place by ResetInputTask
   * before the reference is dropped.
   */
  private byte[] keyData = null;

  /**
   * Twelve slots, replaced by the button arrays the layout helper returns.
   */
  private ImageButton[] buttons = new ImageButton[12];


  private String inputBuffer = "";
  /**
   * Gains one random digit per key and loses one per delete, so its length tracks inputCount.
   */
  private String digits = "";
  /**
   * Set when a finger slides off a key during a touch and cleared on the next down; a release
   * while it is set enters nothing.
   */
  private boolean touchActive = false;
  /**
   * -1 means unlimited; init caps it at 120 when a public key is set.
   */
  private int maxLength = -1;
  private int unusedCounter = 0;
  private boolean ready = true;
  private boolean visible = false;

  private Context context = null;
  private LinearLayout keypadLayout = null;


  private MagicVKeypadOnClickInterface callback = null;


  private Handler styleHandler = null;

  private Handler showHandler = null;



  private Handler hideHandler = null;



  private KeypadController layoutHelper = null;

  private ResourceIds idLookup = null;


  private RandomBase64Generator helperState = null;

  private MagicVKeypadResult result = null;

  private String text = null;


  private Boolean defaultTrue = Boolean.TRUE;
  private WindowHeightHelper spareHolder = null;
  private LinearLayout innerLayout = null;
  private int inputCount = 0;
  private CryptoUtil cipher = null;
  /**
   * True until ShowKeypadTask2 first runs and again after hide(), so the next init rebuilds the
   * views and listeners.
   */
  private Boolean needsSetup = defaultTrue;
  private Handler delayHandler = null;
  /**
   * Cleared by OrientationLayoutListener2 once it sees a layout in portrait after showing.
   */
  private Boolean rotationPending = defaultTrue;


  private DeviceChecker deviceChecker = null;

  private boolean shufflePending = false;

  private int pressSequence = 0;
  private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

  /**
   * Set by init; when true and accessibility is off, the buttons get ShuffleTouchListener instead
   * of KeyTouchListener.
   */
  private boolean clickMode = false;
  /**
   * Value of the secure accessibility_enabled setting; 1 switches the buttons to click listeners.
   */
  private int accessibilityEnabled = 0;

  /**
   * Side padding for tablets, 80 dp converted to pixels in initViews.
   */
  private int padding = 0;
  /**
   * When null, views are looked up in the context cast to Activity; otherwise they are looked up
   * inside this view.
   */
  private View anchorView = null;


  /**
   * These listeners are built with this during field initialisation, but they only read controller
   * state when events arrive, after init has attached them.
   */
  private View.OnClickListener accessibilityClick = new KeyClickListener(this);

  private View.OnTouchListener touchListener = new KeyTouchListener(this);

  private View.OnTouchListener shuffleTouchListener = new ShuffleTouchListener(this);

  private View.OnLongClickListener clearLongClickListener = new ClearLongClickListener(this);

  private View.OnClickListener actionClickListener = new ActionClickListener2(this);



  private float dpToPx(float paramFloat) {
    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the value is scaled by the display density.
    return TypedValue.applyDimension(1, paramFloat, context.getResources().getDisplayMetrics());
  }

  /**
   * Static accessors that take the controller as an argument let the listener and task classes
   * reach private state; each setter returns the value it stores.
   */
  public static int getMaxLength(KeypadController2 controller) {
    return controller.maxLength;
  }

  public static int setInputCount(KeypadController2 controller, int value) {
    controller.inputCount = value;
    return value;
  }

  public static Boolean setRotationPending(KeypadController2 controller, Boolean value) {
    controller.rotationPending = value;
    return value;
  }

  public static String setDigits(KeypadController2 controller, String value) {
    controller.digits = value;
    return value;
  }

  /**
   * Publishes the data and digits into the shared result and marks it as button type 12, the same
   * type used for a key entry.
   */
  public static void submitData(KeypadController2 controller, byte[] paramArrayOfByte, String paramString) {
    controller.result.setButtonType(12);
    controller.result.setEncryptData(paramArrayOfByte);
    controller.result.setDummyData(paramString);
  }

  public static boolean setTouchActive(KeypadController2 controller, boolean value) {
    controller.touchActive = value;
    return value;
  }

  public static byte[] setKeyData(KeypadController2 controller, byte[] value) {
    controller.keyData = value;
    return value;
  }

  public static int getInputCount(KeypadController2 controller) {
    return controller.inputCount;
  }

  public static Boolean setNeedsSetup(KeypadController2 controller, Boolean value) {
    controller.needsSetup = value;
    return value;
  }

  public static String setInputBuffer(KeypadController2 controller, String value) {
    controller.inputBuffer = value;
    return value;
  }

  /* Picks three distinct decoy key indices, avoiding the pressed key and both marker positions. */
  public static int[] pickRandomDigits(KeypadController2 controller, int pressedIndex) {
    // Draws from 0 to 9 and steps m back to redraw when a value hits the pressed key, a marker or
    // an earlier pick. At most three of the ten values are excluded, so the loop ends. Example:
    // with the pressed key 3 and markers 1 and 7, the draws 3, 5, 5, 8, 0 give 5, 8, 0.
    int[] arrayOfInt = new int[3];
    Random localRandom = new SecureRandom();
    for (int m = 0; m < 3; m++) {
      arrayOfInt[m] = localRandom.nextInt(10);
      if ((arrayOfInt[m] == pressedIndex) || (arrayOfInt[m] == controller.firstMarkerIndex) || (arrayOfInt[m] == controller.secondMarkerIndex)) {
        m--;
      }
      for (int n = 0; n < m; n++) {
        if (arrayOfInt[m] == arrayOfInt[n]) {
          m--;
        }
      }
    }
    return arrayOfInt;
  }

  public static ImageButton[] getButtons(KeypadController2 controller) {
    return controller.buttons;
  }

  public static Handler getStyleHandler(KeypadController2 controller) {
    return controller.styleHandler;
  }

  public static KeypadController getLayoutHelper(KeypadController2 controller) {
    return controller.layoutHelper;
  }

  public static byte[] getKeyData(KeypadController2 controller) {
    return controller.keyData;
  }

  public static CryptoUtil getCipher(KeypadController2 controller) {
    return controller.cipher;
  }

  public static String getDigits(KeypadController2 controller) {
    return controller.digits;
  }

  public static String getText(KeypadController2 controller) {
    return controller.text;
  }

  public static MagicVKeypadResult getResult(KeypadController2 controller) {
    return controller.result;
  }

  public static MagicVKeypadOnClickInterface getCallback(KeypadController2 controller) {
    return controller.callback;
  }

  public static ResourceIds getIdLookup(KeypadController2 controller) {
    return controller.idLookup;
  }

  public static boolean isTouchActive(KeypadController2 controller) {
    return controller.touchActive;
  }

  public static DeviceChecker getDeviceChecker(KeypadController2 controller) {
    return controller.deviceChecker;
  }

  public static int getPadding(KeypadController2 controller) {
    return controller.padding;
  }

  public static LinearLayout getKeypadLayout(KeypadController2 controller) {
    return controller.keypadLayout;
  }

  public static Boolean getNeedsSetup(KeypadController2 controller) {
    return controller.needsSetup;
  }

  public static Boolean getRotationPending(KeypadController2 controller) {
    return controller.rotationPending;
  }

  public static Context getContext(KeypadController2 controller) {
    return controller.context;
  }

  public static byte[] fetchEncryptedData(KeypadController2 controller) {
    // Lets listeners get the encrypted data through the same path as getEncryptedData().
    return controller.buildEncryptedData();
  }

  private void readAccessibilitySetting() {
    try {
      // When the setting is missing the previous value stays (0 on a first call), and touch
      // listeners are used.
      accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), "accessibility_enabled");
      return;
    }catch(Settings.SettingNotFoundException ex) {
      ex.printStackTrace();
    }
  }


  private void initViews() {
    // All handlers use the main looper, so the tasks posted to them change views on the UI thread.
    styleHandler = new Handler(Looper.getMainLooper());
    showHandler = new Handler(Looper.getMainLooper());
    hideHandler = new Handler(Looper.getMainLooper());
    delayHandler = new Handler(Looper.getMainLooper());
    helperState = new RandomBase64Generator();
    result = new MagicVKeypadResult();
    cipher = new CryptoUtil();


    layoutHelper = new KeypadController(context);
    deviceChecker = new DeviceChecker(context);
    idLookup = new ResourceIds(context);


    // Without an anchor view, the context must be an Activity for these casts to succeed.
    if (anchorView == null) {
      keypadLayout = ((LinearLayout) ((Activity) context).findViewById(idLookup.getViewId(idLookup.num_keypad_widget)));
      innerLayout = ((LinearLayout) ((Activity) context).findViewById(idLookup.getViewId(idLookup.numwidgetkeypad)));
    } else {
      keypadLayout = ((LinearLayout) anchorView.findViewById(idLookup.getViewId(idLookup.num_keypad_widget)));
      innerLayout = ((LinearLayout) anchorView.findViewById(idLookup.getViewId(idLookup.numwidgetkeypad)));
    }
    padding = ((int)(layoutHelper.dpToPx(80)));
  }

  /* Picks three distinct decoy key indices, avoiding the pressed key and both marker positions. */
  private int[] pickRandomDigits(int pressedIndex) {
    // Same selection as the static overload, reading this instance's markers.
    int[] arrayOfInt = new int[3];
    Random localRandom = new SecureRandom();
    for (int m = 0; m < 3; m++) {
      arrayOfInt[m] = localRandom.nextInt(10);

      if ((arrayOfInt[m] == pressedIndex) || (arrayOfInt[m] == firstMarkerIndex) || (arrayOfInt[m] == secondMarkerIndex)){
        m--;
      }
      for (int n = 0; n < m; n++) {
        if (arrayOfInt[m] == arrayOfInt[n]) {
          m--;
        }
      }
    }
    return arrayOfInt;
  }

  private void bindListeners() {
    ImageButton localImageButton1;
    View okView;
    if (anchorView == null) {
      localImageButton1 = (ImageButton)((Activity)context).findViewById(idLookup.getViewId(idLookup.key_widget_delete));
      okView = ((Activity)context).findViewById(idLookup.getViewId(idLookup.num_widget_key_ok));
    } else {
      localImageButton1 = (ImageButton) anchorView.findViewById(idLookup.getViewId(idLookup.key_widget_delete));
      okView = anchorView.findViewById(idLookup.getViewId(idLookup.num_widget_key_ok));
    }

    ImageButton okButton = (ImageButton) okView;
    if (anchorView == null) {
      buttons = layoutHelper.findPrimaryButtons(buttons);
    } else {
      buttons = layoutHelper.findButtonsInViewLayer1(buttons, anchorView);
    }

    localImageButton1.setOnClickListener(actionClickListener);
    okButton.setOnClickListener(actionClickListener);
    localImageButton1.setOnLongClickListener(clearLongClickListener);

    // Accessibility on means plain click listeners; otherwise clickMode chooses between the normal
    // and the shuffle touch listener.
    if (accessibilityEnabled == 1)
    {
      for (int j = 0; j < buttons.length; j++)
        buttons[j].setOnClickListener(accessibilityClick);
    }
    else if (!clickMode) {

      for (int j = 0; j < buttons.length; j++)
        buttons[j].setOnTouchListener(touchListener);

    } else {
      for (int i = 0; i < buttons.length; i++)
        buttons[i].setOnTouchListener(shuffleTouchListener);

    }
  }


  private String digitsString()
  {
    return digits;
  }

  private void applyKeypadStyle() {
    // Resets the press counter and posts KeypadStyleTask, which pads the layout on tablets.
    pressSequence = 0;
    styleHandler.post(new KeypadStyleTask(this));




  }

  private void submitData(byte[] paramArrayOfByte, String paramString)
  {
    this.result.setButtonType(12);
    this.result.setEncryptData(paramArrayOfByte);
    this.result.setDummyData(paramString);
  }
  private byte[] buildEncryptedData() {



    // With no key entered, the result is null rather than an empty array.
    if (keyData == null) {
      return null;
    }

    if (DSVirtualKeyPad.isPublicKeySet() == true)
    {
      byte[] encrypted=null;
      try {
        // The encrypted intermediate is cleared in finally on both success and failure; only a
        // copy of the decoded bytes is returned.
        encrypted = cipher.encryptInto(keyData, null);

        byte[] decoded = cipher.decode(encrypted);
        if (decoded==null)
          return null;

        return decoded.clone();

      } catch(Exception ex){
        // Errors are logged and end in the null return below.
        VKeypadLogger.logDebug("MagicVKeypad", "getE2EEncData Error :" + ex.getMessage());
      } finally {
        KeypadManager.clearBytes(encrypted);
      }


    }
    else
    {
      // Without a public key, the raw key bytes are returned as a copy, so callers cannot change
      // keyData.
      return keyData.clone();
    }
    return null;
  }


  public final void init(Context paramContext, MagicVKeypadOnClickInterface paramMagicVKeypadOnClickInterface, String paramString, int paramInt, boolean paramBoolean, View paramView)
  {
    // Accessibility and clickMode must be known before bindListeners picks the listeners below.
    context = paramContext;
    callback = paramMagicVKeypadOnClickInterface;
    anchorView = paramView;
    readAccessibilitySetting();
    clickMode = paramBoolean;

    // result is null before the first initViews, so the clear only happens on later calls.
    if (result != null)
      result.clear();

    // Runs on the first call and after hide(); initViews creates new handlers, result and cipher
    // each time.
    if (needsSetup)
    {


      initViews();
      if (anchorView == null) {
        buttons = layoutHelper.findPrimaryButtons(buttons);
      } else {
        buttons = layoutHelper.findButtonsInViewLayer1(buttons, anchorView);
      }
      bindListeners();

    }

    applyKeypadStyle();



    // Insert the two extra keys at random positions of the shuffled key list
    ArrayList localList = KeypadController.randomDigits();
    // Inserting at firstMarkerIndex shifts the later entries, so secondMarkerIndex counts
    // positions in a list that already holds 10.
    firstMarkerIndex = KeypadController.randomBetween(0, 4);
    localList.add(firstMarkerIndex, Byte.valueOf((byte) 10));


    secondMarkerIndex = KeypadController.randomBetween(6, 9);
    localList.add(secondMarkerIndex, Byte.valueOf((byte) 59));


    // The layout helper assigns the shuffled list, markers included, to the buttons.
    layoutHelper.setShuffledList(buttons, localList);


    maxLength = paramInt;

    // With a public key, an unlimited or larger limit becomes 120: -1 or 200 give 120, while 8
    // stays 8. Without a key, -1 stays unlimited.
    if ((DSVirtualKeyPad.isPublicKeySet() == true) && ((maxLength == -1) || (maxLength > 120)))
    {
      maxLength = 120;
    }

    // A null name keeps the previous text and field name.
    if (paramString != null)
    {
      text = paramString;
      result.setFieldName(paramString);
    }


    // Clears earlier input without notifying the callback.
    resetInput(false);

    return;
  }

  public final void resetInput(boolean paramBoolean)
  {

    // Posting to the main looper runs the reset on the UI thread after work already queued there,
    // even when this is called from another thread.
    new Handler(Looper.getMainLooper()).post(new ResetInputTask(this, paramBoolean));


    return;
  }

  public final byte[] getEncryptedData()
  {


    return buildEncryptedData();
  }

  public final boolean isVisible()
  {
    return visible;
  }


  /**
   * Show KeyPad
   *
   */
  public final void show() {
    // hideHandler stays null until initViews runs, hence the check.
    if (hideHandler!=null)
      hideHandler.removeMessages(0);

    showHandler.post(new ShowKeypadTask2(this));

    // visible becomes true at once, before the posted task makes the layout visible.
    visible=true;




  }

  /**
   * Hide KeyPad
   *
   */
  public final void hide() {
    // Pending style and show work is cancelled before the hide is posted, and needsSetup makes the
    // next init rebuild the views and listeners.
    styleHandler.removeMessages(0);
    showHandler.removeMessages(0);
    hideHandler.post(new HideKeypadTask2(this));
    visible=false;

    needsSetup=true;
  }

}
