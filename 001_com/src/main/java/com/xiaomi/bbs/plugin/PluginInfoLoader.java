/*
 * Fetches one plugin's metadata from a server and turns it into a PluginResult. The caller sets
 * the request URI and plugin id before the base loader runs. PluginTask builds the request from
 * those fields, and parseResult reads the response's data object into a new PluginInfo. Results
 * have no cache key, and the loader is set not to use a database.
 */
package com.xiaomi.bbs.plugin;

import android.content.Context;

import com.xiaomi.bbs.loader.BaseLoader;
import com.xiaomi.bbs.loader.BaseResult;
import com.xiaomi.bbs.request.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginInfoLoader extends BaseLoader<PluginInfoLoader.PluginResult> {
    private static final String TAG = PluginInfoLoader.class.getSimpleName();
    private String pluginId;
    private String version;
    private String pluginUri;

    public PluginInfoLoader(Context aContext) {
        super(aContext);
        setNeedDatabase(false);
    }

    public void setPlugin_id(String s) {
        pluginId = s;
    }

    public void setPlugin_uri(String s) {
        pluginUri = s;
    }

    @Override
    protected PluginResult parseResult(JSONObject jo, PluginResult pluginResult) throws Exception {
        PluginInfo info = new PluginInfo();
        if (jo != null) {
            try {
                JSONObject object = jo.optJSONObject("data");
                if (object != null) {
                    // Each getString or getBoolean call throws on a missing key, so fields are
                    // filled in order up to the first missing one. For example, if data lacks md5,
                    // id through size are set, md5 stays null and cached stays false.
                    info.id = object.getString("id");
                    info.version = object.getString("version");
                    info.rootFragment = object.getString("root");
                    info.netUrl = object.getString("url");
                    info.size = object.getString("size");
                    info.md5 = object.getString("md5");
                    info.cached = object.getBoolean("cached");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A PluginInfo is attached even when jo or data is null or parsing fails, so the result
        // always carries one, though it may be empty.
        pluginResult.mPluginInfo = info;
        return pluginResult;

    }

    @Override
    protected PluginResult getResultInstance() {
        return new PluginResult();
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new PluginTask();
    }

    protected class PluginTask extends UpdateTask {

        @Override
        protected Request getRequest() {
            Request request = new Request(pluginUri);
            request.addParam("pluginId", pluginId);
            request.addParam("version", version);
            return request;
        }
    }

    public static class PluginResult extends BaseResult {
        public PluginInfo mPluginInfo;

        @Override
        public BaseResult shallowClone() {
            PluginResult rtn = new PluginResult();
            // The clone shares the same PluginInfo reference instead of copying it.
            rtn.mPluginInfo = mPluginInfo;
            return rtn;
        }

        @Override
        protected int getCount() {
            return mPluginInfo == null ? 0 : 1;
        }
    }
}
