/*
 * Click listener bound to one reply activity; each click passes that activity and the clicked view
 * to its static onInitViewClick handler. Instances come only from create.
 */
package com.xiaomi.bbs.activity.forum;

import android.view.View;

final class ForumReplyClickListener implements View.OnClickListener {
    private final ForumReplyActivity activity;

    private ForumReplyClickListener(ForumReplyActivity forumReplyActivity) {
        this.activity = forumReplyActivity;
    }

    public static View.OnClickListener create(ForumReplyActivity forumReplyActivity) {
        return new ForumReplyClickListener(forumReplyActivity);
    }

    @Override
    public void onClick(View view) {
        ForumReplyActivity.onInitViewClick(this.activity, view);
    }
}
