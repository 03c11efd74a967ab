/*
 * Reverses DisableButtonsRunnable. It re-enables the left and right buttons and gives both the
 * same image, which is the resource the helper's createButtons returns for imageNumber.
 */
package com.soltato.magicvkeypad;

final class EnableButtonsRunnable implements Runnable
{

	public EnableButtonsRunnable(DefaultKeypad defaultkeypad)
	{
		keypad = defaultkeypad;
	}

	public final void run()
	{
		DefaultKeypad.getLeftButton(keypad).setEnabled(true);
		DefaultKeypad.getLeftButton(keypad)
				.setImageResource(DefaultKeypad.getHelper(keypad).createButtons(DefaultKeypad.getHelper(keypad).imageNumber));
		DefaultKeypad.getRightButton(keypad).setEnabled(true);
		DefaultKeypad.getRightButton(keypad)
				.setImageResource(DefaultKeypad.getHelper(keypad).createButtons(DefaultKeypad.getHelper(keypad).imageNumber));
	}

	private DefaultKeypad keypad;
}
