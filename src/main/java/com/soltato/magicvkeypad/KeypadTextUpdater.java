package com.soltato.magicvkeypad;

/**
 * Copies the current masked text into the display view. Being a view update, it has to run on the
 * thread that owns the view.
 */
final class KeypadTextUpdater implements Runnable {

	private VirtualKeypadController keypad;

	/**
	* Construct the internal runnable implementation 
	* 
	* @param keypad an instance of {@link VirtualKeypadController}
	*/	
	public KeypadTextUpdater(VirtualKeypadController keypad) {
		this.keypad = keypad;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void run() {
		VirtualKeypadController.getDisplayView(keypad).setText(VirtualKeypadController.getMaskedText(keypad));
	}
}
