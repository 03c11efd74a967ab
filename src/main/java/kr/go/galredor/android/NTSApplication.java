package kr.go.galredor.android;

import android.app.Application;

import logging.AppLogger;
import nts.app.core.util.AppUtil;

/**
 * The application: gives the intro steps its context, reads the server settings and holds the start-up flags that MainActivity,
 * AppLinkReceiveActivity and the push side share.
 */
public class NTSApplication extends Application {

    public static boolean mainStarted = false;

    public static boolean appLinkPending = false;

    public static String appLinkUrl;

    public static boolean pushPending = false;

    public static String pushUrl;

    public static String pushAuthCode;

    public static boolean introHeaderVisible = true;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.appContext = this;
        AppUtil.init(this);
    }
}
