package kr.go.galredor.xsign;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltato.magicxsign.MagicXSign;
import com.soltato.magicxsign.MagicXSign_Exception;
import com.soltato.mobile.MagicMRSPhone.MagicMRSPhone;
import com.quarira.transkey.Global;
import com.quarira.transkey.RecycleUtils;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TranskeyResultData;
import com.quarira.transkey.cmvp.CMVP_Wrapper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import kr.go.galredor.android.MainActivity;
import kr.go.galredor.android.R;
import kr.go.galredor.android.SplashScreenActivity;

import org.json.JSONException;
import org.json.JSONObject;

import a3.AppLogger;
import b7.CertFormatter;
import q7.ResultMessage;
import nts.app.core.util.AppUtil;
import r7.AppConfig;
import r7.HttpClient2;
import t7.AddCertCancelListener;
import t7.AddCertCloseListener;
import t7.BaseActivity;
import t7.CertRegisterListener;
import t7.ManageBackListener;
import t7.ManageCancelListener;
import t7.MoveCertRegisterListener;
import t7.PasswordFieldClickListener;
import t7.Ssn2ClickListener;

/**
 * 공동인증서 목록을 표시하고, 선택한 인증서와 보안 키패드로 입력한 비밀번호로 서명한 결과를
 * nts_calledByNative 호출 문자열로 돌려줍니다.
 * - MRS 서비스를 통한 인증서 가져오기 화면을 함께 제공
 */
public class XSignCertListActivity extends BaseActivity implements Runnable {

    /**
     * Background task that posts six strings to jsonAction.do under action id ATXPPABA001C02 and
     * shows the server's msg in a dialog. The array positions map to the JSON keys cert,
     * txprDscmNo, randomEnc, resnoEncLtr, enck and userType, in that order.
     */
    public class CertRequestTask extends AsyncTask {

        public final XSignCertListActivity activity = XSignCertListActivity.this;

        /**
         * 백그라운드 실행됨
         */
        @Override
        public Object doInBackground(Object[] paramArrayOfParams) {

            // ResultMessage 객체
            ResultMessage result = new ResultMessage();

            // 파라메터
            String resultMsg = "Error";
            // These defaults survive whenever any later step throws, so onPostExecute then takes
            // the "f" branch and shows the text "Error".
            String resultStatus = "F";

            // The caller must pass at least six entries. These reads sit outside the try, so a
            // shorter array throws out of doInBackground instead of producing the default failure
            // result.
            String[] params = (String[]) paramArrayOfParams;
            String xmlNaraSign8       = params[0];    // cert
            String txprDscmNo         = params[1];    // txprDscmNo
            String xmlNaraSign7       = params[2];    // randomEnc
            String lastRandom         = params[3];    // resnoEncLtr
            String errorStatus        = params[4];    // enck
            String errorMess          = params[5];    // userType

            try {

                String url = AppUtil.serviceUrl + "/jsonAction.do";

                // 요청 json 작성
                JSONObject queryJson1 = new JSONObject();
                try {
                    JSONObject jo = new JSONObject();
                    // Each '+' becomes the literal text "%2B" before the value goes into the JSON,
                    // so "ab+c" is sent as "ab%2Bc". A null argument throws NullPointerException,
                    // which the outer catch turns into the default failure.
                    jo.put("randomEnc", xmlNaraSign7.replaceAll("\\+", "%2B"));
                    jo.put("cert", xmlNaraSign8.replaceAll("\\+", "%2B"));
                    jo.put("txprDscmNo", txprDscmNo);
                    jo.put("resnoEncLtr", lastRandom);
                    jo.put("enck", errorStatus);
                    jo.put("userType", errorMess);

                    // The server expects the fields nested one level down, under the key
                    // PubcUserCertAdmTbSVO.
                    queryJson1.put("PubcUserCertAdmTbSVO", jo);
                } catch (JSONException e) {
                    // If building the payload fails, an empty object is sent instead, so datas
                    // becomes "{}".
                    queryJson1 = new JSONObject();
                }

                // Form fields for the request: the action id, the view name, and the whole JSON
                // payload as one string.
                Hashtable<String, String> requestParam = new Hashtable<>();
                requestParam.put("actionId", "ATXPPABA001C02");
                requestParam.put("jspName", "AppCall");
                requestParam.put("datas", queryJson1.toString());

                // Reuses the WebView cookies for AppConfig.domain, so the request runs inside the
                // same web session as the page that launched this screen.
                String cookies = CookieManager.getInstance().getCookie(AppConfig.domain);

                Map tableResult;

                // Holding the AppConfig.class monitor serializes this request with any other code
                // that synchronizes on the same class object.
                synchronized (AppConfig.class) {
                    tableResult = new HttpClient2().request(url, requestParam, cookies, "GET");
                }

                // The raw response text and its parsed JSON are kept in AppLogger's static fields,
                // where other code can read them after the task ends.
                String stringResult = (String) tableResult.get("result");
                AppLogger.resultString = stringResult;

                try {
                    // When parsing fails, an empty object is substituted. The
                    // getJSONObject("RESULT") call below then throws, and the outer catch keeps
                    // the "F"/"Error" defaults.
                    AppLogger.resultJson = new JSONObject(AppLogger.resultString);
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                    AppLogger.resultJson = new JSONObject();
                }

                // 결과전달
                JSONObject RESULT = AppLogger.resultJson.getJSONObject("RESULT");
                resultMsg = RESULT.getString("msg");
                resultStatus = RESULT.getString("result");
                // The code value is read but discarded. If it is missing, the exception lands in
                // the empty catch after msg and result have already been assigned, so the outcome
                // does not change.
                RESULT.getString("code");

            } catch(Exception e) {

            }

            result.message = resultMsg;
            result.result = resultStatus;

            return result;
        }

        /**
         * Runs on the main thread. It closes the activity's progress dialog, then matches the
         * status without regard to case: "s" and "f" each show the server message with a different
         * listener that receives this task. Any other status shows no dialog at all.
         */
        @Override
        public void onPostExecute(Object result) {

            // ResultMessage 
            ResultMessage resultMsg = (ResultMessage) result;

            progressDialog.dismiss();

            // resultCode
            if (resultMsg.result.toLowerCase().equals("s")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("");
                builder.setMessage(resultMsg.message);
                builder.setPositiveButton("확인", new FinishActivityListener(this));

                builder.create().show();

            } else if (resultMsg.result.toLowerCase().equals("f")){

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("");
                builder.setMessage(resultMsg.message);
                builder.setPositiveButton("확인", new FinishActivityOkListener(this));

                builder.create().show();
            }

        }
    }

    /**
     * Binds each CertStore.CertInfo to the item layout passed in. It reuses convertView when the
     * ListView supplies one and inflates a new row only when it is null.
     */
    public class CertListAdapter extends ArrayAdapter<CertStore.CertInfo> {

