/*
 * Runs one passcode screen that registers a new passcode, verifies an existing one, or changes it,
 * using a secure on-screen keypad whose entries stay encrypted until this code decrypts them. Only
 * a Base64 SHA-256 digest is kept, in the default shared preferences. onCreate reads the mode and
 * options from the launching intent and switches to registration when no digest is stored. The
 * confirm action runs onInputComplete, which either checks an entry against the digest or takes
 * registration through a first entry, rule checks and a matching re-entry. Results go to
 * Passcode_Auth.passBack, and the finished flag separates a deliberate close from any other exit,
 * which onPause reports as a cancel.
 */
package com.soltato.lib_passcode.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Passcode_UI_Square extends Activity implements OnClickListener {

    /**
     * Mode codes read from the PASS_TYPE intent extra; in onCreate any value other than REGIST or
     * MODIFY takes the verify branch.
     */
    private static final int PASSCODE_REGIST = 101;
    private static final int PASSCODE_VERIFY = 102;
    private static final int PASSCODE_MODIFY = 103;
    /**
     * PREF_PASSCODE_KEY holds the Base64 digest, and an absent or empty value forces registration
     * mode. The retry and lock-flag strings also appear as literals in onCreate and
     * verifyPassword, so renaming a key means changing those places too.
     */
    private static final String PREF_PASSCODE_KEY = "PASSKEY";
    private static final String PREF_PASSCODE_RETRY = "passretrycount";
    private static final String PASSCODE_LOCK_FLAG = "passlockflag";

    //프리퍼먼스 변수
    private SharedPreferences prefs = null;
    /**
     * Shared with helper classes through getEditor; every write in this class is followed by
     * commit, so values are stored before a callback fires or the activity finishes.
     */
    private SharedPreferences.Editor editor = null;
    //핸들러
    private Handler handler = null;
    //버튼
    private Button reRegistButton = null, cancelButton = null, backButton = null;
    //텍스트 설명문
    private TextView explainText = null, titleText = null;
    //컨텍스트
    private Context inputContext = null;
    //인자값으로 넘어오는 변수들
    private int passType = PASSCODE_VERIFY;
    private int unusedCount = 0;
    /**
     * Set from RESET_CALLBACK_ENABLE; when true, the re-register button is shown and a tap on it
     * reports SELECT_RESET_CALLBACK instead of a result.
     */
    private boolean resetCallbackEnabled = false;
    /**
     * Set only in finishActivity; onPause reads it to tell a close this class started apart from
     * the user leaving the screen.
     */
    private boolean finished = false;
    /**
     * Encrypted keypad buffers: firstInput holds the verify entry or the first new entry,
     * confirmInput the re-entry, and originInput the current passcode in modify mode. They are
     * assigned from outside through the static setters and read in plain form only after
     * keypad.getDecryptData.
     */
    private byte[] firstInput = null, confirmInput = null, originInput = null;
    /**
     * One box per digit, sized to maxLength in onCreate; TYPE_NULL keeps the system keyboard from
     * opening when a box is touched.
     */
    private EditText[] inputBoxes = null;
    /**
     * Becomes true once an entry matches the stored digest; in modify mode this moves the flow
     * from checking the old passcode to entering a new one.
     */
    private boolean verified = false;
    /**
     * True between an accepted first entry and its confirmation; it decides which hint is shown
     * and whether the back or the cancel button is visible.
     */
    private boolean reInputMode = false;
    /**
     * Passed to keypad.setFieldName to tag which entry is being typed: a first or verify entry, a
     * re-entry, or the current passcode during modify.
     */
    private String inputFieldName = "inputPw";
    private String reInputFieldName = "reInputPw";
    private String originFieldName = "originInputPw";
    //키패드 사용 음성변환
    private boolean useSpeaker = false;
    private RelativeLayout keypadLayout = null;
    private MagicVKeypad keypad = null;
    //텍스트 기억
    private String hintText = null;
    /**
     * Whole-string pattern tested with Pattern.matches against the decrypted first entry during
     * registration; null skips the test.
     */
    private String passcodeRegex = null;
    /**
     * Comes from PASSCODE_INPUTBOX_SIZE and also sets the keypad's length limit. Only 4 and 6
     * select a box layout; any other value keeps the edit_pw4_ id prefix.
     */
    private int maxLength = 4;
    //4box , 6box
    private RelativeLayout input4BoxLayout = null, input6BoxLayout = null;
    //IgnoreList regexList
    private Hashtable<String,String> ignoreList = null;
    /**
     * Maps each regular expression to the message shown when the first entry fails it.
     */
    private Hashtable<String,String> regexList = null;
    //애니메이션 관련 변수
    private Animation shakeAnimation = null;

    /**
     * Built with the activity reference at field initialization, so the same listener object
     * serves every showKeypad call.
     */
    private MagicVKeypadOnClickInterface keypadListener = new SquareKeypadClickListener(this);

    // 키패드 리스너, 핸들러 및 Runnable 클래스에서 사용하는 접근 메소드
    public static SharedPreferences getPrefs(Passcode_UI_Square square) {
        // These static accessors let the listener, handler and runnable classes reach private
        // state; each returns the field or forwards the call without further checks.
        return square.prefs;
    }

    /**
     * The setters store the array reference as given and return it, so a caller can assign and use
     * it in one expression.
     */
    public static byte[] setOriginInput(Passcode_UI_Square square, byte[] originInput) {
        square.originInput = originInput;
        return originInput;
    }

    public static int resetUnusedCount(Passcode_UI_Square square) {
        return 0;
    }

    public static byte[] setConfirmInput(Passcode_UI_Square square, byte[] confirmInput) {
        square.confirmInput = confirmInput;
        return confirmInput;
    }

    public static MagicVKeypad getKeypad(Passcode_UI_Square square) {
        return square.keypad;
    }

    public static byte[] setFirstInput(Passcode_UI_Square square, byte[] firstInput) {
        square.firstInput = firstInput;
        return firstInput;
    }

    /**
     * Routing through finishActivity sets finished, so the later onPause does not report a cancel.
     */
    public static void callFinishActivity(Passcode_UI_Square square) {
        square.finishActivity();
    }

    public static Context getInputContext(Passcode_UI_Square square) {
        return square.inputContext;
    }

    public static TextView getExplainText(Passcode_UI_Square square) {
        return square.explainText;
    }

    public static String getHintText(Passcode_UI_Square square) {
        return square.hintText;
    }

    public static SharedPreferences.Editor getEditor(Passcode_UI_Square square) {
        return square.editor;
    }

    public static void callUpdateHint(Passcode_UI_Square square) {
        square.updateHint();
    }

    public static Handler getHandler(Passcode_UI_Square square) {
        return square.handler;
    }

    public static void callResetAllInputs(Passcode_UI_Square square) {
        square.resetAllInputs();
    }

    public static int getMaxLength(Passcode_UI_Square square) {
        return square.maxLength;
    }

    public static EditText[] getInputBoxes(Passcode_UI_Square square) {
        return square.inputBoxes;
    }

    /**
     * Runs the same dispatch that the confirm button triggers from onClick.
     */
    public static void callOnInputComplete(Passcode_UI_Square square) {
        square.onInputComplete();
    }


    /**
     * Sets up the screen in a fixed order: preferences, lock-count check, intent options, keypad,
     * lists, mode choice, views, handler, layout, and finally the mode-specific hint and keypad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity itself serves as the context for preferences and for all name-based
        // resource lookups.
        inputContext = this;


        //타이틀 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Layout and view ids are resolved by name through PasscodeValidator at run time rather
        // than through generated constants.
        this.setContentView(PasscodeValidator.getLayoutResId(this, "passcode_new_ui_square"));

        prefs = PreferenceManager.getDefaultSharedPreferences(inputContext);
        editor = prefs.edit();

      // 기존 최대 비밀번호 잠금 횟수와 다를 경우 설정 재조정 처리
      passType = getIntent().getIntExtra("PASS_TYPE",PASSCODE_VERIFY);
      // A stored lock limit that disagrees with Passcode_Auth.mMaxLockCount is only accepted while
      // no failures are counted. Example: stored limit 5, retry count 2, new limit 3 reports
      // IGNORE_MAX_LOCK_COUNT_SET and closes; with retry count 0 the new limit 3 is simply stored.
      // passType here is the raw intent value, before the registration switch below.
      if (passType == PASSCODE_MODIFY || passType == PASSCODE_VERIFY) {
         int preMaxLockCount = prefs.getInt("maxLockCount", 0);
         if (preMaxLockCount > 0) {
            if (prefs.getInt("passretrycount", 0) > 0
                  && preMaxLockCount != Passcode_Auth.mMaxLockCount) {
               Passcode_Auth.passBack.onResultVerifyPassCode(false, "IGNORE_MAX_LOCK_COUNT_SET");
               finishActivity();
               // Returning here skips all view, keypad and handler setup.
               return;
            }
            else {
               editor.putInt("maxLockCount", Passcode_Auth.mMaxLockCount);
               editor.commit();
            }
         }
         else {
            editor.putInt("maxLockCount", Passcode_Auth.mMaxLockCount);
            editor.commit();
         }
      }

        Intent intent = getIntent();
        // PASS_TYPE 추출
        passType = intent.getIntExtra("PASS_TYPE",PASSCODE_VERIFY);

        // AUTO_VERIFY_ENABLE 추출
        boolean enableAutoMatch = intent.getBooleanExtra("AUTO_VERIFY_ENABLE", false);

        resetCallbackEnabled = intent.getBooleanExtra("RESET_CALLBACK_ENABLE", false);

        passcodeRegex = intent.getStringExtra("PASSCODE_REGULAR_EXPRESSION");
        maxLength = intent.getIntExtra("PASSCODE_INPUTBOX_SIZE",4);

        useSpeaker = intent.getBooleanExtra("KEYPAD_ACCESSIBILITY_SPEAKER_ENABLE", false);

      //키패드 옵션(keyOption1) 기본값 변경
        SharedPreferences preKeyOption = this.getSharedPreferences("DS_Keypad", MODE_PRIVATE);
        SharedPreferences.Editor preKeyOptionEditor = preKeyOption.edit();
        // An absent keyOption1 reads as 201 and is rewritten as well; any other stored value is
        // left alone.
        if (preKeyOption.getInt("keyOption1", 201) == 201) {
           preKeyOptionEditor.putInt("keyOption1", 200);
           preKeyOptionEditor.commit();
        }

      // 키패드 초기화
        keypad = new MagicVKeypad();
        // The keypad must be initialized before any showKeypad or getDecryptData call on it.
        keypad.initializeMagicVKeypad(Passcode_UI_Square.this,"YOUR_MAGICVKEYPAD_LICENSE_KEY");

        Serializable getIgnoreList = intent.getSerializableExtra("IGNORE_LIST");
        if (getIgnoreList != null) {
            // The extra is read a second time and cast to HashMap; an extra of another map type
            // would fail with ClassCastException.
            ignoreList = new Hashtable<String,String>((HashMap<String,String>)intent.getSerializableExtra("IGNORE_LIST"));
        }

        Serializable getRegexList = intent.getSerializableExtra("PASSCODE_REGULAR_EXPRESSION_LIST");
        if (getRegexList != null) {
            regexList = new Hashtable<String,String>((HashMap<String,String>)intent.getSerializableExtra("PASSCODE_REGULAR_EXPRESSION_LIST"));
        }

        // 저장된 비밀번호가 없는 경우 타입을 비밀번호 등록으로 변경
        if (prefs.getString(PREF_PASSCODE_KEY, "") == null || prefs.getString(PREF_PASSCODE_KEY, "").equals("")) {
            // This overrides PASS_TYPE, so a verify or modify request with no stored digest starts
            // a registration instead.
            passType = PASSCODE_REGIST;
        }

        //설명 텍스트
        explainText = (TextView)findViewById(PasscodeValidator.getIdResId(this, "tv_explain"));
        //타이틀
        titleText = (TextView)findViewById(PasscodeValidator.getIdResId(this, "tv_title"));
        //취소버튼 설정
        cancelButton = (Button)findViewById(PasscodeValidator.getIdResId(this, "btn_cancel"));
        //백버튼 설정
        backButton = (Button)findViewById(PasscodeValidator.getIdResId(this, "btn_back"));
        //초기화 버튼
        reRegistButton = (Button)findViewById(PasscodeValidator.getIdResId(this, "btn_reregist"));
        //키패드 layout
        keypadLayout = (RelativeLayout)findViewById(PasscodeValidator.getIdResId(this, "keypadView"));
        //키보드 로우 컬럼
        View emptyConfirmBox = (View)findViewById(PasscodeValidator.getIdResId(this, "num_Keyboard_row_right"));

        // Set OnClickListeners
        //취소 버튼
        cancelButton.setOnClickListener(this);
        //백버튼
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        /// 사각형 아이템들 초기화
        //inputbox  설정
        String editPwId = "edit_pw4_"; // Default 4
        // The chosen box layout is made visible; the other one keeps its layout-defined
        // visibility.
        if (maxLength == 4) {
            input4BoxLayout = (RelativeLayout) findViewById(PasscodeValidator.getIdResId(this, "square_input_4box"));
            input4BoxLayout.setVisibility(View.VISIBLE);
        } else if (maxLength == 6) {
            input6BoxLayout = (RelativeLayout) findViewById(PasscodeValidator.getIdResId(this, "square_input_6box"));
            input6BoxLayout.setVisibility(View.VISIBLE);
            editPwId = "edit_pw6_";
        }

        // The re-register button is wired only when enabled and present in the layout.
        if (resetCallbackEnabled == true && reRegistButton != null) {
            reRegistButton.setOnClickListener(this);
            reRegistButton.setVisibility(View.VISIBLE);
        }
        inputBoxes = new EditText[maxLength];
        // Box ids are built by name, for example edit_pw6_1 to edit_pw6_6. A tap on a box falls
        // into onClick's last branch, which clears the inputs and reopens the keypad.
        for (int i = 0; i < maxLength; i++) {
            int inputId = PasscodeValidator.getIdResId(this, editPwId + (i + 1));
            inputBoxes[i] = (EditText) findViewById(inputId);
            inputBoxes[i].setInputType(InputType.TYPE_NULL);
            inputBoxes[i].setOnClickListener(this);
        }

        // Optional texts and images come from the PasscodeDataCache singleton and are applied only
        // once it reports loaded.
        PasscodeDataCache dataCache = PasscodeDataCache.getInstance();
        if (dataCache.isLoaded()) {
            TextView passText1 = (TextView)findViewById(PasscodeValidator.getIdResId(inputContext, "text1"));
            passText1.setText(dataCache.getGroup("text1"));

            TextView passText2 = (TextView)findViewById(PasscodeValidator.getIdResId(inputContext, "text2"));
            passText2.setText(dataCache.getGroup("text2"));

            TextView passText3 = (TextView)findViewById(PasscodeValidator.getIdResId(inputContext, "text3"));
            passText3.setText(dataCache.getGroup("text3"));

            ImageView image1 = (ImageView)findViewById(PasscodeValidator.getIdResId(inputContext, "image1"));
            ImageView image2 = (ImageView)findViewById(PasscodeValidator.getIdResId(inputContext, "image2"));
            ImageView image3 = (ImageView)findViewById(PasscodeValidator.getIdResId(inputContext, "image3"));

            setupImage(dataCache, "image1", image1);
            setupImage(dataCache, "image2", image2);
            setupImage(dataCache, "image3", image3);
        }

        // 핸들러 설정
        handler = new SquareLockTimerHandler(this);

        //레이아웃 세팅
        updateLayoutForOrientation(getResources().getConfiguration());

        // 비밀번호 잠금이 설정 되었는지 확인
        if (prefs.getBoolean(PASSCODE_LOCK_FLAG, false)) {
            handler.sendEmptyMessage(0);
        } else {
            explainText.setText(hintText);
        }

        // Passcode UI 분기
        if (passType == PASSCODE_REGIST) {
            titleText.setText(getResources().getString(PasscodeValidator.getStringResId(inputContext, "pc_t_regist")));
            hintText = getResources().getString(PasscodeValidator.getStringResId(inputContext, "pc_m_hint_input"));
            explainText.setText(hintText);

            resetBoxBackgrounds();
            //비밀번호 생성으로 들어왔을때
            showKeypad(inputFieldName);

        } else if (passType == PASSCODE_MODIFY) {
            // 비밀번호 변경 모드
            titleText.setText(getResources().getString(PasscodeValidator.getStringResId(inputContext, "pc_t_modify")));
            //비밀번호를 입력하세요
            hintText = getResources().getString(PasscodeValidator.getStringResId(inputContext, "pc_m_hint_verify"));
            explainText.setText(hintText);

            resetBoxBackgrounds();
            //비밀번호 변경 모드 일 때
            showKeypad(originFieldName);
        } else {
            titleText.setText(getResources().getString(PasscodeValidator.getStringResId(inputContext, "pc_t_verify")));
            hintText = getResources().getString(PasscodeValidator.getStringResId(inputContext, "pc_m_hint_verify"));
            explainText.setText(hintText);

            resetBoxBackgrounds();
            //비밀번호 입력받을때
            showKeypad(inputFieldName);
        }
    }

    /**
     * Puts every box back on the pw_box drawable; this is the only visual reset of the boxes.
     */
    private void resetBoxBackgrounds() {
        for (int i = 0; i < inputBoxes.length; i++) {
            inputBoxes[i].setBackgroundResource(PasscodeValidator.getDrawableResId(inputContext, "pw_box"));
        }
    }


    /**
     * Chooses the next step from passType, verified and reInputMode in that order of precedence.
     * Example: in modify after a successful check, verified is true and reInputMode false, so the
     * first-entry hint and inputFieldName are used; after an accepted first entry, reInputMode is
     * true and the re-entry hint follows.
     */
    private void updateHint() {
        // Passcode UI 분기
        resetBoxBackgrounds();

        if (passType == PASSCODE_VERIFY) {
            // 비밀번호 인증 모드
            hintText = getResources().getString(PasscodeValidator.getStringResId(inputContext, "pc_m_hint_verify"));
            showKeypad(inputFieldName);
        } else if (passType == PASSCODE_MODIFY && verified == false) {
            // 비밀번호 변경 모드, 비밀번호 인증 상태
            hintText = getResources().getString(PasscodeValidator.getStringResId(inputContext, "pc_m_hint_verify"));
            showKeypad(originFieldName);
        } else if (reInputMode == true) {
            // 비밀번호 생성 모드, 재입력 모드
            hintText = getResources().getString(PasscodeValidator.getStringResId(inputContext, "pc_m_hint_reinput"));
            showKeypad(reInputFieldName);
        } else {
            // 비밀번호 생성 모드, 최초 비밀번호 생성 모드
            hintText = getResources().getString(PasscodeValidator.getStringResId(inputContext, "pc_m_hint_input"));
            showKeypad(inputFieldName);
        }

        explainText.setText(hintText);
    }

    /**
     * 등록 또는 변경 모드에서 새로운 비밀번호를 입력한 이후 정상적인 비밀번호 입력 여부를 판별합니다. 정상적인 경우 hashing하여 저장합니다.
     */
    private void confirmReInput() {

        // Both buffers must be set; otherwise a toast is shown and the state is left unchanged.
        if (firstInput == null || confirmInput == null) {
            Toast.makeText(this, "keypad 오류", Toast.LENGTH_LONG).show();
            return;
        }

        // Both encrypted entries are decrypted and compared byte for byte.
        byte[] fBytes = keypad.getDecryptData(firstInput);
        byte[] cBytes = keypad.getDecryptData(confirmInput);

        // 비밀번호 처음 입력값과 재입력값이 다를 경우
        if (!Arrays.equals(fBytes, cBytes)) {
            // On mismatch only confirmInput and the plain copies are wiped; firstInput and
            // reInputMode stay, so updateHint asks for the re-entry again.
            shakeAndNotify(getResources().getString(PasscodeValidator.getStringResId(inputContext, "pc_m_mismatch")),hintText);
            clearBytes(fBytes);
            clearBytes(cBytes);
            clearBytes(confirmInput);
            updateHint();
            return;
        }

        // 비밀번호 생성, 변경일 경우 비밀번호 인증값 저장
        String pwHash = hashPassword(fBytes);
        editor.putString(PREF_PASSCODE_KEY, pwHash);
        editor.commit();
        // 검증 실패 횟수 초기화
        editor.putInt(PREF_PASSCODE_RETRY, 0);
        editor.commit();

        // 비밀번호 변경 모드
        if (passType == PASSCODE_MODIFY) {

            // A changed passcode is reported through the verify callback, and a new registration
            // through the register callback.
            Passcode_Auth.passBack.onResultVerifyPassCode(true, null);
        }
        // 비밀번호 생성 모드
        else if (passType == PASSCODE_REGIST) {

            Passcode_Auth.passBack.onResultRegisterPassCode(true, null);
        }

        finishActivity();
    }


    // Validate input passcode,
    private void verifyPassword(byte[] currentInput) {
        // A null buffer returns without changing the counter or the screen.
        if (currentInput == null) {
            return;
        }

        byte[] currentDec = keypad.getDecryptData(currentInput);
        // The decrypted entry is hashed the same way as at registration and compared with the
        // stored digest string.
        String passCodeHash = hashPassword(currentDec);
        if (!passCodeHash.equalsIgnoreCase(prefs.getString(PREF_PASSCODE_KEY, ""))) {
            // 비밀번호가 일치하지 않음
            resetBoxBackgrounds();
            clearBytes(currentDec);
            clearBytes(currentInput);
            // 비밀번호 인증 실패 횟수 증가.
            editor.putInt("passretrycount", prefs.getInt("passretrycount", 0) + 1);
            editor.commit();

            if (prefs.getInt("passretrycount",0) < Passcode_Auth.mRetryCount){
               shakeAndNotify(String.format(getResources().getString(PasscodeValidator.getStringResId(inputContext, "pc_m_fail"),
                   prefs.getInt("passretrycount",0), Passcode_Auth.mRetryCount)),hintText);
            }

            if (prefs.getInt("passretrycount", 0) >= Passcode_Auth.mRetryCount) {
                // 설정된 실패 횟수를 넘어선 경우 비밀번호 잠금 처리
                editor.putLong("passlocktime", System.currentTimeMillis());
                editor.putBoolean("passlockflag", true);
                editor.commit();

                shakeAndNotify(null, null);
                handler.sendEmptyMessage(0);
            }

            // 비밀번호 인증 모드
            if (passType == PASSCODE_VERIFY) {
                clearBytes(firstInput);
                showKeypad(inputFieldName);
            }
            // 비밀번호 변경모드
            else if (passType == PASSCODE_MODIFY) {
                clearBytes(originInput);
                showKeypad(originFieldName);
            }

            return;
        }

        // 검증 실패 횟수 초기화
        editor.putInt("passretrycount", 0);
        editor.commit();

        verified = true;
        if (passType == PASSCODE_VERIFY) {
            Passcode_Auth.passBack.onResultVerifyPassCode(true, null);
            finishActivity();
        }
        // 비밀번호 변경 모드
        else if (passType == PASSCODE_MODIFY) {
            // Modify mode stays open and moves on to entering the new passcode.
            updateHint();
        }
    }


    /**
     * On destroy every encrypted buffer is wiped and the keypad is closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //모든값 클리어
        clearBytes(firstInput);
        clearBytes(confirmInput);
        clearBytes(originInput);
        //키패드 숨기기
        hideKeypad();
    }


    /**
     * Dispatches the confirm action: verify checks firstInput, an unverified modify checks
     * originInput, a first entry is validated, and otherwise the re-entry is compared.
     */
    private void onInputComplete() {

        if (passType == PASSCODE_VERIFY) {
            verifyPassword(firstInput);
        } else if (passType == PASSCODE_MODIFY && verified == false) {
            verifyPassword(originInput);
        } else if (reInputMode == false) {
            /*
             *  최초 비밀번호를 입력 한 후 enter을 누른 경우
             */

            if(firstInput == null){
                Toast.makeText(inputContext,"keypad 오류",Toast.LENGTH_SHORT).show();
                return;
            }
            byte[] current = keypad.getDecryptData(firstInput);
            // This local variable shadows the field of the same name, so nothing in this branch
            // changes the field verified.
            boolean verified = true;
            // The decrypted bytes become a String with the platform default charset before the
            // whole-string match.
            if (passcodeRegex != null && !Pattern.matches(passcodeRegex, new String(current))) {

                shakeAndNotify(getResources().getString(PasscodeValidator.getStringResId(inputContext, "pc_m_expression")),hintText);
                verified = false;
            }


            if (verified == true) {
                String findMatchMsg;
                if (ignoreList != null && verified == true) {
                    // The ignore list is checked through PasscodeValidator on a copy of the bytes;
                    // any non-empty message it returns rejects the entry and is shown.
                    PasscodeValidator pv = new PasscodeValidator(current.clone());
                    findMatchMsg = pv.findMatchingMessage(ignoreList);
                    if (findMatchMsg != null && !findMatchMsg.equals("")) {
                        shakeAndNotify(findMatchMsg,hintText);
                        verified = false;
                    }

                }
                // The regex list shows its own message for the first rule that fails.
                if (regexList != null && verified == true) {
                    if (!matchesRegexList(current)) {
                        verified = false;
                    }
                }
            }

            // Only an entry that passes every check moves to re-entry; either way updateHint then
            // shows the matching hint and reopens the keypad.
            if (verified == true) {
                reInputMode = true;
                updateButtonVisibility();
            }



            updateHint();
        } else {
            confirmReInput();
        }
    }

    /**
     * Hashes with SHA-256 and encodes with NO_WRAP, so the 32-byte digest becomes a 44-character
     * string with no line breaks, which is the form stored and compared.
     */
    private static String hashPassword(byte[] input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(input);
            byte[] digest = md.digest();
            input = digest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }


    /**
     * Any pause without finished set counts as a user cancel: registration reports false, other
     * modes report USER_CANCEL. finish() then always runs, so this screen never survives going to
     * the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeMessages(0);
        overridePendingTransition(0, 0);
        // 정상 종료가 아닌 경우 사용자 취소로 처리
        if (!finished) {
            if (passType == PASSCODE_REGIST) {
                Passcode_Auth.passBack.onResultRegisterPassCode(false, null);
            } else {
                Passcode_Auth.passBack.onResultVerifyPassCode(false, "USER_CANCEL");
            }
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Multiplies dp by the display density, for example 60 dp at density 2.0 gives 120 pixels.
     */
    public float dpToPixel(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    /**
     * Landscape pins the keypad to the right and places the title scroll left of it; portrait
     * docks the keypad at the bottom with a transparent background and no padding.
     */
    private void updateLayoutForOrientation(Configuration newConfig) {
        ScrollView titleBox = (ScrollView) findViewById(PasscodeValidator.getIdResId(inputContext, "pinTitleScroll"));
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            DisplayMetrics dm = getResources().getDisplayMetrics();

            int pixelHeight = dm.heightPixels;
            int padding = (int) dpToPixel(60);

            // Keypad width is four fifths of the screen height: a 1080-pixel height gives 216 per
            // block, and shifting left by two gives 864.
            int blockSize = (pixelHeight / 5);
            int buttonHeight = blockSize << 2;

            RelativeLayout.LayoutParams keypadaLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            keypadaLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            keypadaLP.width = buttonHeight;
            keypadaLP.height = dm.widthPixels;

            keypadLayout.setPadding(0, padding, 0, padding);
            keypadLayout.setBackgroundColor(Color.parseColor("#cbd3da"));

            keypadLayout.setLayoutParams(keypadaLP);
            keypadLayout.invalidate();

            // With the blank-number keypad option, the four-line keypad fills its parent in
            // landscape and wraps its content in portrait.
            if (Passcode_Auth.mUseNumBlankKeypad) {
                final LinearLayout num_keypad_fourlines = (LinearLayout) findViewById(PasscodeValidator.getIdResId(this, "num_keypad_fourlines"));
                num_keypad_fourlines.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                num_keypad_fourlines.invalidate();
            }

            RelativeLayout.LayoutParams titleBoxLP = (RelativeLayout.LayoutParams) titleBox.getLayoutParams();
            titleBoxLP.addRule(RelativeLayout.LEFT_OF, PasscodeValidator.getIdResId(this, "keypadView"));
            titleBox.setLayoutParams(titleBoxLP);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 세로모드
            RelativeLayout.LayoutParams keypadaLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            keypadaLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            //핸드폰 세로모드일때
            keypadLayout.setBackgroundColor(Color.parseColor("#00000000"));

            keypadLayout.setPadding(0, 0, 0, 0);
            keypadLayout.setLayoutParams(keypadaLP);
            keypadLayout.invalidate();

            if (Passcode_Auth.mUseNumBlankKeypad) {
                final LinearLayout num_keypad_fourlines = (LinearLayout) findViewById(PasscodeValidator.getIdResId(this, "num_keypad_fourlines"));
                num_keypad_fourlines.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                num_keypad_fourlines.invalidate();
            }

            RelativeLayout.LayoutParams titleBoxLP = (RelativeLayout.LayoutParams) titleBox.getLayoutParams();
            // An anchor of 0 clears the LEFT_OF rule that the landscape branch added.
            titleBoxLP.addRule(RelativeLayout.LEFT_OF, 0);
            titleBox.setLayoutParams(titleBoxLP);
        }
    }



    /**
     * Entries are checked in Hashtable iteration order; the first failing pattern shows its
     * message and stops. Example: the entry "^\\d{4}$" mapped to "four digits" rejects 12a4 and
     * shows "four digits".
     */
    private boolean matchesRegexList(byte[] current) {
        String origin = new String(current.clone());
        if (this.regexList == null) {
            return true;
        }
        Set<Map.Entry<String, String>> entrySet = this.regexList.entrySet();

        for (Map.Entry<String, String> entrylistItem : entrySet) {
            String regex = entrylistItem.getKey();
            if (regex != null) {
                if (!Pattern.matches(regex, origin)) {
                    shakeAndNotify(entrylistItem.getValue(),hintText);
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * finished is set before finish() so onPause sends no cancel, and pending message 0 is removed
     * so the handler does not act after the close.
     */
    private void finishActivity() {
        finished = true;
        if(handler != null) {
            handler.removeMessages(0);
        }
        finish();
    }


    /**
     * Wipes the array in place rather than replacing it, so every holder of the same reference
     * sees the change. The field still points at the array afterwards, so later null checks in
     * confirmReInput and onInputComplete still pass.
     */
    private static void clearBytes(byte[] bytes) {
        if (bytes == null) {
            return;
        }

        String clearString = "";
        try {
            for (int j=clearString.getBytes().length; j < bytes.length; j++) {
                bytes[j] = 0;
            }
        } catch (Exception e) {
        }

    }


    /**
     * Back during re-entry returns to the first entry; otherwise it reports a cancel and closes.
     * The method returns false for every key, so no event is marked as handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            hideKeypad();
            if (reInputMode) {
                clearBytes(confirmInput);
                clearBytes(firstInput);
                reInputMode = false;
                updateButtonVisibility();
                updateHint();
            } else {
                if (passType == PASSCODE_REGIST) {
                    Passcode_Auth.passBack.onResultRegisterPassCode(false, null);
                } else {
                    Passcode_Auth.passBack.onResultVerifyPassCode(false, "USER_CANCEL");
                }

                finishActivity();
                return false;
            }
        }

        return false;
    }


    /**
     * The keypad layout is always made visible, but the keypad is configured and started only
     * while no lock flag is stored. All options are applied again on every call, ahead of
     * startNumKeypad.
     */
    private void showKeypad(String fieldName) {
        keypadLayout.setVisibility(View.VISIBLE);

        // UI 비밀번호 잠금중이지 않은 경우 키패드 설정
        if (prefs.getBoolean(PASSCODE_LOCK_FLAG, false) == false) {
            // Key shuffling is switched off only when Passcode_Auth asks for it; otherwise the
            // keypad keeps its own setting.
            if (Passcode_Auth.mKeypadSuffleDisable)
               keypad.setNumUseReplace(false);

            keypad.setFullMode(false);
            keypad.setHalfModeToolbarHidden(true);

            keypad.setUseSpeaker(useSpeaker);

            keypad.setScreenshot(false);
            keypad.setFieldName(fieldName);
            keypad.setMasking(2); /// 키패드 입력 중 마스킹 처리를 설정
            keypad.setMaxLength(maxLength); /// 키패드 입력 최대 제한 길이를 설정합니다.

            //빈 키패드 유무
            if (Passcode_Auth.mUseNumBlankKeypad) {
                keypad.setHalfNumType(3); /// 숫자 반 모드의 타입을 설정합니다.
            }
            else {
                keypad.setHalfNumType(0); /// 숫자 반 모드의 타입을 설정합니다.
            }

            keypad.startNumKeypad(keypadListener); /// 숫자 키패드를 사용화면에 표시합니다.
        }
    }


    /**
     * Besides closing the keypad, this clears FLAG_SECURE from the window.
     */
    private void hideKeypad() {
        if (keypadLayout != null) {
            keypadLayout.setVisibility(View.GONE);
        }
        if (keypad != null) {
            keypad.closeKeypad();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }


    /**
     * Ids are resolved by name on every click, and both the plain and the _row variant of each
     * button are accepted.
     */
    @Override
    public void onClick(View v) {
        // 취소 버튼이 눌린 경우
        if (v.getId() == PasscodeValidator.getIdResId(this, "btn_cancel") || v.getId() == PasscodeValidator.getIdResId(this, "btn_cancel_row")) {
            hideKeypad();
            // 등록 또는 변경 모드인데 재입력 상태로 진입한 경우
            if (reInputMode) {
                clearBytes(confirmInput);
                clearBytes(firstInput);
                reInputMode = false;
                updateButtonVisibility();
                updateHint();
            }
            // 비밀번호 취소
            else {
                if (passType == PASSCODE_REGIST) {
                   Passcode_Auth.passBack.onResultRegisterPassCode(false, null);
                } else {
                   Passcode_Auth.passBack.onResultVerifyPassCode(false, "USER_CANCEL");
                }

                finishActivity();
            }
        }
        // 백버튼이 눌린 경우
        else if (v.getId() == PasscodeValidator.getIdResId(this, "btn_back") || v.getId() == PasscodeValidator.getIdResId(this, "btn_back_row")) {
            // Back always discards both new entries and returns to the first-entry step.
            hideKeypad();
            clearBytes(confirmInput);
            clearBytes(firstInput);
            reInputMode = false;
            updateButtonVisibility();
            updateHint();

        }
        // 확인 버튼이 눌린 경우
        else if (v.getId() == PasscodeValidator.getIdResId(this, "btn_confirm") || v.getId() == PasscodeValidator.getIdResId(this, "btn_confirm_row")) {
            // LOCK 상태가 아닐 경우에만 동작
            if (prefs.getBoolean(PASSCODE_LOCK_FLAG, false) == false) {
                onInputComplete();
            }
        } else if (v.getId() == PasscodeValidator.getIdResId(this,"btn_reregist") || v.getId() == PasscodeValidator.getIdResId(this,"btn_reregist_row")) {
            // Re-register is reported through the verify callback with SELECT_RESET_CALLBACK, and
            // the screen then closes.
            Passcode_Auth.passBack.onResultVerifyPassCode(false, "SELECT_RESET_CALLBACK");
            finishActivity();
        }
        // 사용자가 기타 영역을 클릭한 경우 입력 초기화 후 키패드 표시
        else {
            // Any other clickable view, such as an input box, clears every buffer and reopens the
            // keypad with inputFieldName.
            resetAllInputs();
            showKeypad(inputFieldName);
        }
    }


    /**
     * Wipes all three buffers and the box look but leaves reInputMode and verified as they are.
     */
    private void resetAllInputs() {
        resetBoxBackgrounds();
        clearBytes(firstInput);
        clearBytes(confirmInput);
        clearBytes(originInput);
    }


    private void updateButtonVisibility() {
        // The back button may be absent from the layout, as the null check in onCreate allows; an
        // exception from a missing view is swallowed here.
        try {
            if (reInputMode) {
                backButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            } else {
                backButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       //자판의 변경사항이 일어날때 만들어야하는옵션
       if(keypad != null) {
          // The keypad adapts to the new configuration before this layout is recalculated.
          keypad.configurationChanged(newConfig);
       }
       updateLayoutForOrientation(newConfig);

        super.onConfigurationChanged(newConfig);
    }


    /**
     * The shake animation is loaded once and reused. text replaces the explanation at once, and
     * subString restores it 1000 ms later; for example a mismatch shows pc_m_mismatch, then the
     * hint again a second later. Null text keeps the current message.
     */
    private void shakeAndNotify(String text, String subString) {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(Passcode_UI_Square.this, PasscodeValidator.getDrawableResId(this, "pass_shake"));
        }
        explainText.startAnimation(shakeAnimation);

        if (text != null) {
            new Handler().post(new SquareTextRunnable(this, text));
        }

        if(subString != null) {
            new Handler().postDelayed(new SquareTextUpdateRunnable(this, subString), 1000);
        }

    }


    /**
     * Returns whole seconds elapsed, truncated: a timestamp 2500 ms old gives 2, and a future
     * timestamp gives a negative value.
     */
    public int getElapsedSecond(long last) {
        long diff = System.currentTimeMillis() - last;
        return (int) (diff / 1000);
    }

    /**
     * A named drawable resource takes precedence over a cached bitmap; with neither, the image
     * view is left unchanged.
     */
    private void setupImage(PasscodeDataCache dataCache, String groupKey, ImageView imageView) {
        String filename = dataCache.getString(groupKey,"filename");
        Bitmap bitmap = dataCache.getBitmap(groupKey);

        if (filename != null) {
           imageView.setImageResource(PasscodeValidator.getDrawableResId(inputContext, filename));
        }
        else if (bitmap != null) {
           imageView.setImageBitmap(bitmap);
        }
    }
}
