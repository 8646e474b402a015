/*
 * One shared, stateless Action1 that casts every received error to Throwable and hands it to
 * UserPhotoAdapter.handleError; getInstance always returns that same instance.
 */
package com.xiaomi.bbs.activity.user.adapter;

import rx.functions.Action1;

final class UserPhotoErrorAction implements Action1 {
    private static final UserPhotoErrorAction INSTANCE = new UserPhotoErrorAction();

    private UserPhotoErrorAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object error) {
        UserPhotoAdapter.handleError((Throwable) error);
    }
}