        public List<CertStore.CertInfo> items = null;
        public int itemLayoutRes = 0;
        public LayoutInflater inflater;

        public CertListAdapter(Context context, int resource, List<CertStore.CertInfo> objects) {

            super(context, resource, objects);
            itemLayoutRes = resource;
            items = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CertStore.CertInfo listItem = items.get(position);

            if (convertView == null)
                convertView = inflater.inflate(itemLayoutRes, null);

            // Takes the text after the first '=' of the first comma-separated part of the issuer
            // name. For example, "O=SampleCA,C=KR" yields "SampleCA". A first part without '='
            // throws ArrayIndexOutOfBoundsException.
            String certNm = listItem.issuerName.split( "," )[0].split( "=" )[1];

            // 길이가 기준 보다 길면 자른다
            if(certNm.length() > 15)
                certNm = certNm.substring(0, 15) + "...";

            // The second line reads formatted subject, then "/", then formatted common name. The
            // manage screen in onCreate builds the same text.
            String certString = CertFormatter.formatSubject( listItem.subjectName )+ "/"
                    + CertFormatter.formatCommonName( listItem.commonName );

            TextView texts = (TextView) convertView.findViewById(R.id.tv_cert_name);
            texts.setText(certNm);

            texts = (TextView) convertView.findViewById(R.id.tv_cert_ou);
            texts.setText(certString);

            texts = (TextView) convertView.findViewById(R.id.tv_cert_dn);
            // The tv_cert_dn view shows the certificate's expiry date.
            texts.setText(listItem.expiryDate);

            return convertView;
        }
    }

    /**
     * TransKeyActivity에 입력된 암호의 전달 결과를 보유하는 Class
     */
    public class SecureInput {

        /**
         * Holds one keypad result. getPlainData decrypts with secureKey, cipherData and
         * dataLength, while dummyData is the masked text that onActivityResult places into the
         * visible EditText.
         */
        public byte[] secureKey = null;
        public String cipherData = null;
        public String cipherDataEx = null;
        public String dummyData = null;
        /**
         * Sizes the plaintext buffer in getPlainData. The default keypad path in onActivityResult
         * stops before reaching here when it is 0.
         */
        public int dataLength = 0;

        public SecureInput(byte[] secureKey, String cipherData, String cipherDataEx, String cipherDataExPadding, String dummyData,
                int dataLength) {
            this.secureKey = secureKey;
            this.cipherData = cipherData;
            this.cipherDataEx = cipherDataEx;
            this.dummyData = dummyData;
            this.dataLength = dataLength;
        }

        /**
         * 결과데이터 복호화 후 획득
         */
        public String getPlainData() {

            // 결과 char
            StringBuffer sb = null;

            // Decrypts cipherData with a SEED TransKeyCipher keyed by secureKey into a buffer of
            // dataLength bytes. On success it returns those bytes as a String. If decryption
            // reports failure, it returns the literal text "plainData decode fail...". Any
            // exception returns "".
            try {

                TransKeyCipher cipher = new TransKeyCipher("SEED");

                // setting securkey
                cipher.setSecureKey(secureKey);

                int len = dataLength;
                byte[] plainData = new byte[len];
                if (cipher.getDecryptCipherData(cipherData, plainData)) {
                    // new String(byte[]) decodes with the platform default charset, which is UTF-8
                    // on Android.
                    sb = new StringBuffer(new String(plainData));
                    // 복호화된 평문 버퍼를 덮어씀
                    for (int i = 0; i < len; i++)
                        plainData[i] = 1;
                } 
                else 
                    sb = new StringBuffer("plainData decode fail...");
            } catch(Exception e) {
                sb = new StringBuffer("");
            }

            String returnvalue = sb.toString();
            // Empties the StringBuffer after its text has been copied into returnvalue.
            sb.delete(0, sb.length());

            return returnvalue;
        }
    }



    public ImageButton backButton = null;
    public ImageButton mrsBackButton = null;
    public ImageButton manageBackButton = null;
    public Button cancelButton = null;
    public Button mrsCancelButton = null;
    public Button certRequestButton = null;
    public Button certMrsButton = null;
    public Button manageMoveRegisterButton = null;
    public Button manageCancelButton = null;
    public View requestFooterView = null;

    public ListView certListView = null;

    public TextView authCode1Text = null;
    public TextView authCode2Text = null;
    public TextView authCode3Text = null;
    public TextView manageCertNameText;
    public TextView manageCertOuText;
    public TextView manageCertDnText;
    public TextView addCertNameText;
    public TextView addCertOuText;
    public TextView addCertDnText;

    /**
     * Only one of these four layouts is meant to be visible at a time; screenMode records which
     * one is showing.
     */
    public RelativeLayout certLayout = null;   // cert layout
    public RelativeLayout mrsLayout = null;    // mrs layout
    public RelativeLayout manageLayout = null; // manage layout
    public RelativeLayout certAddLayout = null;// cert add layout

    public RelativeLayout certDeleteLayout = null;    // cert delete layout

    public TextView titleSubText = null;
    public TextView titleSub01Text = null;
    public TextView rm01Text = null;
    public TextView rm03Text = null;
    public TextView rm05Text = null;

    public CertStore certManager = null;

    public CertListAdapter certListAdapter = null;
    public ArrayList<CertStore.CertInfo> certInfos = null;
    public EditText businessLicense1Input = null;
    public EditText businessLicense2Input = null;
    public EditText businessLicense3Input = null;
    public EditText ssn1Input = null;
    public EditText ssn2Input = null;
    public EditText passwordInput = null;

    public ImageButton certAddCloseButton = null;
    public Button certAddCancelButton = null;
    public Button certRegisterButton = null;

    public LinearLayout ssnLayout = null;
    public LinearLayout businessLicenseLayout = null;
    public TextView ssnButton = null;
    public TextView businessLicenseButton = null;

    /**
     * Starts as the shared external storage root. onCreate replaces it with the app-specific
     * external directory on Android 11 and later. run() writes received certificates here.
     */
    public String certLoadPath = Environment.getExternalStorageDirectory().getPath(); // cert load path. certificate file path which got by MRS
    public String publickey_msg = "";
    public String mrsStatusMessage = "";
    /**
     * volatile because run() replaces the whole array on the worker thread while the main-thread
     * poller reads it. onCreate fills it with three nulls, and TextView shows a null as empty text
     * until a code arrives.
     */
    public volatile String[] publickey_msg2; // mrs auth code

    public String lastSignData; // sign data
    public String lastRandomEnc;           // random enc
    /**
     * Static. handleSecureInputResult reads it only after certManager.signDocuments has run, and
     * base64-encodes it as the randomEnc or vidRandom value.
     */
    public static byte[] lastSignature = null;
    public int currentTabIndex = 0; // 0: resident number, 1: business licence (register screen)
    /**
     * The MRS back and cancel buttons, onBackPressed and the poller reset it to 0 whenever they
     * return to the list layout.
     */
    public int screenMode = 0; // 0:cert list mode, 1:mrs cert request mode, 2:cert manage mode, 3:cert add mode

