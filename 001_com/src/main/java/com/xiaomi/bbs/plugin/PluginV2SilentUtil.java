/*
 * Fetches a plugin descriptor from a server URL off the main thread, then either starts the
 * plugin's root activity directly or opens PluginV2DownloadActivity. slientCheck stores the URL,
 * extras and context in static fields and queues PluginInfoTask. doInBackground reads pluginUrl,
 * and onPostExecute reads context and extras, so the task works with whatever values the most
 * recent call stored. Which screen opens depends on whether the Gson JSON of the fetched
 * descriptor equals the string saved under SP_NATIVE_PLUGINV2 plus the plugin id.
 */
package com.xiaomi.bbs.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.network.HttpV1Utils;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginV2SilentUtil {

    /**
     * Key prefix for the saved descriptor; the plugin id is appended, so id "42" reads the key
     * "sp_nativepluginv2_id42".
     */
    public static final String SP_NATIVE_PLUGINV2 = "sp_nativepluginv2_id";
    private static final String logTag = PluginV2SilentUtil.class.getSimpleName();
    private static String pluginUrl;
    private static Bundle extras;
    private static Context context;

    /**
     * A null or empty template does nothing: no task runs, no toast is shown and the static fields
     * keep their earlier values. The fields are assigned before the task is queued because the
     * task reads them.
     */
    public static void slientCheck(String pluginUrlTempl, Bundle extras, Context ctx) {
        if (!TextUtils.isEmpty(pluginUrlTempl)) {
            PluginV2SilentUtil.context = ctx;
            PluginV2SilentUtil.pluginUrl = pluginUrlTempl;
            PluginV2SilentUtil.extras = extras;
            AsyncTaskUtils.exeNetWorkTask(new PluginInfoTask());
        }
    }

    private static void startDownloadActivity(PluginInfoV2 pluginInfo) {
        Intent intent = new Intent(context, PluginV2DownloadActivity.class);
        intent.putExtra("extra_string_array", extras);
        intent.putExtra("extra_pluginv2_info", pluginInfo);
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity, such as
        // the context passed in from the push handler.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static class PluginInfoTask extends AsyncTask<Void, Void, PluginInfoV2> {
        @Override
        protected PluginInfoV2 doInBackground(Void... params) {
            PluginInfoV2 bean = null;
            try {
                // A null or empty body, a code other than 200 (optInt gives 0 when "code" is
                // absent) or a missing "data" object all fall through to return null.
                String result = HttpV1Utils.doHttpGetV1Lite(pluginUrl, new ArrayList<>());
                if (!TextUtils.isEmpty(result)) {
                    JSONObject rsp = new JSONObject(result);
                    if (rsp.optInt("code") == 200) {
                        bean = new PluginInfoV2();
                        if (rsp != null) {
                            try {
                                JSONObject obj = rsp.optJSONObject("data");
                                if (obj != null) {
                                    // getString throws when any of the seven keys is missing, so a
                                    // partial "data" object yields null rather than a half-filled
                                    // descriptor. Server "root" maps to rootActivity, "url" to
                                    // netUrl and "path" to packagename.
                                    bean.id = obj.getString("id");
                                    bean.version = obj.getString("version");
                                    bean.rootActivity = obj.getString("root");
                                    bean.netUrl = obj.getString("url");
                                    bean.size = obj.getString("size");
                                    bean.md5 = obj.getString("md5");
                                    bean.packagename = obj.getString("path");
                                    return bean;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Network and parse failures are logged here, and the method still returns null.
                LogUtil.e(logTag, ExceptionUtils.getStackTrace(e));
            }
            return null;
        }

        @Override
        protected void onPostExecute(PluginInfoV2 pluginInfo) {
            super.onPostExecute(pluginInfo);
            // Runs on the main thread; null covers every failure above and only shows a toast.
            if (pluginInfo == null) {
                ToastUtil.show("插件信息获取失败!");
            } else {
                // With no saved value the default is null, and TextUtils.equals(null, json) is
                // false, so a plugin seen for the first time always goes to the download screen.
                // Any change to a serialized field, such as version or md5, also counts as
                // different.
                boolean same = TextUtils.equals(Utils.Preference.getStringPref(BbsApp.getContext(), SP_NATIVE_PLUGINV2 + pluginInfo.id, null), new Gson().toJson(pluginInfo));
                if (same) {
                    LogUtil.d(logTag, "plugin v2 same...");
                    Intent intent = new Intent();
                    // The class name comes from the server, and it is resolved inside this
                    // context's own package.
                    intent.setClassName(context, pluginInfo.rootActivity);
                    intent.putExtra("extra_string_array", extras);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    startDownloadActivity(pluginInfo);
                }
            }
        }
    }
}
