/*
 * Checks the current pattern before the change-pattern screen lets a new one be set. A drawing
 * that is too short gets a timed hint. A drawing whose hash matches the saved pattern marks the
 * screen verified and moves on to patternSetting. A mismatch raises the stored retry count. When
 * that count reaches DSPattern.mUserRetryCount, the code stamps locktime, sets lockflag and sends
 * what 0 to the screen's lock handler, which runs the countdown. The retry count, lock time and
 * lock flag live in the screen's shared preferences, where LockCountdownHandler reads them too.
 */
package com.soltato.pattern;

import com.soltato.patternview.PatternView;

final class ChangePatternConfirmListener implements PatternView.OnPatternDetectedListener {
    public final DSChangePattern pattern;

    public ChangePatternConfirmListener(DSChangePattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public final void onPatternDetected() {
        // A drawing shorter than DSPattern.minDrawLength is not a failure and leaves the stored
        // retry count untouched.
        if (DSChangePattern.getPatternView(pattern).getPatternLength() < DSPattern.minDrawLength) {
            DSChangePattern.getPatternView(pattern).clearDraw();

            DSChangePattern.getMessageHandler(pattern).removeMessages(0);
            DSChangePattern.getMessageView(pattern).setText(
                    String.format(
                            DSChangePattern.getContext(pattern).getResources().getString(PatternGrid.getStringId(DSChangePattern.getContext(pattern), "pt_m_short")), DSPattern.minDrawLength
                    )
            );
            // The short-length hint is blanked 800 ms later by ChangePatternConfirmHintClearer.
            DSChangePattern.getMessageHandler(pattern).postDelayed(new ChangePatternConfirmHintClearer(this), 800);
        } else {
            if (DSChangePattern.getPatternView(pattern).getHashPatternString().equals(DSChangePattern.getPatternView(pattern).getSavedPattern())) {
                // A match sends no callback. It resets the stored retry count to 0, so the next
                // check starts from a clean count.
                DSChangePattern.setVerified(pattern, true);
                DSChangePattern.getEditor(pattern).putInt("retrycount", 0);
                DSChangePattern.getEditor(pattern).commit();

                DSChangePattern.getPatternView(pattern).clearDraw();
                pattern.patternSetting();
            } else {
                // The count is read, increased by one and committed before the limit check, so the
                // check sees the new value. With a limit of 5, for example, the first four wrong
                // drawings show fail hints and the fifth starts a lock.
                DSChangePattern.getEditor(pattern).putInt("retrycount", DSChangePattern.getPreferences(pattern).getInt("retrycount", 0) + 1);
                DSChangePattern.getEditor(pattern).commit();

                if (DSChangePattern.getPreferences(pattern).getInt("retrycount", 0) >= DSPattern.mUserRetryCount) {
                    DSChangePattern.getPatternView(pattern).clearDraw();
                    // locktime is stored in milliseconds. The countdown handler measures elapsed
                    // seconds from it through getElapsedSecond.
                    DSChangePattern.getEditor(pattern).putLong("locktime", System.currentTimeMillis());
                    DSChangePattern.getEditor(pattern).putBoolean("lockflag", true);
                    DSChangePattern.getEditor(pattern).commit();

                    DSChangePattern.getMessageHandler(pattern).removeMessages(0);

                    // The first message starts the handler's one-second loop. That loop
                    // reschedules itself until lockflag clears.
                    DSChangePattern.getLockHandler(pattern).sendEmptyMessage(0);
                } else {
                    // Below the limit, the failure is reported with codes 02 and 02, together with
                    // the already increased count.
                    DSPattern.dsCallback.patternResult("02", "02", DSChangePattern.getPreferences(pattern).getInt("retrycount",0));

                    DSChangePattern.getPatternView(pattern).wrongPattern();

                    int resId = PatternGrid.getStringId(DSChangePattern.getContext(pattern), "pt_m_fail");
                    DSChangePattern.getMessageHandler(pattern).removeMessages(0);
                    // The fail string takes the current count and the limit as arguments; for
                    // example, 2 and 5 after the second wrong drawing.
                    DSChangePattern.getMessageView(pattern).setText(
                            String.format(
                                    DSChangePattern.getContext(pattern).getResources().getString(resId, DSChangePattern.getPreferences(pattern).getInt("retrycount", 0), DSPattern.mUserRetryCount)
                            )
                    );
                    // The fail hint is blanked 800 ms later by ChangePatternFailHintClearer.
                    DSChangePattern.getMessageHandler(pattern).postDelayed(new ChangePatternFailHintClearer(this), 800);
                }
            }
        }
    }
}
