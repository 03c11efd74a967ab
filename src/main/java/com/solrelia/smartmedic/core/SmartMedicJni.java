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
            boolean flag1 = nativeLock.tryLock(60000L, TimeUnit.MILLISECONDS);
            s1 = s;
            if(!flag1)
                return s;
        }
        catch(InterruptedException ignored)
        {
            s1 = s;
        }
        try
        {
            nativeOptionSetup(context, SmartMedicJni.optionFlags, SmartMedicJni.optionLevel, 0);
            s1 = nativeCheckRootAndReturnPackage(context, flag, apps);
        }
        catch(UnsatisfiedLinkError unsatisfiedlinkerror)
        {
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
            nativeStrOptionSetup(appContext, DetectOptions.optionName, DetectOptions.optionValue, "");
            s1 = nativeGetDetectedPkgInfo(appContext);
        }
        catch(UnsatisfiedLinkError ignored)
        {
            s1 = s;
        }
        if(s1 != null && s1.equalsIgnoreCase(StringProvider.get("")))
            s1 = LogTagProvider.get("");
        return s1;
    }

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
            nativeCheckCancel(appContext);
        }
        catch(UnsatisfiedLinkError ignored) { }
        nativeLock.unlock();
    }

    public native String nativeCheckRootAndReturnPackage(Context context, boolean flag, String packages[]);

    public native void nativeOptionSetup(Context context, int i, int j, int k);

    public native void nativeSetDbPathReload(Context context, String s, String s1);

    public native void nativeStrOptionSetup(Context context, String s, String s1, String s2);

    public native String nativeCheckRoot1(Context context, boolean flag);

    public native String nativeCheckFile(Context context, String s);

    public native int nativeCheckAll(Context context, boolean flag, boolean flag1);

    public native String nativeLastDbLog();

    public native void nativeCheckCancel(Context context);

    public native String nativeGetDetectedPkgInfo(Context context);

    public interface ResultCallback {}

}
