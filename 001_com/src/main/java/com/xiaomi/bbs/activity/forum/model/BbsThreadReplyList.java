/*
 * One page of posts, holding the post records and a hasMore flag. hasMore reads false when never
 * set, so a page that lacks the flag looks like the last page.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class BbsThreadReplyList {
    private boolean hasMore;
    private java.util.List<BbsThreadDetailInfo> posts;

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public java.util.List<BbsThreadDetailInfo> getPosts() {
        return posts;
    }

    public void setPosts(java.util.List<BbsThreadDetailInfo> posts) {
        this.posts = posts;
    }
}