    /**
     * Set once the automatic selection of a sole certificate has fired. Nothing here resets it, so
     * later onResume reloads never reopen the keypad by themselves.
     */
    public boolean auto = false;

    public ProgressDialog progressDialog = null;

    public MagicMRSPhone m_mrsPhone = null;
    private Thread mrsThread = null;
    private final Handler authCodeHandler = new Handler();
    /**
     * Host, port and referer id that run() hands to the MRS library.
     */
    private static final String SERVER_NAME = "203.0.113.10";
    private static final int SERVER_PORT = 10001;
    private static final String mREFERER_ID = "YOUR_REFERER_ID";

    /**
     * Written as the last step of run() on the worker thread. The main-thread poller reads it and
     * clears it after reloading the list.
     */
    public volatile boolean m_bIsMRSCert = false;   // MRS 인증서 수신 완료 여부


    /**
     *  인증서 처리 유형
     *  0: 인증서 등록
     *  1: 로그인
     *  2: XML 서명
     *  5: 인증
     *  99: 본인인증
     */
    public int certificationType = 1;

    // 로그인 필요 여부
    public boolean loginRequired   = false;

    // 사용자 구분
    public String userType         = "";

    public String txprDscmNo       = "";

    public String redirectUrl;

    public int pendingIndex = 0;
    /**
     * Size of the most recently loaded list; it decides whether the automatic selection applies.
     */
    public int certCount = 0;

    private static final String TAG = "XSignCertListActivity";

    /**
     * Mirrors the static BaseActivity.selectedIndex. Each signing branch uses one as the fallback
     * for the other when it is negative.
     */
    public int selectedCertIndex = 0;          // 선택 인덱스
    public String signStatusText = ""; 
    public long lastActionTime = 0;

    // hint, 타이틀
    public String inputPasswordHint = "";

    /**
     * secureInputLogin is set by request code 2222 and overwritten by every
     * handleSecureInputResult call. secureInputCert is set by request code 3333. A cancelled
     * keypad clears the matching one.
     */
    public SecureInput secureInputLogin;
    public SecureInput secureInputCert;

    /**
     * 인증서 목록을 읽어 목록 화면에 표시
     */
    public final void makeCertListOnView()
    {

        // 인증서 정보 획득
        try {
            // If loading fails, the method returns early, leaving the previous adapter and
            // certCount in place.
            certInfos = certManager.loadCertificates( 1 ); 
            Log.d(TAG, "makeCertListOnView DEFAULT");
        } catch (MagicXSign_Exception e) {
            e.printStackTrace();
            return;
        }

        certCount = certInfos.size();

        Log.d(TAG, "certCount : " + certCount);

        // A new adapter is built on every call, so the list shows the store's current contents,
        // for example after an MRS import.
        certListAdapter = new CertListAdapter( context,
                R.layout.activity_xsign_cert_list_item, certInfos );

        certListView.setAdapter( certListAdapter );

        // 로그인 처리에서 인증서가 하나뿐이면 자동으로 0 번째 인증서 선택
        if (certificationType == 1 && certCount >= 1) 
        {
            if (certCount == 1 && !auto) 
            {
                certListView.performItemClick(certListView.getAdapter().getView(0, null, null), 0, 0);
                auto = true;
            } 
        }
    }

