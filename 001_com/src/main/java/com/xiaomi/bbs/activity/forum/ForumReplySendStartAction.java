package com.xiaomi.bbs.activity.forum;

import rx.functions.Action0;

/**
 * Zero-argument Rx action that forwards to the activity's onSendStart, run when sending starts.
 */
final class ForumReplySendStartAction implements Action0 {
    private final ForumReplyActivity activity;

    private ForumReplySendStartAction(ForumReplyActivity forumReplyActivity) {
        this.activity = forumReplyActivity;
    }

    public static Action0 create(ForumReplyActivity forumReplyActivity) {
        return new ForumReplySendStartAction(forumReplyActivity);
    }

    @Override
    public void call() {
        ForumReplyActivity.onSendStart(this.activity);
    }
}
