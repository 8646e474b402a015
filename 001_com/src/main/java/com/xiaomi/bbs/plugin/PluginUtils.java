package com.xiaomi.bbs.plugin;

import android.os.AsyncTask;
import android.os.Handler;

import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.LogUtil;

import java.util.HashMap;

/**
 * The plug-ins' shared state: the run environment of each installed plug-in, by id, and syncing a
 * plug-in's package with the info that the server gave for it.
 */
public class PluginUtils {
    private static final String TAG = PluginUtils.class.getSimpleName();

    private static PluginUtils instance;

    /**
     * Run environments, keyed by plug-in id.
     */
    public final HashMap<String, PluginRuntimeEnv> m_vRunEnvs = new HashMap<String, PluginRuntimeEnv>();

    private PluginUtils() {
    }

    public static synchronized PluginUtils getInstance() {
        if (instance == null) {
            instance = new PluginUtils();
        }
        return instance;
    }

    /**
     * Makes the plug-in's package of the server's version ready on the device: the stored one when
     * it is of that version, else a download that replaces it. Tells the handler the outcome.
     */
    public void syncPlugin(final PluginInfo info, final Handler handler) {
        AsyncTaskUtils.exeNetWorkTask(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // A stored package that isNewest accepts is used as it is, with no download.
                PluginInfo local = PluginLocal.getNativePlugin(info.id);
                if (PluginLocal.isNewest(local, info)) {
                    info.localPath = local.localPath;
                    return true;
                }
                // The lock is the interned path string, so it is HttpService's lock only when this
                // path equals the absolute path HttpService locks on.
                String path = PluginLocal.getNativePath(info);
                // joins the start's pre-download of the same package (HttpService.requestFile): waits
                // for it, then the download takes the file when it is whole and of this version
                synchronized (path.intern()) {
                    try {
                        // The stored record changes only after httpDownload reports success, so a
                        // failed or thrown download leaves it as it was.
                        if (new PluginV2DownloadTask().httpDownload(info.netUrl, path, info.md5, null)) {
                            info.localPath = path;
                            PluginLocal.updateNativePlugin(info);
                            return true;
                        }
                    } catch (Exception e) {
                        // Exceptions are logged and end as false, which the handler gets as 200.
                        LogUtil.e(TAG, "download of plugin " + info.id + " failed: " + e);
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean ready) {
                // 100: the package is on the device (obj: the info, with its localPath); 200: it can't be had.
                handler.obtainMessage(ready ? 100 : 200, info).sendToTarget();
            }
        });
    }
}
