package com.soltato.pattern;

import android.os.Bundle;

/**
 * Pattern change: the stored pattern is checked first (with retry count and lock), then the new
 * one is drawn twice and stored (result 02).
 */
public class DSChangePattern extends PatternScreen {
    private boolean verified = false;

    @Override
    String resultType() {
        return "02";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("pt_t_modify");
        lockHandler = new LockCountdownHandler(this);
        if (patternView.getSavedPattern() == null) {
            setMessage("pt_m_notreg");
            report("04");
            finish();
            return;
        }
        setMessage("pt_m_hint_verify");
        patternView.setOnPatternDetectedListener(new ChangePatternConfirmListener(this));
        ChangePatternClickListener click = new ChangePatternClickListener(this);
        firstButton.setOnClickListener(click);
        secondButton.setOnClickListener(click);
        updateInputView(this);
        resumeLock();
    }

    static void setVerified(DSChangePattern s, boolean v) {
        s.verified = v;
    }

    /** Once the stored pattern has passed, the new pattern is asked for. */
    void patternSetting() {
        patternView.setOnPatternDetectedListener(new ChangePatternFirstListener(this));
        restartInput();
    }

    /** Start over while the new pattern is entered a second time, else cancel. */
    static void handleButtonClick(DSChangePattern s) {
        if (s.verified && s.reinputMode) {
            s.restartInput();
        } else {
            s.finish();
        }
    }
}
