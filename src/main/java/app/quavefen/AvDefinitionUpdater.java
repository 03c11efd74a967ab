/*
 * Checks, downloads, unpacks and installs updates for a native scanning engine and its definition
 * files, reporting each outcome to the main thread through UiHandler message codes that it turns
 * into toasts or logs. Version data lives in two maps: localInfo is loaded from device storage in
 * the constructor and reloaded by the stored-version getters, and remoteInfo is loaded lazily by
 * loadRemoteInfo. isUpToDate and isUpToDateFallback compare the two versions, while
 * ensureRemoteInfo and installAndVerifyEngine read remoteInfo directly, so it must already be
 * loaded and non-null before they run. downloadEngine drives the offline updater separately and
 * gets progress back through downloadingFile. serverUrl, progressHandler and toastMessage are
 * static, so every instance shares them.
 */
package app.quavefen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bitdefender.antimalware.BDOfflineAVException;
import com.bitdefender.antimalware.BDOfflineQUAVEFEN;
import com.bitdefender.antimalware.BDOfflineUpdateException;
import com.bitdefender.antimalware.BDOfflineUpdater;
import com.bitdefender.antimalware.UpdaterProgressInterface;
import com.solrelia.smartmedic.core.SmartMedicJni;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.certs.CertFormatter;
import app.config.AppConfig;
import app.crypto.BigIntMath;
import app.crypto.BigIntPair;
import app.crypto.DecodeException;
import app.alvorix.LicenseChecker;
import app.alvorix.NativeLibraryLoader;
import app.alvorix.UpdateCallback;
import app.alvorix.UpdateException;
import app.scanner.NativeScanner;
import app.quavifen.QuaviFenUtils;
import app.timing.CryptoHelper2;
import app.util.AppLogger;

/**
 * Downloads and installs antivirus engine and definition updates.
 */
