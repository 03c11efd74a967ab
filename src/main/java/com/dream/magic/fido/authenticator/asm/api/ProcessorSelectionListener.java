/*
 * Records which list item the user tapped in a selection dialog by storing its position in the
 * processor, where UserConfirmClickListener later reads it.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.content.DialogInterface;

final class ProcessorSelectionListener implements DialogInterface.OnClickListener 
{

	private ASMProcessor processor;
	
	public ProcessorSelectionListener(ASMProcessor processor) {
		this.processor = processor;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// Set processor selected index 
		ASMProcessor.setSelectedIndex(this.processor, which);
		
	}

}
