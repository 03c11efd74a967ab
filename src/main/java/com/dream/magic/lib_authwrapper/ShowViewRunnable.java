/*
 * Runnable that, when run, asks the shared show-view callback to display the authenticator view.
 */
package com.dream.magic.lib_authwrapper;

final class ShowViewRunnable implements Runnable {
    public ShowViewRunnable(AuthWrapper authWrapper) {

    }

    @Override
    public final void run() {
        AuthWrapper.getShowAuthViewCallback().onShowAuthenticatorView();
    }
}
