package com.xiaomi.bbs.activity.forum;

import rx.functions.Action0;

/**
 * Zero-argument Rx action that forwards to the activity's onSendEnd, run when sending ends.
 */
final class ForumReplySecondAction implements Action0 {
    private final ForumReplyActivity activity;

    private ForumReplySecondAction(ForumReplyActivity forumReplyActivity) {
        this.activity = forumReplyActivity;
    }

    public static Action0 create(ForumReplyActivity forumReplyActivity) {
        return new ForumReplySecondAction(forumReplyActivity);
    }

    @Override
    public void call() {
        ForumReplyActivity.onSendEnd(this.activity);
    }
}
