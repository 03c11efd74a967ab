package kr.go.galredor.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import b.a.a.ActivityHelper;

import com.WellaVik.mVaccine.b2b2c.receiver.ScanReceiver;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarira.transkey.Global;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyDialog;
import com.quarira.transkey.cmvp.CMVP_Wrapper;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kr.go.galredor.mvaccine.CodeReceiver;
import kr.go.galredor.xsign.XSignCertListActivity;

import m.client.push.library.PushManager;

import nts.app.core.adid.AdvertisingIdCallback;
import nts.app.core.adid.AdvertisingIdTask;
import nts.app.core.event.AppEvents;
import nts.app.core.event.PkiEvent;
import nts.app.core.event.PushEvent;
import nts.app.core.fido.FidoHelper;
import nts.app.core.guide.PhonePermissionGuide;
import nts.app.core.guide.StoragePermissionGuide;
import nts.app.core.main.LogoutCompleteRunnable;
import nts.app.core.main.OpenSettingsListener;
import nts.app.core.main.PermissionRequestListener;
import nts.app.core.main.RationaleCancelListener;
import nts.app.core.main.SettingsCancelListener;
import nts.app.core.net.JsonHttpClient;
import nts.app.core.net.PushStore;
import nts.app.core.session.SessionState;
import nts.app.core.util.AlertCloseListener;
import nts.app.core.util.AlertOkListener;
import nts.app.core.util.AppUtil;
import nts.app.core.util.ConfirmCancelListener;
import nts.app.core.util.ConfirmCloseListener;
import nts.app.core.util.ConfirmOkListener;
import nts.app.core.util.LoadUrlRunnable;
import nts.app.core.util.crypto.SecureValueHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ITransKeyActionListener so that the inline TransKeyDialog keypads set up by
 * initKeypad deliver their input to done. cancel also routes to done, which sends nothing to the
 * page when the intent is null or reports a data length of 0.
 */
public class MainActivity extends AppCompatActivity implements ITransKeyActionListener {

    /**
     * Set by PageViewClient.onPageFinished from the actionId query parameter of each finished
     * page. onBackPressed compares it with the home action id, the same one onCreate loads by
     * default, to choose between an exit prompt and the page's own back handler.
     */
    public static String currentActionId;

