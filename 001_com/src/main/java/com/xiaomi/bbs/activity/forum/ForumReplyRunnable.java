/*
 * Runnable bound to one reply activity; each run calls the activity's static
 * onGetNextActivityGifts with that activity, so the call can be posted to run later.
 */
package com.xiaomi.bbs.activity.forum;

final class ForumReplyRunnable implements Runnable {
    private final ForumReplyActivity activity;

    private ForumReplyRunnable(ForumReplyActivity forumReplyActivity) {
        this.activity = forumReplyActivity;
    }

    public static Runnable create(ForumReplyActivity forumReplyActivity) {
        return new ForumReplyRunnable(forumReplyActivity);
    }

    @Override
    public void run() {
        ForumReplyActivity.onGetNextActivityGifts(this.activity);
    }
}
