/*
 * Runs a passcode screen that registers, verifies or changes a passcode typed on a secure
 * on-screen keypad. onCreate reads the intent extras and the default SharedPreferences, then picks
 * the mode; it forces registration when no PASSKEY is stored. It lays out the fields and opens the
 * keypad on the first field of that mode. The keypad listener hands each finished field to
 * onKeypadInput, which keeps the keypad's encrypted buffer and lets moveToNextField move to the
 * next field or run the register, verify or modify check. The checks store a SHA-256 Base64 hash,
 * count failures and set a lock flag for the countdown handler. Each exit reports once through
 * Passcode_Auth.passBack.
 */
package com.soltato.lib_passcode.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltato.lib_passcode.Passcode_Auth;
import com.soltato.lib_passcode.util.PasscodeDataCache;
import com.soltato.magicvkeypad.MagicVKeypad;
import com.soltato.magicvkeypad.MagicVKeypadOnClickInterface;
import com.soltato.magicvkeypad.MagicVKeypadResult;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is the click listener for its buttons and input boxes. The package-level accessors
 * at the end expose its state to the keypad listener and the lock countdown handler.
 */
public class Passcode_UI extends Activity implements View.OnClickListener {

	// 사용자 인증 방식 - 등록, 인증, 수정.
	private static final int PASS_REGIST = 101;
	/**
	 * Used as the mode when the intent carries no PASS_TYPE extra.
	 */
	private static final int PASS_VERIFY = 102;
	private static final int PASS_MODIFY = 103;

	/**
	 * Default preferences hold the stored hash (PASSKEY), the failure count (passretrycount), the
	 * lock state (passlockflag, passlocktime) and the last applied maxLockCount. They are shared
	 * with the helper classes through getPrefs and getPrefsEditor.
	 */
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor prefsEditor = null;

	/**
	 * A LockTimerHandler created in onCreate. Message 0 is sent on resume and on lockout, and is
	 * removed again in onPause.
	 */
	private Handler handler = null;

	// Edit text
	private EditText edit_pw_first = null;
	private EditText edit_pw_second = null;
	private EditText edit_pw_prepw = null;

	private Button confirm_button = null;
	private Button reregist_button = null;
	private Button cancel_button = null;

	private ImageView bookImage = null;

	// Text widget
	private TextView explain_textview = null;
	private TextView explain_textview2 = null;
	private TextView explain_textview3 = null;
	private TextView title_textview = null;

	private ScrollView scroll_title = null;

	private Context context = null;

	/**
	 * Read from the intent in onCreate, then overwritten with PASS_REGIST when no PASSKEY is
	 * stored.
	 */
	private int passType = PASS_VERIFY;

	/**
	 * Private and never assigned after its initializer, so zeroValue always returns 0.
	 */
	private int spare_counter = 0;	// 추가 카운터 변수

	/**
	 * Read from the intent and only exposed through isAutoVerify.
	 */
	private boolean AutoVerifyEnable = false;
	/**
	 * When true, onCreate shows the re-register button, if the layout has one.
	 */
	private boolean ResetCallbackEnable = false;

	// 입력완료시에만 콜백을 한번 보내기 위해 사용하는 플래그
	private boolean CallbackSendFlag = false;

	/**
	 * Encrypted keypad output for the first field. It is set in onKeypadInput, decrypted only
	 * inside the checks, and zeroed by atoi on reset and in onDestroy.
	 */
	private byte[] fristEncryptedData = null;
	private byte[] secondEncryptedData = null;
	private byte[] prepwEncryptedData = null;

	// cursor
	private ImageView cursor_prepw = null;
	private ImageView cursor_first = null;
	private ImageView cursor_second = null;

	// cursor
	private AnimationDrawable cursor_anim_first = null;
	private AnimationDrawable cursor_anim_second = null;
	private AnimationDrawable cursor_anim_prepw = null;

	// Layout
	private RelativeLayout edit_pw_prepw_box = null;
	private RelativeLayout layout_second = null;
	private RelativeLayout keypadView = null;

	// 키패드 접근성 음성 지원 사용 여부
	private boolean accessibility_use = false;

	// 사용 제한 문구 목록
	private Hashtable ignoredTable = null;

	// 정규식 대체 문구 사용
	private Hashtable substitutionTableRegular = null;

	// 키패드 사용
	private MagicVKeypad mVKeypad = null;

	/**
	 * The mode's default explanation text. showErrorAndIconEffect puts it back one second after
	 * each error message.
	 */
	private String PASSCODE_MESSAGE = null;

	private String PASSCODE_EXPRESSION = null;

	/**
	 * The pixel width of one mask glyph. It is measured the first time a centred field positions
	 * its cursor and then reused.
	 */
	private int numWidth = 0; // 문자열 하나의 너비

	/**
	 * Loaded on the first error, then reused for every shake.
	 */
	private Animation shake = null;

	/**
	 * Built when the field is initialised and bound to this activity; the keypad reports key
	 * events through it.
	 */
	private MagicVKeypadOnClickInterface listener = new KeypadClickListener(this);

	/**
	 * 인증을 취소하고 화면을 종료하는 메소드
	 */
	private void finishPassCode(){
		// Register mode reports failure with no data. Verify and modify both use the verify
		// callback with the reason USER_CANCEL.
		if(passType == PASS_REGIST){
			Passcode_Auth.passBack.onResultRegisterPassCode(false, null);
		}
		else{
			Passcode_Auth.passBack.onResultVerifyPassCode(false, "USER_CANCEL");
		}
		// Sets CallbackSendFlag before finishing, so onPause does not report a second cancel.
		closePassCode();
	}

	/**
	 * 콜백 전송 완료로 표시하고 화면을 종료하는 메소드
	 */
	private void closePassCode(){
		// Must come before finish, because finish leads to onPause, which sends USER_CANCEL
		// whenever this flag is still false.
		CallbackSendFlag = true;
		finish();
	}

	/**
	 * 보안 키패드를 닫고, 화면 캡쳐 방지 설정을 해제하는 메소드
	 */
	private void finishPassCodeKeypad(){

		if (mVKeypad != null)
			mVKeypad.closeKeypad();

		// Clears FLAG_SECURE on the window once the keypad is closed.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

		// 비밀번호 인증 Activity의 레이아웃 영역 재설정
		setScrollViewHeight(false);
		// Hidden after the scroll area has been resized to full height, so the input boxes take
		// the whole screen.
		keypadView.setVisibility(View.GONE);

	}

	/**
	 * 입력한 DP 값을 픽셀로 변환하는 메소드
	 * 
	 * @param dp	DP 값
	 * @return int	픽셀 값
	 */
	public int dpToPixel(float dp){
		// Truncates toward zero. For example, 3 dp at density 2.0 gives 6 px, and at density 1.5
		// gives 4.5, which becomes 4. This needs context, which is set at the start of onCreate.
		int pixel = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());

