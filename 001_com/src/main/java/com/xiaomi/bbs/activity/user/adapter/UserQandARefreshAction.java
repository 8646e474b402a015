/*
 * RxJava Action0 bound to one UserQandAAdapter; calling it runs UserQandAAdapter.stopLoading on
 * that adapter, so it can serve as a no-argument callback in an Observable chain.
 */
package com.xiaomi.bbs.activity.user.adapter;

import rx.functions.Action0;

final class UserQandARefreshAction implements Action0 {
    private final UserQandAAdapter adapter;

    private UserQandARefreshAction(UserQandAAdapter adapter) {
        this.adapter = adapter;
    }

    public static Action0 create(UserQandAAdapter adapter) {
        return new UserQandARefreshAction(adapter);
    }

    @Override
    public void call() {
        UserQandAAdapter.stopLoading(adapter);
    }
}
