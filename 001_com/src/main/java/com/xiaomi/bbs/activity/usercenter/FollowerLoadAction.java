/*
 * Adapts one FollowerFragment.LoadTask to an RxJava Action0. create stores the task in a final
 * field, and each call passes it to the static LoadTask.performLoad.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class FollowerLoadAction implements Action0 {
    private final FollowerFragment.LoadTask owner;

    private FollowerLoadAction(FollowerFragment.LoadTask task) {
        this.owner = task;
    }

    public static Action0 create(FollowerFragment.LoadTask task) {
        return new FollowerLoadAction(task);
    }

    @Override
    public void call() {
        FollowerFragment.LoadTask.performLoad(this.owner);
    }
}
