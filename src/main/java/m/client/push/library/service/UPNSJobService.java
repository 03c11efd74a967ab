/*
 * Keeps one process-wide MQTT client for the library and drives its reconnect cycle. Callers reach
 * the singleton through getInstance and enter through actionStart, actionReconnect,
 * actionReallocate or actionStop. start and reconnectIfNecessary both lead to connect, which
 * builds the MqttClient in an AsyncTask on the shared pool and calls f with the client id 3.5 s
 * later. When an attempt ends without d.c set, scheduleReconnect arms a Timer whose task calls
 * actionReconnect again, stepping a retry delay kept in storage. The static mConnection, the
 * oldSystemCurrentTime throttle stamp and the stored retry and reallocate steps are shared by
 * every path.
 */
package m.client.push.library.service;

import mpush.eclipse.paho.client.mqttv3.logging.LoggerConfig;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import mpush.eclipse.paho.client.mqttv3.internal.wire.MqttPubAck;

import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import m.client.push.library.PushHandler;
import m.client.push.library.PushManager;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.mqtt.UPNSCallback;
import m.client.push.library.network.PushConnectivityManager;
import m.client.push.library.receiver.ServiceHandleReceiver;
import m.client.push.library.utils.PushUtils;
import m.client.push.library.utils.WorkUtil;

import mpush.eclipse.paho.client.mqttv3.MqttClient;

import org.json.JSONException;
import org.json.JSONObject;

