/*
 * Adapts one MessageListPresenter to an RxJava Action0. create fixes the presenter in a final
 * field, and every call forwards it to the static MessageListPresenter.performLoad.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class MessageListLoadAction implements Action0 {
    private final MessageListPresenter presenter;

    private MessageListLoadAction(MessageListPresenter messageListPresenter) {
        this.presenter = messageListPresenter;
    }

    public static Action0 create(MessageListPresenter messageListPresenter) {
        return new MessageListLoadAction(messageListPresenter);
    }

    @Override
    public void call() {
        MessageListPresenter.performLoad(this.presenter);
    }
}
