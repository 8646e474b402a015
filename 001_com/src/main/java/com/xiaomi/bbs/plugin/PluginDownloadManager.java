/*
 * Brings locally installed plugin APKs up to date with a remote list. donwloadLatest fetches the
 * list as JSON over GET and parses each entry into a PluginInfo. For each entry whose version
 * differs from the local record, it downloads the APK to the path PluginLocal supplies, checks the
 * file's MD5 and records the new path. The manager keeps no state of its own; plugin records and
 * paths live in PluginLocal. Failures are logged rather than thrown.
 */
package com.xiaomi.bbs.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.bbs.service.HttpService;
import com.xiaomi.bbs.service.HttpService.ErrorCode;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginDownloadManager {
    private final static String TAG = PluginDownloadManager.class.getName();
    public static final String PLUGIN_SYNCER_URL = "https://203.0.113.1:3000/api/plugin/artimes";
    /**
     * Created lazily by getInstance, which is synchronized so concurrent first callers share one
     * instance.
     */
    private static PluginDownloadManager instance = null;

    private PluginDownloadManager() {

    }

    public static synchronized PluginDownloadManager getInstance() {
        if (instance == null) {
            instance = new PluginDownloadManager();
        }
        return instance;
    }

    /**
     * Catches every exception from fetching and syncing and only logs it, so callers get no
     * failure signal. A null list and an empty list are both treated as nothing to sync.
     */
    public void donwloadLatest(Context context) {
        try {
            LogUtil.d(TAG, "start to sync latest plugins.");
            List<PluginInfo> list = fetchRemotePlugins();
            if (list != null && !list.isEmpty()) {
                syncPlugins(list);
                LogUtil.d(TAG, "success to sync latest plugins.");
            } else {
                LogUtil.d(TAG, "plugin syncer list empty.");
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "failed to sync latest plugins.");
            e.printStackTrace();
        }
    }

    /**
     * A null or empty nativePath, which is what a failed download returns, changes nothing. If a
     * local record already has the same version string, for example both "1.2", the path is set
     * and PluginLocal.clearApk runs instead of the update. Otherwise the record is updated with
     * the new path.
     */
    private void applyDownloadedPath(PluginInfo pInfo, String nativePath) {
        final PluginInfo oldPlugin = PluginLocal.findNativePlugin(pInfo.id);
        if (oldPlugin != null && !TextUtils.isEmpty(nativePath) && TextUtils.equals(oldPlugin.version, pInfo.version)) {
            LogUtil.d(TAG, "already updated to newest from main process.");
            pInfo.localPath = nativePath;
            PluginLocal.clearApk(pInfo);
        } else if (!TextUtils.isEmpty(nativePath)) {
            pInfo.localPath = nativePath;
            LogUtil.d(TAG, "update local pref:" + nativePath);
            PluginLocal.updateNativePlugin(pInfo);
        }
    }

    /**
     * Returns null when the body's code is not 200 or data is empty. Returns an empty list when
     * the request fails or the response is null. Entries that fail to parse are dropped, so three
     * entries with one missing "md5" yield a list of two.
     */
    private List<PluginInfo> fetchRemotePlugins() {
        final List<PluginInfo> list;
        final List<PluginInfo> caches = new ArrayList<PluginInfo>();
        // plugin.syncer.url: where the runs and tests reach the syncer instead of the fixed address
        final HttpService getList = new HttpService(System.getProperty("plugin.syncer.url", PLUGIN_SYNCER_URL));
        getList.setUseGet(true);
        final ErrorCode errorCode = getList.requestJSON();
        if (errorCode == ErrorCode.OK) {
            final JSONObject response = getList.getResponse();
            if (response != null) {
                // optInt gives 0 for a missing "code", so a body without it is rejected like any
                // non-200 code.
                if (response.optInt("code")!=200){
                    LogUtil.d(TAG,"plugin syncer url code:"+response.optInt("code"));
                    return null;
                }
                final JSONArray data = response.optJSONArray("data");
                if (data.length() == 0){
                    return null;
                }
                for (int i = 0; i < data.length(); i++) {
                    PluginInfo info = parsePluginInfo(data.optJSONObject(i));
                    if (info != null) {
                        caches.add(info);
                    }
                }
            }
        }
        list = caches;
        return list;
    }

    private void syncPlugins(List<PluginInfo> list) {
        // Remote entries whose version equals the local record's are skipped. rp.version is never
        // null here because parsePluginInfo requires it.
        for (PluginInfo rp : list) {
            PluginInfo lp = PluginLocal.getNativePlugin(rp.id);
            if (lp != null && rp.version.equals(lp.version)) {
                continue;
            }
            LogUtil.d(TAG, "remote pluginfo:" + rp);
            final String pluginApk = downloadPluginApk(rp);
            applyDownloadedPath(rp, pluginApk);
        }
    }

    /**
     * Returns destPath only when the request reports OK and the file's MD5 matches info.md5
     * ignoring case. Otherwise it returns null, and this method does not delete the file at
     * destPath.
     */
    private String downloadPluginApk(PluginInfo info) {
        LogUtil.d(TAG, "start download plugin apk:" + info.id);
        final String destPath = PluginLocal.getNativePath(info);
        final HttpService service = new HttpService(info.netUrl);
        service.setUseGet(true);
        try {
            final File destFile = new File(destPath);
            final ErrorCode errorCode = service.requestFile(destFile);
            if (errorCode == ErrorCode.OK) {
                final String md5 = Coder.getFileMD5(destFile);

                if (md5.equalsIgnoreCase(info.md5)) {
                    LogUtil.d(TAG, "success dowload plugin apk:" + info.id);
                    return destPath;
                }
            }
            LogUtil.d(TAG, "failed dowload plugin apk:" + info.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getString throws on any missing key, so all six fields are required. One absent field
     * discards the entry and returns null.
     */
    private PluginInfo parsePluginInfo(JSONObject p) {
        PluginInfo info = null;
        if (p != null) {
            PluginInfo parsed = new PluginInfo();
            try {
                parsed.id = p.getString("id");
                parsed.version = p.getString("version");
                parsed.rootFragment = p.getString("root");
                parsed.netUrl = p.getString("url");
                parsed.size = p.getString("size");
                parsed.md5 = p.getString("md5");
                info = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

}
