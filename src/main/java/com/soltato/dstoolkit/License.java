package com.soltato.dstoolkit;

import android.content.Context;

public class License {

    /**
     * context
     */
    public static Context _context;
    /**
     * license
     */
    public static String _license;

    public static Context getContext() {
        return _context;
    }

    /**
     * DSToolkit 사용을 위한 라이센스와 context 설정
     *
     * @param context android application context
     * @param license DSToolkit 라이센스
     */
    public static void setInfo(Context context, String license) {
        // Both values are static, so a process holds one license and context, and a later call
        // replaces both.
        _context = context;
        _license = license;
    }

    /**
     * 설정된 라이센스를 리턴
     *
     * @return 라이센스
     */
    public static String getLicense() {
        return _license;
    }

}
