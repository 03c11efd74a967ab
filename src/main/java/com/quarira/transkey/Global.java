/*
 * Holds process-wide static settings read by other classes, plus a debug-only routine that logs
 * Java heap and native heap figures.
 */
package com.quarira.transkey;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.quarira.transkey.r.LogTags;
import com.quarira.transkey.u.MemoryLogTags;

public class Global
{
    public static int HMAC_ALGORITHM = 0;
    public static final String majorVersion = "";
    public static final String minorVersion = "";
    public static final String patchVersion = "";
    public static int useModule = 1;
    public static boolean debug = false;
    public static int CMVP_MODULE_SUPPORT_MODE = 1;

    public static void memoryStatusPrint(Context context)
    {
    	 // With debug false, its default, the method logs nothing and costs only this flag test.
    	 if (debug) {
         	 Log.d(LogTags.get(""), MemoryLogTags.get("") + Runtime.getRuntime().freeMemory());
             Log.d(LogTags.get(""), MemoryLogTags.get("") + Runtime.getRuntime().maxMemory());
             Log.d(LogTags.get(""), MemoryLogTags.get("") + Runtime.getRuntime().totalMemory());
             // Native free size is logged in bytes, while the next two figures are divided by
             // 1048576 into whole mebibytes rounded down; for example, 5,767,168 bytes logs as 5.
             Log.d(LogTags.get(""), MemoryLogTags.get("") + Debug.getNativeHeapFreeSize());
             Log.d(LogTags.get(""), MemoryLogTags.get("") + (Debug.getNativeHeapAllocatedSize()/1048576L));
             Log.d(LogTags.get(""), MemoryLogTags.get("") + (Debug.getNativeHeapSize()/1048576L));
 			
            Debug.getNativeHeapAllocatedSize();
            int sdkInt = Build.VERSION.SDK_INT;

 			long m_total = Runtime.getRuntime().totalMemory();
 			// Used heap is total minus free, taken from separate calls, so the two reads can come
 			// from slightly different moments.
 			long u_heap_alloc = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();  // dalvik 영역 사용량
 			Log.d(MemoryLogTags.get(""), LogTags.get("") + u_heap_alloc + MemoryLogTags.get("") + m_total);
 			Log.d(LogTags.get(""), MemoryLogTags.get(""));
 			
    	 }
    }

}
