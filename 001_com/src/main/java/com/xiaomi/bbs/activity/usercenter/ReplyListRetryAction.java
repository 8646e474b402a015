/*
 * Retry counterpart of ReplyListLoadAction. Every Action0 call forwards the ReplyListPresenter
 * bound at create time to the static ReplyListPresenter.performRetry.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class ReplyListRetryAction implements Action0 {
    private final ReplyListPresenter presenter;

    private ReplyListRetryAction(ReplyListPresenter replyListPresenter) {
        this.presenter = replyListPresenter;
    }

    public static Action0 create(ReplyListPresenter replyListPresenter) {
        return new ReplyListRetryAction(replyListPresenter);
    }

    @Override
    public void call() {
        ReplyListPresenter.performRetry(this.presenter);
    }
}
