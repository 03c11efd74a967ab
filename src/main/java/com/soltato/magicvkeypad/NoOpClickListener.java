/*
 * Client callback that ignores every keypad result, for when a listener is required but nothing
 * should happen.
 */
package com.soltato.magicvkeypad;

final class NoOpClickListener implements MagicVKeypadOnClickInterface {

    private MagicVKeypad keypad;
	
	public NoOpClickListener(MagicVKeypad keypad) {
		this.keypad = keypad;
	}
	
	@Override
	public final void onMagicVKeypadClick(MagicVKeypadResult result) {
        // NO-OP
    }
	
}
