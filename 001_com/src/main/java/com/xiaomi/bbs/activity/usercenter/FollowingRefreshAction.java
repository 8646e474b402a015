/*
 * Mirrors FollowingLoadAction for the refresh step. Every Action0 call passes the bound
 * FollowingFragment.LoadTask to LoadTask.performRefresh, and create is the only way to build one
 * because the constructor is private.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class FollowingRefreshAction implements Action0 {
    private final FollowingFragment.LoadTask owner;

    private FollowingRefreshAction(FollowingFragment.LoadTask task) {
        this.owner = task;
    }

    public static Action0 create(FollowingFragment.LoadTask task) {
        return new FollowingRefreshAction(task);
    }

    @Override
    public void call() {
        FollowingFragment.LoadTask.performRefresh(this.owner);
    }
}
