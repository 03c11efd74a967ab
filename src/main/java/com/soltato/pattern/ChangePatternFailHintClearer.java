/*
 * Posted 800 ms after a wrong drawing by ChangePatternConfirmListener, it blanks that screen's
 * message view with a single space.
 */
package com.soltato.pattern;

final class ChangePatternFailHintClearer implements Runnable {
    private ChangePatternConfirmListener owner;
    public ChangePatternFailHintClearer(ChangePatternConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        DSChangePattern.getMessageView(owner.pattern).setText(" ");
    }
}
