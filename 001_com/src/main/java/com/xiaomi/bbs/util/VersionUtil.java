/*
 * Reads the app's own version name from the package manager. If the lookup throws
 * NameNotFoundException, it returns the fixed fallback message instead.
 */
package com.xiaomi.bbs.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.xiaomi.bbs.BbsApp;

/**
 * app版本获取
 */
public class VersionUtil {

    public static String getVersionName() {
        String res = "无法获取版本信息";
        try {
            Context ctx = BbsApp.getContext();
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            res = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return res;
    }
}
