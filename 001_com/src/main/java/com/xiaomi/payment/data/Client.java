/*
 * Holds device and app facts in static fields. Build values are read when the class loads. init
 * fills the package, version code, signature digest and Android ID once per process. update
 * re-reads the screen metrics and the SIM operator, which can change while the app runs. Both
 * methods are synchronized on the class, so two calls never interleave.
 */
package com.xiaomi.payment.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * What the payment server is told about this device and app; filled once by init and refreshed
 * (screen size, carrier) by update.
 */
public class Client {
    public static String MODEL = Build.MODEL;
    public static String DEVICE = Build.DEVICE;
    public static String PRODUCT = Build.PRODUCT;
    public static String MANUFACTURER = Build.MANUFACTURER;
    public static String BRAND = Build.BRAND;
    public static String BUILD_TYPE = Build.TYPE;
    public static int SDK_VERSION = Build.VERSION.SDK_INT;
    public static String SYSTEM_VERSION = Build.VERSION.INCREMENTAL;
    public static String SYSTEM_RELEASE = Build.VERSION.RELEASE;
    public static String OS = "android";
    public static String PLATFORM = "phone";
    /**
     * This class never assigns these fields; they stay empty or zero unless other code sets them.
     */
    public static String MIUI_VERSION = "";
    public static String MIUI_UI_VERSION = "";
    public static int MIUI_UI_VERSION_CODE = 0;
    public static String ROM_CHANNEL = "";
    public static String APK_CHANNEL = "";

    public static String PACKAGE = "";
    public static String VERSION = "";
    public static String SIGNATURE = "";
    public static String IMEI = "";
    public static String MD5_IMEI = "";
    public static String IMSI = "";
    public static String ICCID = "";
    public static String MAC = "";
    public static String ANDROID_ID = "";
    public static String CARRIER = "";

    public static int DISPLAY_WIDTH;
    public static int DISPLAY_HEIGHT;
    public static int DISPLAY_DENSITY;
    public static String DISPLAY_RESOLUTION = "";
    public static String SCREEN_SIZE = "";

    /**
     * Set at the very start of init, so every later call returns at once, even if the first call
     * threw partway through.
     */
    private static boolean sInitialized;

    public static synchronized void init(Context context) {
        if (sInitialized) {
            return;
        }
        sInitialized = true;
        PACKAGE = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(PACKAGE, PackageManager.GET_SIGNATURES);
            VERSION = String.valueOf(info.versionCode);
            if (info.signatures != null && info.signatures.length > 0) {
                // Digest of the first signature only, written as 32 lowercase hex digits.
                SIGNATURE = md5(info.signatures[0].toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // unknown package: its version and signature stay empty
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ANDROID_ID = androidId == null ? "" : androidId;
        // Derived from whatever IMEI holds when init runs; an empty IMEI gives an empty digest.
        MD5_IMEI = IMEI.length() == 0 ? "" : md5(IMEI.getBytes());
        update(context);
    }

    public static synchronized void update(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        DISPLAY_WIDTH = dm.widthPixels;
        DISPLAY_HEIGHT = dm.heightPixels;
        DISPLAY_DENSITY = dm.densityDpi;
        // Height comes first, so a screen 1080 wide and 1920 high gives "1920*1080".
        DISPLAY_RESOLUTION = DISPLAY_HEIGHT + "*" + DISPLAY_WIDTH;
        // Diagonal in inches, to one decimal. 1080 px at 440 xdpi is about 2.45 in, and 1920 px at
        // 440 ydpi is about 4.36 in. hypot then gives about 5.01, written as "5.0".
        SCREEN_SIZE = String.format(Locale.US, "%.1f",
                Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi));
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        // With no telephony service or no operator, the carrier becomes empty.
        CARRIER = operator == null ? "" : operator;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * True on Honeycomb itself as well as on later releases.
     */
    public static boolean isLaterThanHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Each digest byte becomes two hex digits, negative bytes included, so a 16-byte
                // MD5 digest gives 32 characters. Any failure yields an empty string.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
