/*
 * Creates an AuthCore from the RegisterHandler's context on a worker thread; the instance is
 * dropped, so only the constructor's side effects matter.
 */
package com.dream.magic.fido.authenticator.asm.api;

import com.dream.magic.fido.authenticator.auth.AuthCore;

final class AuthCoreInitTask implements Runnable {

    private RegisterHandler registerHandler;
    
    public AuthCoreInitTask(RegisterHandler registerHandler) {
        this.registerHandler = registerHandler;
    }
    
    @Override
    public final void run() {
        new AuthCore(RegisterHandler.getContext(registerHandler));
    }    
    
}
