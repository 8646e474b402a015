/*
 * Action1 that casts each emitted response to BaseResult and passes it, with the bound
 * UserPhotoAdapter, to UserPhotoAdapter.handleResult; a value of any other type fails the cast
 * with ClassCastException.
 */
package com.xiaomi.bbs.activity.user.adapter;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Action1;

final class UserPhotoResultAction implements Action1 {
    private final UserPhotoAdapter adapter;

    private UserPhotoResultAction(UserPhotoAdapter adapter) {
        this.adapter = adapter;
    }

    public static Action1 create(UserPhotoAdapter adapter) {
        return new UserPhotoResultAction(adapter);
    }

    @Override
    public void call(Object response) {
        UserPhotoAdapter.handleResult(adapter, (BaseResult) response);
    }
}
