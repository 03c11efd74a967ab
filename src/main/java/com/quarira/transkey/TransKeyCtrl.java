/*
 * Runs an encrypted on-screen keypad inside a host Activity and keeps only ciphertext, never the
 * typed characters, while showing masked placeholders in an input strip. One of the init overloads
 * binds the views and calls loadIntentConfig, which builds the TransKeyCipher and the InputState
 * options from Intent extras; init must run before anything else, since almost every method reads
 * options. showKeypad and setKeypadType build the keypad view, which reports presses back through
 * onDrawPopup (popup preview) and onKey (action). handleKeyInput encrypts one 16-byte block per
 * key and appends it to options.cipherData, and appends a random character to options.dummyText.
 * finishWithResult and cancelWithResult pack the ciphertext, its MAC and the key into an Intent
 * for the ITransKeyActionListener.
 */
package com.quarira.transkey;

import app.quavifen.QuaviFenUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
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
import androidx.appcompat.app.AppCompatActivity;

import com.quarira.transkey.crypto.KeyDerivation;
import com.quarira.transkey.crypto.ProviderStrings;
import com.quarira.transkey.hash.HashAlgorithms;
import com.quarira.transkey.pattern.zhanghai.StringDecoder;
import com.quarira.transkey.security.RsaDataEncryptor;
import com.quarira.transkey.support.DeviceStatusChecker;
import com.quarira.transkey.support.Logger2;
import com.quarira.transkey.support.RandomSource;

import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * Serves as the click listener for the clear button and as the action listener the keypad view
 * calls back. The constructor casts the context to Activity, so each instance belongs to one
 * Activity window.
 */
public class TransKeyCtrl implements View.OnClickListener, IKeypadActionListener {

	/**
	 * Drawable name of the mask image shown in place of a real key image, and of the spacer image
	 * used by the line cursor. It is static, so every instance shares it.
	 */
	public static String defaultImageName = "";
	/**
	 * Drawable name used as the cursor background when options.imageCursor is set.
	 */
	public static String lockImageName = "";
	private static final String EMPTY = "";

	/** 키 이미지 리소스 이름의 접두어 */
	public static String[] keyAlphabets = { StringDecoder.decode(""), ProviderStrings.decode(""),
			StringDecoder.decode(""), ProviderStrings.decode(""), StringDecoder.decode("") };

	/**
	 * When the max- or min-length callback modes are on, this listener is told instead of showing
	 * a toast or a dialog.
	 */
	public ITransKeyCallbackListener callbackListener;
	private Drawable backgroundDrawable;
	private LinearLayout.LayoutParams cursorLayoutParams;
	private LinearLayout keyLayout;
	private EditText editText;
	/**
	 * Stays 0 when no click sound resource was found; playKeySound then plays nothing.
	 */
	private int clickSoundId;
	/**
	 * Kept so showKeypad_changeOrientation can rebuild the same keypad after rotation.
	 */
	private int currentKeypadType;
	/**
	 * Created in loadIntentConfig. It encrypts each key block, and its secure key also keys the
	 * MACs placed in the result.
	 */
	private TransKeyCipher cipher;
	private Drawable specialKeyDrawable;
	private HorizontalScrollView scrollView;
	/**
	 * Parsed from the Intent extras and then used as the mutable state of the current entry.
	 * cipherData must always hold inputLength blocks of 16 bytes, and dummyText must hold one
	 * character per entered key.
	 */
	private InputState options;
	/**
	 * Told input(0) after a key is added, input(1) after a delete and input(2) after a clear;
	 * currentIdx moves only when this listener is set.
	 */
	public ITransKeyActionListenerEx keyListenerEx;
	/**
	 * Current keypad view. setKeypadType either shuffles it in place or replaces it with a newly
	 * built one.
	 */
	private KeypadConstants keypad;
	private FrameLayout keypadFrame;
	private Drawable defaultKeyDrawable;
	private float defaultTextSize;
	/**
	 * Optional preview image of the last key. Only the init overloads that take a navigation image
	 * set it.
	 */
	private ImageView naviImageView;
	private Drawable bigKeyDrawable;
	private SoundPool soundPool;
	public ITransKeyActionListener actionListener;

	private final String logTag = getClass().getSimpleName();
	/**
	 * The handler posts hidePopupTask after each key so the popup and the unmasked last key are
	 * hidden after options.hideDelaySeconds.
	 */
	private Handler handler = new Handler();
	private KeyHandler keyHandler = new KeyHandler(this);
	private Runnable hidePopupTask = new HidePopupTask(this);
	/**
	 * Caller-visible counter: it rises on add and clear and falls on backSpace, always paired with
	 * a keyListenerEx call.
	 */
	private int currentIdx = 0;
	/**
	 * Top of the visible window frame, subtracted from the popup's y position. It stays 0 in
	 * full-screen mode.
	 */
	private int statusBarTop = 0;
	private boolean keyEnabledFlag = false;
	private String naviImagePrefix = "";
	/**
	 * Image name of the most recently shown key, reused to pick the matching preview image.
	 */
	private String lastKeyName = "";
	/**
	 * Set by the shuffle key (-1); setKeypadType consumes it and resets it to false.
	 */
	private boolean reArrangeRequested = false;
	private Window window = null;
	private Toast toast = null;
	/**
	 * Holds up to two popup buttons, found again by tag 0 (key background) and tag 1 (enlarged key
	 * image).
	 */
	private RelativeLayout keyButtonContainer = null;
	private ImageButton clearButton = null;
	/**
	 * True while shift is latched (caps-lock style) under autoUnshift.
	 */
	private boolean shiftState = false;
	/** 키 패드 최종 크기 / 키 패드 기본 크기 */
	private float scaleRate = 0f;
	private boolean reArrangeKeypad = true;
	/** true이면 최대 길이 초과 시 토스트 대신 콜백을 호출 */
	private boolean maxTextSizeMode = false;
	/** true이면 최소 길이 미달 시 다이얼로그 대신 콜백을 호출 */
	private boolean minTextSizeMode = false;
	/** 첫번째 커서를 찍어주기 위한 플래그 */
	private boolean firstCursor = true;
	/** 보안 팝업에 의한 스케일값 저장 */
	private float popupScale = 0f;
	/**
	 * All five entries are set together by setAllFlags.
	 */
	private boolean[] enabledFlags = new boolean[5];
	/**
	 * Set from outside through setHeightOnKeypress. A non-zero value stops popups on keypad type
	 * 4.
	 */
	private int heightOnKeypress = 0;
	private int layoutHeight = 0;
	private int actionBarSize = 0;
	private final String placeholder = "";
	private boolean touchEnabled;
	private Context context;
	private Resources resources;
	private float density;

	/**
	 * 생성자
	 * 
	 * @param context
	 *            Activity 컨텍스트
	 * */
	public TransKeyCtrl(Context context) {
		// The context must be an Activity, or the cast on the next line fails. scaledDensity
		// converts the dimension options to pixels and sets text margins.
		this.context = context;
		this.resources = context.getResources();
		this.window = ((Activity) this.context).getWindow();
		this.density = context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Hides every popup button but keeps it as a child, so addAndRemoveKeyButtons can find it
	 * again by tag and reuse it. keyButtonContainer must be non-null.
	 */
	private void hideKeyButtons() {
		int keyButtonCount = keyButtonContainer.getChildCount();
		Logger2.debug(logTag, StringDecoder.decode("") + keyButtonCount);
		for (int i = 0; i < keyButtonCount; i++) {
			View keyButton = keyButtonContainer.getChildAt(i);
			keyButton.setVisibility(View.GONE);
		}
	}

	/** 윈도우의 좌측 인셋을 리턴하는 메서드 */
	private int getWindowLeftInset() {
		// Returns the left edge of the visible display frame, but only when a resource identifier
		// lookup succeeds (id > 0); otherwise it returns 0. The popup's x position is shifted left
		// by this value.
		Rect topRect = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(topRect);
		int resourceId = context.getResources().getIdentifier(
				StringDecoder.decode(""),
				ProviderStrings.decode(""),
				StringDecoder.decode(""));
		if (resourceId > 0) {
			return topRect.left;
		}
		return 0;
	}

	/**
	 * On keypad types other than 4, the keypad image stops taking clicks once inputLength equals
	 * maxLength, and takes them again otherwise. It does nothing before keypad and options exist.
	 */
	private void updateNaviClickable() {
		if (keypad != null && options != null) {
			if (keypad.keyPadType != 4 && options.maxLength == options.inputLength) {
				ImageView v = keypad.getKeypadImageView();
				if (v != null) {
					v.setClickable(false);
				}
			} else {
				ImageView v = keypad.getKeypadImageView();
				if (v != null) {
					v.setClickable(true);
				}
			}
		}
	}

	/**
	 * 인텐트 옵션을 로딩한다
	 * 
	 * @param intent
	 *            사용자가 설정한 인텐트
	 * @return void
	 */
	private void loadIntentConfig(Intent intent) {
		// Sets up the session from the Intent in a fixed order: flags, then the cipher and its
		// key, then the options and their normalisation, then the input views, and finally the
		// hidden keypad and the sound. The cipher is created before options, and clearAllData is
		// called only after options exists, because clearAllData writes into it.
		setAllFlags(true);

		if (keyButtonContainer != null) {
			keyButtonContainer.setBackground(null);
		}

		new Exception().getStackTrace();
		int secureLevel = intent.getIntExtra("", 0);
		String hashAlgo = intent.getStringExtra("");
		if (hashAlgo == null)
			hashAlgo = "";

		// A missing hash algorithm name is replaced before the cipher is built, so TransKeyCipher
		// never receives null.
		cipher = new TransKeyCipher(hashAlgo);

		byte[] pass = intent.getByteArrayExtra("");
		byte[] salt = intent.getByteArrayExtra("");
		int iteration = intent.getIntExtra("", 0);

		// Key selection: a secure level of 0 always uses a new random key. A non-zero level with a
		// password derives the key, falling back to the key extra if derivation threw. A non-zero
		// level without a password uses the key extra, or a random key if that extra is absent.
		if (secureLevel != 0) {
			if (pass != null) {
				byte[] generatedKey = null;
				try {
					// A missing or empty salt selects the one-argument generateKey, which uses an
					// empty salt and 1024 iterations.
					if (salt == null || salt.length == 0) {
						generatedKey = generateKey(pass);
					} else {
						generatedKey = generateKey(pass, salt, iteration);
					}
				} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
					Logger2.debug(ProviderStrings.decode(""), e.getStackTrace().toString());
				} catch (Exception e) {
					Logger2.debug(StringDecoder.decode(""), e.getStackTrace().toString());
				}
				// generatedKey is still null here only when derivation threw one of the exceptions
				// caught above.
				if (generatedKey != null) {
					cipher.setSecureKey(generatedKey);
				} else {
					byte[] secureKey = intent.getByteArrayExtra("");
					cipher.setSecureKey(secureKey);
				}
			} else {
				byte[] secureKey = intent.getByteArrayExtra("");
				if (secureKey != null) {
					cipher.setSecureKey(secureKey);
				} else {
					cipher.generateSecureKey();
				}
			}
		} else {
			cipher.generateSecureKey();
		}

		Bundle bundle = intent.getExtras();
		options = new InputState(bundle);
		maxTextSizeMode = options.useMaxLengthCallback;
		minTextSizeMode = options.useMinLengthCallback;
		// Normalises the options. A maxLength of 0 or less becomes 16, a negative minLength
		// becomes 0, a displayType outside 0..4 becomes 0, and a null default text becomes empty.
		if (options.maxLength <= 0) {
			options.maxLength = 16;
		}
		if (options.minLength < 0) {
			options.minLength = 0;
		}
		int displayType = options.displayType;
		if (displayType != 0 && displayType != 1 && displayType != 2 && displayType != 3
				&& displayType != 4) {
			options.displayType = 0;
		}
		if (options.defaultText == null) {
			options.defaultText = "";
		}
		// Only 1 turns on random padding in the result; any other value becomes 0.
		options.randomPaddingMode = intent.getIntExtra("", 0);
		if (options.randomPaddingMode != 1) {
			options.randomPaddingMode = 0;
		}

		// Converts the dimensions to pixels with scaledDensity, truncating the fraction. For
		// example, 100 with a density of 2.0 becomes 200, and 33 with 1.5 becomes 49.
		options.dimenWidth = (int) (options.dimenWidth * density);
		options.dimenHeight = (int) (options.dimenHeight * density);
		options.dimenMargin = (int) (options.dimenMargin * density);
		// Defaults to 40 when the extra is absent. A value below 30 or above 100 (for example 25
		// or 120) is replaced by 30.
		options.imageReductionRate = intent.getIntExtra("", 40);
		if (options.imageReductionRate < 30 || options.imageReductionRate > 100) {
			/* 범위를 벗어나면 30으로 설정 */
			options.imageReductionRate = 30;
		}

		if (clearButton != null) {
			clearButton.setOnClickListener(this);
		}
		// Without a clear button, the scroll view gets 8dp side margins so the strip does not
		// touch the edges.
		if (options.showClearButton == false) {
			if (clearButton != null) {
				clearButton.setVisibility(View.GONE);
			}
			if (scrollView != null) {
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
				layoutParams.setMargins(px, 0, px, 0);
			}
		}

		// Starts every session with no cipher blocks, no dummy characters and a length of 0.
		this.clearAllData();

		/* 텍스트 사이즈 세팅 */
		if (editText != null) {
			// Stores the edit text's original size in pixels before any override. addDigitView and
			// addDigitViews use it as their base size.
			this.defaultTextSize = editText.getTextSize();
			int width = options.textSize;
			if (width > 0) {
				editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, width);
			}

			/* 힌트 색상 */
			editText.setHintTextColor(Color.GRAY);
			// The edit text never holds the real input; any text already in it is deleted.
			Editable text = editText.getText();
			int count = text.length();
			if (count > 0) {
				text.delete(0, count);
			}
		}

