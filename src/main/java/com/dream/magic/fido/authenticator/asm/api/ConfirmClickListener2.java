/*
 * Handles the confirm button of a confirmation dialog by posting message 6 with "userconfirm" set
 * to true to the processor's AuthenticationHandler. That handler is shared with the cancel and
 * reject listeners, which post the same message with false.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

final class ConfirmClickListener2  implements DialogInterface.OnClickListener {
    private ASMProcessor processor;

    public ConfirmClickListener2(ASMProcessor processor) {
        this.processor = processor;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AuthenticationHandler handler = (AuthenticationHandler)processor.handler;
        Message newMessage = handler.obtainMessage();
        newMessage.what = 6;
        Bundle bundle = new Bundle();
        bundle.putBoolean("userconfirm", true);
        newMessage.setData(bundle);
        handler.sendMessage(newMessage);            
    }    
}
