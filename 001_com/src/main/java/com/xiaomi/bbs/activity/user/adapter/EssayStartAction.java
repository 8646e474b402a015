/*
 * Wraps a UserEssayAdapter as an RxJava Action0, so a stream hook can call
 * UserEssayAdapter.startLoading on that adapter each time the action runs.
 */
package com.xiaomi.bbs.activity.user.adapter;

import rx.functions.Action0;

final class EssayStartAction implements Action0 {
    private final UserEssayAdapter adapter;

    private EssayStartAction(UserEssayAdapter adapter) {
        this.adapter = adapter;
    }

    public static Action0 create(UserEssayAdapter adapter) {
        return new EssayStartAction(adapter);
    }

    @Override
    public void call() {
        UserEssayAdapter.startLoading(adapter);
    }
}
