/*
 * Holds one plugin's metadata and can be serialized; Gson maps the JSON keys root, url and path to
 * rootFragment, netUrl and localPath. Two entries are equal when md5, version and id all match,
 * and each such comparison is logged under the classLoaderCache tag.
 */
package com.xiaomi.bbs.plugin;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.bbs.util.LogUtil;

import java.io.Serializable;

public class PluginInfo implements Serializable {

    private static final long serialVersionUID = 4222737660756778405L;
    public String id;
    public String version;
    @SerializedName("root")
    public String rootFragment;
    @SerializedName("url")
    public String netUrl;
    public String md5;
    @SerializedName("path")
    public String localPath;
    public String size;
    public boolean cached;

    @Override
    public String toString() {
        return "PluginInfo [id=" + id + ", version=" + version + ", rootFragment=" + rootFragment + ", netUrl=" + netUrl
                + ", md5=" + md5 + ", localPath=" + localPath + ", size=" + size + ", cached=" + cached + "]";
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;;
        // TextUtils.equals treats two nulls as equal, so entries with null md5, version and id
        // match each other; size, cached and the paths are never compared.
        if (o instanceof PluginInfo) {
            ret = TextUtils.equals(((PluginInfo) o).md5,md5)
                    && TextUtils.equals(((PluginInfo) o).version,version)
                    && TextUtils.equals(((PluginInfo) o).id,id);
            LogUtil.d("classLoaderCache","PluginInfo id:"+id+","+version+" equals\t"+ret);
            LogUtil.d("classLoaderCache","PluginInfo pid:"+((PluginInfo) o).id+","+((PluginInfo) o).version+" equals\t"+ret);
        } else {
            ret = super.equals(o);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 1, which stays consistent with equals because equal entries
        // share it; hash-based collections then depend on equals alone.
        return 1;
    }
}
