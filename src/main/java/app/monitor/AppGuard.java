/*
 * Loads three name lists from configuration and checks running services and tasks against them,
 * reporting results as Handler messages. The constructor fills appBlacklist from the private file
 * MCS_config and the other two lists from the config.json asset. start runs checkRunningApps and,
 * only when that finds nothing, the two service checks; each check can post its own message
 * carrying a map of matches to app labels from getAppName. writeLog and sendMessage are static
 * helpers that the other monitor classes in this package also call.
 */
package app.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppGuard {
    /**
     * Service class names or top-activity package names that checkRunningApps treats as matches;
     * empty when MCS_config is missing.
     */
    public ArrayList<String> appBlacklist = null;
    /**
     * Filled from determined_blacklist_service and scanned by checkEmulatorServices.
     */
    public ArrayList<String> serviceBlacklist = null;
    /**
     * Filled from determined_blacklist_emulator and scanned by checkBlacklistServices.
     */
    public ArrayList<String> emulatorBlacklist = null;
    public Context context = null;
    public Handler handler = null;
    public boolean started = false;
    /**
     * Result code chosen by start; after a run with no app match it holds only the outcome of
     * checkBlacklistServices.
     */
    public int status = 1041;
    /**
     * Matches from the latest checkRunningApps, keyed by service class name or package name.
     */
    public HashMap<String, String> detected = null;

    public AppGuard(Context context2) {
        this.context = context2;
        this.appBlacklist = new ArrayList<>();
        this.serviceBlacklist = new ArrayList<>();
        this.emulatorBlacklist = new ArrayList<>();

        try {
            // The buffer is sized from available() and filled by one read, then decoded with the
            // platform default charset.
            FileInputStream fis = this.context.openFileInput("MCS_config");
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer); fis.close();
            String jsonString = new String(buffer);
            JSONObject json = new JSONObject(jsonString);
            JSONArray appNames = json.getJSONArray("app_blacklist");
            for (int i = 0; i < appNames.length(); i++) {
                this.appBlacklist.add(appNames.getString(i));
                appNames.getString(i);
            }
        } catch (FileNotFoundException e) {
            // Any failure here is logged and leaves appBlacklist with only the entries added
            // before it, so a missing file means no app matches.
            e.getMessage();
            writeLog(this.context.getPackageName(),  "MonitorScreenCaptureApp:setAppBlackListFromAsset FileNotFoundException: " + e.getMessage());
        } catch (JSONException e) {
            e.getMessage();
            writeLog(this.context.getPackageName(),  "MonitorScreenCaptureApp:setAppBlackListFromAsset IOException: " + e.getMessage());
        } catch (IOException e) {
            e.getMessage();
            writeLog(this.context.getPackageName(), "MonitorScreenCaptureApp:setAppBlackListFromAsset IOException: " + e.getMessage());
        }

        JSONObject serviceJson = null;
        try {
            // If the asset cannot be opened or parsed, serviceJson stays null and serviceBlacklist
            // stays empty.
            AssetManager.AssetInputStream in = (AssetManager.AssetInputStream) this.context.getResources().getAssets().open("config.json");
            byte[] buffer = new byte[in.available()];
            in.read(buffer); in.close();
            String jsonString = new String(buffer);
            serviceJson = new JSONObject(jsonString);
        } catch (IOException e) {
            e.getMessage();
            writeLog(this.context.getPackageName(), "SAFER:init IOException: " + e.getMessage());
        } catch (JSONException e) {
            e.getMessage();
            writeLog(this.context.getPackageName(), "SAFER:init JSONException: " + e.getMessage());
        }
        if (serviceJson != null) {
            try {
                // A missing key or a non-string entry jumps to the catch below; entries added
                // before that stay in the list.
                JSONArray jSONArray = serviceJson.getJSONArray("determined_blacklist_service");
                int length = jSONArray.length();
                if(length > 0) {
                    for(int i=0; i<length; i++) {
                        jSONArray.getString(i);
                        this.serviceBlacklist.add(jSONArray.getString(i));
                    }
                }

            } catch (Exception e) {
                // a missing key leaves the list empty
            }
        }

        JSONObject emulatorJson = null;
        try {
            // The same asset is read and parsed a second time for the emulator list, with the same
            // failure handling.
            AssetManager.AssetInputStream in = (AssetManager.AssetInputStream) this.context.getResources().getAssets().open("config.json");
            byte[] buffer = new byte[in.available()];
            in.read(buffer); in.close();
            String jsonString = new String(buffer);
            emulatorJson = new JSONObject(jsonString);
        } catch (IOException e) {
            e.getMessage();
            writeLog(this.context.getPackageName(), "SAFER:init IOException: " + e.getMessage());
        } catch (JSONException e) {
            e.getMessage();
            writeLog(this.context.getPackageName(), "SAFER:init JSONException: " + e.getMessage());
        }
        if (emulatorJson != null) {
            try {
                JSONArray jSONArray = emulatorJson.getJSONArray("determined_blacklist_emulator");
                int length = jSONArray.length();
                if(length > 0) {
                    for(int i=0; i<length; i++) {
                        jSONArray.getString(i);
                        this.emulatorBlacklist.add(jSONArray.getString(i));
                    }
                }

            } catch (Exception e) {
                // a missing key leaves the list empty
            }
        }

    }
    /**
     * Appends one line, the time of day plus str2, to a per-day file under mcs/<str>/ on external
     * storage. Nothing is written unless the storage state is mounted.
     */
    public static void writeLog(String str, String str2) {
        if (!Environment.getExternalStorageState().equals("mounted")) {
            Log.d("writeLog", "sdcard is not available");
            return;
        }

        String str3 = ((String) DateFormat.format("kk:mm:ss", Calendar.getInstance())) + " " + str2;
        String stringBuilder = Environment.getExternalStorageDirectory().getPath() +
                "/mcs/" + str + "/";
        boolean existsDir = true;
        File directory = new File(stringBuilder);
        if (!directory.exists()) {

            // If the directory cannot be created the message is dropped; a new directory has no
            // files, so cleanup is skipped.
            if (!directory.mkdirs()) { existsDir = false; }
        } else {
            // remove log files older than one day
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    // 86400000 ms is 24 hours: a file last modified 25 hours ago is deleted, one
                    // modified 23 hours ago is kept.
                    if ((file.lastModified() + 86400000) < System.currentTimeMillis()) {
                        file.delete();
                    }
                }
            }
        }

        if (existsDir) {
            String str5 = ((String) DateFormat.format("yyyyMMdd", Calendar.getInstance())) +
                    "_error.log";
            File file2 = new File(stringBuilder + str5);
            try {
                // Append mode lets repeated calls on the same day add lines; write errors are
                // discarded.
                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file2, true));
                bufferedWriter.write(str3);
                bufferedWriter.newLine();
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (IOException e) { }
        }
    }
    /**
     * handler must be non-null, since it is dereferenced directly.
     */
    public static void sendMessage(Handler handler, int what, Object obj){
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public final String getAppName(String pID) {
        PackageManager pm = this.context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(pID, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
            writeLog(this.context.getPackageName(), "MonitorScreenCaptureApp:getAppName NameNotFoundException: " + e.getMessage());
        }
        // When the lookup failed, ai is null and the text (unknown) is returned.
        String appName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        return appName;
    }

    /**
     * Always returns true and sets started. On an app match, 1041 is sent with the matches and the
     * service checks are skipped. Otherwise, with no matches at all, the handler gets 1042 twice;
     * when only checkEmulatorServices matches, it gets 1043 with the map, then 1043, then 1042.
     */
    public final boolean start(Context context2, Handler handler2) {
        this.context = context2;
        this.handler = handler2;
        if (checkRunningApps()) {
            this.status = 1041;
            sendMessage(this.handler, 1041, this.detected);
            // The sent map now belongs to the message receiver; the next checkRunningApps builds a
            // new one.
            this.detected = null;
        } else {
            if (checkEmulatorServices(true)) {
                this.status = 1043;
            } else {
                this.status = 1042;
            }
            if (this.status == 1042) {
                sendMessage(this.handler, 1042, null);
            } else {
                sendMessage(this.handler, 1043, null);
            }
            // status is overwritten here, so from now on it reflects only the second service
            // check.
            if (checkBlacklistServices(true)) {
                this.status = 1043;
            } else {
                this.status = 1042;
            }

            if (this.status == 1042) {
                sendMessage(this.handler, 1042, null);
            } else {
                sendMessage(this.handler, 1044, null);
            }
        }
        this.started = true;
        return true;
    }
    /**
     * Records only the first running service whose class name is in serviceBlacklist, as package
     * name to label, and posts 1043 with it when dialog is set. Any exception is swallowed and the
     * result reflects what was found before it.
     */
    public final boolean checkEmulatorServices(boolean dialog) {
        HashMap<String, String> hashMap = new HashMap<>();

        try {
            ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);

            if (this.serviceBlacklist != null) {
                // only the first matching service is reported
                for (ActivityManager.RunningServiceInfo runningService :
                        am.getRunningServices(Integer.MAX_VALUE)) {
                    if (this.serviceBlacklist.contains(runningService.service.getClassName())) {
                        String pID = runningService.service.getPackageName();
                        String appName = getAppName(pID);
                        hashMap.put(pID, appName);
                        break;
                    }
                }
            }

            if (dialog && !hashMap.isEmpty()) {
                sendMessage(this.handler, 1043, hashMap);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return !hashMap.isEmpty();
    }
    /**
     * Same scan as checkEmulatorServices but against emulatorBlacklist, posting 1044 on a match
     * when dialog is set.
     */
    public final boolean checkBlacklistServices(boolean dialog) {
        HashMap<String, String> hashMap = new HashMap<>();

        try {
            ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);

            if (this.emulatorBlacklist != null) {
                // only the first matching service is reported
                for (ActivityManager.RunningServiceInfo runningService :
                        am.getRunningServices(Integer.MAX_VALUE)) {
                    if (this.emulatorBlacklist.contains(runningService.service.getClassName())) {
                        String pID = runningService.service.getPackageName();
                        String appName = getAppName(pID);
                        hashMap.put(pID, appName);
                        break;
                    }
                }
            }

            if(dialog && !hashMap.isEmpty()) {
                sendMessage(this.handler, 1044, hashMap);
            }
        } catch(Exception e) {
            e.getMessage();
        }

        return !hashMap.isEmpty();
    }
    /**
     * Rebuilds detected on each call from up to 200 running services and up to 200 running tasks.
     * An exception stops the scan and keeps the matches found so far.
     */
    public final boolean checkRunningApps() {
        this.detected = new HashMap<>();

        try {
            ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(200);

            for (ActivityManager.RunningServiceInfo s : serviceList ) {
                String name = s.service.getClassName();
                if (this.appBlacklist.contains(name)) {
                    this.detected.put(name, getAppName(s.service.getPackageName()));
                }
            }

            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(200);
            for (ActivityManager.RunningTaskInfo s : taskList) {
                String name = s.topActivity.getPackageName();
                if (this.appBlacklist.contains(name)) {
                    this.detected.put(name, getAppName(name));
                }
            }

        } catch (Exception e) {
            e.getMessage();
        }
        return !this.detected.isEmpty();
    }

}