public final class AvDefinitionUpdater
        implements UpdateCallback, UpdaterProgressInterface {

    /**
     * Connected to the context in the constructor and later used to store timestamps and the
     * stored version string through storeValue.
     */
    public ASMConnection cacheStore;
    /**
     * Prefix of the offline updater URL, shared by all instances; setServerRegion and setServerUrl
     * change it, and the constructor turns null into an empty string so concatenation never yields
     * the text "null".
     */
    public static String serverUrl;
    /**
     * Receives the percentage messages built in downloadingFile; while it is null, progress is
     * dropped.
     */
    public static Handler progressHandler;
    public Context context;
    /**
     * Source of both maps: loadConfigMap fills localInfo and extractAndLoadConfig fills
     * remoteInfo.
     */
    public CryptoHelper2 storage;
    public NetworkState networkMonitor;
    /**
     * Replaced with a new instance on each downloadEngine call that gets past its early checks.
     */
    public BDOfflineUpdater offlineUpdater;
    /**
     * Bound to the main looper so toasts are shown on the UI thread, whichever thread built this
     * object.
     */
    public UiHandler uiHandler = null;
    /**
     * Stays null until loadRemoteInfo succeeds; an exception during loading leaves it unchanged.
     */
    public Map remoteInfo = null;
    /**
     * Replaced wholesale whenever getStoredVersion or fetchRemoteVersion reloads from storage, so
     * references held by callers can go stale.
     */
    public Map localInfo = null;
    /**
     * Set only at the end of the constructor; downloadEngine returns false while it is false.
     */
    public boolean ready;

    /**
     * Shown for messages 7 and 8, but only when it is longer than five characters.
     */
    public static String toastMessage = "";

    /**
     * Steps run in a fixed order: record the app version code, connect the cache store, sync two
     * AppConfig values with the property file, create storage and the network monitor, load
     * localInfo, then pick a handler. Exceptions in each guarded step are printed and construction
     * continues.
     */
    public AvDefinitionUpdater(Context context) {
        this.context = context;
        try {
            // The version code is stored as a decimal string, because ensureRemoteInfo and
            // installAndVerifyEngine parse it back with Integer.parseInt; for example, a version
            // code of 1042 becomes "1042". On failure the previous static value is kept.
            QuaveFenHelper.appVersion = String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        cacheStore = new ASMConnection();

        try {
            // A failed connect is only printed; cacheStore is still used later for storeValue
            // calls.
            cacheStore.connect(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (serverUrl == null)
            serverUrl = "";

        // Creates the shared property file once per process; later instances reuse it.
        if (PropertyFile.instance == null) {
            PropertyFile.instance = new PropertyFile(context);

        }

        PropertyFile propertyFile = PropertyFile.instance;

        // The two values sync in both directions: a value already in AppConfig wins and is
        // persisted, otherwise a non-empty persisted value is copied back into AppConfig. A
        // missing or empty stored value leaves AppConfig empty.
        if (AppConfig.localHash.length() > 0)
            propertyFile.store(NetworkState.xorDecode(""), AppConfig.localHash);
        else {
            String value = PropertyFile.properties.getProperty(BigIntPair.decodeString(""));
            if (value != null && value.length() > 0) {
                AppConfig.localHash = value;

            }

        }
        // Same two-way sync as the hash above, applied to the engine name that is later used to
        // build engine file paths.
        if (AppConfig.engineName.length() > 0)
            propertyFile.store(
                    NetworkState.xorDecode(""),
                    AppConfig.engineName);
        else {
            String value = PropertyFile.properties.getProperty(BigIntPair.decodeString(""));
            if (value != null && value.length() > 0)
                AppConfig.engineName = value;

        }

        AppConfig.log("", NetworkState.xorDecode("") + AppConfig.localHash);
        AppConfig.log("" , BigIntPair.decodeString("") + AppConfig.engineName);

        storage = new CryptoHelper2();

        networkMonitor = new NetworkState(context);

        ready = true;

        AppConfig.log("", NetworkState.xorDecode(""));
        AppConfig.log("", NetworkState.xorDecode(""));

        try {
            // If loading throws, localInfo stays null, and later get and put calls on it would
            // fail.
            localInfo = storage.loadConfigMap(this.context);

            AppConfig.log("", BigIntPair.decodeString("") + localInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A Handler built without a looper binds to the calling thread's looper, so off the main
        // thread the main looper is passed explicitly.
        uiHandler = (Looper.myLooper() == Looper.getMainLooper())
                ? new UiHandler()
                : new UiHandler(Looper.getMainLooper());

    }

    /**
     * Refreshes both NetworkInfo objects into networkMonitor and returns true when the Wi-Fi
     * connection is up or, failing that, when the mobile connection is up. The monitor fields are
     * assigned as the code shows: mobileEnabled holds the Wi-Fi isConnected result and wifiEnabled
     * holds the mobile one.
     */
    public boolean isNetworkAvailable() {
        boolean hasDebug = AppConfig.debugEnabled;

        if (hasDebug)
            Log.d("", NetworkState.xorDecode(""));

        NetworkState state = networkMonitor;
        state.wifiInfo = state.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        state.mobileInfo = state.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // wifiConnected records availability, and mobileEnabled records whether Wi-Fi is actually
        // connected; only the latter decides the result.
        state.wifiConnected = state.wifiInfo.isAvailable();
        state.mobileEnabled = state.wifiInfo.isConnected();

        // Without a Wi-Fi connection, the decision falls to the mobile network.
        if (!state.mobileEnabled) {
            if (hasDebug)
                Log.d("", androidx.activity.SharedHelpers.append(androidx.activity.SharedHelpers.append(new StringBuilder()
                        .insert(0, CryptoHelper2.decodeXorString("")), state.mobileEnabled, "")
                        .insert(0, BigIntPair.decodeString("")), state.wifiConnected, "")
                        .insert(0, CryptoHelper2.decodeXorString("")).append(false).toString());

            // On a device with no mobile NetworkInfo this block is skipped, so wifiEnabled keeps
            // whatever value an earlier call left. For example, with Wi-Fi down and mobile
            // connected, wifiEnabled becomes true and the method returns true.
            if (state.mobileInfo != null) {
                state.wifiEnabled = state.mobileInfo.isConnected();
                state.mobileConnected = state.mobileInfo.isAvailable();
            }
            if (hasDebug)
                Log.d("", androidx.activity.SharedHelpers.append(new StringBuilder()
                        .insert(0, BigIntPair.decodeString("")), state.mobileConnected, "")
                        .insert(0, CryptoHelper2.decodeXorString("")).append(state.wifiEnabled).toString());

            if (!state.wifiEnabled)
                return false;

        }
        return true;

    }

    /**
     * Gates an update on two checks, then downloads and unpacks the definition archives. If
     * neither the installed engine passes the native scan nor the remote hash matches the local
     * one within the app-version range, it posts a reason code and returns true. Otherwise it
     * downloads a primary archive, or a fallback if that fails, unpacks it, saves the new version
     * and range, then fetches a second archive. Past the gate it returns false whatever happens
     * afterwards. Requires non-null remoteInfo and localInfo.
     */
    public boolean ensureRemoteInfo() {
        AppConfig.log("", BigIntPair.decodeString(""));
        AppConfig.log("", NetworkState.xorDecode("") + QuaveFenHelper.appVersion);

        boolean engineOk = false;
        // -999 means no scan result was obtained: the libraries are not extracted, the engine file
        // is absent, or scanBytes threw before returning.
        int engineResult = -999;

        if (NativeLibraryLoader.sIsExtracted) {
            String enginePath = context.getFilesDir().getAbsolutePath()
                    + ""
                    + AppConfig.engineName
                    + BigIntPair.decodeString("");

            File engineFile = new File(enginePath);

            NativeScanner nativeScanner = NativeScanner
                    .getInstance(context);

            AppConfig.log("", NetworkState.xorDecode("") +
                    engineFile.exists());

            if (engineFile.exists()) {

                try {
                    engineResult = nativeScanner
                            .scanBytes(QuaveFenHelper.readFileText(engineFile));
                    // A non-negative scan result is necessary but not sufficient; the scanner must
                    // also report isClean. If isClean throws, the earlier non-negative assignment
                    // stands.
                    engineOk = engineResult >= 0;

                    AppConfig.log("",
                            BigIntPair.decodeString("") +
                                    engineResult);

                    if (engineResult >= 0) {
                        engineOk = nativeScanner.isClean();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            AppConfig.log("", NetworkState.xorDecode("") + engineOk);

        }

        // Each key read here must be present in remoteInfo: md5 is dereferenced below, and the two
        // range bounds are parsed when the hash matches.
        String version = (String) remoteInfo
                .get(BigIntPair.decodeString(""));

        String md5 = (String) remoteInfo
                .get(NetworkState.xorDecode(""));

        String verLow = (String) remoteInfo
                .get(BigIntPair.decodeString(""));

        String verHigh = (String) remoteInfo
                .get(NetworkState.xorDecode(""));

        boolean hasDebug = AppConfig.debugEnabled;

        if (hasDebug) {

            Log.d("", BigIntPair.decodeString("") + version);

            Log.d("", NetworkState.xorDecode("") + md5);

            Log.d("", BigIntPair.decodeString("") + verLow);

            Log.d("", NetworkState.xorDecode("") + verHigh);
        }

        boolean hashMatch = md5.equals(AppConfig.localHash);

        AppConfig.log("", BigIntPair.decodeString("") + hashMatch);

        boolean outdated = false;

        if (hashMatch) {
            // Both bounds are inclusive. With appVersion 1042, verLow 1000 and verHigh 1040, 1040
            // < 1042 marks the update outdated and cancels the hash match. A non-numeric bound
            // throws NumberFormatException straight to the caller.
            int verInt = Integer.parseInt(QuaveFenHelper.appVersion);

            if (Integer.parseInt(verLow) > verInt
                    || Integer.parseInt(verHigh) < verInt) {

                outdated = true;

                AppConfig.log("", NetworkState.xorDecode(""));
                hashMatch = false;

            }

        }
        AppConfig.log("", BigIntPair.decodeString("") + hashMatch);

        // Passing either check, a clean engine or an in-range hash match, is enough to continue to
        // the download.
        if (!engineOk && !hashMatch) {

            // The scan either did not run or ran cleanly but was not reported clean: message 9
            // when the version range was fine, and 8 when the app version fell outside it.
            if (engineResult == -999 || engineResult >= 0) {
                if (!outdated) {

                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(9);

                    return true;
                }

                if (uiHandler != null)
                    uiHandler.sendEmptyMessage(8);

                return true;

            }

            // Result -308 is reported with the same message 8 as an out-of-range version.
            if (engineResult == -308) {
                if (uiHandler == null) {
                    return true;
                }
                uiHandler.sendEmptyMessage(8);
                return true;

            }

            // Any other negative result is sent as message 14 with the code boxed in obj, which
            // UiHandler casts back to Integer.
            if (uiHandler != null)
                uiHandler.sendMessage(Message.obtain(uiHandler, 14, engineResult));

            return true;

        }

        ReentrantLock dlLock = NativeLibraryLoader.lock;

        // The download result is null when the archive was not obtained; that null selects the
        // fallback path below.
        File downloadedDir = QuaveFenHelper.downloadFile(context, AppConfig.baseDir,
                androidx.activity.SharedHelpers.appendTo("", QuaviFenUtils.newInsertedBuilder(0, version)),
                QuaviFenUtils.newInsertedBuilder(0, version).append(BigIntPair.decodeString("")).toString());

        // Set when the primary archive was found; otherwise the fallback archive is used
        boolean primaryFound;

        // Before the fallback is tried, a leftover entry named after the version is removed;
        // File.delete only succeeds on files and empty directories.
        if (downloadedDir == null) {
            File staleDir = new File(androidx.activity.SharedHelpers.appendTo("",
                    new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").append(version)));

            if (staleDir.exists()) {
                staleDir.delete();
            }

            String fallbackArchive = QuaviFenUtils.newInsertedBuilder(0, version).append(BigIntPair.decodeString("")).toString();

            String fallbackTarget = QuaviFenUtils.newInsertedBuilder(0, version).append(NetworkState.xorDecode("")).toString();

            downloadedDir = QuaveFenHelper.downloadFile(context, AppConfig.baseDir, fallbackArchive, fallbackTarget);
            primaryFound = false;

        } else {
            primaryFound = true;
        }
        // Both archives failed. UiHandler has no case for message 10, so it produces only the
        // handler's log line.
        if (downloadedDir == null) {

            if (uiHandler == null) {
                return true;
            }
            uiHandler.sendEmptyMessage(10);

            return true;
        }

        AppConfig.log("", BigIntPair.decodeString("") + downloadedDir.getAbsolutePath());

        File downloadedFile = new File(downloadedDir.getAbsolutePath());

        boolean unpacked = false;
        try {
            // The archive unpacks next to itself. A missing parent makes getParentFile return
            // null, which throws here and leaves unpacked false.
            String extractTargetDir = downloadedDir.getParentFile()
                    .getAbsolutePath();

            unpacked = AppLogger.unpackArchive(
                    downloadedDir.getAbsolutePath(),
                    extractTargetDir);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The archive is removed whether or not unpacking succeeded.
        downloadedDir.delete();

        // An archive that did not unpack is reported as a failed download, and the version is not saved.
        if (!unpacked) {
            if (uiHandler != null)
                uiHandler.sendEmptyMessage(10);
            return true;
        }

        // Content unpacked from the fallback archive is copied into the location the primary
        // archive would have used.
        if (!primaryFound) {
            String srcPath = androidx.activity.SharedHelpers.appendTo("",
                    new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()));
            String destPath = context.getFilesDir().getAbsolutePath()
                    + BigIntPair.decodeString("");
            NativeLibraryLoader.copyFile(srcPath, destPath);

        }

        try {

            // The new version and range are written to localInfo and saved before getStoredVersion
            // reloads from storage, because the reload replaces localInfo and would otherwise
            // discard these puts.
            localInfo.put(NetworkState.xorDecode(""), version);
            localInfo.put(BigIntPair.decodeString(""), verLow);
            localInfo.put(NetworkState.xorDecode(""), verHigh);
            String remoteVersion = BigIntPair.decodeString("");

            QuaveFenHelper.saveProperties(context, remoteVersion, localInfo);

            getStoredVersion();

            File sdkDownloadDir = null;

            // Records when the definitions were last installed.
            cacheStore.storeValue(
                    context,
                    NetworkState.xorDecode(""),
                    QuaveFenHelper.currentTimestamp());

            String sdkArchive2 = version + BigIntPair.decodeString("");
            String sdkTargetDir = version + NetworkState.xorDecode("");

            ReentrantLock sdkLock = NativeLibraryLoader.lock;
            // After a primary download the same request is made twice in a row, the second only if
            // the first returned null; after a fallback it is made once.
            if (primaryFound) {
                sdkDownloadDir = QuaveFenHelper.downloadFile(context, AppConfig.baseDir, sdkArchive2, sdkTargetDir);
            }
            if (sdkDownloadDir == null) {
                sdkDownloadDir = QuaveFenHelper.downloadFile(context, AppConfig.baseDir, sdkArchive2, sdkTargetDir);
            }
            // A missing second archive is ignored, and the method still reports false.
            if (sdkDownloadDir != null) {

                try {
                    AppLogger.unpackArchive(
                            sdkDownloadDir.getAbsolutePath(),
                            sdkDownloadDir.getParentFile()
                                    .getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();

                }

                sdkDownloadDir.delete();

                // As with the first archive, content from the fallback route is copied into the
                // primary location.
                if (!primaryFound) {
                    String sdkSrcPath = context.getFilesDir().getAbsolutePath() + BigIntPair.decodeString("");
                    String sdkDestPath = context.getFilesDir().getAbsolutePath() + NetworkState.xorDecode("");
                    NativeLibraryLoader.copyFile(sdkSrcPath, sdkDestPath);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        // Reached after any exception in the save and second-download steps too, since those are
        // only printed.
        return false;
    }

    /**
     * Reports true when no newer version should be installed, and false when the remote version is
     * numerically greater. An empty remoteInfo posts 13 when the last response code matches a
     * stored value, and 12 otherwise; a null remoteInfo after loading also posts 12. A missing
     * connection surfaces as UpdateException from getRemoteVersion and is rethrown as a new
     * UpdateException.
     */
    public boolean isUpToDate() throws UpdateException {

        if (AppConfig.debugEnabled)
            Log.d("", BigIntPair.decodeString(""));

        // Loads once; a map loaded earlier is reused and not refreshed here.
        if (remoteInfo == null)
            loadRemoteInfo();
        if (remoteInfo != null) {

            if (remoteInfo.isEmpty() && QuaveFenHelper.responseCode
                    .equals(
                            NetworkState.xorDecode(""))) {

                if (uiHandler != null)
                    uiHandler.sendEmptyMessage(13);

                return true;

            }

            if (remoteInfo.isEmpty()) {
                if (uiHandler != null)
                    uiHandler.sendEmptyMessage(12);
                return true;
            }

            if (AppConfig.debugEnabled) {
                Log.d("", BigIntPair.decodeString("") + localInfo);

                Log.d("", NetworkState.xorDecode("") + remoteInfo);

            }

            try {

                String remoteVersion = getRemoteVersion();

                // Reads the in-memory localInfo without reloading; isUpToDateFallback reloads from
                // storage instead.
                String localVersion = getLocalVersion();

                if (AppConfig.debugEnabled) {

                    Log.d("", BigIntPair.decodeString("") +
                            remoteVersion);

                    Log.d("", NetworkState.xorDecode("") +
                            localVersion);

                }

                // A null remote version throws NullPointerException here, outside the inner catch,
                // so it reaches the caller.
                if (remoteVersion.equals(localVersion)) {

                    if (AppConfig.debugEnabled)
                        Log.d("", BigIntPair.decodeString(""));

                    return true;

                }
                if (AppConfig.debugEnabled)
                    Log.d("", NetworkState.xorDecode(""));

                // A remote version equal to this stored marker is never treated as newer.
                if (remoteVersion.equals(BigIntPair.decodeString("")))
                    return true;

                try {

                    // Characters matching the pattern are stripped so that the remainder parses as
                    // an int. If the results are "215" and "214", then 215 > 214 and the method
                    // returns false. A null local version throws inside this block and is caught,
                    // giving true. Non-numeric remainders throw NumberFormatException to the
                    // caller.
                    String remoteNumeric = remoteVersion.replaceAll(
                            NetworkState.xorDecode(""),
                            "");
                    String localNumeric = localVersion
                            .replaceAll(
                                    BigIntPair.decodeString(""),
                                    "");

                    if (AppConfig.debugEnabled) {

                        Log.d("", NetworkState.xorDecode("") +
                                remoteNumeric);

                        Log.d("", BigIntPair.decodeString("") +
                                localNumeric);

                    }

                    if (Integer.parseInt(remoteNumeric) > Integer
                            .parseInt(localNumeric))
                        return false;

                } catch (NullPointerException e) {
                }
            } catch (UpdateException e) {
                e.printStackTrace();
                throw new UpdateException("");
            }
            return true;

        }

        if (uiHandler != null)
            uiHandler.sendEmptyMessage(12);

        return true;

    }

    /**
     * Follows the same decision rules and message codes as isUpToDate, but reloads the local
     * version from storage through getStoredVersion, which replaces localInfo. It also logs which
     * way the comparison went.
     */
    public boolean isUpToDateFallback() throws UpdateException {

        if (AppConfig.debugEnabled)
            Log.d("", NetworkState.xorDecode(""));

        if (remoteInfo == null)
            loadRemoteInfo();
        if (remoteInfo != null) {
            if (remoteInfo.isEmpty() && QuaveFenHelper.responseCode
                    .equals(
                            BigIntPair.decodeString("")))

            {
                if (uiHandler != null)
                    uiHandler.sendEmptyMessage(13);

                return true;

            }

            if (remoteInfo.isEmpty()) {
                if (uiHandler != null)
                    uiHandler.sendEmptyMessage(12);

                return true;

            }

            try {

                // Requires connectivity through requireRemoteInfo; otherwise an UpdateException is
                // thrown, caught below and replaced.
                String remoteVersion = fetchRemoteVersionFromRemote();

                String localVersion = getStoredVersion();

                if (AppConfig.debugEnabled) {

                    Log.d("", NetworkState.xorDecode("") +
                            remoteVersion);

                    Log.d("", BigIntPair.decodeString("") +
                            localVersion);

                }

                if (remoteVersion.equals(localVersion)) {

                    if (AppConfig.debugEnabled)
                        Log.d("", NetworkState.xorDecode(""));

                    return true;

                }

                if (AppConfig.debugEnabled)
                    Log.d("", BigIntPair.decodeString(""));

                if (remoteVersion.equals(NetworkState.xorDecode("")))
                    return true;

                try {

                    String remoteNumeric = remoteVersion.replaceAll(
                            BigIntPair.decodeString(""),
                            "");

                    String localNumeric = localVersion
                            .replaceAll(
                                    NetworkState.xorDecode(""),
                                    "");

                    if (AppConfig.debugEnabled) {

                        Log.d("", BigIntPair.decodeString("") +
                                remoteNumeric);

                        Log.d("", NetworkState.xorDecode("") +
                                localNumeric);

                    }

                    // The parse is split from the comparison so each result can be logged; equal
                    // or lower remote values fall through to true.
                    int remoteInt = Integer.parseInt(
                            remoteNumeric);
                    int localInt = Integer.parseInt(
                            localNumeric);

                    if (remoteInt > localInt) {

                        AppConfig.log("", BigIntPair.decodeString(""));

                        return false;

                    }
                    AppConfig.log("", NetworkState.xorDecode(""));

                } catch (NullPointerException e) {
                }

            } catch (UpdateException e) {
                e.printStackTrace();

                throw new UpdateException("");

            }

            return true;

        }
        if (uiHandler != null)
            uiHandler.sendEmptyMessage(12);

        return true;

    }

    /**
     * Gates on the same engine-scan and hash-range checks as ensureRemoteInfo, then downloads two
     * archives for the remote version and the device's library series and unpacks them into an
     * extraction directory. It checksums and verifies the extracted files, then loads the new
     * native library. On a successful load it records the new version and range, renames the
     * engine directory, removes the old version's directory and returns false. Every other outcome
     * returns true; when the load fails, the old library is reloaded.
     */
    public boolean installAndVerifyEngine() throws UpdateException {

        AppConfig.log("", BigIntPair.decodeString(""));

        String destDir = context.getFilesDir().getAbsolutePath()
                + "";

        String abi = Build.CPU_ABI;

        // A suffix is added to the extracted engine path only when the ABI string contains the
        // stored marker.
        String altAbiSuffix = abi.contains(NetworkState.xorDecode("")) ? BigIntPair.decodeString("") : "";

        // The series goes into both archive names: the alternate-library setting takes precedence,
        // and only after that are the ABI checks applied in order.
        String series = BigIntMath.unscramble(
                NativeLibraryLoader.usesAltLibrary(context) ? "" : abi.contains(BigIntMath.unscramble("")) ? "" : abi.contains(BigIntMath.unscramble("")) ? "" : "");

        boolean engineOk = false;
        int engineResult = -999;

        if (NativeLibraryLoader.sIsExtracted) {

            String currentPath = context.getFilesDir().getAbsolutePath()
                    + ""
                    + AppConfig.engineName
                    + NetworkState.xorDecode("");

            File currentFile = new File(currentPath);

            NativeScanner nativeScanner = NativeScanner
                    .getInstance(context);

            AppConfig.log("", BigIntPair.decodeString("") +
                    currentFile.exists());

            if (currentFile.exists()) {

                try {

                    engineResult = nativeScanner
                            .scanBytes(QuaveFenHelper.readFileText(currentFile));

                    engineOk = engineResult >= 0;

                    AppConfig.log("", NetworkState.xorDecode("") +
                            engineResult);

                    if (engineResult >= 0)
                        engineOk = nativeScanner.isClean();

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            AppConfig.log("", BigIntPair.decodeString("") + engineOk);

        }

        // Captured before any update so the previous version's directory can be found and deleted
        // after a successful install.
        String storedVersion = (String) localInfo
                .get(NetworkState.xorDecode(""));
        String newVersion = (String) remoteInfo.get(
                BigIntPair.decodeString(""));

        String expectedHash = (String) remoteInfo.get(
                NetworkState.xorDecode(""));

        String minRange = (String) remoteInfo.get(
                BigIntPair.decodeString(""));

        String maxRange = (String) remoteInfo.get(
                NetworkState.xorDecode(""));

        boolean hasDebug = AppConfig.debugEnabled;

        if (hasDebug) {

            Log.d("", BigIntPair.decodeString("") +
                    storedVersion);

            Log.d("", NetworkState.xorDecode("") +
                    newVersion);

            Log.d("", BigIntPair.decodeString("") +
                    expectedHash);

            Log.d("", NetworkState.xorDecode("") +
                    minRange);

            Log.d("", BigIntPair.decodeString("") +
                    maxRange);

            Log.d("", NetworkState.xorDecode("") +
                    QuaveFenHelper.appVersion);

        }

        boolean hashMatch = expectedHash
                .equals(AppConfig.localHash);

        AppConfig.log("", BigIntPair.decodeString("") + hashMatch);

        boolean outdated = false;

        if (hashMatch) {
            int verInt = Integer.parseInt(QuaveFenHelper.appVersion);

            if (Integer.parseInt(minRange) > verInt
                    || Integer.parseInt(maxRange) < verInt) {

                outdated = true;

                AppConfig.log("", NetworkState.xorDecode(""));
                hashMatch = false;

            }

        }
        AppConfig.log("", BigIntPair.decodeString("") + hashMatch);

        // Same gate and message codes as in ensureRemoteInfo: 9 when the version range was fine, 8
        // when the app version was out of range or the scan returned -308, and 14 with the code
        // otherwise.
        if (!engineOk && !hashMatch) {

            if (engineResult == -999
                    || engineResult >= 0) {

                if (!outdated) {

                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(9);

                    return true;

                }

                if (uiHandler != null)
                    uiHandler.sendEmptyMessage(8);

                return true;

            }

            if (engineResult == -308) {
                if (uiHandler != null)
                    uiHandler.sendEmptyMessage(8);
                return true;

            }

            if (uiHandler != null)
                uiHandler.sendMessage(Message.obtain(uiHandler, 14, engineResult));

            return true;

        }

        // Both archives are required; each name is built from the new version, a fixed part and
        // the series.
        File configFile = QuaveFenHelper.downloadFile(context, AppConfig.altBaseDir, QuaviFenUtils.newInsertedBuilder(0, newVersion).append(NetworkState.xorDecode("")).append(series)
                .append(BigIntPair.decodeString("")).toString(), QuaviFenUtils.newInsertedBuilder(0, newVersion).append(NetworkState.xorDecode("")).toString());

        File symbolFile = QuaveFenHelper.downloadFile(
                context, AppConfig.altBaseDir,
                QuaviFenUtils.newInsertedBuilder(0, newVersion).append(BigIntPair.decodeString("")).append(series)
                        .append(NetworkState.xorDecode("")).toString(), QuaviFenUtils.newInsertedBuilder(0, newVersion).append(BigIntPair.decodeString("")).toString());

        // Either archive missing posts 11, which UiHandler only logs, and only when debugging is
        // enabled.
        if (configFile == null || symbolFile == null) {

            if (configFile == null)
                AppConfig.log("", NetworkState.xorDecode("") + newVersion
                        + BigIntPair.decodeString("") + series + NetworkState.xorDecode(""));

            if (symbolFile == null)
                AppConfig.log("", BigIntPair.decodeString("") + newVersion
                        + NetworkState.xorDecode("") + series + BigIntPair.decodeString(""));

            if (uiHandler != null)
                uiHandler.sendEmptyMessage(11);

            return true;

        }
        AppConfig.log("", NetworkState.xorDecode("") +
                configFile.getAbsolutePath());

        AppConfig.log("", BigIntPair.decodeString("") +
                symbolFile.getAbsolutePath());

        String tempExtractBase = androidx.activity.SharedHelpers.appendTo("",
                new StringBuilder().insert(0, destDir));

        File extractDir = new File(tempExtractBase);

        // File.mkdir creates just the last path level, so the files directory above it must
        // already exist.
        if (!extractDir.exists())
            extractDir.mkdir();

        File destinationDir = new File(tempExtractBase
                + File.separator
                + newVersion
                + BigIntPair.decodeString(""));

        File altDestinationDir = new File(androidx.activity.SharedHelpers.appendTo("",
                new StringBuilder().insert(0, tempExtractBase)
                        .append(File.separator)
                        .append(newVersion)));

        // The renameTo results are not checked; unpacking below works from the new names.
        configFile.renameTo(destinationDir);
        symbolFile.renameTo(altDestinationDir);

        try {

            AppLogger.unpackArchive(
                    destinationDir.getAbsolutePath(),
                    destinationDir.getParentFile()
                            .getAbsolutePath());

            AppLogger.unpackArchive(
                    altDestinationDir.getAbsolutePath(),
                    altDestinationDir.getParentFile()
                            .getAbsolutePath());

            configFile.delete();
            symbolFile.delete();

        } catch (Exception e) {

            // Any unpack failure removes the downloaded files and returns true before the
            // temporary extraction directory is deleted.
            e.printStackTrace();

            configFile.delete();
            symbolFile.delete();
            return true;

        }

        // Both engine directory names combine fixed parts with the ABI suffix chosen above.
        File newEngineDir = new File(
                tempExtractBase
                        + File.separator
                        + BigIntPair.decodeString("")
                        + altAbiSuffix + NetworkState.xorDecode(""));

        File altEngineDir = new File(
                tempExtractBase
                        + File.separator
                        + BigIntPair.decodeString("")
                        + altAbiSuffix + NetworkState.xorDecode(""));

        String newLibPath = newEngineDir.getAbsolutePath();

        String altLibPath = altEngineDir.getAbsolutePath();

        Context ctx = context;

        String baseDir = ctx.getFilesDir().getAbsolutePath()
                + "";

        // The checker is built over the new library path; its files array, read after init,
        // supplies the files that are checked one by one.
        LicenseChecker checker = new LicenseChecker(new String[]{newLibPath});

        // The checksum of a file under the app's files directory must equal a stored value;
        // equalsIgnoreCase makes hex letter case irrelevant. On a mismatch, verification stays
        // false and the computed checksum of a second path is only logged.
        String computedSignature = checker.calculateChecksum(
                QuaviFenUtils.newInsertedBuilder(0, baseDir).append(CertFormatter.label("")).toString());
        boolean verified = false;

        if (computedSignature.equalsIgnoreCase(
                DecodeException.unscramble(""))) {
            AppConfig.log("", CertFormatter.label(""));

            checker.init();
            AppConfig.log("", DecodeException.unscramble(""));

            // Every listed file has to pass, and the list must not be empty
            verified = checker.files != null && checker.files.length > 0;

            for (int i = 0; verified && i < checker.files.length; i++) {

                AppConfig.log("", CertFormatter.label("") + checker.files[i]);

                byte[] fileContents = checker
                        .readFile(checker.files[i]);

                AppConfig.log("", DecodeException.unscramble("") + fileContents);

                if (fileContents == null) {
                    verified = false;
                    break;
                }

                // verify gets each file's path, a digest of its bytes from computeDigest and the
                // context; any non-zero result fails the whole set.
                int verifyResult = checker
                        .verify(
                                checker.files[i],
                                AppLogger.computeDigest(
                                        fileContents),
                                ctx);

                if (verifyResult != 0) {

                    AppConfig.log("",
                            CertFormatter.label("") + fileContents);

                    AppConfig.log("", DecodeException.unscramble("") +
                            i +
                            CertFormatter.label("") +
                            checker.files[i]);

                    verified = false;
                    break;

                }
                AppConfig.log("", DecodeException.unscramble("") +
                        fileContents);

                AppConfig.log("", CertFormatter.label("") +
                        i +
                        DecodeException.unscramble("") +
                        checker.files[i]);

            }

        } else
            AppConfig.log("", CertFormatter.label("") +
                    checker.calculateChecksum(
                            QuaviFenUtils.newInsertedBuilder(0, baseDir).append(DecodeException.unscramble("")).toString()));

        AppConfig.log("", BigIntPair.decodeString("") + verified);

        // The new library is loaded only when every listed file has passed.
        if (verified) {

            boolean sdkReady = SmartMedicJni.loadLibrary(newLibPath);

            AppConfig.log("", NetworkState.xorDecode("") + sdkReady);

            if (sdkReady) {

                try {

                    File installedDir;

                    // The install time is recorded before the version metadata, so it is stored
                    // even if a later step throws.
                    cacheStore.storeValue(
                            context,
                            BigIntPair.decodeString(""),
                            QuaveFenHelper.currentTimestamp());

                    AppConfig.log("", NetworkState
                            .xorDecode("") + getStoredVersion());

                    File renamedEngine = new File(destDir
                            + BigIntPair.decodeString("")
                            + newVersion
                            + NetworkState.xorDecode(""));

                    AppConfig.log("", BigIntPair.decodeString(""));

                    AppConfig.log("", NetworkState.xorDecode("") +
                            newEngineDir.getAbsolutePath());

                    AppConfig.log("", BigIntPair.decodeString("") +
                            renamedEngine.getAbsolutePath());

                    // The extracted engine directory is moved to a name that includes the new
                    // version, which is the name later loads expect for that version.
                    newEngineDir.renameTo(renamedEngine);

                    localInfo
                            .put(NetworkState.xorDecode(""), newVersion);
                    localInfo.put(
                            BigIntPair.decodeString(""),
                            minRange);

                    localInfo.put(
                            NetworkState.xorDecode(""),
                            maxRange);

                    String privatePrefs = BigIntPair.decodeString("");
                    QuaveFenHelper.saveProperties(
                            context, privatePrefs,
                            localInfo);

                    // getStoredVersion reloads localInfo from storage, so the cached value
                    // reflects what was just saved.
                    String metadata = getStoredVersion();
                    cacheStore.storeValue(
                            context,
                            NetworkState.xorDecode(""),
                            metadata);

                    AppConfig.log("", BigIntPair.decodeString("") +
                            renamedEngine.getAbsolutePath());

                    String publicPrefs = NetworkState
                            .xorDecode("") + storedVersion;

                    AppConfig.log("", publicPrefs);

                    AppConfig.log("", BigIntPair.decodeString("") +
                            newVersion);

                    // The previous version's directory is built from storedVersion, captured
                    // before the update; File.delete leaves it in place if it is not empty.
                    String deletionTarget = destDir
                            + NetworkState.xorDecode("")
                            + storedVersion
                            + BigIntPair.decodeString("");

                    installedDir = new File(deletionTarget);

                    if (installedDir.exists())
                        installedDir.delete();

                    QuaveFenHelper.deleteFolder(tempExtractBase);

                } catch (Exception e) {
                    e.printStackTrace();

                }

                // False signals that the new engine loaded, even if a bookkeeping step above threw
                // and was only printed.
                return false;

            }
            // The new library did not load, so the library from the previously installed version's
            // directory is loaded again.
            String oldDir = destDir
                    + BigIntPair.decodeString("")
                    + storedVersion
                    + NetworkState.xorDecode("");

            SmartMedicJni.loadLibrary(oldDir);

        }
        QuaveFenHelper.deleteFolder(tempExtractBase);

        return true;

    }

    /**
     * Refreshes the engine file, but only when the native libraries are extracted. The current
     * file is first renamed to a backup name and then downloaded again from baseUrl. If the
     * download fails, the backup is renamed back; if it succeeds, the backup is deleted.
     */
    public void cleanupTempFiles() {

        AppConfig.log("", NetworkState.xorDecode(""));

        Context ctx = context;

        if (!NativeLibraryLoader.sIsExtracted) {
            AppConfig.log(BigIntMath.unscramble(""),
                    BigIntPair.decodeString(""));

        } else {
            AppConfig.log(BigIntMath.unscramble(""),
                    BigIntPair.decodeString("") +
                            AppConfig.baseUrl +
                            AppConfig.engineName +
                            BigIntMath.unscramble(""));

            try {
                String targetPath = ctx.getFilesDir().getAbsolutePath()
                        + ""
                        + AppConfig.engineName
                        + BigIntPair.decodeString("");
                String targetPath2 = ctx.getFilesDir().getAbsolutePath()
                        + ""
                        + AppConfig.engineName
                        + BigIntMath.unscramble("");
                File targetFile = new File(targetPath);
                File targetFile2 = new File(targetPath2);

                // An old backup is removed first so the rename below has a free target.
                if (targetFile2.exists()) {
                    AppConfig.log(BigIntPair.decodeString(""),
                            BigIntMath.unscramble(""));

                    targetFile2.delete();
                }
                if (targetFile.exists()) {
                    AppConfig.log(BigIntPair.decodeString(""),
                            BigIntMath.unscramble(""));

                    targetFile.renameTo(targetFile2);
                }

                File downloadedFile = QuaveFenHelper
                        .downloadFile(
                                ctx,
                                AppConfig.baseUrl,
                                AppConfig.engineName
                                        + BigIntPair.decodeString(""),
                                AppConfig.engineName
                                        + BigIntMath.unscramble(""));

                // A failed download removes any partial file and restores the backup, leaving the
                // previous engine in place.
                if (downloadedFile == null || !downloadedFile.exists()) {
                    if (targetFile.exists())
                        targetFile.delete();
                    if (targetFile2.exists()) {
                        targetFile2.renameTo(targetFile);
                    }
                    AppConfig.log(BigIntMath.unscramble(""),
                            BigIntPair.decodeString("") +
                                    AppConfig.baseUrl +
                                    AppConfig.engineName +
                                    BigIntMath.unscramble(""));

                } else {
                    AppConfig.log(BigIntPair.decodeString(""),
                            BigIntMath.unscramble("") +
                                    AppConfig.baseUrl +
                                    AppConfig.engineName +
                                    BigIntPair.decodeString(""));

                    if (targetFile2.exists())
                        targetFile2.delete();

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * Downloads definitions with the offline updater into the files directory and initialises the
     * SDK to record the engine version and update time. It returns false without working when the
     * instance is not ready or a persisted marker file holds a matching value. It first tries to
     * fetch a remote properties file and store its version and md5, then runs the updater; true
     * means the SDK initialised and the metadata was saved.
     */
    public boolean downloadEngine() {

        if (!ready)
            return false;

        FileInputStream inStream = null;

        BufferedInputStream buffInStream = null;

        ObjectInputStream objInStream = null;
        try {
            String storePath = context.getFilesDir().getAbsolutePath() + "";
            new File(storePath).mkdirs();
            String valueFile = storePath
                    + NetworkState.xorDecode("");

            File f = new File(valueFile);

            // The file holds a single serialized object; when its string form equals the stored
            // marker, the method returns false before any network work.
            if (f.exists()) {

                inStream = new FileInputStream(valueFile);

                buffInStream = new BufferedInputStream(inStream);

                objInStream = new ObjectInputStream(buffInStream);

                String storedValue = objInStream.readObject().toString();

                if (BigIntPair.decodeString("")
                        .equals(storedValue)) {

                    try {

                        inStream.close();

                        buffInStream.close();

                        objInStream.close();

                    } catch (Exception e) {

                        e.getMessage();

                    }

                    return false;

                }

            }
        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            try {

                if (inStream != null)

                    inStream.close();

                if (buffInStream != null)

                    buffInStream.close();

                if (objInStream != null)

                    objInStream.close();

            } catch (Exception e) {

                e.getMessage();

            }
        }

        // The updater's install path and the properties path below are both derived from the
        // application files directory.
        String env = androidx.activity.SharedHelpers.appendTo("",
                new StringBuilder().insert(0, this.context
                        .getApplicationContext().getFilesDir().getPath()));
        String cacheDir = this.context
                .getApplicationContext().getCacheDir()
                .getAbsolutePath();

        String storePath = QuaviFenUtils.newInsertedBuilder(0, env).append(BigIntPair.decodeString("")).toString();

        // The remote properties are fetched unless baseUrl contains the marker and the
        // reachability check fails; any failure while fetching is printed, and the update
        // continues.
        if (!AppConfig.baseUrl.contains(BigIntMath.unscramble("")) ||
                QuaveFenHelper.isHostReachable(BigIntMath.unscramble(""))) {

            String remoteIniUrl = QuaviFenUtils.newInsertedBuilder(0, AppConfig.baseUrl).append(BigIntMath.unscramble("")).toString();

            Properties remoteProps = new Properties();

            BufferedInputStream bis = null;
            try {

                URL url = new URL(
                        remoteIniUrl);

                HttpURLConnection httpConn = (HttpURLConnection) url
                        .openConnection();

                httpConn.setRequestMethod(BigIntMath.unscramble(""));

                httpConn.setDoOutput(true);

                httpConn.setDoInput(true);

                // Only the connect timeout is set, so reading the response can block for as long
                // as the platform default allows.
                httpConn.setConnectTimeout(3000);

                // HTTPS URLs containing the marker get their own SSLContext; when the first
                // protocol name is unavailable, the second is used. Passing null to init keeps the
                // platform's default key managers, trust managers and random source.
                if ((httpConn instanceof HttpsURLConnection) &&
                        remoteIniUrl.contains(BigIntMath.unscramble(""))) {
                    String novaProtocol = BigIntMath.unscramble("");
                    SSLContext sslContext;

                    try {
                        sslContext = SSLContext.getInstance(novaProtocol);

                    } catch (Exception nsae) {
                        sslContext = SSLContext.getInstance(BigIntMath.unscramble(""));

                    }

                    sslContext.init(null, null,
                            null);

                    ((HttpsURLConnection) httpConn)
                            .setSSLSocketFactory(sslContext
                                    .getSocketFactory());

                }

                bis = new BufferedInputStream(httpConn
                        .getInputStream());

                remoteProps.load(bis);

                String remoteVersion = remoteProps.getProperty(
                        BigIntMath.unscramble(""));

                AppConfig.log(BigIntMath.unscramble(""), BigIntMath.unscramble("") + remoteVersion);

                String remoteMd5 = remoteProps.getProperty(
                        BigIntMath.unscramble(""));

                AppConfig.log(BigIntMath.unscramble(""), BigIntMath.unscramble("") + remoteMd5);

                // Missing properties are stored as empty strings, so writeProperties never
                // receives null.
                if (remoteVersion == null) {
                    remoteVersion = "";
                }

                if (remoteMd5 == null) {
                    remoteMd5 = "";
                }
                AppConfig.log(BigIntMath.unscramble(""), BigIntMath.unscramble("") + remoteVersion);

                AppConfig.log(BigIntMath.unscramble(""), BigIntMath.unscramble("") + remoteMd5);

                QuaveFenHelper.writeProperties(
                        storePath,
                        remoteVersion,
                        remoteMd5);

                bis.close();

            } catch (Exception e) {
                e.printStackTrace();

            } finally {

                if (bis != null) {
                    try {

                        bis.close();
                    } catch (IOException e) {

                        if (AppConfig.debugEnabled)
                            e.printStackTrace();

                    }

                }

            }
        }

        boolean downloadSuccessful = false;

        String engineArchName;

        String cpuModel = Build.CPU_ABI;

        // The architecture-specific part of the updater URL depends only on whether the ABI string
        // contains the marker.
        if (cpuModel.contains(NetworkState.xorDecode("")))
            engineArchName = BigIntPair.decodeString("");
        else
            engineArchName = NetworkState.xorDecode("");

        AppConfig.log(null, BigIntPair.decodeString("") +
                serverUrl + engineArchName);

        offlineUpdater = new BDOfflineUpdater();

        offlineUpdater.setPath(env);

        // Progress callbacks arrive in downloadingFile, which forwards percentages to
        // progressHandler.
        offlineUpdater.setProgressListener(this);

        try {

            offlineUpdater
                    .setURL(serverUrl
                            + engineArchName, null);

        } catch (BDOfflineUpdateException e) {
            e.printStackTrace();

            return false;
        }

        // Downloads are staged in the app cache directory and installed into env.
        offlineUpdater.setTempPath(cacheDir);

        try {

            offlineUpdater.execute();

        } catch (BDOfflineUpdateException e) {
            e.printStackTrace();

            return false;

        } catch (OutOfMemoryError e) {

            FileOutputStream outStream = null;
            BufferedOutputStream buffOutStream = null;
            ObjectOutputStream objOutStream = null;

            try {
                String filesPath = this.context.getFilesDir().getAbsolutePath() + "";
                new File(filesPath).mkdirs();
                String persistFile = filesPath
                        + NetworkState.xorDecode("");

                File valuePersistFile = new File(persistFile);

                if (!valuePersistFile.exists()) {

                    valuePersistFile.createNewFile();

                }
                outStream = new FileOutputStream(persistFile);

                buffOutStream = new BufferedOutputStream(
                        outStream);

                objOutStream = new ObjectOutputStream(
                        buffOutStream);

                objOutStream.writeObject(BigIntPair.decodeString(""));

                objOutStream.flush();

            } catch (IOException ioe) {
            } finally {
                try {
                    if (objOutStream != null)
                        objOutStream.close();

                    if (buffOutStream != null)
                        buffOutStream.close();

                    if (outStream != null)
                        outStream.close();

                } catch (IOException ioe) {
                    ioe.printStackTrace();

                }
            }
            return false;
        }

        try {

            // The SDK is initialised on the freshly installed files, queried for its engine
            // version and update time, and destroyed before localInfo is saved.
            QuaveFenHelper.initSdk(this.context, env, cacheDir);

            localInfo.put(
                    NetworkState.xorDecode(""),
                    BDOfflineQUAVEFEN.getEngineVersion());

            SimpleDateFormat formatter = new SimpleDateFormat(BigIntPair.decodeString(""));

            String engineTimeStr = formatter.format(
                    BDOfflineQUAVEFEN.getEngineUpdateTimeGMT());

            localInfo.put(
                    NetworkState.xorDecode(""),
                    engineTimeStr);

            if (AppConfig.debugEnabled) {

                Log.d("", BigIntPair.decodeString("") +
                        localInfo.get(NetworkState.xorDecode("")));

                Log.d("", BigIntPair.decodeString("") + engineTimeStr);

            }

            BDOfflineQUAVEFEN.destroy();

            String props = NetworkState.xorDecode("");

            QuaveFenHelper.saveProperties(this.context, props, localInfo);

            downloadSuccessful = true;

        } catch (BDOfflineAVException e) {
            e.printStackTrace();

        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        return downloadSuccessful;
    }

    /**
     * Returns a value from the in-memory localInfo without reloading it, so it reflects the last
     * load or any put since then.
     */
    public String getLocalVersion() {

        AppConfig.log("", BigIntPair.decodeString(""));

        AppConfig.log("", NetworkState.xorDecode("") + (String) localInfo
                .get(BigIntPair.decodeString("")));

        return (String) localInfo
                .get(NetworkState.xorDecode(""));

    }

    /**
     * Loads remoteInfo from storage; a null result or an exception leaves it as it was.
     */
    public void loadRemoteInfo() {
        AppConfig.log("", NetworkState.xorDecode(""));
        try {
            remoteInfo = storage.extractAndLoadConfig(context);
            if (remoteInfo != null) {
                AppConfig.log("", BigIntPair.decodeString("") + remoteInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts updater progress into a percentage. The multiplication is done in long, because
     * 30,000,000 * 100 would overflow int; for example, 512 of 2048 bytes gives 25. A totalBytes
     * of 0 throws ArithmeticException. The percentage travels in a Bundle set as obj, with what
     * left at 0.
     */
    @Override
    public void downloadingFile(String fileName, int downloadedBytes, int totalBytes) {

        int progress = (int) (downloadedBytes * 100L / totalBytes);

        Message progressMsg = new Message();

        Bundle progressBundle = new Bundle();

        progressBundle.putInt(NetworkState.xorDecode(""), progress);

        progressMsg.obj = progressBundle;

        Handler handler = progressHandler;
        if (handler != null) {
            handler.sendMessage(progressMsg);

        }
    }

    /**
     * Regions 1, 2 and 3 select a stored URL; any other value keeps the current serverUrl.
     */
    public void setServerRegion(int region) {
        switch (region) {
            case 1:
                serverUrl = "";
                break;
            case 2:
                serverUrl = "";
                break;
            case 3:
                serverUrl = "";
                break;
            default:
        }
        AppConfig.log(null, BigIntPair.decodeString("") +
                serverUrl);

    }

    public void setServerUrl(String url) {

        serverUrl = url;

        AppConfig.log(null, NetworkState.xorDecode("") +
                serverUrl);

    }

    /**
     * Reloads localInfo from storage and returns a value from it; despite the name it reads no
     * remote data, and its body matches getStoredVersion.
     */
    public String fetchRemoteVersion() {

        AppConfig.log("", BigIntPair.decodeString(""));

        localInfo = storage.loadConfigMap(context);

        AppConfig.log("", NetworkState.xorDecode("") +
                localInfo.get(BigIntPair.decodeString("")));

        return (String) localInfo
                .get(NetworkState.xorDecode(""));

    }

    /**
     * Ensures basePath ends with the expected suffix, then derives the three global AppConfig
     * locations from it. For example, the engine refresh uses baseUrl, and the archive downloads
     * use baseDir and altBaseDir.
     */
    public void setBasePath(String basePath) {
        if (!basePath.endsWith("")) {
            basePath = QuaviFenUtils.insertThenAppend(0, basePath, "");
        }

        AppConfig.baseUrl = QuaviFenUtils.newInsertedBuilder(0, basePath).append(BigIntPair.decodeString("")).toString();
        AppConfig.baseDir = androidx.activity.SharedHelpers.appendTo("", QuaviFenUtils.newInsertedBuilder(0, basePath));
        AppConfig.altBaseDir = QuaviFenUtils.newInsertedBuilder(0, basePath).append(BigIntPair.decodeString("")).toString();

    }

    /**
     * Requires connectivity, loads remoteInfo if it is still null, and returns one value from it.
     */
    public String fetchRemoteVersionFromRemote() throws UpdateException {

        AppConfig.log("", BigIntPair.decodeString(""));

        requireRemoteInfo();

        AppConfig.log("", NetworkState.xorDecode("") +
                (String) remoteInfo.get(BigIntPair.decodeString("")));

        return (String) remoteInfo
                .get(NetworkState.xorDecode(""));

    }

    /**
     * Throws UpdateException when the monitor reports no connection; otherwise loads remoteInfo
     * only if it is null, never refreshing an existing map.
     */
    public void requireRemoteInfo() throws UpdateException {

        AppConfig.log("", BigIntPair.decodeString(""));

        if (!networkMonitor.refreshConnectivity()) {
            throw new UpdateException(NetworkState.xorDecode(""));
        }

        if (remoteInfo == null)
            loadRemoteInfo();

    }

    /**
     * Replaces localInfo with a fresh load from storage before reading, so puts not yet saved are
     * lost.
     */
    public String getStoredVersion() {

        AppConfig.log("", BigIntPair.decodeString(""));

        localInfo = storage.loadConfigMap(context);

        AppConfig.log("", NetworkState.xorDecode("") +
                (String) localInfo.get(BigIntPair.decodeString("")));

        return (String) localInfo
                .get(NetworkState.xorDecode(""));

    }

    public boolean isNetworkReady() {

        if (AppConfig.debugEnabled) {

            Log.d("", BigIntPair.decodeString(""));

        }
        NetworkState conn = networkMonitor;
        return conn.refreshConnectivity();

    }

    /**
     * Has the same behaviour as fetchRemoteVersionFromRemote: it needs connectivity, loads lazily,
     * and reads from remoteInfo.
     */
    public String getRemoteVersion() throws UpdateException {

        AppConfig.log("", BigIntPair.decodeString(""));

        requireRemoteInfo();

        AppConfig.log("", NetworkState.xorDecode("") +
                (String) remoteInfo.get(BigIntPair.decodeString("")));

        return (String) remoteInfo
                .get(NetworkState.xorDecode(""));

    }

    /**
     * Turns the update message codes into feedback on the thread of its looper. Codes 7 and 8 show
     * toastMessage or a default text, 9 and 13 show fixed toasts, 14 shows the error code carried
     * in obj, and 11 and 12 log an error only when debugging is enabled. Any other code, including
     * 10, produces only the log line.
     */
    public final class UiHandler extends Handler {

        public UiHandler() {
        }

        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            AppConfig.log("",
                    NetworkState.xorDecode(""));

            switch (message.what) {
                case 7:
                case 8: {

                    // Messages of five characters or fewer are replaced by the default text; for
                    // example, a five-letter message is not shown.
                    String text = toastMessage.length() <= 5
                            ? BigIntPair.decodeString("")
                            : toastMessage;

                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    break;
                }

                case 9:
                    Toast.makeText(
                            context,
                            NetworkState.xorDecode(""),
                            Toast.LENGTH_SHORT).show();

                    return;

                case 11:
                case 12:

                    if (AppConfig.debugEnabled) {
                        Log.e("", BigIntPair.decodeString(""));
                        return;
                    }

                    break;

                case 13:
                    Toast.makeText(context, NetworkState.xorDecode(""), Toast.LENGTH_SHORT).show();

                    return;

                case 14: {
                    // obj must be an Integer; both senders of code 14 box the scan result with
                    // Message.obtain.
                    int errorCode = (Integer) message.obj;
                    Toast.makeText(
                            context,
                            BigIntPair.decodeString("") +
                                    errorCode +
                                    NetworkState.xorDecode(""),
                            Toast.LENGTH_SHORT).show();

                    break;
                }

                default:
                    break;

            }

        }

    }

}
