/*
 * Registers a first pattern in two entries. The first valid drawing's hash is kept and the screen
 * switches to re-input mode. A matching second drawing is saved, reported with codes 01 and 00,
 * and closes the screen with no transition animation. A mismatching second drawing shows the
 * re-input hint and the wrong-pattern state. Too-short drawings only show a hint that is cleared
 * after 800 ms. No retry count or lock is applied here; the stored retry count is only passed
 * along in the report.
 */
package com.soltato.pattern;

import com.soltato.patternview.PatternView;

final class RegisterPatternDetectedListener implements PatternView.OnPatternDetectedListener {
    public final DSRegisterPattern pattern;

    public RegisterPatternDetectedListener(DSRegisterPattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public final void onPatternDetected() {
        // This check runs before the input count, so a short drawing never becomes the first
        // pattern.
        if (DSRegisterPattern.getPatternView(pattern).getPatternLength() < DSPattern.minDrawLength) {
            DSRegisterPattern.getPatternView(pattern).clearDraw();
            DSRegisterPattern.getMessageHandler(pattern).removeMessages(0);
            DSRegisterPattern.getMessageView(pattern).setText(
                    String.format(
                            DSRegisterPattern.getContext(pattern).getResources().getString(PatternGrid.getStringId(DSRegisterPattern.getContext(pattern), "pt_m_short")), DSPattern.minDrawLength
                    )
            );
            DSRegisterPattern.getMessageHandler(pattern).postDelayed(new RegisterHintClearer(this), 800);
        } else {
            if (DSRegisterPattern.getInputCount(pattern) == 0) {
                // Only the hash is kept, and the second entry is compared against that hash.
                DSRegisterPattern.setFirstPattern(pattern, DSRegisterPattern.getPatternView(pattern).getHashPatternString());

                DSRegisterPattern.getPatternView(pattern).clearDraw();

                DSRegisterPattern.getMessageView(pattern).setText(pattern.getResources().getString(PatternGrid.getStringId(DSRegisterPattern.getContext(pattern), "pt_m_hint_reinput")));

                // After the increment the count is 1, so the next valid drawing takes the
                // comparison branch.
                DSRegisterPattern.increaseInputCount(pattern);
                DSRegisterPattern.setReinputMode(pattern, true);
                DSRegisterPattern.updateInputView(pattern);
            } else {
                if (DSRegisterPattern.getFirstPattern(pattern).equals(DSRegisterPattern.getPatternView(pattern).getHashPatternString())) {
                    DSPattern.dsCallback.patternResult("01", "00", DSRegisterPattern.getPreferences(pattern).getInt("retrycount",0));

                    DSRegisterPattern.getMessageHandler(pattern).removeMessages(0);
                    DSRegisterPattern.getPatternView(pattern).savePattern(DSRegisterPattern.getContext(pattern));
                    DSRegisterPattern.getPatternView(pattern).clearDraw();
                    DSRegisterPattern.setResultReported(pattern, true);

                    pattern.finish();
                    // Passing 0 for both animations turns off the exit transition.
                    pattern.overridePendingTransition(0, 0);
                } else {
                    // On a mismatch the first pattern and input count stay as they are, so only
                    // the confirmation has to be redrawn.
                    DSRegisterPattern.getMessageHandler(pattern).removeMessages(0);
                    DSRegisterPattern.getMessageView(pattern).setText(pattern.getResources().getString(PatternGrid.getStringId(DSRegisterPattern.getContext(pattern), "pt_m_hint_reinput")));
                    DSRegisterPattern.getPatternView(pattern).wrongPattern();
                }
            }
        }
    }
}
