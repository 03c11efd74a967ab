/*
 * Turns a positive dialog click into message 6 for the processor's current handler, with a
 * "userconfirm" flag set to true; the clicked button index is ignored.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ConfirmClickListener implements DialogInterface.OnClickListener 
{

	private ASMProcessor processor;
	
	public ConfirmClickListener(ASMProcessor processor) {
		this.processor = processor;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// Send step 6 message to the AuthenticationHandler
		Handler targetHandler = this.processor.handler;
		// The cast requires the processor's handler to be an AuthenticationHandler when the click
		// arrives, or it throws ClassCastException.
		AuthenticationHandler authHandler = (AuthenticationHandler)targetHandler;
		
		Message m = targetHandler.obtainMessage();
		m.what = 6;
		Bundle b = new Bundle();
		b.putBoolean("userconfirm", true);
    	m.setData(b);

		authHandler.sendMessage(m);
		
		
	}

}