		// If the theme is one of these full-screen styles, measureWindowInsets skips its
		// measuring. getWindowStyle returns 0 on failure, which matches none of them.
		final int style = getWindowStyle();
		/* 전체화면 style 적용 */
		if (style == android.R.style.Theme_Black_NoTitleBar_Fullscreen
				|| style == android.R.style.Theme_NoTitleBar_Fullscreen
				|| style == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
				|| style == android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen
				|| style == android.R.style.Theme_Light_NoTitleBar_Fullscreen) {
			options.fullScreen = true;
		}

		/* 암호화가 되어 넘어온 값이 있는경우 키 배열을 만들어 준다 */
		int cipherDataLen = options.dummyText.length();
		if (cipherDataLen > 0) {
			int keyType = options.displayType;
			if (keyType != 0 && keyType != 2 && keyType != 4 && keyType != 3) {
				addDigitViews();
			} else {
				redrawCipherKeys();
			}
		}

		// The keypad and its frame stay invisible until showKeypad.
		RelativeLayout keypadView = keypad;
		if (keypadView != null) {
			keypadView.setVisibility(View.INVISIBLE);
		}
		if (keypadFrame != null) {
			keypadFrame.setVisibility(View.INVISIBLE);
		}
		// The sound pool is created only here, and only when sound is enabled. playKeySound relies
		// on this.
		if (options.soundEnabled) {
			loadSound(context);
		}
	}

	/**
	 * Slides the keypad up from one full height of its own below its final place over 300 ms.
	 * Touch is enabled inside this branch, and showKeypad also enables it separately.
	 */
	@SuppressLint("NewApi")
	private void animateIn(ViewGroup targetView) {
		if (options.useAnimation && !options.stayVisible) {
			Logger2.debug(logTag, ProviderStrings.decode(""));
			setOnTouchEnable(true);
			AnimationSet set = new AnimationSet(true);
			Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

			anim.setDuration(300);

			set.addAnimation(anim);
			targetView.startAnimation(set);
		}
	}

	/**
	 * Static accessors such as this one let helper classes (views, tasks, key handler) reach
	 * private state and methods.
	 */
	public static void scrollToEndOf(TransKeyCtrl instance) {
		instance.scrollToEnd();
	}

	/**
	 * Display type 1 path: adds one text view per key. The cursor is removed first and added back
	 * at the end so it stays the last child.
	 */
	private void addDigitView(KeypadButton button) {
		if (options.useCursor) {
			removeCursor(keyLayout);
		}
		TextView textView = new DigitTextView(this, context);
		textView.setText("");
		textView.setTextColor(Color.BLACK);

		float textSize = defaultTextSize;
		int imageReductionRate = options.imageReductionRate;

		if (imageReductionRate > 0) {
			// Scales the text size: for example, a default of 48 with a reduction rate of 40 and a
			// scaleRate of 1.0 gives 48 * 60 / 100 * 1.0 * 0.75 = 21.6.
			textSize = (float) (textSize * (100 - imageReductionRate) / 100.0f * scaleRate * 0.75);
		}
		textView.setTextSize(textSize);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = (int) (density * 3);
		params.gravity = Gravity.CENTER;
		textView.setLayoutParams(params);
		keyLayout.addView(textView);

		int id = context.getResources().getIdentifier(
				"",
				ProviderStrings.decode(""),
				context.getPackageName());
		Drawable drawable = context.getResources().getDrawable(id);
		if (naviImageView != null) {
			naviImageView.setImageDrawable(drawable);
			naviImageView.setFocusable(false);
		}

		if (options.useCursor) {
			addCursor(keyLayout, context);
		}
		// Hides the popup, then cancels any pending hide task before posting a new one, so only
		// one task is pending. A hideDelaySeconds of 2 gives a 2000 ms delay. Type 4 never
		// schedules one.
		hideKeyButtons();
		if (!options.disableAutoHide) {
			handler.removeCallbacks(hidePopupTask);
			if (options.displayType != 4) {
				handler.postDelayed(hidePopupTask, options.hideDelaySeconds * 1000);
			}
		}
	}

	/**
	 * Ends the entry successfully. Unless keepOnDone is set, it recycles the keypad frame's
	 * bitmaps and hides the frame (unless stayVisible), clears the preview and hides the clear
	 * button. It then sends done with the result extras; the error extras are added only when
	 * errMsg is non-empty.
	 */
	private void finishWithResult(String errMsg) {
		if (keypad != null) {
			Logger2.debug("",
					ProviderStrings.decode("") + keypad.keyPadType + StringDecoder.decode("") + keypad);
		}

		if (!options.keepOnDone) {
			recycleView(keypadFrame);
			if (!options.stayVisible) {
				keypadFrame.setVisibility(View.GONE);
			}
			if (naviImageView != null) {
				naviImageView.setImageDrawable(null);
			}
			if (clearButton != null && options.clearButtonVisible == true) {
				clearButton.setVisibility(View.INVISIBLE);
			}
		}

		if (actionListener != null) {
			Intent intent = new Intent();
			if (errMsg != null && errMsg.length() > 0) {
				intent.putExtra("", 0);
				intent.putExtra("", errMsg);
			}
			putResultExtras(intent);
			actionListener.done(intent);
		}
	}

	/**
	 * Checks the framework action bar first, then the support action bar if a class can be loaded.
	 * Any exception, such as a failed cast or a missing class, counts as no action bar.
	 */
	private boolean hasActionBar() {
		try {
			if (((Activity) context).getActionBar() != null
					&& ((Activity) context).getActionBar().isShowing()) {
				return true;
			}
		} catch (Exception e) {
		}
		try {
			Class.forName(StringDecoder.decode(""));
			if (((AppCompatActivity) context).getSupportActionBar() != null
					&& ((AppCompatActivity) context).getSupportActionBar().isShowing()) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * True if any direct child of the layout is a CursorView.
	 */
	private boolean hasCursorView(LinearLayout layout) {
		int count = layout.getChildCount();
		for (int i = 0; i < count; ++i) {
			View v = layout.getChildAt(i);
			if (v instanceof CursorView) {
				return true;
			}
		}
		return false;
	}

	/** 현재 컨텍스트의 테마 리소스 ID를 가져오는 메서드 */
	private int getWindowStyle() {
		// Reads the theme resource id through reflection on a Context method. Any failure returns
		// 0.
		try {
			Method method = Context.class
					.getMethod(StringDecoder.decode(""));
			method.setAccessible(true);
			return (Integer) method.invoke(context);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Loads the popup backgrounds for the current style and orientation; it is called on every
	 * setKeypadType. Keypad style 2 uses a different background. In portrait, a non-zero
	 * heightScale stretches the background vertically.
	 */
	private void loadKeyDrawables() {
		String resourceId = context.getPackageName();

		int backgroundImageId = resources.getIdentifier(
				ProviderStrings.decode(""),
				StringDecoder.decode(""), resourceId);
		int tosBackgroundImageId = options.keypadStyle == 2
				? resources.getIdentifier(
						ProviderStrings.decode(""),
						StringDecoder.decode(""), resourceId)
				: backgroundImageId;
		backgroundDrawable = resources.getDrawable(tosBackgroundImageId);
		if (resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
				&& options.heightScale != 0) {
			backgroundDrawable = scaleDrawable(backgroundDrawable);
		}

		int defaultKeyImageId = resources.getIdentifier(
				ProviderStrings.decode(""),
				StringDecoder.decode(""), resourceId);
		defaultKeyDrawable = resources.getDrawable(defaultKeyImageId);

		int zeroKeyImageId = resources.getIdentifier(
				ProviderStrings.decode(""),
				StringDecoder.decode(""), resourceId);

		// getIdentifier returns 0 when a name is not found, so a second name is tried.
		if (zeroKeyImageId == 0) {
			zeroKeyImageId = resources.getIdentifier(
					ProviderStrings.decode(""),
					StringDecoder.decode(""), resourceId);
		}
		// getDrawable throws for an invalid id, so a failure here falls back to another
		// special-key image.
		try {
			specialKeyDrawable = resources.getDrawable(zeroKeyImageId);
		} catch (Exception e) {
			int defaultNavigationImageId = resources.getIdentifier(
					ProviderStrings.decode(""),
					StringDecoder.decode(""), resourceId);
			specialKeyDrawable = resources.getDrawable(defaultNavigationImageId);
		}
		int testImageId = resources.getIdentifier(
				ProviderStrings.decode(""),
				StringDecoder.decode(""), resourceId);
		bigKeyDrawable = resources.getDrawable(testImageId);
	}

	/**
	 * Image display path (types 0, 2, 3, 4): appends the key's image to the strip, updates the
	 * preview and schedules masking. Type 3 shows the mask image straight away instead of the real
	 * key.
	 */
	private void addImageKey(KeypadButton button) {
		updateNaviImages();
		int cellNumber = button.keyCode;
		String navigationImageName = ITranskeyCommon.getKeyImageName(keypad.keyPadType,
				cellNumber);

		lastKeyName = navigationImageName;

		int id = context.getResources().getIdentifier(
				navigationImageName,
				ProviderStrings.decode(""),
				context.getPackageName());
		Drawable keydrawable = context.getResources().getDrawable(id);
		if (options.displayType == 3) {
			int navigationKeyId = context.getResources().getIdentifier(
					defaultImageName,
					StringDecoder.decode(""),
					context.getPackageName());
			keydrawable = context.getResources().getDrawable(navigationKeyId);
		}
		if (options.useCursor) {
			removeCursor(keyLayout);
		}

		ImageView imageView = new KeyImageView(this, context);
		if (editText != null && options.imageReductionRate > 0) {
			if (popupScale == 0) {
				popupScale = scaleRate;
			}
			// Sizes the image from popupScale, which is fixed at the first scaleRate seen. For
			// example, a 60x80 image at a reduction rate of 40 and a scale of 1.0 becomes 36x48.
			// If the edit text is only 40 high, then s = 40 * 0.75 / 48 = 0.625, which gives
			// 22x30.
			int intrinsicWidth = keydrawable.getIntrinsicWidth();
			intrinsicWidth = (int) ((100 - options.imageReductionRate) * intrinsicWidth / 100.0f * popupScale);
			int intrinsicHeight = keydrawable.getIntrinsicHeight();
			intrinsicHeight = (int) ((100 - options.imageReductionRate) * intrinsicHeight / 100.0f * popupScale);

			float editTextHeight = editText.getHeight();
			float scaledHeight = intrinsicHeight;
			if (scaledHeight > editTextHeight) {
				float s = (float) (editTextHeight * 0.75 / intrinsicHeight);
				intrinsicWidth = (int) (intrinsicWidth * s);
				intrinsicHeight = (int) (s * scaledHeight);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					intrinsicWidth, intrinsicHeight);
			imageView.setLayoutParams(params);
		}
		imageView.setImageDrawable(keydrawable);

		if (keyLayout != null) {
			keyLayout.addView(imageView);
		}
		if (naviImageView != null) {
			// The preview resource is the custom prefix followed by the key image name.
			String naviimgresid = naviImagePrefix + navigationImageName;
			int naviimg = context.getResources().getIdentifier(
					naviimgresid,
					ProviderStrings.decode(""),
					context.getPackageName());
			Drawable naviimgdrw = context.getResources().getDrawable(naviimg);
			naviImageView.setImageDrawable(naviimgdrw);
			naviImageView.setFocusable(false);
		}

		// With auto-hide off, updateNaviImages masks the image just added right away (types 2–4).
		// Otherwise the mask is applied later by hidePopupTask.
		if (options.disableAutoHide) {
			updateNaviImages();
		} else {
			handler.removeCallbacks(hidePopupTask);
			int kind = options.displayType;
			if (kind != 4) {
				handler.postDelayed(hidePopupTask, options.hideDelaySeconds * 1000);
			}
		}

		if (options.useCursor) {
			addCursor(keyLayout, context);
		}
	}

	/**
	 * Applies the hint and the clear-button state for the current length. When input is empty, the
	 * hint shows and the clear button is hidden whatever the option. When input is present, the
	 * hint text clears but the content description keeps it. Once the input is full, it returns
	 * before updating clickability.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void updateHint() {
		if (options.inputLength == 0) {
			if (editText != null) {
				editText.setHint(options.hint);
				editText.setContentDescription(options.hint);
			}
			if (clearButton != null && options.clearButtonVisible == true || clearButton != null
					&& options.clearButtonVisible == false) {
				clearButton.setVisibility(View.INVISIBLE);
			}
		} else {
			if (editText != null) {
				editText.setHint("");
				editText.setContentDescription(options.hint);
			}
			if (clearButton != null && options.clearButtonVisible == true) {
				clearButton.setVisibility(View.VISIBLE);
			} else if (clearButton != null && options.clearButtonVisible == false) {
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
		if (options.maxLength <= options.inputLength) {
			return;
		}
		updateNaviClickable();
	}

	/**
	 * Records the visible-frame top as statusBarTop and the theme's action bar size in pixels. In
	 * full-screen mode both keep their previous values.
	 */
	private void measureWindowInsets() {
		if (options.fullScreen) {
			return;
		}
		Rect r = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(r);
		statusBarTop = r.top;

		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize,
				tv, true)) {
			actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data,
					context.getResources().getDisplayMetrics());
		}
	}

	private void showConfirmDialog() {
		// The message defaults to minLength followed by a fixed text, and minLengthMessage
		// overrides it. buttonLabelType 0 or 2 picks a different label, and any other value keeps
		// the default.
		String confirmMessage = options.minLength + ProviderStrings.decode("");
		if (options.minLengthMessage != null && options.minLengthMessage.length() > 0) {
			confirmMessage = options.minLengthMessage;
		}
		String completeTitle = StringDecoder.decode("");
		switch (options.buttonLabelType) {
		case 0:
			completeTitle = StringDecoder.decode("");
			break;
		case 2:
			completeTitle = ProviderStrings.decode("");
			break;
		}
		// With a title, the message goes in the body; without one, the message becomes the title.
		if (options.dialogTitle != null && options.dialogTitle.length() > 0) {
			new AlertDialog.Builder(context).setTitle(options.dialogTitle)
					.setMessage(confirmMessage)
					.setPositiveButton(completeTitle, new ConfirmWithTitleListener(this))
					.show();
		} else {
			new AlertDialog.Builder(context).setTitle(confirmMessage)
					.setPositiveButton(completeTitle, new ConfirmListener(this))
					.show();
		}
	}

	/**
	 * Keeps the newest key visible in the strip.
	 */
	private void scrollToEnd() {
		scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
	}

	/**
	 * Plays only when the ringer mode is normal, so silent and vibrate modes stay quiet. The sound
	 * plays at full volume on both channels, without looping, at normal rate.
	 */
	private void playKeySound() {
		if (!options.soundEnabled) {
			return;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(StringDecoder.decode(""));
		int ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			Logger2.debug(ProviderStrings.decode(""), StringDecoder.decode(""));
			if (clickSoundId != 0) {
				soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
			}
		}
	}

	/**
	 * Rebuilds the image strip from cipherData by decrypting each 16-byte block. The real key
	 * image is looked up for display type 0 and for the last entry; every other entry shows the
	 * mask image.
	 */
	private void redrawCipherKeys() {
		byte[] blockData = new byte[16];
		if (options.inputLength > 0) {
			for (int i = 0; i < options.inputLength; i++) {
				int kind = options.displayType;
				int id;
				// 마지막 입력이거나 가림 이미지를 쓰지 않는 방식이면 실제 키 이미지를 찾는다
				if (kind != 2 && kind != 3 && kind != 4 && kind != 1
						|| i == options.inputLength - 1) {
					// Block i occupies bytes i*16 to i*16+15 of cipherData.
					System.arraycopy(options.cipherData, i * 16, blockData, 0, 16);
					byte[] digitData = cipher.decryptData(blockData, 16);
					// Both header bytes were stored plus one, as set up in handleKeyInput. A block
					// starting {6, 3} gives actionType 5 and keyCode 2, so lowerCaseCodes[2] is
					// used.
					int actionType = digitData[0] - 1;
					int keyCode = digitData[1] - 1;

					int letterCode;
					switch (actionType) {
					case 4:
						letterCode = TransKeyActivity.numberPadCodes[keyCode];
						break;
					case 5:
						letterCode = TransKeyActivity.lowerCaseCodes[keyCode];
						break;
					case 6:
						letterCode = TransKeyActivity.upperCaseCodes[keyCode];
						break;
					case 7:
						letterCode = TransKeyActivity.symbolCodes[keyCode];
						break;
					case 8:
						letterCode = TransKeyActivity.shiftSymbolCodes[keyCode];
						break;
					case 9:
						letterCode = TransKeyActivity.specialCodes[keyCode];
						break;
					default:
						letterCode = 0;
						break;
					}
					int letter = (char) TransKeyCipher.DEC_WORD(letterCode);
					String navigationImageName;
					// Letters index from 'a' or 'A': 'c' gives 2 with the lowercase prefix. Digits
					// use keyCode rather than the character.
					if (Character.isLowerCase((char) letter)) {
						letter -= 97;
						navigationImageName = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0,
								keyAlphabets[0], letter);
					} else if (Character.isUpperCase((char) letter)) {
						letter -= 65;
						navigationImageName = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0,
								keyAlphabets[1], letter);
					} else if (Character.isDigit((char) letter)) {
						navigationImageName = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0,
								keyAlphabets[2], keyCode);
					} else if (Character.isWhitespace((char) letter)) {
						navigationImageName = StringDecoder.decode("");
					} else {
						String prefix;
						// For other symbols, key codes 10..20 use the digit prefix. Codes of 21
						// and above are shifted down by 11 (for example 25 becomes 14) and use the
						// symbol prefix, as do codes below 10.
						if (keyCode >= 10 && keyCode < 21) {
							prefix = keyAlphabets[2];
						} else {
							if (keyCode >= 21) {
								keyCode -= 11;
							}
							prefix = keyAlphabets[3];
						}
						navigationImageName = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0,
								prefix, keyCode);
					}

					lastKeyName = navigationImageName;
					id = context.getResources().getIdentifier(
							navigationImageName,
							ProviderStrings.decode(""),
							context.getPackageName());
				} else {
					id = context.getResources().getIdentifier(
							defaultImageName,
							ProviderStrings.decode(""),
							context.getPackageName());
				}

				Drawable keydrawable = context.getResources().getDrawable(id);
				ImageView imageView = new DigitImageView(this, context);
				if (options.imageReductionRate > 0) {
					int intrinsicWidth = keydrawable.getIntrinsicWidth();
					intrinsicWidth = (int) ((100 - options.imageReductionRate) * intrinsicWidth / 100.0f
							* scaleRate);
					int intrinsicHeight = keydrawable.getIntrinsicHeight();
					intrinsicHeight = (int) ((100 - options.imageReductionRate) * intrinsicHeight
							/ 100.0f * scaleRate);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							intrinsicWidth, intrinsicHeight);
					imageView.setLayoutParams(layoutParams);
				}
				imageView.setImageDrawable(keydrawable);
				keyLayout.addView(imageView);

				// The preview is updated on every pass, so it ends up showing the image for
				// lastKeyName.
				if (naviImageView != null) {
					String imgstr = StringDecoder.decode("")
							+ naviImagePrefix + "" + lastKeyName
							+ ProviderStrings.decode("") + context.getPackageName();
					Logger2.debug(StringDecoder.decode(""), imgstr);
					String naviimgresid = naviImagePrefix + lastKeyName;
					int naviimg = context.getResources().getIdentifier(
							naviimgresid,
							ProviderStrings.decode(""),
							context.getPackageName());
					Drawable naviimgdrw = context.getResources().getDrawable(
							naviimg);
					naviImageView.setImageDrawable(naviimgdrw);
					naviImageView.setFocusable(false);
				}
			}
		}
	}

	/** 화면 표시용 임의의 출력 가능 문자를 만든다 */
	private char randomKeyChar(int val) {
		// nextInt(93) yields 0..92, so the character lies between '!' (33) and '}' (125). The
		// dummy text uses it only to count and display length, not to carry the key.
		return (char) (RandomSource.getInstance().nextInt(93) + 33);
	}

	/** 현재 연속커서 출력을 위한 팝업의 좌표 계산값을 리턴하는 메서드 */
	private int getHeightOnKeypress() {
		// Non-zero after setHeightOnKeypress, which stops popups on keypad type 4.
		return heightOnKeypress;
	}

	public static Context contextOf(TransKeyCtrl instance) {
		return instance.context;
	}

	private Drawable scaleDrawable(Drawable drawable) {
		// Keeps the width and scales the height by heightScale, rounded: 400x300 with 1.2 becomes
		// 400x360. The drawable must be a BitmapDrawable, or the cast fails.
		Bitmap orgBitmap = ((BitmapDrawable) drawable).getBitmap();
		Bitmap resizeBitmap = Bitmap.createScaledBitmap(orgBitmap,
				orgBitmap.getWidth(), Math.round(orgBitmap.getHeight() * options.heightScale), false);
		return new BitmapDrawable(resources, resizeBitmap);
	}

	public static EditText editTextOf(TransKeyCtrl instance) {
		return instance.editText;
	}

	public static LinearLayout keyLayoutOf(TransKeyCtrl instance) {
		return instance.keyLayout;
	}

	public static KeyHandler keyHandlerOf(TransKeyCtrl instance) {
		return instance.keyHandler;
	}

	private String getRandomPadding() {
		return ITranskeyCommon.getRandomString(context);
	}

	private void toggleKeypadType() {
		// Shift key. Type 5 goes to 6 and type 7 goes to 8. Without autoUnshift, a second press
		// goes back. With autoUnshift, a press on the shifted type latches shift (the type stays,
		// shiftState becomes true) and the next press unlatches it. Other types ignore the key.
		int keypadType = keypad.keyPadType;
		switch (keypadType) {
		case 5:
			setKeypadType(6);
			break;
		case 6:
			if (options.autoUnshift) {
				if (!shiftState) {
					shiftState = true;
					options.shifted = true;
					setKeypadType(6);
				} else {
					shiftState = false;
					options.shifted = false;
					setKeypadType(5);
				}
			} else {
				setKeypadType(5);
			}
			break;
		case 7:
			setKeypadType(8);
			break;
		case 8:
			if (options.autoUnshift) {
				if (!shiftState) {
					shiftState = true;
					options.shifted = true;
					setKeypadType(8);
				} else {
					shiftState = false;
					options.shifted = false;
					setKeypadType(7);
				}
			} else {
				setKeypadType(7);
			}
			break;
		}
	}

	/**
	 * Shows keypad type keyPadType, running the device check first; actionListener must be set
	 * because a failed check calls it directly.
	 */
	private void setKeypadType(int keyPadType) {
		/* 키패드가 나와야 할 때마다 단말 입력제한 검사를 호출 */
		DeviceStatusChecker checker = new DeviceStatusChecker(context,
				options.deviceCheckOption);
		int check = checker.check();
		// A negative check result aborts: the entry is cancelled and a toast shows the check code.
		if (check < 0) {
			Intent intent = new Intent();
			intent.putExtra("", StringDecoder.decode("") + check);
			actionListener.cancel(intent);
			cancelWithResult(ProviderStrings.decode("") + check);
			Toast.makeText(
					context,
					StringDecoder.decode("") + check,
					Toast.LENGTH_LONG).show();
			return;
		}

		setOnTouchEnable(true);
		currentKeypadType = keyPadType;
		options.keypadType = keyPadType;
		loadKeyDrawables();

		RelativeLayout keypadView = keypad;
		if (keypadView != null) {
			keypadView.setVisibility(RelativeLayout.INVISIBLE);
		}

		// When a shuffle was requested and switchOnShuffle is off, the existing keypad reorders
		// its keys. Otherwise the old view is recycled and a new one is built, which also picks up
		// a changed keypad type.
		KeypadLayoutHelper.setReArrange(context, reArrangeKeypad);
		if (reArrangeRequested && !options.switchOnShuffle) {
			if (keypad != null) {
				keypad.reArrangeKey();
			}
		} else {
			recycleView(keypad);
			KeypadConstants k = KeypadLayoutHelper.createKeypad(options.keypadStyle,
					context, options, reArrangeRequested, null);
			keypad = k;
			keypad.keyPadType = keyPadType;
			keypad.setKeypadActionListener(this);
		}
		// Every later size calculation in this class uses this scale.
		scaleRate = keypad.getScaleRate();
		this.keypadFrame.removeAllViews();
		this.keypadFrame.addView(keypad);
		// Cleared here so one shuffle request affects only one rebuild.
		reArrangeRequested = false;
		keypad.setVisibility(RelativeLayout.VISIBLE);

		Logger2.debug("",
				ProviderStrings.decode("") + keyPadType
						+ StringDecoder.decode("")
						+ keypad);
	}

	/**
	 * Places the two popup buttons over the pressed key. Tag 0 is the key-shaped background and
	 * tag 1 is the enlarged key image. Keypad type 4 uses only the tag-0 button, sized to the
	 * key's visible bounds. Existing buttons are reused, and new ones are added only on first use.
	 */
	private void addAndRemoveKeyButtons(int keydrawableId, KeypadButton button) {
		if (getHeightOnKeypress() != 0 && keypad.keyPadType == 4) {
			return;
		}
		int[] locationOnScreen = new int[2];
		button.getLocationOnScreen(locationOnScreen);
		int rawX = locationOnScreen[0];

		Rect bounds = new Rect();
		button.getGlobalVisibleRect(bounds);
		int rawY = bounds.top;

		int type = button.keyKind;

		Drawable drawable;

		// Picks the background drawable by keypad and key kind: type 4 always uses the keypad
		// background; otherwise kind 0 uses the default key, kind 10 the big key, and any other
		// kind the special key.
		if (keypad.keyPadType == 4) {
			drawable = backgroundDrawable;
		} else {
			switch (type) {
			case 0:
				drawable = defaultKeyDrawable;
				break;
			case 10:
				drawable = bigKeyDrawable;
				break;
			default:
				drawable = specialKeyDrawable;
				break;
			}
		}
		int keyButtonCount = keyButtonContainer.getChildCount();

		Button firstBtn = null;
		Button btn;
		if (keyButtonCount > 0) {
			for (int i = 0; i < keyButtonCount; i++) {
				View view = keyButtonContainer.getChildAt(i);
				Object tag = view.getTag();
				if (tag != null && (Integer) tag == 0) {
					firstBtn = (Button) view;
					firstBtn.setVisibility(View.VISIBLE);
				}
			}
		}
		if (firstBtn == null) {
			firstBtn = new Button(context);
			firstBtn.setTag(0);
		}
		btn = firstBtn;

		// 버튼 이미지가 없는 경우 스킵
		if (drawable == null) {
			return;
		}
		btn.setBackgroundDrawable(drawable);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();

		width = (int) (keypad.getScaleRate() * width);
		height = (int) (keypad.getScaleRate() * height);

		if (keypad.keyPadType == 4) {
			int xMarginLeft = button.offsetX;
			int yMarginLeft = rawY - statusBarTop;

			params.width = bounds.width();
			params.height = bounds.height();
			params.setMargins(xMarginLeft, yMarginLeft, 0, 0);
			// The child count was taken before any button was added, so 0 means the button is new
			// and must be added; otherwise only its layout changes.
			if (keyButtonCount == 0) {
				keyButtonContainer.addView(btn, params);
				return;
			}
			btn.setLayoutParams(params);
			return;
		}

		/* 버튼의 위치를 보정한다 */
		int yMarginLeft = (int) (rawY - (height * 0.7 + statusBarTop));

		// Centres wider popups on the key: a width of 150 over a 100-wide key shifts special kinds
		// left by 25 and kind 10 by the full 50. Kind 0 stays at rawX.
		int btnOffset = width - button.keyWidth;
		int xMarginLeft = type != 0 ? rawX - (type != 10 ? btnOffset / 2 : btnOffset) : rawX;
		SharedHelpers.logAppended(new StringBuilder().insert(0, StringDecoder.decode("")), getWindowLeftInset(), logTag);
		xMarginLeft -= getWindowLeftInset();

		params.width = width;
		params.height = height;
		params.setMargins(xMarginLeft, yMarginLeft, 0, 0);

		if (keyButtonCount == 0) {
			keyButtonContainer.addView(btn, params);
		} else {
			btn.setLayoutParams(params);
		}

		Button secondBtn = null;
		// Counted again after the first button may have been added. A count of 1 below means only
		// the tag-0 button exists, so the tag-1 button is added.
		keyButtonCount = keyButtonContainer.getChildCount();
		if (keyButtonCount > 0) {
			for (int i = 0; i < keyButtonCount; i++) {
				View view = keyButtonContainer.getChildAt(i);
				Object tagObj = view.getTag();
				if (tagObj != null && (Integer) tagObj == 1) {
					secondBtn = (Button) view;
					secondBtn.setVisibility(View.VISIBLE);
				}
			}
		}

		if (secondBtn == null) {
			secondBtn = new Button(context);
			secondBtn.setTag(1);
		}
		btn = secondBtn;

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		Drawable drawable1 = resources.getDrawable(keydrawableId);

		btn.setBackgroundDrawable(drawable1);
		int popupButtonWidth = (int) (drawable1.getIntrinsicWidth() * 1.0);
		int popupButtonHeight = (int) (drawable1.getIntrinsicHeight() * 1.0);

		popupButtonWidth = (int) (keypad.getScaleRate() * popupButtonWidth);
		popupButtonHeight = (int) (keypad.getScaleRate() * popupButtonHeight);

		params1.width = popupButtonWidth;
		params1.height = popupButtonHeight;

		int orientation = context.getResources().getConfiguration().orientation;

		// Orientation 2 is landscape, which uses a factor of 1.1 rather than 1.5. With a width of
		// 150 and a popup width of 110, the image sits (40 / 2) * 1.5 = 30 below the background's
		// top.
		double orientCr = orientation == 2 ? 1.1 : 1.5;
		int xOffset;
		if (drawable != defaultKeyDrawable && drawable != bigKeyDrawable) {
			xOffset = width - popupButtonWidth;
		} else {
			xOffset = (int) (width * 1.0 - popupButtonWidth);
		}
		params1.setMargins(xMarginLeft + xOffset / 2,
				yMarginLeft + (int) ((width - popupButtonWidth) / 2 * orientCr), 0, 0);
		if (keyButtonCount == 1) {
			keyButtonContainer.addView(btn, params1);
			return;
		}
		btn.setLayoutParams(params1);
	}

	private void loadSound(Context soundContext) {
		// The pool allows up to 5 simultaneous streams. A resource id of 0 leaves clickSoundId at
		// 0, so no sound plays.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		int resId = context.getResources().getIdentifier(
				ProviderStrings.decode(""),
				StringDecoder.decode(""),
				soundContext.getPackageName());
		if (resId != 0) {
			clickSoundId = soundPool.load(soundContext, resId, 1);
		}
	}

	/** 결과 인텐트에 암호화 데이터를 담는다 */
	private void putResultExtras(Intent intent) {
		// With input present, it adds the hex cipher data, the MAC plus hex form, and an
		// RSA-encrypted copy when encryptionKey is non-empty. It then adds a form padded up to
		// maxLength with its own MAC, plus the dummy text, key, length and combined key-and-data
		// string. Without input, it adds empty values, the key and a length of 0.
		if (options.dummyText.length() > 0) {
			String encryptedKey = TransKeyCipher.asHexString(options.cipherData);
			intent.putExtra("", encryptedKey);
			byte[] hashKey = cipher.getSecureKey();
			String checksum = SharedHelpers.keypadMac(encryptedKey, hashKey, 16);
			String cipherDataEx = checksum + encryptedKey;
			intent.putExtra("", cipherDataEx);
			String encryptionKey = options.encryptionKey;
			if (encryptionKey != null && !encryptionKey.equals("")) {
				intent.putExtra("", RsaDataEncryptor.encrypt(options.encryptionKey, cipherDataEx, hashKey));
			}
			int cipherKeyCount = options.inputLength;
			// Adds maxLength - inputLength padding blocks: a length of 6 against 16 adds 10
			// encrypted blocks. Input that is already full, or empty, gets none.
			if (cipherKeyCount > 0 && cipherKeyCount < options.maxLength) {
				int count = options.maxLength - cipherKeyCount;
				for (int i = 0; i < count; i++) {
					byte[] paddingBlock = new byte[16];
					// Padding blocks have zero in both header bytes. The other 14 bytes are random
					// when randomFill is set and zero otherwise.
					paddingBlock[0] = (byte) 0;
					paddingBlock[1] = (byte) 0;
					if (options.randomFill) {
						RandomSource sr = RandomSource.getInstance();
						byte[] padding = new byte[14];
						sr.nextBytes(padding);
						System.arraycopy(padding, 0, paddingBlock, 2, 14);
					} else {
						System.arraycopy(new byte[14], 0, paddingBlock, 2, 14);
					}
					String encryptedPaddingStr = Utils.byteArrayToHex(cipher.encryptData(paddingBlock, 16));
					StringBuilder builder = QuaviFenUtils.newInsertedBuilder(0, encryptedKey);
					encryptedKey = builder.append(encryptedPaddingStr).toString();
				}
			}
			// The MAC is taken over the padded hex string, so it differs from the unpadded
			// checksum above.
			String paddedChecksum = SharedHelpers.keypadMac(encryptedKey, hashKey, 16);
			intent.putExtra("", paddedChecksum + encryptedKey);
			intent.putExtra("", options.dummyText);
			intent.putExtra("", cipher.getSecureKey());
			intent.putExtra("", options.inputLength);
			intent.putExtra("",
					ProviderStrings.decode("")
							+ TransKeyCipher.asHexString(cipher.getSecureKey())
							+ TransKeyCipher.asHexString(options.cipherData));
			// With random padding mode on, a random string and its MAC-prefixed form are also
			// returned.
			if (options.randomPaddingMode == 1) {
				String randomPadding = getRandomPadding();
				String randomPaddingEx = QuaviFenUtils.insertThenAppend(0, SharedHelpers.keypadMac(randomPadding, hashKey, 16),
						randomPadding);
				intent.putExtra("", randomPadding);
				intent.putExtra("", randomPaddingEx);
			}
		} else {
			intent.putExtra("", "");
			intent.putExtra("", cipher.getSecureKey());
			intent.putExtra("", "");
			intent.putExtra("", 0);
			intent.putExtra("", "");
			intent.putExtra("", "");
			if (options.randomPaddingMode == 1) {
				byte[] hashKey = cipher.getSecureKey();
				String randomPadding = getRandomPadding();
				String randomPaddingEx = QuaviFenUtils.insertThenAppend(0, SharedHelpers.keypadMac(randomPadding, hashKey, 16),
						randomPadding);
				intent.putExtra("", randomPadding);
				intent.putExtra("", randomPaddingEx);
			}
		}
	}

	private void recycleView(View transkeyView) {
		// Recursively recycles the view's images and then requests garbage collection.
		RecycleUtils.recursiveRecycle(transkeyView);
		System.gc();
	}

	/**
	 * Slides the keypad down by its own height over 300 ms. Touch is disabled even when no
	 * animation runs.
	 */
	@SuppressLint("NewApi")
	private void animateOut(ViewGroup targetView) {
		Logger2.debug(logTag, StringDecoder.decode(""));
		setOnTouchEnable(false);
		if (options.useAnimation && !options.stayVisible) {
			AnimationSet set = new AnimationSet(true);
			Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					1.0f);

			anim.setDuration(300);

			set.addAnimation(anim);
			targetView.startAnimation(set);
		}
	}

	/** 입력폼 뒤에 커서를 붙인다. 입력창 높이가 아직 0이면 나중에 다시 시도한다 */
	private void addCursor(LinearLayout layout, Context context) {
		// Without an edit text no cursor is drawn.
		if (editText == null) {
			return;
		}
		float editTextHeight = editText.getHeight();
		// A height of 0 means the edit text has not been laid out yet; CursorRetryThread is
		// started to try again.
		if (editTextHeight == 0.0F) {
			new CursorRetryThread(this).start();
			return;
		}
		CursorView cursorView = new CursorView(context);
		ImageView imageView = new ImageView(context);
		// The image cursor's wrap-content layout params are created only for the first cursor and
		// reused after that.
		if (firstCursor && options.imageCursor) {
			cursorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		} else if (!options.imageCursor) {
			cursorLayoutParams = new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		cursorView.setLayoutParams(cursorLayoutParams);
		if (options.imageCursor) {
			cursorView.drawableCursor = true;
			int id = context.getResources().getIdentifier(lockImageName, ProviderStrings.decode(""),
					context.getPackageName());
			Drawable drawable = context.getResources().getDrawable(id);
			cursorView.setBackgroundDrawable(drawable);
			if (options.imageReductionRate > 0) {
				int intrinsicHeight = drawable.getIntrinsicHeight();
				// Cursor height example: an 80-high image at a reduction rate of 40 and a scale of
				// 1.0 gives 48. With an edit text 60 high, 48 is above 40, so the height becomes
				// (60 * 0.65 / 48) * 48 = 39.
				int cursorHeight = (int) ((100 - options.imageReductionRate) * intrinsicHeight / 100.0f * scaleRate);
				float scaledHeight = cursorHeight;
				if (scaledHeight > editTextHeight - 20.0F) {
					double d = editTextHeight;
					if (d != 0.0) {
						cursorHeight = (int) ((float) (d * 0.65 / cursorHeight) * scaledHeight);
					}
				}
				layoutHeight = layout.getHeight();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2,
						cursorHeight == 0 ? layoutHeight : cursorHeight);
				params.gravity = Gravity.CENTER;
				cursorView.setLayoutParams(params);
			}
		} else {
			// The line cursor is 2 pixels wide and is followed by an invisible mask image of the
			// same size. removeCursor removes that image together with the cursor.
			cursorView.drawableCursor = false;
			int id = this.context.getResources().getIdentifier(defaultImageName, StringDecoder.decode(""),
					this.context.getPackageName());
			Drawable drawable = this.context.getResources().getDrawable(id);
			imageView.setImageDrawable(drawable);
			if (options.imageReductionRate > 0) {
				int intrinsicHeight = drawable.getIntrinsicHeight();
				int cursorHeight = (int) ((100 - options.imageReductionRate) * intrinsicHeight / 100.0f * scaleRate);
				float scaledHeight = cursorHeight;
				if (scaledHeight > editTextHeight - 20.0F) {
					double d = editTextHeight;
					if (d != 0.0) {
						cursorHeight = (int) ((float) (d * 0.65 / cursorHeight) * scaledHeight);
					}
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2, cursorHeight);
				params.gravity = Gravity.CENTER;
				cursorView.setLayoutParams(params);
				imageView.setLayoutParams(params);
			}
			imageView.setVisibility(View.INVISIBLE);
		}
		layout.addView(cursorView);
		if (!options.imageCursor) {
			layout.addView(imageView);
		}
		firstCursor = false;
	}

	public static void updateNaviImagesOf(TransKeyCtrl instance) {
		instance.updateNaviImages();
	}

	public static void addCursorOf(TransKeyCtrl instance, LinearLayout layout, Context context) {
		instance.addCursor(layout, context);
	}

	/**
	 * Logs only when sound is disabled.
	 */
	private void logSoundState(KeypadButton button) {
		if (!options.soundEnabled) {
			Logger2.debug(ProviderStrings.decode(""), StringDecoder.decode(""));
		}
	}

	/**
	 * Aborts the entry. Unlike finishWithResult it ignores keepOnDone: the popups are always
	 * hidden, the frame recycled and, unless stayVisible, hidden. The listener's cancel still
	 * receives the current result extras.
	 */
	private void cancelWithResult(String errMsg) {
		if (keypad != null) {
			Logger2.debug("",
					StringDecoder.decode("") + keypad.keyPadType + ProviderStrings.decode("") + keypad);
		}

		hideKeyButtons();

		recycleView(keypadFrame);
		if (!options.stayVisible) {
			keypadFrame.setVisibility(View.GONE);
		}
		if (naviImageView != null) {
			naviImageView.setImageDrawable(null);
		}
		if (clearButton != null && options.clearButtonVisible == true) {
			clearButton.setVisibility(View.INVISIBLE);
		}
		if (actionListener != null) {
			Intent intent = new Intent();
			if (errMsg != null && errMsg.length() > 0) {
				intent.putExtra("", 0);
				intent.putExtra("", errMsg);
			}
			putResultExtras(intent);
			actionListener.cancel(intent);
		}
	}

	/**
	 * Sets all five entries of enabledFlags to the same value.
	 */
	private void setAllFlags(boolean flag) {
		for (int i = 0; i < 5; ++i) {
			enabledFlags[i] = flag;
		}
	}

	private boolean isEnabled() {
		return touchEnabled;
	}

	/**
	 * True only when the one-character string parses as a double.
	 */
	private boolean isDigitChar(char expr) {
		try {
			Double.parseDouble(Character.toString(expr));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Removes the first CursorView and the view right after it (the spacer image from addCursor),
	 * clearing that image. Returns true when a cursor was found, which tells callers whether to
	 * add one back.
	 */
	private boolean removeCursor(LinearLayout layout) {
		if (layout == null) {
			return false;
		}
		int childs = layout.getChildCount();
		for (int i = 0; i < childs; i++) {
			View view = layout.getChildAt(i);
			// getChildAt returns null past the last child, so a cursor at the end removes only
			// itself.
			View view2 = layout.getChildAt(i + 1);

			if (view instanceof CursorView) {
				layout.removeView(view);
				Logger2.debug(StringDecoder.decode(""), ProviderStrings.decode(""));
				if (view2 != null) {
					layout.removeView(view2);
					((ImageView) view2).setImageDrawable(null);
					Logger2.debug(StringDecoder.decode(""), ProviderStrings.decode(""));
				}
				return true;
			}
		}
		return false;
	}

	public static boolean removeCursorOf(TransKeyCtrl instance, LinearLayout layout) {
		return instance.removeCursor(layout);
	}

	/**
	 * Key codes of 0 and above, and -4 (space), are entered. Other negative codes change nothing
	 * and return true. It returns false when the input is full or encryption failed, so onKey then
	 * skips the keyListenerEx notification.
	 */
	private boolean handleKeyInput(KeypadButton button) {
		Logger2.debug(logTag, ProviderStrings.decode(""));
		int keyNumber = button.keyCode;
		if (keyNumber >= 0 || keyNumber == -4) {
			// When full, a non-empty maxLengthMessage is shown as a toast, or sent to
			// callbackListener in callback mode. A keypad height of 600 places the toast 60 above
			// centre.
			if (options.maxLength <= options.inputLength) {
				String naviMax = options.maxLengthMessage;
				if (naviMax == null) {
					return false;
				}
				if (naviMax.length() == 0) {
					return false;
				}
				if (maxTextSizeMode == false) {
					if (toast != null) {
						toast.setText(options.maxLengthMessage);
					} else {
						toast = Toast.makeText(context, options.maxLengthMessage,
								Toast.LENGTH_LONG);
					}
					int resource_y = 0;
					int defal_y = resource_y - this.keypad.layoutInfo.keypadHeight / 10;
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, defal_y);
					toast.show();
				} else {
					if (callbackListener != null) {
						callbackListener.maxTextSizeCallback();
					}
				}
				hideKeyButtons();
				return false;
			}

			/* [0]: 키패드 종류 + 1, [1]: 키 번호 + 1, 나머지: 패딩 */
			byte[] inputBlock = new byte[16];
			inputBlock[0] = (byte) (keypad.keyPadType + 1);
			inputBlock[1] = (byte) (keyNumber + 1);

			if (options.randomFill) {
				RandomSource sr = RandomSource.getInstance();
				byte[] padding = new byte[14];
				sr.nextBytes(padding);

				System.arraycopy(padding, 0, inputBlock, 2, 14);
			}
			// Space always encodes as the fixed header {6, 37}, whatever keypad is showing.
			if (button.keyCode == -4) {
				inputBlock[0] = 6;
				inputBlock[1] = 37;
			}
			try {
				byte[] cipherBlock = cipher.encryptData(inputBlock, 16);
				int cipherKeyCount = options.inputLength;
				// Grows the array by one block: with 2 keys, the 32 existing bytes are copied into
				// a 48-byte array and the new block goes at offset 32.
				if (cipherKeyCount > 0) {
					byte[] ciperKey = new byte[(cipherKeyCount + 1) * 16];
					byte[] originCipherData = options.cipherData;
					System.arraycopy(originCipherData, 0, ciperKey, 0,
							originCipherData.length);
					System.arraycopy(cipherBlock, 0, ciperKey,
							options.cipherData.length, cipherBlock.length);
					options.cipherData = ciperKey;
				} else {
					options.cipherData = cipherBlock;
				}
				// inputLength rises only after the block is stored, which keeps the length and
				// cipherData in step.
				options.inputLength++;
			} catch (Exception e) {
				finishWithResult(e.getMessage());
				Logger2.debug(StringDecoder.decode(""), e.getStackTrace().toString());
				return false;
			}
			// The display character is random, so dummyText reveals only the length.
			char currentKey = randomKeyChar(button.keyCode);
			options.dummyText = options.dummyText + currentKey;

			int kind = options.displayType;
			if (kind != 0 && kind != 2 && kind != 4 && kind != 3) {
				addDigitView(button);
			} else {
				addImageKey(button);
			}
			// One-shot shift: after a key on shifted type 6 or 8 without latched shift, the keypad
			// returns to 5 or 7.
			if (options.autoUnshift && !shiftState) {
				int keyPadType = keypad.keyPadType;
				if (keyPadType == 6) {
					setKeypadType(5);
				} else if (keyPadType == 8) {
					setKeypadType(7);
				} else {
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * For display types 2–4, replaces the last strip image (the real key) with the mask image. The
	 * cursor is taken out first and put back only if it was there. Popups are hidden for every
	 * type.
	 */
	private void updateNaviImages() {
		int kind = options.displayType;
		if (kind == 2 || kind == 3 || kind == 4) {
			boolean isCursorViewRemoved = false;
			if (options.useCursor) {
				isCursorViewRemoved = removeCursor(keyLayout);
			}

			int childs = keyLayout != null ? keyLayout.getChildCount() : 0;

			if (childs > 0) {
				// Type 4 inserts at index childs - 1, which after the removal is the end of the
				// strip.
				if (options.displayType != 4 || childs >= 1) {
					keyLayout.removeViewAt(childs - 1);
				}
				int id = context.getResources().getIdentifier(
						defaultImageName, ProviderStrings.decode(""),
						context.getPackageName());
				Drawable keydrawable = context.getResources().getDrawable(id);
				ImageView imageView = new CursorImageView(this, context);
				// popupScale is fixed at the first scaleRate seen, so the masks match the sizes
				// used by addImageKey.
				if (popupScale == 0) {
					popupScale = scaleRate;
				}
				if (options.imageReductionRate > 0) {
					int intrinsicWidth = keydrawable.getIntrinsicWidth();
					intrinsicWidth = (int) ((100 - options.imageReductionRate) * intrinsicWidth / 100.0f
							* popupScale);
					int intrinsicHeight = keydrawable.getIntrinsicHeight();
					intrinsicHeight = (int) ((100 - options.imageReductionRate) * intrinsicHeight
							/ 100.0f * popupScale);

					float editTextHeight = editText.getHeight();
					float scaledHeight = intrinsicHeight;
					if (scaledHeight > editTextHeight) {
						float s = (float) (editTextHeight * 0.75 / intrinsicHeight);
						intrinsicWidth = (int) (intrinsicWidth * s);
						intrinsicHeight = (int) (s * scaledHeight);
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							intrinsicWidth, intrinsicHeight);
					imageView.setLayoutParams(params);
				}
				imageView.setImageDrawable(keydrawable);
				if (options.displayType == 4) {
					if (childs >= 1) {
						keyLayout.addView(imageView, childs - 1);
					}
				} else {
					keyLayout.addView(imageView);
				}

				if (options.useCursor && isCursorViewRemoved) {
					addCursor(keyLayout, context);
				}
			}
		}
		hideKeyButtons();
	}

	/**
	 * Removes the last strip view, keeping the cursor last, then drops the last cipher block.
	 * Types 1 and 4 take the first branch, which expects keyLayout to be non-null.
	 */
	private void deleteLastKey() {
		int keyStyle = options.displayType;
		if (keyStyle != 0 && keyStyle != 2 && keyStyle != 3) {
			handler.removeCallbacks(hidePopupTask);
			if (options.useCursor) {
				removeCursor(keyLayout);
			}
			int childs = keyLayout.getChildCount();
			if (childs > 0) {
				keyLayout.removeViewAt(childs - 1);
				if (options.useCursor) {
					addCursor(keyLayout, context);
				}
				scrollToEnd();
			} else if (childs == 0 && options.useCursor) {
				addCursor(keyLayout, context);
			}
			System.gc();
		} else {
			handler.removeCallbacks(hidePopupTask);
			if (options.useCursor) {
				removeCursor(keyLayout);
			}
			int childs = 0;
			if (keyLayout != null) {
				childs = keyLayout.getChildCount();
			}
			if (childs > 0) {
				keyLayout.removeViewAt(childs - 1);
				if (options.useCursor) {
					addCursor(keyLayout, context);
				}
				scrollToEnd();
			} else if (childs == 0 && options.useCursor) {
				addCursor(keyLayout, context);
			}
		}

		// Data shrinks only when dummyText is non-empty, so a delete on empty input changes only
		// the views. A length of 3 keeps the first 32 bytes, and a length of 1 clears cipherData
		// to null.
		if (options.dummyText.length() > 0) {
			try {
				if (options.inputLength > 1) {
					byte[] cipherData = new byte[(options.inputLength - 1) * 16];
					System.arraycopy(options.cipherData, 0, cipherData, 0,
							(options.inputLength - 1) * 16);
					options.cipherData = cipherData;
					options.inputLength--;
				} else {
					options.cipherData = null;
					options.inputLength = 0;
				}
			} catch (Exception e) {
				finishWithResult(e.getMessage());
				Logger2.debug(ProviderStrings.decode(""), e.getStackTrace().toString());
				return;
			}
			options.dummyText = SharedHelpers.cut(options.dummyText, 1, 0);
		}

		if (naviImageView != null) {
			naviImageView.setImageDrawable(null);
		}
	}

	/**
	 * Adds one text view per dummy character, then a single cursor at the end.
	 */
	private void addDigitViews() {
		if (options.dummyText.length() > 0) {
			for (int i = 0; i < options.dummyText.length(); i++) {
				TextView textView = new CipherTextView(this, context);
				textView.setText("");
				textView.setTextColor(Color.BLACK);

				float textSize = defaultTextSize;
				int imageReductionRate = options.imageReductionRate;

				if (imageReductionRate > 0) {
					textSize = (float) (textSize
							* (100 - imageReductionRate) / 100.0f * scaleRate * 0.75);
				}
				textView.setTextSize(textSize);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.rightMargin = (int) (density * 3);
				params.gravity = Gravity.CENTER;
				textView.setLayoutParams(params);
				keyLayout.addView(textView);

				int id = context.getResources().getIdentifier(
						"",
						ProviderStrings.decode(""),
						context.getPackageName());
				Drawable drawable = context.getResources().getDrawable(id);
				if (naviImageView != null) {
					naviImageView.setImageDrawable(drawable);
					naviImageView.setFocusable(false);
				}
			}

			if (options.useCursor) {
				addCursor(keyLayout, context);
			}
		}
	}

	@Deprecated
	public void BackSpace() {
		backSpace();
	}

	@Deprecated
	public void ClearAllData() {
		// Same as clearAllData but expects keyLayout to be non-null.
		if (keyLayout.getChildCount() > 0) {
			keyLayout.removeAllViews();
			recycleView(keyLayout);
		}
		options.cipherData = null;
		options.inputLength = 0;
		options.dummyText = "";
		updateHint();
	}

	@Deprecated
	public void FinishTransKey(boolean complete) {
		finishTransKey(complete);
	}

	/**
	 * Deletes like the delete key but also lowers currentIdx, and only when keyListenerEx is set.
	 */
	public void backSpace() {
		deleteLastKey();
		if (keyListenerEx != null) {
			currentIdx--;
			keyListenerEx.input(1);
		}
	}

	public void cancel() {
		// Does nothing while the keypad is not shown.
		if (!isShown()) {
			return;
		}
		if (options.useCursor) {
			removeCursor(keyLayout);
		}
		cancelWithResult(null);
	}

	public void clearAllData() {
		// Resets cipherData, inputLength and dummyText together so they stay consistent. options
		// must already exist.
		if (keyLayout != null && keyLayout.getChildCount() > 0) {
			keyLayout.removeAllViews();
			recycleView(keyLayout);
		}
		options.cipherData = null;
		options.inputLength = 0;
		options.dummyText = "";
		updateHint();
	}

	public void clearKeypad() {
		recycleView(keypad);
	}

	public void done() {
		// Below a positive minLength, the entry stays open and a dialog or callback is shown.
		// Otherwise the cursor is removed and the entry finishes.
		if (options.minLength > 0 && options.inputLength < options.minLength) {
			if (minTextSizeMode == false) {
				showConfirmDialog();
			} else {
				if (callbackListener != null) {
					callbackListener.minTextSizeCallback();
				}
			}
		} else {
			if (options.useCursor) {
				removeCursor(keyLayout);
			}
			finishWithResult(null);
		}
	}

	public void finishTransKey(boolean isComplete) {
		// Resets the latched shift and cursor before ending, then turns shuffling back on for the
		// next keypad.
		shiftState = false;
		if (options.useCursor) {
			removeCursor(keyLayout);
		}
		updateHint();
		if (isComplete) {
			finishWithResult(null);
		} else {
			cancelWithResult(null);
		}

		KeypadLayoutHelper.setReArrange(context, true);
	}

	public byte[] generateKey(byte[] pass) throws GeneralSecurityException {
		// Derives a 16-byte key with the default hash, an empty salt and 1024 iterations.
		return KeyDerivation.derive(HashAlgorithms.getDefault(),
				pass, new byte[] {}, 1024, 16);
	}

	public byte[] generateKey(byte[] pass, byte[] salt, int iteration)
			throws GeneralSecurityException {
		return KeyDerivation.derive(HashAlgorithms.getDefault(),
				pass, salt, iteration, 16);
	}

	public String getCipherData() {
		// Returns null when nothing has been entered.
		if (options.dummyText.length() > 0) {
			return TransKeyCipher.asHexString(options.cipherData);
		} else {
			return null;
		}
	}

	public String getCipherDataEx() {
		// Returns the MAC of the hex data followed by the hex data itself, or null without input.
		StringBuffer sb = null;
		if (options.dummyText.length() > 0) {
			String encryptedKey = TransKeyCipher.asHexString(options.cipherData);
			String checksum = SharedHelpers.keypadMac(encryptedKey, cipher.getSecureKey(), 16);

			sb = new StringBuffer();
			sb.append(checksum);
			sb.append(encryptedKey);
		}
		if (sb != null) {
			return sb.toString();
		} else {
			return null;
		}
	}

	/**
	 * Unlike putResultExtras, this always uses random padding. The digest is taken over the
	 * lowercase padded hex with the secure key, and an empty string is returned without input.
	 */
	public String getCipherDataExWithPadding() {
		StringBuffer sbPadding = new StringBuffer();
		if (options.dummyText.length() > 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(TransKeyCipher.asHexString(options.cipherData));

			byte[] hashKey = cipher.getSecureKey();

			if (options.inputLength > 0 && options.inputLength < options.maxLength) {
				int count = options.maxLength - options.inputLength;
				for (int i = 0; i < count; i++) {
					byte[] paddingBlock = new byte[16];
					paddingBlock[0] = (byte) 0;
					paddingBlock[1] = (byte) 0;

					RandomSource sr = RandomSource.getInstance();
					byte[] padding = new byte[14];
					sr.nextBytes(padding);
					System.arraycopy(padding, 0, paddingBlock, 2, 14);

					String encryptedPaddingStr = Utils
							.byteArrayToHex(cipher.encryptData(paddingBlock, 16));
					sb.append(encryptedPaddingStr);
				}
			}

			sbPadding.append(TransKeyCipher.asHexString(HashAlgorithms.digest(sb.toString().toLowerCase(),
					hashKey, 16)));
			sbPadding.append(sb);
		}
		return sbPadding.toString();
	}

	public int getCurrentIdx() {
		return currentIdx;
	}

	public int getCurrentKeypadHeight() {
		// Returns 0 when there is no keypad or it has no keyboard view.
		if (keypad != null) {
			View keyboardView = keypad.keyboardView;
			if (keyboardView != null) {
				return keyboardView.getHeight();
			}
		}
		return 0;
	}

	public int getInputLength() {
		return options.inputLength;
	}

	public byte[] getSecureKey() {
		return cipher.getSecureKey();
	}

	public void init(Intent intent, int keypadFrameId, int editTextId,
			int naviId, int containerId, int clearButtonId,
			int keyBackgroundContainerId) {
		// Looks up the views by id in the Activity, then loads the configuration. naviId is used
		// for the HorizontalScrollView.
		this.keypadFrame = (FrameLayout) ((Activity) context)
				.findViewById(keypadFrameId);
		this.editText = (EditText) ((Activity) context).findViewById(editTextId);

		this.keyLayout = (LinearLayout) ((Activity) context)
				.findViewById(containerId);
		this.keyLayout.setContentDescription(StringDecoder.decode(""));

		this.scrollView = (HorizontalScrollView) ((Activity) context)
				.findViewById(naviId);
		this.scrollView.setContentDescription(ProviderStrings.decode(""));

		this.keyButtonContainer = (RelativeLayout) ((Activity) context)
				.findViewById(keyBackgroundContainerId);

		this.clearButton = (ImageButton) ((Activity) context)
				.findViewById(clearButtonId);

		loadIntentConfig(intent);

		String status;
		// With secureWindow, FLAG_SECURE stops screenshots and display of the window on non-secure
		// screens.
		if (options.secureWindow) {
			((Activity) context).getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
			status = StringDecoder.decode("");
		} else {
			status = ProviderStrings.decode("");
		}
		Logger2.info("", status);
	}

	public void init(Intent intent, int keypad, int input, int scroll,
			int key, int imgbtn, int keybtns, int naviImage) {
		// Sets the preview view first, then delegates, passing the scroll id through as naviId.
		this.naviImageView = (ImageView) ((Activity) context)
				.findViewById(naviImage);
		init(intent, keypad, input, scroll, key, imgbtn, keybtns);
	}

	public void init(Intent intent, FrameLayout keypadFrame,
			EditText editText, HorizontalScrollView scrollview,
			LinearLayout keylayout, ImageButton clearButton,
			RelativeLayout keyButtonContainer) {
		// Takes the views directly instead of looking them up by id.
		this.keypadFrame = keypadFrame;
		this.editText = editText;

		this.keyLayout = keylayout;
		keylayout.setContentDescription(StringDecoder.decode(""));

		this.scrollView = scrollview;
		scrollview.setContentDescription(ProviderStrings.decode(""));

		this.keyButtonContainer = keyButtonContainer;

		this.clearButton = clearButton;
		loadIntentConfig(intent);

		String status;
		if (options.secureWindow) {
			((Activity) context).getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
			status = StringDecoder.decode("");
		} else {
			status = ProviderStrings.decode("");
		}
		Logger2.info("", status);
	}

	public void init(Intent intent, FrameLayout keypadFrame, EditText editText,
			HorizontalScrollView scrollview, LinearLayout keylayout,
			ImageButton clearButton, RelativeLayout keyButtonContainer,
			ImageView naviImageView) {
		this.naviImageView = naviImageView;
		init(intent, keypadFrame, editText, scrollview, keylayout, clearButton,
				keyButtonContainer);
	}

	public void init(Intent intent, FrameLayout keypadFrame,
			RelativeLayout keyButtonContainer) {
		// Binds only the frame and popup container; the edit text, strip, scroll view and clear
		// button stay null, and the null checks elsewhere cover them.
		this.keypadFrame = keypadFrame;
		this.keyButtonContainer = keyButtonContainer;

		loadIntentConfig(intent);

		String status;
		if (options.secureWindow) {
			((Activity) context).getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
			status = StringDecoder.decode("");
		} else {
			status = ProviderStrings.decode("");
		}
		Logger2.info("", status);
	}

	public void inputTransKeyStr(String data) {
		// Feeds the digits of data as key presses: '1' to '9' map to buttons 0 to 8, and '0' maps
		// to 9. Non-digits are skipped, and keypad must exist.
		for (int i = 0; i < data.length(); i++) {
			char text = data.charAt(i);
			if (isDigitChar(text)) {
				int digit = Character.getNumericValue(text) - 1;
				if (digit == -1) {
					digit = 9;
				}
				handleKeyInput(keypad.getDigitButton(digit));
			}
		}
		updateHint();
	}

	public boolean isShown() {
		// False before any keypad exists.
		RelativeLayout keypadView = keypad;
		if (keypadView != null) {
			return keypadView.isShown();
		} else {
			return false;
		}
	}

	/**
	 * Acts only when actionListener is set and the clear button was clicked. It clears the input
	 * and preview, cancels the pending hide, restores the cursor and reports input(2).
	 */
	@Override
	public void onClick(View v) {
		if (actionListener != null) {
			if (clearButton != null && v.getId() == clearButton.getId()) {
				if (naviImageView != null) {
					naviImageView.setImageDrawable(null);
				}

				if (toast != null) {
					toast.cancel();
				}
				handler.removeCallbacks(hidePopupTask);
				clearAllData();

				resumeCursor();
				updateHint();
				if (keyListenerEx != null) {
					currentIdx++;
					keyListenerEx.input(2);
				}
			}
		}
	}

	/**
	 * Shows the press preview. It is skipped while touch is disabled; old popups are always
	 * hidden, and no new one appears once the input is full.
	 */
	@Override
	public void onDrawPopup(KeypadButton button) {
		if (!isEnabled()) {
			return;
		}
		measureWindowInsets();
		hideKeyButtons();

		if (button == null) {
			return;
		}
		if (options.maxLength <= options.inputLength) {
			return;
		}
		int cellNumber = button.keyCode;
		String navigationImageName = lastKeyName = ITranskeyCommon
				.getKeyImageName(keypad.keyPadType, cellNumber);

		int id = resources.getIdentifier(
				navigationImageName,
				ProviderStrings.decode(""),
				context.getPackageName());
		addAndRemoveKeyButtons(id, button);
	}

	/**
	 * Dispatches by key code: -9 is ignored, -8 deletes, -6 toggles shift, -5 completes (or clears
	 * under autoFinish), -10 cancels, -1 shuffles, -2 opens special keypad 9 or an alert, and -3
	 * returns to the previous keypad. Every other code is input, and -4 (space) is dropped when
	 * ignoreSpace is set.
	 */
	@Override
	public void onKey(KeypadButton button) {
		if (!isEnabled()) {
			return;
		}
		if (button.keyCode == -9) {
			return;
		}
		playKeySound();
		int cellNumber = button.keyCode;

		if (cellNumber == -8) {
			deleteLastKey();
			if (keyListenerEx != null) {
				keyListenerEx.input(1);
			}
		} else if (cellNumber == -6) {
			toggleKeypadType();
		} else {
			if (cellNumber == -5) {
				if (options.autoFinish) {
					if (naviImageView != null) {
						naviImageView.setImageDrawable(null);
					}

					if (toast != null) {
						toast.cancel();
					}
					handler.removeCallbacks(hidePopupTask);
					clearAllData();

					resumeCursor();
					updateHint();
					if (keyListenerEx != null) {
						currentIdx++;
						keyListenerEx.input(2);
					}
				} else {
					if (options.minLength > 0 && options.inputLength < options.minLength) {
						if (minTextSizeMode == false) {
							showConfirmDialog();
						} else {
							if (callbackListener != null) {
								callbackListener.minTextSizeCallback();
							}
						}
					} else {
						if (options.useCursor) {
							removeCursor(keyLayout);
						}
						finishWithResult(null);
					}
				}
				return;
			}
			if (cellNumber == -10) {
				if (options.useCursor) {
					removeCursor(keyLayout);
				}
				cancelWithResult(null);
				return;
			}
			if (cellNumber == -1) {
				// Shuffle. With switchOnShuffle, letter types 5/6 switch to 7 and 7/8 switch to 5,
				// so the switch rebuilds a shuffled keypad; other types are left unchanged.
				reArrangeRequested = true;
				if (options.switchOnShuffle) {
					int keyType = keypad.keyPadType;
					if (keyType != 5 && keyType != 6) {
						if (keyType == 7 || keyType == 8) {
							setKeypadType(5);
						}
					} else {
						setKeypadType(7);
					}
				} else {
					setKeypadType(keypad.keyPadType);
				}
			} else if (cellNumber == -2) {
				if (!options.alertOnSpecialKey) {
					int tmpKeypadType = keypad.keyPadType;
					if (tmpKeypadType != 9) {
						// Stores the current type so -3 can return to it.
						options.previousKeypadType = tmpKeypadType;
						setKeypadType(9);
					}
				} else {
					String confirmMessage = ProviderStrings.decode("");
					if (options.alertMessage != null && options.alertMessage.length() > 0) {
						confirmMessage = options.alertMessage;
					}
					String completeTitle = StringDecoder.decode("");
					switch (options.buttonLabelType) {
					case 0:
						completeTitle = StringDecoder.decode("");
						break;
					case 2:
						completeTitle = ProviderStrings.decode("");
						break;
					}
					if (options.dialogTitle.length() > 0) {
						new AlertDialog.Builder(context).setTitle(options.dialogTitle)
								.setMessage(confirmMessage)
								.setPositiveButton(completeTitle,
										new ConfirmWithTitleListenerEx(this))
								.show();
					} else {
						new AlertDialog.Builder(context).setTitle(confirmMessage)
								.setPositiveButton(completeTitle,
										new ConfirmListenerEx(this)).show();
					}
				}
			} else if (cellNumber != -3) {
				if (options.ignoreSpace && cellNumber == -4) {
					return;
				}
				if (handleKeyInput(button)) {
					if (keyListenerEx != null) {
						currentIdx++;
						keyListenerEx.input(0);
					}
				}
			} else {
				// With no stored type, -3 falls back to keypad 5.
				if (options.previousKeypadType == 0) {
					options.previousKeypadType = 5;
				}
				setKeypadType(options.previousKeypadType);
			}
		}

		updateHint();
		// Under autoFinish, the entry finishes as soon as the length reaches maxLength.
		if (options.autoFinish && options.maxLength == options.inputLength) {
			if (options.useCursor) {
				removeCursor(keyLayout);
			}
			finishWithResult(null);
		}
	}

	/**
	 * Removes the cursor, if cursors are used, without touching the input.
	 */
	public void pauseCursor() {
		if (options.useCursor) {
			removeCursor(keyLayout);
		}
	}

	public void resumeCursor() {
		if (options.useCursor) {
			addCursor(keyLayout, context);
		}
	}

	public void setCompleteBtnHide(boolean hideConfrim) {
		keypad.setCompleteButtonHidden(hideConfrim);
	}

	/**
	 * A null or empty prefix resets the preview image prefix to empty.
	 */
	public void setCustomNaviImagePrefix(String prefix) {
		if (prefix != null && prefix.length() != 0) {
			naviImagePrefix = QuaviFenUtils.appendTransformed("", QuaviFenUtils.newInsertedBuilder(0, prefix));
		} else {
			naviImagePrefix = "";
		}
	}

	public void setCustumNaviImagePrefix(String prefix) {
		setCustomNaviImagePrefix(prefix);
	}

	/**
	 * A non-zero height stops popups on keypad type 4.
	 */
	public void setHeightOnKeypress(int height) {
		Logger2.debug(StringDecoder.decode(""),
				ProviderStrings.decode("") + height + StringDecoder.decode("") + this);
		heightOnKeypress = height;
	}

	/**
	 * onKey and onDrawPopup do nothing while this is false.
	 */
	public void setOnTouchEnable(Boolean enable) {
		touchEnabled = enable;
	}

	/**
	 * Replaces the hint and the max-length message and redraws the hint at once.
	 */
	public void setOption(String hintMessage, String naviMax) {
		options.hint = hintMessage;
		options.maxLengthMessage = naviMax;
		updateHint();
	}

	@Deprecated
	public void setReArrangeKeapad(boolean enable) {
		setReArrangeKeypad(enable);
	}

	/**
	 * Stores the value and passes it to KeypadLayoutHelper; setKeypadType passes the stored value
	 * again before every build.
	 */
	public void setReArrangeKeypad(boolean enable) {
		reArrangeKeypad = enable;
		KeypadLayoutHelper.setReArrange(context, enable);
	}

	public void setSecureKey(byte[] key) {
		cipher.setSecureKey(key);
	}

	public void setTransKeyListener(ITransKeyActionListener listener) {
		actionListener = listener;
	}

	public void setTransKeyListenerCallback(ITransKeyCallbackListener listener) {
		callbackListener = listener;
	}

	public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
		keyListenerEx = listener;
	}

	/**
	 * Opens a new entry: creates a key if there is none, animates and shows the frame, clears any
	 * earlier input, builds the keypad, then sets the hint and cursor.
	 */
	@SuppressLint("NewApi")
	public void showKeypad(int keypadType) {
		hideKeyButtons();
		setOnTouchEnable(true);
		currentKeypadType = keypadType;

		byte[] hashKey = cipher.getSecureKey();

		if (hashKey == null || hashKey.length == 0) {
			cipher.generateSecureKey();
		}
		animateIn(keypadFrame);
		if (keypadFrame != null) {
			keypadFrame.setVisibility(View.VISIBLE);
		}
		RelativeLayout keypadView = keypad;
		if (keypadView != null) {
			keypadView.setVisibility(View.VISIBLE);
		}
		this.clearAllData();
		setKeypadType(keypadType);
		updateHint();
		resumeCursor();
	}

	@SuppressLint("NewApi")
	public void showKeypad(int keypadType, int index) {
		currentIdx = index;
		showKeypad(keypadType);
	}

	/**
	 * 화면 회전 시 현재 키패드를 다시 표시한다
	 */
	@SuppressLint("NewApi")
	public void showKeypad_changeOrientation() {
		// Rebuilds the current keypad after rotation without clearing the input, and only while it
		// is shown.
		setAllFlags(true);

		if (isShown()) {
			byte[] hashKey = cipher.getSecureKey();
			if (hashKey == null || hashKey.length == 0) {
				cipher.generateSecureKey();
			}
			if (keypadFrame != null) {
				keypadFrame.setVisibility(View.VISIBLE);
			}
			setKeypadType(currentKeypadType);
			updateHint();
		}
	}

	public byte[] toByteArray(String s) {
		// Parses two hex characters per byte: "0aFF" gives {0x0A, (byte) 0xFF}. An odd length
		// makes charAt(i + 1) throw.
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}
}
