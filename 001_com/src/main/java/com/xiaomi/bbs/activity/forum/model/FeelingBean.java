/*
 * Holds a short post's text, ids, time, device text, forward and reply counts, images, like state,
 * and a type and title. Most fields have a getter and setter, but forumId, type and title have
 * getters only, so code outside the class cannot change them.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class FeelingBean {
    private String threadId;
    private String cardId;
    private String forumId;
    private String message;
    /**
     * dateline is a String here, unlike the Long in BbsThreadDetailInfo, and nothing in this class
     * parses it.
     */
    private String dateline;
    private String deviceInfo;
    /**
     * forwardTimes and replies are ints and read 0 when absent, so a missing count cannot be told
     * apart from zero.
     */
    private int forwardTimes;
    private int replies;
    private java.util.List<ImagesBean> images;
    /**
     * likeStatus is null until set, so check getLikeStatus() for null before calling isIsLike or
     * getLikeCount on it.
     */
    private LikeStatusBean likeStatus;

    /**
     * Nested like state made of a flag and a count, which read false and 0 until set.
     */
    public static class LikeStatusBean {
        private boolean isLike;
        private int likeCount;

        public boolean isIsLike() {
            return isLike;
        }

        public void setIsLike(boolean isLike) {
            this.isLike = isLike;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getForumId() {
        return forumId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public int getForwardTimes() {
        return forwardTimes;
    }

    public void setForwardTimes(int forwardTimes) {
        this.forwardTimes = forwardTimes;
    }

    public int getReplies() {
        return replies;
    }

    public void setReplies(int replies) {
        this.replies = replies;
    }

    public java.util.List<ImagesBean> getImages() {
        return images;
    }

    public void setImages(java.util.List<ImagesBean> images) {
        this.images = images;
    }

    public LikeStatusBean getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(LikeStatusBean likeStatus) {
        this.likeStatus = likeStatus;
    }

    /**
     * "thread" for a forum thread (shown with its title), else a short post.
     */
    private String type;
    private String title;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
