/*
 * Passes activity results back to the processor as user-verification results: onActivityResult
 * hands requestCode and data to ASMProcessor.dispatchUvResult and ignores resultCode.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.content.Intent;

import com.dream.magic.fido.authenticator.ResultActivity;

final class ActivityResultForwarder implements ResultActivity.ResultCallback {
    
    private ASMProcessor processor;
    
    public ActivityResultForwarder(ASMProcessor processor) {
        this.processor = processor;
    }      
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        processor.dispatchUvResult(requestCode, data);
    }
    
}