    /**
     * [공동인증서 비밀번호 입력 처리 로직]
     *
     * 비밀번호 입력 후, 서명(signData) 처리 및 nts_calledByNative 콜백 문자열을 결과로 전달
     */
    public final void handleSecureInputResult(SecureInput input) {

        // 최근 secure input 보유
        secureInputLogin = input;

        // Types 1, 5 and 99 sign the same way and differ only in the result. Type 1 also returns
        // redirectUrl, and type 99 names the second value vidRandom instead of randomEnc.
        if (certificationType == 1 ||
            certificationType == 5 ||
            certificationType == 99) {

            // 파라메터
            String inputPassData = secureInputLogin.getPlainData();
            // Prefers the static index and falls back to the field when it is -1 or lower. For
            // example, a static -1 and a field of 2 give alias 2.
            int alias = BaseActivity.selectedIndex;
            if(alias <= -1) alias = selectedCertIndex;

            try {

                // Signs an empty content string with the decrypted password. The return value of
                // signDocuments is ignored here; the second value is taken from the static
                // lastSignature after that call.
                byte[] signature = certManager.signData(alias, "", inputPassData);

                lastSignData = certManager.base64Encode(signature);
                certManager.signDocuments(alias, inputPassData);
                lastRandomEnc = certManager.base64Encode(lastSignature);

                String signData = "";
                String randomEnc = "";

                if (certificationType == 1) {

                    try {
                        // '+' becomes "%2B" first, then URL encoding turns that '%' into "%25". So
                        // "a+b" becomes "a%252Bb", and '/' and '=' become %2F and %3D. If encoding
                        // throws, the strings stay "".
                        signData = URLEncoder.encode(lastSignData.replaceAll("\\+", "%2B"), "UTF-8");
                        randomEnc = URLEncoder.encode(lastRandomEnc.replaceAll("\\+", "%2B"), "UTF-8");
                    } catch(Exception ex) { }


                    // URL encoding leaves no quote characters in signData or randomEnc, so the
                    // single-quoted object literal stays intact.
                    String jsCallString = "javascript:nts_calledByNative("
                            + "{'certResult':'SUCC', 'signData':'" + signData + "', 'randomEnc':'" + randomEnc + "'})";

                    Intent jsCallIntent = new Intent();
                    jsCallIntent.putExtra("jsCallString", jsCallString);
                    jsCallIntent.putExtra("redirectUrl", redirectUrl);

                    // The caller receives the script under result code 10000, and the activity
                    // closes right away.
                    setResult(10000, jsCallIntent);
                    finish();

                } 
                else if (certificationType == 5) {

                    try {
                        signData = URLEncoder.encode(lastSignData.replaceAll("\\+", "%2B"), "UTF-8");
                        randomEnc = URLEncoder.encode(lastRandomEnc.replaceAll("\\+", "%2B"), "UTF-8");
                    } catch(Exception ex) { }

                    String jsCallString = "javascript:nts_calledByNative("
                            + "{'certResult':'SUCC', 'signData':'" + signData + "', 'randomEnc':'" + randomEnc + "'})";

                    Intent jsCallIntent = new Intent();
                    jsCallIntent.putExtra("jsCallString", jsCallString);

                    setResult(10000, jsCallIntent);
                    finish();
                } 
                else if (certificationType == 99) {

                    try {
                        signData = URLEncoder.encode(lastSignData.replaceAll("\\+", "%2B"), "UTF-8");
                        randomEnc = URLEncoder.encode(lastRandomEnc.replaceAll("\\+", "%2B"), "UTF-8");
                    } catch(Exception ex) { }

                    String jsCallString = "javascript:nts_calledByNative("
                            + "{'certResult':'SUCC','signData':'" + signData + "', 'vidRandom':'" + randomEnc + "'})";

                    Intent jsCallIntent = new Intent();
                    jsCallIntent.putExtra("jsCallString", jsCallString);

                    setResult(10000, jsCallIntent);
                    finish();
                }

            } catch (MagicXSign_Exception e1) {
                Log.d(TAG, e1.getErrorMessage());

                if (e1.getErrorCode() == 2004) {
                    showPasswordFailDialog();
                }
            } catch (NullPointerException e1) { }

            return;
        }
        else if (certificationType == 2) {

            // 파라메터
            String inputPassData = secureInputLogin.getPlainData();
            int alias = BaseActivity.selectedIndex;
            // Same signing steps as above, but with the fallback reversed: xmlSelectedIndex takes
            // the static index only when the field is negative.
            int xmlSelectedIndex = selectedCertIndex;

            try {
                if(xmlSelectedIndex <= -1) xmlSelectedIndex = alias;

                byte[] signature = certManager.signData(alias, "", inputPassData);

                lastSignData = certManager.base64Encode(signature);
                certManager.signDocuments(alias, inputPassData);
                lastRandomEnc = certManager.base64Encode(lastSignature);

                String signData = "";
                String randomEnc = "";
                try {
                    signData = URLEncoder.encode(lastSignData.replaceAll("\\+", "%2B"), "UTF-8");
                    randomEnc = URLEncoder.encode(lastRandomEnc.replaceAll("\\+", "%2B"), "UTF-8");
                } catch(Exception ex) { }

                // signDocuments runs again with xmlSelectedIndex. Each returned XML string is
                // base64-encoded without line breaks. The key names 'xmlSigniture' and
                // 'xmlSigniture2' go out exactly as spelled, so they must match what the page
                // reads.
                ArrayList<String> xmlSignatureList = certManager.signDocuments(xmlSelectedIndex, inputPassData);

                String jsCallString = "";

                if (xmlSignatureList.size() == 1) {
                    jsCallString = "javascript:nts_calledByNative("
                            + "{'xmlSigniture':'" + Base64.encodeToString(xmlSignatureList.get(0).getBytes(), Base64.NO_WRAP) + "','certResult':'SUCC','signData':'" + signData + "', 'vidRandom':'" + randomEnc + "'})";
                } else if (xmlSignatureList.size() == 2) {
                    jsCallString = "javascript:nts_calledByNative("
                            + "{'xmlSigniture':'" + Base64.encodeToString(xmlSignatureList.get(0).getBytes(), Base64.NO_WRAP) + "',"
                            + "'xmlSigniture2':'" + Base64.encodeToString(xmlSignatureList.get(1).getBytes(), Base64.NO_WRAP) + "', "
                            + "'certResult':'SUCC','signData':'" + signData + "', 'vidRandom':'" + randomEnc + "'})";
                } else {
                    // A list with zero entries or more than two still returns result code 10000,
                    // but the script carries only an empty-string argument.
                    jsCallString = "javascript:nts_calledByNative('')";
                }

                Intent jsCallIntent = new Intent();
                jsCallIntent.putExtra("jsCallString", jsCallString);

                setResult(10000, jsCallIntent);

                finish();
            } catch (MagicXSign_Exception e1) {
                Log.d(TAG, e1.getErrorMessage());

                if (e1.getErrorCode() == 2004) {
                    showPasswordFailDialog();
                }
            } catch (NullPointerException e1) { }

            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 액티비티 진입 시 로그 표시
        super.onCreate(savedInstanceState);
        AppLogger.log("onCreate");

        // 화면 인터페이스 정의 로드
        setContentView(R.layout.activity_xsign_cert_list);

        // On Android 11 and later, the app-specific external files directory is used. Otherwise
        // the shared storage root is used, which is the same value as the field initializer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            certLoadPath = this.getExternalFilesDir(null).getPath();
        }
        else
        {
            certLoadPath = Environment.getExternalStorageDirectory().getPath();
        }

        AppLogger.log("mrs CertLoadPath : " + certLoadPath);

        // When Global.useModule is 1 and CMVP is not initialized, the app closes every activity in
        // the task, starts the splash screen and exits the process. The rest of onCreate is only
        // meaningful when this check passes.
        if(Global.useModule == 1)
        {
            // CMVP이 Init 되었는지 상태를 체크 합니다.
            if(CMVP_Wrapper.getInstance().isInitialized() == false)
            {
                AppLogger.log("CMVP Initialized fail");
                // 필수 모듈 Init 실패시 app을 종료 합니다.
                finishAffinity();

                Intent i = new Intent(getBaseContext(), SplashScreenActivity.class); //Splash Activity
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                System.exit(0);
            }
            else {
                AppLogger.log("CMVP Initialized success");
            }
        }

        // 호출 파라미터 획득
        Bundle extras = getIntent().getExtras();
        // getExtras() is dereferenced directly, so the launching intent must carry extras. Missing
        // keys fall back to type 1, empty strings and false.
        certificationType   = extras.getInt("certificationType", 1);
        redirectUrl         = extras.getString("redirectUrl", "");    // 리다이렉트 URL
        loginRequired       = extras.getBoolean("loginYn", false);
        userType            = extras.getString("userType", "");
        txprDscmNo          = extras.getString("txprDscmNo", "");


        // 인증서 가져오기 요청 footer view
        requestFooterView = getLayoutInflater().inflate( R.layout.xsign_cert_request_item, null, false );

        // 타이틀
        TextView _titleText = (TextView) findViewById(R.id.tv_title_01);

        // Types 0 and 99 leave inputPasswordHint empty, so a type 99 keypad opens with a blank
        // label and hint.
        if (certificationType == 0) {

            // 인증서 등록
            _titleText.setText("공동인증서 등록");
            findViewById( R.id.layout_sub_1 ).setVisibility( View.VISIBLE );
        }
        else if (certificationType == 1) {

            // 로그인
            _titleText.setText("공동인증서 로그인");
            inputPasswordHint = "인증서 비밀번호 입력";  // 인증서 비밀번호 입력
        }
        else if (certificationType == 2) {

            // xml sign 처리
            _titleText.setText("XML 공동인증서");
            inputPasswordHint = "인증서 비밀번호 입력";  // 인증서 비밀번호 입력
        }
        else if (certificationType == 5) {

            // 인증
            _titleText.setText("공동인증서 인증");
            inputPasswordHint = "인증서 비밀번호 입력";      // 인증서 비밀번호 입력
        }
        else if (certificationType == 99) {

            // 본인인증 처리
            _titleText.setText("공동인증서 본인인증");
        }

        certListView = (ListView) findViewById( R.id.cert_list );

        // 인증서 가져오기 footer 추가
        certListView.addFooterView(requestFooterView);

        // 버튼 처리
        backButton = (ImageButton) findViewById( R.id.ib_back );
        cancelButton = (Button) findViewById( R.id.btn_cancel );
        mrsBackButton = (ImageButton) findViewById( R.id.ib_mrs_back );
        manageBackButton = (ImageButton) findViewById( R.id.ib_manage_back );
        mrsCancelButton = (Button) findViewById( R.id.btn_mrs_cancel );
        certRequestButton = (Button) findViewById( R.id.btn_cert_request );
        certMrsButton = (Button) findViewById( R.id.btn_cert_mrs );

        manageMoveRegisterButton = (Button) findViewById( R.id.btn_manage_move_cert_register );
        manageCancelButton = (Button) findViewById( R.id.btn_manage_cancel );

        certAddCloseButton = (ImageButton) findViewById( R.id.ib_cert_add_close );
        certAddCancelButton = (Button) findViewById( R.id.btn_cert_add_cancel );
        certRegisterButton = (Button) findViewById( R.id.btn_cert_register );

        // 레이아웃 처리
        certLayout = (RelativeLayout) findViewById( R.id.layout_cert );
        mrsLayout = (RelativeLayout) findViewById( R.id.layout_mrs );
        manageLayout = (RelativeLayout) findViewById( R.id.layout_manage );
        certAddLayout = (RelativeLayout) findViewById( R.id.layout_cert_add );

        // 인증서 목록 화면만 표시
        certLayout.setVisibility( View.VISIBLE );
        mrsLayout.setVisibility( View.INVISIBLE );
        manageLayout.setVisibility( View.INVISIBLE );
        certAddLayout.setVisibility( View.INVISIBLE );


        // auth code text처리
        authCode1Text = (TextView) findViewById( R.id.tv_auth_01 );
        authCode2Text = (TextView) findViewById( R.id.tv_auth_02 );
        authCode3Text = (TextView) findViewById( R.id.tv_auth_03 );

        // 사용자 정보 입력
        ssnLayout = (LinearLayout) findViewById( R.id.layout_ssn );
        businessLicenseLayout = (LinearLayout) findViewById( R.id.layout_business_license );
        ssnButton = (TextView) findViewById( R.id.btn_ssn );
        businessLicenseButton = (TextView) findViewById( R.id.btn_business_license );
        ssn1Input = (EditText) findViewById( R.id.et_ssn_01 );
        ssn2Input = (EditText) findViewById( R.id.et_ssn_02 );
        businessLicense1Input = (EditText) findViewById( R.id.et_business_license_01 );
        businessLicense2Input = (EditText) findViewById( R.id.et_business_license_02 );
        businessLicense3Input = (EditText) findViewById( R.id.et_business_license_03 );
        passwordInput = (EditText) findViewById( R.id.et_password );

        // 관리 화면 인증서 정보
        ImageView manageCertImage = (ImageView) findViewById( R.id.iv_manage_cert );
        manageCertNameText = (TextView) findViewById( R.id.tv_manage_cert_name );
        manageCertOuText = (TextView) findViewById( R.id.tv_manage_cert_ou );
        manageCertDnText = (TextView) findViewById( R.id.tv_manage_cert_dn );

        addCertNameText = (TextView) findViewById( R.id.tv_cert_add_name );
        addCertOuText = (TextView) findViewById( R.id.tv_cert_add_ou );
        addCertDnText = (TextView) findViewById( R.id.tv_cert_add_dn );

        certDeleteLayout = (RelativeLayout) findViewById( R.id.rel_cert_del );

        // title subtext 관련
        titleSubText = (TextView) findViewById( R.id.tv_title_sub_02 );
        // For type 0, the first 13 characters of the full subtitle are colored. Otherwise the
        // first 4 characters are removed and the next 9 are colored. The end offset must not
        // exceed the text length, or setSpan throws.
        String cert_sub01_str = titleSubText.getText().toString();
        int length = 9;
        if(certificationType == 0) {
            length = 13;
        }
        else {
            cert_sub01_str = cert_sub01_str.substring(4);
        }

        final SpannableStringBuilder sp1 = new SpannableStringBuilder(cert_sub01_str);
        ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.parseColor( "#0d4dae" )); 
        sp1.setSpan(fcs1, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSubText.setText(sp1);

        // title subtext 관련
        titleSub01Text = (TextView) findViewById( R.id.tv_title_sub_01_1 );
        String cert_sub02_str = titleSub01Text.getText().toString();
        final SpannableStringBuilder sp2 = new SpannableStringBuilder(cert_sub02_str);
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor( "#0d4dae" ));
        sp2.setSpan(fcs2, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSub01Text.setText(sp2);

        //rm 표기 관련
        rm01Text = (TextView) findViewById( R.id.tv_rm_01 );
        String cert_rm01_str = rm01Text.getText().toString();
        final SpannableStringBuilder sp3 = new SpannableStringBuilder(cert_rm01_str);
        ForegroundColorSpan fcs3 = new ForegroundColorSpan(Color.parseColor( "#ff0000" ));
        // The span offsets are fixed character positions in the layout text (red for characters 20
        // to 38 here). Editing that text means updating these numbers too.
        sp3.setSpan(fcs3, 20, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rm01Text.setText(sp3);

        rm03Text = (TextView) findViewById( R.id.tv_rm_03 );
        String cert_rm03_str = rm03Text.getText().toString();
        final SpannableStringBuilder sp4 = new SpannableStringBuilder(cert_rm03_str);
        ForegroundColorSpan fcs4 = new ForegroundColorSpan(Color.parseColor( "#0d4dae" ));
        sp4.setSpan(fcs4, 23, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rm03Text.setText(sp4);

        rm05Text = (TextView) findViewById( R.id.tv_rm_05 );
        String cert_rm05_str = rm05Text.getText().toString();
        final SpannableStringBuilder sp5 = new SpannableStringBuilder(cert_rm05_str);
        ForegroundColorSpan fcs5 = new ForegroundColorSpan(Color.parseColor( "#0d4dae" ));
        sp5.setSpan(fcs5, 23, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rm05Text.setText(sp5);

        // Three nulls let the poller index 0 to 2 before run() supplies the real code.
        publickey_msg2 = new String[3];

        Log.d(TAG, "[XSignCertListActivity] Current selected menu: 100");

        // 선택 인증서 항목 클릭
        certListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?>adapterView, View child, int position, long id) {

                    // 리스트 아이템을 터치 시 호출되는 핸들러 메서드
                    // 선택 alias index
                    BaseActivity.selectedIndex = position;  
                    selectedCertIndex = position;

                    // Type 0 fills the manage-screen labels with the same formatting as the list
                    // rows, then runs MoveCertRegisterListener through performClick instead of
                    // opening the keypad.
                    if (certificationType == 0) {

                        certLayout.setVisibility( View.INVISIBLE );
                        mrsLayout.setVisibility( View.INVISIBLE );

                        // 선택 인증서 정보 표시
                        String issuerName = certInfos.get(position).issuerName.split( "," )[0].split( "=" )[1];
                        if(issuerName.length() > 15)
                            issuerName = issuerName.substring(0, 15) + "...";

                        String ouName = CertFormatter.formatSubject( certInfos.get(position).subjectName )+ "/"
                                + CertFormatter.formatCommonName( certInfos.get(position).commonName );

                        manageCertNameText.setText(issuerName);
                        manageCertOuText.setText(ouName);
                        manageCertDnText.setText(certInfos.get(position).expiryDate);

                        manageMoveRegisterButton.performClick();

                    }
                    else {

                        // 인증서 저장소 준비
                        if (certManager == null)
                            certManager = new CertStore(context, getStoragePath());

                        // 보안 키패드로 비밀번호 입력
                        Intent intent = createTransKeyIntent(5, 2, inputPasswordHint, inputPasswordHint, 100, "", 2, 32);
                        startActivityForResult(intent, 0);
                    }
                }
            } );

        // 버튼 처리 클릭 이벤트 설정
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mrsBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the MRS session, clears the displayed code and returns to the list. The
                // cancel button below does exactly the same.
                screenMode = 0;
                if(m_mrsPhone != null)
                    m_mrsPhone.MagicMRSPhone_StopAPI(0);

                authCode1Text.setText("");
                authCode2Text.setText("");
                authCode3Text.setText("");

                certLayout.setVisibility( View.VISIBLE );
                mrsLayout.setVisibility( View.INVISIBLE );
            }
        });

        mrsCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenMode = 0;
                if(m_mrsPhone != null)
                    m_mrsPhone.MagicMRSPhone_StopAPI(0);

                authCode1Text.setText("");
                authCode2Text.setText("");
                authCode3Text.setText("");

                certLayout.setVisibility( View.VISIBLE );
                mrsLayout.setVisibility( View.INVISIBLE );
            }
        });


        // 인증서 가져오기(MRS) 화면으로 전환
        requestFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switches to the MRS layout, restarts the one-second poller and starts the MRS
                // worker; certRequestButton below does the same. certMrsButton only restarts the
                // poller and the worker without changing the layout.
                screenMode = 1;
                certLayout.setVisibility( View.INVISIBLE );
                mrsLayout.setVisibility( View.VISIBLE );
                refreshAuthCodeLabels();
                showGuideDialog();
            }
        } );

        certRequestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    screenMode = 1;
                    certLayout.setVisibility( View.INVISIBLE );
                    mrsLayout.setVisibility( View.VISIBLE );
                    refreshAuthCodeLabels();
                    showGuideDialog();
                }
            } );

        certMrsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                refreshAuthCodeLabels();
                showGuideDialog();
            }
            } );

        // Each listener receives this activity and drives the manage, register, tab and
        // input-field views from there.
        manageMoveRegisterButton.setOnClickListener(new MoveCertRegisterListener(this));
        manageCancelButton.setOnClickListener(new ManageCancelListener(this));
        manageBackButton.setOnClickListener(new ManageBackListener(this));
        certDeleteLayout.setOnClickListener(new DeleteCertClickListener(this));        
        certAddCloseButton.setOnClickListener(new AddCertCloseListener(this));

        certAddCancelButton.setOnClickListener(new AddCertCancelListener(this));

        ssnButton.setOnClickListener(new ShowNpkiTabListener(this));
        businessLicenseButton.setOnClickListener(new ShowGpkiTabListener(this));

        passwordInput.setOnClickListener(new PasswordFieldClickListener(this));
        ssn2Input.setOnClickListener(new Ssn2ClickListener(this));

        certRegisterButton.setOnClickListener(new CertRegisterListener(this));

        // 작업 progressbar 생성
        progressDialog = new ProgressDialog( this );
        // Cancelable by the user. CertRequestTask.onPostExecute dismisses it when the server
        // answers.
        progressDialog.setMessage("공동인증서 등록 중 입니다.");
        progressDialog.setCancelable( true );
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    @Override
    public void onDestroy() {

        AppLogger.log("onDestroy");
        // Removing the pending poller first keeps its callback from touching views after they are
        // recycled below.
        authCodeHandler.removeCallbacksAndMessages(null);

        // View 리소스 해제
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc(); 

        // 화면 참조 해제
        MainActivity.certListActivity = null;

        // MagicXSign 종료
        if (certManager != null) {

            try {
                // Finishes the MagicXSign instance held by the CertStore and clears the reference,
                // so the library is finished at most once through this store.
                MagicXSign magicXSign = certManager.magicXSign;
                if (magicXSign != null) {
                    magicXSign.Finish();
                    certManager.magicXSign = null;
                }
            } catch (MagicXSign_Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    /**
     * MRS 인증서 가져오기 스레드를 시작하고 안내 다이얼로그를 표시
     */
    public void showGuideDialog() {

        // A new worker starts only when none exists or the last one has ended, so repeated taps
        // never run two MRS sessions at once.
        if (mrsThread == null || !mrsThread.isAlive()) {
            mrsThread = new Thread(this);
            mrsThread.start();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage("아래 안내와 같이 PC에서\n\n"
                + "스마트폰 인증서이동 서비스\nsmart.mobile.go.kr에 접속\n"
                + "(일반은행 홈페이지에 접속하여 진행 불가)");

        // The confirm button only closes the dialog; the worker keeps running.
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();     
    }

    /**
     * Empties every registration input. onBackPressed calls it when leaving the add screen (mode
     * 3).
     */
    public final void clearInputFields() {

        businessLicense1Input.setText("");
        businessLicense2Input.setText("");
        businessLicense3Input.setText("");
        ssn1Input.setText("");
        ssn2Input.setText("");
        passwordInput.setText("");
    }



    /**
     * Packs the TransKeyActivity options into mTK_ extras. keypadTopMargin goes to
     * mTK_SetKeypadMargin, while mTK_SetKeypadTopMargin is always 2, and the crypt type is always
     * 0.
     */
    public Intent createTransKeyIntent(int keypadType, int inputType, String label, String setHint, int maxLength, String maxLengthMessage, int keypadTopMargin, int reduceRate) {

        Intent intent = new Intent(getApplicationContext(), TransKeyActivity.class);
        intent.putExtra("mTK_keypadType", keypadType);
        intent.putExtra("mTK_inputType", inputType);
        intent.putExtra("mTK_label", label);
        intent.putExtra("mTK_disableSpace", false);   // 공백 불가 여부
        intent.putExtra("mTK_maxLength", maxLength);
        intent.putExtra("mTK_maxLengthMessage", maxLengthMessage);
        intent.putExtra("mTK_cryptType", 0);
        intent.putExtra("mTK_setHint", setHint);
        intent.putExtra("mTK_setHintTextSize", 0);
        intent.putExtra("mTK_showCursor", true);
        intent.putExtra("mTK_SetEditCharReduceRate", reduceRate);
        intent.putExtra("mTK_disableSymbol", false); // 심볼 사용 불가 여부
        intent.putExtra("mTK_disableSymbolMessage", "심볼키는 사용할 수 없습니다."); // 특수문자 입력시 해당 메시지가 표시 됨
        intent.putExtra("mTK_SetKeypadMargin",keypadTopMargin);
        intent.putExtra("mTK_SetKeypadTopMargin",2);
        intent.putExtra("mTK_UseTalkBack",true);     

        return intent;
    }

    // 1초마다 인증코드를 갱신하고, 인증서 수신이 끝나면 목록 화면으로 복귀
    public void refreshAuthCodeLabels() {

        // The Handler is bound to the main looper when the activity is created, so this must be
        // called on the main thread. It reposts itself every 1000 ms and reads publickey_msg2 and
        // m_bIsMRSCert, which run() writes on the worker thread.
        authCodeHandler.removeCallbacksAndMessages(null);
        // removeCallbacksAndMessages just above guarantees a single chain, so tapping the footer
        // twice still yields one update per second. The chain reposts itself even after a
        // certificate arrives and ends only in onDestroy.
        authCodeHandler.postDelayed(new Runnable() {
            @Override 
            public void run() {

                authCode1Text.setText(publickey_msg2[0]);
                authCode2Text.setText(publickey_msg2[1]);
                authCode3Text.setText(publickey_msg2[2]);

                // Once a certificate has arrived, the list is reloaded and the screen returns to
                // mode 0. The flag is cleared last, so the next tick does not reload again.
                if (m_bIsMRSCert == true) {

                    makeCertListOnView();
                    certLayout.setVisibility( View.VISIBLE );
                    mrsLayout.setVisibility( View.INVISIBLE );
                    authCode1Text.setText("");
                    authCode2Text.setText("");
                    authCode3Text.setText("");
                    screenMode = 0;
                    m_bIsMRSCert = false;

                }
                refreshAuthCodeLabels();
            }
        }, 1000);
    }

    /**
     * Shows the failure message. Confirming reopens the keypad with an empty label and hint under
     * request code 0, so the retry goes through handleSecureInputResult again.
     */
    public final void showPasswordFailDialog() {

        // 로그인 실패에 대한 다이얼로그 처리
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("비밀번호 실패");
        builder.setMessage("비밀번호 실패하였습니다");
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {

                // 비밀번호 키패드 입력 화면 진입
                Intent intent = createTransKeyIntent(5, 2, "", "", 100, "", 2, 32);
                startActivityForResult(intent, 0);
            }
        });

        builder.create().show();
    }

    /**
     * 보안 키패드 입력 결과 처리
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent intent)
    {
        String cipherData = "";
        String cipherDataEx = "";
        String cipherDataExPadding = "";
        String uniqueId = "";
        String uniqueIdEx = "";
        String inputText = "";
        String dummyData = "";
        int dataLength = 0;
        byte[] seedKey = null;
        ArrayList<TranskeyResultData> resultDataList = null;

        // 확인 로그
        Log.d(TAG, "onActivityResult");

        // A null intent is ignored entirely, even if the result code reports a cancel.
        if ( intent != null ) {

            String errorMsg = intent.getStringExtra("mTK_errorMessage");

            if (errorMsg != null)
                Log.d(TAG, "[TransKeyActivity.mTK_PARAM_ERROR_MESSAGE]" + errorMsg);

            // 입력 취소
            if (resultCode == RESULT_CANCELED ) {

                // 입력값 미입력
                switch (requestCode) {
                    // On cancel, codes 3333 and 2222 drop the stored input and empty their field,
                    // since inputText is still "". Every other code, including 0, just returns.
                    case 3333:
                        secureInputCert = null;
                        ssn2Input.setText(inputText);
                        break;
                    case 2222:
                        // 로그인 비밀번호
                        secureInputLogin = null;
                        // 입력 form 삭제 처리
                        passwordInput.setText(inputText);
                        break;
                    default:
                        return;
                }
                return;
            }


            switch (requestCode) {

                // Codes 3333 and 2222 only store the result and show dummyData in the field;
                // nothing is signed here.
                case 3333:
                    seedKey = intent.getByteArrayExtra("mTK_secureKey");
                    cipherData = intent.getStringExtra("mTK_cipherData");
                    uniqueId = intent.getStringExtra("mTK_uniqueId");
                    uniqueIdEx = intent.getStringExtra("mTK_uniqueIdEx");
                    cipherDataEx = intent.getStringExtra("mTK_cipherDataEx");
                    cipherDataExPadding = intent.getStringExtra("mTK_cipherDataExPadding");
                    dataLength = intent.getIntExtra("mTK_dataLength", 0);
                    dummyData = intent.getStringExtra("mTK_dummyData");
                    secureInputCert = new SecureInput(seedKey, cipherData, cipherDataEx, cipherDataExPadding, dummyData, dataLength);

                    // 입력 값 전달 처리
                    ssn2Input.setText(dummyData);
                    break;

                case 2222: 
                    seedKey = intent.getByteArrayExtra("mTK_secureKey");
                    cipherData = intent.getStringExtra("mTK_cipherData");
                    uniqueId = intent.getStringExtra("mTK_uniqueId");
                    uniqueIdEx = intent.getStringExtra("mTK_uniqueIdEx");
                    cipherDataEx = intent.getStringExtra("mTK_cipherDataEx");
                    cipherDataExPadding = intent.getStringExtra("mTK_cipherDataExPadding");
                    dataLength = intent.getIntExtra("mTK_dataLength", 0);
                    dummyData = intent.getStringExtra("mTK_dummyData");
                    secureInputLogin = new SecureInput(seedKey, cipherData, cipherDataEx, cipherDataExPadding, dummyData, dataLength);

                    // 입력 값 전달 처리
                    passwordInput.setText(dummyData);
                    break;

                default:
                    // With a results array, the first and second entries are each signed in turn,
                    // and a zero dataLength stops silently. Without an array, a zero length shows
                    // the password-failure dialog instead.
                    resultDataList = intent.getParcelableArrayListExtra("mTK_ResultsArray");

                    if ( resultDataList != null ) {

                        if (resultDataList.size() > 0) {
                            TranskeyResultData result = resultDataList.get(0);
                            cipherData = result.cipherData;
                            cipherDataEx = result.cipherDataEx;
                            cipherDataExPadding = result.cipherDataExWithPadding;
                            dummyData = result.dummyData;
                            seedKey = result.secureKey;
                            dataLength = result.dataLength;

                            if( dataLength == 0 )
                                return;

                            handleSecureInputResult(new SecureInput(seedKey, cipherData, cipherDataEx, cipherDataExPadding, dummyData, dataLength));
                        }

                        if (resultDataList.size() > 1) {
                            TranskeyResultData result = resultDataList.get(1);
                            cipherData = result.cipherData;
                            cipherDataEx = result.cipherDataEx;
                            cipherDataExPadding = result.cipherDataExWithPadding;
                            dummyData = result.dummyData;
                            seedKey = result.secureKey;
                            dataLength = result.dataLength;

                            if( dataLength == 0 )
                                return;

                            // handleSecureInputResult may already have called finish for the first
                            // entry; this second call still runs and calls setResult again.
                            handleSecureInputResult(new SecureInput(seedKey, cipherData, cipherDataEx, cipherDataExPadding, dummyData, dataLength));
                        }
                    }
                    else {
                        cipherData = intent.getStringExtra("mTK_cipherData");
                        cipherDataEx = intent.getStringExtra("mTK_cipherDataEx");
                        cipherDataExPadding = intent.getStringExtra("mTK_cipherDataExPadding");
                        dummyData = intent.getStringExtra("mTK_dummyData");
                        seedKey = intent.getByteArrayExtra("mTK_secureKey");
                        dataLength = intent.getIntExtra("mTK_dataLength", 0);

                        if (dataLength == 0) {
                            showPasswordFailDialog();
                            return;
                        }

                        SecureInput secureInput = new SecureInput(seedKey, cipherData, cipherDataEx, cipherDataExPadding, dummyData, dataLength);
                        handleSecureInputResult(secureInput);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // 공동인증서 로그인, 인증서 목록일 경우
        if(screenMode == 0)
        {
            finish();
        }
        else if(screenMode == 1)   // mrs 화면
        {
            authCode1Text.setText("");
            authCode2Text.setText("");
            authCode3Text.setText("");
            certLayout.setVisibility(View.VISIBLE);
            mrsLayout.setVisibility(View.INVISIBLE);
            screenMode = 0;

            if(m_mrsPhone != null)
                m_mrsPhone.MagicMRSPhone_StopAPI(0);
        }
        else if(screenMode == 2) // 인증서 관리 화면
        {   
            certLayout.setVisibility(View.VISIBLE);
            manageLayout.setVisibility(View.INVISIBLE);
            screenMode = 0;
        }
        else if(screenMode == 3) // 인증서 등록 화면
        {
            screenMode = 0;
            certAddLayout.setVisibility(View.INVISIBLE);
            certLayout.setVisibility(View.VISIBLE);
            manageLayout.setVisibility(View.INVISIBLE);
            clearInputFields();
        }
    }

    @Override
    public void onResume() {

        AppLogger.log("onResume");

        // The list is rebuilt on every resume, including after returning from the keypad. The auto
        // flag keeps a sole certificate from reopening the keypad on each return.
        if (certManager == null)
            certManager = new CertStore(context, getStoragePath());

        Log.d(TAG, "onResume makeCertListOnView");
        // 인증서 정보 획득
        makeCertListOnView();

        super.onResume();
    }

    /**
     * Runs on the worker thread started by showGuideDialog. Each library step must succeed before
     * the next runs. A failure after Init calls UnInit and returns without setting m_bIsMRSCert,
     * so the poller keeps showing the current codes.
     */
    @Override
    public void run() {

        // MagicMRSPhone lib init
        m_mrsPhone = new MagicMRSPhone();

        int ret = m_mrsPhone.MagicMRSPhone_Init(getApplicationContext());
        if(ret != 0)
        {
            return;
        }

        // host 정보 설정
        ret = m_mrsPhone.MagicMRSPhone_SetHostInfo(SERVER_NAME, SERVER_PORT);
        if(ret != 0)
        {
            m_mrsPhone.MagicMRSPhone_UnInit();  // mrs 비활성
            return;
        }

        // 사용자 정보 설정
        ret = m_mrsPhone.MagicMRSPhone_SetUserInfo("00000000000", "00000000000", SERVER_PORT, mREFERER_ID);
        if(ret != 0)
        {
            m_mrsPhone.MagicMRSPhone_UnInit();
            return;
        }

        // auth code 획득
        String authCode = m_mrsPhone.MagicMRSPhone_GetAuthCode();
        if(authCode == null)
        {
            m_mrsPhone.MagicMRSPhone_GetErrCode();
            m_mrsPhone.MagicMRSPhone_UnInit();
            return;
        }

        // The auth code is split into three four-character groups and needs at least 12
        // characters. For example, "123456789012" becomes "1234", "5678" and "9012". Replacing the
        // whole array in one volatile write means the poller sees either the old array or the new
        // one.
        publickey_msg2 = new String[] { authCode.substring(0, 4), authCode.substring(4,8), authCode.substring(8, 12) };

        int certUsage = m_mrsPhone.MagicMRSPhone_GetCertUsage();
        if(certUsage == -1)
        {
            m_mrsPhone.MagicMRSPhone_GetErrCode();
            m_mrsPhone.MagicMRSPhone_UnInit();  // mrs 비활성
            return;
        }

        // Get a sign cert
        if(certUsage == 1 || certUsage == 3)
        {
            byte[] certBytes = m_mrsPhone.MagicMRSPhone_GetSignCert();
            byte[] pfkEnc = m_mrsPhone.MagicMRSPhone_GetSignPri();

            MagicXSign xsign = new MagicXSign();
            try {
                // 서명용 인증서 저장
                xsign.MEDIA_Load(1, 3, 1, 2, certLoadPath);
                xsign.MEDIA_WriteCertAndPriKey(certBytes, pfkEnc, 2);
                xsign.MEDIA_UnLoad();
            } catch (Exception e) {
                try {
                    xsign.MEDIA_UnLoad();
                } catch (MagicXSign_Exception e1) {

                }
            }
        }

        // Get a key management cert
        if(certUsage == 2 || certUsage == 3)
        {
            byte[] certBytes = m_mrsPhone.MagicMRSPhone_GetKmCert();
            byte[] pfkEnc = m_mrsPhone.MagicMRSPhone_GetKmPri();

            MagicXSign xsign = new MagicXSign();
            try {
                xsign.MEDIA_Load(1, 3, 2, 2, certLoadPath);
                xsign.MEDIA_WriteCertAndPriKey(certBytes, pfkEnc, 2);
                xsign.MEDIA_UnLoad();
            } catch (Exception e) {
                try {
                    xsign.MEDIA_UnLoad();
                } catch (MagicXSign_Exception e1) {

                }
            }
        }

        // The flag is set after every write and the UnInit call, so the poller reloads the list
        // only once the files are in place.
        m_mrsPhone.MagicMRSPhone_UnInit();
        m_bIsMRSCert = true;
    }
}
