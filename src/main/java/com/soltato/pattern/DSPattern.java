/*
 * Configures the pattern lock and opens its screens. The constructor and setters write static
 * fields that the screens read, so the values of the DSPattern built last apply to every screen.
 * The stored hash and the lock state (retrycount, lockflag, locktime) live in the default
 * SharedPreferences, and deletePattern clears them together.
 */
package com.soltato.pattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltato.etc.DSCallBack;
import com.soltato.patternview.PatternView;

import java.util.Hashtable;

/**
 * Entry of the pattern lock: registers, verifies and changes the pattern through the three pattern
 * screens, which report to dsCallback. The settings are static, as the screens read them.
 */
public class DSPattern {
    /**
     * PatternScreen.report calls this without checking it, so the constructor must have set it
     * before any screen opens.
     */
    public static DSCallBack dsCallback = null;
    public static int mUserRetryCount = 5;
    /** Base lock time in seconds; it doubles with each failure past mUserRetryCount. */
    public static int mLockTime = 30;
    public static int minDrawLength = 4;
    public static String lineColor = null;
    public static String missLineColor = null;
    public static float lineWidth = 0;
    static boolean resetCallbackEnable = false;
    static Hashtable uiCustom = null;

    private Context context;
    private int fullScreenType;
    private SharedPreferences preferences;

    public DSPattern(Context context, DSCallBack callBack, int maxTry, int lockSec, int fullScreenType) {
        this.context = context;
        this.fullScreenType = fullScreenType;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        dsCallback = callBack;
        mUserRetryCount = maxTry;
        mLockTime = lockSec;
    }

    /** 0 turns the cap on lockouts off. */
    public void setMaxLockCount(int count) {
        // commit writes synchronously, so the value is stored before this returns.
        preferences.edit().putInt("maxLockCount", count).commit();
    }

    public void setUICustomValue(Hashtable value) {
        uiCustom = value;
    }

    public void setPatternViewCustom(String line, String missLine, float width) {
        lineColor = line;
        missLineColor = missLine;
        lineWidth = width;
    }

    public void setResetCallbackEnable(boolean enable) {
        resetCallbackEnable = enable;
    }

    /** true when a pattern is stored. */
    public boolean getPatternState() {
        // Reads the preferences directly, so no PatternView has to be on screen.
        String saved = PatternView.getSavedPattern(context);
        return saved != null && saved.length() > 0;
    }

    public void registerPattern() {
        start(DSRegisterPattern.class);
    }

    public void verifyPattern() {
        start(DSVerifyPattern.class);
    }

    public void changePattern() {
        start(DSChangePattern.class);
    }

    public void deletePattern() {
        // The hash, retry count, lock flag and lock time are cleared together, so a later
        // registration starts with no leftover lock.
        preferences.edit().remove(PatternView.PREF_PATTERN).putInt("retrycount", 0)
                .putBoolean("lockflag", false).remove("locktime").commit();
    }

    private void start(Class<?> screen) {
        Intent intent = new Intent(context, screen);
        intent.putExtra("fullScreenType", fullScreenType);
        // Starting an activity from a non-Activity context, such as a service or the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
