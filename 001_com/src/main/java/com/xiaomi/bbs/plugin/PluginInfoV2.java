/*
 * Serializable plugin description whose equality compares only md5, version and id, so records
 * that differ only in url, package, size or root activity are equal.
 */
package com.xiaomi.bbs.plugin;

import android.text.TextUtils;

import java.io.Serializable;

public class PluginInfoV2 implements Serializable {
    public String id;
    public String version;
    public String rootActivity;
    public String netUrl;
    public String packagename;
    public String md5;

    public String size;

    @Override
    public boolean equals(Object o) {
        boolean ret = false;;
        if (o instanceof PluginInfoV2) {
            ret = TextUtils.equals(((PluginInfoV2) o).md5,md5)
                    && TextUtils.equals(((PluginInfoV2) o).version,version)
                    && TextUtils.equals(((PluginInfoV2) o).id,id);
        } else {
            ret = super.equals(o);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Every instance shares one hash, which keeps equal objects hashing alike; hash lookups
        // then rely on equals alone.
        return 1;
    }
}
