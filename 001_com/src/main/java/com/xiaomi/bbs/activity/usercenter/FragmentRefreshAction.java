/*
 * Wraps one NewUserCenterFragment as an RxJava Action0. The fragment is fixed at create time and
 * never changes, and every call passes it to the static NewUserCenterFragment.performRefresh.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class FragmentRefreshAction implements Action0 {
    private final NewUserCenterFragment fragment;

    private FragmentRefreshAction(NewUserCenterFragment newUserCenterFragment) {
        this.fragment = newUserCenterFragment;
    }

    public static Action0 create(NewUserCenterFragment newUserCenterFragment) {
        return new FragmentRefreshAction(newUserCenterFragment);
    }

    @Override
    public void call() {
        NewUserCenterFragment.performRefresh(this.fragment);
    }
}
