package com.soltato.pattern;

import android.os.Bundle;

/**
 * Pattern registration: the new pattern is drawn twice, then stored (result 01/00).
 */
public class DSRegisterPattern extends PatternScreen {
    @Override
    String resultType() {
        return "01";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("pt_t_regist");
        patternView.setOnPatternDetectedListener(new RegisterPatternDetectedListener(this));
        firstButton.setOnClickListener(new RegisterNextClickListener(this));
        secondButton.setOnClickListener(new RegisterRetryClickListener(this));
        restartInput();
    }

    /** Cancel on the first entry, start over on the second. */
    static void handleButtonClick(DSRegisterPattern s) {
        if (s.reinputMode) {
            s.restartInput();
        } else {
            s.finish();
        }
    }
}
