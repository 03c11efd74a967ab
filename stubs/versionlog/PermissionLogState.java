/* Part of the stand-in for the MCore permission library (not served): whether its version banner was logged. */
package versionlog;

public class PermissionLogState {
    public static boolean versionLogged;
}
