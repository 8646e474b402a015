/*
 * Stand-in for the vendor account SDK's VersionUtils, which can't be had here: this host runs no
 * vendor system build, so it is never a stable one.
 */
package com.xiaomi.accountsdk.utils;

public class VersionUtils {
    public static boolean isMiuiStableVersion() {
        return false;
    }
}
