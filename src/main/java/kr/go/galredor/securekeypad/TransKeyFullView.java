/*
 * Runs a two-field demo screen for a secure keypad. Tapping a field's edit text or its image
 * button starts the keypad activity with an intent built by createTransKeyIntent. The activity's
 * result comes back through onActivityResult, which decrypts each returned value with the key that
 * came with it and passes the values to showResult. showResult writes to the shared per-field
 * arrays and views, indexed 0 or 1. A flag blocks a second launch until a result arrives. The
 * input view and the data view take turns being visible, and the arrays plus curViewIndex survive
 * recreation through the saved-state bundle.
 */
package kr.go.galredor.securekeypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarira.transkey.Global;
import com.quarira.transkey.RecycleUtils;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TranskeyResultData;

import java.util.ArrayList;

import kr.go.galredor.android.R;

public class TransKeyFullView extends Activity implements View.OnClickListener {

    /**
     * Per-field values indexed by field number (0 or 1), all sized to match editTexts. plainTexts
     * is filled only when Global.debug is on, so it otherwise keeps empty strings and saves and
     * restores them.
     */
    public String[] plainTexts = { "", "" };
    public String[] cipherTexts = { "", "" };
    public String[] dummyTexts = { "", "" };
    public ImageButton imgBtn[] = new ImageButton[2];
    public EditText editTexts[] = new EditText[2];
    public TextView plainTextViews[] = new TextView[2];
    public TextView cipherTextViews[] = new TextView[2];
    public ViewGroup demoInputDataView;
    public ViewGroup demoInputView;
    /**
     * Field index of the most recent keypad launch. Both launches use request code 0, so this is
     * how onActivityResult knows which field a single (non-list) result belongs to.
     */
    public int lastFieldIndex = 0;
    /**
     * 0 while the input view is shown and 1 while the data view is shown. It is saved and restored
     * so the same view reappears after recreation.
     */
    public int curViewIndex = 0;

