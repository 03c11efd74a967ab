package com.soltato.magicvkeypad;

/**
 * Refreshes the keypad, then applies the tablet layout update on a tablet only.
 */
final class UpdateKeypadRunnable implements Runnable
{

    public UpdateKeypadRunnable(DefaultKeypad defaultkeypad)
    {
        keypad = defaultkeypad;
    }

    public final void run()
    {
        DefaultKeypad.refreshKeypad(keypad);
        if(DefaultKeypad.getLayoutState(keypad).isTablet())
            DefaultKeypad.applyLayoutUpdate(keypad);
    }

    private DefaultKeypad keypad;
}
