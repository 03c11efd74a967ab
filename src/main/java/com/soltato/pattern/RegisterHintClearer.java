/*
 * Posted 800 ms after a too-short drawing on the register screen, it blanks the message view with
 * a space.
 */
package com.soltato.pattern;

final class RegisterHintClearer implements Runnable {
    private RegisterPatternDetectedListener owner;
    public RegisterHintClearer(RegisterPatternDetectedListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        DSRegisterPattern.getMessageView(owner.pattern).setText(" ");
    }
}
