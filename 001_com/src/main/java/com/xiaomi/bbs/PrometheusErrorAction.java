package com.xiaomi.bbs;

import com.xiaomi.bbs.util.LogUtil;

import rx.functions.Action1;

/**
 * Logs each error under the Prometheus instance's tag, as its own restart's error handler does.
 */
final class PrometheusErrorAction implements Action1<Throwable> {
    private final Prometheus prometheus;

    private PrometheusErrorAction(Prometheus prometheus) {
        this.prometheus = prometheus;
    }

    public static Action1<Throwable> create(Prometheus prometheus) {
        return new PrometheusErrorAction(prometheus);
    }

    @Override
    public void call(Throwable throwable) {
        LogUtil.e(prometheus.TAG, throwable);
    }
}
