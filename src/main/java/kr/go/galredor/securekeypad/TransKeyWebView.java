/*
 * Hosts a web page in a WebView and lets the page's script open a native secure keypad through a
 * JavaScript bridge named MTranskey. The page calls setKey with a semicolon-separated option
 * string, and the bridge posts the work to the main-thread handler. That work either shows one of
 * two reusable TransKeyDialog instances (ctrl-view mode) or starts TransKeyActivity for a result.
 * The encrypted input comes back through done or cancel for the dialogs, or through
 * onActivityResult for the activity. It is decrypted with the returned secure key and passed to
 * the page's inputValue function as three escaped string arguments.
 */
package kr.go.galredor.securekeypad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarira.transkey.Global;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyDialog;
import com.quarira.transkey.Utils;

import java.util.HashMap;

import kr.go.galredor.android.R;

public class TransKeyWebView extends Activity implements
        ITransKeyActionListener {

    public WebView webView;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * bridge run on the UI thread.
     */
    public final Handler handler = new Handler();
    /**
     * Filled with two dialogs in onCreate; initDialog and setKey index it directly, so it must be
     * set up before the page can call setKey.
     */
    public TransKeyDialog[] dialogs = null;
    /**
     * Rewritten by each setKey call; true sends the request to a TransKeyDialog instead of
     * starting TransKeyActivity.
     */
    public boolean ctrlViewMode = false;

    /**
     * Packs every keypad setting into extras for TransKeyDialog.init. setKey's activity path
     * builds its own shorter intent and does not use this method.
     */
    public Intent buildKeypadIntent(int keypadType, int inputType, String title, String hint, int maxLength, String maxLengthMsg, int margin, int reduceRate, byte[] secureKey)
    {
        Intent popup = new Intent(getApplicationContext(), TransKeyActivity.class);
        popup.putExtra("mTK_keypadType", keypadType); 		    // 기본 키패드 타입
        popup.putExtra("mTK_inputType", inputType); 			// text : 0, pw1 : 1, pw2 : 2
        popup.putExtra("mTK_label", title); 	// 보안입출력 타이틀
        popup.putExtra("mTK_disableSpace", false);

        popup.putExtra("mTK_maxLength", maxLength);         // 보안입력 최대 입력길이
        popup.putExtra("mTK_maxLengthMessage", maxLengthMsg);    // 최대 입력자 초과시 보여줄 메세지
        popup.putExtra("mTK_cryptType", 1);
        popup.putExtra("mTK_secureKey", secureKey);  // 암호화모듈을 초기화하기 위한 보안키

        popup.putExtra("mTK_setHint", hint);   // 보안입력 힌트텍스트를 설정한다.
        popup.putExtra("mTK_setHintTextSize", 0);

        popup.putExtra("mTK_showCursor", true);         // 보안입력 커서를 설정한다.
        popup.putExtra("mTK_SetEditCharReduceRate", reduceRate);

        popup.putExtra("mTK_disableSymbol", false);           // 보안입력 캐릭터입력 비활성화
        popup.putExtra("mTK_disableSymbolMessage", "심볼키는 사용할 수 없습니다.");  // 보안입력 캐릭터입력 비활성화 메시지

        popup.putExtra("mTK_SetKeypadMargin", margin);

        popup.putExtra("mTK_ButtonEventListenerType", 0x01);

        // 이미 전에 누른키를 다시 누를경우에 암호화 여부
        popup.putExtra("mTK_SameKeyEncrypt", true);

        //라이센스 정보
        popup.putExtra("mTK_license_file_name", "license_mtk_20180903_20180930");
        return popup;
    }

    public void initDialog(int index, int keypadType, int inputType, String title, String hint, int maxLength, String maxLengthMsg, int reduceRate, byte[] secureKey)
    {
        try
        {
            // Arguments are positional: here reduceRate fills the margin slot and the literal 50
            // fills reduceRate, so setKey's value 5 becomes the keypad margin.
            Intent popup = buildKeypadIntent(keypadType, inputType, title, hint, maxLength, maxLengthMsg, reduceRate, 50, secureKey);
            // init must run before the listener is attached; the listener makes the dialog report
            // back through this activity's done and cancel. Any exception, including a missing
            // dialog at index, is swallowed and logged only when Global.debug is set.
            dialogs[index].init(popup);
            dialogs[index].setTransKeyListener(this);
        }
        catch(Exception e)
        {
            if(Global.debug)
                Log.d("STACKTRACE", e.getStackTrace().toString());
        }
    }

    @Override
    public void cancel(Intent intent)
    {
        // A cancelled dialog goes through the same decrypt-and-send path as done, so the page
        // still receives whatever was typed if the length is nonzero.
        done(intent);
    }

    @Override
    public void done(Intent intent)
    {
        // With no intent, or a data length of 0 (also the default when the extra is missing), the
        // page's inputValue is never called.
        if(intent == null)
            return;

        String cipherData = intent.getStringExtra("mTK_cipherData");
        intent.getStringExtra("mTK_cipherDataExPadding");
        intent.getStringExtra("mTK_dummyData");
        byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey");
        int nTK_dataLength = intent.getIntExtra("mTK_dataLength", 0);

        if(nTK_dataLength == 0)
            return;

        StringBuffer plainData  = null;

        try
        {
            String seedKey    = "SEED";
            // The cipher is created by algorithm name, then keyed with the secure key the keypad
            // returned, which must match the one that encrypted cipherData.
            TransKeyCipher cipher = new TransKeyCipher(seedKey);
            cipher.setSecureKey(secureKey);

            // cipher data 복호화
            byte[] pbClearData = new byte[nTK_dataLength];
            // The clear buffer is sized by the reported length, so decryption fills exactly
            // nTK_dataLength bytes.
            if(cipher.getDecryptCipherData(cipherData,pbClearData))
            {
                plainData = new StringBuffer(new String(pbClearData));

                // Overwrites the byte buffer once its contents have been copied into the string,
                // so the clear bytes do not stay in the array.
                for(int i = 0; i < nTK_dataLength; i++)
                    pbClearData[i] = 0x1;
            }
            else
            {
                // On decryption failure the page receives this marker text in place of the input.
                plainData = new StringBuffer("plainData decode fail...");
            }
        }
        catch(Exception e)
        {
            if(Global.debug)
                Log.d("STACKTRACE", e.getStackTrace().toString());
        }

        // String.valueOf turns a null plainData (an exception before assignment) into the text
        // "null". Example: plain "ab1" with length 3 gives 'ab1','<escaped cipher>','3'.
        String data = "'" + escapeJsString(String.valueOf(plainData)) + "','" + escapeJsString(String.valueOf(cipherData)) + "','" + nTK_dataLength + "'";

        if(plainData != null)
        {
            // Clears the buffer after data has taken its own copy of the text.
            plainData.delete(0, plainData.length());
        }

        // A javascript: URL runs inputValue inside the currently loaded page.
        webView.loadUrl("javascript:inputValue(" + data + ")");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the dialog path, a cancelled activity sends nothing to the page.
        if(resultCode == RESULT_CANCELED)
            return;

        if(data == null)
            return;

        // 에러 메세지를 읽어온다.
        String errorMsg = data.getStringExtra("mTK_errorMessage");
        // Defaults to an empty string so the log call never gets null.
        if(errorMsg == null )
            errorMsg = "";
        if(Global.debug)
            Log.e("Error", errorMsg);

        byte[] secureKey = data.getByteArrayExtra("mTK_secureKey");
        // 암호화된 데이터를 읽어온다.
        String cipherData = data.getStringExtra("mTK_cipherData");
        data.getStringExtra("mTK_uniqueId");
        data.getStringExtra("mTK_uniqueIdEx");
        data.getStringExtra("mTK_cipherDataEx");
        data.getStringExtra("mTK_cipherDataExPadding");
        int nTK_dataLength = data.getIntExtra("mTK_dataLength", 0);
        data.getStringExtra("mTK_dummyData");

        StringBuffer plainData = null;
        StringBuffer plainDataEx = null;

        try
        {
            TransKeyCipher cipher = new TransKeyCipher("SEED");
            cipher.setSecureKey(secureKey);

            // cipher data 복호화
            byte[] pbClearData = new byte[nTK_dataLength];
            if(cipher.getDecryptCipherData(cipherData, pbClearData))
            {
                plainData = new StringBuffer(new String(pbClearData));

                for(int i = 0 ; i < nTK_dataLength ; i++)
                    pbClearData[i] = 0x1;
            }
            else
            {
                plainData = new StringBuffer("plainData decode fail...");
            }

            // cipher extended data 복호화
            byte[] pbClearDataEx = new byte[nTK_dataLength];
            // Decrypts the same cipherData again into a separate buffer; plainDataEx is cleared
            // below and is never sent to the page.
            if(cipher.getDecryptCipherData(cipherData, pbClearDataEx))
            {
                plainDataEx = new StringBuffer(new String(pbClearDataEx));

                for(int i = 0 ; i < nTK_dataLength ; i++)
                    pbClearDataEx[i] = 0x1;
            }
            else
            {
                plainDataEx = new StringBuffer("plainDataEx decode fail...");
            }

        }
        catch(Exception e)
        {
            if(Global.debug)
                Log.d("STACKTRACE", e.getStackTrace().toString());
        }

        // Built in the same format as in done, so inputValue receives identical arguments from
        // both keypad paths.
        String script = "'" + escapeJsString(String.valueOf(plainData)) + "','" + escapeJsString(String.valueOf(cipherData)) + "','" + nTK_dataLength + "'";

        // 사용하고 난 암호학 평문 데이타는 초기화 한다.
        if(plainData != null)
        {
            plainData.delete(0, plainData.length());
        }

        if(plainDataEx != null)
        {
            plainDataEx.delete(0, plainDataEx.length());
        }

        webView.loadUrl("javascript:inputValue(" + script + ")");
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) && c < 0x80) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 타이틀바 제거
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.demo_web);

        webView = findViewById(R.id.webview);
        // Needed both for the page's bridge calls and for the javascript: URLs that deliver
        // results.
        webView.getSettings().setJavaScriptEnabled(true);	//자바스크립트 실행 허용하기

        final TransKeyWebView activity = this;

        /** Alert 다이얼로그창 처리를 위한 크롬클라이언트. */
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {

                // Shows the page's alert() natively. The dialog cannot be dismissed by back or an
                // outside tap, so OK, which calls result.confirm, is the only way to release the
                // waiting script.
                new AlertDialog.Builder(activity)
                        .setTitle("AlertDialog")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false).create().show();

                // Returning true tells the WebView that the alert is handled here and it should
                // not show its own.
                return true;
            }

        });

        webView.loadUrl("https://keypad.example:7070/hybrid/hybridSample.jsp");
        webView.setWebViewClient(new LoadingWebViewClient());
        // Exposes the bridge to page script as window.MTranskey.
        webView.addJavascriptInterface(new MTranskeyBridge(), "MTranskey");

        // Index 0 serves the alpha ctrl-view keypad and index 1 the number keypad, matching the
        // branches in setKey.
        dialogs = new TransKeyDialog[2];
        dialogs[0] = new TransKeyDialog(this);
        dialogs[1] = new TransKeyDialog(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView's history while there is any, and only closes the
        // activity once that history runs out.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();		// WebView 상에서 뒤로가기 버튼이 눌러지면
            return true;			// Activity 종료를 막고 WebView 를 goBack 한다
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public class MTranskeyBridge{

        @JavascriptInterface
        public void setKey(final String data) {
            // JavascriptInterface methods run on a WebView thread rather than the UI thread, so
            // all dialog and activity work is posted to the main-thread handler.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    int keypadType = 5;	//5번 영문 키패드
                    String title = "보안입력";
                    int maxLength = 16;
                    int inputType = 2;

                    HashMap<String, String> option = new HashMap<String, String>();
                    // Example: "keypadType=number;maxLength=6" gives {keypadType=number,
                    // maxLength=6}. Pieces without '=' are dropped, a value that contains '='
                    // keeps only the text before its second '=', and a repeated key keeps its last
                    // value.
                    String[] parts = data.split(";");
                    for(int i=0 ; i<parts.length ; i++) {
                        String[] temp = parts[i].split("=");
                        if(temp.length > 1) option.put(temp[0], temp[1]);
                    }
                    // A missing keyboardType or "fullview" clears ctrl-view mode and "ctrlview"
                    // sets it; any other value leaves the mode from the previous call.
                    if(option.containsKey("keyboardType") && !(option.get("keyboardType").equals("fullview"))) {
                        if(option.get("keyboardType").equals("ctrlview"))
                            ctrlViewMode = true;
                    }
                    else
                        ctrlViewMode = false;
                    // Used as-is when no keydata option is given; otherwise it is replaced by the
                    // decoded hex.
                    byte[] keyData = new byte[16];
                    if(option.containsKey("keydata"))
                        keyData = Utils.hexToByteArray(option.get("keydata"));

                    if(option.containsKey("inputTitle"))
                        title = option.get("inputTitle");
                    if(option.containsKey("keypadType")) {
                        String keypadTypeStr = option.get("keypadType");
                        // An unrecognised keypadType or inputType string leaves the default set
                        // above.
                        if(keypadTypeStr.equalsIgnoreCase("alpha"))
                            keypadType = 5;
                        else if(keypadTypeStr.equalsIgnoreCase("number"))
                            keypadType = 4;
                    }
                    if(option.containsKey("inputType")) {
                        String inputTypeStr = option.get("inputType");
                        if(inputTypeStr.equalsIgnoreCase("text"))
                            inputType = 0;
                        else if(inputTypeStr.equalsIgnoreCase("pass1"))
                            inputType = 1;
                        else if(inputTypeStr.equalsIgnoreCase("pass2"))
                            inputType = 2;
                    }

                    // A non-numeric value throws NumberFormatException inside run(), and nothing
                    // here catches it.
                    if(option.containsKey("maxLength"))
                        maxLength = Integer.parseInt(option.get("maxLength"));
                    // Ctrl-view ignores the parsed title, inputType and maxLength and uses fixed
                    // 8-digit settings; only keypadType decides which dialog opens and which type
                    // showKeypad receives.
                    if(ctrlViewMode) {
                        if(keypadType == 4) {
                            initDialog(1, 4, 2, "숫자입력 8자", "숫자입력 8자 입력하세요", 8, "최대 글자 8자를 입력하셨습니다.", 5, keyData);
                            dialogs[1].showKeypad(4, 0);
                        }
                        else {
                            initDialog(0, 4, 2, "숫자입력 8자", "숫자입력 8자 입력하세요", 8, "최대 글자 8자를 입력하셨습니다.", 5, keyData);
                            dialogs[0].showKeypad(5, 0);
                        }
                    }
                    else {
                        // The full-screen path uses the parsed options; its result comes back to
                        // onActivityResult under request code 0.
                        Intent popup = new Intent(getApplicationContext(), TransKeyActivity.class);
                        popup.putExtra("mTK_keypadType", keypadType);			// 키패드타입 명시
                        popup.putExtra("mTK_inputType", inputType);            	// 입력종류 명시
                        popup.putExtra("mTK_label", title); 	// 보안입력 타이틀 명시
                        popup.putExtra("mTK_maxLength", maxLength);				// 최대 입력길이 명시
                        popup.putExtra("mTK_cryptType", 1);                // 암호화 방식 명시
                        popup.putExtra("mTK_secureKey", keyData);  // 암호화모듈을 초기화하기 위한 보안키

                        popup.putExtra("mTK_license_file_name", "license_mtk_20180903_20180930");//라이센스 정보

                        startActivityForResult(popup, 0);
                    }
                    option.clear();
                }
            });
        }	//end function setKey
    }

    public class LoadingWebViewClient extends WebViewClient {
        // override 할경우 링크를 클릭 했을때 모든 처리가 가능
        // Only the keypad page's own site stays here with the bridge; other links open in the browser.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links are compared by host against the page currently shown in the WebView.
            Uri link = Uri.parse(url);
            if (link.getHost() != null && link.getHost().equals(Uri.parse(view.getUrl()).getHost())) {
                view.loadUrl(url);
            } else {
                // A different host, or a URL with no host, is handed to whatever app handles
                // ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, link));
            }

            // Always true, so the WebView never loads the URL by itself; same-host links load only
            // through the explicit loadUrl above.
            return true;
        }
    }

}
