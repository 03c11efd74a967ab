/*
 * Runs a secure keypad inside a QuickAction popup for an activity's input row, encrypting each key
 * press and drawing placeholder images or text views in a LinearLayout instead of the typed
 * character. init reads the Intent into an InputState and a TransKeyCipher and has to run before
 * showKeypad, changeOrientation or any key handling, since config, cipher and the bound views are
 * null until then. showKeypad checks device status, builds a KeypadViewPopover through
 * openKeypadOfType and shows the popup; the keypad then calls onKey, which routes to input,
 * delete, shift, keypad-switch, done or cancel handling. Each accepted key appends one 16-byte
 * encrypted block to config.cipherBytes and one random character to config.dummyData, and both
 * track config.inputCount. Done and cancel build a result Intent with putResultExtras and pass it
 * to ITransKeyActionListener.done or cancel.
 */
package com.quarira.transkey;

import app.quavifen.QuaviFenUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.SharedHelpers;

import com.quarira.transkey.security.RsaDataEncryptor;
import com.quarira.transkey.common.DeviceStatusChecker;
import com.quarira.transkey.common.Logger2;
import com.quarira.transkey.common.RandomSource;
import com.quarira.transkey.crypto.KeyDerivation;
import com.quarira.transkey.util.HashAlgorithms;
import com.quarira.transkey.util.LogStrings;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/** 보안 키패드가 QuickAction을 이용하여 보여진다. */
public class TransKeyPopOver implements View.OnClickListener, IKeypadActionListener {
	private static final String logTag = "TransKeyCtrl"; //$NON-NLS-1$
	
	/**
	 * Drawable name of the mask image drawn over hidden keys and as the invisible spacer after the
	 * cursor; it is static, so changing it affects every instance.
	 */
	public static String inputPasswordResName = "transkey_input_password";
	/**
	 * Name prefixes that restoreMaskedViews joins with an index to form a drawable name: slot 0
	 * for lowercase letters, 1 for uppercase, 2 for digits and symbol indexes 10 to 20, 3 for the
	 * remaining symbols.
	 */
	public static String[] keyImageNames = { LabelDecoder.decode(""), LogStrings.decode(""),
			LabelDecoder.decode(""), LogStrings.decode(""), LabelDecoder.decode("") };
	/**
	 * Overwritten from the mTK_use_dummy_string extra in readIntentSettings; being static, the
	 * most recent init sets it for all instances.
	 */
	public static String dummyString = "";
	/**
	 * Receives the result Intent via done or cancel; showKeypad calls cancel on it without a null
	 * check, so it needs to be set before showing.
	 */
	public ITransKeyActionListener actionListener;
	/**
	 * Notified with input(0) after an accepted key, input(1) after a delete and input(2) after the
	 * clear button.
	 */
	public ITransKeyActionListenerEx actionListenerEx;
	public ITransKeyCallbackListener callbackListener;
	
	private Context context;
	private TransKeyCipher cipher;
	/**
	 * Created on the constructing thread, so hideRunnable runs there; it is the only thing this
	 * handler posts.
	 */
	private Handler handler = new Handler(); // for input state
	private LinearLayout keyContainer;
	private float textSize; // 원래의 editText textSize
	private float density;
	/**
	 * Masks the newest key image; callers remove any pending copy before reposting, so at most one
	 * is queued.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			updateLastKeyImage();
		}
	};
	private HorizontalScrollView scrollView;
	private Resources resources;
	private int animStyle;
	/**
	 * Null until readIntentSettings runs; almost every method dereferences it.
	 */
	private InputState config = null;
	private int keypadStyle = 0;
	/**
	 * True while uppercase is locked by a second shift press under useShiftOption; when false,
	 * handleKeyInput drops back to the lowercase keypad after one key.
	 */
	private boolean shiftState = false;
	private Toast toast = null;
	private ImageButton clearButton = null;
	private boolean useClearButton = true;
	/**
	 * When set, init adds FLAG_SECURE to the activity window, which blocks screenshots of it.
	 */
	private boolean preventCapture = false;
	/**
	 * In seconds; multiplied by 1000 when posting hideRunnable, so 2 masks the key after 2000 ms.
	 */
	private int hideDelay = 2; // 초 단위
	private boolean reArrangeKeypad = true;
	/**
	 * Set true by done and cancel before the popup is dismissed and back to false once the popup
	 * is shown; the dismiss listener clears the popup items, and finishWithError clears the input,
	 * only while it is true.
	 */
	private boolean finished = false;
	/**
	 * Height used for the last opened keypad, reused by showKeypadType so switching layouts keeps
	 * the size.
	 */
	private int keypadValue = 0;
	/**
	 * When true, bytes 2 to 15 of each key block are random, so the same key encrypts differently
	 * each time; when false they stay zero.
	 */
	private boolean sameKeyEncrypt = true;
	private boolean hideInputLabel = false;
	/**
	 * When non-null and cryptType is 1, readIntentSettings derives the secure key from it through
	 * generateKey.
	 */
	private byte[] secureKeyBuffer = null;
	private String dialogTitle = "";
	private QuickAction quickAction;
	
	private SoundPool soundPool;
	/**
	 * Stays 0 when no sound resource is found, which playKeySound treats as no sound.
	 */
	private int soundId;
	
	final private String emptyString = "";
	
	/**RSA로 보호할 값을 위한 공개키*/
	private String rsaPublicKey = emptyString;
	
	/**
	 * Caps in dp on the keypad size computed when no height is given: 700 for the usual keypads
	 * and maxHeight (200) for keypad type 4.
	 */
	private final int maxWidth = 700;
	private final int maxHeight = 200;
	
	private KeypadViewPopover keypadView;
	private EditText editText;
	/**
	 * Set by showKeypad and reused by changeOrientation to rebuild the same keypad.
	 */
	private int keypadType;


