/*
 * Refresh counterpart of MyForumLoadAction. Every Action0 call passes the MyForumFragment.LoadTask
 * bound at create time to the static LoadTask.performRefresh.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class MyForumRefreshAction implements Action0 {
    private final MyForumFragment.LoadTask owner;

    private MyForumRefreshAction(MyForumFragment.LoadTask task) {
        this.owner = task;
    }

    public static Action0 create(MyForumFragment.LoadTask task) {
        return new MyForumRefreshAction(task);
    }

    @Override
    public void call() {
        MyForumFragment.LoadTask.performRefresh(this.owner);
    }
}
