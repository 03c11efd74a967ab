package com.soltato.dstoolkit;

/** Library entry: keeps the configuration folder and reports the version. */
public class DSToolkit {
    private static String confDir;

    public static void init(String confDir) {
        DSToolkit.confDir = confDir;
    }

    public static String getConfDir() {
        return confDir;
    }

    public static String getVersion() {
        return "3.0";
    }
}
