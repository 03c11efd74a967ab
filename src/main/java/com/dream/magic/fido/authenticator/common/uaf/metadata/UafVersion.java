/*
 * Holds a UAF major/minor version pair as two shorts, left at 0 and 0 by the no-argument
 * constructor, and formats them as a readable string.
 */
package com.dream.magic.fido.authenticator.common.uaf.metadata;

import androidx.activity.SharedHelpers;

public final class UafVersion {

    private short major;
    private short minor;

    public UafVersion()
    {
    }
    
    public UafVersion(final short major, final short minor) {
        this.major = major;
        this.minor = minor;
    }
    
    @Override
    public final String toString() {
        return SharedHelpers.appendAll(new StringBuilder("Version [major=").append(this.major).append(", minor="), this.minor, "]");
    }
}
