/*
 * Wraps one TaskFragment as an RxJava Action0. Unlike most actions here, each call invokes the
 * fragment's instance method hideCover directly.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class TaskCoverHideAction implements Action0 {
    private final TaskFragment fragment;

    private TaskCoverHideAction(TaskFragment taskFragment) {
        this.fragment = taskFragment;
    }

    public static Action0 create(TaskFragment taskFragment) {
        return new TaskCoverHideAction(taskFragment);
    }

    @Override
    public void call() {
        this.fragment.hideCover();
    }
}