    /* resource array */
    public static final int inputLayoutIds[] = { R.id.inputlayout01, R.id.inputlayout02 };
    /**
     * Parallel to inputLayoutIds. Entry i is the container holding field i's plain and cipher
     * TextViews, and onCreate looks up the shared child ids inside it.
     */
    public static final int demoDataViewIds[] = { R.id.demoInputDataView01, R.id.demoInputDataView02 };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the launch intent for the keypad activity. The caller's values are copied into
     * extras, and every other option is fixed, for example cipher type 0, language 0, symbols and
     * space enabled, and capture prevention on. All fields share the same notice texts, alert
     * title and license file name.
     */
    public Intent createTransKeyIntent(int keypadType, int inputType, String label, String strSetHint, int maxLength, String alertMaxLength, int minLength, String alertMinLength, int SetKeypadMargin, int SetEditCharReduceRate)
    {
        Intent transkeyIntent = new Intent(getApplicationContext(),  TransKeyActivity.class);
        transkeyIntent.putExtra("mTK_keypadType", keypadType);                      //mTK_keypadType 			: keypadType 설정
        transkeyIntent.putExtra("mTK_inputType", inputType);                        //mTK_inputType				: 입력타입 설정
        transkeyIntent.putExtra("mTK_cryptType", 0);                                //mTK_cryptType				: 암호화 방식 선택
        transkeyIntent.putExtra("mTK_label", label);                        //mTK_label					: 보안키패드의 상단 TextView
        transkeyIntent.putExtra("mTK_disableSpace", false);                         //mTK_disableSpace			: space 사용 여부
        transkeyIntent.putExtra("mTK_maxLength", maxLength);                        //mTK_maxLength				: 최대 글자수 설정
        transkeyIntent.putExtra("mTK_maxLengthMessage", alertMaxLength); //mTK_maxLengthMessage		: 최대 글자수를 넘겼을 때
        transkeyIntent.putExtra("mTK_minLength", minLength);                        //mTK_minLength				: 최소 글자수 설정
        transkeyIntent.putExtra("mTK_minLengthMessage", alertMinLength); //mTK_minLengthMessage		: 최소 글자수를 넘기지 못했을 때
        transkeyIntent.putExtra("mTK_setHint", strSetHint);        //mTK_setHint				: plainEditText 에 Hint 설정
        transkeyIntent.putExtra("mTK_setHintTextSize", 0);                          //mTK_setHintTextSize		: Hint 의 textSize 설정
        transkeyIntent.putExtra("mTK_showCursor", true);                            //mTK_showCursor				: 커서 보이기 유무 설정
        transkeyIntent.putExtra("mTK_SetEditCharReduceRate", SetEditCharReduceRate);//mTK_SetEditCharReduceRate	: 특수문자(dot) 이미지 사이즈 조절
        transkeyIntent.putExtra("mTK_disableSymbol", false);                        //mTK_disableSymbol			: 특수문자 사용 여부
        transkeyIntent.putExtra("mTK_NumpadUseCancelBtn", true);                    //mTK_NumpadUseCancelBtn		: Cancel 버튼 보이기 유무 설정
        transkeyIntent.putExtra("mTK_SetKeypadMargin", SetKeypadMargin);            //mTK_SetKeypadMargin		: 보안키패드의 Margin 값 수치 설정
        transkeyIntent.putExtra("mTK_UseTalkBack", true);                           //mTK_UseTalkBack			: 톡백 설정
        transkeyIntent.putExtra("mTK_UseShiftOption", true);                        //mTK_UseShiftOption			: 쉬프트키 상세 옵션
        transkeyIntent.putExtra("mTK_Use_ClearButton", true);                       //mTK_Use_ClearButton		: Clear 버튼 보이기 유무 설정
        transkeyIntent.putExtra("mTK_Language", 0);                                 //mTK_Language				: 언어 설정
        transkeyIntent.putExtra("mTK_Use_Navibar", false);                          //mTK_Use_Navibar			: 네비게이션 바 사용 여부
        transkeyIntent.putExtra("mTK_Notice_Message", "메시지 메인 텍스트를 삽입합니다.");  //mTK_Notice_Message			: 안내 메시지 설정
        transkeyIntent.putExtra("mTK_InfoMessage", "메시지 디스크립션을 삽입합니다.");      //mTK_InfoMessage			: 디스크립션 메시지 설정
        transkeyIntent.putExtra("mTK_SameKeyEncrypt", true);

        transkeyIntent.putExtra("mTK_alertdialog_title", "mTranskey alert");    //mTK_alertdialog_title		: 얼럿창 제목 설정
        transkeyIntent.putExtra("mTK_Prevent_Capture", true);                    //mTK_Prevent_Capture		: 캡쳐방어
        transkeyIntent.putExtra("mTK_license_file_name", "license_mtk_20180903_20180930");       //mTK_license_file_name	: 라이선스 파일의 이름
        return transkeyIntent;
    }
    /**
     * Updates one field's stored values and both of its data-view lines. The edit text gets the
     * dummy string rather than the plain text, so the input screen shows placeholder characters
     * only. For example, index 1 with cipher "AB" shows "2.CipherText : AB".
     */
    public final void showResult(int index, String plainText, String cipherText, String dummyText)
    {
        // The plain value is kept in the array only in debug builds, but the TextView below always
        // shows it.
        if(Global.debug) plainTexts[index] = plainText;
        cipherTexts[index] = cipherText;
        dummyTexts[index] = dummyText;

        plainTextViews[index].setText( (index+1)+".PlainText : " + plainText);
        cipherTextViews[index].setText( (index+1)+".CipherText : " + cipherText);
        editTexts[index].setText(dummyTexts[index]);
    }

