package com.soltato.etc;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;

import java.util.HashMap;

/**
 * 구간별 처리 시간 측정 (timeStart 로 시작하고 timeEnd 로 걸린 시간을 로그로 남긴다)
 */
public class TimeUtil {

    private static final String TAG = "TimeUtil";
    private static final HashMap<String, Long> starts = new HashMap<String, Long>();

    public static synchronized void timeStart(String name) {
        starts.put(name, System.currentTimeMillis());
    }

    public static void timeEnd(String name) {
        timeEnd(name, true);
    }

    /** print 가 false 면 기록만 지우고 로그는 남기지 않는다. */
    public static synchronized void timeEnd(String name, boolean print) {
        Long start = starts.remove(name);
        if (print && start != null) {
            FidoLog.debug(TAG, name + " : " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
