/*
 * Wraps one GoldFragment as an RxJava Action0 for the retry step. Every call passes the bound
 * fragment to the static GoldFragment.performRetry.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class GoldRetryAction implements Action0 {
    private final GoldFragment fragment;

    private GoldRetryAction(GoldFragment goldFragment) {
        this.fragment = goldFragment;
    }

    public static Action0 create(GoldFragment goldFragment) {
        return new GoldRetryAction(goldFragment);
    }

    @Override
    public void call() {
        GoldFragment.performRetry(this.fragment);
    }
}
