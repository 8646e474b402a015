/*
 * Makes an activity run classes and resources from a plugin package instead of the host's.
 * installRunEnv builds a class loader, asset manager, resources and theme for a PluginInfo and
 * registers them in the shared PluginUtils map under the plugin id. getRuntimeEnv finds that entry
 * through mPluginInfo, and the overridden getClassLoader, getAssets, getResources and getTheme
 * return the plugin's objects once it exists, or the host's otherwise. So the getters switch over
 * only after mPluginInfo is set and installRunEnv has succeeded for its id. The plugin info is
 * saved with instance state so the environment can be rebuilt on restore.
 */
package com.xiaomi.bbs.plugin;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.util.LogUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;

public class PluginActivityBase extends BaseActivity {
    /**
     * Null until a plugin is chosen; while null, every overridden getter returns the host's
     * object.
     */
    protected PluginInfo mPluginInfo;
    /**
     * Set only by a successful installRunEnv; getTheme needs it as well as a registered
     * environment.
     */
    protected boolean mIsThemeInstalled = false;

    public ClassLoader getClassLoader() {
        PluginRuntimeEnv runEnv = getRuntimeEnv();
        return runEnv == null ? super.getClassLoader() : runEnv.pluginClassLoader;
    }

    /**
     * Static, so one cache is shared by all instances of these activities for the life of the
     * process; lookups go through PluginInfo's equals and hashCode.
     */
    private static HashMap<PluginInfo, ClassLoader> classLoaderCache = new HashMap<PluginInfo, ClassLoader>();

    /**
     * For a cached plugin, the first loader stored for that info wins. The first call stores the
     * current getClassLoader() result, and later calls return that stored loader even if
     * getClassLoader now gives a different one.
     */
    protected ClassLoader mGetClassLoader() {
        ClassLoader classLoader = getClassLoader();
        ClassLoader ret = classLoader;
        if (mPluginInfo != null && mPluginInfo.cached) {
            ret = classLoaderCache.get(mPluginInfo);
            if (ret != null) {
                LogUtil.d("classLoaderCache", "return cache " + mPluginInfo.id + "," + mPluginInfo.version);
                return ret;
            } else {
                LogUtil.d("classLoaderCache", "set cache " + mPluginInfo.id + "," + mPluginInfo.version);
                classLoaderCache.put(mPluginInfo, classLoader);
                ret = classLoader;
            }
        }

        return ret;
    }

    /**
     * After removal, the next mGetClassLoader call stores whatever loader is current at that time.
     */
    protected void clearCachedClassLoaderByInfo(PluginInfo pInfo) {
        classLoaderCache.remove(pInfo);
    }


    @Override
    public AssetManager getAssets() {
        PluginRuntimeEnv runEnv = getRuntimeEnv();
        return runEnv == null ? super.getAssets() : runEnv.pluginAsset;
    }

    @Override
    public Resources getResources() {
        PluginRuntimeEnv runEnv = getRuntimeEnv();
        return runEnv == null ? super.getResources() : runEnv.pluginRes;
    }

    @Override
    public Resources.Theme getTheme() {
        PluginRuntimeEnv runEnv = getRuntimeEnv();

        return runEnv == null || !mIsThemeInstalled ? super.getTheme() : runEnv.pluginTheme;
    }

    /**
     * Returns null whenever mPluginInfo is null or no environment has been registered under its
     * id.
     */
    public PluginRuntimeEnv getRuntimeEnv() {
        String RUNTIME_KEY = "";
        if (mPluginInfo != null) {
            RUNTIME_KEY = mPluginInfo.id;
        }
        PluginRuntimeEnv runEnv = null;
        if (mPluginInfo != null && PluginUtils.getInstance().m_vRunEnvs.get(RUNTIME_KEY) != null)
            runEnv = PluginUtils.getInstance().m_vRunEnvs.get(RUNTIME_KEY);
        return runEnv;
    }

    /**
     * True only when an environment exists and all four getters differ from the superclass
     * objects. For example, while mIsThemeInstalled is false, getTheme still returns the host
     * theme, so this returns false.
     */
    protected boolean checkPluginEnv() {
        if (getRuntimeEnv() == null) {
            return false;
        } else if (getResources() == super.getResources()
                || getClassLoader() == super.getClassLoader()
                || getTheme() == super.getTheme()
                || getAssets() == super.getAssets()) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Returns false for null info or on any exception; an exception before the map put leaves
     * nothing registered.
     */
    protected boolean installRunEnv(PluginInfo aInfo) {

        if (aInfo == null) {
            return false;
        }
        boolean bRet = true;
        try {
            // Init plugin's classloader.
            File outDir = getDir("pluginOutDex", MODE_PRIVATE);
            outDir.mkdirs();
            String outDexPath = outDir.getAbsolutePath();
            String libPath = getApplication().getApplicationInfo().nativeLibraryDir;

            String loadDexPath = aInfo.localPath;
            // The parent is the current getClassLoader(), which is the host's loader unless an
            // environment for the current mPluginInfo already exists.
            ClassLoader mClassLoader = new DexClassLoader(loadDexPath, outDexPath,
                    libPath, getClassLoader());
            AssetManager assetManager = null;
            if (aInfo.id.equals("500001") && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) { // this plugin reuses the host's AssetManager above API 23
                assetManager = super.getAssets();
            } else {
                assetManager = AssetManager.class.newInstance();
            }
            // addAssetPath is not public API, so it is invoked reflectively to add the plugin
            // package as an asset source.
            assetManager.getClass().getMethod("addAssetPath", String.class).invoke(assetManager, aInfo.localPath);
            // Display metrics and configuration come from the current resources, so plugin
            // resources match the host's screen and locale.
            Resources pluginRes = new PluginResources(assetManager, getResources().getDisplayMetrics(), getResources().getConfiguration(), this.getApplicationContext());

            Resources.Theme pluginTheme = pluginRes.newTheme();

            // A base platform theme is applied so plugin views find a full set of theme
            // attributes.
            pluginTheme.applyStyle(android.R.style.Theme_Holo_Light_NoActionBar, true);

            PluginRuntimeEnv rEnv = new PluginRuntimeEnv(aInfo, mClassLoader, pluginRes, assetManager, pluginTheme);
            // Putting under aInfo.id replaces any earlier environment registered for the same id.
            PluginUtils.getInstance().m_vRunEnvs.put(aInfo.id, rEnv);

            mIsThemeInstalled = true;
        } catch (Exception e) {
            bRet = false;
            e.printStackTrace();
        }

        return bRet;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only when no plugin is set, reads the info saved by onSaveInstanceState and rebuilds its
        // environment; the install result is ignored.
        if (mPluginInfo == null) {
            mPluginInfo = (PluginInfo) savedInstanceState.getSerializable("pluginInfo");
            installRunEnv(mPluginInfo);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no plugin is loaded, so a later restore reads null and
        // installRunEnv returns false.
        if (mPluginInfo != null) {
            outState.putSerializable("pluginInfo", mPluginInfo);
        }
    }
}
