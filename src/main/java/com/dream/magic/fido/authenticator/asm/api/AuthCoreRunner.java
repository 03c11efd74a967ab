/*
 * Runnable that, when run, builds an AuthCore from the context that AuthenticationHandler returns
 * for the owner it was given.
 */
package com.dream.magic.fido.authenticator.asm.api;

import com.dream.magic.fido.authenticator.auth.AuthCore;

final class AuthCoreRunner implements Runnable {

    private AuthenticationHandler owner;

    public AuthCoreRunner(AuthenticationHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        new AuthCore(AuthenticationHandler.getContext(owner));
    }
}
