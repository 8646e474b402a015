/*
 * Adapts one ReplyListPresenter to an RxJava Action0. create holds the presenter in a final field,
 * and each call passes it to the static ReplyListPresenter.performLoad.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class ReplyListLoadAction implements Action0 {
    private final ReplyListPresenter presenter;

    private ReplyListLoadAction(ReplyListPresenter replyListPresenter) {
        this.presenter = replyListPresenter;
    }

    public static Action0 create(ReplyListPresenter replyListPresenter) {
        return new ReplyListLoadAction(replyListPresenter);
    }

    @Override
    public void call() {
        ReplyListPresenter.performLoad(this.presenter);
    }
}