	/**
	 * Only wires the popup; init must follow before the keypad can be shown.
	 */
	public TransKeyPopOver(Context context) {
		this.context = context;
		this.resources = context.getResources();
		// scaledDensity, used to turn dp margins into pixels and to space masked text views.
		this.density = context.getResources().getDisplayMetrics().scaledDensity;
		this.quickAction = new QuickAction(context);
		// A dismiss while finished is false leaves the keypad view in the popup; after done or
		// cancel the items are removed.
		this.quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (isFinished(TransKeyPopOver.this)) {
					quickAction.removeAllActionItem();
				}
			}
			
		});
	}
	
	// 마지막으로 입력된 키 이미지를 마스킹 이미지로 갱신한다.
	private void updateLastKeyImage() {
		// Applies to input types 2, 3 and 4 only; type 0 keeps real key images and type 1 uses
		// text views.
		if (config.inputType == 2
				|| config.inputType == 3
				|| config.inputType == 4) {
			boolean cursorPaused = false;
			// The cursor sits at the end as a CursorView plus a spacer image, so it is taken out
			// first to make the last child the newest key; it is put back at the end only if one
			// was found.
			if (config.showCursor)
				cursorPaused = removeCursorView(keyContainer);
			
			int keyCount = keyContainer.getChildCount();
			if (keyCount > 0) {
				// Replaces the newest key view with the mask drawable while keeping its position.
				if (config.inputType != 4 || keyCount >= 1) {
					keyContainer.removeViewAt(keyCount - 1);
				}

				int resId = context.getResources().getIdentifier (inputPasswordResName, LogStrings.decode(""),
						context.getPackageName());
				Drawable keyImage = context.getResources().getDrawable(resId);
				// Swallows BACK when shift is held; other keys fall through to the default
				// handling.
				ImageView keyImageView = new ImageView(context) {
					@Override
					public boolean onKeyDown(final int keyCode, final KeyEvent event) {
						// 사전 버튼에 대한 처리
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.isShiftPressed())
							return true;
						return super.onKeyDown(keyCode, event);
					}
				};

				// Scales the image by the reduce rate and keypad scale, then shrinks it to 75
				// percent of the edit field height if taller; e.g. a 40x40 image at rate 40 gives
				// 24, at key scale 1.5 gives 36, and an edit height of 30 gives a factor 0.625, so
				// 36 becomes 22 after the int truncation.
				if (config.reduceRate > 0) {
					float convertWidth = keyImage.getIntrinsicWidth()
							* (100 - config.reduceRate) / 100f;
					int appliedKeyWidth = (int) (convertWidth * keypadView
							.getKeyScale());

					float convertHeight = keyImage.getIntrinsicHeight()
							* (100 - config.reduceRate) / 100f;
					int appliedKeyHeight = (int) (convertHeight * keypadView
							.getKeyScale());

					int editHeight = editText.getHeight();

					if (appliedKeyHeight > editHeight) {
						float keyScale = (float) (editHeight * 0.75 / appliedKeyHeight);
						appliedKeyWidth *= keyScale;
						appliedKeyHeight *= keyScale;
					}

					LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
							appliedKeyWidth, appliedKeyHeight);

					keyImageView.setLayoutParams(layoutParam);
				}
				keyImageView.setImageDrawable(keyImage);

				// offset 한개 줄여서 add
				if (config.inputType == 4) {
					if (keyCount >= 1)
						keyContainer.addView(keyImageView, keyCount - 1);
				} else {
					keyContainer.addView(keyImageView);
				}

				// Re-adds the cursor only when one was removed above, so a row without cursor
				// gains none.
				if (config.showCursor && cursorPaused) {
					addCursorView(keyContainer, context);
				}
			}
		}
	}

	// 마지막 입력 자리를 삭제한다.
	private void deleteLastInput() {
		// The pending mask task targets the view about to be removed, so it is cancelled first.
		handler.removeCallbacks(hideRunnable);
		if (config.showCursor) {
			removeCursorView(keyContainer);
		}
		int keyCount = keyContainer.getChildCount();
		// With no key views left, only the cursor is restored when enabled.
		if (keyCount <= 0) {
			if (keyCount == 0 && config.showCursor) {
				addCursorView(keyContainer, context);
			}
		} else {
			keyContainer.removeViewAt(keyCount - 1);
			if (config.showCursor) {
				addCursorView(keyContainer, context);
			}
			scrollInputToEnd();
		}

		// Only when some input exists; dummyData length tracks the number of stored blocks.
		if (config.dummyData.length() > 0) {
			try {
				int count = config.inputCount;
				// Keeps the first inputCount-1 blocks; e.g. with 3 entries the first 32 of 48
				// bytes stay, and with one entry the buffer becomes null.
				if (count > 1) {
					byte[] remainData = new byte[(count - 1) * 16];
					System.arraycopy(config.cipherBytes, 0, remainData, 0, (count - 1) * 16);
					config.cipherBytes = remainData;
					config.inputCount--;
				} else {
					config.cipherBytes = null;
					config.inputCount = 0;
				}
			} catch (Exception e) {
				// Reports the failure through the done path with the exception message and stops
				// before dummyData is touched.
				finishWithResult(e.getMessage());
				Logger2.log(LabelDecoder.decode(""), e.getStackTrace().toString());
				return;
			}
			config.dummyData = SharedHelpers.cut(config.dummyData, 1, 0);
		}
	}

	// 키 이미지를 추가하고 마스킹 타이머를 제어한다.
	private void appendKeyImage(KeypadButton keypadButton) {
		// Masks the previous key first, so at most the newest key can show its real image.
		updateLastKeyImage() ;
	
		int keyValue = keypadButton.keyCode;
		// The drawable name comes from the current keypad type and the pressed key code.
		String imgName = ITranskeyCommon.getKeyImageName(keypadView.keypadType, keyValue);
		int resId = context.getResources().getIdentifier(imgName, LabelDecoder.decode(""),
				context.getPackageName());
		Drawable keyImage = context.getResources().getDrawable(resId);
		// Type 3 shows the mask image even for the newest key, so no real key image appears.
		if (config.inputType == 3) {
			resId = context.getResources().getIdentifier (inputPasswordResName, LogStrings.decode(""), context.getPackageName());
			keyImage = context.getResources().getDrawable(resId);
		}
		
		// The cursor pair is removed so the new image lands before it, then re-added at the end.
		if (config.showCursor)
			removeCursorView(keyContainer);
		
		ImageView keyImageView = new ImageView(context) {
			@Override
			public boolean onKeyDown(final int keyCode, final KeyEvent event) {
				// 사전 버튼에 대한 처리
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.isShiftPressed())
					return true;
				return super.onKeyDown(keyCode, event);
			}
		};

		if (config.reduceRate > 0) {
			float convertWidth = keyImage.getIntrinsicWidth()
					* (100 - config.reduceRate) / 100f;
			int appliedKeyWidth = (int) (convertWidth * keypadView
					.getKeyScale());

			float convertHeight = keyImage.getIntrinsicHeight()
					* (100 - config.reduceRate) / 100f;
			int appliedKeyHeight = (int) (convertHeight * keypadView
					.getKeyScale());

			int editHeight = editText.getHeight();

			if (appliedKeyHeight > editHeight) {
				float keyScale = (float) (editHeight * 0.75 / appliedKeyHeight);
				appliedKeyWidth *= keyScale;
				appliedKeyHeight *= keyScale;
			}

			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					appliedKeyWidth, appliedKeyHeight);

			keyImageView.setLayoutParams(layoutParam);
		}
		keyImageView.setImageDrawable(keyImage);
		keyContainer.addView(keyImageView);

		// 설정되어 있다면 바로 마스킹, 아니면 타이머 설정
		if (config.hideImmediately) {
			updateLastKeyImage();
		} else {
			// hide delay 시간 재설정.
			handler.removeCallbacks(hideRunnable);

			// Type 4 posts no timer: the newest image stays until the next key masks it at the
			// start of this method or until done calls updateLastKeyImage.
			if (config.inputType != 4) {
				handler.postDelayed(hideRunnable, hideDelay * 1000);
			}
		}

		if (config.showCursor) {
			addCursorView(keyContainer, context);
		}
	}
	
	// 입력한 결과와 에러 메시지를 취소 결과로 전달한다
	private void finishWithError(String errorMessage) {
		if (config.showCursor) {
			removeCursorView(keyContainer);
		}

		handler.removeCallbacks(hideRunnable);

		if (actionListener != null) {
			Intent intent = new Intent();
			// Error extras are added only for a non-empty message; finishTransKey and onKey pass
			// null.
			if (errorMessage != null && errorMessage.length() > 0) {
				intent.putExtra("mTK_error", 0); //$NON-NLS-1$
				intent.putExtra("mTK_errorMessage", errorMessage); //$NON-NLS-1$
			}
			// The cancel Intent still carries whatever was entered, encrypted as in the done path.
			putResultExtras(intent);
			actionListener.cancel(intent);
		}
		if (clearButton != null && useClearButton) {
			clearButton.setVisibility(View.INVISIBLE);
		}
		// finishTransKey and onKey set finished before calling, so in those paths the input and
		// views are cleared after reporting.
		if (finished)
			ClearAllData();
	}
	
	/**
	 * 특수 키의 클릭 가능 상태를 설정한다</br>
	 * 전체자리의 값이 채워졌을 경우와 아닌경우를 구분하여 제어한다
	 */
	private void updateClearButtonState(){
		// Makes the keypad's special key unclickable when the input is full, except on keypad type
		// 4, and clickable otherwise.
		if(null != keypadView && null != config){
			if(keypadView.keypadType != 4 && config.maxLength == config.inputCount){
				ImageView special = keypadView.findSpecialKey();
				if(special != null){
					special.setClickable(false);
					return;
				}
			}
			else{
				ImageView special = keypadView.findSpecialKey();
				if(special != null){
					special.setClickable(true);
				}
			}
		}
	}
	
	
	// 키입력 효과음 처리 : 벨소리 모드이고 효과음 사용 설정시에만 재생한다.
	private void playKeySound(KeypadButton keypadButton) {
		// Plays only when the ringer is in normal mode, playSound is set and a sound was loaded.
		AudioManager am = (AudioManager) context.getSystemService(LogStrings.decode(""));
		if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && config.playSound) {
			if (soundId != 0) {
				soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
			}
		}
	}
	
	/**
	 * Tells the user the minimum length is not reached; the default message starts with minLength
	 * and is replaced by minLengthMessage when that is non-empty.
	 */
	private void showConfirmDialog(){
		String positiveStr = LabelDecoder.decode("");
		// Language 0 and 2 pick their own button label; other values keep the first one.
		if(config.language == 0){
			positiveStr = LabelDecoder.decode("");
		}
		else if(config.language == 2){
			positiveStr = LogStrings.decode("");
		}
		String minLengthMessage = ""+ config.minLength +  LogStrings.decode("");
		if(config.minLengthMessage != null && config.minLengthMessage.length() >0){
			minLengthMessage = config.minLengthMessage;
		}
		// With a dialog title the message goes in the body; without one the message itself becomes
		// the title.
		if(dialogTitle != null && dialogTitle.length() > 0){
			new AlertDialog.Builder(context)
			.setTitle(dialogTitle).setMessage(minLengthMessage)
			.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
				}
			}).show();
		}
		else{
			new AlertDialog.Builder(context)
			.setTitle(minLengthMessage)
			.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
				}
			}).show();
		}
	}
	
	/**
	 * 입력된 자리수만큼 마스킹 문자 뷰를 다시 추가한다.
	 */
	private void addMaskedCharViews(){
		// Rebuilds one text view per dummyData character for the text input mode, followed by the
		// cursor.
		if (config.dummyData.length() > 0) {
			int len = config.dummyData.length();
			for (int i = 0; i < len; i++) {
				TextView tv = new TextView(context) {
					@Override
					public boolean onKeyDown(int keyCode, KeyEvent event) {
						// 사전 버튼에 대한 처리
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.isShiftPressed())
							return true;
						return super.onKeyDown(keyCode, event);
					}
				};
				tv.setText(""); //$NON-NLS-1$

				tv.setTextColor(Color.BLACK);
				// Starts from the edit field's original text size; e.g. 48 at reduce rate 40
				// becomes 28.8 times the keypad's pixel scale.
				float keySize = this.textSize;
				// 글자 축소 설정시 텍스트뷰에도 적용시킨다.
				if (config.reduceRate > 0) {
					keySize = keypadView.getPixelScale() * (keySize * (100 - config.reduceRate) / 100f);
				}
				tv.setTextSize(keySize);

				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// 2 dp on each side, e.g. 5 pixels at a density of 2.625 after truncation.
				layoutParam.rightMargin = (int) (2 * density);
				layoutParam.leftMargin = (int) (2 * density);
				layoutParam.gravity = Gravity.CENTER;
				tv.setLayoutParams(layoutParam);

				keyContainer.addView(tv);
			}
			if (config.showCursor)
				addCursorView(keyContainer, context);
		}
	}
	
	/**
	 * Keeps the newest entry in view after the row changes width.
	 */
	private void scrollInputToEnd() {
		// ONLY HORIZONTALSCROLLVIEW CASE
		scrollView.fullScroll(View.FOCUS_RIGHT);
	}
	
	private void markKeyPressed(KeypadButton keypadButton) {
		boolean playSound = config.playSound;
	}
	
	/**
	 * Shows the hint in gray and hides the clear button when nothing is entered; otherwise clears
	 * the hint and shows the button.
	 */
	private void refreshInputState() {
		if(config.inputCount == 0){
			if(editText != null){
				editText.setHint(config.hint);
				editText.setVisibility(View.VISIBLE);
				//hint 색상을 회색으로 변경
				editText.setHintTextColor(Color.GRAY);
			}
			if(clearButton != null && useClearButton){
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
		else{
			if(editText != null){
				editText.setHint(""); //$NON-NLS-1$
			}
			if(null != clearButton && useClearButton ){
				clearButton.setVisibility(View.VISIBLE);
			}			
		}
		// 최대 자리수까지 입력된 경우에는 특수 키 상태를 바꾸지 않는다.
		if (config.maxLength <= config.inputCount) {
			return;
		}
		updateClearButtonState();
	}
	
	// 더미 데이터용 임의의 출력 가능 문자(0x21 ~ 0x7D)를 만든다.
	private char randomPaddingChar(int keyValue) {
		int randomValue;
		try {
			randomValue = SecureRandom.getInstance(LogStrings.decode("")).nextInt(93);
		} catch (NoSuchAlgorithmException e) {
			Logger2.log(LabelDecoder.decode(""), e.getStackTrace().toString());
			return 0;
		}
		return (char) (randomValue + 33);
	}
	
	private String getDeviceIdentifier(){	
		return ITranskeyCommon.getDeviceInfo(context);
	}
	
	/**
	 * 암호화된 데이터를 복호화하여 입력된 키 이미지 뷰를 다시 추가한다.
	 */
	private void restoreMaskedViews(){
		// Rebuilds key views from ciphertext: types 2 and 3 decrypt only the last block and show
		// masks for the rest, other types decrypt every block.
		byte[] oneBlock = new byte[16];
		if (config.inputCount > 0) {
			for (int i = 0; i < config.inputCount; i++) {
				int resId;
				// 별표 모드에서는 마지막 자리만 실제 키 이미지로 복원한다.
				if ((config.inputType != 2 && config.inputType != 3)
						|| i == (config.inputCount - 1)) {
					// Block i occupies bytes i*16 to i*16+15 of cipherBytes.
					System.arraycopy(config.cipherBytes, i * 16, oneBlock, 0, 16);

					byte[] oneData = cipher.decryptData(oneBlock, 16);

					// Both bytes were stored plus one by handleKeyInput; e.g. space is stored as 6
					// and 37, giving lowercase keypad 5 and index 36.
					int convertedKeyIdxType = oneData[0] - 1;
					int keyIdx = oneData[1] - 1;

					int encodedKey;
					// Keypad types 4 to 9 each map to their key table; any other type gives
					// encoded key 0.
					switch (convertedKeyIdxType) {
					case 4:
						encodedKey = TransKeyActivity.numberKeys[keyIdx];
						break;
					case 5:
						encodedKey = TransKeyActivity.lowerKeys[keyIdx];
						break;
					case 6:
						encodedKey = TransKeyActivity.upperKeys[keyIdx];
						break;
					case 7:
						encodedKey = TransKeyActivity.altLowerKeys[keyIdx];
						break;
					case 8:
						encodedKey = TransKeyActivity.altUpperKeys[keyIdx];
						break;
					case 9:
						encodedKey = TransKeyActivity.symbolKeys[keyIdx];
						break;
					default:
						encodedKey = 0;
						break;
					}

					int ch = (char) TransKeyCipher.DEC_WORD(encodedKey);
					String imgName;
					// Letters use their offset from 'a' or 'A' (e.g. 'c' gives 2); digits use the
					// key index itself.
					if (Character.isLowerCase((char) ch)) {
						ch -= 'a';
						imgName = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, keyImageNames[0], ch);
					} else if (Character.isUpperCase((char) ch)) {
						ch -= 'A';
						imgName = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, keyImageNames[1], ch);
					} else if (Character.isDigit((char) ch)) {
						imgName = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, keyImageNames[2], keyIdx);
					} else if (Character.isSpace((char) ch)) {
						imgName = LabelDecoder.decode("");
					} else {
						// Symbol indexes 10 to 20 share the digit prefix; indexes from 21 move
						// down by 11 onto prefix 3, so 25 becomes 14.
						if (keyIdx >= 10 && keyIdx < 21)
							imgName = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, keyImageNames[2], keyIdx);
						else {
							if (keyIdx >= 21) keyIdx -= 11;
							imgName = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, keyImageNames[3], keyIdx);
						}
					}

					resId = context.getResources().getIdentifier(imgName, LogStrings.decode(""), context.getPackageName());
				} else {
					resId = context.getResources().getIdentifier(inputPasswordResName, LogStrings.decode(""), context.getPackageName());
				}
				Drawable keyImage = context.getResources().getDrawable(resId);

				ImageView iv = new ImageView(context) {
					@Override
					public boolean onKeyDown(final int keyCode, final KeyEvent event) {
						// 사전 버튼에 대한 처리
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.isShiftPressed())
							return true;
						return super.onKeyDown(keyCode, event);
					}
				};

				// Same scaling as appendKeyImage but with no clamp to the edit field height.
				if (config.reduceRate > 0) {
					float convertWidth = keyImage.getIntrinsicWidth()
							* (100 - config.reduceRate) / 100f;
					int appliedKeyWidth = (int) (convertWidth * keypadView
							.getKeyScale());

					float convertHeight = keyImage.getIntrinsicHeight()
							* (100 - config.reduceRate) / 100f;
					int appliedKeyHeight = (int) (convertHeight * keypadView
							.getKeyScale());

					LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
							appliedKeyWidth, appliedKeyHeight);

					iv.setLayoutParams(layoutParam);
				}

				iv.setImageDrawable(keyImage);
				keyContainer.addView(iv);
			}
		}
	}
	
	/**
	 * Switches layout at the size stored in keypadValue.
	 */
	private void showKeypadType(int keypadType) {
		openKeypadOfType(keypadType, keypadValue);
	}
	
	/**
	 * Hides the current keypad and builds a new one; type 4 uses the numeric constructor, types 5
	 * to 9 the full one with shift state and layout options.
	 */
	private void openKeypadOfType(int keypadType, int keypadHeight) {
		KeypadLayoutHelper.apply(context, reArrangeKeypad);
		
		if (keypadView != null)
			keypadView.setVisibility(View.INVISIBLE);
		
		if (keypadType == 4) {
			keypadView = new KeypadViewPopover(context, 4, 2,
					config.inputCount, config.sequentialKey, keypadHeight, config.playSound, 
					config.buttonEventListenerType, config.keypadTopMargin, config.keypadHighestTopMargin, config.useTalkBack, 
					config.supportSpeakPassword, config.language);
			keypadView.setKeypadActionListener(this);
			// keyBuffers[0] is refreshed for types 4 and 5 only.
			config.keyBuffers[0] = keypadView.keyBuffer;
		} else {
			if (keypadType == 5) {
				keypadView = new KeypadViewPopover(context, 5, 5, 
						config.inputCount, config.sequentialKey, keypadStyle, 
						config.keypadTopMargin, config.keypadHighestTopMargin, config.disableSymbol, keypadHeight, 
						config.playSound, config.buttonEventListenerType, config.useTalkBack, config.supportSpeakPassword, shiftState, 
						config.language, config.keypadLayoutOption);
				keypadView.setKeypadActionListener(this);
				config.keyBuffers[0] = keypadView.keyBuffer;
			} else if (keypadType == 6) {
				keypadView = new KeypadViewPopover(context, 6, 5, 
						config.inputCount, config.sequentialKey, keypadStyle, 
						config.keypadTopMargin, config.keypadHighestTopMargin, config.disableSymbol, keypadHeight, 
						config.playSound, config.buttonEventListenerType,
						config.useTalkBack, config.supportSpeakPassword, shiftState, 
						config.language, config.keypadLayoutOption);
				keypadView.setKeypadActionListener(this);
			} else if (keypadType == 7) {
				keypadView = new KeypadViewPopover(context, 7, 5, 
						config.inputCount, config.sequentialKey, keypadStyle, 
						config.keypadTopMargin, config.keypadHighestTopMargin, config.disableSymbol, keypadHeight, 
						config.playSound, config.buttonEventListenerType,
						config.useTalkBack, config.supportSpeakPassword, shiftState, 
						config.language, config.keypadLayoutOption);
				keypadView.setKeypadActionListener(this);
			} else if (keypadType == 8) {
				keypadView = new KeypadViewPopover(context, 8, 5, 
						config.inputCount, config.sequentialKey, keypadStyle, 
						config.keypadTopMargin, config.keypadHighestTopMargin, config.disableSymbol, keypadHeight, 
						config.playSound, config.buttonEventListenerType,
						config.useTalkBack, config.supportSpeakPassword, shiftState, 
						config.language, config.keypadLayoutOption);
				keypadView.setKeypadActionListener(this);
			} else if (keypadType == 9) {
				keypadView = new KeypadViewPopover(context, 9, 5, 
						config.inputCount, config.sequentialKey, keypadStyle, 
						config.keypadTopMargin, config.keypadHighestTopMargin, config.disableSymbol, keypadHeight, 
						config.playSound, config.buttonEventListenerType,
						config.useTalkBack, config.supportSpeakPassword, shiftState, 
						config.language, config.keypadLayoutOption);
				keypadView.setKeypadActionListener(this);
			}
			keypadView.setVisibility(View.VISIBLE);
			// currentKeypadType is updated for types 5 to 9; type 4 leaves it unchanged.
			config.currentKeypadType = keypadView.keypadType;
		}
		
		// Set keypad view
		quickAction.removeAllActionItem();
		quickAction.addActionItem(keypadView);
	}
	
	// 키 입력 효과음 초기화
	private void initSound(Context context){
	    // Allows up to 5 simultaneous streams on the music stream; loading is skipped when the
	    // resource id is 0.
	    soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		int resId = context.getResources().getIdentifier(LabelDecoder.decode(""), LogStrings.decode(""), context.getPackageName());
		if(resId != 0)
			soundId = soundPool.load(context, resId, 1);
	}
	
	// Intent의 결과값에 암호화 데이터를 붙여줍니다.
	private void putResultExtras(Intent intent) {
		if (config.dummyData.length() > 0) {
			String tempCipherData = TransKeyCipher.asHexString(config.cipherBytes);
			intent.putExtra("mTK_cipherData", tempCipherData); //$NON-NLS-1$

			byte[] sk = cipher.getSecureKey();

			// 생성된 키로 만든 MAC 값 + 암호문
			String cipherDataEx = new StringBuilder().insert(0, SharedHelpers.keypadMac(tempCipherData, sk, 16))
					.append(tempCipherData).toString();
			intent.putExtra("mTK_cipherDataEx", cipherDataEx); //$NON-NLS-1$
			
			// An RSA-encrypted copy is added only when a public key was supplied and is non-empty.
			if (rsaPublicKey != null && !rsaPublicKey.equals(emptyString)) {
				String rsaEncData = RsaDataEncryptor.encrypt(rsaPublicKey, cipherDataEx, sk);
				intent.putExtra("mTK_rsa_data_format", rsaEncData); //$NON-NLS-1$
			}

			// 최대 자리수만큼 [0x00, 0x00, 14 byte 난수] 블록을 암호화하여 덧붙인다.
			String cipherData = tempCipherData;
			// Pads to maxLength with encrypted blocks whose first two bytes are 0, unlike real
			// entries whose first byte is keypadType+1; e.g. maxLength 16 with 6 entries adds 10
			// blocks.
			if (config.inputCount > 0 && config.inputCount < config.maxLength) {
				int paddingSize = config.maxLength - config.inputCount;
				for (int paddingIndex = 0; paddingIndex < paddingSize; paddingIndex++) {
					byte[] padArray = new byte[16];
					padArray[0] = 0;
					padArray[1] = 0;

					byte[] randomBytes = new byte[14];
					RandomSource.getInstance().nextBytes(randomBytes);
					System.arraycopy(randomBytes, 0, padArray, 2, 14);
					byte[] tempEncryptData = cipher.encryptData(padArray, 16);
					String tempEncryptString = Utils.byteArrayToHex(tempEncryptData);

					// Each padding block's hex is added to cipherData, which is then MACed with
					// the secure key.
					cipherData = QuaviFenUtils.newInsertedBuilder(0, cipherData).append(tempEncryptString).toString();
				}
			}
			intent.putExtra("mTK_cipherDataExPadding", //$NON-NLS-1$
					new StringBuilder().insert(0, SharedHelpers.keypadMac(cipherData, sk, 16)).append(cipherData).toString());
			intent.putExtra("mTK_dummyData", config.dummyData); //$NON-NLS-1$
			intent.putExtra("mTK_secureKey", cipher.getSecureKey()); //$NON-NLS-1$
			intent.putExtra("mTK_dataLength", config.inputCount); //$NON-NLS-1$
			intent.putExtra(
					"mTK_secureData", new StringBuilder().insert(0, LabelDecoder.decode("")).append(TransKeyCipher.asHexString(cipher.getSecureKey())).append(TransKeyCipher.asHexString(config.cipherBytes)).toString()); //$NON-NLS-1$
			
			// For deviceSecurity
			if(config.securityType == 1){
				String hexOfCipherPlain = getDeviceIdentifier();
				String sk2 = QuaviFenUtils.insertThenAppend(0, SharedHelpers.keypadMac(hexOfCipherPlain, sk, 16), hexOfCipherPlain);
				intent.putExtra("", hexOfCipherPlain); //$NON-NLS-1$
				intent.putExtra("", sk2); //$NON-NLS-1$
				return;
			}
		} else {
			// With no input, data extras are empty strings and length 0, but the secure key is
			// still attached.
			intent.putExtra("mTK_cipherData", ""); //$NON-NLS-1$ //$NON-NLS-2$
			intent.putExtra("mTK_secureKey", cipher.getSecureKey()); //$NON-NLS-1$
			intent.putExtra("mTK_dummyData", ""); //$NON-NLS-1$ //$NON-NLS-2$
			intent.putExtra("mTK_dataLength", 0); //$NON-NLS-1$
			intent.putExtra("mTK_secureData", ""); //$NON-NLS-1$ //$NON-NLS-2$
			intent.putExtra("mTK_cipherDataEx", ""); //$NON-NLS-1$ //$NON-NLS-2$
			
			// For deviceSecurity
			if(config.securityType == 1){
				byte[] sk = cipher.getSecureKey();
				String hexOfCipherPlain = getDeviceIdentifier();
				String sk2 = QuaviFenUtils.insertThenAppend(0, SharedHelpers.keypadMac(hexOfCipherPlain, sk, 16), hexOfCipherPlain);
				intent.putExtra("", hexOfCipherPlain); //$NON-NLS-1$
				intent.putExtra("", sk2); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Adds a 2-pixel CursorView plus an invisible mask-sized image after it; INVISIBLE keeps its
	 * space, and removeCursorView removes both together.
	 */
	private void addCursorView (LinearLayout linearLayout, Context context){
		ImageView ion = new CursorView(context);
		ion.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
		linearLayout.addView(ion);

		String imgName = inputPasswordResName;
		int resId = context.getResources().getIdentifier(imgName, LabelDecoder.decode(""), context.getPackageName());
		Drawable keyImage = context.getResources().getDrawable(resId);
				
		ImageView iv = new ImageView(context);
		iv.setImageDrawable(keyImage);
			
		// Same scaling and edit-height clamp as appendKeyImage, so the spacer matches a key image.
		if(config.reduceRate > 0){
			float convertWidth = keyImage.getIntrinsicWidth() * (100 - config.reduceRate) / 100f;
			int appliedKeyWidth = (int) (convertWidth * keypadView.getKeyScale());
				
			float convertHeight = keyImage.getIntrinsicHeight() * (100 - config.reduceRate) / 100f;
			int appliedKeyHeight = (int) (convertHeight * keypadView.getKeyScale());
			
			int editHeight = editText.getHeight();
				
			if(appliedKeyHeight > editHeight){
				float keyScale = (float)(editHeight * 0.75 / appliedKeyHeight);
				appliedKeyWidth *= keyScale;
					appliedKeyHeight *= keyScale;
			}
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(appliedKeyWidth, appliedKeyHeight);
			iv.setLayoutParams(layoutParam);
		}
		iv.setVisibility(View.INVISIBLE);
				
		linearLayout.addView(iv);
		return;
	}
	
	/**
	 * Static wrappers let other classes reach these private methods on a given instance.
	 */
	public static void scrollInputToEndStatic(TransKeyPopOver tkeypopOver){
		tkeypopOver.scrollInputToEnd();
	}
	
	public static void refreshLastKeyStatic(TransKeyPopOver tkeypopOver){
		tkeypopOver.updateLastKeyImage();
	}
	
	public static void finishWithErrorStatic(TransKeyPopOver tkeypopOver, String errorMessage){
		tkeypopOver.finishWithError(errorMessage);
	}
	
	/**
	 * Text-mode counterpart of appendKeyImage: puts a text view before the cursor and restarts the
	 * hide timer.
	 */
	private void appendMaskedChar(KeypadButton keypadButton){
		if (config.showCursor)
			removeCursorView(keyContainer);
		
		TextView tv = new TextView(context) {
			@Override
			public boolean onKeyDown(final int keyCode, final KeyEvent event) {
				// 사전 버튼에 대한 처리
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.isShiftPressed())
					return true;
				return super.onKeyDown(keyCode, event);
			}
		};
		tv.setText(""); //$NON-NLS-1$
		tv.setTextColor(Color.BLACK);

		float keySize = this.textSize;
		// Same reduce-rate scaling as addMaskedCharViews.
		if (config.reduceRate > 0) {
			keySize = keypadView.getPixelScale() * (keySize * (100 - config.reduceRate) / 100f);
		}

		tv.setTextSize(keySize);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.rightMargin = (int) (2 * density);
		layoutParam.leftMargin = (int) (2 * density);
		layoutParam.gravity = Gravity.CENTER;
		tv.setLayoutParams(layoutParam);

		keyContainer.addView(tv);
		
		if (config.showCursor) {
			addCursorView(keyContainer, context);
		}

		if (!config.hideImmediately) {
			// hide delay 시간 재설정.
			handler.removeCallbacks(hideRunnable);
			if (config.inputType != 4) {
				handler.postDelayed(hideRunnable, hideDelay * 1000);
			}
		}
	}
	
	/**
	 * Done path: masks the newest key, stops the timer, hides the clear button and sends the
	 * result through actionListener.done; unlike finishWithError it does not clear the input.
	 */
	private void finishWithResult(String errorMessage) {

		if (config.showCursor) {
			removeCursorView(keyContainer);
		}
		
		updateLastKeyImage();
		handler.removeCallbacks(hideRunnable);

		if (clearButton != null && useClearButton) {
			clearButton.setVisibility(View.INVISIBLE);
		}

		if (actionListener != null) {
			Intent intent = new Intent();
			if (errorMessage != null && errorMessage.length() > 0) {
				intent.putExtra("mTK_error", 0); //$NON-NLS-1$
				intent.putExtra("mTK_errorMessage", errorMessage); //$NON-NLS-1$
			}
			putResultExtras(intent);

			actionListener.done(intent);
		}

	}
	
	/**
	 * Finds the first CursorView and removes it with the view right after it, the spacer from
	 * addCursorView; getChildAt returns null past the end, so a cursor in last place is removed
	 * alone.
	 */
	private boolean removeCursorView (LinearLayout linearLayout){
		int count = linearLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = linearLayout.getChildAt(i);
			// Read before any removal so it still names the cursor's neighbour.
			View t = linearLayout.getChildAt(i + 1);
			if (v instanceof CursorView) {
				linearLayout.removeView(v);
				if (t != null) {
					linearLayout.removeView(t);
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Read by the dismiss listener to decide whether to clear the popup items.
	 */
	public static boolean isFinished(TransKeyPopOver tkeypopOver){
		return tkeypopOver.finished;
	}
	
	// 키입력 처리를 위한 수행 함수(특수문자, 쉬프트,백스페이스 제외)
    private boolean handleKeyInput(KeypadButton keypadButton) {
        int keyValue = keypadButton.keyCode;
    	if (keyValue >= 0 || keyValue == -4) {
    		
    		// 최대 자리수까지 입력된 경우
    		if (config.maxLength <= config.inputCount) {
    			// A full input with no message ignores the key silently.
    			if(config.maxLengthMessage == null) return false;
    			else if(config.maxLengthMessage.length() == 0) return false;

    			// The toast is reused so repeated presses update one message.
    			if (toast != null) {
    				toast.setText(config.maxLengthMessage);
    			} else {
    				toast = Toast.makeText(this.context, config.maxLengthMessage, Toast.LENGTH_LONG);
    			}

    			int y_offset = 0;
    			// Shifts the toast upward by a tenth of the screen height, e.g. -240 on a
    			// 2400-pixel screen.
    			y_offset -= (keypadView.deviceMetrics.screenHeight / 10); // height / 10 의 음수값

    			toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, y_offset);
    			toast.show();

    			return false;
    		}

    		// Block layout: byte 0 is keypad type+1, byte 1 is key code+1, bytes 2 to 15 random;
    		// e.g. type 5 key 3 gives 6 and 4.
    		byte[] oneData = new byte[16];
    		oneData[0] = (byte) (keypadView.keypadType + 1);
    		oneData[1] = (byte) (keyValue + 1);
    		// 같은 키도 매번 다른 암호문이 되도록 난수를 채운다.
    		if (sameKeyEncrypt) {
    			byte[] randomBytes = new byte[14];
    			RandomSource.getInstance().nextBytes(randomBytes);
    			System.arraycopy(randomBytes, 0, oneData, 2, 14);
    		} 

    		// Space is stored as 6 and 37 whatever keypad is showing.
    		if (keypadButton.keyCode == -4) {
    			oneData[0] = 6;
    			oneData[1] = 37;
    		}

    		byte[] encryptedData = null;
    		try {
    			encryptedData = cipher.encryptData(oneData, 16);
    			// Grows cipherBytes by one block; e.g. two stored entries become a 48-byte array.
    			if (config.inputCount > 0) {
    				byte[] outputOneData = new byte[16 * (config.inputCount + 1)];
    				System.arraycopy(config.cipherBytes, 0, outputOneData, 0,config.cipherBytes.length);
    				System.arraycopy(encryptedData, 0, outputOneData,config.cipherBytes.length, encryptedData.length);
    				config.cipherBytes = outputOneData;
    			} else {
    				config.cipherBytes = encryptedData;
    			}
    			config.inputCount++;
    			encryptedData = null;

    		} catch (Exception e) {
    			// Reports the error through the done path, logs it and rejects the key.
    			finishWithResult(e.getMessage());
    			Logger2.log(LogStrings.decode(""), e.getStackTrace().toString());
    			return false;
    		}

    		markKeyPressed(keypadButton);

    		char padChar;
    		
    		padChar = randomPaddingChar(keypadButton.keyCode);

    		// One character per accepted key keeps dummyData length equal to inputCount.
    		config.dummyData += Character.toString(padChar);

    		int editMode = config.inputType;

    		// Types 0, 2, 3 and 4 show images; type 1 shows text views.
    		if (editMode == 0 
    				|| editMode == 2 || editMode == 3 
    				|| editMode == 4) {
    			appendKeyImage(keypadButton);
    		} else {
    			appendMaskedChar(keypadButton);
    		}
    	} // end.

    	// shift 옵션 사용시 대문자 입력 후 원래 키패드로 되돌린다.
    	if (config.useShiftOption && (!shiftState)) {
    		if (keypadView.keypadType == 6)
				showKeypadType(5);
			else if (keypadView.keypadType == 8)
				showKeypadType(7);
    		return true;
    	}
    	return true;
    }
    
    
    /**
     * From 5 or 7 shift opens the uppercase layout; with useShiftOption a second press locks
     * uppercase and a third returns to lowercase, otherwise the second press returns.
     */
    private void handleShiftKey(){
    	switch (keypadView.keypadType) {
		case 5:
			showKeypadType(6);
			break;
		case 6:
			//shift를 활용하도록 변경되어 있는가?
			if(config.useShiftOption == true){
				//기존 대문자 키상태가 아닌가?
				if(shiftState == false){
					shiftState = true;
					config.shiftOn = true;
					showKeypadType(6);
				}
				else{
					shiftState = false;
					config.shiftOn = false;
					showKeypadType(5);
				}
			}
			else{
				showKeypadType(5);
			}
			
			break;
		case 7:
			showKeypadType(8);
			break;
		case 8:
			if(config.useShiftOption == true){
				if(shiftState == false){
					shiftState = true;
					config.shiftOn = true;
					showKeypadType(8);
				}
				else{
					shiftState = false;
					config.shiftOn = false;
					showKeypadType(7);
				}
			}
			else{
				showKeypadType(7);
			}
			break;			
		default:
			break;
		}
    	return;
    }

	/* Public methods */

	public void ClearAllData() {
		if (keyContainer.getChildCount() > 0) {
			keyContainer.removeAllViews();
		}

		config.cipherBytes = null;
		config.inputCount = 0;
		config.dummyData = "";
		refreshInputState();
	}

	// 사이즈 변경 후 키패드를 다시 표시한다
	public void changeOrientation(View parentView, int offsetX,
			int keypadHeight) {
		int iWidth = 0;
		int iHeight = 0;
		
		WindowManager displayView = (WindowManager) context.getSystemService(LogStrings.decode(""));
		iWidth = displayView.getDefaultDisplay().getWidth();
		iHeight = displayView.getDefaultDisplay().getHeight();
		Logger2.log(LabelDecoder.decode(""),new StringBuilder().insert(0, LogStrings.decode("")).append(iWidth).append(LabelDecoder.decode("")).append(iHeight).toString());
		
		// 비밀키 생성여부 flag
		boolean createKey = false;
		byte[] sk = cipher.getSecureKey();
		if (sk == null || sk.length == 0) {
			createKey = true;
		} else {
			createKey = false;
		}

		if (createKey) {
			cipher.generateSecureKey();
		}
		
		if (keypadView != null) {
			keypadView.setVisibility(View.VISIBLE);
		}
		
		Display defaultDisplay = ((WindowManager) context.getSystemService(LogStrings.decode(""))).getDefaultDisplay();

		int realWidth = defaultDisplay.getWidth();

		int resultSetupManual = maxWidth;
		
		if(keypadType == 4){
			resultSetupManual = maxHeight;
		}
		
		// With no height given, the size is 90 percent of the screen width in dp capped as in
		// showKeypad, converted back to pixels.
		if (keypadHeight == 0) {
			int keypadWidth = (int) (Utils.convertPixelsToDp(realWidth, context) * 0.90f);
			if (keypadWidth > resultSetupManual)
				keypadWidth = resultSetupManual;
			keypadHeight = (int) Utils.convertDpToPixel(keypadWidth, context);
		}
		this.keypadValue = keypadHeight;
		openKeypadOfType(keypadType, keypadHeight);
		
		resumeCursor();
		refreshInputState();
	
		// Only styles 1 to 5 are applied; others keep the popup's current animation.
		if (animStyle >= 1 && animStyle <= 5) {
			quickAction.setAnimStyle(animStyle);
		}
		
		// A keypad that is not ready is not shown and the input is cleared instead.
		if (keypadView.isReady()) {
			int resId = resources.getIdentifier(LabelDecoder.decode(""), LogStrings.decode(""), context.getPackageName());
			TextView inputLabelView = (TextView)quickAction.getRootView().findViewById(resId);
			inputLabelView.setText(config.inputLabel);
			quickAction.show(parentView, offsetX, keypadHeight);
		
			finished = false;
		} else {
			ClearAllData();
		}
	}
	
	
	// parmeter close : 취소 인가 완료 인가. true: 완료, false: 취소
	public void finishTransKey(boolean close) {
		refreshInputState();
		finished = true;
		quickAction.dismiss(); // 키보드 창 닫히는 함수.
		if (close) {
			finishWithResult(null);
		} else {
			finishWithError(null);
		}
	}
	
	/**
	 * 키 생성 함수.
	 * 
	 * @param ikm
	 *            키 생성 재료.
	 * @return 생성된 16 byte 키.
	 * @throws GeneralSecurityException 키생성 실패시.
	 */
	public byte[] generateKey(byte[] ikm) throws GeneralSecurityException {
		return KeyDerivation.derive(HashAlgorithms.getDefault(),
				ikm, new byte[] {}, 1024, 16);
	}
	
	// 보안 데이터의 길이값을 반환한다.
	public int getInputLength() {
		return config.inputCount;
	}

	// 현재 보안키를 반환한다.
	public byte[] getSecureKey() {
		return cipher.getSecureKey();
	}
	
	// TANSKEY 인스턴스 사용을 위한 변수 초기화
	public void init(Intent intent, int inputViewId, int scrollViewId,
            int keyContainerId, int imgBtnViewId, int extraViewId) {

		editText = (EditText) ((Activity) context).findViewById(inputViewId);
		keyContainer = (LinearLayout) ((Activity) context)
		.findViewById(keyContainerId);

		scrollView = (HorizontalScrollView) ((Activity) context)
		.findViewById(scrollViewId);
		clearButton = (ImageButton) ((Activity) context).findViewById(imgBtnViewId);

		readIntentSettings(intent);
		// FLAG_SECURE is set after the settings are read because preventCapture comes from the
		// Intent.
		if(preventCapture) ((Activity)context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	}
	
	/**
	 * Same as the id-based init but with the views passed in directly.
	 */
	public void init(Intent intent, EditText editText, HorizontalScrollView horizontalScrollView,
			LinearLayout linearLayout, ImageButton imageButton) {
		
		this.editText = editText;
		this.keyContainer = linearLayout;
		this.scrollView = horizontalScrollView;
		this.clearButton = imageButton;
		
		readIntentSettings(intent);
		if (preventCapture)
			((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	}
	
	
	/**
	 * 키패드가 열려 있는지 확인한다
	 * @return 현재 키패드가 열려있는 상태인가에 대한 여부를 받는다
	 */
	public boolean isShowKeypad(){
		// Reports the popup window's state, while isShown reports the keypad view's.
		return quickAction.isShowing();
	}


	// 보안 키패드 표시 여부 확인 함수
	public boolean isShown() {
		if (keypadView != null)
			return keypadView.isShown();
		return false;
	}
	
	@Override
	public void onClick(View v) {
		
		if(actionListener != null && clearButton != null && (v.getId() == clearButton.getId())){
			if(toast != null) toast.cancel();
			handler.removeCallbacks(hideRunnable);
			ClearAllData();
			resumeCursor();
			refreshInputState();
			
			if(actionListenerEx != null) actionListenerEx.input(2);
		}
	}
	
	@Override
	public void onDrawPopup(KeypadButton keypadButton) {
		Logger2.log(logTag, LabelDecoder.decode(""));
	}
	
	@Override
	public void onKey(KeypadButton keypadButton) {
		switch (keypadButton.keyCode) {
		case -8:
			deleteLastInput();
			if(actionListenerEx != null) actionListenerEx.input(1);
			break;
			
		case -6:
			handleShiftKey();
			break;

		case -3:
			// Returns to the lowercase keypad 5 when no previous keypad was recorded.
			if (config.previousKeypadType == 0) {
				config.previousKeypadType = 5;
			}
			showKeypadType(config.previousKeypadType);
			break;

		case -2:
			// With symbols disabled a dialog is shown instead of opening keypad 9; the message
			// comes from disableSymbolMessage when non-empty.
			if(config.disableSymbol == true){
				String positiveStr = LabelDecoder.decode("");
				
				if(config.language == 0){
					positiveStr = LabelDecoder.decode("");
				}
				else if(config.language == 2){
					positiveStr = LogStrings.decode("");
				}
				
				String disableSymbolMessage = LogStrings.decode("");
				if(config.disableSymbolMessage != null){
					if(config.disableSymbolMessage.length() >0)
						disableSymbolMessage = config.disableSymbolMessage;					
				}

				if(dialogTitle != null && dialogTitle.length() > 0){
					new AlertDialog.Builder(context)
					.setTitle(dialogTitle)
					.setMessage(disableSymbolMessage)
					.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
						}
					}).show();
				}
				else{
					new AlertDialog.Builder(context)
					.setTitle(disableSymbolMessage)
					.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
						}
					}).show();
				}
			}
			else{
				// Records the current keypad before switching so -3 can return to it; pressing it
				// on keypad 9 does nothing.
				if (keypadView.keypadType != 9) {
					config.previousKeypadType = keypadView.keypadType;
					showKeypadType(9);
				}
			}
			break;

		case -5:
			int dl = config.minLength;
			
			// E.g. minLength 4 with 3 entries shows the dialog and keeps the keypad open.
			if(dl > 0 && config.inputCount < dl){
				showConfirmDialog();
				return;
			}
			
			if(config.showCursor) removeCursorView(keyContainer);

			// Done and cancel return early, skipping refreshInputState; done still plays the key
			// sound.
			finished = true;
			quickAction.dismiss(); // - 입력이 완료된 부분
			finishWithResult(null);
			playKeySound(keypadButton);

			return;

		case -10:
			if(config.showCursor) removeCursorView(keyContainer);
			finished = true;
			quickAction.dismiss(); // 입력 취소
			finishWithError(null);
			return;

		case -1:
			// With sequentialKey, -1 toggles between the letter keypads 5/6 and 7/8; otherwise it
			// rebuilds the current keypad.
			if (config.sequentialKey) {
				switch (keypadView.keypadType) {
				case 5:
				case 6:
					showKeypadType(7);
					break;
				case 7:
				case 8:
					showKeypadType(5);
					break;
				default:
					break;
				}
			} else {
				showKeypadType(keypadView.keypadType);
			}
			break;

		default:
			// A space press is dropped with no sound or state refresh when spaces are disabled.
			if (config.disableSpace && keypadButton.keyCode == -4) return;
		
			// 입력된 값이 하나라도 유무.
			if (handleKeyInput(keypadButton)) {
				if (actionListenerEx != null)
					actionListenerEx.input(0);
			}
			
			break;
		}
		
		playKeySound(keypadButton);
		refreshInputState();
	}
	
	// 커서 뷰를 숨긴다.
	public void pauseCursor() {
		// Paired with resumeCursor, which adds the cursor without checking for an existing one.
		if (config.showCursor) {
			removeCursorView(keyContainer);
		}
	}
	
	// 커서 뷰를 다시 보여준다.
	public void resumeCursor() {
		if (config.showCursor) {
			addCursorView(keyContainer, context);
		}
	}

	// 키패드 재배열 여부를 설정한다
	public void setReArrangeKeapad(boolean reArrangeKeypad) {
		this.reArrangeKeypad = reArrangeKeypad;
		KeypadLayoutHelper.apply(context, this.reArrangeKeypad);
	}

	// 보안키 설정 함수
	public void setSecureKey(byte[] mSecureKey) {
		cipher.setSecureKey(mSecureKey);
	}
	
	// 입력 결과 리스너 설정
	public void setTransKeyListener(ITransKeyActionListener transKeyActionListener) {
		actionListener = transKeyActionListener;
	}

	// 콜백 설정
	public void setTransKeyListenerCallback(ITransKeyCallbackListener transKeyCallbackListener) {
		callbackListener = transKeyCallbackListener;
	}
	
	//에디터컨트롤의 글자변화를 위한 리스너
	public void setTransKeyListenerEx(ITransKeyActionListenerEx transKeyActionListenerEx) {
		actionListenerEx = transKeyActionListenerEx;
	}

	/**
	 * Opens the keypad: checks device status, makes sure a secure key exists, optionally clears
	 * input, sizes and builds the keypad and shows the popup.
	 */
	public void showKeypad(int keypadType, int keypadHeight, View parentView, int offsetX, int animStyle, boolean clear) {

		// 단말 보안 상태 확인
		DeviceStatusChecker deviceStatusChecker = new DeviceStatusChecker(context, config.securityOption);
		int deviceStatus = -1;
		deviceStatus = deviceStatusChecker.check();

		// A negative status cancels with an error message and a toast and shows no keypad.
		if (deviceStatus < 0) {
			Intent rIntent = new Intent();
			rIntent.putExtra("mTK_errorMessage", new StringBuilder().insert(0, LabelDecoder.decode("")).append(deviceStatus).toString());
			actionListener.cancel(rIntent);
			Toast.makeText(context,new StringBuilder().insert(0, LogStrings.decode("")).append(deviceStatus).toString(), Toast.LENGTH_LONG).show();
			return;
		}

		byte[] sk = cipher.getSecureKey();
		if (sk == null || sk.length == 0) {
			cipher.generateSecureKey();
		}

		if (keypadView != null) {
			keypadView.setVisibility(View.VISIBLE);
		}

		if (clear) {
			ClearAllData();
		}

		// Stored so changeOrientation can rebuild the same keypad with the same animation.
		this.keypadType = keypadType;
		this.animStyle = animStyle;

		Display defaultDisplay = ((WindowManager) context.getSystemService(LabelDecoder.decode(""))).getDefaultDisplay();

		int realWidth = defaultDisplay.getWidth();

		int resultSetupManual = maxWidth;
		if(keypadType == 4){
			resultSetupManual = maxHeight;
		}
		
		// E.g. a 1080-pixel screen at density 2.625 is 411 dp; 90 percent is 369, under the 700
		// cap, so about 969 pixels are used, while keypad type 4 is capped at 200 dp.
		if (keypadHeight == 0) {
			int keypadWidth = (int) (Utils.convertPixelsToDp(realWidth, context) * 0.90f);
			if (keypadWidth > resultSetupManual)
				keypadWidth = resultSetupManual;
			keypadHeight = (int) Utils.convertDpToPixel(keypadWidth, context);
		}
		
		this.keypadValue = keypadHeight;
		openKeypadOfType(keypadType, keypadHeight);
			
		resumeCursor();
		refreshInputState();

		if (animStyle >= 1 && animStyle <= 5) {
			quickAction.setAnimStyle(animStyle);
		}

		if (keypadView.isReady()) {
			int resId = resources.getIdentifier(LogStrings.decode(""), LabelDecoder.decode(""), context.getPackageName());
			TextView inputLabelView = (TextView) quickAction.getRootView().findViewById(resId);
			// With hideInputLabel the label text is set but the view is removed from layout.
			if (hideInputLabel) {
				if (inputLabelView != null) {
					inputLabelView.setText(config.inputLabel);
					inputLabelView.setVisibility(View.GONE);
				}
			} else {
				if (inputLabelView != null) {
					inputLabelView.setText(config.inputLabel);				}
			}
			quickAction.show(parentView, offsetX, keypadHeight);
			finished = false;
		} else {
			ClearAllData();
		}
	}
	
	// 16진수 문자열을 바이트 배열로 변환한다.
	public byte[] toByteArray(final String text) {
		final int len = text.length();
		byte ret[] = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			ret[i / 2] = (byte) ((Character.digit(text.charAt(i), 16) << 4) + Character.digit(text.charAt(i + 1), 16));
		}
		return ret;
	}
	

	/**
	 * Builds config and cipher from the Intent extras, clamps settings to valid values, resets the
	 * input and prepares the clear button and sound.
	 */
	private void readIntentSettings(final Intent intent) {

		config = new InputState(intent.getExtras());

		int cryptType = intent.getIntExtra("mTK_cryptType", 0); //$NON-NLS-1$
		// Any crypt type other than 1 falls back to 0, which generates a fresh secure key.
		if (cryptType != 0 && cryptType != 1)
			cryptType = 0;

		String cryptAlgorithm = intent.getStringExtra("mTK_cryptAlgorithm"); //$NON-NLS-1$
		// The cipher algorithm name defaults to SEED.
		if (cryptAlgorithm == null)
			cryptAlgorithm = "SEED"; //$NON-NLS-1$

		cipher = new TransKeyCipher(cryptAlgorithm);
		if (cryptType == 0) {
			cipher.generateSecureKey();
		} else {

			// 보안키 버퍼가 없을 경우 입력받은 보안키를 사용한다.
			if (secureKeyBuffer == null) {
				byte[] inputSecureKey = intent.getByteArrayExtra("mTK_secureKey");
				if (inputSecureKey != null){
					cipher.setSecureKey(inputSecureKey);
				}
				else{
					cipher.generateSecureKey();
				}
			} else {
				byte[] secureKey = null;
				try {
					secureKey = generateKey(secureKeyBuffer);
				} catch (Exception e) {
					Logger2.log(LogStrings.decode(""),e.getStackTrace().toString());
				}
				// If derivation fails, the mTK_secureKey extra is used instead.
				if (secureKey != null) {
					cipher.setSecureKey(secureKey);
				} else {
					// 생성된 보안키가 null 일 경우 입력받은 보안키로 비밀키를 대체한다.
					byte[] inputSecureKey = intent.getByteArrayExtra("mTK_secureKey");
					cipher.setSecureKey(inputSecureKey);
				}
			}
		}

		// 입력받은 변수들을 설정한다.
		int keypadType = intent.getIntExtra("mTK_keypadType", 5); //$NON-NLS-1$
		int keypadLayout = intent.getIntExtra("mTK_inputType", 0); //$NON-NLS-1$
		int dataLength = intent.getIntExtra("mTK_maxLength", 16); //$NON-NLS-1$
		int minimumLength = intent.getIntExtra("mTK_minLength", 0); //$NON-NLS-1$
		String inputLabel = intent.getStringExtra("mTK_label"); //$NON-NLS-1$
		boolean disableSpecial = intent.getBooleanExtra("mTK_disableSymbol", false); //$NON-NLS-1$
		String mTransDisableSpecialmessage 
				= intent.getStringExtra("mTK_disableSymbolMessage");
		boolean disableSpace = intent.getBooleanExtra("mTK_disableSpace", false); //$NON-NLS-1$
		boolean reshuffled = intent.getBooleanExtra("mTK_sequencialkey", false); //$NON-NLS-1$
		boolean onScreenMasking = intent.getBooleanExtra("mTK_showCursor", false); //$NON-NLS-1$

		// 기본값 설정 후 각각 알맞은 값으로 설정한다.
		dataLength = dataLength > 0 ? dataLength : 16;
		minimumLength = minimumLength < 0 ? 0 : minimumLength;

		// Input types outside 0 to 4 fall back to 0.
		keypadLayout = keypadLayout == 0
				|| keypadLayout == 1
				|| keypadLayout == 2
				|| keypadLayout == 3
				|| keypadLayout == 4 ? keypadLayout
				: 0;
		inputLabel = inputLabel == null ? "" : inputLabel; //$NON-NLS-1$
		int buttonEventType = intent.getIntExtra("", 0);	 //$NON-NLS-1$
		// Only 1 is kept; any other value becomes 0 and is stored as securityType.
		buttonEventType = buttonEventType == 1 ? buttonEventType
							: 0;
		
		String setHint = intent.getStringExtra("mTK_setHint");
		int inputHintSize = intent.getIntExtra("mTK_setHintTextSize", 0);
		String mTransMaxLengthmessage = intent.getStringExtra("mTK_maxLengthMessage");
		String mTransMinLengthmessage = intent.getStringExtra("mTK_minLengthMessage");
		
		// Uses a fixed default hint when the Intent gives none.
		setHint = setHint == null ? "\ubcf4\uc548\uc785\ub825\ud544\ub4dc\uc785\ub2c8\ub2e4." : setHint;
		
		int keypadWidth = intent.getIntExtra("mTK_SetKeypadMargin", 0);
		int tkKeyboardMarginTop = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
		int tkKeyborderHighestTopMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
		
		// Compound assignment truncates back to int, e.g. 10 dp at density 2.625 becomes 26
		// pixels.
		keypadWidth *= density;
		tkKeyboardMarginTop *= density;
		tkKeyborderHighestTopMargin *= density;
		
		int tkReductionRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
		
		// Rates outside 30 to 100 become 30: 20 gives 30, the default 40 stays 40, 150 gives 30.
		tkReductionRate = (tkReductionRate < 30 || tkReductionRate > 100) ? 30 : tkReductionRate;
		
		boolean tkUseSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
		int tkEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
		boolean tkUseTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
		boolean tkSpeakPassWord = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
		boolean tkUseShiftKey = intent.getBooleanExtra("mTK_UseShiftOption", false);
		int tkLanguage = intent.getIntExtra("mTK_Language", 0);
		useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);
		hideInputLabel = intent.getBooleanExtra("mTK_popover_inputLabel_hide", false);
		preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
		hideDelay = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);
		sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
		dialogTitle = intent.getStringExtra("mTK_alertdialog_title");
		dummyString = intent.getStringExtra("mTK_use_dummy_string");
		
		rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");
		
		config.keypadType = keypadType;
		config.inputType = keypadLayout;
		config.inputLabel = inputLabel;
		config.currentKeypadType = keypadType;
		config.maxLength = dataLength;
		config.minLength = minimumLength;
		config.securityType = buttonEventType;
		
		config.disableSymbol = disableSpecial;
		config.disableSpace = disableSpace;
		config.sequentialKey = reshuffled;
		
		config.hint = setHint;
		config.hintTextSize = inputHintSize;
		config.maxLengthMessage = mTransMaxLengthmessage;
		config.minLengthMessage = mTransMinLengthmessage;
		config.keypadMargin = keypadWidth;
		config.keypadTopMargin = tkKeyboardMarginTop;
		config.keypadHighestTopMargin = tkKeyborderHighestTopMargin;
		config.reduceRate = tkReductionRate;
		config.showCursor = onScreenMasking;
		
		config.disableSymbolMessage = mTransDisableSpecialmessage;
		config.playSound = tkUseSound;
		config.buttonEventListenerType = tkEventListenerType;
		config.useTalkBack = tkUseTalkBack;
		config.supportSpeakPassword = tkSpeakPassWord;
		config.useShiftOption = tkUseShiftKey;
		config.alertDialogTitle = dialogTitle;
		config.language = tkLanguage;
		config.useClearButton = useClearButton;
		

		// 입력 데이터를 초기화한다.
		ClearAllData();

		// Captured before the hint size may change the field's text size, so key text views use
		// the original size.
		textSize = editText.getTextSize();

		if (config.hintTextSize > 0)
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.hintTextSize);

		if (config.dummyData.length() > 0) {
			int editMode = config.inputType;
			if (editMode == 0 || editMode == 2 
					|| editMode == 3 || editMode == 4) {
				restoreMaskedViews();
			} else {
				addMaskedCharViews();
			}
		}
		
		// clear button 제어
		if (null != clearButton && useClearButton) {
			clearButton.setOnClickListener(this);
		}

		// Without a clear button the button is hidden and the scroll view gets 8 dp side margins.
		if (!useClearButton) {
			if (null != clearButton) {
				clearButton.setVisibility(View.GONE);
			}

			ViewGroup.MarginLayoutParams marginParam = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics() );
			marginParam.setMargins(margin, 0, margin, 0);
		}
        
		//초기화시 숨김처리
		if(keypadView != null){
			keypadView.setVisibility(View.INVISIBLE);
		}

		// init sound
	    if (config.playSound) {
	    	initSound(context);
	    }
	}
}
