/*
 * Turns a confirm click into message 11 for the processor's current handler, which must be an
 * AuthenticationHandler. The message carries "userconfirm" as true and, as "usernameindex", the
 * position last stored by ProcessorSelectionListener.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class UserConfirmClickListener implements DialogInterface.OnClickListener 
{

	private ASMProcessor processor;
	
	public UserConfirmClickListener(ASMProcessor processor) {
		this.processor = processor;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// Send step 11 message to the AuthenticationHandler
		Handler targetHandler = this.processor.handler;
		AuthenticationHandler authHandler = (AuthenticationHandler)targetHandler;
		
		Message m = targetHandler.obtainMessage();
		m.what = 11;
		Bundle b = new Bundle();
		b.putBoolean("userconfirm", true);
		// The index comes from the processor, so the selection click must happen before this one
		// for it to reflect the user's choice.
		int selectedIndex = ASMProcessor.getSelectedIndex(this.processor);
		b.putInt("usernameindex", selectedIndex);
    	m.setData(b);

		authHandler.sendMessage(m);
		
	}

}
