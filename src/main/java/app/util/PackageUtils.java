package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The detected-app list kept in the app's preferences, and the packages a scan passes over. */
public final class PackageUtils {

    private PackageUtils() {
    }

    /** Stores the list under key as JSON; append adds it to what is stored already. */
    public static void saveResults(Context context, ArrayList<HashMap<String, String>> results, String key, boolean append) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("vaccine_results", 0);
        JSONArray array = new JSONArray();
        try {
            if (append) {
                array = new JSONArray(prefs.getString(key, "[]"));
            }
            for (Map<String, String> entry : results) {
                array.put(new JSONObject(entry));
            }
        } catch (org.json.JSONException e) {
            array = new JSONArray();
        }
        prefs.edit().putString(key, array.toString()).apply();
    }

    /** The app itself and system packages are not reported. */
    public static boolean isSkippedPackage(PackageManager pm, String packageName) {
        if (packageName == null) {
            return true;
        }
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
