/*
 * Disables the keypad's left and right buttons and sets both images to a transparent colour, so
 * neither button responds or shows.
 */
package com.soltato.magicvkeypad;

final class DisableButtonsRunnable implements Runnable
{

    public DisableButtonsRunnable(DefaultKeypad defaultkeypad)
    {
        keypad = defaultkeypad;
    }

    public final void run()
    {
        DefaultKeypad.getLeftButton(keypad).setEnabled(false);
        DefaultKeypad.getLeftButton(keypad).setImageResource(android.R.color.transparent);
        DefaultKeypad.getRightButton(keypad).setEnabled(false);
        DefaultKeypad.getRightButton(keypad).setImageResource(android.R.color.transparent);
    }

    private DefaultKeypad keypad;
}
