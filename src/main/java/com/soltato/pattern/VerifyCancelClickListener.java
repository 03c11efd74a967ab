/*
 * Cancels verification. It reports codes 03 and 06 with the stored retry count, marks the result
 * as reported on the screen, and closes the screen with no transition animation.
 */
package com.soltato.pattern;

import android.view.View;

final class VerifyCancelClickListener implements View.OnClickListener {
    private DSVerifyPattern pattern;

    public VerifyCancelClickListener(DSVerifyPattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public final void onClick(View v) {
        DSPattern.dsCallback.patternResult("03", "06", DSVerifyPattern.getPreferences(pattern).getInt("retrycount", 0));
        DSVerifyPattern.setResultReported(pattern, true);

        pattern.finish();
        pattern.overridePendingTransition(0, 0);
    }
}
