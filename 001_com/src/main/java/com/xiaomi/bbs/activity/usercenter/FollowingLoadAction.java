/*
 * Adapts one FollowingFragment.LoadTask to an RxJava Action0. create holds the task in a final
 * field, and every call hands it to the static LoadTask.performLoad.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class FollowingLoadAction implements Action0 {
    private final FollowingFragment.LoadTask owner;

    private FollowingLoadAction(FollowingFragment.LoadTask task) {
        this.owner = task;
    }

    public static Action0 create(FollowingFragment.LoadTask task) {
        return new FollowingLoadAction(task);
    }

    @Override
    public void call() {
        FollowingFragment.LoadTask.performLoad(this.owner);
    }
}
