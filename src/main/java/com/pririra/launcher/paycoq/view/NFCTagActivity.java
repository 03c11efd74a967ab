/*
 * Hosts a portrait WebView that loads a server page built from the launch extras, and links that
 * page to NFC tag reading and to the PaycoqENC encoder. On a fresh launch onCreate checks the
 * nested payload bundle, builds a URL, splits it at a separator into an address and a POST body,
 * and posts it; on recreation it restores the WebView from saved state instead. Foreground NFC
 * dispatch and two receivers are active only between onResume and onPause, and tags reach
 * PaycoqNFC only after enableTagWait sets awaitingTag. Outcomes go to a static callbackHandler and
 * to SessionStarter workers, and the static accessors at the end open private fields and methods
 * to code outside the class.
 */
package com.pririra.launcher.paycoq.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pririra.launcher.jsg.JSCallFun_NFC;
import com.paycoq.enc.PaycoqENC;
import com.paycoq.nfc.PaycoqNFC;

import Analytics.Logger2;

import config.AppConfig;

import app.quavifen.QuaviFenUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import app.launcher.ActionListener;
import app.launcher.AlertChromeClient;
import app.launcher.BackKeyResultHandler;
import app.launcher.CallStateAdapter;
import app.launcher.CallStateForwarder;
import app.launcher.CallStateListener;
import app.launcher.CallStatus;
import app.launcher.DeviceProfileStore;
import app.launcher.FinishReceiver;
import app.launcher.IntentPayload;
import app.launcher.KeyDecoder;
import app.launcher.NfcActionReceiver;
import app.launcher.NfcDataHandler;
import app.launcher.NfcStateReceiver;
import app.launcher.NfcStatusUpdater;
import app.launcher.PageClient;
import app.launcher.ResultCode;
import app.launcher.ScriptRunnable;
import app.launcher.SessionStarter;
import app.launcher.StringUtils;
import app.launcher.TextPair;

import org.json.JSONObject;

/**
 * Acts as its own ActionListener: onSuccess and onFailure both set paused and forward lastResult
 * to reportResult.
 */
public class NFCTagActivity extends Activity implements ActionListener {
    private Context appContext;
    private WebView webView;
    /**
     * Built from the launch intent's nested bundle on a first launch only, and handed to every
     * SessionStarter the activity creates.
     */
    private Intent payloadIntent = null;
    private IntentPayload payload=null;
    private ActionListener listener;
    /**
     * Holds -1 until handleState sees an off-hook call, then stays at CALL_STATE_OFFHOOK; nothing
     * resets it.
     */
    private int backKeyState = -1;
    /**
     * Comes back from the saved bundle or through setSavedData, and goes to getEncodedData as its
     * first argument for each decoded entry.
     */
    private String savedData;
    private byte[] imageBytes;
    private boolean secureMode = false;
    /**
     * Gate for onNewIntent: tag intents are dropped while false, and beginSession or enableTagWait
     * sets it.
     */
    private boolean awaitingTag=false;
    /**
     * Written only through setLastResult; used as the message for success, failure and user-leave
     * reports.
     */
    private String lastResult=null;
    /**
     * Stored by requestNfcEnable; onActivityResult does nothing while it is blank.
     */
    private String pendingPayload;
    private String pendingFirst;
    private String pendingSecond;
    /**
     * Used only below API S; newer releases register callStateForwarder instead.
     */
    private final PhoneStateListener phoneListener=new CallStateListener(this);
    private final BroadcastReceiver actionReceiver = new NfcActionReceiver(this);
    private NfcAdapter nfcAdapter;
    private  JSONObject jsonData = null;

    private TelephonyManager telephonyManager;
    private NfcStateReceiver nfcStateReceiver;
    private CallStateForwarder callStateForwarder;
    private PendingIntent pendingIntent;
    private final BroadcastReceiver finishReceiver=new FinishReceiver(this);
    /**
     * True after onPause and after onSuccess or onFailure; onUserLeaveHint sends no report while
     * it is set.
     */
    private boolean paused=false;
    /**
     * Read from launch extras or saved state; with resumeHandler set, onResume sends message 6
     * when notifyWithExtra is also true and 5 otherwise.
     */
    private boolean notifyOnResume=false;
    private boolean notifyWithExtra=false;
    /**
     * Static, so the handler is shared by every instance and outlives any one activity; while
     * null, reportError and reportResult log and return before sending or starting a worker.
     */
    private static Handler callbackHandler = null;
    private static Handler resumeHandler = null;
    /**
     * Passed with intentFilters to enableForegroundDispatch on each resume.
     */
    private String[][] techLists;
    private IntentFilter[] intentFilters;

