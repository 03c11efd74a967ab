/*
 * Scans installed apps and single files for byte signatures and checks for su binaries, with a
 * ReentrantLock held around most engine calls. The constructor points the engine at a definitions
 * folder under the app's files directory. checkAll starts a background scan that reports through
 * callbackEvent and stores the found list and a summary for getDetectedPackageInfo and
 * getLastDbLog. Each wrapper catches link errors and returns a default, and loadLibrary records
 * the path the constructor reloads from after a link failure.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;

import b.a.a.Logger;

import c.j.b.a.LogTagProvider;
import c.j.b.a.StringProvider;
import c.k.a.LibraryPathHolder;
import c.k.a.i.DetectOptions;
import c.k.a.i.ResultListener;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class SmartMedicJni
{
    /**
     * optionFlags and optionLevel are static, so every instance shares them and pushes them before
     * each root check.
     */
    public static int optionFlags;
    public static int detectionMode;
    public ReentrantLock nativeLock;
    public Context appContext;
    public ResultCallback resultCallback;
    public static boolean libraryLoaded = false;
    public static int optionLevel;
    public boolean callbacksSuppressed;

    public SmartMedicJni(Context appContext, ResultCallback listener)
    {
        nativeLock = new ReentrantLock();
        this.appContext = appContext;
        resultCallback = listener;
        LogTagProvider.get("");
        // s is the files directory with a StringProvider suffix; only s is kept by
        // nativeSetDbPathReload as the folder readDefinitions opens.
        StringBuilder stringbuilder = (new StringBuilder()).insert(0, appContext.getFilesDir().getAbsolutePath());
        stringbuilder.append(StringProvider.get(""));
        String s = stringbuilder.toString();
        StringBuilder stringbuilder1 = (new StringBuilder()).insert(0, appContext.getFilesDir().getAbsolutePath());
        stringbuilder1.append("");
        String s1 = stringbuilder1.toString();
        nativeLock.lock();
        try
        {
            nativeSetDbPathReload(appContext, s, s1);
        }
        catch(UnsatisfiedLinkError unsatisfiedlinkerror)
        {
            Logger.log(null, unsatisfiedlinkerror.getMessage());
            libraryLoaded = false;
            // retry after reloading the library from the last known path
            if(LibraryPathHolder.path.length() > 0)
                loadLibrary(LibraryPathHolder.path);
            // If the retry also fails, libraryLoaded stays false and the constructor still
            // completes without throwing.
            try
            {
                nativeSetDbPathReload(appContext, s, s1);
            }
            catch(UnsatisfiedLinkError retryError)
            {
                Logger.log(null, unsatisfiedlinkerror.getMessage());
                libraryLoaded = false;
            }
        }
        nativeLock.unlock();
        LogTagProvider.get("");
    }

    public static boolean loadLibrary(String s)
    {
        try
        {
            // On success the path is stored in LibraryPathHolder for the constructor's reload; any
            // failure is logged and returns false, leaving any earlier path in place.
            System.load(s);
            libraryLoaded = true;
            LibraryPathHolder.path = s;
            Logger.log(LogTagProvider.get(""), StringProvider.get(""));
            return true;
        }
        catch(UnsatisfiedLinkError e)
        {
            Logger.log(StringProvider.get(""), e.getMessage());
        }
        catch(Exception e)
        {
            Logger.log(LogTagProvider.get(""), e.getMessage());
        }
        return false;
    }

    public String checkRootAndGetPackage(Context context, boolean flag, String apps[])
    {
        String s = StringProvider.get("");
        String s1 = s;
        try
        {
            // Waits at most 60 seconds for the lock; on timeout or interrupt it returns the
            // StringProvider default without touching the engine.
            boolean flag1 = nativeLock.tryLock(60000L, TimeUnit.MILLISECONDS);
            s1 = s;
            if(!flag1)
                return s;
        }
        catch(InterruptedException ignored)
        {
            return s;
        }
        try
        {
            nativeOptionSetup(context, SmartMedicJni.optionFlags, SmartMedicJni.optionLevel, 0);
            s1 = nativeCheckRootAndReturnPackage(context, flag, apps);
        }
        catch(UnsatisfiedLinkError unsatisfiedlinkerror)
        {
            // If the combined call can't be linked, the root-only check is tried, then the
            // default.
            try
            {
                s1 = nativeCheckRoot1(context, flag);
            }
            catch(UnsatisfiedLinkError unsatisfiedlinkerror1)
            {
                s1 = s;
            }
        }
        finally
        {
            nativeLock.unlock();
        }
        return s1;
    }

    public String checkFile(String s)
    {
        String s1 = "";
        nativeLock.lock();
        try
        {
            // Gives "" both when no definition matches and when the call can't be linked.
            s1 = nativeCheckFile(appContext, s);
        }
        catch(UnsatisfiedLinkError ignored) { }
        nativeLock.unlock();
        return s1;
    }

    public void suppressCallbacks()
    {
        callbacksSuppressed = true;
    }

    public void checkAll(boolean flag)
    {
        callbacksSuppressed = false;
        nativeLock.lock();
        try
        {
            // The lock covers only starting the scan; the worker thread runs after it is released,
            // so cancelCheck and getLastDbLog can proceed during a scan.
            nativeCheckAll(appContext, flag, false);
        }
        catch(Exception ignored) { }
        nativeLock.unlock();
    }

    public void checkAllWithOptions(boolean flag, boolean flag1)
    {
        callbacksSuppressed = false;
        nativeLock.lock();
        try
        {
            nativeCheckAll(appContext, flag, flag1);
        }
        catch(UnsatisfiedLinkError ignored) { }
        nativeLock.unlock();
    }

    public void checkAllDefault()
    {
        checkAll(false);
    }

    public String getDetectedPackageInfo()
    {
        String s = "";
        String s1 = s;
        try
        {
            // Unlike the other wrappers, this one reads the engine state without taking
            // nativeLock.
            nativeStrOptionSetup(appContext, DetectOptions.optionName, DetectOptions.optionValue, "");
            s1 = nativeGetDetectedPkgInfo(appContext);
        }
        catch(UnsatisfiedLinkError ignored)
        {
            s1 = s;
        }
        // A result equal, ignoring case, to the StringProvider value is replaced with the
        // LogTagProvider value.
        if(s1 != null && s1.equalsIgnoreCase(StringProvider.get("")))
            s1 = LogTagProvider.get("");
        return s1;
    }

    /**
     * Returns 1 when the event is forwarded and 0 when suppressed. i is ignored; only the event
     * code j and text s reach onResult. It runs on the scan thread, and resultCallback must also
     * implement ResultListener or the first unsuppressed event throws ClassCastException.
     */
    public int callbackEvent(int i, int j, String s)
    {
        int k = 0;
        if(!callbacksSuppressed)
        {
            ((ResultListener) resultCallback).onResult(j, s);
            k = 1;
        }
        return k;
    }

    public String getLastDbLog()
    {
        String s = "";
        nativeLock.lock();
        try
        {
            s = nativeLastDbLog();
        }
        catch(UnsatisfiedLinkError unsatisfiedlinkerror) { }
        nativeLock.unlock();
        return s;
    }

    public void cancelCheck()
    {
        nativeLock.lock();
        try
        {
            // The scan thread checks the flag before each package, so the current match finishes
            // first and EVENT_END still arrives with the partial count.
            nativeCheckCancel(appContext);
        }
        catch(UnsatisfiedLinkError ignored) { }
        nativeLock.unlock();
    }

    // The engine library is not in the tree: the methods below are its Java bodies. The engine
    // reads its definitions from the file "definitions" in the folder nativeSetDbPathReload names,
    // one a line: a threat name, a space, and the bytes (hex) whose presence in a package's file
    // marks it. Events go to callbackEvent: 1 start (text: the number of packages), 2 a package
    // checked (text: "package" or "package:threat"), 3 the end (text: the number found).
    public static final int EVENT_START = 1;
    public static final int EVENT_CHECKED = 2;
    public static final int EVENT_END = 3;

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    private String dbPath = "";
    /**
     * volatile because cancelCheck writes it on the caller's thread while the scan thread reads
     * it.
     */
    private volatile boolean cancelRequested;
    private String lastDbLog = "";
    private String detectedPackages = "";

    public String nativeCheckRootAndReturnPackage(Context context, boolean flag, String packages[])
    {
        // Both the flag and the package list are ignored here; the result is only the root check's
        // "1" or "0".
        return nativeCheckRoot1(context, flag);
    }

    public void nativeOptionSetup(Context context, int i, int j, int k)
    {
        optionFlags = i;
        optionLevel = j;
    }

    public void nativeSetDbPathReload(Context context, String s, String s1)
    {
        // Reads the definitions at once, so lastDbLog reports their count, for example "3
        // definitions in" followed by the folder; s1 is ignored.
        dbPath = s;
        lastDbLog = readDefinitions().size() + " definitions in " + s;
    }

    public void nativeStrOptionSetup(Context context, String s, String s1, String s2)
    {
    }

    /** "1" when an su binary is present, else "0". */
    public String nativeCheckRoot1(Context context, boolean flag)
    {
        // Only the fixed SU_PATHS entries are probed, and the flag has no effect on the result.
        for (String path : SU_PATHS) {
            if (new java.io.File(path).exists())
                return "1";
        }
        return "0";
    }

    /** The threat name the file matches, or "". */
    public String nativeCheckFile(Context context, String s)
    {
        String hit = match(readDefinitions(), s);
        return hit == null ? "" : hit;
    }

    /** Starts the check of every installed package on a worker thread, as the engine does; the
     * events arrive through callbackEvent. Returns the number of packages to check. */
    public int nativeCheckAll(final Context context, boolean flag, boolean flag1)
    {
        // Cleared before the thread starts, so a cancel left from an earlier scan doesn't stop
        // this one.
        cancelRequested = false;
        // The list is taken on the calling thread, so the returned count matches the EVENT_START
        // text.
        final java.util.List<android.content.pm.ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Definitions are read once per scan, so edits to the file affect only later
                // scans.
                java.util.List<String[]> definitions = readDefinitions();
                callbackEvent(0, EVENT_START, String.valueOf(apps.size()));
                StringBuilder found = new StringBuilder();
                int count = 0;
                for (android.content.pm.ApplicationInfo app : apps) {
                    if (cancelRequested)
                        break;
                    String hit = match(definitions, app.sourceDir);
                    if (hit != null) {
                        count++;
                        // Entries take the form package:threat; and two hits give, for example,
                        // a.b:T1;c.d:T2;.
                        found.append(app.packageName).append(':').append(hit).append(';');
                    }
                    callbackEvent(0, EVENT_CHECKED, hit == null ? app.packageName : app.packageName + ":" + hit);
                }
                // Results are published only at the end, so mid-scan readers see the previous
                // scan's list, and a cancelled scan stores its partial list.
                detectedPackages = found.toString();
                // The "checked" figure is apps.size even when cancelled, for example "checked 120,
                // found 2, cancelled".
                lastDbLog = "checked " + apps.size() + ", found " + count + (cancelRequested ? ", cancelled" : "");
                callbackEvent(0, EVENT_END, String.valueOf(count));
            }
        }, "SmartMedicCheck").start();
        return apps.size();
    }

    public String nativeLastDbLog()
    {
        return lastDbLog;
    }

    public void nativeCheckCancel(Context context)
    {
        cancelRequested = true;
    }

    public String nativeGetDetectedPkgInfo(Context context)
    {
        return detectedPackages;
    }

    private java.util.List<String[]> readDefinitions()
    {
        java.util.List<String[]> list = new java.util.ArrayList<>();
        java.io.File file = new java.io.File(dbPath, "definitions");
        // A missing file gives an empty list, which makes match report no hit for every path.
        if (!file.exists())
            return list;
        try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                // Splitting on single spaces means a name with spaces, or doubled spaces between
                // fields, yields more than two parts and the line is skipped; the hex must be
                // non-empty and of even length.
                String[] parts = line.trim().split(" ");
                if (parts.length == 2 && parts[1].length() % 2 == 0 && parts[1].length() > 0)
                    list.add(parts);
            }
        } catch (java.io.IOException e) {
            // A read error keeps the lines parsed so far.
            Logger.log(null, e.getMessage());
        }
        return list;
    }

    private static String match(java.util.List<String[]> definitions, String path)
    {
        if (path == null || definitions.isEmpty())
            return null;
        byte[] data;
        try {
            // The whole file is loaded into memory; an unreadable, missing or oversized file
            // counts as no hit, so the scan is not aborted.
            data = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        } catch (java.io.IOException | RuntimeException | OutOfMemoryError e) {
            return null;
        }
        for (String[] def : definitions) {
            byte[] pattern;
            try {
                // Prefixing 01 keeps the pattern's leading zero bytes through BigInteger: "00ff"
                // parses as 0x0100ff, toByteArray gives 01 00 ff, and the copy below leaves 00 ff.
                // A non-hex definition is skipped.
                pattern = new java.math.BigInteger("01" + def[1], 16).toByteArray();
            } catch (NumberFormatException e) {
                continue;
            }
            pattern = java.util.Arrays.copyOfRange(pattern, 1, pattern.length);
            outer:
            for (int i = 0; i + pattern.length <= data.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j])
                        continue outer;
                }
                return def[0];
            }
        }
        return null;
    }

    public interface ResultCallback {}

}
