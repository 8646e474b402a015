package com.xiaomi.bbs;

import rx.functions.Action1;

/**
 * Passes each emitted string to Prometheus.handleString along with the instance it was created
 * for.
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
        Prometheus.handleString(prometheus, result);
    }
}
