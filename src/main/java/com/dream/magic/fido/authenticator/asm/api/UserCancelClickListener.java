/*
 * Turns a cancel click into message 11 for the processor's current handler, with "usercancel" set
 * to true. UserConfirmClickListener uses the same message code, so the handler tells the two apart
 * by the Bundle flag.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class UserCancelClickListener implements DialogInterface.OnClickListener 
{

	private ASMProcessor processor;
	
	public UserCancelClickListener(ASMProcessor processor) {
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
		b.putBoolean("usercancel", true);
    	m.setData(b);

		authHandler.sendMessage(m);

	}

}
