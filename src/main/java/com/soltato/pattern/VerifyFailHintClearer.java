/*
 * Posted 800 ms after a wrong drawing on the verify screen, it blanks the message view with a
 * space.
 */
package com.soltato.pattern;

final class VerifyFailHintClearer implements Runnable {
    private VerifyPatternDetectedListener owner;
    public VerifyFailHintClearer(VerifyPatternDetectedListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        DSVerifyPattern.getMessageView(owner.pattern).setText(" ");
    }
}
