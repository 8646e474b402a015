package com.xiaomi.bbs.activity.forum;

import java.util.ArrayList;

import rx.functions.Func1;

/**
 * RxJava function holding the message and the thread, post and forum ids; each call passes them
 * with the emitted image list to submitWithImages. The input must be an ArrayList or the cast
 * throws ClassCastException.
 */
final class ForumReplySubmitFunc implements Func1 {
    private final ForumReplyActivity activity;
    private final String message;
    private final String tid;
    private final String pid;
    private final String fid;

    private ForumReplySubmitFunc(ForumReplyActivity forumReplyActivity, String message, String tid, String pid, String fid) {
        this.activity = forumReplyActivity;
        this.message = message;
        this.tid = tid;
        this.pid = pid;
        this.fid = fid;
    }

    public static Func1 create(ForumReplyActivity forumReplyActivity, String message, String tid, String pid, String fid) {
        return new ForumReplySubmitFunc(forumReplyActivity, message, tid, pid, fid);
    }

    @Override
    public Object call(Object images) {
        return ForumReplyActivity.submitWithImages(this.activity, this.message, this.tid, this.pid, this.fid, (ArrayList) images);
    }
}
