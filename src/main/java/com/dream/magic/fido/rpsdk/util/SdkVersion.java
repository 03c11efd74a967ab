/*
 * Exposes the SDK version string through a static getter.
 */
package com.dream.magic.fido.rpsdk.util;

public final class SdkVersion {

    private static String version = "1.12.4";

    public static String getVersion()
    {
        return version;
    }
}
