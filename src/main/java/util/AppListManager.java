package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The list of apps a scan found, kept in the preferences file it is opened with: one entry per
 * package, "time|message|kind". The whitelist is the entries whose kind is "white".
 */
public final class AppListManager {

    private static AppListManager instance;
    private SharedPreferences prefs;

    private AppListManager(Context context, String name) {
        prefs = context.getSharedPreferences(name, 0);
    }

    /** factory and version are kept for the callers' form; the store has one version. */
    public static synchronized AppListManager getInstance(Context context, String name, Object factory, int version) {
        if (instance == null) {
            instance = new AppListManager(context, name);
        }
        return instance;
    }

    public ArrayList<Map> loadAll() {
        return load(false, Integer.MAX_VALUE);
    }

    public ArrayList<Map> loadWhitelist() {
        return load(true, Integer.MAX_VALUE);
    }

    public ArrayList<Map> loadLimited(int limit) {
        return load(false, limit);
    }

    public ArrayList<Map> loadWhitelistLimited(int limit) {
        return load(true, limit);
    }

    private ArrayList<Map> load(boolean whitelist, int limit) {
        ArrayList<Map> list = new ArrayList<>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (list.size() >= limit) {
                break;
            }
            String[] parts = String.valueOf(e.getValue()).split("\\|", -1);
            String kind = parts.length > 2 ? parts[2] : "";
            if (whitelist != "white".equals(kind)) {
                continue;
            }
            HashMap<String, String> row = new HashMap<>();
            row.put("package", e.getKey());
            row.put("time", parts[0]);
            row.put("message", parts.length > 1 ? parts[1] : "");
            row.put("kind", kind);
            list.add(row);
        }
        return list;
    }

    /** Adds each still installed app's label and path; drops the apps no longer installed. */
    public void populate(PackageManager pm, ArrayList list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            Map row = (Map) list.get(i);
            try {
                ApplicationInfo info = pm.getApplicationInfo((String) row.get("package"), 0);
                row.put("label", info.loadLabel(pm).toString());
                row.put("path", info.sourceDir);
            } catch (PackageManager.NameNotFoundException e) {
                list.remove(i);
            }
        }
    }

    public void removeApp(String packageName) {
        prefs.edit().remove(packageName).apply();
    }

    public void release() {
        synchronized (AppListManager.class) {
            instance = null;
        }
    }
}
