/*
 * Adapts one SystemMessageListFragment.LoadTask to an RxJava Action0. The task is fixed at create
 * time, and each call passes it to the static LoadTask.performLoad.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class SystemMessageLoadAction implements Action0 {
    private final SystemMessageListFragment.LoadTask owner;

    private SystemMessageLoadAction(SystemMessageListFragment.LoadTask task) {
        this.owner = task;
    }

    public static Action0 create(SystemMessageListFragment.LoadTask task) {
        return new SystemMessageLoadAction(task);
    }

    @Override
    public void call() {
        SystemMessageListFragment.LoadTask.performLoad(this.owner);
    }
}
