/*
 * Pairs with LikeListLoadAction for the retry step. Every Action0 call hands the LikeListPresenter
 * bound at create time to the static LikeListPresenter.performRetry.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class LikeListRetryAction implements Action0 {
    private final LikeListPresenter presenter;

    private LikeListRetryAction(LikeListPresenter likeListPresenter) {
        this.presenter = likeListPresenter;
    }

    public static Action0 create(LikeListPresenter likeListPresenter) {
        return new LikeListRetryAction(likeListPresenter);
    }

    @Override
    public void call() {
        LikeListPresenter.performRetry(this.presenter);
    }
}
