/*
 * Shows a modal on-screen keypad for password entry and keeps only encrypted key data, never the
 * typed characters. Each accepted key becomes a 16-byte block: keypad type plus one, key code plus
 * one, then 14 random or zero bytes. TransKeyCipher encrypts the block, and it is appended to
 * cipherData in the shared InputState, while mDotContainer shows an image, text view, mask or
 * cursor per entry. Callers must run init(intent) before showKeypad, because onCreate, onStart and
 * the key handlers all read mState and cipher. show() then runs onCreate for layout and buttons
 * and onStart, which builds the keypad through openKeypad. Done reports through
 * actionListener.done with hex, MAC and padded extras from putResultExtras, and cancel reports
 * through actionListener.cancel.
 */
package com.quarira.transkey;

import app.quavifen.QuaviFenUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.SharedHelpers;

import com.quarira.transkey.security.RsaCipher;
import com.quarira.transkey.util.DeviceStatusChecker;
import com.quarira.transkey.util.Logger2;
import com.quarira.transkey.util.RandomSource;
import com.quarira.transkey.pattern.zhanghai.qa;
import com.quarira.transkey.kdf.KeyDerivation;
import com.quarira.transkey.hash.HashAlgorithms;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class TransKeyDialog extends Dialog implements View.OnClickListener, IKeypadActionListener
{
  /**
   * Tag used only by onDrawPopup's log call; onKey and showKeypad log under className instead.
   */
  private static final String logTag = "TransKeyCtrl";
  
  private final String className = getClass().getSimpleName();
  private Context context;
  
  /**
   * Replaced with a new KeypadViewDialog on every openKeypad call, so any reference to the old one
   * goes stale after a keypad switch.
   */
  private KeypadViewDialog keypadView; 
  private SoundPool mSoundPool;
  /**
   * Stays 0 when the click sound resource is not found, and playKeySound then plays nothing.
   */
  private int mClickSoundId;
  /**
   * Scaled density captured in the constructor; it converts margin extras and the 3-unit text
   * spacing into pixels.
   */
  private float mDensity;
  
  /**
   * Holds one child per entered character, plus a CursorView and its invisible spacer when
   * showCursor is on.
   */
  private LinearLayout mDotContainer;
  private FrameLayout mKeypadContainer;
  private EditText mPasswordField;
  /**
   * Base size for text-mode entries, read from the password field before any hint text size is
   * applied.
   */
  private float mDefaultTextSize;
  private HorizontalScrollView mDotScrollView;

  // Handler 
  private Handler mHandler = new Handler();
  
  /**
   * Posted after hideDelaySeconds to replace the last visible character with the mask image.
   */
  private Runnable mHideTimerTask = new HideTimerTask(this);
  
  // Resource
  public Resources Res;
  
  public I1ClassActions dialogListener;
  public ITransKeyActionListenerEx actionListenerEx;
  public ITransKeyActionListener actionListener;
  public ITransKeyCallbackListener callbackListener;
  
  /**
   * Set by showKeypad and read by onCreate, where 4 selects a separate layout, and by onStart,
   * which opens this keypad.
   */
  public int keypadType;
  
  /**
   * Name prefixes for key images rebuilt in redrawDots: index 0 for lowercase, 1 for uppercase, 2
   * for digits and key indexes 10 to 20, 3 for the rest.
   */
  public static String keyMapGroups[] = {
      qa.g(""), 
      qa.g(""), 
      qa.g(""), 
      qa.g(""), 
      qa.g("") };

  public static String dummyString = "";

  /**
   * Drawable name of the mask image, used for hidden characters and for the invisible slot that
   * follows the cursor.
   */
  public static String passwordInputResName = "transkey_input_password";

  // Crypt
  private TransKeyCipher cipher;
  
  private final String emptyValue = "";
  /**
   * With useShiftOption on, false means the upper keypad is one-shot and handleCharKey drops back
   * to lower after one character; true keeps it locked.
   */
  public boolean shiftOn = false;
  public boolean showClearButton = true;
  public boolean preventCapture = false;
  /**
   * Seconds before the newest character is masked; multiplied by 1000 for postDelayed.
   */
  public int hideDelaySeconds = 2;
  public boolean reArrangeKeypad = true;  
  public String pendingText = null; 
  public String hintText = null;
  public String pendingMessage = null; 
  /**
   * Null until readIntentExtras runs; most methods dereference it without a check.
   */
  private InputState mState = null;
  public int selectionIndex = 0;
  public int mKeypadMargin = 0;
  public Toast toast = null;
  public ImageButton btnDeleteAll = null;
  /**
   * True when the user closed the dialog; cancelWithError clears entered data only in that case.
   */
  private boolean isDissmiss = false;
  /**
   * Pixel size handed to each KeypadViewDialog; showKeypad may derive it from 90% of display
   * width, and onStart uses it as container width when the keypad reports zero total width.
   */
  private int  mKeypadHeight = 0;
  
  private View cancelNaviButton = null;
  private boolean isCancelNaviEnabled = false;
	  
  private View completeNaviButton = null;
  private boolean isCompleteNaviEnabled = false;
  
  /**
   * Upper bound in dp on the automatic size: 600 for normal keypads, 300 (originWidthDense) for
   * type 4; both also serve as defaults for mKeypadWidth.
   */
  private final int originWidth = 600;
  private final int originWidthDense = 300;
  /**
   * Read from an extra, then clamped by showKeypad(int, int) to 200..400 for type 4 and 500..1000
   * otherwise.
   */
  private int mKeypadWidth = 0;
  /**
   * When true, bytes 2..15 of each block are random, so the same key pressed twice encrypts
   * differently; when false those bytes stay zero.
   */
  public boolean sameKeyEncrypt = true;
  /**
   * Salt for generateKey, used only when the crypt type extra is 1.
   */
  public byte[] secureKeyExtra = null;
  /**
   * When non-empty, putResultExtras adds an RSA-encrypted copy of the MAC-plus-cipher string.
   */
  private String TK_RSA_PublicKey = "";
  private String alertTitle = "";
  
  /**
   * Only stores context, resources and density; mState and cipher stay null until init(intent) is
   * called.
   */
  public TransKeyDialog(Context context) {
      super(context); 
      this.context = context;
      Res = context.getResources();
      mDensity = context.getResources().getDisplayMetrics().scaledDensity;
  }
  
  private View.OnClickListener cancelButtonClickListener = new CancelNaviClickListener(this);
  private View.OnClickListener completeButtonClickListener = new CompleteNaviClickListener(this);
   
  /**
   * Runs on the first show(); it needs mState and cipher from init, otherwise mState.language and
   * cipher.getSecureKey() throw.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);  
    // Must run before setContentView, because Android rejects window features requested after
    // content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE); // 윈도우바 remove.
    if(keypadType == 4)
    {  
      setContentView(Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName()));   
    }  else
    {  
      setContentView(Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName()));   
    }   
    
    int keypad_btn_bg = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());
    findViewById(Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName())).setBackgroundResource(keypad_btn_bg);
    // findViews must come first, because setupInputViews reads mPasswordField and mDotContainer.
    findViews();
    setupInputViews();

    // A key is generated only when none exists, so one set by init or setSecureKey is kept.
    byte[] secureKey = cipher.getSecureKey();
    if (secureKey == null || secureKey.length == 0) {
      cipher.generateSecureKey();
    }
    cancelNaviButton = findViewById(Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName()));
    if (cancelNaviButton != null) 
    {    
      // Enabled state and visibility follow flags set through the setters before show(); INVISIBLE
      // keeps the button's space in the bar.
      cancelNaviButton.setEnabled(isCancelNaviEnabled);
      if (isCancelNaviEnabled == false)   
        cancelNaviButton.setVisibility(View.INVISIBLE);
      else   
        cancelNaviButton.setVisibility(View.VISIBLE);
	    
      cancelNaviButton.setOnClickListener(cancelButtonClickListener);  
    }   
    completeNaviButton = findViewById(Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName()));
    if (completeNaviButton != null) 
    {  
      completeNaviButton.setEnabled(isCompleteNaviEnabled);
      if (isCompleteNaviEnabled == false)   
        completeNaviButton.setVisibility(View.INVISIBLE);
      else   
        completeNaviButton.setVisibility(View.VISIBLE);
       
      completeNaviButton.setOnClickListener(completeButtonClickListener);  
    }
    // With both buttons disabled, the whole navigation bar is removed with GONE instead of showing
    // an empty strip.
    if(!isCompleteNaviEnabled && !isCancelNaviEnabled)
    {  
      RelativeLayout naviBar = (RelativeLayout)findViewById(Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName()));
      if (naviBar != null) {
    	  naviBar.setVisibility(View.GONE);
      }
    }  
    
    // 키보드 설정
    
    final int currentPriSetKey = mState.language;
    // The language value picks the button images; values 1 to 7 each have their own pair, and any
    // other value, 0 included, keeps the layout's defaults.
    int toolbarImageId;
	switch (currentPriSetKey) {
	case 1:
	    if (completeNaviButton != null) {
			toolbarImageId = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());
	        completeNaviButton.setBackgroundResource(toolbarImageId);
	    }
	    if (cancelNaviButton != null) {
			toolbarImageId = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());
	        cancelNaviButton.setBackgroundResource(toolbarImageId);
	    }
	    break;
	case 2:
	    if (completeNaviButton != null) {
			toolbarImageId = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());
	        completeNaviButton.setBackgroundResource(toolbarImageId);
	    }
	    if (cancelNaviButton != null) {
			toolbarImageId = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());
	        cancelNaviButton.setBackgroundResource(toolbarImageId);
	    }
	    break;
	case 3:
	    if (completeNaviButton != null) {
			toolbarImageId = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());
	        completeNaviButton.setBackgroundResource(toolbarImageId);
	    }
	    if (cancelNaviButton != null) {
			toolbarImageId = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());
	        cancelNaviButton.setBackgroundResource(toolbarImageId);
	    }
	    break;
	case 4:
	    if (completeNaviButton != null) {
			toolbarImageId = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());
	        completeNaviButton.setBackgroundResource(toolbarImageId);
	    }
	    if (cancelNaviButton != null) {
			toolbarImageId = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());
	        cancelNaviButton.setBackgroundResource(toolbarImageId);
	    }
	    break;
	case 5:
	    if (completeNaviButton != null) {
			toolbarImageId = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());
	        completeNaviButton.setBackgroundResource(toolbarImageId);
	    }
	    if (cancelNaviButton != null) {
			toolbarImageId = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());
	        cancelNaviButton.setBackgroundResource(toolbarImageId);
	    }
	    break;
	case 6:
	    if (completeNaviButton != null) {
			toolbarImageId = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());
	        completeNaviButton.setBackgroundResource(toolbarImageId);
	    }
	    if (cancelNaviButton != null) {
			toolbarImageId = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());
	        cancelNaviButton.setBackgroundResource(toolbarImageId);
	    }
	    break;
	case 7:
	    if (completeNaviButton != null) {
			toolbarImageId = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());
	        completeNaviButton.setBackgroundResource(toolbarImageId);
	    }
	    if (cancelNaviButton != null) {
			toolbarImageId = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());
	        cancelNaviButton.setBackgroundResource(toolbarImageId);
	    }
	    break;

	default:
		//기본값
	    break;
	}
    int mkeypadId = Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName());  

    // Hands the dialog and its keypad container to the host once the layout is complete.
    if (dialogListener != null) {
    	dialogListener.onDialogCreated(this, findViewById(mkeypadId));
    }
  }

  /**
   * Resolves views by resource name at run time; an id of 0 means the layout has no clear button,
   * and its setup is skipped.
   */
  private void findViews()
  {
    mDotContainer = ((LinearLayout)findViewById(this.Res.getIdentifier(qa.g(""), qa.g(""), this.context.getPackageName())));   
    mPasswordField = ((EditText)findViewById(this.Res.getIdentifier(qa.g(""), qa.g(""), this.context.getPackageName())));   
    this.mDotScrollView = ((HorizontalScrollView)findViewById(Res.getIdentifier(qa.g(""), qa.g(""), this.context.getPackageName())));
    int deleteAllId = this.Res.getIdentifier(qa.g(""), qa.g(""), this.context.getPackageName());   
    btnDeleteAll = ((ImageButton)findViewById(deleteAllId));    
    if(deleteAllId != 0)
    {  
      // The click listener goes on only while the clear button is shown; onClick handles nothing
      // else.
      if(btnDeleteAll != null && showClearButton) {
        btnDeleteAll.setOnClickListener(this);
      }

      // Hiding the clear button also gives the dot scroll view 8 dp side margins (unit 1 is
      // COMPLEX_UNIT_DIP), for example 16 px at density 2.
      if(!showClearButton) {
        if(btnDeleteAll != null) {
          btnDeleteAll.setVisibility(View.GONE);
        }

        ViewGroup.MarginLayoutParams dotScrollViewParam = (ViewGroup.MarginLayoutParams)this.mDotScrollView.getLayoutParams();    
        int whereToStart = (int)TypedValue.applyDimension(1, 8.0F, this.context.getResources().getDisplayMetrics());     
    
        dotScrollViewParam.setMargins(whereToStart, 0, whereToStart, 0);
      }
    }
    mKeypadContainer = ((FrameLayout)findViewById(this.Res.getIdentifier(qa.g(""), qa.g(""), this.context.getPackageName())));
  }  

  /**
   * Static entry point so code outside this class can trigger the private masking step.
   */
  public static void replaceLastDotOf(TransKeyDialog paramTransKeyDialog) {
	paramTransKeyDialog.replaceLastDot();
  }

  // Replaces the last shown character with the password image.
  private void replaceLastDot()
  {
    int r = this.mState.inputType;
    if( r != 2 && r != 3 && r != 4)
    {   return;   } 
    boolean cursorRemoved = false; 
    if(mState.showCursor)
    {  
      // The cursor pair is taken out first so the last child is the character, then put back only
      // if it was found.
      cursorRemoved = removeCursor(mDotContainer);	  
    }		
    
    int childCount = this.mDotContainer.getChildCount();  
    if(childCount <= 0) return;	
    
    if(mState.inputType != 4 || childCount >= 1) {
      // The last child is dropped and replaced by a fresh MaskImageView showing the mask drawable.
      mDotContainer.removeViewAt(childCount - 1);
    } 

    int mCharId = this.context.getResources().getIdentifier(passwordInputResName, qa.g(""), this.context.getPackageName());
    Drawable d = this.context.getResources().getDrawable(mCharId);  
    ImageView imgView = new MaskImageView(this, this.context);
    // After readIntentExtras the rate is always 30..100, so this branch runs; e.g. intrinsic width
    // 40, rate 40, width ratio 1.5 gives 40*60/100*1.5 = 36 px.
    if(mState.editCharReduceRate > 0)
    {  
      // getIntrinsicWidth() = 원래 이미지의 넓이를 가져온다.
      int icon_width = (int)(((float)(d.getIntrinsicWidth() * (100 - mState.editCharReduceRate)) / 100.0F) * keypadView.getWidthRatio());
      // getIntrinsicHeight() =원래 이미지의 길이를 가져온다.
      int icon_height = (int)(((float)(d.getIntrinsicHeight() * (100 - mState.editCharReduceRate)) / 100.0F) * keypadView.getWidthRatio());    
     
      // Icons taller than the field shrink to 75% of its height; field 40 and icon 60 give ratio
      // 30/60 = 0.5, halving both sides.
      if((float)icon_height > (float)mPasswordField.getHeight()) {
        float ratio = (float)((double)((float)mPasswordField.getHeight() * 0.75D) / (double)icon_height);
        icon_width = (int)((float)icon_width * ratio);
        icon_height = (int)((float)icon_height * ratio);
      }  
    
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(icon_width, icon_height);    
      imgView.setLayoutParams(params);
    } 
    imgView.setImageDrawable(d);
    
    // For type 4 the view goes in at index childCount - 1, which after the removal above is the
    // end of the row.
    if(mState.inputType == 4) {
      if(childCount >= 1) {
        mDotContainer.addView(imgView, childCount - 1);
      }
    } else {
      mDotContainer.addView(imgView);
    }
    
    if(mState.showCursor && cursorRemoved)
    {  
      addCursor(mDotContainer, context);	  
    }  
  }

  /**
   * Removes the last visible entry and its encrypted block, keeping the view row, cipherData and
   * dummyData in step.
   */
  private void deleteLastChar() 
  {  // DELETE
    if(mState.inputType == 0 || mState.inputType == 2 || mState.inputType == 3 || mState.inputType == 4)
    {  
      // The pending hide task is cancelled so it does not mask the entry that now becomes last.
      mHandler.removeCallbacks(mHideTimerTask); // remove delay display callback      
      if(mState.showCursor)
      {  
        removeCursor(mDotContainer);	  // remove cursor	  
      }  
      int childCount = mDotContainer.getChildCount();  
      if(childCount <= 0) {		
        // An empty row still gets its cursor back, so the caret stays visible after deleting from
        // nothing.
        if(childCount == 0 && mState.showCursor) {
          addCursor(mDotContainer, context); // add cursor
        }
      } else {
        // remove last  
        mDotContainer.removeViewAt(childCount - 1);  
        if(mState.showCursor)
        {  
          addCursor(mDotContainer, context); // add cursor	  
        } 
        // scrolling
        scrollToEnd();
      }
    } else {
      mHandler.removeCallbacks(mHideTimerTask); // remove delay display callback      
      if(mState.showCursor)
      {  
        removeCursor(mDotContainer);	  // remove cursor	  
      }  
      int childCount = mDotContainer.getChildCount();  
      if(childCount <= 0) {		
        if(childCount == 0 && mState.showCursor) {
          addCursor(mDotContainer, context); // add cursor
        }
      } else {
        // remove last  
        mDotContainer.removeViewAt(childCount - 1); 
        if(mState.showCursor)
        {  
          addCursor(mDotContainer, context); // add cursor	  
        } 
        // scrolling
        scrollToEnd();
      }
    }  
    
    // 암호배열만들기
    if(mState.dummyData.length() > 0) {
      
      try {
        // Drops the final 16-byte block; e.g. inputLength 3 copies the first 32 of 48 bytes and
        // sets the length to 2.
        if(this.mState.inputLength > 1) {
          byte[] tmp = new byte[(this.mState.inputLength - 1) * 16];
          System.arraycopy(this.mState.cipherData, 0, tmp, 0, (this.mState.inputLength - 1) * 16);
          this.mState.cipherData = tmp;
          --this.mState.inputLength;
        } else {
          this.mState.cipherData = null;
          this.mState.inputLength = 0;
        } 
      } catch (Exception e) {
        // A failure reports completion through done() with the exception message rather than
        // leaving partial state silently.
        finishWithError(e.getMessage());
        Logger2.log(qa.g(""), e.getStackTrace().toString());
        return;
      }  
      
      String dummyData = this.mState.dummyData;
      // dummyData is updated through SharedHelpers.cut together with the block removal above.
      dummyData = SharedHelpers.cut(dummyData, 1, 0);
      this.mState.dummyData = dummyData;
    }

  }  

  /**
   * Shows the pressed key's image, first masking the previous last character so at most the newest
   * one is readable.
   */
  private void addImageKey(KeypadButton key) 
  {
    replaceLastDot();
    String imageResName = ITranskeyCommon.getKeyImageName(keypadView.keypadType, key.keyCode);
   
    int resID = this.context.getResources().getIdentifier(imageResName, qa.g(""),
    		context.getPackageName());
    Drawable d = this.context.getResources().getDrawable(resID);
    
    // Input type 3 shows the mask image at once, never the real key image.
    if(this.mState.inputType == 3)
    {  
      resID = this.context.getResources().getIdentifier(passwordInputResName, qa.g(""), this.context.getPackageName());
      d = this.context.getResources().getDrawable(resID);	  
    }  
    
    // The cursor pair is removed so the new image lands at the end, then re-added after it.
    if(this.mState.showCursor)
    {  
      removeCursor(this.mDotContainer);	  
    }  
    
    ImageView imgView = new KeyImageView(this, this.context);
    if(this.mState.editCharReduceRate > 0)
    {  
      // getIntrinsicWidth() = 원래 이미지의 넓이를 가져온다.
      int icon_width = (int)(((float)(d.getIntrinsicWidth() * (100 - this.mState.editCharReduceRate)) / 100.0F) * keypadView.getWidthRatio());
      // getIntrinsicHeight() =원래 이미지의 길이를 가져온다.
      int icon_height = (int)(((float)(d.getIntrinsicHeight() * (100 - this.mState.editCharReduceRate)) / 100.0F) * keypadView.getWidthRatio());
      if((float)icon_height > (float)mPasswordField.getHeight()) {
        float ratio = (float)((double)((float)mPasswordField.getHeight() * 0.75D) / (double)icon_height);
        icon_width = (int)((float)icon_width * ratio);
        icon_height = (int)((float)icon_height * ratio);
      }  
      
      LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(icon_width, icon_height);
      imgView.setLayoutParams(params3);
    }
    imgView.setImageDrawable(d);
    
    this.mDotContainer.addView(imgView);
    // maskImmediately masks straight away; otherwise the hide timer is restarted, except for type
    // 4, whose image stays until the next key masks it.
    if(this.mState.maskImmediately) {
      replaceLastDot();
    } else {
      mHandler.removeCallbacks(mHideTimerTask);
      if(this.mState.inputType != 4) {
        mHandler.postDelayed(mHideTimerTask, (long)(hideDelaySeconds * 1000));
      }
    }
    if(mState.showCursor)
    {  
      addCursor(mDotContainer, context);	  
    }
  }  
  
  /**
   * Used for input type 1, the only type readIntentExtras leaves outside the image path; it adds
   * an empty text view as the entry.
   */
  private void addTextKey(KeypadButton key) 
  {
    if(mState.showCursor)
    {  
      removeCursor(mDotContainer);
    }  
    
    TextView text = new KeyTextView(this, context);
    text.setText(emptyValue);
    text.setTextColor(Color.BLACK);
    if(mState.editCharReduceRate > 0)
    {  
      // Size scales by rate and keypad scale; e.g. default 30, rate 40, scale 1 gives 30*60/100 =
      // 18.
      text.setTextSize(((mDefaultTextSize * (float)(100 - mState.editCharReduceRate) / 100.0F) * keypadView.getScale()));
    }  else
    {   text.setTextSize(mDefaultTextSize);  }

    LinearLayout.LayoutParams textparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Spacing between entries is 3 density units, e.g. 6 px at density 2.
    textparam.rightMargin = (int)(3F * mDensity);
    text.setLayoutParams(textparam);
    mDotContainer.addView(text);
    
    if(mState.showCursor)
    {  
      addCursor(mDotContainer, context); // add cursor	  
    }
    if(!mState.maskImmediately)
    {  
      mHandler.removeCallbacks(mHideTimerTask);	
      if(mState.inputType != 4)
      {  
        mHandler.postDelayed(mHideTimerTask, (long)(hideDelaySeconds * 1000));	  
      }  
    }  
  }

  /**
   * Adds a 2 px wide, full-height CursorView (-1 is MATCH_PARENT), then an invisible mask-sized
   * image that gives the caret the width of one character.
   */
  private void addCursor(LinearLayout dotContainer, Context context2) 
  {  
    ImageView imgView = new CursorView(context2);
    imgView.setLayoutParams(new LinearLayout.LayoutParams(2, -1));
    dotContainer.addView(imgView);
    
    int mCharId = this.context.getResources().getIdentifier(passwordInputResName, qa.g(""), this.context.getPackageName());
    Drawable d = this.context.getResources().getDrawable(mCharId);  
    
    ImageView imgView2 = new ImageView(context2);
    imgView2.setImageDrawable(d);
    
    if(this.mState.editCharReduceRate > 0)
    {  
      // getIntrinsicWidth() = 원래 이미지의 넓이를 가져온다.
      int icon_width = (int)(((float)(d.getIntrinsicWidth() * (100 - this.mState.editCharReduceRate)) / 100.0F) * keypadView.getWidthRatio());
      // getIntrinsicHeight() =원래 이미지의 길이를 가져온다.
      int icon_height = (int)(((float)(d.getIntrinsicHeight() * (100 - this.mState.editCharReduceRate)) / 100.0F) * keypadView.getWidthRatio());
      if((float)icon_height > (float)mPasswordField.getHeight()) {
        float ratio = (float)((double)((float)mPasswordField.getHeight() * 0.75D) / (double)icon_height);
        icon_width = (int)((float)icon_width * ratio);
        icon_height = (int)((float)icon_height * ratio);
      }
      
      LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(icon_width, icon_height);
      imgView2.setLayoutParams(params3);
    }
    // The spacer is invisible but keeps its size; removeCursor removes it together with the
    // CursorView.
    imgView2.setVisibility(View.INVISIBLE);
    dotContainer.addView(imgView2);
  }

  public static void scrollDialogToEnd(TransKeyDialog paramTransKeyDialog) {
	paramTransKeyDialog.scrollToEnd();
  }

  /**
   * Keeps the newest entry and cursor in view once the row is wider than the scroll view.
   */
  private void scrollToEnd()
  {  
    mDotScrollView.fullScroll(View.FOCUS_RIGHT);   
  }  

  /**
   * Resets the visible row, cursor included, and all encrypted state; mState must already exist.
   */
  public void ClearAllData() 
  {
    if(mDotContainer != null && mDotContainer.getChildCount() > 0) {
      mDotContainer.removeAllViews();
    }
    mState.cipherData = null;
    mState.inputLength = 0;
    mState.dummyData = "";
    updateButtons();
  }  

  /**
   * With no input the hint shows in gray and the clear button hides; otherwise the hint clears and
   * the clear button shows.
   */
  private void updateButtons() 
  {  // DELETE button
    if(mState.inputLength == 0) {
      if( mPasswordField != null ) {
        mPasswordField.setHint(mState.hint);
        mPasswordField.setVisibility(View.VISIBLE);
        mPasswordField.setHintTextColor(Color.GRAY);
      }
      
      if(btnDeleteAll != null && showClearButton) {
        btnDeleteAll.setVisibility(View.INVISIBLE);
      }
    } else {
      if( mPasswordField != null ) {
        mPasswordField.setHint("");
      }

      if(btnDeleteAll != null && showClearButton) {
        btnDeleteAll.setVisibility(View.VISIBLE);
      }
    }
    // Once input reaches maxLength the OK button's clickability is left unchanged.
    if(mState.maxLength <= mState.inputLength)
    {   return;   }  
    
    updateKeypadClickable();
  }  

  /**
   * Treated as a user cancel: dismiss, then cancelWithError, which clears data because isDissmiss
   * was set first.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    
    if(mState.showCursor)
    {  
      removeCursor(mDotContainer);	  
    }  
    isDissmiss = true;
    this.dismiss();
    cancelWithError(null);
  }  

  /**
   * OK is clickable on keypad type 4 or whenever the length differs from maxLength; e.g. max 6
   * with 6 entered on type 5 makes it not clickable.
   */
  private void updateKeypadClickable() {
    if((keypadView != null) && (mState != null)) {
      if((keypadView.keypadType == 4) || (mState.maxLength != mState.inputLength)) {
        ImageView btnOk = keypadView.findOkButton();
        if(btnOk != null) {
          btnOk.setClickable(true);
        }
      } else {
        ImageView btnOk = keypadView.findOkButton();
        if(btnOk != null) {
          btnOk.setClickable(false);
        }
      }
    }
  } 

  /**
   * Rebuilds the keypad with the current size; openKeypad swaps the whole keypad view.
   */
  private void showKeypadOfType(int keypadType) 
  {  
    openKeypad(keypadType, mKeypadHeight);
  }  

  @Override
  public void onKey(KeypadButton key)
  {  
    Logger2.log(className, qa.g(""));
    
    switch (key.keyCode) {  
    // -6 is the shift key; switchKeypadType handles one-shot versus locked shift.
    case -6: // Change Keypad Action
    	switchKeypadType();
    	break;
    case -5:
      // Enforces the minimum; e.g. minLength 4 with 2 entered shows the alert and keeps the dialog
      // open.
      if(mState.minLength > 0 && mState.inputLength < mState.minLength) {
        showAlert();
        return;
      }
      
      if(mState.showCursor)
      {  
        removeCursor(mDotContainer);	  // remove cursor	  
      }  
      // isDissmiss is set before dismiss so later cleanup knows the user closed the dialog;
      // finishWithError(null) then builds the done result.
      isDissmiss = true;
      this.dismiss(); // 창을 닫는다.
      finishWithError(null);
      playKeySound(key);	
      return;
    case -10:
      if(mState.showCursor)
      {  
        removeCursor(mDotContainer);	  
      }
      isDissmiss = true;
      this.dismiss(); // 창을 닫는다.
      cancelWithError(null);
      return;
    case -1:	  
      // With sequentialKey, -1 moves between keypad pairs 5/6 and 7/8 (any 5 or 6 goes to 7, any 7
      // or 8 to 5); other types do nothing. Without it, the current type is rebuilt.
      if(mState.sequentialKey) {
        switch(keypadView.keypadType) {
        case 5:
        case 6:
          showKeypadOfType(7);
          break;
        case 7:
        case 8:
          showKeypadOfType(5);
          break;
        }
      } else {
        showKeypadOfType(keypadView.keypadType);
      }
      break;
    case -2:
      // When symbols are disabled, an alert uses the custom message if it is non-empty; the OK
      // label changes for languages 0 and 2 only.
      if(mState.disableSymbol)
      {  
        String okText = qa.g("");
        final int currentPriSetKey = mState.language;
    	switch (currentPriSetKey) {
    	    case 0:
    	        okText = qa.g("");
    	        break;
    	    case 2:
    	        okText = qa.g("");
    	        break;
        }
        
        String popup = qa.g("");	  //팝업 문자열
        String msg;
        if(mState.disableSymbolMessage != null && mState.disableSymbolMessage.length() > 0) {
          msg = mState.disableSymbolMessage;
        } else {
          msg = popup;
        }
        new AlertDialog.Builder(context)
          .setTitle(alertTitle)
          .setMessage(msg)
          .setPositiveButton(okText, new SymbolAlertListener(this))
          .show();
      } else {
        if(keypadView.keypadType != 9) {
          // Remembers the current type so -3 can return to it after the symbol keypad (type 9).
          mState.previousKeypadType = keypadView.keypadType;
          showKeypadOfType(9);
        }
      }
      break;
    case -3:
      // 0 means no previous type was recorded, so the lower keypad (5) is used.
      if(mState.previousKeypadType == 0) {
        mState.previousKeypadType = 5;
      }
      showKeypadOfType(mState.previousKeypadType);	
      break;  
    case -8:
      // Listeners get input(1) after delete, input(0) after an accepted character and input(2)
      // after clear-all.
      deleteLastChar();
      if(actionListenerEx != null) {
        actionListenerEx.input(1);
      }
      break;
    default:
      // -4 is the space key; disableSpace drops it without sound or button refresh.
      if(mState.disableSpace && key.keyCode == -4) {
        return;
      }

      if(handleCharKey(key) && actionListenerEx != null) {
        actionListenerEx.input(0);
      }
      break;
    }
    playKeySound(key);
    updateButtons();
  }  

  /**
   * Prepares the input row on creation: clears data, takes the base text size before applying the
   * hint size in sp, and keeps the keypad hidden until onStart shows it.
   */
  private void setupInputViews() 
  {  //여기서 TextSize 작업을 한다.
    ClearAllData(); // 값 초기화.
    mDefaultTextSize = mPasswordField.getTextSize();
    if(mState.hintTextSize > 0) {
      if(mPasswordField != null) {
        mPasswordField.setTextSize(TypedValue.COMPLEX_UNIT_SP, mState.hintTextSize);
      }
    }

    if(mState.dummyData.length() > 0) {
      int formatID = mState.inputType;
      if( formatID == 0 || formatID == 2 || formatID == 3 || formatID == 4) {
        redrawDots();
      } else {
        addPlaceholderDots(); // all 'dots'
      }	  
    }
    if(keypadView != null) {
      keypadView.setVisibility(View.INVISIBLE);
    }  
    
    // The sound pool is created only when sound is enabled, so playKeySound can rely on it in that
    // case.
    if(mState.playSound)
    {   initSound(context);   }    
  }  

  /**
   * Ignored entirely while no actionListener is set; the only view handled is the clear-all
   * button.
   */
  @Override
  public void onClick(View v) 
  {
    if(actionListener == null)
    {   return;   }  
   
    if(this.btnDeleteAll != null && this.btnDeleteAll.getId() == v.getId())
    {  
      if(this.toast != null)
      {   this.toast.cancel();   }    
      
      this.mHandler.removeCallbacks(this.mHideTimerTask);
      
      this.ClearAllData();
      // ClearAllData removed every child, cursor included, so the cursor is added back here.
      this.resumeCursor();
      this.updateButtons();
      if(this.actionListenerEx != null) {
        this.actionListenerEx.input(2);
      }
    }
  }  

  @Override
  public void onDrawPopup(KeypadButton btn) 
  {  
    Logger2.log(logTag, qa.g(""));
  }  

  /**
   * Lets the host hide the cursor, for example while the dialog is covered.
   */
  public void pauseCursor() 
  {  
    if(mState.showCursor)
    {  
      removeCursor(mDotContainer);	  
    }  
  }  

  /**
   * Removes the first CursorView and the child after it, which addCursor added as the invisible
   * spacer; returns whether a cursor was found.
   */
  private boolean removeCursor(LinearLayout container) {
    int count = container.getChildCount();
    for(int i=0; i<count;i++) {      
      View aView = container.getChildAt(i);
      // The neighbour is read before any removal, so it is still the spacer; past the end
      // getChildAt returns null.
      View aView2 = container.getChildAt(i+1);
      if(aView instanceof CursorView) {
        container.removeView(aView);
        
        if(aView2 != null) {
          container.removeView(aView2);
        }
        return true;
      }
    }
    return false;
  }

  public void resumeCursor()
  {  
    if(mState.showCursor)
    {  
      addCursor(mDotContainer, context);	  
    }  
  }  

  /**
   * Stops the cursor, timer and clear button, then sends cancel, with error extras only for a
   * non-empty message.
   */
  private void cancelWithError(String message) {
    if(mState.showCursor)
    {  
      removeCursor(mDotContainer);	  
    }  
    mHandler.removeCallbacks(mHideTimerTask);
    if(btnDeleteAll != null && showClearButton) {
      btnDeleteAll.setVisibility(View.INVISIBLE);
    }

    if(actionListener != null) {
      Intent rv = new Intent();
      
      if(message != null && message.length() > 0) {
        rv.putExtra("mTK_error", 0);
        rv.putExtra("mTK_errorMessage", message);
      }
      actionListener.cancel(rv);
    }
    
    // Entered data is cleared only when the user closed the dialog; other cancels leave it in
    // place.
    if(isDissmiss) {
      ClearAllData();
    }
  }  

  /**
   * Completion path: masks the last visible character, stops the timer and sends done with
   * putResultExtras; it does not clear the data.
   */
  private void finishWithError(String message)
  {  
    if(mState.showCursor)
    {  
      removeCursor(mDotContainer);	  
    }  
    
    replaceLastDot();	
    
    mHandler.removeCallbacks(mHideTimerTask);
    if(btnDeleteAll != null && showClearButton) {
      btnDeleteAll.setVisibility(View.INVISIBLE);
    }

    if(actionListener != null) {
      Intent rv = new Intent();
      if(message != null && message.length() > 0) {
        rv.putExtra("mTK_error", 0);
        rv.putExtra("mTK_errorMessage", message);
      }
      putResultExtras(rv);
      actionListener.done(rv);
    }
  }
  
  /**
   * Adds one empty text view per dummyData character, used for text-mode input, then the cursor.
   */
  private void addPlaceholderDots()
  {  
    String str = mState.dummyData;
    if(str.length() <= 0) {
      return;
    }
     
    for(int i = 0; i < mState.dummyData.length(); ++i) {
      TextView text = new PlaceholderTextView(this, context);
      
      text.setText(emptyValue);
      text.setTextColor(Color.BLACK);
      if(mState.editCharReduceRate > 0)
      {  
        text.setTextSize(((mDefaultTextSize * (float)(100 - mState.editCharReduceRate) / 100.0F) * keypadView.getScale()));
      }
      else
      {   text.setTextSize(mDefaultTextSize);  }

      LinearLayout.LayoutParams textparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      textparam.rightMargin = (int)(3F * mDensity);
      text.setLayoutParams(textparam);
      mDotContainer.addView(text);
    }
     
    if(mState.showCursor)
    {  
      addCursor(mDotContainer, context); // add cursor	  
    }
  }

  /**
   * Rebuilds the image row from cipherData by decrypting blocks; for types 2 and 3 only the last
   * entry is decrypted and the rest show the mask.
   */
  private void redrawDots() {
      byte[] dt = new byte[16];
      if (mState.inputLength > 0) {
          int i = 0;
          while (i < mState.inputLength) {
              int res_id;
              int formatID = mState.inputType;
              if ((formatID != 2 && formatID != 3) || i == mState.inputLength - 1) {
                  System.arraycopy(mState.cipherData, i * 16, dt, 0, 16);
                  byte[] dl = cipher.decryptData(dt, 16);
                  // Reverses the plus-one encoding made in handleCharKey: byte 0 gives the keypad
                  // type and byte 1 the key index.
                  int keypadIndex = dl[0] - 1;
                  int keyIndex = dl[1] - 1;

                  int encodedKey;
                  switch (keypadIndex) {
                      case 4:
                          encodedKey = TransKeyActivity.numberKeyCodes[keyIndex];
                          break;
                      case 5:
                          encodedKey = TransKeyActivity.lowerKeyCodes[keyIndex];
                          break;
                      case 6:
                          encodedKey = TransKeyActivity.upperKeyCodes[keyIndex];
                          break;
                      case 7:
                          encodedKey = TransKeyActivity.altLowerKeyCodes[keyIndex];
                          break;
                      case 8:
                          encodedKey = TransKeyActivity.altUpperKeyCodes[keyIndex];
                          break;
                      case 9:
                          encodedKey = TransKeyActivity.symbolKeyCodes[keyIndex];
                          break;
                      default:
                          encodedKey = 0;
                          break;
                  }
                  // The key code from TransKeyActivity's table for that keypad is decoded into a
                  // character, which picks the image group.
                  int key = (char) TransKeyCipher.DEC_WORD(encodedKey);
                  String imageResName;
                  if (Character.isLowerCase((char) key)) {
                      // Letters index from their alphabet position; e.g. 'c' (99) minus 97 gives
                      // 2, and uppercase subtracts 65 the same way.
                      key -= 97;
                      imageResName = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, keyMapGroups[0], key);
                  } else if (Character.isUpperCase((char) key)) {
                      key -= 65;
                      imageResName = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, keyMapGroups[1], key);
                  } else if (Character.isDigit((char) key)) {
                      imageResName = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, keyMapGroups[2], keyIndex);
                  } else if (Character.isSpace((char) key)) {
                      imageResName = qa.g("");
                  } else if (keyIndex >= 10 && keyIndex < 21) {
                      imageResName = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, keyMapGroups[2], keyIndex);
                  } else {
                      // Key indexes from 21 up shift down by 11 within group 3; e.g. 25 becomes
                      // 14.
                      if (keyIndex >= 21) {
                          keyIndex -= 11;
                      }
                      imageResName = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, keyMapGroups[3], keyIndex);
                  }
                  res_id = this.context
                          .getResources()
                          .getIdentifier(
                                  imageResName,
                                  qa.g(""),
                                  this.context.getPackageName());
              } else {
                  res_id = this.context
                          .getResources()
                          .getIdentifier(
                                  passwordInputResName,
                                  qa.g(""),
                                  this.context.getPackageName());
              }

              Drawable d = this.context.getResources().getDrawable(res_id);

              ImageView imgView = new RestoredKeyImageView(this, this.context);
              // Rebuilt images are scaled by the reduce rate but not capped to the field height,
              // unlike newly typed ones.
              if (mState.editCharReduceRate > 0) {
                  // getIntrinsicWidth() = 원래 이미지의 넓이를 가져온다.
                  int icon_width = (int) (((float) (d.getIntrinsicWidth() * (100 - mState.editCharReduceRate)) / 100.0F) * keypadView
                          .getWidthRatio());
                  // getIntrinsicHeight() =원래 이미지의 길이를 가져온다.
                  int icon_height = (int) (((float) (d.getIntrinsicHeight() * (100 - mState.editCharReduceRate)) / 100.0F) * keypadView
                          .getWidthRatio());

                  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                          icon_width, icon_height);
                  imgView.setLayoutParams(params);
              }
              imgView.setImageDrawable(d);

              i++;
              this.mDotContainer.addView(imgView);
          }
      }
  }

  /** 
   * Swallows accessibility events of the dialog.
   */
  @Override
  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
  {
		// Returning true marks population complete, so no text from child views is added to the
		// dialog's accessibility events.
		return true;
  }

  /** 
   * Generate Secure Key
   */
  public byte[] generateKey(byte[] salt) throws GeneralSecurityException 
  {	  
	    // Passes the default hash, the salt, an empty byte array, 1024 and 16 to
	    // KeyDerivation.derive; readIntentExtras uses the result as the cipher key.
	    return KeyDerivation.derive(
	    		HashAlgorithms.getDefault(), 
	    		salt, new byte[]{}, 1024, 16);
  }  

  /** 
   * Get total input length    
   */
  public int getInputLength() 
  {  
    // Counts accepted keys, which equals the number of 16-byte blocks in cipherData.
    return mState.inputLength;  
  }  

  /** 
   * @return the secure key of the cipher.
   */
  public byte[] getSecureKey() 
  {  
	  return cipher.getSecureKey(); 
  }  
  
  /**
   * Must run before showKeypad; it builds mState and the cipher from the extras.
   */
  public void init(Intent intent) 
  {  
    readIntentExtras(intent);
    
    if(preventCapture) {
      // FLAG_SECURE is set on both the host window and the dialog window to block screenshots and
      // screen recording; this requires the context to be an Activity.
      Activity activity = (Activity)context;
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
  }  

  /** 
   * Whether show soft key pad.
   */
  public boolean isShowKeypad() 
  {  
    // True while the dialog window is showing; isShown instead reports the keypad view itself.
    return this.isShowing(); 
  }  

  /** 
   * Whether shown key pad     
   */
  public boolean isShown() 
  {  
    if(keypadView != null) {
      return keypadView.isShown();
    }
    return false;
  }  

  /**
   * Builds and installs the keypad view, but only after the device check passes; a negative status
   * sends cancel with that status in the message and shows a toast.
   */
  private void openKeypad(final int keypadType, int mKeypadHeight) 
  {
    int deviceStatus = new DeviceStatusChecker(context, mState.deviceCheckOption).check();
    if (deviceStatus < 0) 
    {  
      Intent result = new Intent();
      result.putExtra("mTK_errorMessage", qa.g("") + deviceStatus);
      actionListener.cancel(result);
      Toast.makeText(context, qa.g("") + deviceStatus, Toast.LENGTH_LONG).show();
      return;  
    }  
    KeypadLayoutHelper.setReArrange(context, reArrangeKeypad);
    
    // The old keypad is hidden before replacement so it does not flash while the container is
    // rebuilt.
    if(keypadView != null) {    
      keypadView.setVisibility(View.INVISIBLE);  
    }  
    if(keypadType == 4) {    
      // Type 4 uses its own constructor without margins or shift; like type 5, its key buffer is
      // recorded in keyBuffers[0].
      keypadView = new KeypadViewDialog(context, 4, 2, mState.inputLength, mState.sequentialKey, mKeypadHeight, mState.playSound, mState.buttonEventListenerType, mState.keypadTopMargin, mState.keypadHighestTopMargin, mState.useTalkBack, mState.supportSpeakPassword, mState.language);
      keypadView.setKeyActionListener(this);    
      mState.keyBuffers[0] = keypadView.keyBuffer;
    } else {
      if(keypadType == 5) {    
        keypadView = new KeypadViewDialog(context, 5, 5, mState.inputLength, mState.sequentialKey, mKeypadMargin, mState.keypadTopMargin, mState.keypadHighestTopMargin, mState.disableSymbol, mKeypadHeight, mState.playSound, mState.buttonEventListenerType, mState.useTalkBack, mState.supportSpeakPassword, shiftOn, mState.language, mState.keypadOption);
        keypadView.setKeyActionListener(this);    
        mState.keyBuffers[0] = keypadView.keyBuffer;
      } else if(keypadType == 6) {    
        keypadView = new KeypadViewDialog(context,      
            6,      
            5,      mState.inputLength,      mState.sequentialKey,
            mKeypadMargin,
            mState.keypadTopMargin, 
            mState.keypadHighestTopMargin, 
            mState.disableSymbol,
            mKeypadHeight,           
            mState.playSound,      mState.buttonEventListenerType, 
            mState.useTalkBack, 
            mState.supportSpeakPassword, 
            shiftOn,
            mState.language, 
            mState.keypadOption);     
        keypadView.setKeyActionListener(this);    
      } else if(keypadType == 7) {    
        keypadView = new KeypadViewDialog(context,      
            7,      
            5,      mState.inputLength,      mState.sequentialKey,      mKeypadMargin,      mState.keypadTopMargin, 
            mState.keypadHighestTopMargin, 
            mState.disableSymbol,
            mKeypadHeight,           
            mState.playSound,      mState.buttonEventListenerType, 
            mState.useTalkBack, 
            mState.supportSpeakPassword, 
            shiftOn,
            mState.language, 
            mState.keypadOption);
        keypadView.setKeyActionListener(this);
      } else if(keypadType == 8) {
        keypadView = new KeypadViewDialog(context,      
            8,      
            5,      mState.inputLength,      mState.sequentialKey,      mKeypadMargin,      mState.keypadTopMargin, 
            mState.keypadHighestTopMargin, 
            mState.disableSymbol,
            mKeypadHeight,           
            mState.playSound,      mState.buttonEventListenerType, 
            mState.useTalkBack, 
            mState.supportSpeakPassword, 
            shiftOn,
            mState.language, 
            mState.keypadOption);
        keypadView.setKeyActionListener(this);    
      } else if(keypadType == 9) {
        keypadView = new KeypadViewDialog(context, 9, 5, mState.inputLength, 
            mState.sequentialKey, mKeypadMargin, mState.keypadTopMargin,
            mState.keypadHighestTopMargin, 
            mState.disableSymbol,
            mKeypadHeight, 
            mState.playSound, mState.buttonEventListenerType, 
            mState.useTalkBack, 
            mState.supportSpeakPassword, 
            shiftOn,
            mState.language, 
            mState.keypadOption);
        keypadView.setKeyActionListener(this);
      }
      
      // Visibility and currentKeypadType are updated only for types 5 to 9.
      keypadView.setVisibility(View.VISIBLE);    
      
      mState.currentKeypadType = keypadView.keypadType;
    }  
    // The container holds exactly one keypad; earlier ones are removed before adding.
    if(mKeypadContainer != null) {
      mKeypadContainer.removeAllViews();
      mKeypadContainer.addView(keypadView);
    }
  }  

  /**
   * SoundPool with up to 5 streams on STREAM_MUSIC; if the sound resource is not found,
   * mClickSoundId stays 0.
   */
  private void initSound(Context context) 
  {  
    mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    int mKeypadId = this.context.getResources().getIdentifier(qa.g(""), qa.g(""),
    		context.getPackageName());
    if(mKeypadId != 0) {
      mClickSoundId = mSoundPool.load(context, mKeypadId, 1);
    }
  }  

  private void readIntentExtras(Intent intent) 
  {  
    // The state object starts from the extras bundle; the fields below are then overwritten from
    // individual extras.
    mState = new InputState(intent.getExtras());
    
    int creatMode = intent.getIntExtra("mTK_cryptType", 0);
    // Only crypt types 0 and 1 exist; any other value means 0, which always generates a fresh key.
    if(creatMode != 0 && creatMode != 1) {
      creatMode = 0;
    }
    
    String algorithm = intent.getStringExtra("mTK_cryptAlgorithm");
    if(algorithm == null) {
      algorithm = "SEED";
    }
    cipher = new TransKeyCipher(algorithm);
      
    secureKeyExtra = intent.getByteArrayExtra("");
    // Type 1 order: derive from the salt; if that fails, use the supplied mTK_secureKey; with no
    // salt, use the supplied key or generate one.
    if(creatMode != 0)
    {
      if(secureKeyExtra != null)
      {
        byte[] key = null;
        try {
          key = generateKey(secureKeyExtra);
        } catch (Exception e) {
          Logger2.log(qa.g(""), e.getStackTrace().toString());
        }
        if(key != null) {
          cipher.setSecureKey(key); 
        } else {           
          key = intent.getByteArrayExtra("mTK_secureKey"); 
          cipher.setSecureKey(key); 
        }  
      }  
      else {           
        byte[] key = intent.getByteArrayExtra("mTK_secureKey");
        if(key != null) {
          cipher.setSecureKey(key); 
        }  else {
          cipher.generateSecureKey();
        }
      } 
    }  else  
    {   cipher.generateSecureKey();   } 
    
    int keypadType = intent.getIntExtra("mTK_keypadType", 5);
    int inputType  = intent.getIntExtra("mTK_inputType", 0);
    int maxLength  = intent.getIntExtra("mTK_maxLength", 16);
    int minLength  = intent.getIntExtra("mTK_minLength", 0);
    String label   = intent.getStringExtra("mTK_label");
    
    boolean ksSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
    String wrString = intent.getStringExtra("mTK_disableSymbolMessage");
    boolean ksSpace = intent.getBooleanExtra("mTK_disableSpace", false);
    boolean secure = intent.getBooleanExtra("mTK_sequencialkey", false);
    boolean cursor = intent.getBooleanExtra("mTK_showCursor", false);
    
    TK_RSA_PublicKey = intent.getStringExtra("mTK_rsa_public_key");
    
    // Invalid limits fall back: maxLength at or below 0 becomes 16, a negative minLength becomes
    // 0, and input types outside 0..4 become 0.
    if(maxLength <= 0) maxLength = 16;
    if(minLength < 0) minLength = 0;
    if(inputType != 0 &&
      inputType != 1 &&
      inputType != 2 &&
      inputType != 3 &&
      inputType != 4)
    {
      inputType = 0;
    }
    if(label == null) label = emptyValue;

    int mode = intent.getIntExtra("", 0);
      
    // Only mode 1 is kept; it makes putResultExtras add the common-data extras.
    if( mode != 1 )
    {
      mode = 0;  
    }  
    
    String defaultMessage = intent.getStringExtra("mTK_setHint");
    int setHintTextSize   = intent.getIntExtra("mTK_setHintTextSize", 0);
    String maxLengthMsg   = intent.getStringExtra("mTK_maxLengthMessage");
    String minLengthMsg   = intent.getStringExtra("mTK_minLengthMessage");
    // Without a hint extra, a fixed built-in hint text is used.
    defaultMessage   = (defaultMessage == null)? "\uBCF4\uC548\uC785\uB825\uD544\uB4DC\uC785\uB2C8\uB2E4." : defaultMessage;
    
    int keyMargin      = intent.getIntExtra("mTK_SetKeypadMargin", 0);
    int topPositon     = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
    int highestTopMargin  = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
    
    // Margin extras are scaled to pixels by density; e.g. 10 at density 2 gives 20 px.
    float density = mDensity; 
    keyMargin = (int)(keyMargin * density);
    topPositon = (int)(topPositon * density);
    highestTopMargin = (int)(highestTopMargin * density);
    
    int edt_rate 	  = intent.getIntExtra("mTK_SetEditCharReduceRate", 40); 
    // Rate defaults to 40, and values below 30 or above 100 become 30; e.g. 20 gives 30, 120 gives
    // 30, 50 stays 50.
    edt_rate = ((edt_rate < 30)||(edt_rate > 100))?30:edt_rate;
    
    boolean playSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
    int callEventType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
    
    boolean enableTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
    boolean enablePasswordSpeak = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
    
    boolean enableShift = intent.getBooleanExtra("mTK_UseShiftOption", false);
    
    int lang_type = intent.getIntExtra("mTK_Language", 0);
    
    boolean enableClearBtn = intent.getBooleanExtra("mTK_Use_ClearButton", true);
    
    preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
    hideDelaySeconds = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);
    // With no extra, the width is 300 for type 4 and 600 otherwise; showKeypad(int, int) clamps it
    // later.
    this.mKeypadWidth = intent.getIntExtra("mTK_Dialog_Keypad_Width",
        keypadType == 4?originWidthDense:originWidth);

    sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true); 
    dummyString = intent.getStringExtra("mTK_use_dummy_string");
    alertTitle = intent.getStringExtra("mTK_alertdialog_title");
    
    this.mState.alertTitle = alertTitle;
    this.mState.keypadType = keypadType;
    this.mState.inputType = inputType;
    this.mState.label = label;
    this.mState.currentKeypadType = keypadType;
    this.mState.maxLength = maxLength;
    this.mState.minLength = minLength;
    this.mState.secureKeyMode = mode;
    this.mState.disableSymbol = ksSymbol;
    this.mState.disableSpace = ksSpace;
    this.mState.sequentialKey = secure;
    this.mState.hint = defaultMessage;
    this.mState.hintTextSize = setHintTextSize;
    this.mState.maxLengthMessage = maxLengthMsg;
    this.mState.minLengthMessage = minLengthMsg;
    this.mState.keypadMargin = keyMargin;
    this.mState.keypadTopMargin = topPositon;
    this.mState.keypadHighestTopMargin = highestTopMargin;
    this.mState.editCharReduceRate = edt_rate;
    this.mState.showCursor = cursor;
    this.mState.disableSymbolMessage = wrString;
    this.mState.playSound = playSound;
    this.mState.buttonEventListenerType = callEventType;
    this.mState.useTalkBack = enableTalkBack;
    this.mState.supportSpeakPassword = enablePasswordSpeak;
    this.mState.useShiftOption = enableShift;  
    this.mState.language = lang_type;
    this.mState.useClearButton = enableClearBtn;
    
    mKeypadMargin = keyMargin;
    this.showClearButton = enableClearBtn;
    // These steps repeat the setupInputViews work with null checks, so init can also run before
    // the views exist.
    ClearAllData();
    
    if( mPasswordField != null ) {
        mDefaultTextSize = mPasswordField.getTextSize();
        if(mState.hintTextSize > 0) {
          mPasswordField.setTextSize(TypedValue.COMPLEX_UNIT_SP, mState.hintTextSize);
        }
      }

    if(mState.dummyData.length() > 0)
    {
    	int formatID = mState.inputType;
        if( formatID == 0 || formatID == 2 || formatID == 3 || formatID == 4) {
          redrawDots();
        } else {
          addPlaceholderDots(); // all 'dots'
        }	  
    }

    if(btnDeleteAll != null && showClearButton) {
      btnDeleteAll.setOnClickListener(this);
    }

    if(!showClearButton) {
      if(btnDeleteAll != null) {
        btnDeleteAll.setVisibility(View.GONE);
      }
    }
    
    if( keypadView != null ) {
      keypadView.setVisibility(View.INVISIBLE);
    }
    
    if(mState.playSound)
    {
    	initSound(context);
    }    
  }  

  /**
   * Shows the minimum-length alert; the default message starts with minLength, and a non-empty
   * custom message replaces it.
   */
  private void showAlert() {
    String okText = qa.g("");
    final int currentPriSetKey = mState.language;
	switch (currentPriSetKey) {
	    case 0:
	        okText = qa.g("");
	        break;
	    case 2:
	        okText = qa.g("");
	        break;
    }

    String msg = mState.minLength + qa.g(""); // 최소길이 .
    if(mState.minLengthMessage != null && mState.minLengthMessage.length() > 0) {
      msg = mState.minLengthMessage;
    }
    new AlertDialog.Builder(context)
      .setTitle(alertTitle)   
      .setMessage(msg)
      .setPositiveButton(okText, new MinLengthAlertListener(this))
      .show();
  }

  /**
   * Runs on every show: clears earlier input so each showing starts empty, then builds the keypad
   * for keypadType.
   */
  @Override
  public void onStart() 
  {  
    super.onStart();
    
    if(keypadView != null) {
      keypadView.setVisibility(View.VISIBLE);
    }  
    
    ClearAllData();
    openKeypad(keypadType, mKeypadHeight);
    
    // Container width is the keypad width plus a margin dimension on each side; e.g. margin 12 and
    // keypad 600 give 624 px.
    if( (int)keypadView.getTotalWidth()> 0 ) {
      int margin = (int)Res.getDimension(Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName()));
      findViewById(Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName()))
          .setLayoutParams(new FrameLayout.LayoutParams(margin * 2 + (int)keypadView.getTotalWidth(), FrameLayout.LayoutParams.WRAP_CONTENT));
    } else {
      findViewById(Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName()))
            .setLayoutParams(new FrameLayout.LayoutParams(mKeypadHeight, FrameLayout.LayoutParams.WRAP_CONTENT));
    }
    
    TextView titleV = (TextView)findViewById(Res.getIdentifier(qa.g(""), qa.g(""), context.getPackageName()));
    if(titleV != null) {
      titleV.setText(mState.label);
    }
    
    resumeCursor();

    updateButtons();
   
    // If the keypad reports it is not ready, input is cleared again.
    if(!keypadView.isReady()) {
      ClearAllData();
    }
  }  

  @Override
  public void onStop() {
    super.onStop();
  }  

  private void playKeySound(KeypadButton button) 
  {  
    AudioManager audioManager = (AudioManager)context.getSystemService(qa.g(""));
    
    // Plays only in normal ringer mode, so silent or vibrate stays quiet, and only with sound
    // enabled and a loaded id.
    if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && mState.playSound)
    {  
      if(mClickSoundId != 0) {
        // Full volume on both channels, priority 0, no loop, normal rate.
        mSoundPool.play(mClickSoundId, 1, 1, 0, 0, 1);
      }  
    }  
  }  

  private void checkSoundEnabled(KeypadButton key)
  {
    boolean playSound = mState.playSound;
  }

  /**
   * Returns a printable ASCII character from 33 to 125 ('!' to '}'), since nextInt(93) yields
   * 0..92; returns '\0' if the algorithm is unavailable.
   */
  private char randomChar(int keyCode)
  {
    int nextInt;
    try {
      nextInt = SecureRandom.getInstance(qa.g("")).nextInt(93);
    } catch (NoSuchAlgorithmException e) {
      Logger2.log(qa.g(""), e.getStackTrace().toString());
      return '\0';
    }
    return (char) (nextInt + 33);
  }

  /**
   * Handles key codes from 0 up and -4 (space); returns false when the key is rejected, so onKey
   * skips input(0).
   */
  private boolean handleCharKey(KeypadButton key) 
  {  
    int i;    
    int keyCode = key.keyCode;
    
    if(keyCode >= 0 || keyCode == -4) {
      // At the limit the key is dropped, and a toast shows only when a non-empty max-length
      // message exists.
      if(mState.maxLength <= mState.inputLength) {
        String maxLengthMsg = mState.maxLengthMessage;
        if(maxLengthMsg == null) {
          return false;
        }
        if(maxLengthMsg.length() == 0) {
          return false;
        }
        if(toast != null) {
          toast.setText(mState.maxLengthMessage);
        } else {
          toast = Toast.makeText(context, mState.maxLengthMessage, Toast.LENGTH_LONG);
        }
        // The toast is horizontally centred (gravity 1) and raised by a tenth of the device
        // height, e.g. -192 px on a 1920 px screen.
        int yOffset = 0 - keypadView.deviceInfo.getHeight() / 10;
        toast.setGravity(1, 0, yOffset);
        toast.show();
        return false;
      }

      // transkey engine - Byte handling
      byte[] transKeyBuff = new byte[16];

      // Both bytes are stored plus one, e.g. keypad 5 and key 3 become 6 and 4; redrawDots
      // subtracts one again.
      transKeyBuff[0] = (byte) (keypadView.keypadType + 1);
      transKeyBuff[1] = (byte) (keyCode + 1);

      if(sameKeyEncrypt) {
	      RandomSource rsForSeed = RandomSource.getInstance();
      	  byte[] seed_a = new byte[14];
		  rsForSeed.nextBytes(seed_a);
		  System.arraycopy(seed_a,0,transKeyBuff,2,14); 
      } 

      // Space always encodes as 6 and 37, the same pair as key 36 on keypad 5, whatever keypad is
      // showing.
      if(key.keyCode == -4) {
    	  transKeyBuff[0] = 6;
    	  transKeyBuff[1] = 37;
      }

      try {
          byte workingBufferA[] = cipher.encryptData(transKeyBuff, 16);
          
          if(this.mState.inputLength > 0) {
            // Grows the buffer by one block; e.g. 2 entries (32 bytes) become 48. The size assumes
            // each encrypted block is 16 bytes.
            byte tempBuf[] = new byte[(this.mState.inputLength + 1) * 16];
            System.arraycopy(this.mState.cipherData, 0, tempBuf, 0, this.mState.cipherData.length);
            System.arraycopy(workingBufferA, 0, tempBuf, this.mState.cipherData.length, workingBufferA.length);
            this.mState.cipherData = tempBuf;
          } else {
            this.mState.cipherData = workingBufferA;
          }
          ++this.mState.inputLength;

      } catch (Exception e) {
        finishWithError(e.getMessage());
        Logger2.log(qa.g(""), e.getStackTrace().toString());
        return false;
      }

      checkSoundEnabled(key); 

      // One random printable character per key keeps dummyData's length equal to the entry count
      // without holding real characters.
      char dummyChar = randomChar(key.keyCode); 
      String dummyData = mState.dummyData;
      dummyData += dummyChar; 
      mState.dummyData = dummyData;
      
      i = mState.inputType;
      if( i == 0 || i == 2 || i == 3 || i == 4) {
        addImageKey(key);
      } else {        
        addTextKey(key);
      }
    }
    
    // One-shot shift: without a lock, upper keypads 6 and 8 return to lower 5 and 7 after each
    // key.
    if(mState.useShiftOption && !shiftOn)
    {
    	int kt = keypadView.keypadType;
    	switch(kt) {
        case 6:
        	showKeypadOfType(5);
        	break;
        case 8:
        	showKeypadOfType(7);
        	break;
    	}
    }    
    return true;
  }
  
  /**
   * Shift cycle with useShiftOption: 5 goes to 6 one-shot, a second press locks 6, and a third
   * unlocks back to 5; 7 and 8 work the same way.
   */
  private void switchKeypadType() {
      if(keypadView.keypadType == 5) {
          showKeypadOfType(6);
      } else if(keypadView.keypadType == 6) {
          if(mState.useShiftOption) {
              if(!shiftOn) {
                  shiftOn = true;
                  mState.shiftLocked = true;
                  showKeypadOfType(6);
              } else {
                  shiftOn = false;
                  mState.shiftLocked = false;
                  showKeypadOfType(5);
              }
          } else {
              showKeypadOfType(5);
          }
      } else if(keypadView.keypadType == 7) {
          showKeypadOfType(8);
      } else if(keypadView.keypadType == 8) {
          if(mState.useShiftOption) {
              if(!shiftOn) {
                  shiftOn = true;
                  mState.shiftLocked = true;
                  showKeypadOfType(8);
              } else {
                  shiftOn = false;
                  mState.shiftLocked = false;
                  showKeypadOfType(7);
              }
          } else {
              showKeypadOfType(7);
          }
      }
  }

  /**
   * Builds the done extras; with input it adds hex cipher data, a MAC-prefixed copy, an optional
   * RSA copy and a copy padded to maxLength.
   */
  private void putResultExtras(Intent rv) {
    if(mState.dummyData.length() > 0) {
    	String data_rslt = TransKeyCipher.asHexString(mState.cipherData);
    	rv.putExtra("mTK_cipherData", data_rslt);     
      
      byte[] SECURE_KEY = cipher.getSecureKey();
      
        // The MAC over the hex string is computed with the secure key and placed in front of the
        // hex data.
        String verify2 = SharedHelpers.keypadMac(data_rslt, SECURE_KEY, 16);
        verify2 += data_rslt;
        rv.putExtra("mTK_cipherDataEx", verify2);
      
      if(TK_RSA_PublicKey != null && !TK_RSA_PublicKey.equals(""))
      {
    	  rv.putExtra("mTK_rsa_data_format"
				, RsaCipher.encryptWithPublicKey(TK_RSA_PublicKey, verify2, SECURE_KEY));
      }
      
      int checkSize = mState.inputLength;
      // Pads with encrypted dummy blocks whose first two bytes are 0, so the padded value has the
      // same size whatever was typed; e.g. max 16 with 4 entered adds 12 blocks.
      if(checkSize > 0 && checkSize < mState.maxLength) {
          int len = mState.maxLength - checkSize;
          for(int i=0;i<len;i++) {
              byte[] dummyByte = new byte[16];
              dummyByte[0] = (byte)0;
              dummyByte[1] = (byte)0;
                RandomSource rsForSeed = RandomSource.getInstance();
      			byte[] b = new byte[14];
      			rsForSeed.nextBytes(b);
      			System.arraycopy(b,0,dummyByte,2,14);       			
                String dummyHex = Utils.byteArrayToHex(cipher.encryptData(dummyByte, 16));
                data_rslt = QuaviFenUtils.newInsertedBuilder(0, data_rslt).append(dummyHex).toString();
          }
       }
       
       // The padded string gets its own MAC, separate from the unpadded one.
       verify2 = SharedHelpers.keypadMac(data_rslt, SECURE_KEY, 16);
       
       verify2 += data_rslt;
       rv.putExtra("mTK_cipherDataExPadding", verify2);
      
      rv.putExtra("mTK_dummyData", mState.dummyData);
      rv.putExtra("mTK_secureKey", cipher.getSecureKey());
      rv.putExtra("mTK_dataLength", mState.inputLength);
      rv.putExtra("mTK_secureData", qa.g("")+
        TransKeyCipher.asHexString(cipher.getSecureKey())+
        TransKeyCipher.asHexString(mState.cipherData));
      // Mode 1 adds the common data and its MAC-prefixed form.
      if(mState.secureKeyMode == 1)
      {
        	String dataString = getCommonData();
            String verify = QuaviFenUtils.insertThenAppend(0, SharedHelpers.keypadMac(dataString, SECURE_KEY, 16), dataString);
            rv.putExtra("", dataString); 
            rv.putExtra("", verify); 
            return;
      }
    } else { 
      rv.putExtra("mTK_cipherData", emptyValue);
      rv.putExtra("mTK_secureKey", cipher.getSecureKey());
      rv.putExtra("mTK_dummyData", emptyValue);
      rv.putExtra("mTK_dataLength", 0);
      rv.putExtra("mTK_secureData", emptyValue);	
      rv.putExtra("mTK_cipherDataEx", emptyValue);
      
      if(mState.secureKeyMode == 1)
      {
    	  byte[] SECURE_KEY2 = cipher.getSecureKey();
    	  
        	String dataString = getCommonData();
            String verify = QuaviFenUtils.insertThenAppend(0, SharedHelpers.keypadMac(dataString, SECURE_KEY2, 16), dataString);
            rv.putExtra("", dataString); 
            rv.putExtra("", verify);
      }
    }
  }

  private String getCommonData() { 
	String dataString = ITranskeyCommon.getCommonData(context);
	return dataString;
  }

  /**
   * Needs the cipher created by init; onCreate and showKeypad then keep this key rather than
   * generating one.
   */
  public void setSecureKey(byte[] secureKey) {
    cipher.setSecureKey(secureKey);
  }
  
  /**
   * The flag decides visibility in onCreate; after creation only the enabled state changes here.
   */
  public void setCancelNaviBtnEnable(boolean buttonEnable) {
	  this.isCancelNaviEnabled  = buttonEnable;
	      
	  if( cancelNaviButton != null ) {
		  cancelNaviButton.setEnabled(buttonEnable);
      }
	}  

  public void setCompleteNaviBtnEnable(boolean buttonEnable) {
	 this.isCompleteNaviEnabled = buttonEnable;
		 
   if( completeNaviButton != null ) {
		 completeNaviButton.setEnabled(buttonEnable);		     
     }
	}

  /**
   * Stores the flag for later openKeypad calls and applies it to the helper at once.
   */
  public void setReArrangeKeapad(boolean paramBoolean) { 
        reArrangeKeypad = paramBoolean;

        KeypadLayoutHelper.setReArrange(context, paramBoolean);
   }

  public void setTransKeyDialogListener(I1ClassActions action) {
    dialogListener = action;
  }
  
  public void setTransKeyListener(ITransKeyActionListener listener) {
    actionListener = listener;
  }

  public void setTransKeyListenerCallback(ITransKeyCallbackListener callbackListener) {
    this.callbackListener = callbackListener;
  }

  public void setTransKeyListenerEx(ITransKeyActionListenerEx actionListenerEx) {
    this.actionListenerEx = actionListenerEx;
  }

  /**
   * Size unit 1 means dp, converted to px; 0 means pixels as given; any other value computes a
   * size, but only if none is set yet.
   */
  public void showKeypad(int keypadType, float margin, int unit) 
  {
    // A negative device status sends cancel and returns before show(), so the dialog never opens.
    int deviceStatus = new DeviceStatusChecker(context, mState.deviceCheckOption).check();
    if (deviceStatus < 0) 
    {  
      Intent result = new Intent();
      result.putExtra("mTK_errorMessage", qa.g("") + deviceStatus);
      actionListener.cancel(result);
      Toast.makeText(context, qa.g("") + deviceStatus, Toast.LENGTH_LONG).show();	  
      return;  
    }
     
    byte[] SECURE_KEY = cipher.getSecureKey();
    if(SECURE_KEY == null || SECURE_KEY.length == 0) {
      cipher.generateSecureKey();
    }
     
    Display display = ((WindowManager) context.getSystemService(qa.g(""))).getDefaultDisplay();
     
    this.keypadType = keypadType;
    
    if(unit == 1) {
      mKeypadHeight = (int)Utils.convertDpToPixel(margin, context);
    } else if(unit == 0) {
      mKeypadHeight = (int)margin;
    } else {
      int max = originWidth;
      if(keypadType == 4) {
        max = originWidthDense;
      }
       
      if(mKeypadHeight == 0) {
        // Automatic size is 90% of display width in dp, capped at 600 (300 for type 4); e.g. 1080
        // px at density 3 gives 324 dp, so 972 px.
        float limit = Utils.convertPixelsToDp(display.getWidth(), context) * 0.9f;
        limit = (limit > max) ? max : limit;
        mKeypadHeight = (int)Utils.convertDpToPixel(limit, context); // Pixel.
      }
    }
     
    // show() calls onCreate the first time and onStart each time; isDissmiss is reset afterwards
    // for this session.
    show();
     
    isDissmiss = false;
  }

  @SuppressLint("NewApi")
  public void showKeypad(int keypadType, int mKeypadHeight) {
    
    int deviceStatus = new DeviceStatusChecker(context, mState.deviceCheckOption).check();
    if (deviceStatus < 0) 
    {  
      Intent result = new Intent();
      result.putExtra("mTK_errorMessage", qa.g("") + deviceStatus);
      actionListener.cancel(result);
      Toast.makeText(context, qa.g("") + deviceStatus, Toast.LENGTH_LONG).show();
      return;  
    }
    
    byte[] SECURE_KEY = cipher.getSecureKey();
    if(SECURE_KEY == null || SECURE_KEY.length == 0) {
      cipher.generateSecureKey();
    }
    
    Display display = ((WindowManager) context.getSystemService(qa.g(""))).getDefaultDisplay();
    
    this.keypadType = keypadType;
    this.mKeypadHeight = mKeypadHeight;
    
    // Clamp the dialog keypad width.
    if(keypadType == 4) {
      // Clamps the width; e.g. type 4 with 150 becomes 200, 300 stays, 450 becomes 400, and other
      // types use 500..1000.
      if (mKeypadWidth < 400) { 
        if (mKeypadWidth <= 200) 
            mKeypadWidth =  200;
      } else {
        mKeypadWidth = 400;
      }
    } else {
      if (mKeypadWidth < 1000) { 
        if (mKeypadWidth <= 500) 
            mKeypadWidth =  500;
      } else {
        mKeypadWidth = 1000;
      }
    }
     
    int max = mKeypadWidth;
    Logger2.log(className, qa.g("") + max);

    // With no size given, uses 90% of display width in dp capped at mKeypadWidth; e.g. 1440 px at
    // density 3.5 gives about 370 dp, so 1296 px.
    if(this.mKeypadHeight == 0) {

      ((WindowManager)context.getSystemService(qa.g(""))).getDefaultDisplay().getRotation();
    
      float limit = Utils.convertPixelsToDp(display.getWidth(), context) * 0.9f;
      
      Res.getDisplayMetrics();
    
      limit = (limit > max) ? max : limit;
      this.mKeypadHeight = (int)Utils.convertDpToPixel(limit, context); // Pixel.
    }
    
    show();
     
    isDissmiss = false;
  }
  
  /**
   * Turns hex text into bytes, two characters per byte; e.g. "0aff" gives 0x0a and 0xff. An odd
   * length throws when reading the missing second character.
   */
  public byte[] toByteArray(String src) {
	  int length = src.length();
	  byte[] ret = new byte[length / 2];
	  int i = 0;
	  while (i < length) {
		  int index = i / 2;
		  int high = Character.digit(src.charAt(i), 16) << 4;
		  byte value = (byte) (Character.digit(src.charAt(i + 1), 16) + high);
		  i += 2;
		  ret[index] = value;
	  }
	  return ret;
  }
}
