/*
 * Checks a drawn pattern against the saved one to verify the user. A match resets the stored retry
 * count, reports codes 03 and 00, and closes the screen. A mismatch adds one to the count. Below
 * DSPattern.mUserRetryCount it reports codes 03 and 02 and shows a timed fail hint. At or above
 * the limit it stamps locktime, sets lockflag and sends what 0 to the screen's lock handler to
 * start the countdown. Too-short drawings only show a hint and leave the count untouched. The
 * count, lock time and flag are kept in shared preferences.
 */
package com.soltato.pattern;

import com.soltato.patternview.PatternView;

final class VerifyPatternDetectedListener implements PatternView.OnPatternDetectedListener {
    public final DSVerifyPattern pattern;

    public VerifyPatternDetectedListener(DSVerifyPattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public final void onPatternDetected() {
        // A drawing shorter than DSPattern.minDrawLength is not a failure and does not raise the
        // retry count.
        if(DSVerifyPattern.getPatternView(pattern).getPatternLength() < DSPattern.minDrawLength) {
            DSVerifyPattern.getPatternView(pattern).clearDraw();

            DSVerifyPattern.getMessageHandler(pattern).removeMessages(0);
            DSVerifyPattern.getMessageView(pattern).setText(
                    String.format(
                            DSVerifyPattern.getContext(pattern).getResources().getString(PatternGrid.getStringId(DSVerifyPattern.getContext(pattern), "pt_m_short")), DSPattern.minDrawLength
                    )
            );
            DSVerifyPattern.getMessageHandler(pattern).removeMessages(0);
            // The short-length hint is blanked 800 ms later by VerifyShortHintClearer.
            DSVerifyPattern.getMessageHandler(pattern).postDelayed(new VerifyShortHintClearer(this), 800);
        } else {
            if (DSVerifyPattern.getPatternView(pattern).getHashPatternString().equals(DSVerifyPattern.getPatternView(pattern).getSavedPattern())) {
                // The count is reset and committed before the report, so the callback receives 0
                // on a match.
                DSVerifyPattern.getEditor(pattern).putInt("retrycount", 0);
                DSVerifyPattern.getEditor(pattern).commit();

                DSVerifyPattern.getPatternView(pattern).clearDraw();
                DSVerifyPattern.getMessageHandler(pattern).removeMessages(0);

                DSPattern.dsCallback.patternResult("03", "00", DSVerifyPattern.getPreferences(pattern).getInt("retrycount", 0));
                DSVerifyPattern.setResultReported(pattern, true);
                pattern.finish();
                pattern.overridePendingTransition(0, 0);
            } else {
                // The count is increased and committed before the limit check. With a limit of 5,
                // stored counts 1 to 4 give fail hints and the fifth wrong drawing locks.
                DSVerifyPattern.getEditor(pattern).putInt("retrycount", DSVerifyPattern.getPreferences(pattern).getInt("retrycount", 0) + 1);
                DSVerifyPattern.getEditor(pattern).commit();

                // Every wrong drawing at or past the limit starts a new lock. The countdown
                // handler doubles the lock time for each count above the limit.
                if (DSVerifyPattern.getPreferences(pattern).getInt("retrycount", 0) >= DSPattern.mUserRetryCount) {
                    DSVerifyPattern.getPatternView(pattern).clearDraw();
                    // locktime is stored in milliseconds, and the countdown measures elapsed
                    // seconds from it.
                    DSVerifyPattern.getEditor(pattern).putLong("locktime", System.currentTimeMillis());
                    DSVerifyPattern.getEditor(pattern).putBoolean("lockflag", true);
                    DSVerifyPattern.getEditor(pattern).commit();
                    DSVerifyPattern.getMessageHandler(pattern).removeMessages(0);

                    DSVerifyPattern.getLockHandler(pattern).sendEmptyMessage(0);
                } else {
                    // The report carries the already increased count; for example, 1 after the
                    // first wrong drawing.
                    DSPattern.dsCallback.patternResult("03", "02", DSVerifyPattern.getPreferences(pattern).getInt("retrycount", 0));

                    DSVerifyPattern.getPatternView(pattern).wrongPattern();
                    int resId = PatternGrid.getStringId(DSVerifyPattern.getContext(pattern), "pt_m_fail");

                    DSVerifyPattern.getMessageHandler(pattern).removeMessages(0);
                    // The fail string takes the current count and the limit as arguments, such as
                    // 3 and 5.
                    DSVerifyPattern.getMessageView(pattern).setText(
                            String.format(
                                    DSVerifyPattern.getContext(pattern).getResources().getString(resId,
                                    DSVerifyPattern.getPreferences(pattern).getInt("retrycount", 0),
                                    DSPattern.mUserRetryCount)
                            )
                    );
                    // The fail hint is blanked 800 ms later by VerifyFailHintClearer.
                    DSVerifyPattern.getMessageHandler(pattern).postDelayed(new VerifyFailHintClearer(this), 800);
                }
            }
        }
    }
}
