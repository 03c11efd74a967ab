/*
 * Base activity for the register, change and verify screens. onCreate applies the theme, inflates
 * the shared layout by resource name and binds the views and preferences, and each subclass then
 * wires its own listeners. Listeners reach the screen's state through the static accessors. report
 * marks the result as sent, and onDestroy sends 05 only if report was never called.
 */
package com.soltato.pattern;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.soltato.patternview.PatternView;

/**
 * What the three pattern screens share: the layout, the preferences, the message line and the
 * accessors their listeners call. A screen closed without a result reports user cancel (05).
 */
abstract class PatternScreen extends Activity {
    PatternView patternView;
    TextView messageView;
    final Handler messageHandler = new Handler();
    Handler lockHandler;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Button firstButton;
    Button secondButton;
    boolean resultReported = false;
    /**
     * inputCount, firstPattern and reinputMode track the two-step entry; restartInput resets all
     * three.
     */
    int inputCount = 0;
    String firstPattern = null;
    boolean reinputMode = false;

    /** 01 register, 02 change, 03 verify. */
    abstract String resultType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fullScreenType of 2 picks the dialog style. Any other value, including the default 0
        // when the extra is absent, picks the full-screen style. setTheme runs before
        // super.onCreate and setContentView, so the views inflate under that theme.
        int style = PatternGrid.getStyleId(this, getIntent().getIntExtra("fullScreenType", 0) == 2
                ? "PatternDialogStyle" : "PatternFullStyle");
        if (style != 0) {
            setTheme(style);
        }
        super.onCreate(savedInstanceState);
        setContentView(PatternGrid.getLayoutId(this, "dialogfragment_pattern"));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is kept for the screen's lifetime and handed to listeners by getEditor. Its
        // changes are stored only when commit or apply is called on it.
        editor = preferences.edit();
        patternView = (PatternView) findViewById(PatternGrid.getViewId(this, "patternview"));
        messageView = (TextView) findViewById(PatternGrid.getViewId(this, "dialog_patternview_text"));
        firstButton = (Button) findViewById(PatternGrid.getViewId(this, "dialog_patternview_certification"));
        secondButton = (Button) findViewById(PatternGrid.getViewId(this, "pattern_btn_second"));
        // Clears the static touch lock an earlier screen may have left set, so a new screen takes
        // touches unless its lock handler sets it again.
        PatternView.isLockPattern = false;
    }

    void setTitleText(String name) {
        ((TextView) findViewById(PatternGrid.getViewId(this, "dialog_patternview_title")))
                .setText(PatternGrid.getStringId(this, name));
    }

    void setMessage(String name) {
        messageView.setText(PatternGrid.getStringId(this, name));
    }

    /** Starts the countdown if a lock from an earlier screen still runs. */
    void resumeLock() {
        // lockflag persists in the preferences across screens. lockHandler must be assigned before
        // this runs, as the change and verify screens do; message 0 starts its countdown.
        if (preferences.getBoolean("lockflag", false)) {
            lockHandler.sendEmptyMessage(0);
        }
    }

    public int getElapsedSecond(long since) {
        // Truncates to whole seconds; for example, 2,999 ms elapsed gives 2.
        return (int) ((System.currentTimeMillis() - since) / 1000);
    }

    void report(String code) {
        resultReported = true;
        // Sends this screen's type, the code, and the retry count stored at this moment.
        DSPattern.dsCallback.patternResult(resultType(), code, preferences.getInt("retrycount", 0));
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages keeps delayed message and lock updates from reaching a
        // destroyed activity.
        messageHandler.removeCallbacksAndMessages(null);
        if (lockHandler != null) {
            lockHandler.removeMessages(0);
        }
        // A screen that is finished or backed out of without a result reports user cancel.
        if (!resultReported) {
            report("05");
        }
        super.onDestroy();
    }

    static PatternView getPatternView(PatternScreen s) { return s.patternView; }
    static TextView getMessageView(PatternScreen s) { return s.messageView; }
    static Handler getMessageHandler(PatternScreen s) { return s.messageHandler; }
    static Handler getLockHandler(PatternScreen s) { return s.lockHandler; }
    static Context getContext(PatternScreen s) { return s; }
    static SharedPreferences.Editor getEditor(PatternScreen s) { return s.editor; }
    static SharedPreferences getPreferences(PatternScreen s) { return s.preferences; }
    static void setResultReported(PatternScreen s, boolean v) { s.resultReported = v; }
    static int getInputCount(PatternScreen s) { return s.inputCount; }
    static void increaseInputCount(PatternScreen s) { s.inputCount++; }
    static String getFirstPattern(PatternScreen s) { return s.firstPattern; }
    static void setFirstPattern(PatternScreen s, String v) { s.firstPattern = v; }
    static void setReinputMode(PatternScreen s, boolean v) { s.reinputMode = v; }
    static Button getFirstButton(PatternScreen s) { return s.firstButton; }
    static Button getSecondButton(PatternScreen s) { return s.secondButton; }

    /** The second button (start over) shows only while the pattern is entered a second time. */
    static void updateInputView(PatternScreen s) {
        s.secondButton.setVisibility(s.reinputMode ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /** Start over: drop the first drawing and ask for the new pattern again. */
    void restartInput() {
        inputCount = 0;
        firstPattern = null;
        reinputMode = false;
        patternView.clearDraw();
        // Drops any pending message 0, so a delayed message from the earlier attempt cannot
        // overwrite the hint set next.
        messageHandler.removeMessages(0);
        setMessage("pt_m_hint_input");
        updateInputView(this);
    }
}
