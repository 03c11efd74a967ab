/*
 * Handles the cancel button of a confirmation dialog by posting message 6 with "userconfirm" set
 * to false to the processor's handler. The handler field must hold an AuthenticationHandler,
 * otherwise the cast throws ClassCastException. The message is sent asynchronously, so the result
 * is handled later on the handler's looper thread.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private ASMProcessor processor;
    
    public CancelClickListener(ASMProcessor processor) {
        this.processor = processor;
    }    
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AuthenticationHandler handler = (AuthenticationHandler)processor.handler;
        Message newMessage = handler.obtainMessage();
        newMessage.what = 6;
        Bundle bundle = new Bundle();
        bundle.putBoolean("userconfirm", false);
        //////////////////////////////////////////////////////////////////
        // UserCancel Return
        //////////////////////////////////////////////////////////////////
        newMessage.setData(bundle);
        handler.sendMessage(newMessage);            
    }    
    
}
