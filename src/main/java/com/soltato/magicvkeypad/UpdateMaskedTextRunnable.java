/*
 * Copies the keypad's masked text into both the mask view and the plain view, so the two show the
 * same masked string.
 */
package com.soltato.magicvkeypad;

final class UpdateMaskedTextRunnable implements Runnable
{

    public UpdateMaskedTextRunnable(DefaultKeypad defaultkeypad)
    {
        keypad = defaultkeypad;
    }

    public final void run()
    {
        DefaultKeypad.getMaskView(keypad).setText(DefaultKeypad.getMaskedText(keypad));
        DefaultKeypad.getPlainView(keypad).setText(DefaultKeypad.getMaskedText(keypad));
    }

    private DefaultKeypad keypad;
}
