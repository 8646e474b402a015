package com.xiaomi.bbs.plugin;

import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * The run environment of one installed plug-in: the class loader, assets, resources and theme that
 * the host activity hands out while the plug-in is shown.
 */
public class PluginRuntimeEnv {
    public final PluginInfo pluginInfo;
    public final ClassLoader pluginClassLoader;
    public final Resources pluginRes;
    public final AssetManager pluginAsset;
    public final Resources.Theme pluginTheme;

    /**
     * Stores the given objects as they are. Every field is final, so an environment never changes
     * once made.
     */
    public PluginRuntimeEnv(PluginInfo info, ClassLoader classLoader, Resources res, AssetManager asset, Resources.Theme theme) {
        pluginInfo = info;
        pluginClassLoader = classLoader;
        pluginRes = res;
        pluginAsset = asset;
        pluginTheme = theme;
    }
}
