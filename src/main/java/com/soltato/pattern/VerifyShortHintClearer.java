/*
 * Posted 800 ms after a too-short drawing on the verify screen, it blanks the message view with a
 * space.
 */
package com.soltato.pattern;

final class VerifyShortHintClearer implements Runnable {
    private VerifyPatternDetectedListener owner;
    public VerifyShortHintClearer(VerifyPatternDetectedListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        DSVerifyPattern.getMessageView(owner.pattern).setText(" ");
    }
}
