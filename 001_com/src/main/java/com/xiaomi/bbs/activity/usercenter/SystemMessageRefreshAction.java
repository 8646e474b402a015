/*
 * Refresh counterpart of SystemMessageLoadAction. Each Action0 call hands the
 * SystemMessageListFragment.LoadTask bound at create time to the static LoadTask.performRefresh.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class SystemMessageRefreshAction implements Action0 {
    private final SystemMessageListFragment.LoadTask owner;

    private SystemMessageRefreshAction(SystemMessageListFragment.LoadTask task) {
        this.owner = task;
    }

    public static Action0 create(SystemMessageListFragment.LoadTask task) {
        return new SystemMessageRefreshAction(task);
    }

    @Override
    public void call() {
        SystemMessageListFragment.LoadTask.performRefresh(this.owner);
    }
}
