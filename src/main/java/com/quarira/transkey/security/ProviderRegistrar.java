/*
 * PrivilegedAction that fills the given TranskeyProvider's entries through initProvider; the
 * TranskeyProvider constructor runs it under AccessController.doPrivileged.
 */
package com.quarira.transkey.security;

import java.security.PrivilegedAction;

class ProviderRegistrar implements PrivilegedAction<Void> {

    public final TranskeyProvider provider;

    public ProviderRegistrar(TranskeyProvider provider) {
        this.provider = provider;
    }

    @Override
    public Void run() {
        TranskeyProvider.initProvider(provider);
        return null;
    }
}
