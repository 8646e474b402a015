package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class UserStatus {
    /**
     * Null when the JSON has no such key; callers check before iterating.
     */
    private java.util.List<UserStatus.FollowsBean> follows;
    private java.util.List<UserStatus.LikesBean> likes;

    /** Whether the signed-in user follows this author. */
    public static class FollowsBean {
        private String miid;
        /**
         * The JSON key is the field name, "isFollow"; renaming the field changes which key is
         * read.
         */
        private boolean isFollow;

        public String getMiid() {
            return miid;
        }

        public boolean isFollow() {
            return isFollow;
        }
    }

    /** The signed-in user's like on this essay, and its like count. */
    public static class LikesBean {
        private String threadId;
        /**
         * Read from the key "isLike", as named.
         */
        private boolean isLike;
        private int likeCount;

        public String getThreadId() {
            return threadId;
        }

        public boolean isIsLike() {
            return isLike;
        }

        public int getLikeCount() {
            return likeCount;
        }
    }

    public java.util.List<UserStatus.FollowsBean> getFollows() {
        return follows;
    }

    public void setFollows(java.util.List<UserStatus.FollowsBean> follows) {
        this.follows = follows;
    }

    public java.util.List<UserStatus.LikesBean> getLikes() {
        return likes;
    }

    public void setLikes(java.util.List<UserStatus.LikesBean> likes) {
        this.likes = likes;
    }
}
