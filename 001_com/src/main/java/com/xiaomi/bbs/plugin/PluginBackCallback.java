package com.xiaomi.bbs.plugin;

/**
 * Optional interface for plug-in fragments shown by PluginActivityRoot.
 */
public interface PluginBackCallback {
    /**
     * Plugin Fragment can implement this callback to intercept the onBackPressed event from host activity
     *
     * @return true to intercept it.Otherwise, return false.
     */
    public boolean onBackPressed();
}
