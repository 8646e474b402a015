package com.xiaomi.bbs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * What the app knows of the device it runs on: screen size, status bar, app version and the
 * install's id. Filled once by {@link #init(Context)} when the application starts.
 */
public class Device {
    /**
     * Key of the install id in the "device" preferences.
     */
    private static final String PREF_UUID = "device_uuid";

    public static int DISPLAY_WIDTH;
    public static int DISPLAY_HEIGHT;
    public static int DISPLAY_DENSITY;
    public static int STATUS_BAR_HEIGHT;
    public static int BBS_VERSION;
    public static String BBS_VERSION_STRING = "";
    public static String PACKAGE = "com.xiaomi.bbs";
    public static String UUID = "";
    public static String MODEL = Build.MODEL;
    public static String DEVICE = Build.DEVICE;
    /**
     * Set when the class loads: true only when the system property is non-empty. A failed read
     * gives null, which counts as false.
     */
    public static boolean IS_MIUI = !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width is the shorter side and height the longer, whatever the orientation at start;
        // 1080x1920 is stored so even in landscape.
        DISPLAY_WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
        DISPLAY_HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);
        DISPLAY_DENSITY = dm.densityDpi;
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform has no "status_bar_height" dimen.
        STATUS_BAR_HEIGHT = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        PACKAGE = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
            BBS_VERSION = info.versionCode;
            // A null versionName is kept as "", so getFullInfo never prints "null".
            BBS_VERSION_STRING = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("Device", e);
        }
        // One id per install, made the first time and kept in the preferences.
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        // Until init runs, UUID stays "".
        UUID = sp.getString(PREF_UUID, null);
        if (TextUtils.isEmpty(UUID)) {
            // The MD5 of a random UUID, so always 32 hex characters. It lasts until the app's data
            // is cleared.
            UUID = Coder.encodeMD5(java.util.UUID.randomUUID().toString());
            // apply() writes in the background; the field already holds the value for this run.
            sp.edit().putString(PREF_UUID, UUID).apply();
        }
    }

    public static String getDevice_MODEL() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /** True while the external storage can't be written, e.g. shared over USB or removed. */
    public static boolean isSDCardBusy() {
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The device and app in one line, as feedback reports carry it. */
    public static String getFullInfo() {
        return "model=" + Build.MODEL + "; manufacturer=" + Build.MANUFACTURER
                + "; android=" + Build.VERSION.RELEASE + "; sdk=" + Build.VERSION.SDK_INT
                + "; version=" + BBS_VERSION_STRING + "(" + BBS_VERSION + ")"
                + "; screen=" + DISPLAY_WIDTH + "x" + DISPLAY_HEIGHT + "; uuid=" + UUID;
    }

    /**
     * Read through reflection; null when the class or method can't be reached or the call fails.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
