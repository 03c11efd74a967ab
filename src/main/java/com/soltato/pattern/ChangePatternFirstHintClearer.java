/*
 * Posted 800 ms after a too-short drawing by ChangePatternFirstListener, it blanks that screen's
 * message view with a single space.
 */
package com.soltato.pattern;

final class ChangePatternFirstHintClearer implements Runnable {
    private ChangePatternFirstListener owner;
    public ChangePatternFirstHintClearer(ChangePatternFirstListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        DSChangePattern.getMessageView(owner.pattern).setText(" ");
    }
}
