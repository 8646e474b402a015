/*
 * Adapts one MyForumFragment.LoadTask to an RxJava Action0. create binds the task, and each call
 * hands it to the static LoadTask.performLoad.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class MyForumLoadAction implements Action0 {
    private final MyForumFragment.LoadTask owner;

    private MyForumLoadAction(MyForumFragment.LoadTask task) {
        this.owner = task;
    }

    public static Action0 create(MyForumFragment.LoadTask task) {
        return new MyForumLoadAction(task);
    }

    @Override
    public void call() {
        MyForumFragment.LoadTask.performLoad(this.owner);
    }
}
