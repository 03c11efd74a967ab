/*
 * Handles the reject button of a dialog by posting message 6 with "userconfirm" set to false to
 * the processor's handler, which must be an AuthenticationHandler or the cast fails. The message
 * is the same one CancelClickListener posts, so the receiving handler cannot tell a reject from a
 * cancel.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

final class RejectClickListener implements DialogInterface.OnClickListener {
    private ASMProcessor processor;

    public RejectClickListener(ASMProcessor processor) {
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
