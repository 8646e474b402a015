/*
 * Stateless Observable.OnSubscribe shared through one static instance. Every subscription passes
 * its Subscriber to SystemMessageListFragment.subscribeSystemMessages, so what the observable
 * emits is decided there.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.Observable;
import rx.Subscriber;

final class SystemMessageSubscribeFunc implements Observable.OnSubscribe {
    private static final SystemMessageSubscribeFunc instance = new SystemMessageSubscribeFunc();

    private SystemMessageSubscribeFunc() {
    }

    public static Observable.OnSubscribe getInstance() {
        return instance;
    }

    @Override
    public void call(Object subscriber) {
        SystemMessageListFragment.subscribeSystemMessages((Subscriber) subscriber);
    }
}
