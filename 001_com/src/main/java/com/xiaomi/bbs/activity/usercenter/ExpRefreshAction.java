/*
 * Adapts an ExpFragment to RxJava's Action0. The private constructor leaves create as the only way
 * to build one, and every call passes the bound fragment to the static ExpFragment.performRefresh.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class ExpRefreshAction implements Action0 {
    private final ExpFragment fragment;

    private ExpRefreshAction(ExpFragment expFragment) {
        this.fragment = expFragment;
    }

    public static Action0 create(ExpFragment expFragment) {
        return new ExpRefreshAction(expFragment);
    }

    @Override
    public void call() {
        ExpFragment.performRefresh(this.fragment);
    }
}
