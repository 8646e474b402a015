/*
 * Gathers unrelated static helpers: phone-number matching, whole-stream and whole-file text I/O,
 * network checks, colored text, checks on Activities, AsyncTasks and installed packages, WebView
 * cookie setup and build-type detection by reflection. readFile and writeFile open and close their
 * own streams and delegate to readStream and writeStream, which leave the streams they are given
 * open. No state is kept between calls.
 */
package com.xiaomi.bbs.qanda.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.net.ConnectivityManagerCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.xiaomi.bbs.qanda.util.CompatUtils;
import com.xiaomi.bbs.qanda.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class Util {
    // 移动电话号码的正则表达式
    private static final Pattern MOBILE_NUM_PATTERN = Pattern.compile("^((\\+86)|(86))?1([3-9])\\d{9}$");

    /**
     * 是否是合法的手机号
     */
    public static boolean isMobileNum(String num) {
        // Needs 1, a second digit from 3 to 9, then nine more digits, optionally after +86 or 86:
        // eleven digits starting 15 pass, eleven starting 12 fail, as do ten or twelve digits; a
        // null num throws.
        return MOBILE_NUM_PATTERN.matcher(num).matches();
    }

	/**
     * 读取输入流的内容
     */
    public static String readStream(@NonNull InputStream is) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int read;
            // Reads up to 1024 bytes per pass until read returns -1; the input stream itself is
            // left open for the caller to close.
            while ((read = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, read);
            }
            // toString decodes with the platform default charset, the same one writeStream encodes
            // with, so text written and read on one device round-trips.
            return baos.toString();
        } finally {
            baos.close();
        }
    }

    public static void writeStream(FileOutputStream fos, String content) throws IOException {
        // getBytes encodes with the platform default charset; fos is not closed here, writeFile
        // does that.
        fos.write(content.getBytes());
    }

    public static String readFile(File file) throws IOException {
        FileInputStream fis = null;
        try {
            // If the constructor throws, fis stays null, which is why the finally block checks it
            // before closing.
            fis = new FileInputStream(file);
            return Util.readStream(fis);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    public static void writeFile(File file, String content) throws IOException {
        FileOutputStream fos = null;
        try {
            // Opening without append mode truncates an existing file, so content replaces rather
            // than extends it.
            fos = new FileOutputStream(file);
            Util.writeStream(fos, content);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * 目前的网络状态是否按流量计费
     */
    public static boolean isActiveNetworkMetered(@NonNull Context context) {
        return ConnectivityManagerCompat.isActiveNetworkMetered(getConnectivityManager(context));
    }

    /**
     * 是否有有效的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        boolean bNetworkAvailable = false;
        // A null context yields false instead of throwing.
        if (context != null) {
            ConnectivityManager connMgr = getConnectivityManager(context);
            //检查是否有有效的网络连接
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            // With no active network getActiveNetworkInfo returns null, which also yields false.
            bNetworkAvailable = (info != null && info.isAvailable());
        }
        return bNetworkAvailable;
    }

    /**
     * 获取ConnectivityManager实例
     */
    private static ConnectivityManager getConnectivityManager(@NonNull Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 获取带颜色的字符串
     *
     * @param content 内容
     * @param color   颜色
     */
    public static SpannableString getColorString(CharSequence content, int color) {
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // The span covers index 0 to the full length, and EXCLUSIVE_EXCLUSIVE keeps text later
        // inserted at either end uncolored.
        spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

	/**
     * Activity是否可以拿来使用
     */
    public static boolean isActivityAvailable(@Nullable Activity activity) {
        // The null check runs first so isFinishing and the destroyed check are never called on
        // null.
        return !(activity == null || activity.isFinishing() || CompatUtils.isActivityDestroyed(activity));
    }

    /**
     * 判断两个String是否相等(包括null)
     */
    public static boolean equals(@Nullable String arg1, @Nullable String arg2) {
        // Two nulls count as equal; a null against a non-null string does not.
        return arg1 == null ? arg2 == null : arg1.equals(arg2);
    }

    /**
     * 是否存在该package
     */
    public static boolean hasPackage(@NonNull Context context, String pkgStr) {
        boolean result = false;
        try {
            result = context.getPackageManager().getApplicationInfo(pkgStr, 0) != null;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return result;
    }

	/**
	 * 判断AsyncTask是否可用
	 */
	public static boolean isAsyncTaskAvailable(@Nullable AsyncTask task) {
		// True only for a non-null task that is not cancelled and is still PENDING or RUNNING.
		return task != null && !task.isCancelled() && task.getStatus() != AsyncTask.Status.FINISHED;
	}

	/**
	 * 给URL设置Cookie
	 */
	public static void setCookie(Context context, String url, Map<String, String> cookie) {
		String[] cookieArray = HttpUtil.buildCookieArray(cookie);
		// A null or empty array from buildCookieArray leaves the cookie store untouched.
		if (cookieArray != null && cookieArray.length > 0) {
			CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			// Cookies are accepted before setting, and each item is stored separately against the
			// same url.
			cookieManager.setAcceptCookie(true);
			for (String cookieItem : cookieArray) {
				cookieManager.setCookie(url, cookieItem);
			}
			syncManager.sync();
		}
	}
	
	/**
     * 获取Miui版本类型
     *
     * @return "alpha" | "dev" | "stable" | "other"
     */
    public static String getMiuiVersionType() {
        try {
            Class<?> bdClazz = Class.forName("miui.os.Build");
            Field alpha = bdClazz.getField("IS_ALPHA_BUILD");
            Field stable = bdClazz.getField("IS_DEVELOPMENT_VERSION");
            // For static fields the object passed to getBoolean is ignored. IS_ALPHA_BUILD is
            // tested first, so an alpha build reports alpha even when IS_DEVELOPMENT_VERSION is
            // also true.
            if (alpha.getBoolean(bdClazz)) {
                return "alpha";
            } else if (stable.getBoolean(bdClazz)) {
                return "dev";
            } else {
                return "stable";
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Reached when miui.os.Build or either field is missing or inaccessible, after the stack
        // trace is printed.
        return "other";
    }

    /**
     * 判断目标APP是手机是否安装
     *
     * @param context context
     * @param pkgName 包名
     * @return true 目标APP已安装 false 未安装
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Like hasPackage, but looks up package info instead of application info; a
        // NameNotFoundException leaves packageInfo null and gives false.
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

}
