/*
 * Has the same form as MessageListLoadAction for refreshing. Each Action0 call passes the
 * MessageListPresenter bound at create time to the static MessageListPresenter.performRefresh.
 */
package com.xiaomi.bbs.activity.usercenter;

import rx.functions.Action0;

final class MessageListRefreshAction implements Action0 {
    private final MessageListPresenter presenter;

    private MessageListRefreshAction(MessageListPresenter messageListPresenter) {
        this.presenter = messageListPresenter;
    }

    public static Action0 create(MessageListPresenter messageListPresenter) {
        return new MessageListRefreshAction(messageListPresenter);
    }

    @Override
    public void call() {
        MessageListPresenter.performRefresh(this.presenter);
    }
}
