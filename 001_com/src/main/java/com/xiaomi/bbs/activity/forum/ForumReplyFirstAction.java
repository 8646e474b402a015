package com.xiaomi.bbs.activity.forum;

import rx.functions.Action0;

/**
 * Zero-argument Rx action that forwards to the activity's onSendStart, run when sending starts.
 */
final class ForumReplyFirstAction implements Action0 {
    private final ForumReplyActivity activity;

    private ForumReplyFirstAction(ForumReplyActivity forumReplyActivity) {
        this.activity = forumReplyActivity;
    }

    public static Action0 create(ForumReplyActivity forumReplyActivity) {
        return new ForumReplyFirstAction(forumReplyActivity);
    }

    @Override
    public void call() {
        ForumReplyActivity.onSendStart(this.activity);
    }
}
