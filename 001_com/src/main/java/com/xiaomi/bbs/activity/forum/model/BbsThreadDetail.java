package com.xiaomi.bbs.activity.forum.model;

/**
 * A thread page from threaddetail: the thread with its first post.
 */
public class BbsThreadDetail {
    /**
     * Null when the JSON has no thread key.
     */
    private BbsThreadDetailInfo thread;

    public BbsThreadDetailInfo getThread() {
        return thread;
    }

    public void setThread(BbsThreadDetailInfo thread) {
        this.thread = thread;
    }
}
