package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class BbsThreadDetailList {
    /**
     * Null rather than empty when forumData is absent, so check it before iterating.
     */
    private java.util.List<BbsThreadDetailInfo> forumData;

    public java.util.List<BbsThreadDetailInfo> getForumData() {
        return forumData;
    }

    public void setForumData(java.util.List<BbsThreadDetailInfo> forumData) {
        this.forumData = forumData;
    }
}
