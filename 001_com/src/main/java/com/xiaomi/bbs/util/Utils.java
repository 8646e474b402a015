/*
 * Collects static Android helpers, grouped by concern into nested classes. They cover network
 * state, SharedPreferences storage, intent checks, the soft keyboard, asset and file copying,
 * drawable and image-cache handling, text counting and formatting, mention spans, in-process
 * broadcasts, navigation dispatch, address lookup, attachment compression and WebView cookies. The
 * class keeps no mutable fields of its own; state lives in the default and named SharedPreferences
 * files, Fresco's caches, the WebView cookie store and the local broadcast bus, whose action
 * strings and extra keys the receivers must match. Values written through the dynamic-cache
 * setters last only until Preference.checkVersion sees a different app version name and wipes that
 * file.
 */
package com.xiaomi.bbs.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.activity.BbsWebActivity;
import com.xiaomi.bbs.activity.EssayFragmentActivity;
import com.xiaomi.bbs.activity.GalleryActivityActivity;
import com.xiaomi.bbs.activity.GalleryAuthorPage;
import com.xiaomi.bbs.activity.GalleryPhotoDetailActivity;
import com.xiaomi.bbs.activity.SettingsActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.attachment.Attachment;
import com.xiaomi.bbs.attachment.AttachmentUtil;
import com.xiaomi.bbs.attachment.IOUtils;
import com.xiaomi.bbs.attachment.MessageType;
import com.xiaomi.bbs.fragment.GalleryFragment;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.model.HomePageDispatchActionEntity;
import com.xiaomi.bbs.plugin.PluginV2SilentUtil;
import com.xiaomi.bbs.qanda.askeverybody.AskEverybodyActivity;
import com.xiaomi.bbs.widget.richtext.CustomAtSpan;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.mishopsdk.fragment.BasePluginFragment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * 网络相关
     */
    public static final class Network {

        /**
         * Returns true for a connecting network as well as a connected one. It returns false when
         * the platform reports no active network, for example in airplane mode.
         */
        public static boolean isNetWorkConnected(Context context) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // The null check matters because getActiveNetworkInfo returns null when no default
            // network exists.
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }


        /**
         * 是否是wifi网络
         */
        public static boolean isWifiConnected(Context context) {
            // Only the active network is checked, so Wi-Fi that is associated but not the default
            // route reports false.
            NetworkInfo networkInfo = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            return false;
        }

        /**
         * 获取当前连接的Wifi SSID
         */
        public static String getWifiSSID(Context context) {
            // The SSID comes straight from the WifiInfo of the current connection, with no
            // trimming or reformatting.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo.getSSID();
        }

        /**
         * 是否是移动网络
         */
        public static boolean isMobileConnected(Context context) {
            // Only an exact TYPE_MOBILE match counts, so other cellular types such as
            // TYPE_MOBILE_DUN report false.
            NetworkInfo networkInfo = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
            return false;
        }

        /**
         * 获取当前可用的网络类型名称
         *
         * @return "WIFI"、"4G"、"3G"、"2G"、"unknown"，无可用网络时返回"no"
         */
        public static String getActiveNetworkName(Context context) {

            // Stays "no" when there is no active network or it is not available; every other path
            // overwrites it.
            String activityNetworkType = "no";
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                // The literals 1 and 0 are the platform values of ConnectivityManager.TYPE_WIFI
                // and TYPE_MOBILE.
                if (activeNetworkInfo.getType() == 1) {
                    activityNetworkType = "WIFI";
                } else if (activeNetworkInfo.getType() == 0) {
                    // Maps the telephony subtype to a generation label, so LTE gives "4G" and HSPA
                    // gives "3G". Any subtype not listed, including newer ones, falls to
                    // "unknown".
                    switch (activeNetworkInfo.getSubtype()) {
                        // 2G network
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            activityNetworkType = "2G";
                            break;
                        // 3G network
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            activityNetworkType = "3G";
                            break;
                        // 4G network
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            activityNetworkType = "4G";
                            break;
                        default:
                            activityNetworkType = "unknown";
                            break;
                    }
                } else {
                    // Active networks that are neither Wi-Fi nor mobile, such as Ethernet or
                    // Bluetooth tethering, land here.
                    activityNetworkType = "unknown";
                }
            }
            return activityNetworkType;
        }

        /**
         * Returns the raw ConnectivityManager type constant of the active network, so 1 means
         * Wi-Fi and 0 means mobile.
         */
        public static int getActiveNetworkType(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.getType();
                }
            }

            // -1 signals that there is no connectivity service or no active network; it matches no
            // TYPE_ constant.
            return -1;
        }

        /**
         * 获取本机的mac地址
         *
         * @return 本机的mac地址或者null
         */
        public static String getMacAddress() {
            // Uses the global application context from BbsApp rather than a caller's context, so
            // the method takes no arguments.
            WifiManager wifi = null;
            if (true) {
                wifi = (WifiManager) BbsApp.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }
            WifiInfo info = null;
            String macAdd = null;
            if (true) {
                info = wifi.getConnectionInfo();
            }
            // Without connection info the method returns null, as the existing doc comment
            // promises.
            if (info != null) {
                macAdd = info.getMacAddress();
            }
            return macAdd;
        }
    }

    /**
     * SharedPreference偏好设置
     */
    public static final class Preference {


        /**
         * Names the private preferences file that holds values valid for one app version;
         * checkVersion clears it when the version name changes.
         */
        private final static String dynamicCacheSpName = "XMBBS_DYNAMIC_CACHE";        // 保存动态版本信息

        /**
         * This key stores the last seen version name inside the dynamic cache file, and it is the
         * only entry written back after a clear.
         */
        private final static String versionKeyName = "versionKey";                     // 每个版本对应的key

        public final static String VIEWED_SP_KEY = "RecentlyViewed";

        public final static String VIEWED_KEY = "RecentlyViewed";

        public final static String BOOT_PAGE_KEY = "boot_page_key";

        /**
         * Compares the version name stored in the dynamic cache with the installed package's
         * versionName. A first run, where nothing is stored yet, counts as a change. On any change
         * it signs the user out, deletes the stored React bundle file and resets the dynamic
         * cache.
         */
        public static void checkVersion(Context context) {
            SharedPreferences versionSp = context.getSharedPreferences(dynamicCacheSpName, Context.MODE_PRIVATE);
            String versionInSp = versionSp.getString(versionKeyName, null);
            String versionName = null;
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // TextUtils.equals treats two nulls as equal, so this branch is entered whenever the
            // stored value is null or differs from the installed version name.
            if (versionInSp == null || !TextUtils.equals(versionInSp, versionName)) {
                // 版本变化时登出用户
                LoginManager accountManager = LoginManager.getInstance();
                if (accountManager != null) {
                    if (accountManager.hasLogin()) {
                        accountManager.logout();
                    }
                }

                // 删除react bundle文件
                File storedFile = new File(context.getFilesDir().getPath() + "/react/index.android.bundle");
                // isFile is checked so a missing path, or a directory with that name, is left
                // alone.
                if (storedFile.isFile()) {
                    storedFile.delete();
                }

                // 清除动态缓存并记录当前版本号
                SharedPreferences.Editor editor = versionSp.edit();
                // Editor.clear is applied before the puts of the same edit regardless of call
                // order, so the new version key survives the clear.
                editor.clear();
                editor.putString(versionKeyName, versionName);
                // apply writes asynchronously, unlike the commit used by the other setters, so the
                // method returns before the file is on disk.
                editor.apply();
            }
        }

        /**
         * Writes to the default preferences file. In debug builds the context must be the
         * Application, or isContextInvalid throws.
         */
        public static void setStringSetPref(Context context, String prefKey, TreeSet<String> set) {
            if (isContextInvalid(context)) {
                return;
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putStringSet(prefKey, set);
                    editor.commit();
                }
            }
        }

        /**
         * Returns the stored set, or the passed set when the key is absent or the context is null.
         * The platform requires that a set returned by getStringSet is not modified by the caller.
         */
        public static Set<String> getStringSetPref(Context context, String prefKey,
                                                   TreeSet<String> set) {
            if (isContextInvalid(context)) {
                return set;
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                return preferences.getStringSet(prefKey, set);
            } else {
                return set;
            }
        }

        /**
         * The boxed value is unboxed for putLong, so a null value throws NullPointerException.
         */
        public static void setLongPref(Context context, String prefKey, Long value) {
            if (isContextInvalid(context)) {
                return;
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putLong(prefKey, value);
                    editor.commit();
                }
            }
        }

        /**
         * Falls back to defaultValue for a null context or a missing key.
         */
        public static long getLongPref(Context context, String prefKey,
                                       long defaultValue) {
            if (isContextInvalid(context)) {
                return defaultValue;
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                return preferences.getLong(prefKey, defaultValue);
            } else {
                return defaultValue;
            }
        }


        /**
         * The deprecated process preferences use prefKey both as the file name and as the key
         * inside it. For example, key "foo" writes entry "foo" in a file also named "foo".
         */
        @Deprecated
        public static void setProcessStringPref(Context context, String prefKey,
                                                String prefValue) {
            if (context == null) {
                return;
            }
            // MODE_MULTI_PROCESS makes the platform reload the file on each getSharedPreferences
            // call, so values written by another process can be seen.
            SharedPreferences preferences = context.getSharedPreferences(prefKey, Context.MODE_MULTI_PROCESS);
            if (preferences != null) {
                Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putString(prefKey, prefValue);
                    editor.commit();
                }
            }

        }

        @Deprecated
        public static String getProcessStringPref(Context context, String prefKey,
                                                  String defaultValue) {
            // These deprecated methods check only for null and skip the Application-context check
            // done by isContextInvalid.
            if (context == null) {
                return defaultValue;
            }
            String result = defaultValue;
            SharedPreferences preferences = context.getSharedPreferences(prefKey, Context.MODE_MULTI_PROCESS);
            if (preferences != null) {
                result = preferences.getString(prefKey, result);
            }
            return result;
        }

        @Deprecated
        public static void setProcessBooleanPref(Context context, String prefKey,
                                                 boolean prefValue) {
            if (context == null) {
                return;
            }
            SharedPreferences preferences = context.getSharedPreferences(prefKey, Context.MODE_MULTI_PROCESS);
            if (preferences != null) {
                Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putBoolean(prefKey, prefValue);
                    editor.commit();
                }
            }
        }

        @Deprecated
        public static boolean getProcessBooleanPref(Context context, String prefKey,
                                                    boolean defaultValue) {
            if (context == null) {
                return defaultValue;
            }
            boolean result = defaultValue;
            SharedPreferences preferences = context.getSharedPreferences(prefKey, Context.MODE_MULTI_PROCESS);
            if (preferences != null) {
                result = preferences.getBoolean(prefKey, result);
            }
            return result;
        }

        @Deprecated
        public static void setProcessIntPref(Context context, String prefKey,
                                             int prefValue) {
            if (context == null) {
                return;
            }
            SharedPreferences preferences = context.getSharedPreferences(prefKey, Context.MODE_MULTI_PROCESS);
            if (preferences != null) {
                Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt(prefKey, prefValue);
                    editor.commit();
                }
            }
        }

        @Deprecated
        public static int getProcessIntPref(Context context, String prefKey,
                                            int defaultValue) {
            if (context == null) {
                return defaultValue;
            }
            int result = defaultValue;
            SharedPreferences preferences = context.getSharedPreferences(prefKey, Context.MODE_MULTI_PROCESS);
            if (preferences != null) {
                result = preferences.getInt(prefKey, result);
            }
            return result;
        }

        /**
         * Writes synchronously with commit, so the value is on disk when the method returns.
         */
        public static void setStringPref(Context context, String prefKey,
                                         String prefValue) {
            if (isContextInvalid(context)) {
                return;
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putString(prefKey, prefValue);
                    editor.commit();
                }
            }
        }

        public static String getStringPref(Context context, String prefKey,
                                           String defaultValue) {

            if (isContextInvalid(context)) {
                return defaultValue;
            }
            String result = defaultValue;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                result = preferences.getString(prefKey, result);
            }
            return result;
        }

        /**
         * 用于保存同版本模块的动态配置信息(版本变化后会被清除)
         */
        public static void setDyStringPref(Context context, String key, String value) {
            if (isContextInvalid(context)) {
                return;
            }
            SharedPreferences preferences = context.getSharedPreferences(dynamicCacheSpName, Context.MODE_PRIVATE);
            if (preferences != null) {
                Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putString(key, value);
                    editor.commit();
                }
            }
        }

        /**
         * 用于获取同版本模块的动态配置信息(版本变化后会被清除)
         */
        public static String getDyStringPref(Context context, String key, String defaultValue) {
            // Reads from the same per-version file; after a version change every key returns
            // defaultValue until it is rewritten.
            if (isContextInvalid(context)) {
                return defaultValue;
            }
            SharedPreferences preferences = context.getSharedPreferences(dynamicCacheSpName, Context.MODE_PRIVATE);
            if (preferences != null) {
                return preferences.getString(key, defaultValue);
            } else {
                return defaultValue;
            }
        }

        /**
         * Returns defaultValue for a null context or a missing key. A stored value of another type
         * makes getBoolean throw ClassCastException.
         */
        public static boolean getBooleanPref(Context context, String prefKey,
                                             boolean defaultValue) {
            if (isContextInvalid(context)) {
                return defaultValue;
            }
            boolean result = defaultValue;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                result = preferences.getBoolean(prefKey, result);
            }
            return result;
        }

        public static void setBooleanPref(Context context, String prefKey,
                                          boolean prefValue) {
            if (isContextInvalid(context)) {
                return;
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putBoolean(prefKey, prefValue);
                    editor.commit();
                }
            }
        }

        /**
         * A null context makes every caller fall back to its default or do nothing. In debug
         * builds a non-Application context throws UnsupportedOperationException, so an Activity
         * passed by mistake fails loudly in testing; release builds accept any context.
         */
        private static boolean isContextInvalid(Context context) {
            if (context == null) {
                return true;
            }
            if (BbsApp.DEBUG && !(context instanceof Application)) {
                throw new UnsupportedOperationException("expect application");
            }
            return false;
        }

        /**
         * Unlike the other deprecated process methods, this one goes through isContextInvalid, so
         * in debug builds it also demands an Application context.
         */
        @Deprecated
        public static void removeProcessPref(Context context, String key) {
            if (isContextInvalid(context)) {
                return;
            }
            // Removes the entry named key from the file also named key, matching how the process
            // setters store it.
            SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_MULTI_PROCESS);
            if (preferences != null) {
                Editor editor = preferences.edit();
                if (editor != null) {
                    editor.remove(key);
                    editor.commit();
                }
            }
        }

        public static void removePref(Context context, String key) {
            if (isContextInvalid(context)) {
                return;
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                Editor editor = preferences.edit();
                if (editor != null) {
                    editor.remove(key);
                    editor.commit();
                }
            }
        }

        /**
         * Returns the keys of the default preferences file in the map's iteration order, or null
         * for a null context. An empty file gives an empty list.
         */
        public static ArrayList<String> getAllPreferenceKey(Context context) {
            if (isContextInvalid(context)) {
                return null;
            }


            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null) {
                Map<String, ?> preferencesAll = preferences.getAll();
                Set<String> keys = preferencesAll.keySet();
                Iterator<String> iterator = keys.iterator();
                ArrayList<String> keyArrayList = new ArrayList<String>();
                while (iterator.hasNext()) {
                    keyArrayList.add(iterator.next().toString());
                }
                return keyArrayList;
            }
            return null;
        }
    }

    /**
     * Intent相关的工具方法
     */
    public static final class Intents {

        /**
         * 判断指定Action的Intent是否可用
         */
        public static boolean isIntentAvailable(Context context, String action) {
            // Builds an intent with only the action set and counts activities that match with
            // MATCH_DEFAULT_ONLY, meaning those that declare CATEGORY_DEFAULT.
            final PackageManager packageManager = context.getPackageManager();
            final Intent intent = new Intent(action);
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo.size() > 0) {
                return true;
            }
            return false;
        }

        /**
         * 判断指定Intent是否可用
         */
        public static boolean isIntentAvailable(Context context, Intent intent) {
            // Same check for a fully built intent, so data, type and component all take part in
            // resolution.
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo.size() > 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Soft Keyboard
     */
    public static final class SoftInput {

        /**
         * Flag 0 requests the keyboard without SHOW_IMPLICIT or SHOW_FORCED; the view normally
         * needs focus for the request to take effect.
         */
        public static void show(Context context, View edit) {
            InputMethodManager inputMethodMsg = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodMsg != null) {
                inputMethodMsg.showSoftInput(edit, 0);
            }
        }

        /**
         * Hides the keyboard for whichever window owns the given token, usually obtained from a
         * view's getWindowToken.
         */
        public static void hide(Context context, IBinder windowToken) {
            InputMethodManager inputMethodMsg = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodMsg != null) {
                inputMethodMsg.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    public static final class Assets {
        /**
         * 读取资源文件内容
         *
         * @param deflt 未使用
         */
        public static String getFromAssets(Context context, String fileName, String deflt) {
            // Reads the whole asset into memory in 8 KB chunks. Any IOException, including a
            // missing file, yields an empty string.
            InputStream in = null;
            // 创建字节缓存区，8K
            byte data[] = new byte[1024 * 8];
            String result = "";
            try {

                in = context.getResources().getAssets().open(fileName);
                ByteArrayOutputStream os = new ByteArrayOutputStream();

                int count = 0;

                while ((count = in.read(data)) != -1) {
                    os.write(data, 0, count);
                }
                in.close();
                // ByteArrayOutputStream.toString decodes the bytes with the platform default
                // charset, which is UTF-8 on Android.
                result = os.toString();

                os.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }
    }


    /**
     * 文件缓存
     */
    public static final class FileCache {

        /**
         * 获取文件或目录的大小(MB)
         */
        public static double getSize(File file) {
            // Returns megabytes as a double, summed recursively over directories, and 0 for null
            // or missing paths.
            double length = 0;
            if (null == file || (!file.exists())) {
                return 0;
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File f : files) {
                    length += getSize(f);
                }
            } else {
                // Each file is converted to megabytes on its own before summing, so a
                // 1,048,576-byte file adds 1.0 and a 524,288-byte file adds 0.5.
                length += file.length();
                length = length / 1024 / 1024; // byte->M
            }
            return length;
        }


        /**
         * 拷贝文件
         */
        public static void copy(File src, File dst) throws IOException {
            // Opens the source and delegates to the stream overload, which closes it.
            copy(new FileInputStream(src), dst);
        }

        /**
         * 拷贝文件
         */
        public static void copy(InputStream in, File dst) throws IOException {
            // An existing destination file is truncated, and the caller's stream is closed once
            // copying ends.
            OutputStream out = new FileOutputStream(dst);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies through a 1 KB buffer until read returns -1, or 0, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }

    /**
     * 资源与图片相关接口
     */
    public static final class Resources {
        /**
         * 获取资源对象的id
         */
        public static int getDrawableId(Context context, String drawableName) {
            // getIdentifier looks the name up by reflection-style resource lookup and returns 0
            // when no drawable with that name exists in the app package.
            int drawableId = context.getResources().getIdentifier(drawableName,
                    "drawable", context.getPackageName());

            return drawableId;

        }

        /**
         * 获取布局的id
         */
        public static int getLayoutId(Context context, String layoutName) {
            // Also returns 0 for an unknown layout name.
            return context.getResources().getIdentifier(layoutName, "layout",
                    context.getPackageName());
        }

        /**
         * 获取资源ID的Uri
         *
         * @param resId 资源ID 如：R.drawable.test_image
         */
        public static Uri getDrawableUri(int resId) {
            return Uri.parse(String.format("res://%s/%d", Device.PACKAGE, resId));
        }

        /**
         * Captures the view's current rendering as an independent ARGB_8888 bitmap.
         */
        public static Bitmap getBackgroundCache(View rootView) {
            // Drops any stale cache first so the capture reflects the view's present content.
            rootView.destroyDrawingCache();
            rootView.setDrawingCacheEnabled(true);
            Bitmap bmp = rootView.getDrawingCache(false);
            // The copy is made before the cache is disabled, because disabling it destroys the
            // cache bitmap that getDrawingCache returned.
            Bitmap ret = bmp.copy(Bitmap.Config.ARGB_8888, false);
            rootView.setDrawingCacheEnabled(false);
            return ret;
        }

        /**
         * Writes the bitmap as a JPEG to path, replacing any existing file. Returns true only when
         * compression and close succeed.
         */
        public static boolean saveBitMapToFile(String path, Bitmap mBitmap, int quality) {
            LogUtil.d("B2F", "path" + path);
            boolean ret = false;
            FileOutputStream os = null;
            Bitmap tmpBitmap = mBitmap;
            // Quality outside 1..100 becomes 30, so 0 or 150 both encode at 30.
            if (quality <= 0 || quality > 100) {
                quality = 30;
            }
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
                os = new FileOutputStream(file);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                os.flush();
                os.close();
                ret = true;
            } catch (Exception e) {
                ret = false;
            } catch (Throwable throwable) {
            } finally {
                // The passed bitmap is recycled on every path, success or failure, so callers must
                // not draw or reuse it after this call.
                if (null != tmpBitmap && !tmpBitmap.isRecycled()) {
                    tmpBitmap.recycle();
                }
                os = null;
            }
            return ret;
        }

        /**
         * 若磁盘缓存中存在该Uri对应的文件，则将该Uri从Fresco内存缓存中移除
         */
        public static void gif2jpg(Uri uri) {

            // Evicts a URI from Fresco's memory caches when its encoded data is already stored in
            // the main disk cache.
            ImageRequest imageRequest = ImageRequest.fromUri(uri);

            /**
             * 获取ImageRequest对应的CacheKey，用来判断Fresco是否缓存了该Uri的数据
             */
            final CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                    .getEncodedCacheKey(imageRequest, null);

            com.facebook.cache.disk.FileCache fileCache = null;

            // 主磁盘缓存
            ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
            fileCache = factory.getMainFileCache();

            // Bitmap内存缓存
            if (null != factory.getBitmapMemoryCache().get(cacheKey)) {
                LogUtil.d("G2J", "closeableImageCloseableReference\t" + cacheKey.toString());
            }
            // 未解码数据的内存缓存
            if (null != factory.getEncodedMemoryCache().get(cacheKey)) {
                LogUtil.d("G2J", "pooledByteBufferCloseableReference\t" + cacheKey.toString());
            }


            // 判断文件缓存中是否存在请求的Uri对应的数据
            BinaryResource resource = fileCache.getResource(cacheKey);

            // 存在于缓存中的数据
            if (null != resource) {
                // The cast assumes the main disk cache returns file-backed resources.
                File file = ((FileBinaryResource) resource).getFile();

                // 缓存文件是否存在
                if (null != file && file.exists()) {
                    // Evicts by URI, which clears both memory caches for this request, while the
                    // disk copy stays.
                    Fresco.getImagePipeline().evictFromMemoryCache(uri);
                }

            }

        }
    }

    /**
     * Text相关接口
     */
    public static final class Text {

        /**
         * 计算字符串，中英文混合的情况下，中文算2个字符，英文算1个字符
         */
        public static int getWordCount(String value) {

            // Counts code points 0..255 as one unit and anything higher as two, after trimming.
            // For example "ab中" gives 1 + 1 + 2 = 4, and null gives 0.
            int length = 0;
            if (value == null) {
                return 0;
            }

            value = value.trim();

            for (int i = 0; i < value.length(); i++) {

                // codePointAt is called with a char index, so the loop visits every UTF-16 unit.
                int ascii = Character.codePointAt(value, i);
                if (ascii >= 0 && ascii <= 255) {
                    length++;
                } else {
                    length += 2;
                }
            }

            return length;
        }

        /**
         * Returns false for null or empty input. Otherwise the check is TextUtils.isDigitsOnly,
         * which accepts any Unicode digit but no sign or decimal point.
         */
        public static boolean isNumeric(String str) {

            if (TextUtils.isEmpty(str)) {
                return false;
            }

            return TextUtils.isDigitsOnly(str);
        }

        /**
         * Builds the view-count label for a card. Views above 100000 give "10万+ 阅读", replies above
         * 1000 give "999+ 评论", and anything else gives "N 阅读". For example views "150000" with
         * replies "20" gives the first form, and views "500" with replies "2000" gives the second.
         */
        public static Spannable cmsCommentFormatter(String views, String replies) {

            if (!TextUtils.isEmpty(views) && !TextUtils.isEmpty(replies)
                    && isNumeric(views) && isNumeric(replies)) {
                Spannable sp;

                // A digit string beyond the int range makes parseInt throw NumberFormatException,
                // which is not caught here.
                int nViews = Integer.parseInt(views);
                int nReplies = Integer.parseInt(replies);

                if (nViews > 100000) {
                    Spannable prefix = new SpannableString("10万+ 阅读");
                    // The span covers characters 0 to 4, which is "10万+" in this label and "999+"
                    // in the next one.
                    prefix.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6700")), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp = prefix;
                } else if (nReplies > 1000) {
                    Spannable prefix = new SpannableString("999+ 评论");
                    prefix.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6700")), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp = prefix;
                } else {
                    sp = new SpannableString(String.format("%d 阅读", nViews));
                }

                return sp;
            }

            // Empty or non-numeric input shows "0 次阅读" instead of throwing.
            return new SpannableString("0 次阅读");
        }

        /**
         * Uses the same thresholds as cmsCommentFormatter, so it is true exactly when that method
         * picks one of the highlighted labels.
         */
        public static boolean cmsCommentHot(String views, String replies) {

            if (!TextUtils.isEmpty(views) && !TextUtils.isEmpty(replies)
                    && isNumeric(views) && isNumeric(replies)) {

                int nViews = Integer.parseInt(views);
                int nReplies = Integer.parseInt(replies);

                if (nViews > 100000 || nReplies > 1000) {
                    return true;
                } else {
                    return false;
                }
            }

            return false;
        }
    }

    public static final class Essay {


        /**
         * Rebuilds the text so that each mention marker carrying a name and numeric id becomes a
         * span that opens that user's profile. Text between markers is copied unchanged.
         */
        @NonNull
        public static SpannableStringBuilder getAtContent(CharSequence content, Context context) {
            final SpannableStringBuilder sb = new SpannableStringBuilder();
            // Group 1 lazily captures everything, including newlines, between the opening and
            // closing markers, so adjacent mentions stay separate.
            Pattern patten = Pattern.compile("\u270f\ufe0e\u231c([\\s\\S]*?)\u231f");
            Matcher matcher = patten.matcher(content);

            // start tracks the end of the previous match so the plain text between matches is
            // appended once.
            int start = 0;
            while (matcher.find()) {
                if (matcher.start() > start) {
                    sb.append(content.subSequence(start, matcher.start()));
                }
                SpannableString spanName = null;
                String atContent = matcher.group(1);
                // The inner text is split on "|"; "Tom|42" gives name Tom and id 42. "Tom|" gives
                // one part, because trailing empty strings are dropped, and so falls back to plain
                // text.
                String[] spilt = atContent.split("\\|");
                if (null != spilt && spilt.length == 2) {
                    final String userId = spilt[1];
                    final String userName = spilt[0];
                    if (null != userId && TextUtils.isDigitsOnly(userId)) {
                        // The span keeps the whole matched text, markers included, so CustomAtSpan
                        // can be turned back into the marked-up form.
                        spanName = new SpannableString(matcher.group(0));
                        spanName.setSpan(new CustomAtSpan(spilt[0], Long.valueOf(spilt[1])), 0, spanName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanName.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                v.setTag(true);
                                UIHelper.gotoUserInfoActivity(context, userId, userName);
                            }
                        }, 0, spanName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sb.append(spanName);
                    }
                }
                // An invalid mention keeps only its inner text, so the markers are removed.
                if (spanName == null) {
                    sb.append(atContent);
                }
                start = matcher.end();

            }

            // Appends whatever follows the last match; with no matches the whole content is
            // copied.
            if (start < content.length()) {
                sb.append(content.subSequence(start, content.length()));
            }
            return sb;
        }

        /**
         * Sends in-process only, through LocalBroadcastManager. Receivers must register for
         * "follow_action" and read the extras follow_user_key, is_follow_key and SOURCE.
         */
        public static void broadcastfollowAction(Context context, String id, boolean isFollow, String source) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("follow_action");
            intent.putExtra("follow_user_key", id);
            intent.putExtra("is_follow_key", isFollow);
            intent.putExtra("SOURCE", source);
            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Tells registered receivers the new reply count for a thread, under "reply_action".
         */
        public static void broadcastReplyAction(Context context, String key, int number) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("reply_action");
            intent.putExtra("thread_id_key", key);
            intent.putExtra("reply_count_key", number);
            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Carries both the new count and the new like state, so a receiver can update without
         * refetching.
         */
        public static void broadcastLikeAction(Context context, String key, int likeCount, boolean likeStatus) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("like_action");
            intent.putExtra("thread_id_key", key);
            intent.putExtra("like_count_key", likeCount);
            intent.putExtra("like_status", likeStatus);
            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Uses action "delete_action", which is distinct from Thread.broadcastDeleteAction's
         * "thread_delete_action", so receivers must register for the one they need.
         */
        public static void broadcastDeleteAction(Context context, String id) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("delete_action");
            intent.putExtra("thread_id_key", id);
            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Keyed by card_id_key rather than thread_id_key, unlike the other broadcasts here.
         */
        public static void broadcastModifyAction(Context context, String id) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("modify_card");
            intent.putExtra("card_id_key", id);
            localBroadcastManager.sendBroadcast(intent);

        }

        public static void broadcastAddAction(Context context, String id) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("add_action");
            intent.putExtra("thread_id_key", id);
            localBroadcastManager.sendBroadcast(intent);

        }
    }

    public static class Board {

        /**
         * Receivers of "follow_board" read forum_id_key and board_like_status.
         */
        public static void broadcastFollowBoardAction(Context context, String forumId, boolean isFollow) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("follow_board");
            intent.putExtra("forum_id_key", forumId);
            intent.putExtra("board_like_status", isFollow);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    public static class Thread {
        public static void broadcastDeleteAction(Context context, String id) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("thread_delete_action");
            intent.putExtra("thread_id_key", id);
            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * The like count and like state are sent together under "thread_like_action".
         */
        public static void broadcastLikeAction(Context context, String threadId, int count, boolean likeStatus) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("thread_like_action");
            intent.putExtra("thread_id_key", threadId);
            intent.putExtra("like_count_key", count);
            intent.putExtra("like_status", likeStatus);
            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Targets a single post through post_id_key, under its own action "post_like_action".
         */
        public static void broadcastPostLikeAction(Context context, String id, int count, boolean likeStatus) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("post_like_action");
            intent.putExtra("post_id_key", id);
            intent.putExtra("like_count_key", count);
            intent.putExtra("like_status", likeStatus);
            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Reports the new sticky state of a thread under "thread_sticky_action".
         */
        public static void broadcastStickyAction(Context context, String threadId, boolean isSticky) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("thread_sticky_action");
            intent.putExtra("thread_id_key", threadId);
            intent.putExtra("thread_is_sticky_key", isSticky);
            localBroadcastManager.sendBroadcast(intent);

        }

        /**
         * Reports the new digest state of a thread under "thread_digest_action".
         */
        public static void broadcastDigestAction(Context context, String threadId, boolean isDigest) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("thread_digest_action");
            intent.putExtra("thread_id_key", threadId);
            intent.putExtra("thread_is_digest_key", isDigest);
            localBroadcastManager.sendBroadcast(intent);

        }
    }

    public static final class DispatchAction {

        /**
         * Routes a home-page action to a screen based on its type and path. A null context does
         * nothing, and a login-only action shows the login flow instead of navigating.
         */
        public static void dispatch(HomePageDispatchActionEntity action, String title, AccountActivity context) {

            if (null == context) {
                return;
            }

            // The login prompt replaces navigation completely; the action is not resumed after
            // login here.
            if (action.isNeedLogin() && !RightsManager.justCheckLogin()) {
                context.checkLogin();
                return;
            }

            switch (action.getType()) {
                case "fragment":
                    switch (action.getPath()) {
                        case "com.xiaomi.bbs/.activity.SettingsActivity": {
                            Intent intent = new Intent();
                            intent.setClass(context, SettingsActivity.class);
                            context.startActivity(intent);
                        }
                        break;

                        case "com.xiaomi.bbs.qanda.askeverybody.AskEverybodyActivity": {
                            Intent intent = new Intent();
                            intent.setClass(context, AskEverybodyActivity.class);
                            context.startActivity(intent);
                        }
                        break;
                        case "com.xiaomi.bbs.activity.BbsNewsListActivity": {
                            // Assumes the extra is non-null for this path; an empty id opens
                            // nothing.
                            String id = action.getExtra().getId();

                            if (!TextUtils.isEmpty(id)) {
                                BbsNewsListActivity.Companion.openThreadListOfBoard(id, context, "", "0", "0", "0", "");
                            }
                        }
                        break;

                        case "com.xiaomi.bbs.activity.ForumViewerActivity": {

                            final int fid = action.getExtra().getFid();
                            String id = action.getExtra().getId();

                            // A fid of 1024 sends the id to the essay viewer instead of the thread
                            // viewer, and no tracking event is sent on that path.
                            if (fid == 1024) {
                                UIHelper.viewEssay(context, id);
                                return;
                            }

                            if (!TextUtils.isEmpty(id)) {
                                UIHelper.viewThread(context, id, "", "", 0);
                                TrackUtil.track2("t", "", id);
                            }
                        }
                        break;
                        case "com.xiaomi.bbs.fragment.GalleryFragment": { // 摄影馆
                            Bundle bundle = new Bundle();
                            // show_title false is passed in the fragment's extra bundle so the
                            // hosting activity hides its title.
                            bundle.putBoolean("show_title", false);

                            Intent tabIntent = new Intent(context, BbsFragmentActivity.class);
                            tabIntent.putExtra("fragment", GalleryFragment.class.getName());
                            tabIntent.putExtra("title", "摄影馆");
                            tabIntent.putExtra("extra", bundle);
                            context.startActivity(tabIntent);
                            return;
                        }
                        case "com.xiaomi.bbs.fragment.HomeTabShopFragment": {
                            Intent intent1 = new Intent();
                            intent1.setData(Uri.parse("http://m.mi.com/sdk?cid=20001.00000"));
                            // setPackage limits resolution to this app, so only its own activity
                            // that handles this URI can open it.
                            intent1.setPackage(context.getPackageName());
                            context.startActivity(intent1);
                        }
                        break;
                        // Any other path is treated as a fragment class name hosted by
                        // BbsFragmentActivity.
                        default:

                            Intent intent = new Intent(context, BbsFragmentActivity.class);
                            // 设置的Title
                            intent.putExtra("title", title);
                            // 设置的Fragment路径
                            intent.putExtra("fragment", action.getPath());
                            // 设置参数
                            if (null != action.getExtra()) {
                                // The extra object is serialized with Gson and reparsed as a
                                // JSONObject so toBundle can copy its fields. If parsing fails,
                                // data stays null and an empty bundle is passed.
                                Gson gson = new Gson();
                                String extra = gson.toJson(action.getExtra());
                                JSONObject data = null;
                                try {
                                    data = new JSONObject(extra);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                intent.putExtra("extra", toBundle(data));
                            }
                            context.startActivity(intent);
                            break;
                    }
                    break;
                case "plugin":
                    // Matches by substring, so any path containing this segment opens the web
                    // activity with the extra's url.
                    if (action.getPath().contains("/forum/submodule/v/4/plugin/5")) {

                        String url = action.getExtra().getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            Intent bbs_webapi = new Intent(context, BbsWebActivity.class);
                            bbs_webapi.putExtra("com.xiaomi.bbs.extra_bbs_url", url);
                            context.startActivity(bbs_webapi);
                        }
                    }
                    break;
            }
        }

        /**
         * 提交跟踪日志
         *
         * @param logcode 跟踪日志描述，为空时不提交
         * @param extras  （可选）扩展数据包，其将会携带到跟踪日志的提交之中
         */
        private static void trackEvent(String logcode, @Nullable Map<String, String> extras) {
            // Empty or null log codes are skipped, so actions without tracking need no guard.
            if (!TextUtils.isEmpty(logcode)) {
                TrackUtil.track(logcode, extras);
            }
        }

        /**
         * Routes a server-described action by action_type. The tracking event is sent before the
         * login check, so it is logged even when the user is then sent to log in.
         */
        public static void dispatch(DispatchActionEntity entity, AccountActivity context) {

            trackEvent(entity.log_code, null);

            if (entity.need_login && !RightsManager.justCheckLogin()) {
                context.checkLogin();
                return;
            }

            switch (entity.action_type) {
                case "gallery_activity": {
                    String aid = entity.aid;
                    if (!TextUtils.isEmpty(aid)) {
                        Intent intent = new Intent();
                        intent.setClass(BbsApp.getContext(), GalleryActivityActivity.class);
                        // aid must be a decimal integer string; parseInt throws otherwise, and
                        // nothing here catches it.
                        intent.putExtra("aid", Integer.parseInt(aid));
                        intent.putExtra("uri", entity.cover);
                        context.startActivity(intent);
                    }
                }
                break;
                case "gallery_detail": {
                    String url = entity.url;
                    if (!TextUtils.isEmpty(url)) {

                        String w = entity.w;
                        String h = entity.h;
                        String pid = entity.pid;

                        // w, h and pid must all parse as ints, or NumberFormatException escapes
                        // this method.
                        GalleryPhotoDetailActivity.showDetail(
                                context,
                                url,
                                Integer.parseInt(w),
                                Integer.parseInt(h),
                                Integer.parseInt(pid),
                                null,
                                null
                        );
                    }
                }
                break;

                case "gallery_author": {
                    String authorId = entity.authorId;
                    if (!TextUtils.isEmpty(authorId)) {
                        final Intent intent = new Intent(BbsApp.getContext(), GalleryAuthorPage.class);
                        // authorId must fit in a long for parseLong to succeed.
                        intent.putExtra("authorId", Long.parseLong(authorId));
                        context.startActivity(intent);
                    }
                }
                break;

                case "plugin": {
                    String id = entity.id;

                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(entity.uri)) {
                        // Both the plugin id and uri are required; header and extra are passed
                        // through unchanged.
                        startPluginActivity(context, false, id, entity.uri, entity.header, entity.extra
                        );

                    }

                }
                break;

                case "shop_sdk":
                    if (null != entity.extra) {

                        try {
                            // Failures from the shop SDK are only printed, so a bad extra leaves
                            // the user where they were.
                            BasePluginFragment.startNewPlugin(context, entity.extra);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case "plugin:process": {
                    String id = entity.id;

                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(entity.uri)) {
                        // Same as the "plugin" case, but with process set to true so the plugin
                        // runs in its own process.
                        startPluginActivity(context, true, id, entity.uri, entity.header, entity.extra);
                    }
                }
                break;

                case "activity": {
                    // The class name in entity.fragment is resolved in the fixed package string,
                    // and only the fid field of extra is forwarded, as a string that is empty when
                    // missing.
                    ComponentName comp = new ComponentName("com.xiaomi.bbs", entity.fragment);
                    Intent intent = new Intent();
                    if (entity.extra != null) {
                        intent.putExtra("fid", entity.extra.optString("fid"));
                    }
                    intent.setComponent(comp);
                    context.startActivity(intent);
                }
                break;


                case "fragment":

                    // Falls back to the app name when no title is given.
                    String title = TextUtils.isEmpty(entity.title) ? context.getResources().getString(R.string.app_name) : entity.title;
                    String fragmentPath = entity.fragment;

                    if (!TextUtils.isEmpty(fragmentPath)) {
                        // 商城页面交给Shop SDK打开
                        if (TextUtils.equals("com.xiaomi.bbs.fragment.HomeTabShopFragment", fragmentPath)) {
                            // This fragment path is diverted to the shop URI before the generic
                            // fragment launch.
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("http://m.mi.com/sdk?cid=20001.00000"));
                            intent.setPackage(context.getPackageName());
                            context.startActivity(intent);
                            return;
                        }

                        // Unlike the home-page dispatch, extra is already a JSONObject here and
                        // goes straight to toBundle.
                        Intent intent = new Intent(context, BbsFragmentActivity.class);
                        // 设置的Title
                        intent.putExtra("title", title);
                        // 设置的Fragment
                        intent.putExtra("fragment", fragmentPath);
                        // 设置参数
                        intent.putExtra("extra", toBundle(entity.extra));
                        context.startActivity(intent);
                    }
                    break;
                case "actionview": {
                    String uri = entity.uri;
                    if (!TextUtils.isEmpty(uri)) {
                        try {
                            Uri parse = Uri.parse(uri);
                            Intent intent = new Intent(Intent.ACTION_VIEW, parse);
                            // FLAG_ACTIVITY_NEW_TASK allows the target, possibly in another app,
                            // to start in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // An optional package name pins the view intent to that app; otherwise
                            // the system resolves it normally.
                            if (!TextUtils.isEmpty(entity.packagename)) {
                                intent.setPackage(entity.packagename);
                            }

                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show("Dispatch Action Error[type=ActionView]");
                        }
                    }
                }
                break;
                case "tab": {
                    // Opens the gallery fragment in BbsFragmentActivity with its title hidden,
                    // then returns.
                    if (TextUtils.equals("tab", entity.action_type)) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("show_title", false);

                        Intent tabIntent = new Intent(context, BbsFragmentActivity.class);
                        tabIntent.putExtra("fragment", GalleryFragment.class.getName());
                        tabIntent.putExtra("title", "摄影馆");
                        tabIntent.putExtra("extra", bundle);
                        context.startActivity(tabIntent);
                        return;
                    }
                }
                case "intent": {
                    String intentContent = entity.intent;
                    if (!TextUtils.isEmpty(intentContent)) {
                        try {
                            // Parses the serialized intent string, then strips what it must not
                            // carry before launching.
                            Intent intent = Intent.parseUri(intentContent, 0);
                            // Clearing the selector ensures the intent resolves by its own fields
                            // and not through a separate selector intent.
                            intent.setSelector(null);
                            // The URI grant flags are removed so the launched activity gets no
                            // read, write, persistable or prefix access to URIs this app holds.
                            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show("Dispatch Action Error[type=Intent]");
                        }
                    }
                }
                break;
                case "webview": {
                    String url = entity.url;
                    if (!TextUtils.isEmpty(url)) {
                        // The url is handed to BbsWebActivity under its extra key; an empty url
                        // opens nothing.
                        Intent bbs_webapi = new Intent(context, BbsWebActivity.class);
                        bbs_webapi.putExtra("com.xiaomi.bbs.extra_bbs_url", url);
                        context.startActivity(bbs_webapi);
                    }
                }
                break;
                case "thread": {
                    String id = entity.tid;
                    if (!TextUtils.isEmpty(id)) {
                        UIHelper.viewThread(context, id, "", "", 0);
                    }
                    // Tracking runs even when the thread id is empty and nothing is opened.
                    TrackUtil.track2("t", "", id);
                }
                break;
                case "forum": {
                    String id = entity.fid;
                    if (!TextUtils.isEmpty(id)) {
                        // Unlike the home-page dispatch, the board name and nav image come from
                        // the entity instead of empty strings.
                        BbsNewsListActivity.Companion.openThreadListOfBoard(
                                id, context, entity.name, "0", "0", "0", entity.navimg);
                    }
                }
                break;
                case "slave":

                    if (!TextUtils.isEmpty(entity.id) && !TextUtils.isEmpty(entity.uri)) {
                        Bundle json = null;
                        JSONObject content = entity.extra;
                        // Builds the bundle inline with the same type filter as toBundle, except
                        // that an empty or missing extra leaves json null instead of an empty
                        // bundle.
                        if (null != content && content.length() != 0) {
                            json = new Bundle();
                            Iterator<String> iterator = content.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (content.opt(key) instanceof Integer) {
                                    json.putInt(key, content.optInt(key));
                                }
                                if (content.opt(key) instanceof String) {
                                    json.putString(key, content.optString(key));
                                    continue;
                                }
                                if (content.opt(key) instanceof Boolean) {
                                    json.putBoolean(key, content.optBoolean(key));
                                    continue;
                                }
                                if (content.opt(key) instanceof Double) {
                                    json.putDouble(key, content.optDouble(key));
                                }
                            }
                        }

                        final String uri = entity.uri;
                        // Appends "/pv/" and Device.BBS_VERSION, which is formatted with %d and so
                        // must be an integral value. For uri "x" and version 5 the result is
                        // "x/pv/5".
                        final String url = String.format("%s/pv/%d", uri, Device.BBS_VERSION);
                        PluginV2SilentUtil.slientCheck(url, json, context);
                    }
                    break;

                default:
                    break;
            }

        }

        /**
         * 启动插件Activity，可选择是否在独立进程中运行
         */
        private static void startPluginActivity(Context context, boolean process, String id,
                                                String uri, boolean header, JSONObject extra) {
            // Converts extra to a bundle, which is empty when extra is null, and launches through
            // UIHelper's plugin builder.
            Bundle bundle = toBundle(extra);
            new UIHelper.PluginBuilder(id, uri)
                    .setProcess(process).setHeader(header)
                    .withExtBundle(bundle).startActivity(context);
        }

        /**
         * Copies only Integer, String, Boolean and Double values into a Bundle. Longs, nested
         * objects, arrays and JSONObject.NULL are dropped. For example {"a":1,"b":"x","c":[1]}
         * yields int a and string b. Null or empty input returns an empty bundle, never null.
         */
        @NonNull
        private static Bundle toBundle(JSONObject extra) {
            Bundle json = new Bundle();
            if (null == extra || extra.length() == 0) {
                return json;
            }
            Iterator<String> iterator = extra.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // The Integer branch does not continue, but the later instanceof checks cannot
                // match an Integer, so each key is written at most once.
                if (extra.opt(key) instanceof Integer) {
                    json.putInt(key, extra.optInt(key));
                }
                if (extra.opt(key) instanceof String) {
                    json.putString(key, extra.optString(key));
                    continue;
                }
                if (extra.opt(key) instanceof Boolean) {
                    json.putBoolean(key, extra.optBoolean(key));
                    continue;
                }
                if (extra.opt(key) instanceof Double) {
                    json.putDouble(key, extra.optDouble(key));
                }
            }
            return json;
        }

        /**
         * Routes a home configuration item. A null config or action is ignored, and the extra is
         * converted once up front so the generic fragment branch can bundle it.
         */
        public static void dispatch(HomeBean.ConfigItem config, AccountActivity context) {
            if (null != config && null != config.action) {
                if (config.action.need_login && !RightsManager.justCheckLogin()) {
                    context.checkLogin();
                    return;
                }
                HomeBean.ActionExtra extra = config.action.extra;
                JSONObject data = null;

                if (null != extra) {
                    Gson gson = new Gson();
                    String extraString = gson.toJson(extra);
                    try {
                        data = new JSONObject(extraString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                switch (config.action.type) {
                    case "fragment": {
                        // A plugin_id of "1024" opens the essay viewer. The thread viewer is used
                        // otherwise, but only with a non-empty id.
                        if ("com.xiaomi.bbs.activity.ForumViewerActivity".equals(config.action.path)) { // 帖子详情

                            if (null != extra) {

                                String plugin_id = config.action.extra.plugin_id;
                                String id = config.action.extra.id;

                                if ("1024".equals(plugin_id)) {
                                    UIHelper.viewEssay(context, id);
                                    return;
                                }

                                if (!TextUtils.isEmpty(id)) {
                                    UIHelper.viewThread(context, id, "", "", 0);
                                    TrackUtil.track2("t", "", id);
                                }
                            }

                        } else if ("com.xiaomi.bbs.fragment.HomeTabShopFragment".equals(config.action.path)) { // Shop SDK
                            // Launches the shop SDK activity by explicit component in this
                            // package, with a different cid from the other dispatch methods.
                            Uri uri = Uri.parse("http://m.mi.com/sdk?cid=112.000");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                                    .setComponent(new ComponentName(context.getPackageName(), "com.xiaomi.mishopsdk.SDKActivity"))
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else if ("com.xiaomi.bbs.activity.BbsNewsListActivity".equals(config.action.path)) { // 版块列表

                            if (null != extra) {

                                String id = config.action.extra.id;

                                if (!TextUtils.isEmpty(id)) {
                                    BbsNewsListActivity.Companion.openThreadListOfBoard(id, context, "", "0", "0", "0", "");
                                }
                            }

                        } else if ("com.xiaomi.bbs.fragment.GalleryFragment".equals(config.action.path)) { // 摄影馆
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("show_title", false);

                            Intent tabIntent = new Intent(context, BbsFragmentActivity.class);
                            tabIntent.putExtra("fragment", GalleryFragment.class.getName());
                            tabIntent.putExtra("title", "摄影馆");
                            tabIntent.putExtra("extra", bundle);
                            context.startActivity(tabIntent);
                        } else if ("com.xiaomi.bbs.activity.ForumViewerActivity".equals(config.action.path)) { // 帖子

                            if (null != extra) {

                                String id = extra.id;

                                if (!TextUtils.isEmpty(id)) {
                                    UIHelper.viewThread(context, id, "", "", 0);
                                    TrackUtil.track2("t", "", id);
                                }


                            }
                        } else if ("com.xiaomi.bbs.activity.GalleryPhotoDetailActivity".equals(config.action.path)) {


                            // The photo id comes from extra.id and must parse as an int. The image
                            // URL and size come from the config item and its extra.
                            if (null != extra) {
                                String pid = extra.id;
                                if (!TextUtils.isEmpty(pid)) {
                                    GalleryPhotoDetailActivity.showDetail(
                                            context,
                                            config.img_url,
                                            extra.width,
                                            extra.height,
                                            Integer.parseInt(pid),
                                            null,
                                            null,
                                            false
                                    );
                                }
                            }

                        } else if ("com.xiaomi.bbs.qanda.askeverybody.AskEverybodyActivity".equals(config.action.path)) {  // 有问必答
                            Intent intent = new Intent();
                            intent.setClass(context, AskEverybodyActivity.class);
                            context.startActivity(intent);
                        } else {
                            // Other paths are hosted by BbsFragmentActivity, titled from the
                            // config item, with the converted extra bundle.
                            Intent intent = new Intent(context, BbsFragmentActivity.class);
                            // 设置的Title
                            intent.putExtra("title", config.title);
                            // 设置的Fragment路径
                            intent.putExtra("fragment", config.action.path);
                            // 设置参数
                            intent.putExtra("extra", toBundle(data));
                            context.startActivity(intent);
                        }
                    }
                    break;
                    case "plugin": {
                        String path = config.action.path;
                        // Requires an exact path match, unlike the substring match in the
                        // home-page dispatch. A null path throws here.
                        if (path.equals("/forum/submodule/v/4/plugin/5")) {

                            if (null != extra) {

                                String url = config.action.extra.url;
                                if (!TextUtils.isEmpty(url)) {
                                    Intent bbs_webapi = new Intent(context, BbsWebActivity.class);
                                    bbs_webapi.putExtra("com.xiaomi.bbs.extra_bbs_url", url);
                                    context.startActivity(bbs_webapi);
                                }
                            }

                        }
                    }
                }

            }

        }

        /**
         * Starts BbsFragmentActivity from the view's context. The extra bundle is passed as is and
         * may be null.
         */
        public static void toFragment(View v, String fragment, Bundle extra) {
            Intent intent = new Intent(v.getContext(), BbsFragmentActivity.class);
            intent.putExtra("fragment", fragment);
            intent.putExtra("extra", extra);
            v.getContext().startActivity(intent);
        }

        public static void toFragment(Context context, String fragment, Bundle extra) {
            Intent intent = new Intent(context, BbsFragmentActivity.class);
            intent.putExtra("fragment", fragment);
            intent.putExtra("extra", extra);
            context.startActivity(intent);
        }

        /**
         * Starts through the fragment itself, so the fragment must be attached for getContext and
         * startActivity to work.
         */
        public static void toFragment(Fragment fragment, String targetPage, Bundle bundle) {
            Intent intent = new Intent(fragment.getContext(), BbsFragmentActivity.class);
            intent.putExtra("fragment", targetPage);
            intent.putExtra("extra", bundle);
            fragment.startActivity(intent);
        }

        /**
         * Same extras as toFragment, but hosted by EssayFragmentActivity.
         */
        public static void toEssayFragment(Context context, String targetPage, Bundle bundle) {
            Intent intent = new Intent(context, EssayFragmentActivity.class);
            intent.putExtra("fragment", targetPage);
            intent.putExtra("extra", bundle);
            context.startActivity(intent);
        }
    }

    public static final class Address {

        /**
         * Searches a region tree depth first, with children under "child", and returns the names
         * from the top-level ancestor down to the match, joined by two tabs. For
         * [{id:"1",name:"A",child:[{id:"11",name:"B"}]}] and "11" it returns "A\t\tB". It returns
         * null when nothing matches or the array is null.
         */
        public static String findCity(JSONArray array, String cityId) {
            String value = null;

            if (null != array) {

                for (int i = 0, length = array.length(); i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (null != object) {
                        if (TextUtils.equals(object.optString("id"), cityId)) {
                            return object.optString("name");
                        }

                        // A non-null result from a subtree means the match is below this entry, so
                        // this entry's name is prefixed and the search stops.
                        value = findCity(object.optJSONArray("child"), cityId);
                        if (null != value) {
                            value = object.optString("name") + "\t\t" + value;
                            return value;
                        }
                    }
                }

            }
            return value;
        }

        /**
         * Reads only the first line of the address asset, so the JSON must be stored on a single
         * line. A missing or finishing activity returns an empty string.
         */
        public static String getAreaContent(Activity context) {

            if (null == context || context.isFinishing()) {
                return "";
            }

            String content = "";
            try {
                InputStream is = context.getResources().getAssets().open("addresscode.json");
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                content = br.readLine();
                br.close();

            } catch (IOException e) {
                // On an IOException the exception message is returned in place of the content, so
                // callers parsing JSON will get a parse error rather than an exception from here.
                content = e.getMessage();
            }
            return content;
        }
    }


    public static final class Attachments {

        /**
         * 附件压缩阈值
         */
        public static final int IMAGE_COMPRESS_THRESHOLD = 200 * 1024;
        /**
         * GIF图片文件大小限制为2MB
         */
        public static final int MAX_GIF_IMAGE_FILE_SIZE = 2;
        /**
         * Log tag for the GIF size checks below.
         */
        private static final String logTag = "Utils.Attachments";

        /**
         * 对文件进行预处理, 包括压缩成小图
         */
        public static void preprocessFile(Attachment attachment, int type, int direct) throws IOException {
            // Only non-GIF images go further; other attachment types and GIFs are left untouched.
            if (!isNeedCompressImage(attachment, type)) {
                return;
            }
            String outPutPath;
            File imgFile;
            // direct 1 works on a copy in the app's image directory and leaves the original file
            // in place; direct 2 compresses the file at localPath itself; any other value does
            // nothing.
            if (1 == direct) {
                // The suffix test matches only all-lowercase or all-uppercase extensions, so
                // "Photo.Jpg" or "scan.bmp" takes this branch and is always copied and compressed,
                // whatever its size.
                if (!attachment.filename.endsWith("jpg") && !attachment.filename.endsWith("JPG")
                        && !attachment.filename.endsWith("png") && !attachment.filename.endsWith("PNG")
                        && !attachment.filename.endsWith("jpeg") && !attachment.filename.endsWith("JPEG")) {
                    imgFile = new File(attachment.localPath);
                    // The extension is replaced with .jpg, or .jpg is appended when there is no
                    // dot, so "scan.bmp" becomes "scan.jpg" and "photo" becomes "photo.jpg".
                    int endIndex = attachment.filename.lastIndexOf('.');
                    if (endIndex == -1) {
                        attachment.filename = attachment.filename + ".jpg";
                    } else {
                        attachment.filename = attachment.filename.substring(0, endIndex) + ".jpg";
                    }
                    // The new filename is set before compression, so it stays renamed even if
                    // compressBitmap reports failure and the attachment keeps its old localPath.
                    outPutPath = AttachmentUtil.getUniqueFileName(AttachmentUtil.makeDirsIfNeeded(MessageType.IMAGE), attachment.filename);
                    IOUtils.copyFile(imgFile, new File(outPutPath));
                    compressAttachment(attachment, outPutPath, AttachmentUtil.IMAGE_COMPRESS_MODE_SIZE);
                } else if (attachment.datasize > IMAGE_COMPRESS_THRESHOLD) {
                    imgFile = new File(attachment.localPath);
                    outPutPath = AttachmentUtil.getUniqueFileName(AttachmentUtil.makeDirsIfNeeded(MessageType.IMAGE), attachment.filename);
                    IOUtils.copyFile(imgFile, new File(outPutPath));
                    compressAttachment(attachment, outPutPath, AttachmentUtil.IMAGE_COMPRESS_MODE_SIZE);
                }
            } else if (2 == direct) {
                if (attachment.datasize > IMAGE_COMPRESS_THRESHOLD) {
                    // Compresses in place, so the file at localPath is overwritten when
                    // compression succeeds.
                    compressAttachment(attachment, attachment.localPath, AttachmentUtil.IMAGE_COMPRESS_MODE_SIZE);
                }
            }
        }

        /**
         * True only for image message types whose MIME type does not map to IMAGE_GIF.
         */
        public static boolean isNeedCompressImage(Attachment attachment, int type) {
            boolean result = false;
            if (MessageType.isImage(type)) {
                int msgTypeSubFromMimeType = AttachmentUtil.getMessageTypeFromMimeType(attachment.mimeType);
                if (MessageType.IMAGE_GIF != msgTypeSubFromMimeType) {
                    result = true;
                    return result;
                } else {
                    return false;
                }
            } else {
                return result;
            }
        }


        /**
         * Updates the attachment's path, name and size only when compressBitmap returns true;
         * otherwise all three keep their prior values.
         */
        private static void compressAttachment(Attachment attachment, String localPath, int mode) throws IOException {
            if (AttachmentUtil.compressBitmap(localPath, mode)) {
                File compressFile = new File(localPath);
                attachment.localPath = compressFile.getAbsolutePath();
                attachment.filename = compressFile.getName();
                attachment.datasize = compressFile.length();
            }
        }


        /**
         * 判断你所选择的GIF图片文件大小是否超过2MB
         */
        public static boolean isGIFSizeExceed(Context context, Uri selectImgUri) {
            // The info array holds the file path at index 0 and the MIME type at index 1.
            String[] info = AttachmentUtil.getAttachmentInfo(context, MessageType.IMAGE, selectImgUri);
            if (MessageType.IMAGE_GIF == AttachmentUtil.getMessageTypeFromMimeType(info[1])) {
                LogUtil.d(logTag, "the image mime type and file path is : " + info[1] + ", " + info[0]);
                File gifFile = new File(info[0]);
                LogUtil.d(logTag, "The length of the image selected is : " + gifFile.length());
                // The limit is 2 * 1024 * 1024 = 2097152 bytes and is inclusive, so a file of
                // exactly that size counts as exceeding. A missing file has length 0 and passes.
                return gifFile.length() >= 2 * 1024 * 1024L;
            }
            return false;
        }

        /**
         * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file's Uri so the media provider
         * indexes the new file and it shows up in galleries.
         */
        public static void scanMediaFile(Context context, String filePath) {
            File targetFile = new File(filePath);
            Uri targetFileUri = Uri.fromFile(targetFile);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(targetFileUri);
            context.sendBroadcast(mediaScanIntent);
        }
    }


    public static final class WebViewCookieManager {
        private final static String logTag = WebViewCookieManager.class.getSimpleName();

        /**
         * 打印对应传入的站点相应的cookie信息
         */
        public static void printCookieBySiteName(String siteURL) {
            // getCookie returns every cookie for the URL as one "a=1; b=2" string, which is split
            // on ";" and logged entry by entry.
            CookieManager cookieManager = CookieManager.getInstance();
            String cookie = cookieManager.getCookie(siteURL);
            String[] cookiesArray = cookie.split(";");
            for (String cookieEntry : cookiesArray) {
                LogUtil.d(logTag, "cookie ----> " + cookieEntry);
            }
        }

        /**
         * 同步Cookie到webview
         */
        public static void setCookie(Context context, String name, String value, String domain) {
            // createInstance must run before CookieSyncManager.getInstance, which throws
            // otherwise.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager != null) {
                // The cookie is scoped to the given domain both by the URL argument and by its
                // domain attribute, as in "sid=abc; domain=.example.com".
                cookieManager.setCookie(domain, name + "=" + value + "; domain=" + domain);
                LogUtil.d(logTag, "set Cookie: " + name + " in domain:" + domain);
                // sync pushes the in-memory cookie to persistent storage so a WebView started next
                // can see it.
                CookieSyncManager.getInstance().sync();
            }
        }

        public static void removeAllCookie(Context context) {
            // From API 22 removeAllCookies(null) clears asynchronously with no callback; older
            // versions use the synchronous removal wrapped in a sync manager session.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                LogUtil.d(logTag, "Using ClearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
                CookieManager.getInstance().removeAllCookies(null);
            } else {
                LogUtil.d(logTag, "Using ClearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
                // The session is started, both cookie stores are cleared, then it is stopped and
                // synced, so the removal is persisted on old WebView versions.
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
        }

        /**
         * 清除Cookie
         */
        public static void removeCookie(Context context, String name, String domain) {
            LogUtil.d(logTag, "remove Cookie: " + domain + ": " + name);
            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager.createInstance(context);
            // Reads the current cookie header for the domain and looks for the named cookie before
            // overwriting it.
            String cookieString = cookieManager.getCookie(domain);
            LogUtil.d(logTag, "Get from Domain:" + domain + " result is:" + (cookieString != null ? "found" : null));
            if (cookieString != null) {
                String[] cookies = cookieString.split(";");
                for (String cookie : cookies) {
                    String[] cookieTokens = cookie.split("=");
                    // Only "name=value" entries with at least two parts are considered, so a
                    // cookie stored as "name=" with an empty value splits to one token and is
                    // reported as not found.
                    if (cookieTokens.length >= 2 && TextUtils.equals(cookieTokens[0].trim(), name)) {
                        // Rewrites the cookie with an empty value and an expiry in the past, which
                        // makes the store drop it; only the first match is handled before
                        // returning.
                        cookieManager.setCookie(domain, name + "=" + ";domain=" + domain + ";" + "expires=-1");
                        LogUtil.d(logTag, "remove succeed");
                        CookieSyncManager.getInstance().sync();
                        return;
                    }
                }
                LogUtil.d(logTag, "cookie name not found");
            } else {
                LogUtil.d(logTag, "no cookie in domain " + domain);
            }
        }
    }
}
