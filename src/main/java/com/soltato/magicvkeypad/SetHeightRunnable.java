/*
 * Stores the keyboard anchor's current height as the keypad's last height. The anchor must already
 * be set before this runs.
 */
package com.soltato.magicvkeypad;

final class SetHeightRunnable implements Runnable
{

	public SetHeightRunnable(DefaultKeypad defaultkeypad)
	{
		keypad = defaultkeypad;
	}

	public final void run()
	{
		DefaultKeypad.setLastHeight(keypad, DefaultKeypad.getKeyboardAnchor(keypad).getHeight());
	}

	private DefaultKeypad keypad;
}
