/*
 * RxJava Action0 bound to one UserPhotoAdapter; calling it runs UserPhotoAdapter.stopLoading on
 * that adapter, so it can serve as a no-argument callback in an Observable chain.
 */
package com.xiaomi.bbs.activity.user.adapter;

import rx.functions.Action0;

final class UserPhotoRefreshAction implements Action0 {
    private final UserPhotoAdapter adapter;

    private UserPhotoRefreshAction(UserPhotoAdapter adapter) {
        this.adapter = adapter;
    }

    public static Action0 create(UserPhotoAdapter adapter) {
        return new UserPhotoRefreshAction(adapter);
    }

    @Override
    public void call() {
        UserPhotoAdapter.stopLoading(adapter);
    }
}
