/*
 * When created, the activity downloads a v2 plug-in package in the background. On success it saves
 * the plug-in's info as JSON under a preference key built from its id, then launches the plug-in's
 * root activity with the extras it was given. On failure it shows a toast. Either way the activity
 * then finishes.
 */
package com.xiaomi.bbs.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.io.File;

/**
 * Fetches a v2 plug-in's package that PluginV2SilentUtil found new or changed, records its info
 * so that the next check finds it the same, then starts its root activity.
 */
public class PluginV2DownloadActivity extends Activity {
    private static final String TAG = PluginV2DownloadActivity.class.getSimpleName();
    private PluginInfoV2 pluginInfo;
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluginInfo = (PluginInfoV2) getIntent().getSerializableExtra("extra_pluginv2_info");
        extras = getIntent().getBundleExtra("extra_string_array");
        AsyncTaskUtils.exeNetWorkTask(new DownloadTask());
    }

    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The package goes to <id>.apk in the private pluginv2 directory, one path per plug-in
            // id.
            File dest = new File(getDir("pluginv2", MODE_PRIVATE), pluginInfo.id + ".apk");
            try {
                return new PluginV2DownloadTask().httpDownload(pluginInfo.netUrl, dest.getAbsolutePath(),
                        pluginInfo.md5, PluginV2DownloadActivity.this);
            } catch (Exception e) {
                LogUtil.e(TAG, "download of plugin " + pluginInfo.id + " failed: " + e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            if (done) {
                // Written only after the download succeeded, keyed by SP_NATIVE_PLUGINV2 followed
                // by the id.
                Utils.Preference.setStringPref(PluginV2DownloadActivity.this,
                        PluginV2SilentUtil.SP_NATIVE_PLUGINV2 + pluginInfo.id, new Gson().toJson(pluginInfo));
                Intent intent = new Intent();
                // The class name is resolved in this app's package, so the root activity must be
                // declared by the host app.
                intent.setClassName(PluginV2DownloadActivity.this, pluginInfo.rootActivity);
                intent.putExtra("extra_string_array", extras);
                startActivity(intent);
            } else {
                ToastUtil.show("下载插件失败,请稍后再试.");
            }
            finish();
        }
    }
}
