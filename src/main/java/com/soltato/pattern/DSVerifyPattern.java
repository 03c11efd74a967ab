package com.soltato.pattern;

import android.os.Bundle;
import android.view.View;

/**
 * Pattern verification against the stored pattern, with retry count and doubling lock (result 03).
 */
public class DSVerifyPattern extends PatternScreen {
    @Override
    String resultType() {
        return "03";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("pt_t_verify");
        lockHandler = new VerifyLockCountdownHandler(this);
        if (patternView.getSavedPattern() == null) {
            setMessage("pt_m_notreg");
            report("04");
            finish();
            return;
        }
        setMessage("pt_m_hint_verify");
        patternView.setOnPatternDetectedListener(new VerifyPatternDetectedListener(this));
        firstButton.setOnClickListener(new VerifyRetryClickListener(this));
        // The reset button shows only when the caller asked for the reset callback.
        secondButton.setOnClickListener(new VerifyCancelClickListener(this));
        secondButton.setVisibility(DSPattern.resetCallbackEnable ? View.VISIBLE : View.GONE);
        resumeLock();
    }


    /** The first button cancels the verification. */
    static void handleButtonClick(DSVerifyPattern s) {
        s.finish();
    }
}