    @Override
    @SuppressLint({"ObsoleteSdkInt", "AnnotateVersionCheck"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is found by AppConfig.findResourceId at runtime, not through a generated R
        // constant.
        setContentView(AppConfig.findResourceId(this,CallStatus.decode(""),KeyDecoder.decode("")));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Logger2.log(CallStatus.decode(""),KeyDecoder.decode(""));
        appContext=getApplicationContext();
        // Both setups must run before the branch below, which calls postUrl or restoreState on
        // webView, and before onResume, which uses nfcAdapter and pendingIntent.
        setupNfc();
        setupWebView();
        // A null bundle means a fresh launch; otherwise the earlier state is restored in the else
        // branch.
        if (savedInstanceState == null) {
            final Intent intent=getIntent();
            final String userRnd=intent.getStringExtra(CallStatus.decode(""));
            imageBytes=intent.getByteArrayExtra(KeyDecoder.decode(""));
            notifyOnResume=intent.getBooleanExtra(CallStatus.decode(""),false);
            notifyWithExtra=intent.getBooleanExtra(KeyDecoder.decode(""),false);
            payloadIntent =new Intent();
            // Copies only the nested bundle extra into a new intent, so IntentPayload parses those
            // extras and not the outer launch extras.
            payloadIntent.putExtras(intent.getBundleExtra(CallStatus.decode("")));
            payload=new IntentPayload(payloadIntent);
            // Any result other than VALID ends the activity before the receivers and phone
            // listener are registered, so onResume never runs, and onDestroy checks
            // telephonyManager for null.
            if(payload.parseIntent()!= ResultCode.VALID){
                finish();
                return;
            }

            final DeviceProfileStore deviceInfo=new DeviceProfileStore(appContext);
            // A SessionStarter worker starts here only when DeviceProfileStore reports no stored
            // state.
            if(!deviceInfo.hasStoredState()) {
                final SessionStarter sessionStarter=new SessionStarter(appContext, payloadIntent);
                sessionStarter.setConfig(KeyDecoder.decode(""), CallStatus.decode(""), KeyDecoder.decode(""), CallStatus.decode(""), KeyDecoder.decode(""), CallStatus.decode(""),"","");
                sessionStarter.startWorker();
            }
            // Appends base URL, the URL-encoded device slot, the secret, the channel and, when
            // userRnd is not blank, the URL-encoded userRnd, each after its decoded prefix.
            StringBuffer originBuf = new StringBuffer();
            try {
                originBuf.append(payload.getBaseUrl());
                originBuf.append(KeyDecoder.decode("")+ URLEncoder.encode(deviceInfo.getSlotAa(),CallStatus.decode("")));
                originBuf.append(KeyDecoder.decode("")+payload.getSecret());
                originBuf.append(CallStatus.decode("")+payload.getChannel());
                if(!StringUtils.isBlank(userRnd))
                    originBuf.append(KeyDecoder.decode("")+URLEncoder.encode(userRnd,CallStatus.decode("")));
            }catch (final Exception e) {
                Logger2.logException(e);
                final SessionStarter paylodIntent=new SessionStarter(appContext, payloadIntent);
                paylodIntent.setConfig(KeyDecoder.decode(""), CallStatus.decode(""), KeyDecoder.decode(""), CallStatus.decode(""), KeyDecoder.decode(""), CallStatus.decode(""),"","");
                paylodIntent.startWorker();
            }

            Logger2.log(KeyDecoder.decode(""),CallStatus.decode("")+payload.getBaseUrl());
            // Everything after the separator is sent as the POST body
            final int idx=originBuf.toString().indexOf(KeyDecoder.decode(""));
            // With no separator the whole string is posted with a null body. If the separator sits
            // at index 20, characters 0 to 19 become the URL and everything from index 21 becomes
            // the body; substring(idx+1) assumes a one-character separator.
            if(idx<0){
                webView.postUrl(originBuf.toString(),null);
            }else{
                final String key=originBuf.toString().substring(0,idx);
                final String param=originBuf.toString().substring(idx+1);
                // getBytes uses the platform default charset for the body.
                webView.postUrl(key,param.getBytes());
            }
        } else {
            savedData = savedInstanceState.getString(CallStatus.decode(""));
            imageBytes = savedInstanceState.getByteArray(KeyDecoder.decode(""));
            notifyOnResume=savedInstanceState.getBoolean(CallStatus.decode(""),false);
            notifyWithExtra=savedInstanceState.getBoolean(KeyDecoder.decode(""),false);
            // Restores back/forward history rather than posting the page again.
            webView.restoreState(savedInstanceState);
        }

        final ImageView imgView=(ImageView)findViewById(AppConfig.findResourceId(this,CallStatus.decode(""),KeyDecoder.decode("")));
        // imageBytes must be present, either from the launch intent or the saved bundle, or
        // reading imageBytes.length throws.
        imgView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length));
        startFadeIn();
        listener= this;
        nfcStateReceiver=new NfcStateReceiver(this);
        final LocalBroadcastManager lm=LocalBroadcastManager.getInstance(this);
        // finishReceiver stays registered for the activity's whole life and is removed in
        // onDestroy, unlike actionReceiver, which is tied to onResume and onPause.
        lm.registerReceiver(finishReceiver,new IntentFilter(CallStatus.decode("")));
        // Registered last, so a null telephonyManager in onDestroy shows that onCreate returned
        // early.
        registerPhoneListener();
    }

    /**
     * Fades the WebView in from transparent to opaque over 500 ms with a decelerating curve; any
     * exception is logged and the view shows without animation.
     */
    private void startFadeIn() {
        try {
            final Animation fadeIn=new AlphaAnimation(0,1);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(500);
            final AnimationSet animation=new AnimationSet(false);
            animation.addAnimation(fadeIn);
            webView.startAnimation(animation);
        }catch (final Exception e) {
            Logger2.error(CallStatus.decode(""), e.getMessage());
        }
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void setupWebView() {
        // The WebView id is looked up by name the same way as the layout in onCreate.
        webView = (WebView)findViewById(AppConfig.findResourceId(this,KeyDecoder.decode(""),CallStatus.decode("")));
        webView.setWebViewClient(new PageClient(this));
        webView.setWebChromeClient(new AlertChromeClient(this));
        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // LOAD_NO_CACHE makes every load fetch from the network instead of the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // Page scripts reach this activity through a JSCallFun_NFC instance registered under a
        // decoded interface name, so that name must match the one the page calls.
        webView.addJavascriptInterface(new JSCallFun_NFC(this), KeyDecoder.decode(""));
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images,
        // instead of blocking all mixed content.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        final CookieManager cookieManager=CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are enabled per WebView, on top of the app-wide setAcceptCookie
        // above.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webView.getSettings().setTextZoom(100);
        final String customUserAgent = webView.getSettings().getUserAgentString();
        // The new user agent starts from the default string with two decoded tokens appended.
        webView.getSettings().setUserAgentString(QuaviFenUtils.newInsertedBuilder(0, customUserAgent).append(CallStatus.decode("")).append(KeyDecoder.decode("")).toString());
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    @SuppressLint({"Range", "InlinedApi"})
    private void setupNfc() {
        // SINGLE_TOP makes tag intents return to this running instance through onNewIntent instead
        // of starting a new activity.
        final Intent currentIntent=new Intent(getApplicationContext(),getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From API S a PendingIntent must state its mutability, and it must be mutable here so the
        // system can add the tag extras when it dispatches.
        pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, currentIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // getDefaultAdapter returns null on a device without NFC, and onResume and onPause call
        // this adapter without a null check.
        nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        intentFilters = new IntentFilter[]{ new IntentFilter(KeyDecoder.decode("")) };
        // Foreground dispatch matches only MifareClassic tags, paired with the single action
        // filter above.
        techLists = new String[][]{{ android.nfc.tech.MifareClassic.class.getName(), }};
    }



    @Override
    public void onStop() {
        super.onStop();
        Logger2.log(KeyDecoder.decode(""),CallStatus.decode(""));
    }

    @SuppressLint("AnnotateVersionCheck")
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        if (telephonyManager == null) {
            // onCreate stopped at an invalid payload, before the phone listener was set up
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Removes the callback the way it was added: TelephonyCallback from API S,
            // PhoneStateListener with LISTEN_NONE below it.
            telephonyManager.unregisterTelephonyCallback(callStateForwarder);
        } else {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        Logger2.log(CallStatus.decode(""),KeyDecoder.decode(""));
        super.onDestroy();
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.log(CallStatus.decode(""),KeyDecoder.decode(""));
        // Tag intents that arrive before beginSession or enableTagWait are logged and ignored.
        if(!awaitingTag)
            return;
        if(intent!=null && intent.hasExtra(CallStatus.decode(""))){
            final  Tag tag=(Tag)intent.getParcelableExtra(KeyDecoder.decode(""));
            // A new PaycoqNFC reads each tag; NfcDataHandler is attached after nfcTAG is called
            // and receives the reader's data.
            final PaycoqNFC nfc=new PaycoqNFC(getApplicationContext());
            nfc.nfcTAG(Build.VERSION.SDK_INT,tag);
            nfc.setBackData(new NfcDataHandler(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.log(KeyDecoder.decode(""), CallStatus.decode(""));
        registerReceiver(nfcStateReceiver,new IntentFilter(KeyDecoder.decode("")));
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter(CallStatus.decode("")));
        // Foreground dispatch is only allowed while resumed, so onPause must disable it before the
        // activity leaves the foreground.
        nfcAdapter.enableForegroundDispatch((Activity)this,pendingIntent,intentFilters,techLists);
        paused=false;
        // Without a registered resumeHandler nothing is sent, even when notifyOnResume is true.
        if (resumeHandler == null) {
            return;
        }
        if(notifyOnResume){
            if(notifyWithExtra) {
                // Both messages carry null as obj; only the what code, 6 or 5, differs.
                final Message message = Message.obtain(resumeHandler, 6, null);
                resumeHandler.sendMessage(message);
            }else{
                final Message message=Message.obtain(resumeHandler,5,null);
                resumeHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.log(CallStatus.decode(""),KeyDecoder.decode(""));
        // Undoes every registration made in onResume, in the same pairs, so the receivers and
        // dispatch never outlive the resumed state.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        unregisterReceiver(nfcStateReceiver);
        nfcAdapter.disableForegroundDispatch(this);
        paused=true;
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // onUserLeaveHint runs before onPause, so paused is normally true here only after
        // onSuccess or onFailure, and leaving after a reported outcome sends no second report.
        if(!paused) {
            final SessionStarter sessionStarter=new SessionStarter(appContext, payloadIntent);
            if(secureMode)
                sessionStarter.setConfig(CallStatus.decode(""),KeyDecoder.decode(""), CallStatus.decode(""), "",KeyDecoder.decode(""), CallStatus.decode(""),lastResult,KeyDecoder.decode(""));
            else
                sessionStarter.setConfig(CallStatus.decode(""),KeyDecoder.decode(""), CallStatus.decode(""), "",KeyDecoder.decode(""), CallStatus.decode(""),lastResult,KeyDecoder.decode(""));
            sessionStarter.startWorker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.log(CallStatus.decode(""),KeyDecoder.decode(""));
        // Only a blank pendingPayload stops the update; the request code is not checked.
        if(StringUtils.isBlank(pendingPayload))
            return;
        if(webView != null && nfcAdapter != null) {
            // Posting queues NfcStatusUpdater on the UI thread after the result is delivered, once
            // webView and nfcAdapter exist.
            webView.post(new NfcStatusUpdater(this));
        }
    }

    // The back key is ignored on this screen
    @Override
    public void onBackPressed() {}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // notifyOnResume and notifyWithExtra are not written here, so the restore branch in
        // onCreate reads them back as false.
        outState.putString(CallStatus.decode(""),savedData);
        outState.putByteArray(KeyDecoder.decode(""),imageBytes);
        webView.saveState(outState);
    }

    private void runScript(String code) {
        Logger2.log(CallStatus.decode(""),KeyDecoder.decode(""));
        if (webView == null)
            return;
        // Posting runs ScriptRunnable on the UI thread after current work, so runScript may be
        // called from other threads; it does nothing before webView exists.
        webView.post(new ScriptRunnable(this, code));
    }

    // Closes the screen once a call that went off-hook returns to idle
    private void handleState(final int state){
        if(state==TelephonyManager.CALL_STATE_OFFHOOK){
            backKeyState=TelephonyManager.CALL_STATE_OFFHOOK;
            Logger2.log(CallStatus.decode(""),KeyDecoder.decode(""));
            return;
        }
        // Example: OFFHOOK sets backKeyState, and a later IDLE finishes the activity. An IDLE with
        // no earlier off-hook, or a RINGING state, is only logged.
        if(state==TelephonyManager.CALL_STATE_IDLE){
            Logger2.log(CallStatus.decode(""),KeyDecoder.decode(""));
            if(backKeyState==TelephonyManager.CALL_STATE_OFFHOOK)
                finish();
        }else{
            Logger2.log(CallStatus.decode(""),KeyDecoder.decode(""));
        }
    }

    @SuppressLint("AnnotateVersionCheck")
    private void registerPhoneListener() {
        telephonyManager=(TelephonyManager)getSystemService(CallStatus.decode(""));
        // From API S the callback uses the main executor, so state changes arrive on the UI
        // thread; older releases use the PhoneStateListener route.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            callStateForwarder=new CallStateForwarder(new CallStateAdapter(this));
            telephonyManager.registerTelephonyCallback(appContext.getMainExecutor(),callStateForwarder);
        }else{
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void reportError(String message) {
        Logger2.log(CallStatus.decode(""),KeyDecoder.decode("")+message);
        if (callbackHandler == null) {
            return;
        }
        // Message what 3000 carries the error text as obj; a worker then records the error with
        // empty last two config values.
        final Message mesg= Message.obtain(callbackHandler, 3000, message);
        callbackHandler.sendMessage(mesg);
        final SessionStarter paylodIntent=new SessionStarter(appContext, payloadIntent);
        paylodIntent.setConfig(CallStatus.decode(""), KeyDecoder.decode(""), CallStatus.decode(""), "", KeyDecoder.decode(""), CallStatus.decode(""),"","");
        paylodIntent.startWorker();
    }

    public void reportResult(String result, String message) {
        Logger2.log(KeyDecoder.decode(""),CallStatus.decode("")+result+KeyDecoder.decode("")+message);
        if (callbackHandler == null) {
            return;
        }
        TextPair  messageObj=new TextPair(result,message);
        // Message what 3001 carries a TextPair of result and message; the SessionStarter config
        // then depends on which case below matches.
        final Message msg= Message.obtain(callbackHandler, 3001, messageObj);
        callbackHandler.sendMessage(msg);
        final SessionStarter paylodIntent=new SessionStarter(appContext, payloadIntent);
        String scr_nm,scn_nm,chn_nm,scr_msg,scn_msg,chn_msg,hp_key;
        // result is compared without regard to case against three decoded values in turn, and
        // anything else falls to the final else.
        if(CallStatus.decode("").equalsIgnoreCase(result)){
            String code;
            if(secureMode){
                scr_nm=KeyDecoder.decode("");scn_nm=CallStatus.decode("");chn_nm=KeyDecoder.decode("");
                // In this first case chn_msg is lastResult and message is ignored; in every other
                // case chn_msg is message.
                scr_msg=CallStatus.decode("");scn_msg=KeyDecoder.decode("");chn_msg=lastResult;
                code="";
            }else{
                scr_nm=KeyDecoder.decode("");scn_nm=CallStatus.decode("");chn_nm=KeyDecoder.decode("");
                scr_msg=CallStatus.decode("");scn_msg=KeyDecoder.decode("");chn_msg=lastResult;
                code="";
            }
            hp_key=CallStatus.decode(code);
        }
        else{
            if(KeyDecoder.decode("").equalsIgnoreCase(result)){
                String code;
                if(secureMode){
                    scr_nm=CallStatus.decode("");scn_nm=KeyDecoder.decode("");chn_nm=CallStatus.decode("");
                    scr_msg=KeyDecoder.decode("");scn_msg=CallStatus.decode("");
                    code="";
                }else{
                    scr_nm=CallStatus.decode("");scn_nm=KeyDecoder.decode("");chn_nm=CallStatus.decode("");
                    scr_msg=KeyDecoder.decode("");scn_msg=CallStatus.decode("");
                    code="";
                }
                hp_key=KeyDecoder.decode(code);
            }
            else if(CallStatus.decode("").equalsIgnoreCase(result)){
                scr_nm=KeyDecoder.decode("");scn_nm=CallStatus.decode("");chn_nm=KeyDecoder.decode("");
                scr_msg=CallStatus.decode("");scn_msg=KeyDecoder.decode("");
                // The third and last cases pass an empty hp_key, while the first two derive it
                // through the decoders.
                hp_key="";
            }
            else{
                scr_nm=CallStatus.decode("");scn_nm=KeyDecoder.decode("");chn_nm=CallStatus.decode("");
                scr_msg=KeyDecoder.decode("");hp_key="";
                // For an unknown result the raw result text goes out as scn_msg.
                scn_msg=result;
            }
            chn_msg=message;
        }
        // The fourth config value is always empty in these reports.
        paylodIntent.setConfig(scr_nm,scn_nm,chn_nm,"",scr_msg,scn_msg,chn_msg,hp_key);
        paylodIntent.startWorker();
    }

    @Override
    public void onSuccess() {
        Logger2.log(KeyDecoder.decode(""),CallStatus.decode(""));
        // Setting paused first keeps a later onUserLeaveHint from reporting again.
        paused=true;
        reportResult(KeyDecoder.decode(""),lastResult);
    }

    @Override
    public void onFailure() {
        Logger2.log(CallStatus.decode(""),KeyDecoder.decode(""));
        paused=true;
        reportResult(CallStatus.decode(""),lastResult);
    }

    public void requestNfcEnable(String data) {
        Logger2.log(KeyDecoder.decode(""),CallStatus.decode(""));
        // The payload is stored before the enabled check, so onActivityResult can act on it even
        // when no settings screen is opened.
        pendingPayload=data;
        if(nfcAdapter.isEnabled())
            return;
        // Request code 1000 is opened only when the adapter is off; onActivityResult does not
        // check this code.
        startActivityForResult(new Intent(KeyDecoder.decode("")),1000);
        final SessionStarter sessionStarter=new SessionStarter(appContext, payloadIntent);
        sessionStarter.setConfig(CallStatus.decode(""),KeyDecoder.decode(""),CallStatus.decode(""),KeyDecoder.decode(""),CallStatus.decode(""),KeyDecoder.decode(""),"","");
        sessionStarter.startWorker();
    }

    public void beginSession(String first,String second){
        Logger2.log(KeyDecoder.decode(""),CallStatus.decode(""));
        pendingFirst=first;
        pendingSecond=second;
        // Opens the gate before the worker starts, so the next tag intent is read by onNewIntent.
        enableTagWait();
        final SessionStarter sessionStarter=new SessionStarter(appContext, payloadIntent);
        sessionStarter.setConfig(KeyDecoder.decode(""),CallStatus.decode(""),KeyDecoder.decode(""),CallStatus.decode(""),KeyDecoder.decode(""),CallStatus.decode(""),"","");
        sessionStarter.startWorker();
    }

    /**
     * Keeps the parsed object for getJsonData, gathers each key and its string value in iteration
     * order into parallel lists, and starts decoding at index 0. An empty object makes
     * dataList.get(0) throw inside startDecode, and the catch below only logs it.
     */
    public void handleJsonPayload(String jsonString,String match_code) {
        final PaycoqENC backKey;
        try {
            jsonData=new JSONObject(jsonString);
            Logger2.log(KeyDecoder.decode(""),CallStatus.decode("")+jsonString);
            ArrayList<String> keys = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            Iterator<String> iterator = jsonData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonData.getString(key);
                keys.add(key);
                values.add(value);
                Logger2.log(KeyDecoder.decode(""),CallStatus.decode("")+key);
            }
            backKey=new PaycoqENC(appContext);
            startDecode(backKey,keys,values,0,match_code);
        } catch (Exception ex) {
            Logger2.logException(ex);
        }
    }

    /**
     * Sixteen public constants, alternating between CallStatus and KeyDecoder, are set once when
     * the class loads.
     */
    public static final String STRING_1 = CallStatus.decode("");
    public static final String STRING_2 = KeyDecoder.decode("");

    public static final String STRING_3 = CallStatus.decode("");
    public static final String STRING_4 = KeyDecoder.decode("");

    public static final String STRING_5 = CallStatus.decode("");
    public static final String STRING_6 = KeyDecoder.decode("");

    public static final String STRING_7 = CallStatus.decode("");
    public static final String STRING_8 = KeyDecoder.decode("");

    public static final String STRING_9 = CallStatus.decode("");
    public static final String STRING_10 = KeyDecoder.decode("");

    public static final String STRING_11 = CallStatus.decode("");
    public static final String STRING_12 = KeyDecoder.decode("");

    public static final String STRING_13 = CallStatus.decode("");
    public static final String STRING_14 = KeyDecoder.decode("");

    public static final String STRING_15 = CallStatus.decode("");
    public static final String STRING_16 = KeyDecoder.decode("");

    /**
     * key_num must be a valid index into dataList. The result handler is attached after the
     * request is issued and gets both lists, the index, match_code and the same encoder instance.
     */
    private void startDecode(final PaycoqENC backKey, final ArrayList<String> array , final ArrayList<String> dataList, final int key_num, final String match_code){
        backKey.getEncodedData(Build.VERSION.SDK_INT,savedData,dataList.get(key_num));
        backKey.setBackKeyData(new BackKeyResultHandler(this,array,key_num,match_code,backKey,dataList));
    }

    /**
     * Static accessors take the instance explicitly; each setter returns the value it stores.
     */
    public static String getPendingPayload(NFCTagActivity self) { return self.pendingPayload; }
    public static String getPendingFirst(NFCTagActivity self) { return self.pendingFirst; }
    public static String getPendingSecond(NFCTagActivity self) { return self.pendingSecond; }
    public static IntentPayload getPayload(NFCTagActivity self) { return self.payload; }
    public static void handleState(NFCTagActivity self, int state) { self.handleState(state); }
    public static void setCallbackHandler(Handler handler) { NFCTagActivity.callbackHandler = handler; }
    public static WebView getWebView(NFCTagActivity self) { return self.webView; }
    public static JSONObject getJsonData(NFCTagActivity self) { return self.jsonData; }
    public static ActionListener getListener(NFCTagActivity self) { return self.listener; }
    public static Context getAppContext(NFCTagActivity self) { return self.appContext; }
    public static void setResumeHandler(Handler handler) { NFCTagActivity.resumeHandler = handler; }
    public static Intent getPayloadIntent(NFCTagActivity self) { return self.payloadIntent; }
    public static NfcAdapter getNfcAdapter(NFCTagActivity self) { return self.nfcAdapter; }
    public static String setLastResult(NFCTagActivity self, String result) { self.lastResult = result; return result; }
    public static String setSavedData(NFCTagActivity self, String data) { self.savedData = data; return data; }
    public static boolean setSecureMode(NFCTagActivity self, boolean secure) { self.secureMode = secure; return secure; }
    public static void startDecode(NFCTagActivity self, PaycoqENC backKey, ArrayList<String> array, ArrayList<String> dataList, int key_num, String match_code) { self.startDecode(backKey, array, dataList, key_num, match_code); }
    public static void runScript(NFCTagActivity self, String code) { self.runScript(code); }
    /**
     * These toggle the awaitingTag gate that onNewIntent checks before reading a tag.
     */
    public void enableTagWait() { this.awaitingTag=true; }
    public void disableTagWait() { this.awaitingTag=false; }

}
