/*
 * Has the same shape as FollowerLoadAction, but each Action0 call routes the bound
 * FollowerFragment.LoadTask to LoadTask.performRefresh instead, so the two actions differ only in
 * which step they trigger.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class FollowerRefreshAction implements Action0 {
    private final FollowerFragment.LoadTask owner;

    private FollowerRefreshAction(FollowerFragment.LoadTask task) {
        this.owner = task;
    }

    public static Action0 create(FollowerFragment.LoadTask task) {
        return new FollowerRefreshAction(task);
    }

    @Override
    public void call() {
        FollowerFragment.LoadTask.performRefresh(this.owner);
    }
}
