package com.dream.magic.lib_authwrapper;

/**
 * Called once the fingerprint, passcode or pattern screen is shown.
 */
public interface ShowAuthViewCallback {
    void onShowAuthenticatorView();
}