import mpush.eclipse.paho.client.mqttv3.MqttException;
import mpush.eclipse.paho.client.mqttv3.MqttConnectOptions;
import mpush.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class UPNSJobService {
    private final String KEY_UPNSSERVICE_STARTED = "isStarted";
    /**
     * Storage key for the current step of the reconnect delay (a long). scheduleReconnect advances
     * it CNT1 → CNT2 → CNT3 → CNT1, and the delayed success step in connect puts it back to CNT1.
     */
    private final String KEY_RETRY_INTERVAL = "retryInterval";
    /**
     * Storage key for the current upper bound, in ms, of the random reallocation delay (an int).
     * reconnectIfNecessary steps it CNT1 → CNT2 → CNT3 → CNT1, and a successful connect resets it
     * to CNT1.
     */
    private final String KEY_RETRY_REALLOCATE_INTERVAL = "retryReallocateInterval";
    /**
     * Singleton created lazily by getInstance. The network callback reaches the service through
     * it, and the Timer task reaches it through the enclosing instance.
     */
    public static UPNSJobService jobService = null;
    public static boolean mIsStartForegroundService = false;
    /**
     * Set once the first server-config fetch from actionReconnect has been launched, so later
     * reconnects in this process skip that fetch. Nothing here clears it.
     */
    private static boolean mIsGetServerConfig = false;
    private final String TAG_UPNS = UPNSJobService.class.getSimpleName();
    /**
     * Client shared by every instance. It is set to null after each teardown so the null checks
     * below treat it as absent. Paths below test d.c on it before calling f or e.
     */
    public static MqttClient mConnection;
    /**
     * Client id read from the stored PSID in connect. It is reused for the f call after connecting
     * and in reSubscribe.
     */
    public static String mMqttClientId = "";
    private PushConfigInfo mPushConfigInfo;
    private AlarmManager mAlarmManager;
    public AsyncTask<Void, Void, Void> mConnectTask = null;
    /**
     * Guards against overlapping connect attempts. It is set before the AsyncTask is built, and
     * cleared in its catch, in onPostExecute, in the timeout handler and at the top of start.
     */
    private boolean isConnecting = false;
    private boolean restartServiceAlarmFlag = true;
    /**
     * Time of the first scheduleReconnect since the last successful connect; zero means not yet
     * set. It is only used to log elapsed time.
     */
    private long mStartTime = 0;
    /**
     * Connect attempts since the last success or reallocation. At 3, reconnectIfNecessary switches
     * to reallocation instead of another connect.
     */
    private int mReconnectCount = 0;
    public Timer mTimer = null;
    public static boolean isScreenOn = false;

    /**
     * Screen and package-restart receiver. reconnectIfNecessary registers it once per process on
     * the application context.
     */
    public static ServiceHandleReceiver mHandlerReceiver;

    /**
     * Pool for the connect AsyncTask. With an unbounded LinkedBlockingQueue, ThreadPoolExecutor
     * never grows past its 5 core threads, and further tasks wait in the queue. The static block
     * lets those core threads also end after 10 s idle.
     */
    public static Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            5, 50, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    static {
        ((ThreadPoolExecutor) THREAD_POOL_EXECUTOR).allowCoreThreadTimeOut(true);
    }

    /**
     * Built once by getNetworkRequest and reused afterwards.
     */
    public NetworkRequest networkRequest = null;
    private BroadcastReceiver mConnectReceiver;
    /**
     * Built once by getNetworkCallback. iscallbackregist records whether it is already registered
     * with ConnectivityManager.
     */
    public ConnectivityManager.NetworkCallback netCallback = null;
    public boolean iscallbackregist = false;
    /**
     * Stamp of the last connect attempt or reconnect pass; the 3 s and 10 s throttles below
     * compare against it. getInstance and resetConnectionTime set it to 0 so the next check passes
     * at once.
     */
    public static long oldSystemCurrentTime = System.currentTimeMillis();
    /**
     * Static wake lock shared across instances. setScreenLock creates it on demand and nulls it
     * after release.
     */
    public static PowerManager.WakeLock wakeLock = null;

    /**
     * Returns the cached request, building it on the first call with a transport range chosen by
     * SDK level: up to TRANSPORT_VPN below API 26, TRANSPORT_WIFI_AWARE on 26, and
     * TRANSPORT_LOWPAN on 27 and above.
     */
    public NetworkRequest getNetworkRequest(final Context context) {
        int SDK_INT = Build.VERSION.SDK_INT;
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (networkRequest == null) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            int lastTransport = NetworkCapabilities.TRANSPORT_VPN;
            if (SDK_INT >= 27)
                lastTransport = NetworkCapabilities.TRANSPORT_LOWPAN;
            else if (SDK_INT >= 26)
                lastTransport = NetworkCapabilities.TRANSPORT_WIFI_AWARE;

            // Adds each id in the range in turn. If the platform rejects one, the stack trace is
            // printed and the loop continues, so the request still carries the rest.
            for (int i = NetworkCapabilities.TRANSPORT_CELLULAR; i <= lastTransport; i++) {
                try {
                    builder.addTransportType(i);
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }

            networkRequest = builder.build();
        }
        return networkRequest;
    }
    /**
     * Returns the cached callback. On a newly available network it binds the process to that
     * network (bindProcessToNetwork from API 23, setProcessDefaultNetwork before). Only when
     * binding returns true does it call reSubscribe on the singleton.
     */
    public ConnectivityManager.NetworkCallback getNetworkCallback(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (netCallback == null) {
            netCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    if(Build.VERSION.SDK_INT >= 23){
                        if(cm.bindProcessToNetwork(network)){
                            Logger.e("network is actived");
                            // Skips reSubscribe when the last attempt was 3000 ms ago or less. For
                            // example, a stamp at 10000 and a callback at 12500 give 2500, so it
                            // returns.
                            if ((System.currentTimeMillis() - oldSystemCurrentTime) <= 3000) {
                                Logger.v("not yet time to reconnect.");
                                return;
                            }
                            getInstance().reSubscribe(context);
                        }
                    } else {
                        if(ConnectivityManager.setProcessDefaultNetwork(network)){
                            Logger.e("network is actived");
                            // Same 3000 ms throttle as the API 23+ branch.
                            if ((System.currentTimeMillis() - oldSystemCurrentTime) <= 3000) {
                                Logger.v("not yet time to reconnect.");
                                return;
                            }
                            getInstance().reSubscribe(context);
                        }
                    }
                }
            };
        }
        return netCallback;
    }
    /**
     * Registers the request and callback with ConnectivityManager at most once per instance,
     * tracked by iscallbackregist. Nothing here resets the flag, so later calls do nothing.
     */
    @SuppressLint("MissingPermission")
    public void registerLollipopNetworkReceiver(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest networkrequest = getNetworkRequest(context);
        ConnectivityManager.NetworkCallback networkcallback = getNetworkCallback(context);
        if(!iscallbackregist) {
            cm.registerNetworkCallback(networkrequest, networkcallback);
            iscallbackregist = true;
        }
    }

    /**
     * Only builds mConnectReceiver; start registers it for CONNECTIVITY_ACTION.
     */
    public UPNSJobService() {
        mConnectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PushLog.d(TAG_UPNS, "[UPNSService] 네트워크 상태:" + isNetworkAvailable(context) + " :: 브로커 연결상태 :" + mConnection);
                // With a network, reconnectIfNecessary (throttled to once per 10 s) runs first,
                // then reSubscribe calls f or connect. Without a network, the client gets b(0) and
                // is dropped so the null checks start fresh.
                if (isNetworkAvailable(context)) {
                    try {
                        reconnectIfNecessary(context);
                        reSubscribe(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mConnection == null) return;
                    try {
                        mConnection.b(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The reference is cleared after b(0) whether or not b threw, because that
                        // exception is caught separately.
                        mConnection = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Creates the singleton on first use and zeroes oldSystemCurrentTime, so the first reconnect
     * or network callback is not throttled.
     */
    public static UPNSJobService getInstance() {
        if (null == jobService) {
            PushLog.e("UPNSJOBSERVIE", "Crate UPNSJOBSERVICE Instance");
            jobService = new UPNSJobService();
            oldSystemCurrentTime = 0;
        }
        return jobService;
    }

    /**
     * True whenever a client object exists, whatever its d.c state.
     */
    public boolean isJobServiceRunning() {
        return getInstance().mConnection != null;
    }

    public void resetConnectionTime() {
        oldSystemCurrentTime = 0;
    }

    /**
     * Does nothing when stored KEY_USE_SCREEN_LOCK is false (default true), leaving isScreenOn
     * unchanged. Otherwise it records the state and creates the wake lock if missing and a context
     * is given. It acquires the lock on screen on and releases it 500 ms later on the main looper
     * on screen off. Any exception is swallowed.
     */
    public void setScreenLock(boolean isScreen, Context context) {

        try {
            if (!PushUtils.getBoolFromStorage("KEY_USE_SCREEN_LOCK", context, true)) return;

            isScreenOn = isScreen;
            if (wakeLock == null && context != null) {
                wakeLock = ((PowerManager) (context.getSystemService(context.POWER_SERVICE)))
                        .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MPUSH:POWER");
            }

            if (isScreen) {
                if (wakeLock != null && !wakeLock.isHeld()) {
                    wakeLock.acquire();
                }

            } else {
                // The lock is nulled after release, so the next screen-on builds a new one.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (wakeLock != null) {
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                            wakeLock = null;
                        }
                    }
                }, 500);
            }

        } catch (Exception error) {

        }
    }

    public boolean getIsForegroundService() {
        return mIsStartForegroundService;
    }

    public void setForegroundService(boolean isForegroundService) {
        mIsStartForegroundService = isForegroundService;
    }

    public boolean getIsScreenOn() {
        return isScreenOn;
    }

    /**
     * Delegates to PushConnectivityManager.isConnected, building a new instance on each call.
     */
    public static boolean isNetworkAvailable(Context context) {
        return new PushConnectivityManager(context).isConnected(context);
    }

    public void actionSubscribe(Context context) {
        reSubscribe(context);
    }

    /**
     * Reconnects when the MQTT connection is not active.
     */
    public synchronized void reconnectIfNecessary(Context context) {

        // Returns when the last connect attempt or reconnect pass was 10000 ms ago or less. For
        // example, a stamp of 50000 and now 58000 give 8000, and nothing happens.
        if ((System.currentTimeMillis() - oldSystemCurrentTime) <= 10000) {
            Logger.v("not yet time to reconnect.");
            return;
        }

        // A stored UPNS_STOP flag tears the client down and stops here, before any receiver
        // registration or connect.
        if (PushUtils.getBoolFromStorage("UPNS_STOP", context, false)) {
            connectionStop();
            Logger.i("UPNS STOP");
            return;
        }
        // Registered once per process (static field) on the application context, so it outlives
        // the context passed in.
        if (mHandlerReceiver == null) {
            mHandlerReceiver = new ServiceHandleReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
            context.getApplicationContext().registerReceiver(mHandlerReceiver, filter);
            Logger.d("addAction [SCREEN_ON, SCREEN_OFF,PACKAGE_RESTARTED] ");
        }

        PushLog.d(TAG_UPNS, "[UPNSService] reconnectIfNecessary Reconnecting...");
        // Reconnects only when there is no client or its d.c flag is false. Otherwise the else
        // branch calls e() on the existing client.
        if (mConnection == null || !mConnection.d.c) {
            if (isNetworkAvailable(context)) {
                PushLog.d(TAG_UPNS, "[UPNSService] Reconnecting...isNetworkAvailable");
                PushLog.d(TAG_UPNS, "[UPNSService] Reconnecting...mReconnectCount: " + mReconnectCount);

                String serverUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context);
                // Reallocation path: needs a server version over 4.1, a stored server URL and at
                // least 3 connect attempts since the last reset. With the counter at 0, 1 and 2
                // the else branch connects and increments it; on the fourth pass with no success
                // in between, the counter is 3 and control lands here.
                if (PushUtils.isServerVersionOver41(context) && !TextUtils.isEmpty(serverUrl) && mReconnectCount >= 3) {

                    Random random = new Random();
                    // Random delay of 1..n ms, where n is the stored bound before it is advanced
                    // below. Random.nextInt throws IllegalArgumentException if n is zero or
                    // negative.
                    int interval = random.nextInt(PushUtils.getIntFromStorage(KEY_RETRY_REALLOCATE_INTERVAL, context, PushConstants.REALLOCATE_INTERVAL_CNT1)) + 1;

                    int nextInterval = PushConstants.REALLOCATE_INTERVAL_CNT1;
                    int retryReallocateInterval = PushUtils.getIntFromStorage(KEY_RETRY_REALLOCATE_INTERVAL, context, PushConstants.REALLOCATE_INTERVAL_CNT1);
                    // Advances the stored bound: CNT1 → CNT2, CNT2 → CNT3, and any other value
                    // (CNT3 included) back to CNT1.
                    if (retryReallocateInterval == PushConstants.REALLOCATE_INTERVAL_CNT1) {
                        nextInterval = PushConstants.REALLOCATE_INTERVAL_CNT2;
                    }else if (retryReallocateInterval == PushConstants.REALLOCATE_INTERVAL_CNT2) {
                        nextInterval = PushConstants.REALLOCATE_INTERVAL_CNT3;
                    }
                    PushUtils.setIntToStorage(KEY_RETRY_REALLOCATE_INTERVAL, nextInterval, context);
                    long tempCurrentTime = System.currentTimeMillis();
                    // The counter is reset so the next three passes try connect again before
                    // another reallocation.
                    mReconnectCount = 0;
                    PushLog.d(TAG_UPNS, "[UPNSService] Reconnecting...interval: " + interval);
                    Intent intent = new Intent();
                    intent.setClass(context, ServiceHandleReceiver.class);
                    intent.setAction(context.getPackageName() + ".RESTART_PUSHSERVICE");
                    intent.putExtra("ACTION", ".REALLOCATE_PUSHSERVICE");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // After this first random delay, actionReallocate draws a second one from the
                    // already advanced bound, so the wait before reallocate is the sum of both.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            actionReallocate(context);
                        }
                    }, interval);

                } else {
                    // connect runs on its own thread because it is synchronized and may block for
                    // up to 6 s waiting on the AsyncTask.
                    mReconnectCount++;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            connect(context);
                        }
                    }).start();
                }
            } else {
                Logger.i("isNetworkAvailable : false");
                // Without a network, tries again in 180000 ms (3 minutes) via the Timer.
                scheduleReconnect(context, 180000);
            }
        } else {
            PushLog.d(TAG_UPNS, "[UPNSService] reconnectIfNecessary else.");
            try {
                mConnection.e();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Clears isConnecting first, so a flag left set by an earlier attempt cannot block this
     * connect. Returns early when the client already has d.c set, which also skips the receiver
     * registration below.
     */
    private synchronized void start(Context context) {
        PushLog.d(TAG_UPNS, "[UPNSService] Starting service...");
        isConnecting = false;
        if (mConnection != null && mConnection.d.c) {
            PushLog.d(TAG_UPNS, "[UPNSService] Attempt to start connection that is already active");
            return;
        }
        connect(context);

        // Unregisters before registering so mConnectReceiver is registered only once; the
        // IllegalArgumentException for a receiver that was not registered is ignored. It is
        // registered even when connect found no network, so a later connectivity broadcast starts
        // the reconnect.
        try {
            if (mConnectReceiver != null) {
                try {
                    context.unregisterReceiver(mConnectReceiver);
                } catch (IllegalArgumentException notRegistered) {
                }
            }
            context.registerReceiver(mConnectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks the stop flag and loads the config if needed. Then, with a network and a stored PSID,
     * it builds a new client in an AsyncTask on THREAD_POOL_EXECUTOR and waits up to 6000 ms for
     * it.
     */
    private synchronized void connect(final Context context) {

        if (PushUtils.getBoolFromStorage("UPNS_STOP", context, false)) {
            Logger.i("UPNS SERVICE already stopped");
            connectionStop();
            return;
        }
        if (mPushConfigInfo == null) {
            PushHandler.getInstance().initPushConfigInfo(context);
            mPushConfigInfo = PushHandler.getInstance().getPushConfigInfo(context);
        }

        PushLog.d(TAG_UPNS, "[UPNSService] Connecting...");
        // An attempt already in progress takes precedence; this call returns without waiting for
        // it.
        if (isConnecting) {
            PushLog.d(TAG_UPNS, "[UPNSService] isConnecting..." + isConnecting);
            return;
        }
        if (isNetworkAvailable(context)) {
            // Stamped before the attempt, so the 3 s and 10 s throttles count from this moment.
            oldSystemCurrentTime = System.currentTimeMillis();
            WorkUtil.startWorker(context);
            mMqttClientId = PushUtils.getStringFromStorage("UPNS_PSID", context);
            PushLog.d(TAG_UPNS, "[UPNSService] connect mMqttClientId: " + mMqttClientId);
            // Without a stored PSID, nothing is built and no reconnect is scheduled.
            if (TextUtils.isEmpty(mMqttClientId)) {
                PushLog.e(TAG_UPNS, "[UPNSService] psid is null");
                return;
            }

            // The client already has d.c set. isConnecting is left true here; start clears it on
            // its next call.
            if (mConnection != null && mConnection.d.c) {
                isConnecting = true;
                Logger.e("is connect [ connected ]");
                return;
            }
            isConnecting = true;
            mConnectTask = new AsyncTask<Void, Void, Void>() {

                @Override
                public void onPreExecute() {
                }

                @Override
                public Void doInBackground(Void... params) {
                    try {
                        boolean isSSL = PushUtils.getBoolFromStorage("KEY_IS_UPNS_SSL", context, false);
                        String serverUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context);

                        String sPort = PushUtils.getStringFromStorage("KEY_SSL_PORT", context);
                        String tPort = PushUtils.getStringFromStorage("KEY_TCP_PORT", context);

                        if (isSSL) {
                            serverUrl = serverUrl.replaceAll("tcp", "ssl");
                            if (!TextUtils.isEmpty(sPort) && !TextUtils.isEmpty(tPort)) {
                                serverUrl = serverUrl.replaceAll(tPort, sPort);
                            }
                        } else {
                            serverUrl = serverUrl.replaceAll("ssl", "tcp");
                            if (!TextUtils.isEmpty(sPort) && !TextUtils.isEmpty(tPort)) {
                                serverUrl = serverUrl.replaceAll(sPort, tPort);
                            }
                        }

                        String receiveConfirmType = PushUtils.getStringFromStorage("KEY_RECEIVE_CONFIRM_TYPE", context, "auto");

                        //mpush library level config 지정
                        LoggerConfig.r0 = PushLog.mDebugOn;
                        String level = PushLog.mDebugOn ? "Y" : "N";
                        // level is only ever "Y" or "N", so q0 ends up 0 with debug logging on and
                        // 999 with it off.
                        LoggerConfig.q0 = level.equals("Y") ? 0 :
                                level.equals("ERROR") ? 5 :
                                        level.equals("WARN") ? 4 :
                                                level.equals("INFO") ? 3 :
                                                        level.equals("DEBUG") ? 2 :
                                                                level.equals("VERBOSE") ? 1 : 999;

                        PushLog.d(TAG_UPNS, "[UPNSService] Request upns server url:" + serverUrl);
                        if (!TextUtils.isEmpty(serverUrl)) {
                            // b(0) is called on any previous client before it is replaced. Its
                            // failures are ignored, so the new client is still built.
                            if (mConnection != null) {
                                try {
                                    mConnection.b(0);
                                } catch (Exception ignored) {
                                }
                            }
                            // "manual" receive-confirm mode picks the constructor with the extra
                            // true argument. Any other value, including the default "auto", uses
                            // the three-argument one.
                            if (!TextUtils.isEmpty(receiveConfirmType) && "manual".equals(receiveConfirmType)) {
                                mConnection = new MqttClient(serverUrl, mMqttClientId, new MemoryPersistence(5), true);
                            } else {
                                mConnection = new MqttClient(serverUrl, mMqttClientId, new MemoryPersistence(5));
                            }

                            // UPNSCallback is attached before a(conOptions) is called.
                            mConnection.setCallback(new UPNSCallback(context));

                            MqttConnectOptions conOptions = new MqttConnectOptions();
                            conOptions.f = false;

                            String receiveConfirmType2 = PushUtils.getStringFromStorage("KEY_RECEIVE_CONFIRM_TYPE", context, "auto");

                            // Timeout comes from KEY_MQTT_TIMEOUT (default 10), and a read failure
                            // keeps 10. Values under 3, and keep-alive or wait values under 10
                            // below, throw IllegalArgumentException into the outer catch, which
                            // clears isConnecting; onPostExecute then schedules a reconnect.
                            int timeout = 10;
                            try {
                                timeout = PushUtils.getIntFromStorage("KEY_MQTT_TIMEOUT", context, 10);
                                Logger.i("mqtt timeout : " + timeout + " sec");
                            } catch (Exception ex) {
                                //ignore
                            }
                            if (timeout < 3) {
                                throw new IllegalArgumentException();
                            }
                            conOptions.g = timeout;

                            int keepAliveInSeconds = (int) PushUtils.getMqttKeepAliveTime(context);
                            if (keepAliveInSeconds < 10) {
                                throw new IllegalArgumentException();
                            }
                            conOptions.a = keepAliveInSeconds;

                            int waitMsgComingSec = (int) PushUtils.getMqttKeepAliveWaitTime(context);
                            if (waitMsgComingSec < 10) {
                                throw new IllegalArgumentException();
                            }
                            conOptions.b = waitMsgComingSec;

                            // The password is the client id's hashCode in unsigned hex. For
                            // example, "abc" hashes to 96354, giving "17862"; a negative hash
                            // gives eight hex digits.
                            final String password = Integer.toHexString(mMqttClientId.hashCode());
                            conOptions.a(mMqttClientId);
                            conOptions.d = password.toCharArray();

                            // With stored ROLLBACK_CON "Y", a is called a second time with
                            // "ROLLBACK_CON" after the client id. The success step below stores
                            // "N" again.
                            String rollbackCon = PushUtils.getStringFromStorage("ROLLBACK_CON", context, "N");
                            if ("Y".equals(rollbackCon)) {
                                String info = "ROLLBACK_CON";
                                conOptions.a(info);
                            }
                            try {
                                mConnection.a(conOptions);
                            } catch (Exception ex) {
                                throw ex;
                            }

                            final String upnsServerUrl = serverUrl;

                            final Handler handler = new Handler(Looper.getMainLooper());
                            // Runs 3500 ms after a(conOptions) returns, on the main looper. It
                            // calls f with the client id, resets mStartTime and mReconnectCount,
                            // and puts ROLLBACK_CON, the retry step and the reallocate bound back
                            // to their starting values. It does not test d.c, and errors are only
                            // printed.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        mConnection.f(mMqttClientId, 1);
                                        mStartTime = 0;
                                        mReconnectCount = 0;

                                        PushLog.d(TAG_UPNS, "[UPNSService] 접속 성공!! upns server url:" + upnsServerUrl);
                                        PushLog.d(TAG_UPNS, "[UPNSService] 접속 성공!! 접속아이디:" + mMqttClientId + " ::: 구독정보:" + mMqttClientId);
                                        PushLog.d(TAG_UPNS, "[UPNSService] 접속 성공!! Keep alive time:" + (int) PushUtils.getMqttKeepAliveTime(context));
                                        PushLog.d(TAG_UPNS, "[UPNSService] 접속 성공!! Keep alive wait secs:" + (int) PushUtils.getMqttKeepAliveWaitTime(context));

                                        PushUtils.setStringToStorage("ROLLBACK_CON", "N", context);
                                        PushUtils.setLongToStorage(KEY_RETRY_INTERVAL, PushConstants.RETRY_INTERVAL_CNT1, context);
                                        PushUtils.setIntToStorage(KEY_RETRY_REALLOCATE_INTERVAL, PushConstants.REALLOCATE_INTERVAL_CNT1, context);
                                    } catch (Exception ignored) {
                                        ignored.printStackTrace();
                                    }
                                }
                            }, 3500);//3.5초 후 실행 됩니다.

                        }
                    } catch (Exception e) {
                        // Any failure in building or connecting lands here, and isConnecting is
                        // cleared so the next attempt can start. For an MqttException its C field
                        // is logged, with codes 6 and 2 getting their own lines.
                        isConnecting = false;
                        if (e instanceof MqttException) {
                            int rc = ((MqttException) e).C;
                            if (rc == 6) {
                                PushLog.d(TAG_UPNS, "[UPNSService] ResponseCode: 6 (접속할 다른 서버를 알아내는 로직 구현해야함.)");
                            } else if (rc == 2) {
                                PushLog.d(TAG_UPNS, "[UPNSService] ResponseCode: 2 (해당 클라이언트아이디 허용하지 않음.)");
                            }
                            PushLog.d(TAG_UPNS, "[UPNSService] ResponseCode: " + ((MqttException) e).C);
                        }
                        Logger.w(Logger.getTraceLog(e));
                    }
                    return null;
                }

                @Override
                public void onPostExecute(final Void result) {
                    // Runs on the main thread after doInBackground. A client without d.c set gets
                    // a reconnect at the next backoff step. If there is no network, that timer is
                    // replaced by one at 60000 ms; since each scheduleReconnect call advances the
                    // stored step, both together advance it twice.
                    isConnecting = false;
                    if (!(mConnection != null && mConnection.d.c)) {
                        scheduleReconnect(context);
                    }

                    if (!isNetworkAvailable(context)) {
                        scheduleReconnect(context, 60000);
                    }
                }

            };
            Logger.e(mConnectTask.getStatus().toString());
            if (mConnectTask.getStatus() != AsyncTask.Status.PENDING) {
                mConnectTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
            }
            try {
                PushLog.d(TAG_UPNS, "[UPNSService] Start 상태:" + mConnectTask.getStatus());
                // executeOnExecutor(...).get waits at most 6000 ms on the calling thread, inside
                // this synchronized method. doInBackground itself does not wait for the 3500 ms
                // step.
                if (mConnectTask.getStatus() == AsyncTask.Status.PENDING) {
                    mConnectTask.executeOnExecutor(THREAD_POOL_EXECUTOR).get(6000, TimeUnit.MILLISECONDS);
                }
            } catch (Exception e) {
                // Handles a timeout or other failure of get. If the client lacks d.c, a running
                // task is cancelled with interruption, the flag and client are cleared, and a
                // reconnect is scheduled at the next backoff step. A client with d.c set is left
                // as is.
                PushLog.e(TAG_UPNS, "[UPNSService] Connection Error: " + e.getMessage() + "::: mConnectTask.getStatus(): " + mConnectTask.getStatus() + " :::mConnection: " + mConnection);

                if (!(mConnection != null && mConnection.d.c)) {
                    if (mConnectTask.getStatus() == AsyncTask.Status.RUNNING) {
                        mConnectTask.cancel(true);
                        mConnectTask = null;
                    }

                    isConnecting = false;

                    mConnection = null;
                    Logger.e("scheduleReconnt 01");
                    scheduleReconnect(context);
                }
            }
        }
    }

    /**
     * Reconnects after the next backoff step; -1 tells the overload to use that step.
     */
    public void scheduleReconnect(Context context) {
        scheduleReconnect(context, -1);
    }

    /**
     * Advances the stored retry step (CNT1 → CNT2 → CNT3 → CNT1) on every call. With time -1 the
     * Timer waits for the new step: stored CNT1 waits CNT2, CNT2 waits CNT3, and CNT3 waits CNT1.
     * With an explicit time, that delay is used instead, but the step still moves.
     */
    public void scheduleReconnect(Context context, int time) {
        PushLog.d(TAG_UPNS, "[UPNSService] scheduleReconnect...");
        if (mStartTime == 0) {
            mStartTime = System.currentTimeMillis();
        }
        long now = System.currentTimeMillis();
        long elapsed = now - mStartTime;
        PushLog.d(TAG_UPNS, "[UPNSService] (현재시간-시작시간) = 경과시간: (" + now + "-" + mStartTime + ") =" + elapsed + "ms.");
        long interval = PushUtils.getLongFromStorage(KEY_RETRY_INTERVAL, context, PushConstants.RETRY_INTERVAL_CNT1);
        long nextInterval = PushConstants.RETRY_INTERVAL_CNT1;
        if (interval == PushConstants.RETRY_INTERVAL_CNT1) {
            nextInterval = PushConstants.RETRY_INTERVAL_CNT2;
        } else if (interval == PushConstants.RETRY_INTERVAL_CNT2) {
            nextInterval = PushConstants.RETRY_INTERVAL_CNT3;
        }
        PushUtils.setLongToStorage(KEY_RETRY_INTERVAL, nextInterval, context);
        try {
            // Cancels any pending Timer first, so only the latest schedule fires. The task runs on
            // the Timer thread and calls actionReconnect.
            stopTimer();
            TimerTask checkTask = checkConnectionTask(context);

            mTimer = new Timer();
            if (time == -1) {
                interval = nextInterval;
                Logger.d("[UPNSService] scheduleReconnect: " + interval + "ms.");
                mTimer.schedule(checkTask, interval);
            } else {
                Logger.d("[UPNSService] scheduleReconnect: " + time + "ms.");
                mTimer.schedule(checkTask, time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a MqttPubAck for the numeric message id through d.c(msg), only when the client has d.c
     * set. A non-numeric id makes Integer.parseInt throw, which the outer catch prints.
     */
    private void pubAckToServer(final String imsgId) {
        try {
            if (mConnection != null && mConnection.d.c) {
                MqttPubAck msg = new MqttPubAck(Integer.parseInt(imsgId));
                try {
                    mConnection.d.c(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With d.c set, calls f with the client id. Otherwise it falls back to a full connect, which
     * may block for up to 6 s on the caller's thread.
     */
    private void reSubscribe(Context context) {
        try {
            if (mConnection != null && mConnection.d.c) {
                mConnection.f(mMqttClientId, 1);
                Logger.i("subscribe [" + mMqttClientId + "]");
            } else {
                connect(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static teardown: calls b(0), then drops the client. If b throws, the assignment after it is
     * skipped and the reference stays set; the exception is swallowed.
     */
    public static void connectionStop() {
        try {
            if (mConnection != null) {
                mConnection.b(0);
                mConnection = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Cancels the Timer and its pending task. A cancelled java.util.Timer accepts no more tasks,
     * so scheduleReconnect builds a new one each time.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Task fired by the reconnect Timer. It runs on the Timer thread and enters actionReconnect
     * with the server-config check enabled.
     */
    private TimerTask checkConnectionTask(final Context context) {
        return new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(context, ServiceHandleReceiver.class);
                intent.setAction(context.getPackageName() + ".RESTART_PUSHSERVICE");
                intent.putExtra("ACTION", ".RESTART_PUSHSERVICE");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UPNSJobService.this.actionReconnect(context);
            }
        };
    }

    /**
     * Start entry point. A PushConfigInfo passed as the "push_config_info" extra replaces the
     * cached one, and its restart interval, push type and receive-confirm type are stored for
     * later reads.
     */
    public void actionStart(Context context, Intent intent) {
        PushLog.d(TAG_UPNS, TAG_UPNS + " upnsservice actionStart");
        if (null != intent.getSerializableExtra("push_config_info")) {
            PushConfigInfo tempPushConfigInfo = (PushConfigInfo) intent.getSerializableExtra("push_config_info");
            mPushConfigInfo = tempPushConfigInfo;
            if (tempPushConfigInfo != null) {
                PushUtils.setStringToStorage("RESTART_INTERVAL", tempPushConfigInfo.getUpnsRestartInterval(), context);
                PushUtils.setStringToStorage("API_TYPE", tempPushConfigInfo.getPushType(), context);
                PushUtils.setStringToStorage("KEY_RECEIVE_CONFIRM_TYPE", tempPushConfigInfo.getReceiveConfirmType(), context);

                try {
                    // The restart interval is given in seconds, so "300" gives 300000 ms. An
                    // unparseable value falls back to 60000 ms and reloads the config from
                    // PushHandler.
                    PushConstants.KEEP_ALIVE_INTERVAL = Integer.parseInt(tempPushConfigInfo.getUpnsRestartInterval()) * 1000;
                } catch (Exception ignored) {
                    PushConstants.KEEP_ALIVE_INTERVAL = 60000;
                    try {
                        PushHandler.getInstance().initPushConfigInfo(context);
                        mPushConfigInfo = PushHandler.getInstance().getPushConfigInfo(context);
                    } catch (Exception ignored2) {

                    }
                }

            }
        }

        // Without an extra, the config comes from PushHandler, and file logging is turned on if
        // the config asks for it.
        if (mPushConfigInfo == null) {
            PushHandler.getInstance().initPushConfigInfo(context);
            mPushConfigInfo = PushHandler.getInstance().getPushConfigInfo(context);
            if (mPushConfigInfo != null && mPushConfigInfo.getIsFileLog()) {
                PushLog.setUseFileLogging(context, "Y", true);
            }
        }

        // Only non-"GCM" push types go on. With a network, the server config is fetched first and
        // start runs only on RESULT_CODE "200". Without a network, start runs at once and
        // registers the connectivity receiver that retries later.
        if (mPushConfigInfo != null && !mPushConfigInfo.getPushType().equals("GCM")) {
            if (PushUtils.checkNetwork(context)) {
                Logger.i(" [upnsservice actionStart] network true.");
                new UPNSReceiverService() {
                    @Override
                    public void taskCompleted(Map<String, String> resultCode) {
                        try {
                            String result = "";
                            if (resultCode == null) {
                                result = "result is null";
                            } else {
                                PushLog.d(TAG_UPNS, "SERVER CONFIG task Completed! resultCode:: " + resultCode.toString());
                                if (resultCode.isEmpty() || !resultCode.containsKey("RESULT_CODE")) {
                                    result = "result key is null";
                                } else if (resultCode.get("RESULT_CODE").equals("200")) {
                                    start(context);
                                    result = "start";
                                } else {
                                    Logger.i("result code :" + resultCode.get("RESULT_CODE"));
                                    // RESULT_CODE "500" with a stored CUID re-registers the
                                    // service and user through PushManager. Other codes only log
                                    // and do not start.
                                    if (resultCode.get("RESULT_CODE").equals("500")) {
                                        String cUid = PushUtils.getStringFromStorage("CUID", context);
                                        if (!TextUtils.isEmpty(cUid)) {
                                            String cName = PushUtils.getStringFromStorage("CNAME", context);
                                            PushManager.getInstance().registerServiceAndUser(context, cUid, cName);
                                            return;
                                        }
                                    }
                                    return;
                                }
                            }
                            Logger.i(result);
                        } catch (Exception e) {
                        }
                    }
                }.getServerConfig(context);
            } else {
                start(context);
            }
        } else {
            PushLog.e("UPNSService", "[UPNSService] UPNS SERVICE ActionStop.");
        }
    }

    public void actionStop() {
        connectionStop();
    }

    /**
     * Default reconnect, with the one-time server-config fetch enabled.
     */
    public void actionReconnect(final Context context) {
        actionReconnect(context, true);
    }

    /**
     * Acts only with a network, a non-empty changeType and a client with d.c set. For
     * "CHANGED_PSID" or "CHANGED_UPNS_URL", it drops the current client and resets the attempt
     * counter so reconnectIfNecessary builds a new one from the stored values; other types keep
     * the client. reconnectIfNecessary is called in every case and still applies its 10 s
     * throttle.
     */
    public void actionReconnect(final Context context, String changeType, String changeValue) {
        if (PushUtils.checkNetwork(context) && !TextUtils.isEmpty(changeType)) {
            if (mConnection != null && mConnection.d.c) {
                try {
                    if ("CHANGED_PSID".equals(changeType) || "CHANGED_UPNS_URL".equals(changeType)) {
                        mConnection.b(0);
                        mConnection = null;
                        mReconnectCount = 0;
                    }
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
        reconnectIfNecessary(context);
    }

    /**
     * Same teardown as a changed PSID or URL, but without checking network or type, followed by
     * reconnectIfNecessary.
     */
    public void cancelReconnect(final Context context) {
        PushLog.d(TAG_UPNS, "[UPNSService] cancelReconnect...");
        if (mConnection != null && mConnection.d.c) {
            try {
                mConnection.b(0);
                mConnection = null;
                mReconnectCount = 0;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        reconnectIfNecessary(context);
    }

    /**
     * Applies its own 3000 ms throttle and stamps oldSystemCurrentTime after reconnectIfNecessary
     * returns. Example, with a stamp of 0 and calls at 20000 and 25000: the first call passes both
     * throttles and stamps 20000. The second passes this check (5000), but reconnectIfNecessary
     * sees 5000 ≤ 10000 and returns, and the stamp moves to 25000.
     */
    public void actionReconnect(final Context context, boolean isServerConfigCkeck) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - oldSystemCurrentTime <= 3000) {
            Logger.v("not yet time to reconnect.");
            return;
        }

        if (mPushConfigInfo == null) {
            PushHandler.getInstance().initPushConfigInfo(context);
            mPushConfigInfo = PushHandler.getInstance().getPushConfigInfo(context);
            if (mPushConfigInfo != null && mPushConfigInfo.getIsFileLog()) {
                PushLog.setUseFileLogging(context, "Y", true);
            }
        }

        // The server-config fetch runs at most once per process. The static flag is set as soon as
        // the fetch is launched, whatever the result, and the result is only logged as indented
        // JSON.
        if (!mIsGetServerConfig && isServerConfigCkeck) {
            new UPNSReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> resultCode) {
                    try {
                        Logger.i(new JSONObject(resultCode).toString(2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.getServerConfig(context);
            mIsGetServerConfig = true;
        }

        reconnectIfNecessary(context);
        oldSystemCurrentTime = nowTime;
    }

    /**
     * Delegates to pubAckToServer with the message id as given.
     */
    public void actionPubAck(final Context context, final String imsgId) {
        pubAckToServer(imsgId);
    }

    /**
     * Waits a random 1..n ms on the context's main looper, where n is the stored reallocate bound,
     * then calls reallocate. Random.nextInt throws for a bound of zero or less.
     */
    public void actionReallocate(final Context context) {
        Random random = new Random();
        int interval = random.nextInt(PushUtils.getIntFromStorage(KEY_RETRY_REALLOCATE_INTERVAL, context, PushConstants.REALLOCATE_INTERVAL_CNT1)) + 1;
        PushLog.d(TAG_UPNS, "[UPNSService] actionReallocate...interval: " + interval);

        Handler mHandler = new Handler(context.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reallocate(context);
            }
        }, interval);
    }

    /**
     * Needs a network and a stored server URL; otherwise it only logs which one is missing. When
     * getReconnectInfo completes, a client with d.c set is dropped and the counter reset, then
     * reconnectIfNecessary builds the next connection.
     */
    private void reallocate(final Context context) {
        String serverUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context);
        if (PushUtils.checkNetwork(context) && !TextUtils.isEmpty(serverUrl)) {
            new UPNSReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> resultCode) {
                    PushLog.d(TAG_UPNS, TAG_UPNS + " RECONNECT_SERVERINFO task Completed! resultCode:: " + resultCode.toString());

                    if (mConnection != null && mConnection.d.c) {
                        try {
                            mConnection.b(0);
                            mConnection = null;
                            mReconnectCount = 0;
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    }
                    reconnectIfNecessary(context);
                }
            }.getReconnectInfo(context);
        } else {
            Logger.e(TextUtils.isEmpty(serverUrl) ? "UPNS SERVER INFO( Url ) is NULL" : "Network Error: Not connected.");
        }
    }

    /**
     * Last connect task built. It is null before any connect and after the timeout handler cancels
     * a running task.
     */
    public AsyncTask getTask() {
        return this.mConnectTask;
    }

}
