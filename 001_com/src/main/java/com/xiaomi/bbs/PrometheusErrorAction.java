package com.xiaomi.bbs;

import rx.functions.Action1;

/**
 * Passes each error to Prometheus.handleError along with the instance it was created for.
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
        Prometheus.handleError(prometheus, throwable);
    }
}