		return pixel;
	}

	@Override
	public void onClick(View v) {

		// View ids are looked up by resource name at run time, the same way the layout is loaded,
		// so each branch compares against an id resolved through PasscodeValidator.
		if (v.getId() == PasscodeValidator.getIdResId(this, "btn_cancel")) {
			finishPassCodeKeypad();
			finishPassCode();

		} else if (v.getId() == PasscodeValidator.getIdResId(this, "btn_confirm") ) {
			// While passlockflag is set, the confirm button does nothing.
			if (!prefs.getBoolean("passlockflag", false)) {
				passCheck();
			}
		} else if (v.getId() == PasscodeValidator.getIdResId(this, "btn_reregist") ) {
			// Sends SELECT_RESET_CALLBACK and finishes. The flag stops onPause from also sending
			// USER_CANCEL.
			Passcode_Auth.passBack.onResultVerifyPassCode(false, "SELECT_RESET_CALLBACK");
			CallbackSendFlag = true;
			finish();
		} else if (v.getId() == PasscodeValidator.getIdResId(this, "edit_pw_first") ) {
			// Tapping a field clears its visible text and reopens the keypad for that field, so
			// the field is typed again from the start.
			edit_pw_first.setText("");
			showKeypadStartMethod("FirstKey");
		} else if (v.getId() == PasscodeValidator.getIdResId(this, "edit_pw_second") ) {
			edit_pw_second.setText("");
			showKeypadStartMethod("SecondKey");
		} else if (v.getId() == PasscodeValidator.getIdResId(this, "edit_pw_prepw") ) {
			edit_pw_prepw.setText("");
			showKeypadStartMethod("PrePWKey");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The keypad gets the new configuration first, so isKeyboardOpen reflects it before the
		// scroll area is resized.
		boolean isOpen = false;
		if(mVKeypad != null){
			mVKeypad.configurationChanged(newConfig);
			isOpen = mVKeypad.isKeyboardOpen();
		}

		setScrollViewHeight(isOpen);
		// 숫자 전용 보안 키패드의 가로/세로 배치 재설정
		setNumKeypadOrientation(newConfig);

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = 	this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(PasscodeValidator.getLayoutResId(this, "passcode_new_ui"));

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();

		// The mode is read this early so the lock-count check below knows whether it applies.
		passType = getIntent().getIntExtra("PASS_TYPE", PASS_VERIFY);

		// 최대 잠금 횟수 설정이 바뀐 상태에서 재시도 기록이 있으면 인증 중단
		if ((passType == PASS_MODIFY || passType == PASS_VERIFY)) {
			// If a lock count was saved earlier and failures are pending, a different configured
			// count aborts the screen. For example, saved 5, 2 failures and configured 3 sends
			// IGNORE_MAX_LOCK_COUNT_SET. With 0 failures the new count is simply stored.
			int lock_retry_count = prefs.getInt("maxLockCount", 0);

			if(lock_retry_count > 0 && prefs.getInt("passretrycount", 0) > 0){
				if(lock_retry_count != Passcode_Auth.mMaxLockCount){

					Passcode_Auth.passBack.onResultVerifyPassCode(false, "IGNORE_MAX_LOCK_COUNT_SET");
					CallbackSendFlag = true;
					finish();
					// Returns before any view field is assigned, which is why onDestroy checks
					// scroll_title before closing the keypad.
					return;
				}
			}

			// Saved each time the check passes, so the next launch compares against this value.
			prefsEditor.putInt("maxLockCount", Passcode_Auth.mMaxLockCount);
			prefsEditor.commit();
		}

		// getExtra
		passType = getIntent().getIntExtra("PASS_TYPE", PASS_VERIFY);
		AutoVerifyEnable = getIntent().getBooleanExtra("AUTO_VERIFY_ENABLE", false);
		ResetCallbackEnable = getIntent().getBooleanExtra("RESET_CALLBACK_ENABLE", false);
		PASSCODE_EXPRESSION = getIntent().getStringExtra("PASSCODE_REGULAR_EXPRESSION");
		accessibility_use = getIntent().getBooleanExtra("KEYPAD_ACCESSIBILITY_SPEAKER_ENABLE",false);

		if(getIntent().getSerializableExtra("IGNORE_LIST") != null){
			// The extra must be a HashMap, because of the cast, and is copied into a Hashtable. A
			// null key or value in that map makes the Hashtable constructor throw
			// NullPointerException.
			ignoredTable = new Hashtable((HashMap)getIntent().getSerializableExtra("IGNORE_LIST"));
		}
		if(getIntent().getSerializableExtra("PASSCODE_REGULAR_EXPRESSION_LIST") != null){
			substitutionTableRegular = new Hashtable((HashMap)getIntent().getSerializableExtra("PASSCODE_REGULAR_EXPRESSION_LIST"));
		}

		bookImage		= (ImageView)findViewById(PasscodeValidator.getIdResId(this, "icon_passcode"));
		explain_textview = (TextView)findViewById(PasscodeValidator.getIdResId(this, "tv_explain"));
		title_textview 	= (TextView)findViewById(PasscodeValidator.getIdResId(this, "tv_title"));
		confirm_button 	= (Button)findViewById(PasscodeValidator.getIdResId(this, "btn_confirm"));
		cancel_button = (Button)findViewById(PasscodeValidator.getIdResId(this, "btn_cancel"));
		reregist_button = (Button)findViewById(PasscodeValidator.getIdResId(this, "btn_reregist"));
		edit_pw_first = (EditText)findViewById(PasscodeValidator.getIdResId(this, "edit_pw_first"));
		edit_pw_second = (EditText)findViewById(PasscodeValidator.getIdResId(this, "edit_pw_second"));
		edit_pw_prepw = (EditText)findViewById(PasscodeValidator.getIdResId(this, "edit_pw_prepw"));

		findViewById(PasscodeValidator.getIdResId(this, "edit_pw_first_box"));
		layout_second = (RelativeLayout) findViewById(PasscodeValidator.getIdResId(this, "edit_pw_second_box"));

		edit_pw_prepw_box = (RelativeLayout)findViewById(PasscodeValidator.getIdResId(this, "edit_pw_prepw_box"));
		keypadView = (RelativeLayout)findViewById(PasscodeValidator.getIdResId(this, "keypadView"));
		explain_textview2 = (TextView)findViewById(PasscodeValidator.getIdResId(this, "tv_exp2"));
		explain_textview3 = (TextView)findViewById(PasscodeValidator.getIdResId(this, "tv_exp3"));

		// The cancel and confirm buttons are required here. The re-register button may be missing
		// from the layout, hence the null checks.
		confirm_button.setOnClickListener(this);
		cancel_button.setOnClickListener(this);

		if (null != reregist_button )
			reregist_button.setOnClickListener(this);

		// 재등록 버튼은 요청된 경우에만 표시
		if(ResetCallbackEnable){
			if (null != reregist_button )
				reregist_button.setVisibility(View.VISIBLE);
		}

		PasscodeDataCache cache = PasscodeDataCache.getInstance();

		// Custom texts and images from the shared cache are applied only once the cache reports it
		// has loaded.
		if(cache.isLoaded()){
			((TextView) findViewById(PasscodeValidator.getIdResId(context, "text1"))).setText(cache.getGroup("text1"));
			((TextView) findViewById(PasscodeValidator.getIdResId(context, "text2"))).setText(cache.getGroup("text2"));
			((TextView) findViewById(PasscodeValidator.getIdResId(context, "text3"))).setText(cache.getGroup("text3"));

			ImageView image1 = (ImageView) findViewById(PasscodeValidator.getIdResId(context, "image1"));
			ImageView image2 = (ImageView) findViewById(PasscodeValidator.getIdResId(context, "image2"));
			ImageView image3 = (ImageView) findViewById(PasscodeValidator.getIdResId(context, "image3"));

			setCustomImage(cache, "image1", image1);
			setCustomImage(cache, "image2", image2);
			setCustomImage(cache, "image3", image3);
		}

		// 보안 키패드 옵션 설정
		SharedPreferences prefs_k = getSharedPreferences("DS_Keypad", Activity.MODE_PRIVATE);
		// If keyOption1 is absent or holds 201, it is saved as 200 before the keypad object is
		// created.
		SharedPreferences.Editor prefsEditor_k = prefs_k.edit();

		if(prefs_k.getInt("keyOption1", 201) == 201){
			prefsEditor_k.putInt("keyOption1", 200);
			prefsEditor_k.commit();
		}

		// The keypad must be created and initialised here, before any showKeypadStartMethod call
		// below uses it.
		mVKeypad = new MagicVKeypad();
		mVKeypad.initializeMagicVKeypad(this, "WfR2tx8LxrycSs2GTawKXhcWCZnmcfO/1S5Kl380BNq+6Ngu7jiTQ/YMf9YykUSQkQ1mXLJrqrVausUQtg5CfzlwpR5LlBiQzxqUddTLLppNthDD18NktDf6c3vTWssTRABzdqAhQhfxFJt+huZrvWBa6oMDERgmQP9DAnN+Zik7OT0n9CpuCJR5vXKq/aiR6JLyc1NV5wHt2enJOj7k+HCTehGcZdA3NDynPAchtbVCabJOULH58a5gBIkbJxc5SWPCnF2FKWQs09w4nz4GVmjLUquTIkXARfl4OsNTwwS4EP/pLC45wdBoECd9PufBdOgfkjTFwfC+vEq+acsf/Q==");

		// 저장된 PASSKEY 값이 없으면 등록 화면으로 처리
		if(prefs.getString("PASSKEY", "") == null || prefs.getString("PASSKEY", "").equals(""))	{
			// With no stored hash, the extra is ignored and registration runs, so verify and
			// modify never compare against an empty PASSKEY.
			passType = PASS_REGIST;
		}

		scroll_title = (ScrollView) findViewById(PasscodeValidator.getIdResId(this, "scrollview_title"));

		cursor_first = (ImageView)findViewById(PasscodeValidator.getIdResId(context, "cursor_first"));
		// The first cursor exists in every mode. The second cursor is looked up only outside
		// verify, and the old-passcode cursor only in modify, so those fields stay null otherwise
		// and the cursor helpers check for null.
		cursor_anim_first = (AnimationDrawable)cursor_first.getDrawable();

		// 등록, 변경 화면
		if(passType != PASS_VERIFY){
			cursor_second = (ImageView)findViewById(PasscodeValidator.getIdResId(context, "cursor_second"));
			cursor_anim_second = (AnimationDrawable)cursor_second.getDrawable();
		}
		// only "변경" case
		if(passType == PASS_MODIFY){
			cursor_prepw = (ImageView)findViewById(PasscodeValidator.getIdResId(context, "cursor_prepw"));
			cursor_anim_prepw = (AnimationDrawable)cursor_prepw.getDrawable();
		}

		// Created after the preferences and widgets so the handler can reach them through the
		// accessors.
		handler = new LockTimerHandler(this);

		if (!(prefs.getBoolean("passlockflag", false))){
			explain_textview.setText(PASSCODE_MESSAGE);
		}

		// Register mode: the old-passcode box is hidden, and both new-passcode fields take input
		// only from the secure keypad, because the system IME is disabled with TYPE_NULL.
		if (passType == PASS_REGIST) {
			PASSCODE_MESSAGE =  getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_regist"));

			title_textview.setText(getResources().getString(PasscodeValidator.getStringResId(context, "pc_t_regist")));
			explain_textview.setText(PASSCODE_MESSAGE);

			edit_pw_prepw_box.setVisibility(View.GONE);
			explain_textview3.setVisibility(View.GONE);

			edit_pw_first.setHint(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_hint_input")));
			edit_pw_second.setHint(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_hint_reinput")));

			edit_pw_first.setInputType(InputType.TYPE_NULL);
			edit_pw_second.setInputType(InputType.TYPE_NULL);

			// 입력창 클릭 시 보안 키패드를 표시하도록 Listener 등록
			edit_pw_first.setOnClickListener(this);
			edit_pw_second.setOnClickListener(this);

			if ((passType == PASS_REGIST)) {
				if(edit_pw_second.getText().toString().length() > 0)
					secondEncryptedData = mVKeypad.getEncryptData();
			}

			// The keypad opens on the first field straight away, with no tap needed.
			showKeypadStartMethod("FirstKey");
		} else if (passType != PASS_MODIFY) {
			PASSCODE_MESSAGE =  getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_verify"));

			title_textview.setText(getResources().getString(PasscodeValidator.getStringResId(context, "pc_t_verify")));
			explain_textview.setText(PASSCODE_MESSAGE);

			edit_pw_prepw_box.setVisibility(View.GONE);
			// Verify uses only the first field, so the second field, the old-passcode box and
			// their explanation texts are hidden.
			layout_second.setVisibility(View.GONE);
			explain_textview2.setVisibility(View.GONE);
			explain_textview3.setVisibility(View.GONE);

			edit_pw_first.setHint(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_hint_verify")));

			edit_pw_first.setInputType(InputType.TYPE_NULL);
			// 입력창 클릭 시 보안 키패드를 표시하도록 Listener 등록
			edit_pw_first.setOnClickListener(this);
			edit_pw_first.setFocusable(true);

			if(edit_pw_first.getText().toString().length() > 0)
				fristEncryptedData = mVKeypad.getEncryptData();

			showKeypadStartMethod("FirstKey");
		} else {
			PASSCODE_MESSAGE = getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_modify"));

			title_textview.setText(getResources().getString(PasscodeValidator.getStringResId(context, "pc_t_modify")));
			explain_textview.setText(PASSCODE_MESSAGE);

			edit_pw_first.setHint(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_hint_input")));
			edit_pw_second.setHint(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_hint_reinput")));
			edit_pw_prepw.setHint(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_hint_verify")));

			edit_pw_first.setInputType(InputType.TYPE_NULL);
			edit_pw_second.setInputType(InputType.TYPE_NULL);
			edit_pw_prepw.setInputType(InputType.TYPE_NULL);

			edit_pw_first.setFocusable(true);

			// 입력창 클릭 시 보안 키패드를 표시하도록 Listener 등록
			edit_pw_first.setOnClickListener(this);
			edit_pw_second.setOnClickListener(this);
			edit_pw_prepw.setOnClickListener(this);

			if ((passType == PASS_MODIFY)) {
				if(edit_pw_prepw.getText().toString().length() > 0)
					prepwEncryptedData = mVKeypad.getEncryptData();
			}

			showKeypadStartMethod("PrePWKey");
		}

		// At this point the title has not been laid out, so its height reads 0 and
		// setScrollViewHeight falls back to 70 dp. The layout listener below recomputes it.
		setScrollViewHeight(true);

		try {

			final RelativeLayout view_h = (RelativeLayout) findViewById(PasscodeValidator.getIdResId(context, "passcode_title"));
			ViewTreeObserver vto = view_h.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removes itself first, so the recalculation runs only once, after the title's
					// real height is known.
					view_h.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					// 타이틀 높이가 정해진 뒤 스크롤 영역 높이 재계산
					setScrollViewHeight(mVKeypad.isKeyboardOpen());
				}
			});
		} catch (Exception e) {
		}

		// Applies the current orientation's keypad placement at start-up, not only on later
		// configuration changes.
		setNumKeypadOrientation(getResources().getConfiguration());
	}

	/**
	 * 사용자 지정 이미지를 리소스 파일명 또는 비트맵으로 설정하는 메소드
	 */
	private void setCustomImage(PasscodeDataCache cache, String key, ImageView imageView) {
		// A resource file name takes priority over a bitmap. If the cache has neither, the
		// layout's own image stays.
		String image_path = cache.getString(key, "filename");
		Bitmap image_bitmap = cache.getBitmap(key);

		if(image_path != null){
			imageView.setImageResource(PasscodeValidator.getDrawableResId(context, image_path));
		}
		else if(image_bitmap != null){
			imageView.setImageBitmap(image_bitmap);
		}
	}

	private void setNumKeypadOrientation(Configuration newConfig) {

		// Only the number keypad is moved between the right side and the bottom; the character
		// keypad keeps the layout's placement.
		if(Passcode_Auth.mUseNumKeypad == false)
			return;

		RelativeLayout layout_title = (RelativeLayout) findViewById(PasscodeValidator.getIdResId(context, "passcode_title"));
		ScrollView scroll_title = (ScrollView) findViewById(PasscodeValidator.getIdResId(context, "scrollview_title"));

		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int width 	 = 0;
			int height 	 = 0;
			int padding  = 0;
			int num_keypad_height = 0;

			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

			height = displaymetrics.heightPixels;
			width = displaymetrics.widthPixels;
			padding = dpToPixel(60);
			// Four fifths of the screen height, via (height/5)<<2. For example, 1080 gives 216
			// shifted by two, which is 864.
			num_keypad_height = (height/5)<<2;

			RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			// The keypad area's width is set from num_keypad_height and its height from the screen
			// width, pinned to the right edge and padded 60 dp top and bottom.
			relativeParam.width = num_keypad_height;
			relativeParam.height = width;
			keypadView.setPadding(0, padding, 0, padding);

			keypadView.setBackgroundColor(Color.parseColor("#cbd3da"));
			keypadView.setLayoutParams(relativeParam);
			keypadView.invalidate();

			if (Passcode_Auth.mUseNumBlankKeypad) {
				LinearLayout layout = (LinearLayout) findViewById(PasscodeValidator.getIdResId(this, "num_keypad_fourlines"));
				relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				layout.setLayoutParams(relativeParam);
				layout.invalidate();
			}
			relativeParam = (RelativeLayout.LayoutParams) layout_title.getLayoutParams();
			// The title and the scroll area are placed to the left of the keypad, so the keypad
			// does not cover them in landscape.
			relativeParam.addRule(RelativeLayout.LEFT_OF, PasscodeValidator.getIdResId(this, "keypadView"));
			layout_title.setLayoutParams(relativeParam);
			relativeParam = (RelativeLayout.LayoutParams) scroll_title.getLayoutParams();
			relativeParam.addRule(RelativeLayout.LEFT_OF, PasscodeValidator.getIdResId(this, "keypadView"));
			scroll_title.setLayoutParams(relativeParam);
		} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait the keypad moves to the bottom with a transparent background and no
			// padding.
			RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			keypadView.setBackgroundColor(Color.parseColor("#00000000"));
			keypadView.setPadding(0, 0, 0, 0);
			keypadView.setLayoutParams(relativeParam);
			keypadView.invalidate();

			if (Passcode_Auth.mUseNumBlankKeypad) {
				LinearLayout layout = (LinearLayout) findViewById(PasscodeValidator.getIdResId(this, "num_keypad_fourlines"));
				relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(relativeParam);
				layout.invalidate();
			}
			relativeParam = (RelativeLayout.LayoutParams) layout_title.getLayoutParams();
			// An anchor of 0 means no sibling, which removes the LEFT_OF rule set for landscape.
			relativeParam.addRule(RelativeLayout.LEFT_OF, 0);
			layout_title.setLayoutParams(relativeParam);
			relativeParam = (RelativeLayout.LayoutParams) scroll_title.getLayoutParams();
			relativeParam.addRule(RelativeLayout.LEFT_OF, 0);
			scroll_title.setLayoutParams(relativeParam);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 인증 입력 데이터 메모리 초기화
		atoi(fristEncryptedData);
		atoi(secondEncryptedData);
		atoi(prepwEncryptedData);

		// scroll_title is null when onCreate returned early, and in that case the keypad view was
		// never looked up either.
		if (scroll_title != null)
			finishPassCodeKeypad();
	}

	/**
	 * 인증 입력창에 들어온 데이터를 SHA-256으로 해시한 뒤 Base64로 인코딩하는 메소드
	 * 
	 * @param byte[] bytePass	인증 입력창에 들어온 데이터
	 * @return String			Base64로 인코딩된 해시 값
	 */
	private static String hashPassword(byte[] bytePass){
		try {
			// SHA-256 yields 32 bytes, and Base64 with NO_WRAP turns them into a 44-character
			// single-line string. That string is stored under PASSKEY and later compared to it
			// without regard to case.
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(bytePass);
			bytePass = md.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Base64.encodeToString(bytePass, Base64.NO_WRAP);
	}

	/**
	 * 사용 제한 목록에 해당하는 문구가 있는지 검사하는 메소드
	 * 
	 * @param byte[] passData		인증 입력창에 들어온 데이터
	 * @return boolean  			통과 여부
	 */
	private boolean checkIgnoredWordsForPasscode(byte[] passData){

		// Without an ignore list every passcode passes this check.
		if(ignoredTable == null)
			return true;

		// The validator gets its own copy of the bytes.
		PasscodeValidator  passcodeValidator = new PasscodeValidator(passData.clone());

		boolean result = true;

		String message = passcodeValidator.findMatchingMessage(ignoredTable);

		// A non-empty message means the passcode hit an entry in the list. The message is shown
		// and the check fails.
		if(message != null && !message.equals("")){
			showErrorAndIconEffect(message, PASSCODE_MESSAGE);
			result = false;

		}
		return result;
	}

	/**
	 * 전달받은 정규식에 입력값이 맞는지 검사하는 메소드
	 * 
	 * @param byte[] passData		인증 입력창에 들어온 데이터
	 * @return boolean  			정규식 검사 결과
	 */
	private boolean checkExpressionForPasscode(byte[] passData){

		// Without an expression every passcode passes. Pattern.matches requires the whole decoded
		// string to match, not just part of it.
		if(PASSCODE_EXPRESSION == null)
			return true;

		if(Pattern.matches(PASSCODE_EXPRESSION, new String(passData))){

			return true;
		}
		else{
			showErrorAndIconEffect(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_expression")), PASSCODE_MESSAGE);

			return false;
		}
	}

	/**
	 * 정규식 목록의 각 정규식에 입력값이 맞지 않으면 해당 메세지를 표시하는 메소드
	 * 
	 * @param byte[] passData		인증 입력창에 들어온 데이터
	 * @return boolean  			정규식 검사 결과
	 */
	private boolean checkSubstitutionForPasscode(byte[] passData){

		// Each key is a regex that the whole string must match. The first one that fails shows its
		// mapped message and stops the loop. Hashtable iteration order is not fixed, so if several
		// patterns fail, which message appears is not defined.
		String str = new String(passData.clone());

		if(substitutionTableRegular == null)
			return true;

		Set set = substitutionTableRegular.entrySet();
		Iterator it = set.iterator();

		boolean result = true;

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String)entry.getKey();

			String value = (String)entry.getValue();

			if( key != null){
				Pattern pattern = Pattern.compile(key);
				Matcher matcher = pattern.matcher(str);

				if(!matcher.matches()){
					showErrorAndIconEffect(value, PASSCODE_MESSAGE);
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 입력창과 입력 데이터를 초기화하고 첫번째 입력창부터 다시 입력받는 메소드
	 */
	private void resetPasscodeInput(byte[] first, byte[] second){
		// Clears both new-passcode fields, zeroes the decrypted copies and the stored encrypted
		// buffers, then restarts input at the first field.
		edit_pw_first.setText("");
		edit_pw_second.setText("");
		atoi(first);
		atoi(second);
		atoi(fristEncryptedData);
		atoi(secondEncryptedData);
		showKeypadStartMethod("FirstKey");
	}

	/**
	 * 세 입력창과 입력 데이터를 모두 초기화하는 메소드
	 */
	private void clearAllInput(){
		// Clears all three fields and zeroes all three encrypted buffers. Decrypted copies are
		// left to the caller.
		edit_pw_first.setText("");
		edit_pw_second.setText("");
		edit_pw_prepw.setText("");
		atoi(fristEncryptedData);
		atoi(secondEncryptedData);
		atoi(prepwEncryptedData);
	}

	/**
	 * 한 입력창의 입력이 끝났을 때 다음 입력창으로 이동하거나 검사를 진행하는 메소드
	 */
	private void moveToNextField(String from){
		// While locked, finishing a field does nothing.
		if (prefs.getBoolean("passlockflag", false)) {
			return;
		}
		// After the first field, register and modify ask for the repeat entry, while verify checks
		// at once. After the second field, register or modify runs. Any other field, in practice
		// PrePWKey, moves on to the first field.
		if (from.equals("FirstKey")) {
			if (passType == PASS_REGIST || passType == PASS_MODIFY) {
				edit_pw_second.setText("");
				edit_pw_second.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
				showKeypadStartMethod("SecondKey");
				return;
			}
			verify_passcode();
			return;
		}
		if (from.equals("SecondKey")) {
			if (passType == PASS_REGIST) {
				register_passcode();
				return;
			}
			if (passType == PASS_MODIFY) {
				modify_passcode();
			}
		} else {
			edit_pw_first.setText("");
			edit_pw_first.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			showKeypadStartMethod("FirstKey");
		}
	}

	/**
	 * 등록화면에서 처음 입력한 값과 두번째 입력한 값을 비교하고 저장하는 메소드
	 */
	private void register_passcode(){
		String first_text = edit_pw_first.getText().toString();
		String second_text = edit_pw_second.getText().toString();

		// Lengths are taken from the texts shown in the fields. Both must lie between
		// mKeypadMinLength and mKeypadMaxLength before anything is decrypted.
		if (first_text.length() > 0 && second_text.length() > 0) {
			if(first_text.length() < Passcode_Auth.mKeypadMinLength || second_text.length() < Passcode_Auth.mKeypadMinLength){
				showErrorAndIconEffect(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_short")), PASSCODE_MESSAGE);
				return;
			}
			if(first_text.length() > Passcode_Auth.mKeypadMaxLength || second_text.length() > Passcode_Auth.mKeypadMaxLength){
				showErrorAndIconEffect(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_long")), PASSCODE_MESSAGE);
				return;
			}

			// Both encrypted buffers must have been filled by onKeypadInput. If either is null, a
			// toast is shown and nothing is changed.
			if(fristEncryptedData == null || secondEncryptedData == null){
				Toast.makeText(this, "keypad 오류", Toast.LENGTH_LONG).show();
				return;
			}

			byte[] firstData = mVKeypad.getDecryptData(fristEncryptedData);
			byte[] secondData = mVKeypad.getDecryptData(secondEncryptedData);

			// The checks run in a fixed order: both entries must be equal, then the expression,
			// the substitution patterns and the ignore list are tested. Any failure resets both
			// fields and restarts at the first.
			if (!Arrays.equals(firstData, secondData)) {
				showErrorAndIconEffect(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_mismatch")),PASSCODE_MESSAGE);
				resetPasscodeInput(firstData, secondData);
				return;
			}
			if(!checkExpressionForPasscode(firstData)){
				resetPasscodeInput(firstData, secondData);
				return;
			}
			if(!checkSubstitutionForPasscode(firstData)){
				resetPasscodeInput(firstData, secondData);
				return;
			}
			if(!checkIgnoredWordsForPasscode(firstData)){
				resetPasscodeInput(firstData, secondData);
				return;
			}

			// 패스워드 저장
			String s = hashPassword(firstData);
			prefsEditor.putString("PASSKEY", s);
			prefsEditor.commit();

			// A background thread zeroes the encrypted buffers and drops their references after
			// the hash is saved.
			Thread erase = new Thread(new Runnable() {
				@Override
				public void run() {

					if(fristEncryptedData != null){
						for(int i=0; i<fristEncryptedData.length; i++)
							fristEncryptedData[i] = (byte)0;
						fristEncryptedData = null;
					}

					if(secondEncryptedData != null){
						for(int i=0; i<secondEncryptedData.length; i++)
							secondEncryptedData[i] = (byte)0;
						secondEncryptedData = null;
					}
				}
			});
			erase.start();

			//암호입력 성공
			Passcode_Auth.passBack.onResultRegisterPassCode(true, null);

			// A completed registration starts with no pending failures.
			prefsEditor.putInt("passretrycount", 0);
			prefsEditor.commit();
			closePassCode();
			return;
		}
		// Reached when either field is empty.
		showErrorAndIconEffect(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_empty")), PASSCODE_MESSAGE);
	}

	/**
	 * 인증화면에서 입력한 값을 저장된 값과 비교하는 메소드
	 */
	private void verify_passcode(){
		String first_text = edit_pw_first.getText().toString();

		// An empty field or a length outside the min and max range shows a message without
		// counting as a failed attempt.
		if (first_text.length() <= 0) {
			showErrorAndIconEffect(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_empty")), PASSCODE_MESSAGE);
			return;
		}
		if(first_text.length() < Passcode_Auth.mKeypadMinLength){
			showErrorAndIconEffect(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_short")), PASSCODE_MESSAGE);
			return;
		}
		if(first_text.length() > Passcode_Auth.mKeypadMaxLength){
			showErrorAndIconEffect(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_long")), PASSCODE_MESSAGE);
			return;
		}

		byte[] fristData = mVKeypad.getDecryptData(fristEncryptedData);

		// On a mismatch the failure count goes up. For example, with mRetryCount 5, failures 1 to
		// 4 show the fail message with the count and the limit, such as 2 and 5. The fifth failure
		// saves the lock time, sets passlockflag and starts the countdown handler.
		if (!hashPassword(fristData).equalsIgnoreCase(prefs.getString("PASSKEY", ""))) {

			edit_pw_first.setText("");
			atoi(fristData);
			atoi(fristEncryptedData);

			prefsEditor.putInt("passretrycount", prefs.getInt("passretrycount", 0) + 1);
			prefsEditor.commit();

			if (prefs.getInt("passretrycount", 0) < Passcode_Auth.mRetryCount) {
				showErrorAndIconEffect(String.format(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_fail"), prefs.getInt("passretrycount", 0), Passcode_Auth.mRetryCount)), PASSCODE_MESSAGE);
			}

			if (prefs.getInt("passretrycount", 0) >= Passcode_Auth.mRetryCount) {
				// Lock time 저장
				prefsEditor.putLong("passlocktime", System.currentTimeMillis());
				prefsEditor.putBoolean("passlockflag", true);
				prefsEditor.commit();
				confirm_button.setBackgroundResource(PasscodeValidator.getDrawableResId(this, "btn_confirm"));
				handler.sendEmptyMessage(0);

				// With null content and message, the call only shakes the icon and text; the
				// handler's countdown shows the text.
				showErrorAndIconEffect(null, null);
			}
			// During a lock this only makes the keypad area visible, because showKeypadStartMethod
			// skips starting the keypad while passlockflag is set.
			showKeypadStartMethod("FirstKey");
			return;
		}

		// 암호 입력 성공
		prefsEditor.putInt("passretrycount", 0);
		prefsEditor.commit();

		// 최종 성공 콜백 처리
		Passcode_Auth.passBack.onResultVerifyPassCode(true, null);

		closePassCode();
	}

	/**
	 * 변경화면에서 기존 비밀번호를 확인하고 새 비밀번호를 저장하는 메소드
	 */
	private void modify_passcode(){
		String first_text = edit_pw_first.getText().toString();
		String second_text = edit_pw_second.getText().toString();
		String prepw_text = edit_pw_prepw.getText().toString();

		// All three fields must be filled and within the length limits, and all three encrypted
		// buffers must be set, before anything is decrypted.
		if (first_text.length() > 0 && second_text.length() > 0 && prepw_text.length() > 0) {

			if(first_text.length() < Passcode_Auth.mKeypadMinLength || second_text.length() < Passcode_Auth.mKeypadMinLength || prepw_text.length() < Passcode_Auth.mKeypadMinLength){
				showErrorAndIconEffect(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_short")), PASSCODE_MESSAGE);
				return;
			}

			if(first_text.length() > Passcode_Auth.mKeypadMaxLength || second_text.length() > Passcode_Auth.mKeypadMaxLength || prepw_text.length() > Passcode_Auth.mKeypadMaxLength){
				showErrorAndIconEffect(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_long")), PASSCODE_MESSAGE);
				return;
			}

			if(fristEncryptedData == null || secondEncryptedData == null || prepwEncryptedData == null){
				Toast.makeText(this, "keypad 오류", Toast.LENGTH_LONG).show();
				return;
			}

			byte[] firstData = mVKeypad.getDecryptData(fristEncryptedData);
			byte[] secondData = mVKeypad.getDecryptData(secondEncryptedData);
			byte[] preNumberData = mVKeypad.getDecryptData(prepwEncryptedData);

			String old = prefs.getString("PASSKEY", "");

			// The old passcode is checked first. A wrong one clears every field and counts toward
			// the same retry limit and lock as verify.
			if(!hashPassword(preNumberData).equalsIgnoreCase(old)){
				clearAllInput();
				atoi(firstData);
				atoi(secondData);
				atoi(preNumberData);

				prefsEditor.putInt("passretrycount", prefs.getInt("passretrycount", 0) + 1);
				prefsEditor.commit();

				if (prefs.getInt("passretrycount", 0) < Passcode_Auth.mRetryCount) {
					showErrorAndIconEffect(String.format(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_fail"), prefs.getInt("passretrycount", 0), Passcode_Auth.mRetryCount)), PASSCODE_MESSAGE);
					// Under the limit, input restarts at the old-passcode field.
					showKeypadStartMethod("PrePWKey");
					return;
				}

				if (prefs.getInt("passretrycount", 0) >= Passcode_Auth.mRetryCount) {
					// Lock time 저장
					prefsEditor.putLong("passlocktime", System.currentTimeMillis());
					prefsEditor.putBoolean("passlockflag", true);
					prefsEditor.commit();
					handler.sendEmptyMessage(0);

					showErrorAndIconEffect(null, null);
				}

				showKeypadStartMethod("FirstKey");
				return;
			}
			// Only after the old passcode matches are the new entries compared and validated, in
			// the same order as registration.
			if (!Arrays.equals(firstData, secondData)) {
				showErrorAndIconEffect(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_mismatch")),PASSCODE_MESSAGE);
				resetPasscodeInput(firstData, secondData);
				return;
			}
			if(!checkExpressionForPasscode(firstData)){
				resetPasscodeInput(firstData, secondData);
				return;
			}
			if(!checkSubstitutionForPasscode(firstData.clone())){
				resetPasscodeInput(firstData, secondData);
				return;
			}
			if(!checkIgnoredWordsForPasscode(firstData)){
				resetPasscodeInput(firstData, secondData);
				return;
			}

			// The new hash replaces PASSKEY and the failure count is reset. Success of a change is
			// reported through the verify callback, with true.
			String s = hashPassword(firstData);
			prefsEditor.putString("PASSKEY", s);

			prefsEditor.commit();

			prefsEditor.putInt("passretrycount", 0);
			prefsEditor.commit();

			closePassCode();
			// 비밀번호 수정 성공
			Passcode_Auth.passBack.onResultVerifyPassCode(true, null);
			return;
		}
		showErrorAndIconEffect(getResources().getString(PasscodeValidator.getStringResId(context, "pc_m_empty")), PASSCODE_MESSAGE);
	}

	/**
	 * 인증 방식에 따라 등록, 변경, 인증 검사를 실행하는 메소드
	 */
	private void passCheck() {
		// Dispatches by mode. Anything other than register or modify is verified.
		if (passType == PASS_REGIST) {
			register_passcode();
			return;
		}
		if (passType == PASS_MODIFY) {
			modify_passcode();
			return;
		}
		verify_passcode();
	}

	/**
	 * 시작 시간부터 현재까지 지난 시간을 초 단위로 반환하는 메소드
	 * 
	 * @param start	시작 시간(밀리초)
	 * @return int			지난 시간(초)
	 */
	public int getElapsedSecond(long start) {
		// Integer division truncates. For example, a start 10,999 ms ago gives 10 seconds.
		long end = System.currentTimeMillis();
		int sec = (int) ((end - start) / 1000);
		return sec;
	}

	/**
	 * 에러 메세지를 표시하고 아이콘과 설명에 흔들림 효과를 주는 메소드
	 * 
	 * @param String content			표시할 에러 메세지 내용 
	 * @param String message		1초 뒤 다시 표시할 화면 상태 메세지 내용
	 */
	private void showErrorAndIconEffect(String content, final String message){
		// The animation is looked up through getDrawableResId by the name pass_shake and loaded
		// only once.
		if(shake == null)
			shake = AnimationUtils.loadAnimation(this, PasscodeValidator.getDrawableResId(this, "pass_shake"));

		bookImage.startAnimation(shake);
		explain_textview.startAnimation(shake);

		// With content set, the error replaces the explanation. With message set, the explanation
		// goes back to that text after 1000 ms.
		if(content != null){
			explain_textview.setText(content);
		}

		if(message != null){
			new Handler().postDelayed(new Runnable(){
				public void run() {
					explain_textview.setText(message);
				}
			}, 1000);
		}
	}

	/**
	 * 보안 키패드를 해당 입력창용으로 설정하고 표시하는 메소드
	 * 
	 * @param typeField		입력창 구분 값
	 */
	private void showKeypadStartMethod(String typeField) {

		// The keypad area is shown even while locked. The keypad itself is configured and started
		// only when passlockflag is clear.
		keypadView.setVisibility(View.VISIBLE);
		setScrollViewHeight(true);

		if (!prefs.getBoolean("passlockflag", false)) {
			cursorOn(typeField);

			mVKeypad.setHalfModeToolbarHidden(true);
			mVKeypad.setFullMode(false);
			// 키패드 화면 캡쳐 허용 안함.
			mVKeypad.setScreenshot(false);

			// The field name given here is later passed back by the listener to onKeypadInput as
			// the field that was finished.
			mVKeypad.setFieldName(typeField);

			// Only a true setting calls setNumUseReplace(false); otherwise the keypad keeps its
			// own default.
			if(Passcode_Auth.mKeypadSuffleDisable){
				mVKeypad.setNumUseReplace(false);
			}

			mVKeypad.setUseSpeaker(accessibility_use);
			mVKeypad.setMasking(2);
			// Input is capped at mKeypadMaxLength, the same limit the checks apply.
			mVKeypad.setMaxLength(Passcode_Auth.mKeypadMaxLength);

			// 문자 키패드와 숫자 전용 키패드 설정
			if(Passcode_Auth.mUseNumKeypad){
				if(Passcode_Auth.mUseNumBlankKeypad)
					mVKeypad.setHalfNumType(3);
				mVKeypad.startNumKeypad(listener);
				return;
			}
			mVKeypad.startCharKeypad(listener);
		}
	}

	/**
	 * 입력창의 너비가 아직 정해지지 않았을 때, 레이아웃 이후 커서 위치를 다시 계산하도록 하는 메소드
	 */
	private void addCursorLayoutListener(final EditText editText, final String typeField) {
		// Used when a field has no width yet. The listener removes itself, then positions the
		// cursor once after layout.
		editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				editText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				cursorOn(typeField);
			}
		});
	}

	/**
	 * 해당 입력창의 입력 문자열 끝에 커서를 표시하는 메소드
	 * 
	 * @param typeField		입력창 구분 값
	 */
	private void cursorOn(String typeField){

		ImageView currentCursor;
		AnimationDrawable currentCursorAnim;
		EditText currentEdittext;

		// The match ignores case, so PrePWKey and prePWKey both select the old-passcode field. An
		// unknown name leaves every cursor as it was.
		if(typeField.equalsIgnoreCase("FirstKey")){
			currentCursor = cursor_first;
			currentCursorAnim = cursor_anim_first;
			currentEdittext = edit_pw_first;
			cursorOff("FirstKey");
		} else if (typeField.equalsIgnoreCase("SecondKey")) {
			currentCursor = cursor_second;
			currentCursorAnim = cursor_anim_second;
			currentEdittext = edit_pw_second;
			cursorOff("SecondKey");
		} else if (typeField.equalsIgnoreCase("prePWKey")) {
			currentCursor = cursor_prepw;
			currentCursorAnim = cursor_anim_prepw;
			currentEdittext = edit_pw_prepw;
			cursorOff("prePWKey");
		} else{
			return; 
		}

		Rect rect = new Rect();
		Paint paint = currentEdittext.getPaint();

		// editText에 있는 String값의 픽셀 길이를 rect에 저장.
		String s = currentEdittext.getText().toString();
		// Measures the pixel width of the text currently shown in the field, which places the
		// cursor just after it.
		paint.getTextBounds(s, 0, s.length(), rect);
		int width = rect.width(); 

		int frameWidth = currentEdittext.getWidth(); 
		int gravity = currentEdittext.getGravity();
		// x defaults to 3 dp past the text, used when gravity is neither left, right nor
		// horizontally centred. Left gravity uses 2 dp instead.
		float x = dpToPixel(3) + (currentEdittext.getPaddingLeft() + width);

		// default left 	
		if (gravity == 0 || (gravity & Gravity.LEFT) == Gravity.LEFT || (gravity & Gravity.START) == Gravity.START) { 			
			x = dpToPixel(2) + (currentEdittext.getPaddingLeft() + width);
		}
		else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT || (gravity & Gravity.END) == Gravity.END) { 
			// Right gravity places the cursor at the inner right edge less 1 dp. Before layout it
			// keeps the default and retries after layout.
			if(frameWidth != 0){
				x = frameWidth - currentEdittext.getPaddingRight() - dpToPixel(1);
			}
			else{
				addCursorLayoutListener(currentEdittext, typeField);
			}
		} 		
		else if (gravity == Gravity.CENTER || (gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) { 			
			if(frameWidth != 0){				
				if(numWidth == 0){
					Rect r=new Rect();
					paint.getTextBounds("●", 0, 1, r);
					numWidth = r.width();
				}				

				// A centred field puts the cursor half a glyph past the centred text. For example,
				// width 600, text 100 and glyph 20 give 350 + 10, which is 360.
				x = (frameWidth + width)/2 + numWidth/2;
			}
			else{
				addCursorLayoutListener(currentEdittext, typeField);
			}
		}		

		if(currentCursorAnim != null)
			currentCursorAnim.start();

		// The cursor is moved even when the x value is the fallback, and made visible if hidden.
		if(currentCursor != null){
			currentCursor.setX(x);
			if(currentCursor.getVisibility() != View.VISIBLE)
				currentCursor.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 지정한 입력창을 제외한 나머지 입력창의 커서를 숨기는 메소드
	 * 
	 * @param typeField		커서를 유지할 입력창 구분 값
	 */
	private void cursorOff(String typeField){
		// Each cursor whose name differs from typeField, ignoring case, is hidden and its blink
		// stopped; the named one stays.
		if(!typeField.equalsIgnoreCase("FirstKey")){
			if(cursor_first != null){
				cursor_first.setVisibility(View.GONE);
			}
			if(cursor_anim_first != null){
				cursor_anim_first.stop();
			}
		}
		if(!typeField.equalsIgnoreCase("SecondKey")){
			if(cursor_second != null){
				cursor_second.setVisibility(View.GONE);
			}
			if(cursor_anim_second != null){
				cursor_anim_second.stop();
			}
		}
		if(!typeField.equalsIgnoreCase("prePWKey")){
			if(cursor_prepw != null){
				cursor_prepw.setVisibility(View.GONE);
			}
			if(cursor_anim_prepw != null){
				cursor_anim_prepw.stop();
			}
		}
	}

	/**
	 * 모든 입력창의 커서를 숨기는 메소드
	 */
	private void cursorOffAll(){
		// Hides and stops every cursor that exists in the current mode.
		if(cursor_first != null){
			cursor_first.setVisibility(View.GONE);
		}
		if(cursor_anim_first != null){
			cursor_anim_first.stop();
		}
		if(cursor_second != null){
			cursor_second.setVisibility(View.GONE);
		}
		if(cursor_anim_second != null){
			cursor_anim_second.stop();
		}
		if(cursor_prepw != null){
			cursor_prepw.setVisibility(View.GONE);
		}
		if(cursor_anim_prepw != null){
			cursor_anim_prepw.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open keypad. A second back, with the keypad closed, cancels the
		// whole screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 키보드 백키 눌렀을때 보이는 키패드 먼저 닫기.
			if(mVKeypad.isKeyboardOpen()){
				finishPassCodeKeypad();
			}
			else{
				finishPassCode();
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops any pending countdown message before the screen goes away.
		handler.removeMessages(0);

		overridePendingTransition(0, 0);

		// If no result was reported yet, leaving the screen counts as a user cancel. The activity
		// then finishes in every case, so backgrounding the app ends the flow.
		if (!(CallbackSendFlag)) {
			finishPassCode();
		}

		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restarts the handler's message 0 each time the screen comes to the front.
		handler.sendEmptyMessage(0);
		overridePendingTransition(0, 0);
		super.onResume();
	}

	/**
	 * 바이트 배열의 내용을 0으로 덮어써서 지우는 메소드
	 * 
	 * @param buf				초기화하고자 하는 바이트 배열
	 */
	private static void atoi(byte[] buf) {
		// Overwrites the array in place with zeros. A null array is ignored, and the caller's
		// reference stays valid.
		if(buf == null)	return;

		try {
			for (int i = 0; i < buf.length; i++) {
				buf[i] = 0;
			}
		} catch (Exception e) {
		}
	}

	private void setScrollViewHeight(boolean isKeypadOpen){

		int keypad_height = 0;

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		// The base size is half the screen height in landscape and half the width in portrait. For
		// example, a landscape height of 1080 gives 540.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			keypad_height = displayMetrics.heightPixels;
		} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			keypad_height = displayMetrics.widthPixels;
		}

		if (keypad_height > 0) {
			keypad_height /= 2;
		}

		ViewGroup.LayoutParams lp = scroll_title.getLayoutParams();
		RelativeLayout view_h = (RelativeLayout) findViewById(PasscodeValidator.getIdResId(context, "passcode_title"));
		int title_height = view_h.getHeight();

		// Before layout the title reads 0 px high, so 70 dp is assumed.
		if(title_height == 0){
			title_height = dpToPixel(70);
		}

		// In landscape with the character keypad open, the scroll area gets the base size less the
		// title. For example, 540 minus 140 at density 2.0 gives 400. The number keypad sits
		// beside the content, so the area fills the parent.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (isKeypadOpen) {
				if(Passcode_Auth.mUseNumKeypad){
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				else{
					if (keypad_height > 0) {
						lp.height = keypad_height-title_height;
					} 
					else {
						lp.height = dpToPixel(150);
					}
				}
			} 
			else {
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait with the keypad open, the height comes from the
			// passcode_insertBox_height dimension. When the keypad is closed, the area fills the
			// parent in either orientation.
			if (isKeypadOpen) {
				lp.height = getResources().getDimensionPixelSize(PasscodeValidator.getDimenResId(context, "passcode_insertBox_height"));
			} 
			else {
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		}
		scroll_title.setLayoutParams(lp);
	}

	// What the keypad listener (KeypadClickListener) and the lock countdown (LockTimerHandler) use.
	SharedPreferences getPrefs() { return prefs; }
	SharedPreferences.Editor getPrefsEditor() { return prefsEditor; }
	Handler getHandler() { return handler; }
	MagicVKeypad getKeypad() { return mVKeypad; }
	Button getConfirmButton() { return confirm_button; }
	TextView getExplainText() { return explain_textview; }
	/**
	 * Returns the mode's default explanation text. It stays null until onCreate has chosen the
	 * mode.
	 */
	String getFieldLabel() { return PASSCODE_MESSAGE; }
	int getPassType() { return passType; }
	Context getContext() { return context; }
	EditText getFirstInput() { return edit_pw_first; }
	EditText getSecondInput() { return edit_pw_second; }
	EditText getPrePwInput() { return edit_pw_prepw; }
	/**
	 * These setters replace the stored encrypted buffers directly.
	 */
	void setFirstEncrypted(byte[] data) { fristEncryptedData = data; }
	void setSecondEncrypted(byte[] data) { secondEncryptedData = data; }
	void setPrePwEncrypted(byte[] data) { prepwEncryptedData = data; }
	void positionCursorFor(String typeField) { cursorOn(typeField); }
	void hideAllCursors() { cursorOffAll(); }
	void showKeypadFor(String typeField) { showKeypadStartMethod(typeField); }
	void updateScrollHeight(boolean isKeypadOpen) { setScrollViewHeight(isKeypadOpen); }
	/**
	 * Ends the screen with CallbackSendFlag set, so onPause sends no cancel; it reports no result
	 * itself.
	 */
	void finishFromUi() { closePassCode(); }
	int zeroValue() { return spare_counter; }
	boolean isAutoVerify() { return AutoVerifyEnable; }
	/**
	 * Runs the same mode dispatch as the confirm button. The button also checks passlockflag
	 * before calling it.
	 */
	void submitFor() { passCheck(); }

	/** The keypad's cancel key works as the cancel button. */
	void clearInputsFor() {
		// The keypad is closed first, so the window flag is cleared and the layout restored before
		// the cancel is reported.
		finishPassCodeKeypad();
		finishPassCode();
	}

	/** A field filled to its length: keep the keypad's input and go on to the next field. */
	void onKeypadInput(String field, MagicVKeypadResult result) {
		// Keeps the keypad's current encrypted output for the named field, matched exactly by
		// case. An unknown name stores nothing, but moveToNextField still runs and moves to the
		// first field.
		if (field.equals("FirstKey")) {
			fristEncryptedData = mVKeypad.getEncryptData();
		} else if (field.equals("SecondKey")) {
			secondEncryptedData = mVKeypad.getEncryptData();
		} else if (field.equals("PrePWKey")) {
			prepwEncryptedData = mVKeypad.getEncryptData();
		}
		moveToNextField(field);
	}
}
