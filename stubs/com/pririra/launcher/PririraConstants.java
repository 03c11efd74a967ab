package com.pririra.launcher;

/**
 * Stand-in for the visible-ARS SDK's constants (see LauncherLinker); its server is this machine.
 */
public class PririraConstants {

    public static final String PRIRIRA_PRODUCTION_SERVER = "http://127.0.0.1:8080/pririra";

    public static final String PRIRIRA_SENDER_ID = "pririra";

    public static final String PRIRIRA_ACTION_PUSH_REGISTRATION = "com.pririra.launcher.PUSH_REGISTRATION";

    public static final String PRIRIRA_ACTION_BROADCAST_TOKEN = "com.pririra.launcher.BROADCAST_TOKEN";

    public static final String PRIRIRA_ACTION_PUSH_UPDATE = "com.pririra.launcher.PUSH_UPDATE";
}
