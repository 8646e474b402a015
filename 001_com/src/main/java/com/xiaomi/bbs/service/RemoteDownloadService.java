/*
 * Bound service that runs a plugin download on its own background thread. A client binds, then
 * calls startDownload either directly or through the binder stub, and each call posts one message
 * to a HandlerThread. The handler runs the download synchronously, logs how long it took, and then
 * stops the service.
 */
package com.xiaomi.bbs.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.xiaomi.bbs.plugin.PluginDownloadManager;
import com.xiaomi.bbs.util.LogUtil;

public class RemoteDownloadService extends Service {
    private static final String TAG = RemoteDownloadService.class.getName();
    private static final int MSG_START_DOWNLOAD = 0;

    private HandlerThread workerThread;
    private Handler handler;
    private RemoteDownloadServiceBinder binder = new RemoteDownloadServiceBinder();

    private long downloadStartTime;
    private long downloadEndTime;

    public class RemoteDownloadServiceBinder extends IRemoteDownloadService.Stub {
        public RemoteDownloadService getService() {
            return RemoteDownloadService.this;
        }

        @Override
        public void startDownload() throws RemoteException {
            // Binder calls arrive on a binder thread, so the download is posted to the worker
            // thread rather than run here.
            RemoteDownloadService.this.startDownload();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY; // not recreated by the system after being killed
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all of them
        // have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread(TAG);
        // The thread must be started before getLooper, because an unstarted HandlerThread yields a
        // null looper.
        workerThread.start();
        handler = new DownloadHandler(workerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // Quitting drops queued requests that have not yet run.
        workerThread.getLooper().quit();
        // With the handler nulled, any later startDownload is ignored.
        handler = null;
        super.onDestroy();
    }

    public void startDownload() {
        if (handler != null) {
            handler.obtainMessage(MSG_START_DOWNLOAD).sendToTarget();
        }
    }

    private class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_DOWNLOAD:
                    downloadStartTime = System.currentTimeMillis();
                    PluginDownloadManager.getInstance().donwloadLatest(RemoteDownloadService.this);
                    downloadEndTime = System.currentTimeMillis();
                    LogUtil.d(TAG, "download service cost " + (downloadEndTime - downloadStartTime) + " millisecond");
                    // While clients remain bound, the service keeps running until they unbind.
                    RemoteDownloadService.this.stopSelf();
                    break;
            }
        }
    }
}
