/*
 * Relaunches the app's splash screen from a background service. When the service is created, it
 * schedules a one-second delayed RxJava emission that opens SplashActivity in a new task and then
 * stops the service. While the service is alive, an inner receiver listens for the
 * "com.xiaomi.bbs.Prometheus" broadcast and schedules the same delayed relaunch and stop. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it lives as long as the
 * service.
 */
package com.xiaomi.bbs;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.xiaomi.bbs.activity.SplashActivity;
import com.xiaomi.bbs.util.LogUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * 创建时或收到 com.xiaomi.bbs.Prometheus 广播后,延迟1秒重新启动 SplashActivity 并停止自身
 */
public class Prometheus extends Service {
    String TAG = Prometheus.class.getSimpleName();
    private PrometheusReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");

        // The receiver is assigned here before anything else can run, so onDestroy finds it
        // non-null when unregistering.
        receiver = new PrometheusReceiver();
        receiver.register();

        Observable.just("restart")
                .delay(1000L, TimeUnit.MILLISECONDS)
                .subscribe(s -> {
                    Intent intent = new Intent(this, SplashActivity.class);
                    // A Service is not an activity context, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    LogUtil.d(TAG, "Prometheus complete task");
                    stopSelf();
                }, throwable -> LogUtil.e(TAG, throwable));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        receiver.unregister();
    }

    class PrometheusReceiver extends BroadcastReceiver {

        void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.xiaomi.bbs.Prometheus");
            // The receiver is registered on the application context, so unregister must use that
            // same context.
            BbsApp.getContext().registerReceiver(this, intentFilter);
        }

        void unregister() {
            BbsApp.getContext().unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "Prometheus receive task");
            Observable.just("restart")
                    .delay(1000L, TimeUnit.MILLISECONDS)
                    .subscribe(s -> {
                        Intent startIntent = new Intent(context, SplashActivity.class);
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startIntent);
                        LogUtil.d(TAG, "Prometheus complete task");
                        // The receiver is an inner class, so this stopSelf stops the enclosing
                        // Prometheus service.
                        stopSelf();
                    }, throwable -> LogUtil.e(TAG, throwable));
        }
    }

}
