/*
 * Collects the new pattern on the change-pattern screen in two entries. The first valid drawing's
 * hash is kept and the screen switches to re-input mode. A second drawing with the same hash is
 * saved through the pattern view, reported with codes 02 and 00, and ends the screen. A
 * mismatching second drawing shows the re-input hint and the wrong-pattern state again, without
 * touching any counter. Too-short drawings only show a hint that is cleared after 800 ms.
 */
package com.soltato.pattern;

import com.soltato.patternview.PatternView;

final class ChangePatternFirstListener implements PatternView.OnPatternDetectedListener {
    public final DSChangePattern pattern;

    public ChangePatternFirstListener(DSChangePattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public final void onPatternDetected() {
        // The length check runs before the input count is looked at, so a short drawing never
        // becomes the first pattern and does not use up the first entry.
        if (DSChangePattern.getPatternView(pattern).getPatternLength() < DSPattern.minDrawLength) {
            DSChangePattern.getPatternView(pattern).clearDraw();

            DSChangePattern.getMessageHandler(pattern).removeMessages(0);
            DSChangePattern.getMessageView(pattern).setText(
                    String.format(
                            DSChangePattern.getContext(pattern).getResources().getString(PatternGrid.getStringId(DSChangePattern.getContext(pattern), "pt_m_short")), DSPattern.minDrawLength
                    )
            );
            DSChangePattern.getMessageHandler(pattern).postDelayed(new ChangePatternFirstHintClearer(this), 800);
        } else {
            // An input count of 0 means no first pattern has been kept yet.
            if (DSChangePattern.getInputCount(pattern) == 0) {
                // Only the hash is kept, and the second entry is compared against that hash.
                DSChangePattern.setFirstPattern(pattern, DSChangePattern.getPatternView(pattern).getHashPatternString());

                DSChangePattern.getPatternView(pattern).clearDraw();

                DSChangePattern.getMessageHandler(pattern).removeMessages(0);
                DSChangePattern.getMessageView(pattern).setText(pattern.getResources().getString(PatternGrid.getStringId(DSChangePattern.getContext(pattern), "pt_m_hint_reinput")));

                // After the increment the count is 1, so the next valid drawing takes the
                // comparison branch below.
                DSChangePattern.increaseInputCount(pattern);
                DSChangePattern.setReinputMode(pattern, true);
                DSChangePattern.updateInputView(pattern);
            } else {
                if (DSChangePattern.getFirstPattern(pattern).equals(DSChangePattern.getPatternView(pattern).getHashPatternString())) {
                    // The report passes the stored retry count as it stands; this listener never
                    // changes that count.
                    DSPattern.dsCallback.patternResult("02", "00", DSChangePattern.getPreferences(pattern).getInt("retrycount",0));

                    DSChangePattern.getMessageHandler(pattern).removeMessages(0);
                    DSChangePattern.getPatternView(pattern).savePattern(DSChangePattern.getContext(pattern));
                    DSChangePattern.getPatternView(pattern).clearDraw();
                    DSChangePattern.setResultReported(pattern, true);
                    pattern.finish();
                } else {
                    // On a mismatch the first pattern and input count stay as they are, so the
                    // user can simply redraw the confirmation.
                    DSChangePattern.getMessageHandler(pattern).removeMessages(0);
                    DSChangePattern.getMessageView(pattern).setText(pattern.getResources().getString(PatternGrid.getStringId(DSChangePattern.getContext(pattern), "pt_m_hint_reinput")));
                    DSChangePattern.getPatternView(pattern).wrongPattern();
                }
            }
        }
    }
}
