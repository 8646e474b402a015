/*
 * Wraps a UserEssayAdapter as an RxJava Action0, so a stream hook can call
 * UserEssayAdapter.stopLoading on that adapter each time it runs.
 */
package com.xiaomi.bbs.activity.user.adapter;

import rx.functions.Action0;

final class EssayStopAction implements Action0 {
    private final UserEssayAdapter adapter;

    private EssayStopAction(UserEssayAdapter adapter) {
        this.adapter = adapter;
    }

    public static Action0 create(UserEssayAdapter adapter) {
        return new EssayStopAction(adapter);
    }

    @Override
    public void call() {
        UserEssayAdapter.stopLoading(adapter);
    }
}