    /**
     * Set by onClick when a keypad launch starts and cleared when any result arrives, so a second
     * tap cannot stack another keypad activity.
     */
    public boolean awaitingResult = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cleared first, so every path below, including the early returns, allows the next launch.
        awaitingResult = false;
        if(resultCode == RESULT_CANCELED)
        {
            String errorMessage = "";
            if(data != null)
            {
                errorMessage = data.getStringExtra("mTK_errorMessage");
                if(errorMessage == null) errorMessage = "";
                if(Global.debug) Log.e("Error",errorMessage);
            }
            // A cancelled or failed keypad clears the field it was launched for, even when no data
            // intent came back.
            showResult(lastFieldIndex, "","","");
        }
        else  // on sucess
        {
            // results for both fields arrive as a list; otherwise as single extras
            ArrayList<TranskeyResultData> list = data.getParcelableArrayListExtra("mTK_ResultsArray");

            // The list path fills fields 0 and 1 by list position, not by lastFieldIndex.
            if(list != null){
                // A zero length for entry 0 skips its showResult, so field 0 keeps its earlier
                // display; entry 1 is still shown.
                if(list.size() > 0 && list.get(0).dataLength != 0) {
                    TranskeyResultData r = list.get(0);

                    String encryptedData 	= r.cipherData;
                    String dummyData 		= r.dummyData;
                    byte[] secureKey 		= r.secureKey;
                    int dataLength			= r.dataLength;

                    StringBuffer plainData = null;
                    try {
                        TransKeyCipher tk = new TransKeyCipher("SEED");
                        tk.setSecureKey(secureKey);
                        // The output buffer is sized by the reported plain length, so the
                        // decrypted bytes are written into exactly dataLength bytes.
                        byte[] pData = new byte[dataLength];
                        if(tk.getDecryptCipherDataExWithPadding(encryptedData, pData)){
                            // new String copies and decodes the bytes. Overwriting pData with 1s
                            // afterwards wipes the raw plaintext buffer without changing this
                            // String.
                            plainData = new StringBuffer(new String(pData));
                            for(int i=0; i<dataLength; i++){
                                pData[i] = 1;
                            }
                        }else{
                            // The failure text here differs from the one used for entry 1 and the
                            // single-result path, which shows which branch failed.
                            plainData = new StringBuffer("plainData decode x...");
                        }
                    } catch(Exception e){
                        if(Global.debug) Log.d("STACKTRACE",e.getStackTrace().toString());
                        plainData = new StringBuffer("plainData decode fail...");
                    }
                    // Displays the text first, then empties the buffer. The TextView has already
                    // received its own String built from plainData.toString().
                    showResult(0, plainData.toString(), encryptedData, dummyData);
                    plainData.delete(0, plainData.length());
                }
                if(list.size() > 1) {
                    TranskeyResultData r = list.get(1);

                    String encryptedData 	= r.cipherData;
                    String dummyData 		= r.dummyData;
                    byte[] secureKey 		= r.secureKey;
                    int dataLength			= r.dataLength;
                    // A zero length for entry 1 returns early, so field 1 keeps whatever it showed
                    // before.
                    if(dataLength == 0) return;
                    StringBuffer plainData = null;
                    try {
                        TransKeyCipher tk = new TransKeyCipher("SEED");
                        tk.setSecureKey(secureKey);
                        byte[] pData = new byte[dataLength];
                        if(tk.getDecryptCipherDataExWithPadding(encryptedData, pData)){
                            plainData = new StringBuffer(new String(pData));
                            for(int i=0; i<dataLength; i++){
                                pData[i] = 1;
                            }
                        }else{
                            plainData = new StringBuffer("plainData decode fail...");
                        }
                    } catch(Exception e){
                        if(Global.debug) Log.d("STACKTRACE",e.getStackTrace().toString());
                        plainData = new StringBuffer("plainData decode fail...");
                    }
                    showResult(1, plainData.toString(), encryptedData, dummyData);
                    plainData.delete(0, plainData.length());
                }
            }
            else {
                // Single-result path: the values arrive as separate extras and go to the field
                // recorded in lastFieldIndex.
                String encryptedData = data.getStringExtra("mTK_cipherDataEx");
                String dummyData = data.getStringExtra("mTK_dummyData");
                byte[] secureKey = data.getByteArrayExtra("mTK_secureKey");
                int dataLength = data.getIntExtra("mTK_dataLength", 0);
                // A zero length ends handling without calling showResult. Unlike the cancel path,
                // this leaves the field's earlier display in place.
                if (dataLength == 0) return;

                String encryptParam = data.getStringExtra("mTK_rsa_data_format");
                Log.d("TransKeyFullView", "encryptedData : " + encryptParam );

                StringBuffer plainData = null;
                try {
                    TransKeyCipher tk = new TransKeyCipher("SEED");
                    tk.setSecureKey(secureKey);
                    // Called with the same cipher extra. Its return value is not kept, and
                    // decryption below uses encryptedData and pData.
                    tk.getPBKDF2DataEncryptCipherDataExWithPadding(data.getStringExtra("mTK_cipherDataEx"));
                    byte[] pData = new byte[dataLength];

                    // Decryption succeeds only if the call returns true. For example, a dataLength
                    // of 4 yields a 4-byte pData that becomes the plain string.
                    if (tk.getDecryptCipherDataExWithPadding(encryptedData, pData)) {
                        plainData = new StringBuffer(new String(pData));
                        for (int i = 0; i < dataLength; i++) {
                            pData[i] = 1;
                        }
                    } else {
                        plainData = new StringBuffer("plainData decode fail...");
                    }
                } catch (Exception e) {
                    if (Global.debug) Log.d("STACKTRACE", e.getStackTrace().toString());
                    plainData = new StringBuffer("plainData decode fail...");
                }

                showResult(lastFieldIndex, plainData.toString(), encryptedData, dummyData);
                plainData.delete(0, plainData.length());
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        Object o = v.getTag();
        // Views without a tag fall back to index 0. That makes no difference for the view-switch
        // buttons, because they are matched by id alone.
        int index = o!=null ? (Integer)o : 0;
        Log.d("TransKeyDemo", "onClick : " + o);


        // Both the edit text and the image button of a field have the same ids in each layout, so
        // the tag picks the field. A tap while a result is pending matches neither keypad branch.
        if(((id == R.id.editText) || (id == R.id.ImageButton)) && (index == 0) && !awaitingResult)
        {
        	/* 보안키패드 실행 - 1번 입력 필드 */
            editTexts[0].requestFocus();
            // Field 0 uses keypad type 5, input type 4, at most 32 characters, no minimum, margin
            // 0 and reduce rate 30.
            startActivityForResult(createTransKeyIntent(5, 4, "암호입력 32자", "텍스트입력 32자 입력하세요", 32, "최대 글자 32자를 입력하셨습니다.", 0, "최소 글자 2글자미만입니다.", 0, 30), 0);
            // Setting this after startActivityForResult is enough, because the result is delivered
            // later on this activity's thread.
            lastFieldIndex = 0;
            awaitingResult = true;
        }
        else if(((id == R.id.editText) || (id == R.id.ImageButton)) && (index == 1) && !awaitingResult)
        {
            /* 보안키패드 실행 - 2번 입력 필드 */
            editTexts[1].requestFocus();
            // Field 1 uses keypad type 4, input type 1, 2 to 4 characters, margin 0 and reduce
            // rate 2.
            startActivityForResult(createTransKeyIntent(4, 1, "암호숫자입력 4자", "숫자4자 입력하세요", 4, "최대 글자 4자를 입력하셨습니다.", 2, "최소 글자 2글자미만입니다", 0, 2), 0);
            lastFieldIndex = 1;
            awaitingResult = true;
        }
        else if(id == R.id.ImageButton07)
        {
            // Switches to the data view of plain and cipher lines and records it in curViewIndex
            // for saved state.
            demoInputDataView.setVisibility(View.VISIBLE);
            demoInputView.setVisibility(View.INVISIBLE);
            curViewIndex = 1;
        }
            // For Data View
        else if( id == R.id.buttonDataViewDone )
        {
            demoInputDataView.setVisibility(View.INVISIBLE);
            demoInputView.setVisibility(View.VISIBLE);
            curViewIndex = 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.demo_fullview);
        demoInputView = (ViewGroup)findViewById(R.id.demoInputView);
        demoInputDataView = (ViewGroup)findViewById(R.id.demoInputDataView);
        // The data view starts out GONE. The buttons below later toggle it between VISIBLE and
        // INVISIBLE.
        demoInputDataView.setVisibility(View.GONE);

        // Both layouts reuse the same child ids, so each lookup first finds the field's own
        // container. The tag i is what onClick reads to tell the fields apart.
        for(int i=0;i<editTexts.length; i++)
        {
            imgBtn[i] = (ImageButton)findViewById(inputLayoutIds[i]).findViewById(R.id.ImageButton);
            imgBtn[i].setOnClickListener(this);
            imgBtn[i].setTag(i);

            editTexts[i] = (EditText) findViewById(inputLayoutIds[i]).findViewById(R.id.editText);
            editTexts[i].setOnClickListener(this);
            editTexts[i].setTag(i);

            plainTextViews[i] = (TextView)findViewById(demoDataViewIds[i]).findViewById(R.id.demoInputdataViewPlainText);
            // Labels start without values. showResult later appends values in the same
            // "n.PlainText : " format.
            plainTextViews[i].setText( (i+1)+".PlainText : " );

            cipherTextViews[i] = (TextView)findViewById(demoDataViewIds[i]).findViewById(R.id.demoInputdataViewCipher);
            cipherTextViews[i].setText( (i+1)+".CipherText : " );
        }

        findViewById(R.id.ImageButton07).setOnClickListener(this);
        findViewById(R.id.buttonDataViewDone).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Recycles the view tree's resources before the activity is torn down, then asks the
        // runtime to collect garbage.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // These replace the arrays with the saved copies. Outside debug builds plainTexts comes
        // back as empty strings, so the plain lines are restored blank.
        plainTexts = state.getStringArray("plainTextBuf");
        cipherTexts = state.getStringArray("cipherTextBuf");
        dummyTexts = state.getStringArray("dummyTextBuf");
        curViewIndex = state.getInt("curViewIndex");

        for(int i=0;i<editTexts.length; i++)
        {
            // Re-renders each field from the restored arrays, which also puts the dummy text back
            // into each edit text.
            showResult(i, plainTexts[i],cipherTexts[i],dummyTexts[i]);
        }
        // Restores whichever of the two views was showing, using the same visibility pairs as
        // onClick.
        if(curViewIndex==0)
        {
            demoInputDataView.setVisibility(View.INVISIBLE);
            demoInputView.setVisibility(View.VISIBLE);
        }
        else
        {
            demoInputDataView.setVisibility(View.VISIBLE);
            demoInputView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match the ones read in onRestoreInstanceState, and each array stays
        // indexed by field number.
        outState.putStringArray("plainTextBuf", plainTexts);
        outState.putStringArray("cipherTextBuf", cipherTexts);
        outState.putStringArray("dummyTextBuf", dummyTexts);
        outState.putInt("curViewIndex", curViewIndex);

        super.onSaveInstanceState(outState);
    }
}
