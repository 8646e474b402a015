package com.xiaomi.bbs;

import android.content.Intent;

import com.xiaomi.bbs.activity.SplashActivity;
import com.xiaomi.bbs.util.LogUtil;

import rx.functions.Action1;

/**
 * Restarts SplashActivity and stops the Prometheus instance it was created for, as its own
 * restart on create does.
 */
final class PrometheusStringAction implements Action1<String> {
    private final Prometheus prometheus;

    private PrometheusStringAction(Prometheus prometheus) {
        this.prometheus = prometheus;
    }

    public static Action1<String> create(Prometheus prometheus) {
        return new PrometheusStringAction(prometheus);
    }

    @Override
    public void call(String result) {
        Intent intent = new Intent(prometheus, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        prometheus.startActivity(intent);
        LogUtil.d(prometheus.TAG, "Prometheus complete task");
        prometheus.stopSelf();
    }
}
