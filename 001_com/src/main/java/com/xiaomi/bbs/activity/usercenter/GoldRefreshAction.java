/*
 * Wraps one GoldFragment as an RxJava Action0. The fragment is fixed at create time, and each call
 * forwards it to the static GoldFragment.performRefresh.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class GoldRefreshAction implements Action0 {
    private final GoldFragment fragment;

    private GoldRefreshAction(GoldFragment goldFragment) {
        this.fragment = goldFragment;
    }

    public static Action0 create(GoldFragment goldFragment) {
        return new GoldRefreshAction(goldFragment);
    }

    @Override
    public void call() {
        GoldFragment.performRefresh(this.fragment);
    }
}
