package com.soltato.magicvkeypad;

/**
 * Refreshes the keypad, then applies a layout update only while the layout state is active.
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
