package com.xiaomi.bbs.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.bbs.BbsApp;

import java.io.File;

/**
 * The plug-ins stored on this device: each plug-in's info (version, root fragment, package path)
 * kept as JSON in preferences under its id, and its package files in the app's plug-in dir, one
 * file per id and version.
 */
public class PluginLocal {
    private static final String SP_NAME = "bbs_plugins";
    /**
     * The key prefix joined to the id, e.g. id "7" is stored under "sp_nativeplugin_id7". Changing
     * the prefix orphans the entries already stored.
     */
    public static final String SP_NATIVE_PLUGIN = "sp_nativeplugin_id";
    private static final String DIR_NAME = "plugins";

    private static SharedPreferences prefs() {
        return BbsApp.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static File pluginDir() {
        return BbsApp.getContext().getDir(DIR_NAME, Context.MODE_PRIVATE);
    }

    /** The stored info of the plug-in, or null when none is stored. */
    public static PluginInfo getNativePlugin(String id) {
        String json = prefs().getString(SP_NATIVE_PLUGIN + id, null);
        // An absent or empty entry gives null; malformed JSON makes Gson throw rather than return
        // null.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, PluginInfo.class);
    }

    /** The stored info of the plug-in when its package file is on the device, else null. */
    public static PluginInfo findNativePlugin(String id) {
        PluginInfo info = getNativePlugin(id);
        return info != null && isInstalled(info) ? info : null;
    }

    /** Whether the stored info is of the same version as the server's and its package is on the device. */
    public static boolean isNewest(PluginInfo local, PluginInfo remote) {
        // Versions are compared as exact text, so "1.0" and "1.00" count as different.
        return local != null && remote != null && TextUtils.equals(local.version, remote.version) && isInstalled(local);
    }

    private static boolean isInstalled(PluginInfo info) {
        // isFile: a directory at the path does not count as installed.
        return !TextUtils.isEmpty(info.localPath) && new File(info.localPath).isFile();
    }

    /** Where the package of this plug-in version is stored. */
    public static String getNativePath(PluginInfo info) {
        // For example, id "7" at version "3" maps to 7_3.apk in the plug-in dir, which getDir
        // creates if needed.
        return new File(pluginDir(), info.id + "_" + info.version + ".apk").getAbsolutePath();
    }

    /** Stores the info of a downloaded plug-in, replacing the one stored before, and clears the older packages. */
    public static void updateNativePlugin(PluginInfo info) {
        // commit writes synchronously, so the new info is stored before the older packages are
        // deleted.
        prefs().edit().putString(SP_NATIVE_PLUGIN + info.id, new Gson().toJson(info)).commit();
        clearApk(info);
    }

    /** Deletes every package file of this plug-in other than the one at info.localPath. */
    public static void clearApk(PluginInfo info) {
        File[] files = pluginDir().listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // The "_" after the id keeps id "7" from matching 70_… files. localPath must be the
            // absolute path, as getNativePath gives, or the current package is deleted too.
            if (f.getName().startsWith(info.id + "_") && !f.getAbsolutePath().equals(info.localPath)) {
                // A failed delete is ignored; the file is tried again on the next clear.
                f.delete();
            }
        }
    }

    /** Forgets the plug-in and deletes its package, so that the next open downloads it again. */
    public static void clearPlugin(PluginInfo info) {
        prefs().edit().remove(SP_NATIVE_PLUGIN + info.id).commit();
        // Only the file at localPath is deleted; packages of other versions stay until clearApk
        // runs.
        if (!TextUtils.isEmpty(info.localPath)) {
            new File(info.localPath).delete();
        }
    }
}
