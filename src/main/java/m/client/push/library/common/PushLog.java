/*
 * Sends messages at or above a global level to two outputs: Android logcat when mDebugOn is set,
 * and PushFileLog when useFileLog is set. setUseLogging maps a text setting to setLevel, and each
 * v/d/i/w/e method compares setLevel with its own threshold.
 */
package m.client.push.library.common;

import android.content.Context;
import android.util.Log;

/**
 * Log 출력을 위한 역할
 */
public class PushLog {
	public static int VERBOSE = 1;
    public static int DEBUG = 2;
    public static int INFO = 3;
    public static int WARN = 4;
    public static int ERROR = 5;
    public static int NONE = 999;
    /**
     * Left at the int default of 0, the same as the initial setLevel, so every level passes until
     * setUseLogging changes it.
     */
    public static int ALL;
    public static int setLevel;
    
    public static boolean mDebugOn = true;   //이 값을 false로 설정하면 PushLog.d(), PushLog.i() 등이 동작하지 않음.

    
    public static boolean useFileLog = false;
    
    /** 상용, 개발 서버 호환용 Log Level 설정. context는 getApplicationContext() 가능.*/
    public static void setUseLogging(String result, Context context){
    	// Any text that matches no case gives NONE (999), which is above ERROR (5), so every
    	// method is silenced.
    	int logLevel = NONE;
    	
    	// Example: "WARN" sets level 4, so only w() and e() still pass; "Y" sets ALL (0), which
    	// lets every level through.
    	if(result.equals("Y")){
    		logLevel = ALL;
        } else if(result.equals("ERROR")){
        	logLevel = ERROR;
        }else if(result.equals("WARN")){
        	logLevel = WARN;
        }else if(result.equals("INFO")){
        	logLevel = INFO;
        }else if(result.equals("DEBUG")){
        	logLevel = DEBUG;
        }else if(result.equals("VERBOSE")){
        	logLevel = VERBOSE;
        }
    	setLevel = logLevel;
    }


    /** 상용, 개발 서버 호환용 파일 로깅 설정*/
    public static void setUseFileLogDisable(){
        useFileLog = false;
    }
    public static void setUseFileLogging(Context context,String result, boolean useExteranlStoragePermission){
        // Only "Y" turns file logging on; any other value returns and leaves the current flag
        // unchanged.
        if (result.equals("Y"))
            useFileLog = true;
        else
            return;

        PushFileLog.initialize(context, useExteranlStoragePermission);
    }

    public static void setDebugOn(boolean bl_debugOn){
        mDebugOn = bl_debugOn;
    }

    public static void v(String activity, String msg) {
        if (setLevel <= VERBOSE) {
            if (mDebugOn)
                Log.v(activity, msg);

            if (useFileLog){
                // File lines hold the tag and message separated by a tab, after the timestamp that
                // PushFileLog adds.
                PushFileLog.write("%s \t %s", activity, msg);
            }
        }

    }

    public static void d(String activity, String msg) {
        if (setLevel <= DEBUG) {
            if (mDebugOn)
                Log.d(activity, msg);

            if (useFileLog){
                PushFileLog.write("%s \t %s", activity, msg);
            }
        }
    }

    public static void i(String activity, String msg) {
        if (setLevel <= INFO) {
            if (mDebugOn)
                Log.i(activity, msg);

            if (useFileLog){
                PushFileLog.write("%s \t %s", activity, msg);
            }
        }
    }

    public static void w(String activity, String msg) {
        if (setLevel <= WARN) {
            if (mDebugOn)
                Log.w(activity, msg);

            if (useFileLog){
                PushFileLog.write("%s \t %s", activity, msg);
            }
        }
    }

    public static void e(String activity, String msg) {
        if (setLevel <= ERROR) {
            if (mDebugOn)
                Log.e(activity, msg);

            if (useFileLog){
                PushFileLog.write("%s \t %s", activity, msg);
            }
        }
    }

    public static void e(String activity, String msg, Throwable t) {
        if (setLevel <= ERROR) {
            if (mDebugOn)
                Log.e(activity, msg, t);

            if (useFileLog){
                // Only the message reaches the file; the Throwable goes to logcat alone.
                PushFileLog.write("%s \t %s", activity, msg);
            }
        }
    }
}
