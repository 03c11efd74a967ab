package app.monitor;

import android.os.Build;

/** What the monitors may do on this device. */
public final class ASMSessionRegistry {

    private ASMSessionRegistry() {
    }

    /**
     * Motorola and LG phones mirror their screen over the USB cable (MHL/SlimPort), so a USB
     * connection there counts as a mirroring connection.
     */
    public static boolean isUsbMirroringDevice() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(java.util.Locale.ROOT);
        return maker.contains("motorola") || maker.contains("lge");
    }

    /** From Android 10 an app can no longer switch Wi-Fi off. */
    public static boolean isWifiToggleRestricted() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /** The screen is kept from captures with a secure window, which every supported version has. */
    public static boolean isSecureWindowRequired() {
        return true;
    }
}
