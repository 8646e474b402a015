/*
 * Adapts one LikeListPresenter to an RxJava Action0. The presenter is held in a final field set by
 * create, and each call passes it to the static LikeListPresenter.performLoad.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class LikeListLoadAction implements Action0 {
    private final LikeListPresenter presenter;

    private LikeListLoadAction(LikeListPresenter likeListPresenter) {
        this.presenter = likeListPresenter;
    }

    public static Action0 create(LikeListPresenter likeListPresenter) {
        return new LikeListLoadAction(likeListPresenter);
    }

    @Override
    public void call() {
        LikeListPresenter.performLoad(this.presenter);
    }
}
