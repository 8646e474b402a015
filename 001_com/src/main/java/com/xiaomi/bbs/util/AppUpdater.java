/*
 * Checks a server for a newer app build, shows a dialog listing the changes, downloads the APK
 * through DownloadManager and launches the installer when that download finishes. checkUpdate runs
 * requestUpdateInfo on a network task, and onUpdateInfoLoaded then asks SettingApi for a per-user
 * update when someone is logged in, keeping the higher offered version. That result goes to the
 * dialog and to the listener. The dialog's confirm button passes through a storage-permission
 * check into download, which saves the enqueued id in preferences so the static
 * DownloadCompletedReceiver can match it later and install. The constructor's Context must be an
 * Activity, because the dialog and permission code cast it.
 */
package com.xiaomi.bbs.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.UpdaterInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.SettingApi;
import com.xiaomi.bbs.request.HostManager;
import com.xiaomi.bbs.request.Request;
import com.xiaomi.bbs.widget.BaseAlertDialog;
import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class AppUpdater {
    public static final String TAG = "AppUpdater";

    /**
     * Delay in milliseconds between checkUpdateDelay deciding a check is due and actually starting
     * it.
     */
    private int checkDelayMillis = 3000;

    private Context context;
    /**
     * Weak copy of the same context; the dialog and permission code read it to skip work once the
     * Activity is gone, though the strong field above still holds it.
     */
    private WeakReference<Context> contextRef;

    private String downloadUrl;
    private UpaterListener listener;

    /**
     * An AsyncTask instance can be executed only once, so checkUpdate replaces this field with a
     * fresh task on every call.
     */
    private AsyncTask<Void, Void, UpdaterInfo> checkTask = newCheckTask();

    private AsyncTask<Void, Void, UpdaterInfo> newCheckTask() {
        return new AsyncTask<Void, Void, UpdaterInfo>() {
        @Override
        protected UpdaterInfo doInBackground(Void... params) {
            return requestUpdateInfo();
        }

        @Override
        protected void onPostExecute(UpdaterInfo updaterInfo) {
            onUpdateInfoLoaded(updaterInfo);
        }
    };
    }

    /**
     * Created with the constructing thread's Looper, so delayed posts run on that thread;
     * constructing an AppUpdater on a thread without a Looper fails here.
     */
    private Handler handler = new Handler();

    public AppUpdater(Context context) {
        this.context = context;
        contextRef = new WeakReference<>(this.context);
    }

    /**
     * Rate-limits automatic checks with two stored timestamps: at least 5 minutes since the last
     * attempt, and at least 1 hour since the server last reported no newer version. Example:
     * attempt 2 minutes ago gives false without touching anything; attempt 10 minutes ago but "up
     * to date" 30 minutes ago stores now and still gives false; both older gives true. Math.abs
     * also treats a clock moved backwards as elapsed time.
     */
    public boolean needCheck() {
        boolean check = false;
        long currentTime = System.currentTimeMillis();
        long interval = Math.abs(currentTime - Utils.Preference.getLongPref(BbsApp.getContext(), "pref_last_check_update", 0));
        if (interval >= 300000L) {
            // The attempt time is saved before the second test, so even a false result here blocks
            // further checks for the next 5 minutes.
            Utils.Preference.setLongPref(BbsApp.getContext(), "pref_last_check_update", currentTime);
            interval = Math.abs(currentTime - Utils.Preference.getLongPref(BbsApp.getContext(), "pref_last_update_is_ok", 0));
            if (interval >= 3600000L) {
                check = true;
            }
        }
        return check;
    }

    /**
     * Each call replaces the listener, so when checks overlap only the latest listener hears
     * results from all of them.
     */
    public void checkUpdate(UpaterListener l) {
        listener = l;
        checkTask = newCheckTask();
        AsyncTaskUtils.exeNetWorkTask(checkTask, new Void[0]);
    }

    /**
     * Silent variant for automatic checks: it honours needCheck and passes a listener that ignores
     * the result, so only the dialog is visible to the user.
     */
    public void checkUpdateDelay() {
        if (needCheck()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkUpdate(new UpaterListener() {
                        @Override
                        public void update(boolean hashUpdate, String version) {
                        }
                    });
                }
            }, checkDelayMillis);
        }
    }

    /**
     * Runs on the main thread from onPostExecute; info is null when there is no newer build or the
     * request failed. For logged-in users the per-user source is consulted first, and an error
     * from it falls back to the general result.
     */
    private void onUpdateInfoLoaded(final UpdaterInfo info) {
        if (LoginManager.getInstance().hasLogin()) {
            SettingApi.checkUserUpdate().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResult>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    LogUtil.e(TAG, "user update error:" + e.getMessage());
                    showUpdateInfo(info);
                }

                @Override
                public void onNext(BaseResult baseResult) {
                    UpdaterInfo updaterInfo = info;
                    if (baseResult.data instanceof UpdaterInfo) {
                        UpdaterInfo userInfo = (UpdaterInfo) baseResult.data;
                        // Example with an installed build of 100: general info 105 and user info
                        // 110 picks the user info; user info 103 keeps the general info; with no
                        // general info, any user version above 100 wins.
                        if (Integer.parseInt(userInfo.mVersion) >
                                (info != null ? Integer.parseInt(info.mVersion) : Device.BBS_VERSION) &&
                                Integer.parseInt(userInfo.mVersion) > Device.BBS_VERSION) {
                            updaterInfo = userInfo;
                        }
                        LogUtil.d(TAG, "user update:" + userInfo.toString());
                    }

                    // The dialog needs a download URL and a version; without both, only the
                    // listener is told.
                    if (updaterInfo != null && updaterInfo.mUpdateUrl != null && updaterInfo.mVersion != null) {
                        loadVersionLogAndPopDialog(updaterInfo);
                    }

                    if (listener != null) {
                        if (updaterInfo != null && updaterInfo.mUpdate) {
                            // The version argument is always passed as null by this class.
                            listener.update(updaterInfo.mUpdate, null);
                        } else {
                            listener.update(false, null);
                        }
                    }
                }
            });
        } else {
            showUpdateInfo(info);
        }
    }

    /**
     * Same tail as the logged-in path: pop the dialog when the info is complete, then report to
     * the listener.
     */
    private void showUpdateInfo(UpdaterInfo info) {
        if (info != null && info.mUpdateUrl != null && info.mVersion != null) {
            loadVersionLogAndPopDialog(info);
        }

        if (listener != null) {
            if (info != null && info.mUpdate) {
                listener.update(info.mUpdate, null);
            } else {
                listener.update(false, null);
            }
        }
    }


    /**
     * Blocking network call, so it runs only inside the check task. It returns null on a JSON
     * build error, a non-zero request status, a missing or null response, a missing data object,
     * or a version that is not newer; only that last case records the "up to date" time read by
     * needCheck.
     */
    private UpdaterInfo requestUpdateInfo() {
        String url = String.format("%s?version=%s", HostManager.getUpdateURL(), Device.BBS_VERSION);
        UpdaterInfo info = null;
        Log.i(TAG, "checkUpdate:\t" + url);
        Request request = new Request(url);
        request.setHttpMethod("POST");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("package", Device.PACKAGE);
            jsonObject.put("version", Device.BBS_VERSION_STRING);
            JSONObject object = new JSONObject();
            object.put("data", jsonObject);
            // The body is the package and version wrapped in a "data" object, sent as one
            // requestData parameter.
            request.addParam("requestData", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return info;
        }

        if (request.getStatus() == 0) {
            JSONObject jsonObj = request.requestJSON();
            if (jsonObj != null) {
                JSONObject dataJson = jsonObj.optJSONObject("data");
                if (dataJson != null) {
                    String version = dataJson.optString("version", null);
                    String updateUrl = dataJson.optString("apkurl", null);
                    // Stored whether or not the offered version is newer, and stored as null when
                    // the response has no apkurl.
                    Utils.Preference.setStringPref(BbsApp.getContext(), "pref_barcode_url", updateUrl);
                    // Example: installed build 100 and server version "105" builds an UpdaterInfo;
                    // "100" or an empty version instead records the up-to-date time.
                    if (StringUtils.notEmpty(version) && FormatUtil.parseInt(version) > Device.BBS_VERSION) {
                        JSONArray descArray = dataJson.optJSONArray("updateDesc");
                        boolean force = dataJson.optBoolean("forceUpdate", false);

                        ArrayList<UpdaterInfo.DescType> descList = new ArrayList<>();
                        if (descArray != null) {
                            for (int i = 0; i < descArray.length(); i++) {
                                // Null entries are skipped; each remaining entry becomes a
                                // DescType with only mDesc filled in.
                                if (!descArray.isNull(i)) {
                                    UpdaterInfo.DescType type = new UpdaterInfo.DescType();
                                    type.mDesc = descArray.optString(i);
                                    descList.add(type);
                                }
                            }
                        }
                        info = new UpdaterInfo();
                        info.mForce = force;
                        info.mUpdateUrl = updateUrl;
                        info.mVersion = version;
                        info.setDescList(descList);
                        info.mUpdate = true;
                    } else {
                        // This timestamp makes needCheck refuse checks for the next hour after the
                        // server says the app is current.
                        Utils.Preference.setLongPref(BbsApp.getContext(), "pref_last_update_is_ok", System.currentTimeMillis());
                    }
                }
            }
        }
        return info;
    }

    /**
     * Needs mounted external storage; otherwise only a toast is shown. The file name carries the
     * current millisecond time, so repeated downloads never overwrite each other.
     */
    public void download(String url) {
        if (!Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            ToastUtil.show(context, R.string.update_no_sd);
        } else {
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(
                            Context.DOWNLOAD_SERVICE);
            //设置中启用该通知，提示用户下载
            request.setShowRunningNotification(true);
            //创建文件夹
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdir();
            //设置下载后文件存放的位置
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    Device.PACKAGE + "_" + System.currentTimeMillis() + ".apk");
            //用於设置下载时或下载完成时，通知栏所显示的标题
            request.setTitle(context.getResources().getString(R.string.app_name));
            //用於设置下载时或下载完成时，通知栏所显示的介绍
            request.setDescription(
                    context.getResources().getString(R.string.self_confirm_dowloading));
            //加入下载队列
            long enqueue = downloadManager.enqueue(request);
            //保存下载请求ID
            Utils.Preference.setLongPref(BbsApp.getContext(), "pref_download_id", enqueue);
        }
    }

    /**
     * Remembers the URL for the later permission-checked download, then adds one inflated row per
     * change entry, with its type and description text, to a vertical layout.
     */
    public void loadVersionLogAndPopDialog(UpdaterInfo info) {
        downloadUrl = info.mUpdateUrl;
        LinearLayout updateDialogContent = new LinearLayout(context);
        updateDialogContent.setOrientation(LinearLayout.VERTICAL);
        updateDialogContent.removeAllViews();
        ArrayList<UpdaterInfo.DescType> logList = info.getDescList();
        for (int i = 0; i < logList.size(); i++) {
            View updateLogView = LayoutInflater.from(context).inflate(R.layout.update_list_item,
                    null, false
            );
            TextView mLogType = (TextView) updateLogView.findViewById(R.id.update_log_type);
            TextView mLogDesc = (TextView) updateLogView.findViewById(R.id.update_log_desc);
            mLogType.setText(logList.get(i).mDescType);
            mLogDesc.setText(logList.get(i).mDesc);
            updateDialogContent.addView(updateLogView);
        }
        showUpdateDialog(updateDialogContent, info.mForce);
    }

    /**
     * A forced update only blocks dismissal by back press or outside touch; the cancel button is
     * still added. Any pending toast is cleared first so it does not sit over the dialog.
     */
    private void showUpdateDialog(View updateDialogContent, boolean force) {
        ToastUtil.clear();

        final BaseAlertDialog updateDialog = new BaseAlertDialog(context);
        updateDialog.setTitle(R.string.update_log_title);
        updateDialog.setView(updateDialogContent);
        if (force) {
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
        }

        updateDialog.setPositiveButton(R.string.immediately_update, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkReadWriteStoragePermissionBeforeDownload();
            }
        });
        updateDialog.setNegativeButton(R.string.cancel_update, null);
        // Shown after one second and only while the Activity still exists and is not finishing, so
        // a dialog is never attached to a closing window.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null && contextRef.get() != null && !((Activity) contextRef.get()).isFinishing()) {
                    updateDialog.show();
                }
            }
        }, 1000);
    }

    /**
     * Starts the download only when the Activity is still reachable and checkAndRequestPermission
     * returns false; request code 4 is what the Activity's permission callback will receive.
     */
    public void checkReadWriteStoragePermissionBeforeDownload() {
        Activity activity = (Activity) contextRef.get();
        if (contextRef.get() != null && !PermissionUtil.checkAndRequestPermission(activity,
                "android.permission.WRITE_EXTERNAL_STORAGE", 4)) {
            download(downloadUrl);
        }
    }

    public interface UpaterListener {
        void update(boolean hashUpdate, String version);
    }

    /**
     * Must be registered for ACTION_DOWNLOAD_COMPLETE. It installs only the download whose id
     * matches the one saved by download, so the most recent enqueue wins and other downloads are
     * ignored.
     */
    public static class DownloadCompletedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = Utils.Preference.getLongPref(BbsApp.getContext(), "pref_download_id", 0);
                long completedId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // Both values default to 0, so a broadcast with no id extra matches only when no
                // id has been saved yet.
                if (completedId == downloadId) {
                    installDownloadedApk(context, completedId);
                }
            }
        }

        /**
         * Does nothing when the query finds no successful row. FLAG_ACTIVITY_NEW_TASK is needed
         * because a receiver context is not an Activity.
         */
        private void installDownloadedApk(Context context, long completedId) {
            String path = queryDownloadedPath(context, completedId);
            if (!TextUtils.isEmpty(path)) {
                Intent install = new Intent();
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setAction(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri fileUri = Uri.parse(path);
                    String filePath = fileUri.getPath();
                    File file = new File(filePath);
                    Uri apkUri = FileProvider.getUriForFile(context, "com.xiaomi.bbs.fileprovider", file);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(apkUri,
                            "application/vnd.android.package-archive");
                } else {
                    install.setDataAndType(Uri.parse(path),
                            "application/vnd.android.package-archive");
                }
                context.startActivity(install);
            }
        }

        /**
         * Returns the local file URI string of the first successful row. A failed row shows a
         * notification and returns null, and rows that are still pending return null without any
         * notification. The cursor is always closed.
         */
        private String queryDownloadedPath(Context context, long completedId) {
            String resultPath = null;
            DownloadManager download = (DownloadManager) context.getSystemService(
                    Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(completedId);
            Cursor cursor = download.query(query);
            if (cursor != null) {
                try {
                    int statusId = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int uriId = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    boolean failed = false;
                    if (cursor.moveToFirst()) {
                        while (true) {
                            // Each row ends the loop as soon as it is successful or failed;
                            // otherwise the loop moves to the next row and stops when none are
                            // left.
                            if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(statusId)) {
                                resultPath = cursor.getString(uriId);
                                failed = false;
                                break;
                            }
                            if (DownloadManager.STATUS_FAILED == cursor.getInt(statusId)) {
                                failed = true;
                                resultPath = null;
                                break;
                            }
                            if (!cursor.moveToNext()) {
                                failed = false;
                                resultPath = null;
                                break;
                            }
                        }
                        if (failed) {
                            showDownloadFailedNotification(context);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            return resultPath;
        }

        /**
         * The notification opens the system downloads screen. Using a fixed resource id as the
         * notification id means each new failure replaces the previous one instead of stacking.
         */
        private void showDownloadFailedNotification(Context context) {
            String titleStr = context.getString(R.string.download_failed_title);
            String contentStr = context.getString(R.string.download_failed_tips);
            String actionName = DownloadManager.ACTION_VIEW_DOWNLOADS;
            Intent retryIntent = new Intent();
            retryIntent.setAction(actionName);
            NotificationManager nm = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            PendingIntent pending = PendingIntent.getActivity(context, 0, retryIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder locBuilder = new NotificationCompat.Builder(context).setContentTitle(titleStr).setSmallIcon(
                    R.drawable.app_icon).setWhen(System.currentTimeMillis()).setTicker(titleStr)
                    .setContentText(contentStr).setContentIntent(
                    pending);
            Notification notify = locBuilder.build();
            // The notification is dismissed when tapped, and it plays the default sound only.
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            notify.defaults = Notification.DEFAULT_SOUND;
            nm.notify(R.string.download_failed_id, notify);
        }
    }
}