    /**
     * Resolved once, when the class is loaded. saveImageBytes writes photos here and downloadToDir
     * writes decoded base64 images here, and both then pass the file to scanMediaFile so it shows
     * up in the media store.
     */
    public final static String dcimPath = Environment
            .getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).toString();

    public Button mainButton;
    /**
     * Static so that static members and nested classes such as LogoutTask and
     * ActivityMessageHandler can reach it without an activity reference. It is assigned in
     * onCreate, so these always use the WebView of the most recently created MainActivity.
     */
    public static WebView webView;
    /**
     * Shown while the intro header is visible; the first onPageFinished hides it and reveals the
     * WebView when NTSApplication.introHeaderVisible is true.
     */
    public static RelativeLayout headerLayout;

    /**
     * Set to this activity in onCreate and used as the context for AlertDialog builders and
     * toasts. Dialogs need an Activity context, so replacing it with the application context would
     * stop those dialogs from showing.
     */
    public static Context appContext;

    /**
     * Chooses the request code in startActivityWithStoragePermission: 0 maps to 7000, 1 to 7001, 2
     * to 7003, 5 to 7002 and 99 to 7004. Any other value makes that method return without starting
     * anything. The CERT*, XMLSIGNITURE and ETXIVISN bridge actions each set it just before they
     * launch XSignCertListActivity.
     */
    public static int signMode = 0;
    public static Activity certListActivity;
    /**
     * xmlSignString, defaultXmlDocs, xmlSignMode and defaultFilter are filled by the XMLSIGNITURE
     * and ETXIVISN bridge actions before XSignCertListActivity starts. Being static, they stay set
     * until the next signing request overwrites them.
     */
    public static String xmlSignString;
    public static ArrayList<String> defaultXmlDocs = new ArrayList<String>();
    public static int xmlSignMode;
    public static String defaultFilter = "";
    /**
     * callActionId and callParams are filled by onActivityResult for request 8787. The next
     * onPageFinished turns them into a goMobViewPage call once both are non-null, and then clears
     * both so the call runs only once.
     */
    public String callActionId;
    public String callParams;

    /**
     * Two lazily created inline keypads. handleTransKeyRequest uses slot 1 for the number keypad
     * in control-view mode and slot 0 for every other control-view keypad.
     */
    public TransKeyDialog keypads[] = new TransKeyDialog[2];

    /**
     * A Handler bound to the thread that constructs the activity, the main thread.
     * handleTransKeyRequest posts keypad setup through it so the setup runs on a later pass of the
     * main loop instead of inside the URL-loading callback.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Decided per request by the keyboardType entry in handleTransKeyRequest. true selects an
     * inline TransKeyDialog; false selects the full-screen TransKeyActivity.
     */
    public boolean controlViewMode = false;

    /**
     * Created in onCreate. The FIDO bridge actions call it directly, or send it Messages through
     * getHandler() whose what values (4, 5, 8, 81, 82) identify the query being answered.
     */
    public FidoHelper fidoHelper = null;

    //for File Download
    public boolean downloadInProgress = false;
    /**
     * Holds the WebView's pending file chooser callback until onActivityResult handles request
     * 100. It must be answered once; onShowFileChooser answers any stale one with null before
     * storing the new one.
     */
    public ValueCallback<Uri[]> fileChooserCallback;

    public NotificationManager notificationManager;
    /**
     * Public Downloads directory. SaveUrlFileTask always writes here, startDownloadToDefaultDir
     * passes it to DownloadFileTask, and both tasks create it when it is missing.
     */
    public File downloadDir;    //파일다운로드 디렉토리
    /**
     * Thread pool built in onCreate from the three pool fields below; LogoutTask runs on it
     * through executeOnExecutor.
     */
    public static Executor taskExecutor;

    /**
     * With a core of 60, a maximum of 80 and a queue capacity of poolMaxSize (80), the pool grows
     * to 60 threads first and then queues tasks. Thread 61 is created only when task 141 (60
     * running plus 80 queued plus 1) arrives. When 80 threads are busy and 80 tasks wait, the next
     * submit is rejected with RejectedExecutionException. Threads above the core exit after
     * poolKeepAliveSeconds (10) of idleness.
     */
    public int poolCoreSize = 60;

    public int poolMaxSize = 80;

    public int poolKeepAliveSeconds = 10;

    /**
     * Set by loadPendingUrl when a push arrived without a URL or an auth code. The next finished
     * load of the home page posts a PushEvent and clears the flag, so the signal fires once.
     */
    public boolean pendingPushConfirm = false;


    /**
     * Exposed through getActivityHandler, so other components can post FIDO results that end up as
     * JavaScript calls in the WebView.
     */
    public ActivityMessageHandler activityHandler = new ActivityMessageHandler(this);

    /**
     * Dispatches on msg.what. 5 opens the system security settings. 11 carries a fingerprint
     * result JSON: on errorCode 0 its token is sent to the server, otherwise the JSON is forwarded
     * to the page. Every other what forwards msg.obj to nts_calledByFidoNative. The activity is
     * held weakly, so queued messages do not keep a destroyed activity alive, and they are dropped
     * once it has been collected.
     */
    public static class ActivityMessageHandler extends Handler {

        public final WeakReference<MainActivity> activityRef;

        public ActivityMessageHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null reference means the activity was collected, and the message is then ignored
            // without any callback to the page.
            MainActivity activity = activityRef.get();
            if (activity != null) {
                // Starts the security settings screen for result with request code 5555.
                if (msg.what == 5) {
                    Intent openSettings = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    activity.startActivityForResult(openSettings, 5555);
                } else if (msg.what == 11) {
                    // Both the what 11 branch and the fallback branch require msg.obj to be a
                    // JSONObject; anything else fails this cast.
                    JSONObject jsonParam = (JSONObject) msg.obj;

                    try {
                        // errorCode 0 means the fingerprint step succeeded and produced a token.
                        // That token is sent to the server, and the outcome is shown to the user
                        // in a native dialog instead of being passed to the page.
                        if (jsonParam.getInt("errorCode") == 0) {

                            String token = jsonParam.getString("token");

                            // Builds the body
                            // {"PubcUserLbdyCertSVO":{"fgprCertVval":token,"authType":"FINGER"}}.
                            // If building it throws, an empty object is used, so the request still
                            // goes out with "{}" as datas.
                            JSONObject jsonObjectForImg = new JSONObject();
                            try {
                                JSONObject jsonInner = new JSONObject();
                                jsonInner.put("fgprCertVval", token);
                                jsonInner.put("authType", "FINGER");

                                jsonObjectForImg.put("PubcUserLbdyCertSVO", jsonInner);
                            } catch (JSONException e1) {
                                jsonObjectForImg = new JSONObject();
                            }

                            // The query parameters for JsonHttpClient: a fixed actionId and the
                            // JSON body as the datas string. The request goes to jsonAction.do
                            // under AppUtil.homeUrl using GET.
                            final Hashtable<String, String> params = new Hashtable<String, String>();
                            params.put("actionId", "ATXPPABA005R03");
                            params.put("datas", jsonObjectForImg.toString());

                            final String url = AppUtil.homeUrl + "jsonAction.do";

                            // The network call runs on a separate Thread because the main thread
                            // may not do network I/O. replyHandler is a field initializer, so it
                            // is created in the Thread's constructor on the current, main, thread.
                            // Its handleMessage therefore runs on the main looper, where showing
                            // an AlertDialog is allowed.
                            Thread thread = new Thread() {
                                public Handler replyHandler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {

                                        String lbdyVrfyYn = "";

                                        // arg1 2000 marks a reply posted by run(). run() posts
                                        // only after a successful request; on an exception it only
                                        // logs, so the user sees no dialog when the network call
                                        // fails.
                                        if (msg.arg1 == 2000) {
                                            JSONObject jsonObj = (JSONObject) msg.obj;
                                            String transactionState = "";
                                            // Both reads share one try block. If
                                            // "transactionState" is missing, "lbdyVrfYn" is never
                                            // read, both stay "", and the error dialog is shown.
                                            try {
                                                transactionState = jsonObj.getString("transactionState");
                                                lbdyVrfyYn = jsonObj.getString("lbdyVrfYn");
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }

                                            // Success requires both "S" and "Y". For example,
                                            // {"transactionState":"S","lbdyVrfYn":"N"} still shows
                                            // the error dialog.
                                            if ("S".equals(transactionState) && "Y".equals(lbdyVrfyYn)) {
                                                AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
                                                alert.setMessage("정상처리되었습니다. PC에서 확인을 선택하시기 바랍니다.");
                                                alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                });
                                                alert.create().show();
                                            } else {
                                                AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
                                                alert.setMessage("오류가 발생하였습니다. 다시시도해 주시기 바랍니다.");
                                                alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                });
                                                alert.create().show();
                                            }

                                        }
                                    }
                                };

                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObj = new JsonHttpClient().request(url, params, "GET");
                                        Message msg = replyHandler
                                                .obtainMessage();
                                        msg.arg1 = 2000;
                                        msg.obj = jsonObj;
                                        replyHandler.sendMessage(msg);
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                        Log.d("CHECK", "aaaa " + e.getMessage());
                                    }

                                }
                            };
                            thread.start();


                            // Runs right after start(), so this log line does not wait for the
                            // request and can appear before the reply.
                            Log.d("CHECK", "errorCode : " + jsonParam.getInt("errorCode"));
                        } else {
                            // A non-zero errorCode is not handled natively; the whole JSON is
                            // passed to the page unchanged so the page can react.
                            String javascript = "";

                            JSONObject rtnJson = (JSONObject) msg.obj;

                            Log.d("CHECK", "param : " + rtnJson.toString());
                            // The JSON text is spliced into the URL as a literal argument, so the
                            // page receives an object. For example, {"errorCode":1} becomes
                            // javascript:nts_calledByFidoNative({"errorCode":1});.
                            javascript = "javascript:nts_calledByFidoNative(" + rtnJson.toString() + ");";
                            webView.loadUrl(javascript);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    // Fallback for every what other than 5 and 11. FidoHelper results posted here
                    // reach the page through the same nts_calledByFidoNative entry point.
                    String javascript = "";

                    JSONObject rtnJson = (JSONObject) msg.obj;

                    Log.d("CHECK", "param : " + rtnJson.toString());

                    javascript = "javascript:nts_calledByFidoNative(" + rtnJson.toString() + ");";
                    webView.loadUrl(javascript);
                }
            }
        }

    }


    /**
     * Set by startActivityWithStoragePermission when storage permission is missing.
     * onRequestPermissionsResult replays it after a 6001 grant and then clears it.
     */
    public Intent pendingPermissionIntent;

    /**
     * Absolute path of the temporary camera file, set by createImageFile. onActivityResult for
     * 9002 reads the photo from it, and saveImageBytes deletes that file after copying the
     * processed image to DCIM.
     */
    public String photoPath;  //사진촬영이미지 변수
    public Uri photoUri; //사진촬영이미지 변수

    /**
     * The {url, contentDisposition, mimetype} array parked by downloadWithPermission. A 6002 grant
     * runs SaveUrlFileTask on it and then sets it to null.
     */
    public String[] pendingDownloadUrls;
    /**
     * scanReceiver and codeReceiver are registered on the Application object in onCreate and
     * unregistered from that same object in onDestroy. Both calls must use the same context,
     * otherwise unregistering fails.
     */
    public BroadcastReceiver scanReceiver;

    public CodeReceiver codeReceiver;

    /**
     * The order of startup steps matters. The event bus and receivers come first, then the
     * crypto-module check that may end the process, then the signing-hash log, orientation,
     * FidoHelper and the static fields other code reads, then the executor and the WebView clients
     * and settings. The first page load comes last and picks a pending push, then a pending app
     * link, then the home page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Environment.getExternalStorageDirectory().getPath();
        String rpfacetInfo = null;
        getExternalFilesDir(null).getPath();

        try {
            // Registers the @Subscribe methods of this class with the app event bus; onDestroy
            // unregisters them. A failure only shows a toast, and the activity then runs without
            // push events.
            AppEvents.instance.register(this);
        } catch (Exception e1) {
            Toast.makeText(getApplicationContext(), "Event 등록에 실패하였습니다.", Toast.LENGTH_LONG).show();
        }

        // Listens for package added, install, changed and replaced broadcasts. The "package" data
        // scheme is needed because these broadcasts carry a package: URI, and an IntentFilter
        // without a data scheme never matches intents that have data.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_INSTALL");
        filter.addAction("android.intent.action.PACKAGE_CHANGED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        filter.addDataScheme("package");

        scanReceiver = new ScanReceiver();
        this.getApplication().registerReceiver(scanReceiver, filter);

        //mVaccine 이벤트 수신부
        IntentFilter intentFilterC = new IntentFilter();
        // The action name is this app's package name plus a fixed suffix, so the filter only
        // matches broadcasts aimed at this package's own action string.
        String srv = this.getPackageName()+".mVaccine.FIRE";
        intentFilterC.addAction(srv);
        codeReceiver = new CodeReceiver();
        this.getApplication().registerReceiver(codeReceiver, intentFilterC);

        // Set before the crypto-module check below, so it is already true even when that check
        // ends the process.
        NTSApplication.mainStarted = true;

        // When Global.useModule is 1 and CMVP_Wrapper has not been initialized, every activity in
        // the task is finished, SplashScreenActivity is started and the process is ended with
        // System.exit(0), so the rest of onCreate does not run.
        if( Global.useModule == 1 )
        {
            if (!CMVP_Wrapper.getInstance().isInitialized())
            {
                finishAffinity ();
                Intent intent = new Intent(getBaseContext(), SplashScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                System.exit(0);
                ActivityHelper.log ("CMVP Initialized fail");
            }
            else
            {
                ActivityHelper.log ("CMVP Initialized success");
            }
        }

        // Builds the FIDO facet id: "android:apk-key-hash:" followed by the base64 of the SHA-1
        // digest of the first signing certificate, with no padding and no line wrap. SHA-1 gives
        // 20 bytes, which encode to 27 characters without padding. The value is only logged. On a
        // lookup or certificate failure it stays null, and "FacetIdnull" is logged.
        Context cont = getApplicationContext();
        try {

            PackageInfo pInfo = null;

            pInfo = cont.getPackageManager().getPackageInfo(cont.getPackageName(), PackageManager.GET_SIGNATURES);


            byte[] byteSignature = pInfo.signatures[0].toByteArray();

            InputStream istream = new ByteArrayInputStream(byteSignature);

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");

            X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(istream);

            MessageDigest digest = MessageDigest.getInstance("SHA1");

            rpfacetInfo = "android:apk-key-hash:" + Base64.encodeToString(digest.digest(x509Certificate.getEncoded()), Base64.NO_PADDING | Base64.NO_WRAP);
            Log.i("CHECK", "rpfacetinfo :" + rpfacetInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        Log.d("CHECK", "FacetId" + rpfacetInfo);

        // Phones are locked to portrait, while tablets follow the sensor. onShowCustomView later
        // forces landscape, and onHideCustomView restores whichever value was set here.
        if (!AppUtil.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        fidoHelper = new FidoHelper(MainActivity.this);


        // Must be assigned before any toast or dialog that uses appContext. The download helpers
        // and bridge dialogs all read it.
        appContext = this;
        downloadDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        webView = findViewById(R.id.wv_main);
        headerLayout = findViewById(R.id.layout_header);

        // The bounded queue's capacity equals poolMaxSize. That is what lets the executor grow
        // past its core size when the queue fills (see the note on poolCoreSize).
        BlockingQueue<Runnable> workingQueue = new LinkedBlockingQueue<Runnable>(poolMaxSize);
        taskExecutor = new ThreadPoolExecutor (poolCoreSize, poolMaxSize, poolKeepAliveSeconds, TimeUnit.SECONDS,
                workingQueue);

        mainButton = (Button) findViewById(R.id.btn_main);
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ChatBotActivity.class);
                startActivity(intent);
            }
        });

        // Replaces the WebView's default JavaScript dialogs, full-screen video, file chooser and
        // window.open handling with native equivalents. The custom-view fields keep the state that
        // onHideCustomView needs to undo full-screen mode.
        webView.setWebChromeClient(new WebChromeClient() {
            public View customView;
            public FrameLayout customViewContainer;
            public int originalOrientation;
            public CustomViewCallback customViewCallback;
            public int originalSystemUiVisibility;
            public final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            // Returning true tells WebView the app handles the alert, and page JavaScript waits
            // until the JsResult is resolved. The dialog is not cancelable, so it can only close
            // through the two listeners, which receive both the JsResult and the dialog to resolve
            // and dismiss.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                final Dialog confirm = new Dialog(MainActivity.this);
                confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirm.setContentView(R.layout.custom_jalert);
                confirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                confirm.setCancelable(false);
                confirm.show();

                TextView msg = (TextView) confirm.findViewById(R.id.tv_msg);
                msg.setText(message);

                ImageButton closeBtn = (ImageButton) confirm.findViewById(R.id.btn_close);
                closeBtn.setOnClickListener(new AlertCloseListener(result, confirm));

                Button okBtn = (Button) confirm.findViewById(R.id.btn_ok);
                okBtn.setOnClickListener(new AlertOkListener(result, confirm));
                return true;
            }
            // Three buttons, close, OK and cancel, each get a listener holding the JsResult and
            // the dialog. The listener classes decide whether the page's confirm() returns true or
            // false. The dialog is not cancelable for the same reason as in onJsAlert.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                final Dialog confirm = new Dialog(MainActivity.this);
                confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirm.setContentView(R.layout.custom_jconfirm);
                confirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                confirm.setCancelable(false);
                confirm.show();

                TextView msg = (TextView) confirm.findViewById(R.id.tv_msg);
                msg.setText(message);

                ImageButton closeBtn = (ImageButton) confirm.findViewById(R.id.btn_close);
                closeBtn.setOnClickListener(new ConfirmCloseListener(result, confirm));

                Button okBtn = (Button) confirm.findViewById(R.id.btn_ok);
                okBtn.setOnClickListener(new ConfirmOkListener(result, confirm));

                Button CancelBtn = (Button) confirm.findViewById(R.id.btn_cancel);
                CancelBtn.setOnClickListener(new ConfirmCancelListener(result, confirm));
                return true;
            }
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // if a view already exists then immediately terminate the new one
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                // Saves the orientation and, below, the decor's system-UI flags so
                // onHideCustomView can restore both. The view is wrapped in a FullscreenContainer,
                // which consumes touches that its children leave unhandled so they do not reach
                // the WebView underneath.
                originalOrientation = getRequestedOrientation();
                FrameLayout decor = (FrameLayout)getWindow().getDecorView();
                customViewContainer = new FullscreenContainer(MainActivity.this);
                customViewContainer.addView(view, layoutParams);
                decor.addView(customViewContainer, layoutParams);

                originalSystemUiVisibility = decor.getSystemUiVisibility();
                // Immersive sticky with fullscreen and hidden navigation hides the status and
                // navigation bars while video plays; the bars reappear briefly on a swipe and then
                // hide again.
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                customView = view;
                setFullscreen(true);

                customViewCallback = callback;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                // Called after this activity's own bookkeeping, so the superclass sees the view
                // already attached to the decor.
                super.onShowCustomView(view, callback);
            }

            // The older overload ignores requestedOrientation and uses the same path, which always
            // forces landscape.
            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                onShowCustomView(view, callback);
            }

            // Does nothing unless a custom view is showing. setFullscreen(false) runs first, while
            // customView is still set, so it can reset that view's system-UI flags. The fields are
            // cleared before onCustomViewHidden is called, so a re-entrant call returns at the
            // null check. Orientation and decor flags are restored last.
            @Override
            public void onHideCustomView() {
                if (customView == null) return;
                setFullscreen(false);

                FrameLayout decor = (FrameLayout)getWindow().getDecorView();
                decor.removeView(customViewContainer);
                customViewContainer = null;
                customView = null;
                customViewCallback.onCustomViewHidden();

                decor.setSystemUiVisibility(originalSystemUiVisibility);
                setRequestedOrientation(originalOrientation);
            }

            // Adds or removes FLAG_FULLSCREEN on the window. When leaving full screen it also
            // resets the custom view's system-UI visibility.
            public final void setFullscreen(boolean enabled) {
                Window win = getWindow();
                WindowManager.LayoutParams winParams = win.getAttributes();
                if (enabled) {
                    winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                } else {
                    winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    if (customView != null) {
                        customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
                win.setAttributes(winParams);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (fileChooserCallback != null)
                {
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                }
                fileChooserCallback = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                Intent intentChooser = Intent.createChooser(intent, "File Chooser");
                try {
                    startActivityForResult(intentChooser, 100);
                }
                catch (ActivityNotFoundException e){
                    fileChooserCallback = null;
                    Toast.makeText(MainActivity.this.getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            //Handling multiple window support
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog,
                                          boolean userGesture, Message resultMsg) {
                //window.open을 위해 새로 만든 webview
                WebView NewWebView = new WebView(MainActivity.this);

                //resultMsg.obj 를 WebView.WebViewTransport 형태로 casting 하여 새 webview를 연결한다.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                // A new, never-displayed WebView completes the WebViewTransport handshake, and
                // sendToTarget finishes window.open. The new view's client sends its first
                // navigation to an external app through ACTION_VIEW and returns true, so pages
                // opened with window.open always leave this app.
                transport.setWebView(NewWebView);
                resultMsg.sendToTarget();

                // Both overrides do the same thing: the WebResourceRequest form is called on newer
                // WebView versions and the String form on older ones.
                NewWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        request.getUrl().toString();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(request.getUrl().toString()));
                        startActivity(intent);

                        return true;
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                });
                return true;
            }
        });
        // Drops new download requests while one is still marked in progress.
        // SaveUrlFileTask.onPostExecute clears downloadInProgress when its task finishes.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (downloadInProgress)
                    return;
                downloadInProgress = true;

                Log.d("test", "contentD : " + new String(contentDisposition));
                Log.d("test", "url : " + url);
                // The order url, contentDisposition, mimetype is required: SaveUrlFileTask reads
                // params[0] as the URL and params[1] as the Content-Disposition header.
                downloadWithPermission(new String[]{url, contentDisposition, mimetype});

            }
        });
        // Applies the WebView settings and installs PageViewClient before the first loadUrl below,
        // so the initial page already uses them.
        configureWebView();

        // Priority is a pending push, then a pending app link, then the home page. Each pending
        // path clears its own flags, so onResume does not replay the same load.
        if (isUpnsPending()) {
            Log.d("CHECK", "UpnsNotiStartonCreate");
            loadPendingUrl();
        } else if (NTSApplication.appLinkPending) {
            processAppLink();
        } else {
            webView.loadUrl(AppUtil.homeUrl + "jsonAction.do?actionId=UTBPPZAA01F001");
        }
    }

    /**
     * Configures the shared WebView once per onCreate. Remote debugging is enabled only for
     * debuggable builds. The HTTP cache is cleared and bypassed, and all cookies are removed, so
     * each new activity starts without cached pages or a previous session.
     */
    public void configureWebView() {
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webView.clearCache(true);
        String oriUserAgent = webView.getSettings().getUserAgentString();
        // Appends a fixed marker to the system user agent so the server can tell app traffic apart
        // from a browser. For example, "Mozilla/5.0 (Linux; Android ...)" becomes "Mozilla/5.0
        // (Linux; Android ...) Android511".
        String newUserAgent = oriUserAgent + " Android511";
        webView.getSettings().setUserAgentString(newUserAgent);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // Multiple windows together with automatic window opening make window.open reach
        // onCreateWindow in the chrome client above.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(false);

        webView.getSettings().setSupportZoom(true); // 확대/축소
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);

        // removeAllCookies(null) starts the removal without waiting for it; flush then writes the
        // cookie store's current state to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();

        webView.getSettings();

        // Only the second client stays in effect, because setWebViewClient replaces the previous
        // one; PageViewClient handles every navigation and load event.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebViewClient(new PageViewClient());
    }


    //파일다운을 위한 권한 확인 후 다운로드 시작
    public void downloadWithPermission(String[] urls) {
        // Starts SaveUrlFileTask immediately when the write-storage permission is granted.
        // Otherwise the URLs are parked in pendingDownloadUrls, and the system's rationale flag or
        // a stored icStorageChecked value of "P" in INTRO_PERMISSIONS opens the storage guide,
        // whose done button requests the permission with code 6002. Any other stored value,
        // including the default "N", only offers to open the app settings screen.
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            String message = "다운로드 시작";
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();

            new SaveUrlFileTask().execute(urls);
        } else {
            pendingDownloadUrls = urls;

            SharedPreferences pref = getSharedPreferences("INTRO_PERMISSIONS", Activity.MODE_PRIVATE);
            String icStorageChecked = pref.getString("icStorageChecked", "N");

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStoragePermissionGuide(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6002);
            } else if (icStorageChecked != null && icStorageChecked.equals("P")) {
                showStoragePermissionGuide(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6002);
            } else {
                String message = "파일 읽기, 쓰기를 하기 위해서는 저장공간 권한을 허용해야 합니다.\n권한 설정 화면으로 이동 하시겠습니까?";
                AppUtil.showConfirmDialog(MainActivity.this, "확인", message, "예", "아니오", true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                AppUtil.openAppSettings(getApplicationContext());
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
            }
        }
    }

    /**
     * Undoes what onCreate registered: event-bus subscription and both receivers on the
     * Application. It also removes cookies, so a later activity starts without the session.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppEvents.instance.unregister(this);
        ActivityHelper.log("onDestroy");
        CookieManager.getInstance().removeAllCookies(null);
        this.getApplication().unregisterReceiver(this.scanReceiver);
        this.getApplication().unregisterReceiver(this.codeReceiver);
        finish();
    }

    /**
     * Each request code has its own follow-up: 6001 storage for certificate screens, 6002 storage
     * for downloads, 6003 phone state for fingerprint consent, 6004 camera and 6005 microphone.
     * Grants are checked with grantResults.length > 0 because an interrupted request delivers
     * empty arrays. On a denial with a pending rationale, the dialog asks again with the same
     * code; otherwise it offers the app settings screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        String message = "";
        if (requestCode == 6001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Replays the parked certificate intent. startActivityWithStoragePermission checks
                // the permission again and picks its request code from the current signMode.
                startActivityWithStoragePermission(pendingPermissionIntent);
                pendingPermissionIntent = null;
                return;
            }

            DialogInterface.OnClickListener ok;
            DialogInterface.OnClickListener cancel;

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(
                                MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                6001);
                    }
                };

                cancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                };

                message = "공동인증서 기능을 사용하기 위해서는 저장공간 권한을 허용해야 합니다.\n권한 설정을 하시겠습니까?";
            } else {
                ok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AppUtil.openAppSettings(getApplicationContext());
                    }
                };

                cancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                };

                message = "공동인증서 기능을 사용하기 위해서는 저장공간 권한을 허용해야 합니다.\n권한 설정 화면으로 이동 하시겠습니까?";
            }

            AppUtil.showConfirmDialog(MainActivity.this, "확인", message, "예", "아니오", true, ok, cancel);
        } else if (requestCode == 6002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Runs the parked {url, contentDisposition, mimetype} array, then clears it so a
                // later grant does not download it again.
                final String[] werw = pendingDownloadUrls;
                String message2 = "다운로드 시작";
                Toast.makeText(appContext, message2, Toast.LENGTH_SHORT).show();

                new SaveUrlFileTask().execute(werw);

                pendingDownloadUrls = null;
                return;
            }

            DialogInterface.OnClickListener ok;
            DialogInterface.OnClickListener cancel;

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(
                                MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                6002);
                    }
                };

                cancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                };

                message = "파일 읽기, 쓰기를 하기 위해서는 저장공간 권한을 허용해야 합니다.\n권한 설정을 하시겠습니까?";


            } else {
                ok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AppUtil.openAppSettings(getApplicationContext());
                    }
                };

                cancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                };

                message = "파일 읽기, 쓰기를 하기 위해서는 저장공간 권한을 허용해야 합니다.\n권한 설정 화면으로 이동 하시겠습니까?";

            }
            AppUtil.showConfirmDialog(MainActivity.this, "확인", message, "예", "아니오", true, ok, cancel);

        } else if (requestCode == 6003) {
            // Reports consent as result 'Y' through nts_calledByNative with action
            // TEL_ADM_ATH_AGR. The already-granted path in requestPhonePermission instead answers
            // nts_calledByFidoNative with action TEL_ADM_ATH_AGR_YN. The post defers the call to a
            // later pass of the WebView's message queue.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:nts_calledByNative({'action':'TEL_ADM_ATH_AGR', 'result':'Y'})");
                    }
                });
                return;
            }

            DialogInterface.OnClickListener ok;
            DialogInterface.OnClickListener cancel;

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                ok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(
                                MainActivity.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                6003);
                    }
                };

                cancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining here also tells the page, with result 'N', so the page does
                        // not wait for an answer.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:nts_calledByNative({'action':'TEL_ADM_ATH_AGR', 'result':'N'})");
                            }
                        });
                    }
                };

                message = "지문인증 기능을 사용하기 위해서는 전화관리 권한을 허용해야 합니다.\n권한 설정을 하시겠습니까?";


            } else {
                ok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AppUtil.openAppSettings(getApplicationContext());
                    }
                };

                cancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:nts_calledByNative({'action':'TEL_ADM_ATH_AGR', 'result':'N'})");
                            }
                        });
                    }
                };

                message = "지문인증 기능을 사용하기 위해서는 전화관리 권한을 허용해야 합니다.\n권한 설정 화면으로 이동 하시겠습니까?";

            }
            AppUtil.showConfirmDialog(MainActivity.this, "확인", message, "예", "아니오", true, ok, cancel);

        } else if (requestCode == 6004) {
            // A camera denial sends nothing to the page and shows no dialog; only a grant
            // continues to launchCamera.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            }
        } else if (requestCode == 6005) {
            // After a microphone grant, speech input starts with request 5001; onActivityResult
            // turns the recognized text into an SPEECH_TO_TEXT callback.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ActivityHelper.startSpeechInput(this, 5001);
                return;
            }

            DialogInterface.OnClickListener ok;
            DialogInterface.OnClickListener cancel;

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                // The listener classes take the place of the inline listeners used above.
                // PermissionRequestListener asks again for RECORD_AUDIO with code 6005.
                ok = new PermissionRequestListener(this, Manifest.permission.RECORD_AUDIO, 6005);
                cancel = new RationaleCancelListener(this);

                message = "음성인식을 사용하기 위해서는 오디오 녹음 권한을 허용해야 합니다." +
                        "\n권한 설정을 하시겠습니까?";

            } else {
                ok = new OpenSettingsListener(this);

                cancel = new SettingsCancelListener(this);

                message = "음성인식을 사용하기 위해서는 오디오 녹음 권한을 허용해야 합니다." +
                        "\n권한 설정 화면으로 이동 하시겠습니까?";

            }
            AppUtil.showConfirmDialog(MainActivity.this, "확인", message, "예", "아니오", true, ok, cancel);

        }

    }

    /**
     * AppUtil.pendingActionId is consumed on every resume but loads a page only when it equals
     * "UTXMPRMA001R02"; any other value is discarded. The URL joins serviceUrl and
     * "/jsonAction.do?actionId=". The push and app-link checks repeat those in onCreate, so flags
     * raised after creation are consumed when the activity returns to the foreground.
     */
    @Override
    public void onResume() {
        Log.d("CHECK", "onResume");
        super.onResume();

        if (AppUtil.pendingActionId != null)
        {
            if (AppUtil.pendingActionId.equals("UTXMPRMA001R02"))
            {
                String url = AppUtil.serviceUrl + "/jsonAction.do?actionId="+AppUtil.pendingActionId;
                webView.loadUrl (url);
            }

            AppUtil.pendingActionId = null;
        }

        if (isUpnsPending()) {
            Log.d("CHECK", "UpnsNotiStartonResume");
            loadPendingUrl();
        } else if (NTSApplication.appLinkPending) {
            processAppLink();
        }
    }

    /**
     * Called by the event bus and may run off the main thread, so the load goes through
     * runOnUiThread. The data's toString() is wrapped in single quotes, so the page receives a
     * string, not an object. Events with null data, such as the one onPageFinished posts, do
     * nothing here.
     */
    @Subscribe
    public void pushEvent(PushEvent event) {
        if (event.getData() != null) {
            String javascript = String.format("javascript:nts_calledByNativeEvent('%s');", event.getData().toString());
            ActivityHelper.log("aa : " + javascript);
            WebView targetView = webView;
            runOnUiThread(new LoadUrlRunnable(targetView, javascript));
        }
    }

    @Subscribe
    public void pkiEvent(PkiEvent event) {
        throw null;
    }

    /**
     * Reads NTSApplication.pushPending, which loadPendingUrl clears after handling it.
     */
    public final boolean isUpnsPending() {
        return NTSApplication.pushPending;
    }

    // 화면 방향 변경 시 로그를 남긴다.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs. It is called only for the configuration changes the manifest declares as
        // handled by the activity. Orientations other than landscape and portrait return before
        // the second log line.
        super.onConfigurationChanged(newConfig);

        Log.i("CHECK", "=== onConfigurationChanged is called !!! ===");

        String kmsg = "";
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                kmsg = "=== Configuration.ORIENTATION_LANDSCAPE !!! ===";
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                kmsg = "=== Configuration.ORIENTATION_PORTRAIT !!! ===";
                break;

            default:
                return;
        }

        Log.i("CHECK", kmsg);
    }

    /**
     * Consumes a pending push notification once. It loads the push URL if there is one, or else
     * the home page; in the home-page case a missing auth code sets pendingPushConfirm so the
     * finished home page raises a PushEvent. The stored message id is read and cleared before the
     * read confirmation is sent, so it is reported at most once even if the confirmation throws.
     * The push flags are reset at the end.
     */
    public final void loadPendingUrl() {


        String pushUrl = NTSApplication.pushUrl;

        if (pushUrl != null) {
            webView.loadUrl(pushUrl);
        } else {

            webView.loadUrl(AppUtil.homeUrl + "jsonAction.do?actionId=UTBPPZAA01F001");

            if (NTSApplication.pushAuthCode == null)
            {
                pendingPushConfirm = true;
            }
        }

        PushStore pm = PushStore.instance;
        String pushMsgId = pm.messageId;
        pm.messageId = null;

        if (!pm.isEmpty(pushMsgId)) {
            try {
                // Reports the message as read to the push library, passing "-1" as the third
                // argument.
                PushManager.getInstance().pushMessageReadConfirm(this, pushMsgId, "-1");
                ActivityHelper.log("Push read confirm");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Clearing both values stops onResume and onNewIntent from reloading the same push.
        NTSApplication.pushPending = false;
        NTSApplication.pushUrl = null;


    }

    /**
     * Consumes a pending app link once: it loads the stored URL if there is one, otherwise the
     * home page, then clears both NTSApplication fields so onResume does not load it again.
     */
    public final void processAppLink() {
        ActivityHelper.log("p : processAppLink");
        if (NTSApplication.appLinkUrl != null) {
            ActivityHelper.log("p : processAppLink reserve");
            webView.loadUrl(NTSApplication.appLinkUrl);
        } else {
            ActivityHelper.log("p : processAppLink default");
            webView.loadUrl(AppUtil.homeUrl + "jsonAction.do?actionId=UTBPPZAA01F001");
        }
        NTSApplication.appLinkPending = false;
        NTSApplication.appLinkUrl = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("notiTest", "onNetIntentStart");
        super.onNewIntent(intent);

        // Only pending pushes are checked here. A pending app link is handled by onResume, which
        // runs after onNewIntent when the activity comes back.
        if (isUpnsPending()) {
            Log.d("CHECK", "UpnsNotiStartonNewIntent");
            loadPendingUrl();
        }
    }

    /**
     * Handles page events for the main WebView: post-load JavaScript calls, one-time intro
     * screens, the delayed push-QR fingerprint flow, SSL errors, and the native bridge in
     * shouldOverrideUrlLoading.
     */
    public class PageViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            String jsonParam = "";

            // On the first finished page, the intro header is hidden and the WebView shown;
            // clearing the flag keeps later pages from repeating this.
            if (NTSApplication.introHeaderVisible == true) {
                headerLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                NTSApplication.introHeaderVisible = false;
            }

            Log.e("CHECK", "onPageFinished:" + url);

            super.onPageFinished(view, url);

            // Writes session cookies set by the page to storage, so they survive if the process
            // ends before an automatic flush.
            CookieManager.getInstance().flush();

            String query = "";
            // URLs that java.net.URL cannot parse, such as "about:blank" with its unknown
            // protocol, throw and leave query as "", so actionId tracking is skipped for them.
            try {

                URL _url = new URL(url);
                query = _url.getQuery();
                _url.getProtocol();
            } catch (Exception e) {
            }

            Map<String, String> paramMap = new HashMap<String, String>();

            // Splits the query into a map without URL-decoding. For example, "actionId=ABC&x&y="
            // gives {actionId:"ABC", x:"", y:""}. A part that starts with "=" keeps the whole part
            // as its key with an empty value. A repeated key keeps the last value.
            if (query != null && !query.equals("")) {

                String[] params = query.split("&");
                for (int idx = 0; idx < params.length; idx++) {
                    int pos = params[idx].indexOf("=");
                    paramMap.put(pos > 0 ? params[idx].substring(0, pos) : params[idx],
                            (pos > 0 && params[idx].length() > pos + 1) ? params[idx].substring(pos + 1) : "");
                }
            }

            if (paramMap.containsKey("actionId")) {
                currentActionId = paramMap.get("actionId");
                if (currentActionId != null) {
                    //메인 로딩 완료시, 버전 정보를 WebView로 보낸다.
                    if (currentActionId.equals("UTBMPBAA01F001")) {
                        // For this action id, the app version and OS name go to nts_getAppVersion
                        // as an object. If the lookup throws, jsonParam stays "", and the page
                        // gets nts_getAppVersion() with no argument.
                        try {
                            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                            String appVersion = packageInfo.versionName;
                            JSONObject obj = new JSONObject();
                            obj.put("appVersion", appVersion);
                            obj.put("osNm", "Android");

                            jsonParam = obj.toString();
                        } catch (PackageManager.NameNotFoundException e) {
                        } catch (JSONException e) {
                        }
                        webView.loadUrl("javascript:nts_getAppVersion(" + jsonParam + ")");
                    } else if (currentActionId.equals("UTBPPZAA01F001") && webView.getProgress() > 90) //손택스 첫 화면 로딩 완료
                    {
                        // Runs on the home action id only when WebView progress is above 90, which
                        // filters out finish events reported early in the load. It asks the page
                        // for its login state and then, at most once, raises the deferred push
                        // event.
                        webView.loadUrl("javascript:loginStates()");

                        if (pendingPushConfirm)
                        {
                            AppEvents.instance.post(new PushEvent(PushEvent.EventType.RECEIVE_PUSH, PushEvent.PushType.NORMAL_PUSH, null));
                            pendingPushConfirm = false;
                        }
                    }
                }
            }

            // callActionId is quoted while callParams is inserted as a raw JavaScript expression,
            // so callParams must be valid JavaScript such as an object literal. Both are cleared
            // so the call happens after only one page load.
            if (callActionId != null && callParams != null) {
                String jsCall = "javascript:goMobViewPage('" + callActionId + "', " + callParams + ")";

                webView.loadUrl(jsCall);

                callActionId = null;
                callParams = null;
            }

            // Shows WebIntroActivity the first time any page finishes. commit() writes "Y"
            // synchronously before the activity starts, so a second onPageFinished in quick
            // succession reads "Y" and does not start it again.
            SharedPreferences pref = getApplicationContext().getSharedPreferences("INTRO", Activity.MODE_PRIVATE);
            String icIntro = pref.getString("intro", "N");

            if ("N".equals(icIntro)) {
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("intro", "Y");
                edit.commit();

                Intent intent = new Intent(getApplicationContext(), WebIntroActivity.class);
                startActivity(intent);
            }

            ActivityHelper.log("progress : " + webView.getProgress());
            // Each finished page schedules this check 1.5 seconds later. A push-delivered QR auth
            // code is consumed by the first run that sees it. If authenticateQr throws, the code
            // stays set and the next scheduled run tries again. If fingerprint is unavailable or
            // not registered, the code is dropped and the page shows a message.
            Handler hand = new Handler();
            hand.postDelayed(new Runnable() {
                @Override
                public void run() {

                    //푸시로 QR코드 인증 요청이 들어온 경우 해당 기능을 실행
                    if (NTSApplication.pushAuthCode != null) {

                        if (fidoHelper.isFingerprintAvailable()) {
                            if (fidoHelper.isRegistered()) {
                                try {
                                    ActivityHelper.log("push 로그인 시작");
                                    JSONObject json = new JSONObject();
                                    json.put("userid", "");
                                    json.put("action", "FIDO_AUTH_QRCODE");
                                    json.put("authCode", NTSApplication.pushAuthCode);
                                    fidoHelper.authenticateQr(json);
                                    NTSApplication.pushAuthCode = null;
                                } catch (Exception e) {

                                }
                            } else {
                                NTSApplication.pushAuthCode = null;
                                webView.loadUrl("javascript:fn_fidoNotRegisteredLocalMsg()");
                            }
                        } else {
                            NTSApplication.pushAuthCode = null;
                            webView.loadUrl("javascript:fn_fidoUnavailableMsg()");
                        }
                    }
                }
            }, 1500);

            Log.e("CHECK", "onPageFinished:");
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.i("CHECK", "onLoadResource: " + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i("CHECK", "onReceivedError: " + errorCode);
            Log.i("CHECK", "onReceivedError: " + failingUrl);
            Log.i("CHECK", "onReceivedError: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        //SSL 인증서 오류 처리
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Every SSL error shows a non-cancelable dialog, and its OK button cancels the load,
            // so pages with certificate errors never load in this WebView.
            Log.i("CHECK", "onReceivedSslError");

            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setMessage("유효하지 않은 인증서를 사용하는 페이지 입니다.");
            builder.setCancelable(false);
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ActivityHelper.log("request : " + url);
            if (url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Clearing component and selector leaves only the package, action and data, so
                    // the intent cannot name a specific component. Without a package nothing
                    // starts, and the navigation is still consumed by return true.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    String packageName = intent.getPackage();
                    if (packageName != null) {
                        // When the target package has no launch intent, the store's details page
                        // for that package opens instead.
                        if (getPackageManager().getLaunchIntentForPackage(packageName) == null) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + packageName));
                        }
                        view.getContext().startActivity(intent);
                    }
                    return true;
                } catch (Exception e) {
                }
            } else if (url.startsWith("tel:")) {
                // ACTION_DIAL only fills in the dialer and does not place the call, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            try {
                String decodedUrl = URLDecoder.decode(url, "UTF-8");
                if (decodedUrl.indexOf("hybrid_nts_app://") > 0) {
                    String[] urlParts = decodedUrl.split("hybrid_nts_app://");
                    if (urlParts.length > 0) {
                        String jsonString = urlParts[1];
                        // HTML-escaped quotes in the JSON are turned into backslash-escaped quotes
                        // before parsing.
                        if (jsonString.contains("&quot;")) {
                            jsonString = jsonString.replace("&quot;", "\\\"");
                        }
                        final JsonElement requestJson = new JsonParser().parse(jsonString);
                        String actionId;
                        // A missing actionId becomes "", which matches no branch. The navigation
                        // is still consumed by the return true at the end, as it is for any
                        // unknown actionId.
                        if (requestJson.getAsJsonObject().has("actionId")) {
                            actionId = requestJson.getAsJsonObject().get("actionId").getAsString();
                        } else {
                            actionId = "";
                        }
                        Log.i("CHECK", "actionId:" + actionId);

                        // data holds "key=value" pairs separated by ";", which
                        // handleTransKeyRequest parses; a missing data field becomes "".
                        if (actionId.equals("iTransKey")) {
                            String data = requestJson.getAsJsonObject().has("data")
                                    ? requestJson.getAsJsonObject().get("data").getAsString() : "";
                            handleTransKeyRequest(data);
                        } else if (actionId.equals("CERTLOGIN")) {
                            // signMode 1 makes startActivityWithStoragePermission use request code
                            // 7001. The redirect URL goes to the certificate list as an extra.
                            signMode = 1;
                            String redirectUrl = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                    .get("redirectUrl").getAsString();
                            Intent intent = new Intent(getApplicationContext(), XSignCertListActivity.class);
                            intent.putExtra("certificationType", 1);
                            intent.putExtra("redirectUrl", redirectUrl);
                            startActivityWithStoragePermission(intent);
                        } else if (actionId.equals("CERTCENTER")) {
                            // signMode 0 maps to request code 7000. All three data fields are read
                            // before any extra is added, so if one is missing the catch skips all
                            // three and the screen starts with only certificationType.
                            signMode = 0;
                            Intent intent = new Intent(getApplicationContext(), XSignCertListActivity.class);
                            intent.putExtra("certificationType", 0);
                            try {
                                JsonObject data = requestJson.getAsJsonObject().get("data").getAsJsonObject();
                                boolean loginYn = data.get("loginYn").getAsString().equals("Y");
                                String userType = data.get("userType").getAsString();
                                String txprDscmNo = data.get("txprDscmNo").getAsString();
                                intent.putExtra("loginYn", loginYn);
                                intent.putExtra("userType", userType);
                                intent.putExtra("txprDscmNo", txprDscmNo);
                            } catch (Exception e) {
                            }
                            startActivityWithStoragePermission(intent);
                        } else if (actionId.equals("CERTCHECK")) {
                            // signMode 5 maps to request code 7002. resNoStr is optional and
                            // defaults to "".
                            signMode = 5;
                            String resNoStr = "";
                            try {
                                if (requestJson.getAsJsonObject().has("data")) {
                                    resNoStr = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                            .get("resNoStr").getAsString();
                                }
                            } catch (Exception e) {
                            }
                            Intent intent = new Intent(getApplicationContext(), XSignCertListActivity.class);
                            intent.putExtra("certificationType", 5);
                            intent.putExtra("resNoStr", resNoStr);
                            startActivityWithStoragePermission(intent);
                        } else if (actionId.equals("TEL_ADM_ATH_AGR_YN")) {
                            requestPhonePermission();
                        } else if (actionId.equals("FIDO_IS_USEPSB")) {
                            // Reports whether fingerprint login can be used. errorCode 0 means
                            // available and registered; 1 means available but not registered; 2
                            // means unavailable, with registered forced to true. result is true
                            // only in the first case. For example, available but not registered
                            // gives errorCode 1 and result false. The message goes to FidoHelper's
                            // handler with what 8.
                            Message message;
                            Handler handler;
                            try {
                                JSONObject object = new JSONObject();
                                boolean fingerAvailable = fidoHelper.isFingerprintAvailable();
                                boolean registered;
                                int errorCode;
                                if (fingerAvailable) {
                                    registered = fidoHelper.isRegistered();
                                    errorCode = !registered ? 1 : 0;
                                } else {
                                    registered = true;
                                    errorCode = 2;
                                }
                                object.put("action", actionId);
                                object.put("errorCode", errorCode);
                                object.put("message", "");
                                object.put("result", fingerAvailable && registered);
                                message = new Message();
                                message.what = 8;
                                message.obj = object;
                                handler = fidoHelper.getHandler();
                            } catch (Exception e) {
                                return true;
                            }
                            try {
                                handler.sendMessage(message);
                            } catch (Exception e) {
                            }
                        } else if (actionId.equals("FIDO_IS_AVAILABLE_FINGER")) {
                            // Same reply shape with what 81. errorCode is 2 when fingerprint
                            // hardware is unavailable, 0 otherwise, and result mirrors
                            // availability.
                            Message message;
                            Handler handler;
                            try {
                                JSONObject object = new JSONObject();
                                boolean fingerAvailable = fidoHelper.isFingerprintAvailable();
                                object.put("action", actionId);
                                object.put("errorCode", !fingerAvailable ? 2 : 0);
                                object.put("message", "");
                                object.put("result", fingerAvailable);
                                message = new Message();
                                message.what = 81;
                                message.obj = object;
                                handler = fidoHelper.getHandler();
                            } catch (Exception e) {
                                return true;
                            }
                            try {
                                handler.sendMessage(message);
                            } catch (Exception e) {
                            }
                        } else if (actionId.equals("FIDO_IS_AVAILABLE_FACE")) {
                            // Same reply shape for face authentication, sent with what 82.
                            Message message;
                            Handler handler;
                            try {
                                JSONObject object = new JSONObject();
                                boolean faceAvailable = fidoHelper.isFaceAvailable();
                                object.put("action", actionId);
                                object.put("errorCode", !faceAvailable ? 2 : 0);
                                object.put("message", "");
                                object.put("result", faceAvailable);
                                message = new Message();
                                message.what = 82;
                                message.obj = object;
                                handler = fidoHelper.getHandler();
                            } catch (Exception e) {
                                return true;
                            }
                            try {
                                handler.sendMessage(message);
                            } catch (Exception e) {
                            }
                        } else if (actionId.equals("FIDO_AUTH")) {
                            // The authCode in data is required; FidoHelper.authenticate receives
                            // it with an empty userid and the action name.
                            String authCode = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                    .get("authCode").getAsString();
                            JSONObject object = new JSONObject();
                            object.put("userid", "");
                            object.put("action", actionId);
                            object.put("authCode", authCode);
                            fidoHelper.authenticate(object);
                        } else if (actionId.equals("FIDO_AUTH_QRCODE")) {
                            // With fingerprint available, QrCodeActivity scans a code and returns
                            // it as request 8888; otherwise a native dialog explains that
                            // fingerprint cannot be used.
                            if (fidoHelper.isFingerprintAvailable()) {
                                Intent intent = new Intent(getApplicationContext(), QrCodeActivity.class);
                                startActivityForResult(intent, 8888);
                                return true;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                            builder.setMessage("지문인증을 사용할 수 없는 단말기 입니다.");
                            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create().show();
                        } else if (actionId.equals("FIDO_IS_REGIST")) {
                            // Reports registration only, with errorCode 0 if registered and 1 if
                            // not, sent to FidoHelper's handler with what 4.
                            Message message;
                            Handler handler;
                            try {
                                JSONObject object = new JSONObject();
                                boolean registered = fidoHelper.isRegistered();
                                object.put("action", actionId);
                                object.put("errorCode", registered ? 0 : 1);
                                object.put("message", "");
                                object.put("result", registered);
                                message = new Message();
                                message.what = 4;
                                message.obj = object;
                                handler = fidoHelper.getHandler();
                            } catch (Exception e) {
                                return true;
                            }
                            try {
                                handler.sendMessage(message);
                            } catch (Exception e) {
                            }
                        } else if (actionId.equals("FIDO_GET_DEVICE_COUNT")) {
                            // Passes data.userId to FidoHelper.getDeviceCount; a missing field is
                            // ignored by the catch, and the page gets no reply from here.
                            try {
                                String userId = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                        .get("userId").getAsString();
                                fidoHelper.getDeviceCount(userId);
                            } catch (Exception e) {
                            }
                        } else if (actionId.equals("FIDO_GO_SETTING")) {
                            try {
                                // Sends what 5 to FidoHelper's handler, not to
                                // ActivityMessageHandler.
                                Message message = new Message();
                                message.what = 5;
                                fidoHelper.getHandler().sendMessage(message);
                            } catch (Exception e) {
                            }
                        } else if (actionId.equals("FIDO_DEREGIST")) {
                            // userId is required; FidoHelper.deregister receives it with a JSON of
                            // userid and action.
                            String userId = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                    .get("userId").getAsString();
                            JSONObject object = new JSONObject();
                            object.put("userid", userId);
                            object.put("action", actionId);
                            fidoHelper.deregister(userId, object);
                            ActivityHelper.log("FIDO_DEREGIST");
                        } else if (actionId.equals("FIDO_REGIST")) {
                            Message message = new Message();
                            message.what = FidoHelper.MSG_REGIST;
                            String userId = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                    .get("userId").getAsString();
                            String authCode = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                    .get("authCode").getAsString();
                            JSONObject object = new JSONObject();
                            object.put("userid", userId);
                            object.put("authCode", authCode);
                            object.put("action", actionId);
                            message.obj = object;
                            // Registration goes through FidoHelper.register with the userId, the
                            // authCode and a JSON carrying both plus the action name.
                            fidoHelper.register(userId, authCode, object);
                        } else if (actionId.equals("BLICENSE_CAPTURE_SAFER")) {
                            // The whole bridge JSON string, not only data, goes to the capture
                            // viewer as "sInfo". A business result comes back as request 8787,
                            // which onActivityResult handles.
                            Intent intent = new Intent(getApplicationContext(), CaptureSaferViewerBusinessActivity.class);
                            intent.putExtra("sInfo", jsonString);
                            startActivityForResult(intent, 8787);
                        } else if (actionId.equals("COMM_CAPTURE_SAFER")) {
                            Intent intent = new Intent(getApplicationContext(), CaptureSaferViewerActivity.class);
                            intent.putExtra("sInfo", jsonString);
                            startActivityForResult(intent, 8788);
                        } else if (actionId.equals("GET_PICTURE")) {
                            // Opens an image picker; onActivityResult for 9001 recompresses the
                            // chosen image and returns it as base64.
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intent, 9001);
                        } else if (actionId.equals("GET_CAMERA")) {
                            requestCameraPermission();
                        } else if (actionId.equals("XMLSIGNITURE")) {
                            // xml has the form "<sign string>@xmlsigniture@<doc1>" with an
                            // optional "@xmlsigniture2@<doc2>". For example,
                            // "A@xmlsigniture@B@xmlsigniture2@C" gives xmlSignString "A" and
                            // defaultXmlDocs [B, C]. defaultXmlDocs is replaced before parsing.
                            // Input without the first marker makes xmlParts[1] throw, and the
                            // outer catch returns false.
                            String xml = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                    .get("xml").getAsString();
                            String oid = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                    .get("oid").getAsString();
                            defaultXmlDocs = new ArrayList<String>();
                            String[] xmlParts = xml.split("@xmlsigniture@");
                            if (xmlParts.length > 0) {
                                xmlSignString = xmlParts[0];
                                if (xmlParts[1].indexOf("@xmlsigniture2@") == -1) {
                                    defaultXmlDocs.add(xmlParts[1]);
                                } else {
                                    String[] subParts = xmlParts[1].split("@xmlsigniture2@");
                                    defaultXmlDocs.add(subParts[0]);
                                    defaultXmlDocs.add(subParts[1]);
                                }
                                passThrough(1);
                                signMode = 2;
                                xmlSignMode = 1;
                                defaultFilter = oid;
                                Intent intent = new Intent(getApplicationContext(), XSignCertListActivity.class);
                                intent.putExtra("certificationType", 2);
                                startActivityWithStoragePermission(intent);
                            }
                        } else if (actionId.equals("ETXIVISN")) {
                            // signMode 99 maps to request code 7004; the oidPolicy value goes into
                            // defaultFilter for the certificate list.
                            signMode = 99;
                            defaultFilter = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                    .get("oidPolicy").getAsString();
                            Intent intent = new Intent(getApplicationContext(), XSignCertListActivity.class);
                            intent.putExtra("certificationType", 99);
                            startActivityWithStoragePermission(intent);
                        } else if (actionId.equals("LOGOUT")) {
                            // Runs on taskExecutor because LogoutTask makes six sequential network
                            // calls.
                            new LogoutTask().executeOnExecutor(taskExecutor, new Void[0]);
                        } else if (actionId.equals("GIRO")) {
                            // When the external payment app's package has no launch intent, the
                            // dialog offers its store page, started with request 8789. Otherwise
                            // it offers to open that app through its own URL scheme.
                            AlertDialog dialog;
                            if (getPackageManager().getLaunchIntentForPackage("kr.or.giro.android") == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                builder.setTitle("확인");
                                builder.setMessage("지로앱이 설치되어 있지 않습니다. 마켓으로 이동하시겠습니까?");
                                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=kr.or.giro.android"));
                                        startActivityForResult(intent, 8789);
                                    }
                                });
                                builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                dialog = builder.create();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                builder.setTitle("확인");
                                builder.setMessage("지로앱을 연결하시겠습니까?");
                                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        JsonObject data = requestJson.getAsJsonObject().get("data").getAsJsonObject();
                                        String yakgwanYn = data.get("YAKGWAN_YN").getAsString();
                                        String giroRu = data.get("GIRO_RU").getAsString();
                                        String giroMsg = data.get("msg").getAsString();
                                        int actionIndex = giroRu.indexOf("actionId=");
                                        String returnActionId;
                                        if (actionIndex != -1) {
                                            returnActionId = giroRu.substring(actionIndex + 9);
                                        } else {
                                            returnActionId = "";
                                        }
                                        String returnUrl = "nts-hometax-android://hometax_pay?actionId=" + returnActionId;
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("kftc-android-giro://hometax_pay?YAKGWAN_YN="
                                                + yakgwanYn + "&GIRO_RU=" + returnUrl + "&msg=" + giroMsg));
                                        startActivity(intent);
                                    }
                                });
                                builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                dialog = builder.create();
                            }
                            dialog.show();
                        } else if (actionId.equals("CHATBOT_OPEN")) {
                            // Opens ChatBotActivity with data.url as its "loadUrl" extra; the
                            // button set up in onCreate opens it without one.
                            String chatUrl = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                    .get("url").getAsString();
                            Intent intent = new Intent(getApplicationContext(), ChatBotActivity.class);
                            intent.putExtra("loadUrl", chatUrl);
                            startActivity(intent);
                        } else if (actionId.equals("OUT_OPEN_URL")) {
                            // data.url opens in whatever app handles ACTION_VIEW for it, outside
                            // this app.
                            String outUrl = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                    .get("url").getAsString();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(outUrl));
                            startActivity(intent);
                        } else if (actionId.equals("IN_OPEN_URL") || actionId.equals("IN_OPEN_URL_EXT")) {
                            // Both action ids open OtherSystemActivity with the URL and an
                            // optional title that defaults to "".
                            String title = requestJson.getAsJsonObject().get("data").getAsJsonObject().has("title")
                                    ? requestJson.getAsJsonObject().get("data").getAsJsonObject().get("title").getAsString()
                                    : "";
                            String inUrl = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                    .get("url").getAsString();
                            Intent intent = new Intent(getApplicationContext(), OtherSystemActivity.class);
                            intent.putExtra("loadUrl", inUrl);
                            intent.putExtra("title", title);
                            startActivity(intent);
                        } else if (actionId.equals("GET_VERSION")) {
                            // Returns versionName as a quoted string argument to fn_getVersion.
                            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            webView.loadUrl("javascript:fn_getVersion('" + versionName + "')");
                        } else if (actionId.equals("UPDATE_APP")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=kr.go.galredor.android"));
                            startActivity(intent);
                        } else if (actionId.equals("OTHER_APP")) {
                            // The "url" field holds a package name here. An installed app is
                            // launched; otherwise its store page opens. An empty or missing value
                            // does nothing.
                            String appPackage;
                            if (requestJson.getAsJsonObject().get("data").getAsJsonObject().has("url")) {
                                appPackage = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                        .get("url").getAsString();
                            } else {
                                appPackage = "";
                            }
                            if (!"".equals(appPackage)) {
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appPackage);
                                String logMessage;
                                if (launchIntent == null) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + appPackage));
                                    startActivity(intent);
                                    logMessage = "open market";
                                } else {
                                    startActivity(launchIntent);
                                    logMessage = "open app";
                                }
                                Log.d("test", logMessage);
                            }
                        } else if (actionId.equals("OPEN_APP_SETTING")) {
                            // Wrapped in runOnUiThread, which runs it immediately when already on
                            // the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtil.openAppSettings(getApplicationContext());
                                }
                            });
                        } else if (actionId.equals("SET_FONTSIZE")) {
                            // Saves data.fontSize unchanged in the FONTSIZE preferences;
                            // GET_FONTSIZE reads it back and defaults to "normal".
                            SharedPreferences.Editor editor = getApplicationContext()
                                    .getSharedPreferences("FONTSIZE", Activity.MODE_PRIVATE).edit();
                            editor.putString("fontSize", requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                    .get("fontSize").getAsString());
                            editor.commit();
                        } else if (actionId.equals("GET_FONTSIZE")) {
                            String fontSize = getSharedPreferences("FONTSIZE", Activity.MODE_PRIVATE)
                                    .getString("fontSize", "normal");
                            webView.loadUrl("javascript:fn_getFontSize('" + fontSize + "')");
                        } else if (actionId.equals("LOGIN_STATES")) {
                            String userId;
                            if (requestJson.getAsJsonObject().get("data").getAsJsonObject().has("userId")) {
                                userId = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                        .get("userId").getAsString();
                            } else {
                                userId = "";
                            }
                            String userNm;
                            if (requestJson.getAsJsonObject().get("data").getAsJsonObject().has("userNm")) {
                                userNm = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                        .get("userNm").getAsString();
                            } else {
                                userNm = "";
                            }
                            // Registers the logged-in user with the push library, using a fixed
                            // generic name when userNm is empty. An empty or missing userId
                            // registers nothing.
                            if (!userId.equals("")) {
                                String userName = userNm.length() == 0 ? "납세자" : userNm;
                                PushManager.getInstance().registerServiceAndUser(MainActivity.this, userId, userName);
                            }
                        } else if (actionId.equals("APP_EXIT")) {
                            // The same exit prompt as onBackPressed on the home page:
                            // finishAffinity closes the task's activities and System.exit(0) ends
                            // the process.
                            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                            builder.setMessage("손택스 앱을 종료하시겠습니까?");
                            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishAffinity();
                                    System.runFinalization();
                                    System.exit(0);
                                }
                            });
                            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create().show();
                        } else if (actionId.equals("ZOOM_INOUT")) {
                            String title = requestJson.getAsJsonObject().get("data").getAsJsonObject().has("title")
                                    ? requestJson.getAsJsonObject().get("data").getAsJsonObject().get("title").getAsString()
                                    : "";
                            String zoomUrl = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                    .get("url").getAsString();
                            Intent intent = new Intent(getApplicationContext(), ZoomInOutActivity.class);
                            intent.putExtra("loadUrl", zoomUrl);
                            intent.putExtra("title", title);
                            startActivity(intent);
                        } else if (actionId.equals("GET_UUID")) {
                            // getOrCreateUuid may return null; JSONObject.put with a null value
                            // removes the key, so the reply then has no "result" field.
                            String uuid = getOrCreateUuid(getApplicationContext());
                            final String uuidJs = buildJsCallback("GET_UUID", "0", "success", uuid);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(uuidJs);
                                }
                            });
                            ActivityHelper.log("GET_UUID");
                        } else if (actionId.equals("GET_ADVERTISING_ID")) {
                            // Only the error callback is overridden here; it answers errorCode -1
                            // with the exception text as message.
                            new AdvertisingIdTask(appContext, new AdvertisingIdCallback() {
                                public void onError(Exception e) {
                                    ActivityHelper.log("GET_ADVERTISING_ID result : " + e.toString());
                                    final String adIdJs = buildJsCallback("GET_ADVERTISING_ID", "-1", e.toString(), "");
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(adIdJs);
                                        }
                                    });
                                }
                            }).start();
                        } else if (actionId.equals("FILE_SHARE")) {
                            String fileUrl = "";
                            if (requestJson.getAsJsonObject().get("data").getAsJsonObject().has("url")) {
                                fileUrl = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                        .get("url").getAsString();
                            }
                            // An empty or missing url does nothing. startCacheDownload saves into
                            // the cache directory and then opens the share sheet.
                            if (fileUrl != null && !fileUrl.isEmpty()) {
                                startCacheDownload(MainActivity.this, fileUrl);
                            }
                        } else if (actionId.equals("FILE_DOWNLOAD")) {
                            String fileUrl = "";
                            if (requestJson.getAsJsonObject().get("data").getAsJsonObject().has("url")) {
                                fileUrl = requestJson.getAsJsonObject().get("data").getAsJsonObject()
                                        .get("url").getAsString();
                            }
                            if (fileUrl != null && !fileUrl.isEmpty()) {
                                // Saves into the public Downloads directory and shows a toast when
                                // done instead of sharing.
                                startDownloadToDefaultDirFor(MainActivity.this, fileUrl);
                            }
                        } else if (actionId.equals("BASE64_IMG_SHARE")) {
                            JsonObject data = requestJson.getAsJsonObject().get("data").getAsJsonObject();
                            String base64String;
                            if (data.has("base64String")) {
                                base64String = data.get("base64String").getAsString();
                            } else {
                                base64String = "";
                            }
                            String fileName = "";
                            if (data.has("fileName")) {
                                fileName = data.get("fileName").getAsString();
                            }
                            // Decodes into the cache directory and shares the result; an empty
                            // base64String does nothing.
                            if (!base64String.isEmpty()) {
                                startCacheDownloadOrShare(MainActivity.this, base64String, fileName);
                            }
                        } else if (actionId.equals("BASE64_IMG_DOWNLOAD")) {
                            JsonObject data = requestJson.getAsJsonObject().get("data").getAsJsonObject();
                            String base64String;
                            if (data.has("base64String")) {
                                base64String = data.get("base64String").getAsString();
                            } else {
                                base64String = "";
                            }
                            String fileName = "";
                            if (data.has("fileName")) {
                                fileName = data.get("fileName").getAsString();
                            }
                            if (!base64String.isEmpty()) {
                                // Decodes into DCIM and registers the file with the media scanner.
                                downloadToDirFor(MainActivity.this, base64String, fileName);
                            }
                        } else if (actionId.equals("CACHE_CLEAR")) {
                            // Clears the WebView's cache, history, form data and remembered SSL
                            // decisions, then ActivityHelper's own cache, before telling the page
                            // it succeeded.
                            view.clearCache(true);
                            view.clearHistory();
                            view.clearFormData();
                            view.clearSslPreferences();
                            ActivityHelper.clearCache(MainActivity.this, null);
                            view.loadUrl(buildJsCallback("CACHE_CLEAR", "0", "success", ""));
                        } else if (actionId.equals("COOKIE_CLEAR")) {
                            ActivityHelper.clearCookies(MainActivity.this);
                            view.loadUrl(buildJsCallback("COOKIE_CLEAR", "0", "success", ""));
                        } else if (actionId.equals("SPEECH_TO_TEXT")) {
                            // Starts speech input at once if RECORD_AUDIO is granted; otherwise
                            // the request goes through code 6005.
                            requestSpeechPermission(MainActivity.this);
                        }
                        // Every parsed bridge call consumes the navigation, including unknown or
                        // empty action ids.
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for ordinary URLs and for bridge calls that threw; WebView then loads the
            // URL itself.
            return false;
        }
    }

    public Handler getActivityHandler() {
        return activityHandler;
    }

    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Consumes every touch that reaches it, so taps around a full-screen video never reach the
     * WebView below. Child views still get touches first, because dispatch tries children before
     * onTouchEvent.
     */
    public static class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * Static forwarders that take the activity explicitly; the bridge calls them with
     * MainActivity.this.
     */
    public static void startCacheDownload (MainActivity activity, String sUrl)
    {
        activity.startDownloadTask (sUrl);
    }

    /**
     * ActivityHelper.saveBase64File writes the decoded data into the cache directory under the
     * given name; the share sheet opens only when it returns a path.
     */
    public static void startCacheDownloadOrShare (MainActivity act, String start, String end)
    {
        String f = ActivityHelper.saveBase64File (act, start, act.getCacheDir (), end);

        if (f != null)
        {
            ActivityHelper.shareFile (act, f);
        }
    }

    public static void startDownloadToDefaultDirFor (MainActivity activity, String sUrl)
    {
        activity.startDownloadToDefaultDir (sUrl);
    }

    public static void downloadToDirFor (MainActivity activity, String start, String end) {
        activity.downloadToDir (start, end);
    }

    /**
     * Returns its argument unchanged.
     */
    public static int passThrough (int retValue) {
        return retValue;
    }

    /**
     * Shows the phone-permission guide again for the given request code; showPhonePermissionGuide
     * uses it when the stored flag is "P".
     */
    public static void requestPermissionsFor (MainActivity activity, Activity app, String[] strings, int ret) {
        activity.showPhonePermissionGuide (app, strings, ret);
    }

    public static void requestStoragePermissionsFor (MainActivity activity, Activity app, String[] strings, int ret) {
        activity.showStoragePermissionGuide (app, strings, ret);
    }

    /**
     * Starts recognition with request 5001 when audio recording is already allowed; otherwise asks
     * with code 6005, which onRequestPermissionsResult handles.
     */
    public static void requestSpeechPermission (MainActivity activity) {
        if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            ActivityHelper.startSpeechInput(activity, 5001);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 6005);
        }
    }

    /**
     * Returns a stable per-install identifier. The first call makes a random UUID, stores it
     * encrypted under UNIQUE_VAL in preferences named after the package, and returns the plain
     * value; later calls decrypt the stored value. Any exception returns null. If encryption fails
     * on the first call nothing is stored, so the next call makes a new UUID.
     */
    public String getOrCreateUuid(Context context) {
        SharedPreferences pref = context.getSharedPreferences("kr.go.galredor.android", Context.MODE_PRIVATE);

        // The helper must be initialized with a context before encrypt or decrypt is called.
        SecureValueHelper.instance.init (context);

        try {
            if (pref.contains("UNIQUE_VAL")) {
                String decString = pref.getString("UNIQUE_VAL", "");
                ActivityHelper.log("uuid get encryptedValue : " + decString);

                String uuid = SecureValueHelper.instance.decrypt(decString);
                ActivityHelper.log("uuid get decryptedValue : " + uuid);
                return uuid;
            }
            String uuid = UUID.randomUUID().toString();
            String encUUID = SecureValueHelper.instance.encrypt(uuid);
            ActivityHelper.log("uuid set encryptedValue : " + encUUID);

            // commit() writes synchronously, so a second call right after this one finds
            // UNIQUE_VAL and does not make another UUID.
            pref.edit().putString("UNIQUE_VAL", encUUID).commit();
            return uuid;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes {url, cache directory, "Y"} to DownloadFileTask; "Y" makes its onPostExecute share
     * the file instead of showing a toast.
     */
    public final void startDownloadTask (String sUrl)
    {
        String message = "다운로드 시작";
        Toast.makeText (appContext, message, Toast.LENGTH_SHORT).show ();

        new DownloadFileTask ().execute(new String[]{sUrl, getCacheDir ().toString (), "Y"});
    }

    public final void startDownloadToDefaultDir (String sUrl)
    {
        String message = "다운로드 시작";
        Toast.makeText (appContext, message, Toast.LENGTH_SHORT).show ();

        // "N" makes DownloadFileTask finish with a completion toast; the file stays in the public
        // Downloads directory.
        new DownloadFileTask ().execute(new String[]{sUrl, downloadDir.toString (), "N"});
    }

    public final void downloadToDir (String start, String end)
    {
        String message = "다운로드 시작";
        Toast.makeText (appContext, message, Toast.LENGTH_SHORT).show ();

        // Runs on the calling thread. A non-null path means the file was written, so the
        // completion toast and media scan happen only then.
        String f = ActivityHelper.saveBase64File (this, start, new File (dcimPath), end);

        if (f != null)
        {
            message = "다운로드 완료";

            Toast.makeText (appContext, message, Toast.LENGTH_SHORT).show ();

            scanMediaFile(f);
        }
    }

    /**
     * Registers the file with the media store so gallery apps can list it; the completion callback
     * only logs the path and content URI.
     */
    public final void scanMediaFile(String start)
    {
        File file = new File (start);

        MediaScannerConnection.scanFile (this,
                new String[] { file.toString () }, new String[] {file.getName () },
                new MediaScannerConnection.OnScanCompletedListener () {
                    @Override
                    public void onScanCompleted (String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i ("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    /**
     * Builds the intent that configures a TransKeyDialog for initKeypad. Encryption uses mode 1
     * with the server-supplied key, and the buttons report back through listener type 1, which
     * calls done or cancel. keypadSkin sets the keypad margin, and editCharReduceRate is always 50
     * from initKeypad.
     */
    public Intent buildTransKeyIntent(final int type, final int inputType, final String strTitle, final String longstrTitle, final int maxLength, final String maxLengthMsg, final int keypadSkin, final int editCharReduceRate, final byte[] key) {
        final Intent intent = new Intent(getApplicationContext(), TransKeyActivity.class);
        intent.putExtra("mTK_keypadType", type);
        intent.putExtra("mTK_UseTalkBack", true);
        intent.putExtra("mTK_inputType", inputType);
        intent.putExtra("mTK_label", strTitle);
        intent.putExtra("mTK_disableSpace", false);
        intent.putExtra("mTK_maxLength", maxLength);
        intent.putExtra("mTK_maxLengthMessage", maxLengthMsg);
        intent.putExtra("mTK_cryptType", 1);
        intent.putExtra("mTK_secureKey", key);
        intent.putExtra("mTK_setHint", longstrTitle);
        intent.putExtra("mTK_setHintTextSize", 0);
        intent.putExtra("mTK_showCursor", true);
        intent.putExtra("mTK_SetEditCharReduceRate", editCharReduceRate);
        intent.putExtra("mTK_disableSymbol", false);
        intent.putExtra("mTK_disableSymbolMessage", "심볼키는 사용할 수 없습니다.");
        intent.putExtra("mTK_SetKeypadMargin", keypadSkin);
        intent.putExtra("mTK_ButtonEventListenerType", 1);
        return intent;
    }

    /**
     * Routed to done, which returns without calling the page when no data was entered.
     */
    @Override
    public void cancel(Intent intent) {
        this.done(intent);
    }

    /**
     * Dispatches on request code. 8787 returns at once; 5001 and 9001 share one chain; 9002 is
     * checked on its own; 3001, 7001 to 7004, 8888 and 100 form a second chain. Codes such as
     * 7000, 8788, 8789 and 5555 match no branch and do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ActivityHelper.log ("mVaccine : " + requestCode);

        if (requestCode == 8787) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String loadUrl = data.getStringExtra("loadUrl");
                    callParams = data.getStringExtra("params");
                    callActionId = data.getStringExtra("callActionId");

                    // The returned URL is loaded only when a params extra came back. When that
                    // page finishes, onPageFinished calls goMobViewPage with the stored action id
                    // and params.
                    if (null != callParams && null != callParams){
                        webView.loadUrl(loadUrl);
                    }
                }
            }
            return;
        }
        else if (requestCode == 5001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // The recognizer's result list is ordered best match first, so only the first
                // candidate is sent to the page.
                String text = result.get(0);
                ActivityHelper.log("음성인식 : " + text);

                final String speechJs = buildJsCallback("SPEECH_TO_TEXT", "0", "success", text);

                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(speechJs);

                    }
                });
            } else {
                ActivityHelper.log("음성인식 취소");
            }
        } else if (requestCode == 9001) {
            // The chosen image is decoded and recompressed as JPEG at quality 55, then
            // base64-encoded. The size check uses the recompressed byte count, not the original
            // file size. Any exception, such as null data or an undecodable image, sends
            // onPhotoCallBack with an empty string and "{}".
            if (resultCode == RESULT_OK) {
                try {
                    Uri selectedImageUri = data.getData();

                    //유저선택 사진 byteArray로 변환 및 Base64 변환
                    InputStream imageStream = getContentResolver().openInputStream(selectedImageUri);
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(imageStream);
                    } finally {
                        imageStream.close();
                    }
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 55, bao);
                    byte[] ba = bao.toByteArray();
                    String base64String = Base64.encodeToString(ba, Base64.DEFAULT);

                    //유저선택 사진 파일명
                    String photoName = getFileName(selectedImageUri);

                    String imagePath = selectedImageUri.getPath();               //유저선택 사진 path
                    new File(imagePath);
                    long fileSize = ba.length;                             //유저선택 사진 size

                    Log.d("CHECK", "base64String :" + base64String);
                    Log.d("CHECK", "FileName :" + photoName);
                    Log.d("CHECK", "imagePath :" + imagePath);
                    Log.d("CHECK", "fileSize :" + fileSize);

                    JSONObject jsonObject;
                    String rtnJson = "";

                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("fileNm", photoName);
                        // The limit is 2,000,000 bytes. For example, 1,500,000 bytes gives scYn
                        // "Y", while 2,000,000 bytes gives scYn "N" and clears the base64 so no
                        // image data reaches the page.
                        jsonObject.put("fileSize", fileSize);

                        //파일용량 2MB 미만만 파일첨부 받기
                        if (fileSize < 2000000L) {
                            jsonObject.put("scYn", "Y");
                            jsonObject.put("message", "첨부파일 가져오기를 성공하였습니다.");
                        } else {
                            base64String = "";
                            jsonObject.put("scYn", "N");
                            jsonObject.put("message", "이미지 용량을 초과하여 올리지 업로드 할 수 없습니다.");
                        }
                        rtnJson = jsonObject.toString();
                    } catch (JSONException e) {
                        rtnJson = "";
                    }

                    // Both arguments are wrapped in single quotes: the base64 image first, then
                    // the JSON status text.
                    String jsCall3 = String.format("javascript:onPhotoCallBack('%s','%s');", base64String, rtnJson);
                    webView.loadUrl(jsCall3);
                } catch (Exception e) {
                    webView.loadUrl("javascript:onPhotoCallBack('', '{}')");
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling still calls onPhotoCallBack with empty image data and scYn "N", so
                // the page always gets an answer.
                String rtnJson = "";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("scYn", "N");
                    jsonObject.put("message", "사용자가 파일가져오기를 취소하였습니다.");
                    rtnJson = jsonObject.toString();

                } catch (JSONException e) {
                }
                String jsCall3 = String.format("javascript:onPhotoCallBack('%s','%s');", "", rtnJson);
                webView.loadUrl(jsCall3);
            }
        }
        // The camera wrote the full image to photoPath, the file createImageFile made before
        // launch. The image is rotated upright from its EXIF orientation, downsampled,
        // recompressed at quality 90, copied to DCIM under a timestamped name, and returned to the
        // page with the same 2,000,000-byte limit as gallery images.
        if (requestCode == 9002) //사진촬영
        {
            if (resultCode == RESULT_OK) {
                try {
                    //File을 Bitmap으로 변환
                    File imgFile = new File(photoPath);                                  //이미지 파일.

                    //사진의 회전 정보를 읽는다
                    ExifInterface exif = new ExifInterface(imgFile.getPath());
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    // Only the three pure rotation tags map to an angle; normal, flipped,
                    // transposed and unknown orientations keep 0 degrees.
                    int angle = 0;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        angle = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        angle = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        angle = 270;
                    }

                    Matrix mat = new Matrix();
                    mat.postRotate(angle);

                    //Bitmap생성.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 halves each dimension, so a 4000x3000 photo decodes to
                    // 2000x1500, a quarter of the pixels.
                    options.inSampleSize = 2;

                    FileInputStream fis = new FileInputStream(imgFile);
                    Bitmap bmp;
                    try {
                        bmp = BitmapFactory.decodeStream(fis, null, options);
                    } finally {
                        fis.close();
                    }
                    // Applies the rotation matrix; with filtering on, the rotated pixels are
                    // smoothed.
                    Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);

                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    bmp2.compress(Bitmap.CompressFormat.JPEG, 90, bao);
                    byte[] ba = bao.toByteArray();
                    String base64String = Base64.encodeToString(ba, Base64.DEFAULT);

                    //촬영 사진 파일명
                    String photoName = "hometax_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                    // saveImageBytes also deletes the temporary camera file and runs a media scan,
                    // so the page receives the same bytes that were saved.
                    saveImageBytes(ba, photoName);

                    long fileSize = ba.length;                             //촬영 사진 size

                    Log.d("CHECK", "base64String :" + base64String);
                    Log.d("CHECK", "FileName :" + photoName);
                    Log.d("CHECK", "fileSize :" + fileSize);

                    JSONObject jsonObject;
                    String rtnJson = "";

                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("fileNm", photoName);
                        jsonObject.put("fileSize", fileSize);

                        //파일용량 2MB 미만만 파일첨부 받기
                        if (fileSize < 2000000L) {
                            jsonObject.put("scYn", "Y");
                            jsonObject.put("message", "사진촬영을 성공하였습니다.");
                        } else {
                            base64String = "";
                            jsonObject.put("scYn", "N");
                            jsonObject.put("message", "이미지 용량을 초과하여 업로드 할 수 없습니다.");
                        }
                        rtnJson = jsonObject.toString();
                    } catch (JSONException e) {
                        rtnJson = "";
                    }

                    String jsCall3 = String.format("javascript:onPhotoCallBack('%s','%s');", base64String, rtnJson);
                    webView.loadUrl(jsCall3);
                } catch (Exception e) {
                    webView.loadUrl("javascript:onPhotoCallBack('', '{}')");
                }
            } else if (resultCode == RESULT_CANCELED) {
                String rtnJson = "";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("scYn", "N");
                    jsonObject.put("message", "사용자가 사진촬영을 취소하였습니다.");
                    rtnJson = jsonObject.toString();

                } catch (JSONException e) {
                }
                String jsCall3 = String.format("javascript:onPhotoCallBack('%s','%s');", "", rtnJson);
                webView.loadUrl(jsCall3);
            }
        }
        // The full-screen keypad returns here. Cancelling asks the page to rebind its keypad, and
        // a null intent is ignored. Otherwise inputValue receives a single space as its first
        // argument, then the extended cipher text and the length. Unlike done, no plain text is
        // decrypted on this path.
        if (requestCode == 3001) {
            if (resultCode == Activity.RESULT_CANCELED) {
                String javascript = "";
                javascript = "javascript:rebindSecureKeypad()";
                webView.loadUrl(javascript);
                return;
            } else if (data == null) {
                return;
            } else {
                data.getStringExtra("mTK_errorMessage");
                data.getByteArrayExtra("mTK_secureKey");
                data.getStringExtra("mTK_cipherData");
                data.getStringExtra("mTK_uniqueId");
                data.getStringExtra("mTK_uniqueIdEx");
                String mTK_cipherDataEx = data.getStringExtra("mTK_cipherDataEx");
                data.getStringExtra("mTK_cipherDataExPadding");
                int dataLength = data.getIntExtra("mTK_dataLength", 0);
                data.getStringExtra("mTK_dummyData");
                String strJS = "'" + " " + "','" + mTK_cipherDataEx + "','" + dataLength + "'";
                String javascript = "javascript:inputValue(" + strJS + ")";
                webView.loadUrl(javascript);
            }
        } else if (requestCode == 7001 || requestCode == 7002 || requestCode == 7003 || requestCode == 7004) {
            // Result code 10000 from the certificate screens carries a ready-made JavaScript URL
            // in "jsCallString", which is loaded as is. Other result codes send nothing.
            if (resultCode == 10000) {
                String jsCallString = data.getStringExtra("jsCallString");
                webView.loadUrl(jsCallString);
            }
        } else if (requestCode == 8888) {
            if (resultCode == RESULT_OK) {
                // The scanned text is parsed as JSON and its "authcode" field read. A parse
                // failure or a missing field leaves authCode "", and an invalid-QR dialog is shown
                // instead of starting authentication.
                String url = data.getStringExtra("url");

                Log.d("CHECK", "url : " + url);

                JsonParser jparser = new JsonParser();
                JsonObject rtnObj = null;
                String authCode = "";

                try {
                    rtnObj = jparser.parse(url).getAsJsonObject();
                    authCode = rtnObj.get("authcode").getAsString();
                } catch (Exception e) {
                }

                if ("".equals(authCode)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
                    alert.setMessage("잘못된 QR코드 입니다. 홈텍스에서 제공하는 QR코드를 스캔하시기 바랍니다.");
                    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alert.create().show();
                    return;
                }

                // A valid code starts the same QR fingerprint flow as a push-delivered code, with
                // an empty userid.
                try {
                    JSONObject json = new JSONObject();
                    json.put("userid", "");
                    json.put("action", "FIDO_AUTH_QRCODE");
                    json.put("authCode", authCode);
                    fidoHelper.authenticateQr(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == 100) {
            // The callback may already be gone, for example after a newer chooser replaced it, and
            // then the result is dropped.
            if (fileChooserCallback == null) {
                return;

            }

            // parseResult turns the result code and intent into a Uri array, or null on cancel.
            // The callback is cleared so it is answered only once.
            fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            fileChooserCallback = null;
        }


    }

    public final File createImageFile() throws IOException {
        // File.createTempFile inserts random digits between prefix and suffix, so names follow the
        // pattern prefix, timestamp in yyyyMMdd_HHmmss, "_", digits, ".jpg". The file goes in the
        // app's Pictures directory on external storage.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "hometax_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Storing the path as a side effect is what lets onActivityResult for 9002 find the photo;
        // launchCamera must call this before it starts the camera.
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * 촬영 이미지를 DCIM 폴더에 저장하고 원본 파일을 삭제한다
     */
    public final void saveImageBytes(byte[] data, String photoFileName) {
        // Writes into dcimPath, creating it when missing and overwriting a file with the same
        // name. The temporary camera file is deleted only after the write succeeds, and its own
        // try keeps a failed delete from stopping the media scan. If the write fails, the outer
        // catch skips both the delete and the scan.
        try {
            File appPath = new File(dcimPath);
            if (!appPath.exists()) appPath.mkdirs();

            String fileFullName = appPath + "/" + photoFileName;
            File storageFile = new File(fileFullName);
            FileOutputStream fos = new FileOutputStream(storageFile);

            fos.write(data);
            fos.close();

            try {
                //촬영한 원본 파일 삭제
                File file = new File(photoPath);
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }

            scanMediaFile(fileFullName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a reply in nts_calledByNative with four string fields. For example,
     * ("GET_UUID","0","success","abc") gives
     * javascript:nts_calledByNative({"action":"GET_UUID","errorCode":"0","message":"success","result":"abc"});.
     * errorCode is a string, not a number. A null message or result removes that key, because
     * JSONObject.put with null removes the mapping.
     */
    public String buildJsCallback(String action, String errorCode, String message, String result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("message", message);
            jsonObject.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        // The fallback literal is used only if building the JSONObject threw; it reports errorCode
        // '-1' and message 'jsonError'.
        return jsonObject != null ?
                "javascript:nts_calledByNative(" + jsonObject.toString() + ");" :
                "javascript:nts_calledByNative({'action':'" + action + "','errorCode':'-1','message' : 'jsonError','result':''})";
    }

    @Override
    public void done(final Intent intent) {
        // A null intent, or a length of 0 below, returns without calling the page, so a cancel
        // with no input sends nothing.
        if (intent == null)
            return;
        final String cipherData = intent.getStringExtra("mTK_cipherData");
        intent.getStringExtra("mTK_cipherDataExPadding");
        intent.getStringExtra("mTK_dummyData");
        final byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey");
        final int dataLength = intent.getIntExtra("mTK_dataLength", 0);
        if (dataLength == 0) {
            return;
        }
        StringBuffer strBuf = new StringBuffer("");
        try {
            // Decrypts cipherData with the SEED cipher and the key the keypad returned, into a
            // buffer of exactly dataLength bytes. new String uses the platform default charset,
            // which is UTF-8 on Android. On failure, or on any exception, the first JavaScript
            // argument stays "".
            final TransKeyCipher transKeyCipher = new TransKeyCipher("SEED");
            transKeyCipher.setSecureKey(secureKey);
            final byte[] decrypttext = new byte[dataLength];
            if (transKeyCipher.getDecryptCipherData(cipherData, decrypttext)) {
                strBuf = new StringBuffer(new String(decrypttext));
                // Overwrites the plain-text bytes with 0x01 once they are copied into the
                // StringBuffer, so the array no longer holds the entered value.
                for (int nIndex = 0; nIndex < decrypttext.length; nIndex++)
                    decrypttext[nIndex] = 0x01;
            } else {
                strBuf = new StringBuffer("");
            }

        } catch (final Exception e) {
        }
        // The page receives inputValue('plain','cipher','length'). The buffer is emptied right
        // after the string is built.
        final String strJS = "'" + strBuf + "','" + cipherData + "','" + dataLength + "'";
        strBuf.delete(0, strBuf.length());
        String javascript = "javascript:inputValue(" + strJS + ")";
        webView.loadUrl(javascript);
    }

    public void handleTransKeyRequest(final String data) {
        // data is a list of "key=value" pairs joined by ";". For example,
        // "keydata=K;keypadType=number;maxLength=6" gives keypadMode 4, inputType 2, maxLength 6,
        // minLength 0 and the default title. With no keyboardType, controlViewMode is false, so
        // TransKeyActivity starts. A value containing "=" keeps only the text before its first
        // "=".
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new HashMap<String, String>();
                final String[] keydatas = data.split(";");
                for (String keydata: keydatas) {
                    final String[] componens = keydata.split("=");
                    result.put(componens[0], componens[1]);
                }
                // The key bytes come from the keydata value using the platform default charset and
                // go unchanged to the keypad as its secure key.
                final byte[] key = result.get("keydata").getBytes();

                //2. 키패드 사이즈
                if (result.containsKey("keyboardType") &&
                    !result.get("keyboardType").equals("fullview")) {

                    // Only an explicit "ctrlview" turns control-view mode on. A missing value or
                    // "fullview" turns it off; any other value keeps the mode from the previous
                    // request.
                    if (result.get("keyboardType").equals("ctrlview")) {
                        controlViewMode = true;
                    }
                } else {
                    controlViewMode = false;
                }

                //3. 키패드 타이틀
                String inputTitle = result.containsKey("inputTitle") ? result.get("inputTitle") : "보안입력";

                //4. 키패드 모드
                int keypadMode = 5;
                // Defaults to alphanumeric mode 5. "number" selects 4; other values keep 5.
                if (result.containsKey("keypadType")) {
                    final String keypadType =  result.get("keypadType");
                    if (keypadType.equalsIgnoreCase("alpha"))
                        keypadMode = 5;
                    else if (keypadType.equalsIgnoreCase("number"))
                        keypadMode = 4;
                }

                //5. 키패드 타입
                int inputType = 2;
                // "pass1" and "pass2" both select input type 2 and "text" selects 0; anything else
                // keeps 2.
                if (result.containsKey("inputType")) {
                    final  String inputTypeName = result.get("inputType");
                    if (inputTypeName.equalsIgnoreCase("pass1"))
                        inputType = 2;
                    else if (inputTypeName.equalsIgnoreCase("pass2"))
                        inputType = 2;
                    else if (inputTypeName.equalsIgnoreCase("text"))
                        inputType = 0;
                }

                //6. 최대 길이
                int maxLength = result.containsKey("maxLength") ? Integer.parseInt(result.get("maxLength")) : 16;

                //7. 최소 길이
                int minLength = result.containsKey("minLength") ? Integer.parseInt(result.get("minLength")) : 0;

                // The inline keypads ignore the page's title and lengths and use a fixed
                // 8-character limit. Number mode uses slot 1 shown as type 4, and other modes use
                // slot 0 shown as type 5.
                if (controlViewMode) {
                    if (keypadMode == 4) {
                        initKeypad(1, 4, 2, "숫자입력 8자", "숫자입력 8자 입력하세요", 8, "최대 글자 8자를 입력하셨습니다.", 5, key);
                        keypads[1].showKeypad(4, 0);
                    } else {
                        initKeypad(0, 4, 2, "숫자입력 8자", "숫자입력 8자 입력하세요", 8, "최대 글자 8자를 입력하셨습니다.", 5, key);
                        keypads[0].showKeypad(5, 0);
                    }
                } else {
                    startKeypadActivity(keypadMode, inputType, inputTitle, maxLength, minLength ,key);
                }

                // Clears the parsed map, including the keydata value, once the keypad is set up.
                result.clear();
            }
        });
    }

    public final void showPhonePermissionGuide (final Activity app, final String[] strings, final int ret)
    {
        // The done button first checks icPhoneChecked. When it is "P", it is promoted to "Y" and
        // the guide is shown again through requestPermissionsFor before this one is dismissed.
        // Every tap on done then requests the permissions with ret as the code, answered in
        // onRequestPermissionsResult. close only dismisses, so nothing reaches the page.
        PhonePermissionGuide.show (app);
        PhonePermissionGuide.setButtonListener("done", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = app.getSharedPreferences("INTRO_PERMISSIONS", Activity.MODE_PRIVATE);
                String icPhoneChecked = pref.getString("icPhoneChecked", "N");

                if (icPhoneChecked != null && icPhoneChecked.equals("P")) {
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString("icPhoneChecked", "Y");
                    edit.commit();

                    requestPermissionsFor (MainActivity.this, app, strings, ret);
                }

                PhonePermissionGuide.dismiss ();

                ActivityCompat.requestPermissions (app, strings, ret);
            }
        });
        PhonePermissionGuide.setButtonListener("close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhonePermissionGuide.dismiss();
            }
        });
    }

    public final void showStoragePermissionGuide (final Activity app, final String[] strings, final int ret)
    {
        // Same flow as the phone guide, keyed on icStorageChecked. The request code, 6001 or 6002,
        // tells onRequestPermissionsResult whether to replay a certificate screen or a download.
        StoragePermissionGuide.show (app);
        StoragePermissionGuide.setButtonListener("done", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = app.getSharedPreferences("INTRO_PERMISSIONS", Activity.MODE_PRIVATE);
                String icStorageChecked = pref.getString("icStorageChecked", "N");

                if (icStorageChecked != null && icStorageChecked.equals("P")) {
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString("icStorageChecked", "Y");
                    edit.commit();

                    requestStoragePermissionsFor (MainActivity.this, app, strings, ret);
                }

                StoragePermissionGuide.dismiss ();

                ActivityCompat.requestPermissions (app, strings, ret);
            }
        });
        StoragePermissionGuide.setButtonListener("close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoragePermissionGuide.dismiss();
            }
        });
    }

    /**
     * Downloads a URL with a plain GET and no cookies. params are {url, destination directory, "Y"
     * or "N"}; "Y" shares the saved file, anything else shows a completion toast. The result is
     * the saved file's absolute path, or null after an IOException, in which case onPostExecute
     * does nothing.
     */
    public class DownloadFileTask extends AsyncTask
    {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background thread's
         * writes visible to onPostExecute.
         */
        public boolean cacheDownload_ = false;

        @Override
        protected Object doInBackground(Object[] params)
        {
            String[] strings = (String []) params;
            String fullPath = null;

            try
            {
                // Only the exact third element "Y" enables sharing; a missing, empty or other
                // value saves with a toast.
                if (strings.length > 2 && strings[2] != null && ! strings[2].isEmpty() && strings[2].equals ("Y"))
                    cacheDownload_ = true;
                else
                    cacheDownload_ = false;

                URL url = new URL (strings[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection ();
                conn.setRequestMethod ("GET");
                conn.connect ();

                conn.getHeaderFields();
                String contentDisposition = conn.getHeaderField("Content-Disposition");
                conn.getContentType();
                conn.getContentLength();

                if(contentDisposition != null) {
                    // extracts file name from header field
                    String[] split = contentDisposition.split("filename=");
                    downloadFileName = split[1].replace ("filename=", "");
                    downloadFileName = downloadFileName.replace ("\"", "");
                    downloadFileName = downloadFileName.trim ();
                    downloadFileName = downloadFileName.replace (";","");
                }
                else
                {
                    downloadFileName = strings[0].substring (strings[0].lastIndexOf ("/") + 1, strings[0].length ());
                }
                // Reduces the name to its last path segment, so the file always lands directly in
                // the destination directory.
                downloadFileName = fileNameOnly (downloadFileName);

                // mkdir creates only the last level, and this runs even when the destination is
                // the cache directory.
                if (! downloadDir.exists ()) {
                    downloadDir.mkdir ();
                }

                File cacheDir = getCacheDir ();
                // Uses the second parameter when present and falls back to the cache directory.
                File destDir = strings.length > 1 && strings[1] != null && strings.length > 0
                        ? new File (strings[1]) : cacheDir;

                File SaveFile = new File (destDir, downloadFileName);

                if (!SaveFile.exists ()) {
                    SaveFile.createNewFile ();
                }

                FileOutputStream fos = new FileOutputStream(SaveFile);
                InputStream is = null;
                try {
                    is = conn.getInputStream ();
                    byte[] buf = new byte[1024];

                    int read;
                    // Copies in 1024-byte chunks until read returns -1. The finally block closes
                    // both streams and disconnects even when the copy fails.
                    while ((read = is.read(buf)) != - 1) {
                        fos.write (buf, 0, read);
                    }
                } finally {
                    fos.close ();
                    if (is != null) {
                        is.close ();
                    }
                    conn.disconnect ();
                }
                fullPath = SaveFile.getAbsolutePath ();
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            return fullPath;
        }

        @Override
        protected void onPostExecute (Object result)
        {
            String fullPath = (String) result;

            if (fullPath != null && ! fullPath.isEmpty ()) {
                if (cacheDownload_) {
                    ActivityHelper.shareFile (MainActivity.this, fullPath);
                } else {
                    Toast.makeText (MainActivity.this, "다운로드 완료", Toast.LENGTH_LONG).show ();
                }
            }
        }
    }

    /**
     * Shared by both download tasks and showDownloadNotification; the last task to assign it
     * decides the name the notification shows.
     */
    public String downloadFileName = "";
    /**
     * Set only by SaveUrlFileTask after a successful save; showDownloadNotification builds its
     * open intent from it.
     */
    public File downloadedFile;

    /**
     * Turns backslashes into slashes and keeps only the final segment. For example,
     * "..\\..\\x.txt" gives "x.txt". An empty result, ".", or ".." becomes "nofile", so the result
     * always names one entry inside its directory.
     */
    private static String fileNameOnly(String name) {
        String base = new File(name.replace('\\', '/')).getName();
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return "nofile";
        }
        return base;
    }
    /**
     * Never changed, so each download notification replaces the previous one.
     */
    public int notificationId = 0;

    /**
     * Downloads the WebView's download URL into the public Downloads directory. The WebView's
     * cookies for the URL's host are passed along, so the session applies to the request. A
     * successful save sets saved, and onPostExecute then shows a notification that opens the file.
     */
    public class SaveUrlFileTask extends AsyncTask<String, Integer, Void> {
        /**
         * Stays false when any caught exception occurs, which suppresses the notification.
         */
        private boolean saved = false;

        @Override
        protected Void doInBackground(String... params) {

            try {
                URL currentURL = new URL (params[0]);
                CookieManager cookieManager = CookieManager.getInstance ();
                // Cookies are looked up by host name only, as CookieManager.getCookie accepts a
                // URL or host string.
                String currentRoot = cookieManager.getCookie (currentURL.getHost ());
                byte [] bytes = AppUtil.downloadBytes (params[0], null, currentRoot);

                ByteArrayInputStream inputStream = new ByteArrayInputStream (bytes);

                //contentDisposition에서 파일명 추출

                if (params[1] != null && params[1].length () != 0) {
                    // The text after "filename=" is URL-decoded unless the download URL contains
                    // "downloadParam"; quotes and semicolons are then removed. For example,
                    // "attachment; filename=report%20v2.pdf;" gives "report v2.pdf". URLDecoder
                    // also turns "+" into a space.
                    String[] split = params[1].split("filename=");
                    downloadFileName = split[1];
                    if (params[0].indexOf ("downloadParam") <= -1)
                    {
                        downloadFileName = URLDecoder.decode (downloadFileName, "utf-8");
                    }

                    downloadFileName = downloadFileName.replace ("\"", "");
                    downloadFileName = downloadFileName.replace (";", "");
                }
                else
                {
                    // contentDisposition가 없는 경우 url에서 파일명만 추출
                    downloadFileName = URLDecoder.decode (params[0], "utf-8");
                    String[] url = downloadFileName.split ("/");
                    if(url.length != 0) {
                        downloadFileName = url[url.length-1];
                    } else {
                        downloadFileName = "nofile";
                    }
                }
                downloadFileName = fileNameOnly (downloadFileName);

                //다운로드 디렉터리 생성
                File file = new File (downloadDir.toString());
                if (!file.exists ()) {
                    file.mkdir ();
                }

                //파일생성, 아웃풋 및 인풋스트림 open
                File outputFile = new File (downloadDir, downloadFileName);
                // createNewFile is a no-op for an existing file, and the stream below opens with
                // append false, so a file with the same name is overwritten.
                outputFile.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(outputFile, false);

                int read = 0;
                byte[] buffer = new byte[1024];
                // Copies the in-memory bytes in 1024-byte chunks; a read of 0 or -1 ends the loop.
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }

                outputStream.close();
                inputStream.close();

                // Set before saved, so showDownloadNotification always sees the file this task
                // wrote when saved is true.
                downloadedFile = outputFile;
                saved = true;
            } catch (MalformedURLException e) {
                ActivityHelper.log("error : " + e.getMessage());
            } catch (ProtocolException e) {
                ActivityHelper.log("error : " + e.getMessage());
            } catch (IOException e) {
                ActivityHelper.log("error : " + e.getMessage());
            } catch (ArrayIndexOutOfBoundsException e) {
                ActivityHelper.log("error : " + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute (Void result)
        {
            String fileExtention = "none";
            String fileExt = null;

            // Cleared whether or not the save succeeded, so the WebView's download listener
            // accepts the next download.
            downloadInProgress = false;

            String fileName = downloadFileName;
            if (fileName != null && fileName !="") {
                // The extension is the text after the last "." of the name, for example
                // "report.pdf" gives "pdf". A name without a dot yields the whole name, which
                // usually has no MIME mapping, leaving mimeType null.
                fileExt = fileName.substring (fileName.lastIndexOf (".") + 1, downloadFileName.length ());
            }

            if (fileExt != null) {
                fileExtention = fileExt;
            }

            String mimeType = null;
            // MimeTypeMap expects a lower-case extension without the dot, hence toLowerCase; an
            // unknown extension gives null.
            mimeType = MimeTypeMap.getSingleton ().getMimeTypeFromExtension (fileExtention.toLowerCase());

            if (saved) {
                showDownloadNotification (mimeType);
            }
        }
    }

    /**
     * Sends a logout POST to six server base URLs in order and records each response's
     * resultMsg.code. Only the first, homeUrl, decides the outcome: "S" posts
     * LogoutCompleteRunnable to the WebView's thread. The class is static and reaches the WebView
     * through the static field.
     */
    public static class LogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            Object sessionState = SessionState.instance;
            JsonHttpClient client = new JsonHttpClient();
            // The six URL slots line up with the six paramList entries read in the loop.
            String[] logoutUrls = new String[6];
            String[] resultCodes = new String[6];
            ArrayList<Hashtable> paramList = new ArrayList<Hashtable>();

            logoutUrls[0] = AppUtil.homeUrl + "pubcMobLogin.do?";
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("operate", "logout");
            params.put("datas", "{}");
            paramList.add(params);

            logoutUrls[1] = AppUtil.serviceUrl + "/pubcMobLogin.do?";
            // paramList holds the same Hashtable six times. Each clear and put cycle leaves it
            // with operate=logout and datas={}, so every server receives those values.
            params.clear();
            params.put("operate", "logout");
            params.put("datas", "{}");
            paramList.add(params);

            logoutUrls[2] = AppUtil.authServerUrl + "/pubcMobLogin.do?";
            params.clear();
            params.put("operate", "logout");
            params.put("datas", "{}");
            paramList.add(params);

            logoutUrls[3] = AppUtil.appServerUrl + "/pubcMobLogin.do?";
            params.clear();
            params.put("operate", "logout");
            params.put("datas", "{}");
            paramList.add(params);

            logoutUrls[4] = AppUtil.webServerUrl + "/pubcMobLogin.do?";
            params.clear();
            params.put("operate", "logout");
            params.put("datas", "{}");
            paramList.add(params);

            logoutUrls[5] = AppUtil.extServerUrl + "/pubcMobLogin.do?";
            params.clear();
            params.put("operate", "logout");
            params.put("datas", "{}");
            paramList.add(params);

            for (int idx = 0; idx < logoutUrls.length; idx++) {
                JSONObject response = client.request(logoutUrls[idx], paramList.get(idx), "POST");
                try {
                    // A null response or a missing resultMsg leaves that slot null instead of
                    // stopping the remaining requests.
                    resultCodes[idx] = response.getJSONObject("resultMsg").getString("code");
                } catch (NullPointerException | JSONException e) {
                }
            }

            // The results of the other five servers are collected but do not affect the outcome.
            if ("S".equals(resultCodes[0])) {
                webView.post(new LogoutCompleteRunnable(this));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Posts a notification that opens downloadedFile with the given MIME type when tapped. A
     * NullPointerException, such as when no file was saved, or an ArrayIndexOutOfBoundsException,
     * leaves the user with no notification.
     */
    public void showDownloadNotification (String mimeType)
    {
        Intent notificationIntent;
        try
        {
            notificationIntent = new Intent ();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                // 안드로이드 7.0 이상에서는 file:// URI 대신 FileProvider URI를 사용한다.
                notificationIntent.setDataAndType (FileProvider.getUriForFile (this,
                        this.getPackageName () + ".fileprovider", downloadedFile), mimeType);
                notificationIntent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else
                {
                notificationIntent.setDataAndType (Uri.fromFile
                        (downloadedFile),
                        mimeType);
            }

            notificationIntent.setAction (Intent.ACTION_VIEW);


            notificationManager = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder;

            // From Android 8.0, notifications need a channel. Creating the "nts" channel again
            // with the same id does not make a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel mChannel = null;
                mChannel = new NotificationChannel ("nts", "nts", NotificationManager.IMPORTANCE_DEFAULT);

                mChannel.setDescription ("channel description");
                notificationManager.createNotificationChannel (mChannel);

                builder = new NotificationCompat.Builder(this, mChannel.getId ());
            }
            else
            {
                builder = new NotificationCompat.Builder(this, null);
            }


            builder.setContentTitle("다운로드");
            builder.mNotification.icon= kr.go.galredor.android.R.mipmap.ic_launcher_noti;
            builder.mNotification.tickerText = NotificationCompat.Builder.limitCharSequenceLength("다운로드 완료");
            builder.setContentText("open : "+downloadFileName);
            // Tapping the notification starts the viewer intent; FLAG_AUTO_CANCEL below removes
            // the notification after the tap.
            builder.mContentIntent = PendingIntent.getActivity (this, 0, notificationIntent,  Intent.FLAG_ACTIVITY_NEW_TASK);


            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // The fixed notificationId means this replaces any earlier download notification.
            notificationManager.notify(notificationId, notification);
        }
        catch (ArrayIndexOutOfBoundsException | NullPointerException e)
        {
        }
    }

    /**
     * Starts a certificate screen for result once write-storage permission is granted, using the
     * request code that signMode selects. Without the permission the intent is parked in
     * pendingPermissionIntent. The storage guide, or a settings dialog, then leads to a 6001
     * request whose grant replays it.
     */
    public void startActivityWithStoragePermission (Intent intent) {

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            int requestCodeToUse = 0;

            if (signMode == 0) {
                requestCodeToUse = 7000;
            } else if (signMode == 1) {
                requestCodeToUse = 7001;
            } else if (signMode == 2) {
                requestCodeToUse = 7003;
            } else if (signMode == 5) {
                requestCodeToUse = 7002;
            } else if (signMode == 99) {
                requestCodeToUse = 7004;
            } else {
                // An unmapped signMode starts nothing and sends no reply to the page.
                return;
            }

            startActivityForResult (intent, requestCodeToUse);
        } else {
            pendingPermissionIntent = intent;

            SharedPreferences pref = getSharedPreferences("INTRO_PERMISSIONS", Activity.MODE_PRIVATE);
            String icStorageChecked = pref.getString("icStorageChecked", "N");

            String message = "";
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                int requestCode = 6001;
                showStoragePermissionGuide(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            } else if (icStorageChecked != null && icStorageChecked.equals("P")) {
                int requestCode = 6001;
                showStoragePermissionGuide(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            } else {
                message = "공동인증서 기능을 사용하기 위해서는 저장공간 권한을 허용해야 합니다.\n" +
                        "권한 설정 화면으로 이동 하시겠습니까?";
                AppUtil.showConfirmDialog (MainActivity.this, "확인", message, "예", "아니오", true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                AppUtil.openAppSettings (getApplicationContext ());
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
            }
        }
    }

    /**
     * With CAMERA already granted the camera opens at once; otherwise code 6004 is requested, and
     * only a grant continues to launchCamera.
     */
    public void requestCameraPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6004);
        }
    }

    /**
     * Starts the camera only when an app can handle ACTION_IMAGE_CAPTURE and the temporary file
     * could be created; otherwise nothing happens and the page gets no callback. The camera writes
     * the full-size image to photoUri, and the result arrives as request 9002.
     */
    public final void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }

            if (photoFile != null)
            {
                // The FileProvider URI lets the camera app write into this app's files directory;
                // the authority must match the manifest's provider.
                photoUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 9002);
            }
        }
    }

    /**
     * Already granted answers the page at once with result 'Y'. Otherwise a rationale flag or a
     * stored "P" opens the phone guide, which requests code 6003. Any other stored value shows a
     * settings dialog whose "no" button answers the page with 'N'.
     */
    public void requestPhonePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            webView.loadUrl("javascript:nts_calledByFidoNative({'action':'TEL_ADM_ATH_AGR_YN', 'result':'Y'})");
        } else {
            SharedPreferences pref = getSharedPreferences("INTRO_PERMISSIONS", Activity.MODE_PRIVATE);
            String icPhoneChecked = pref.getString("icPhoneChecked", "N");
            String message = "";

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                int requestCode = 6003;
                showPhonePermissionGuide(this, new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
            } else if (icPhoneChecked != null && icPhoneChecked.equals("P")) {
                int requestCode = 6003;
                showPhonePermissionGuide(this, new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
            } else {
                message = "공동인증서 기능을 사용하기 위해서는 저장공간 권한을 허용해야 합니다.\n" +
                        "권한 설정 화면으로 이동 하시겠습니까?";

                AppUtil.showConfirmDialog(MainActivity.this, "확인", message, "예", "아니오", true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                AppUtil.openAppSettings(getApplicationContext());
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                webView.loadUrl("javascript:nts_calledByFidoNative({'action':'TEL_ADM_ATH_AGR_YN', 'result':'N'})");
                            }
                        });
            }
        }
    }

    /**
     * 보안입력 키패드 화면 시작
     */
    public void startKeypadActivity(int keypadMode, int keyType, String text, int maxLength, int minLength, byte[] key) {
        // Starts the full-screen keypad with request 3001. Compared with buildTransKeyIntent it
        // also passes a minimum length and sets fewer options; the result is handled in
        // onActivityResult, not done.
        final Intent keypadIntent = new Intent(getApplicationContext(), TransKeyActivity.class);
        keypadIntent.putExtra("mTK_keypadType", keypadMode);
        keypadIntent.putExtra("mTK_UseTalkBack", true);
        keypadIntent.putExtra("mTK_inputType", keyType);
        keypadIntent.putExtra("mTK_label", text);                      //키패드 라벨
        keypadIntent.putExtra("mTK_maxLength", maxLength);             //최대 길이
        keypadIntent.putExtra("mTK_minLength", minLength);             //최소길이
        keypadIntent.putExtra("mTK_cryptType", 1);
        keypadIntent.putExtra("mTK_secureKey", key);
        startActivityForResult(keypadIntent, 3001);
    }

    /**
     * 가상키패드 초기설정
     */
    public void initKeypad(int index, int keyType, int inputType, String text, String longText, int maxLength, String maxMsg, int skinType, byte[] key) {
        // The dialog for this slot is created once and then re-initialized with a new intent on
        // each request, so the key and texts always match the current request. Exceptions are
        // swallowed, which leaves the slot in whatever state it had.
        try {
            final Intent intent = buildTransKeyIntent (keyType, inputType, text, longText, maxLength, maxMsg, skinType, 50, key);
            if (keypads[index] == null) {
                keypads[index] = new TransKeyDialog(this);
            }

            keypads[index].init(intent);
            keypads[index].setTransKeyListener(this);
        }catch(Exception ignored) {
        }
    }

    /**
     * On the home page, back asks whether to exit and ends the process on confirm. On any other
     * page, it only calls the page's fn_prevBtn, so the page decides the navigation.
     * super.onBackPressed is never called, so back never finishes the activity directly.
     */
    @Override
    public void onBackPressed() {
        if ("UTBPPZAA01F001".equals (currentActionId)) {
            AlertDialog.Builder alert = new AlertDialog.Builder (appContext);
            alert.setMessage ("손택스 앱을 종료하시겠습니까?");
            alert.setPositiveButton ("확인", new DialogInterface.OnClickListener () {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    finishAffinity();
                    System.runFinalization();
                    System.exit (0);
                }
            });
            alert.setNegativeButton ("취소", new DialogInterface.OnClickListener () {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                }
            });
            alert.create ().show ();
        } else {
            webView.loadUrl ("javascript:fn_prevBtn()");
        }
    }
}
