/*
 * Checks whether a package is installed by asking the package manager for its info; a
 * NameNotFoundException from that lookup means it is absent.
 */
package com.xiaomi.bbs.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Questions about the apps installed beside this one. */
public class AndroidUtils {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for the bare info, since only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeiBoAppInstalled(Context context) {
        return isAppInstalled(context, WEIBO_PACKAGE);
    }
}
