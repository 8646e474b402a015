/*
 * Carries one thread or post record: ids, subject, author details, counts, flags, like state and
 * three lists. Each is a private field with a plain getter and setter, and the class has no logic.
 * Boxed fields (Long, Integer) sit beside primitive ones, so an absent value reads as null for
 * some fields and as 0 or false for others.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * A thread or one of its posts, as the thread screen shows it.
 */
public class BbsThreadDetailInfo {
    private String threadId;
    private String postId;
    private String forumId;
    private String forumName;
    private String channelId;
    private String subject;
    private String author;
    private String authorid;
    private String authorgroup;
    private String avatar;
    private int uviptype;
    private int uviplevel;
    /**
     * dateline is a Long, so an unset time is null rather than 0, and callers that unbox it must
     * check for null first.
     */
    private Long dateline;
    /**
     * position is boxed, so null means never set and cannot be told apart from a real position by
     * reading 0.
     */
    private Integer position;
    private String status;
    private String digest;
    private String displayorder;
    /**
     * views, replies, haslong, likeCount and likeStatus are boxed. For example, int v =
     * info.getViews() throws NullPointerException when views was never set, while replyCount and
     * the uvip fields simply read 0.
     */
    private Integer views;
    private Integer replies;
    /**
     * replyCount is kept apart from replies. Setting one leaves the other unchanged, so each
     * caller must choose which count it reads.
     */
    private int replyCount;
    private Integer haslong;
    private Integer likeCount;
    /**
     * Like data sits both here (likeCount, likeStatus) and in threadLike, and nothing in this
     * class keeps the two in step.
     */
    private Integer likeStatus;
    /**
     * Primitive boolean flags read false when never set, so an absent value looks the same as an
     * explicit false.
     */
    private boolean follow;
    private boolean canSetBestAnswer;
    private String bestAnswerPid;
    /**
     * threadLike is null until set, so reading getThreadLike().likeCount needs a null check first.
     */
    private ThreadLike threadLike;
    /**
     * content and threadContent are separate lists of the same type. Each getter returns the
     * stored list itself, so changes made through it show in this object, and either list is null
     * when unset.
     */
    private java.util.List<ThreadContent> content;
    private java.util.List<ThreadContent> threadContent;
    /**
     * The reply list follows the same rules: it is returned as stored and is null until set.
     */
    private java.util.List<com.xiaomi.bbs.activity.forum.ForumReply> replyList;

    /** The thread's like count and the signed-in user's like on it. */
    public static class ThreadLike {
        /**
         * Public fields with no accessors: they read false and 0 until assigned, and any code
         * holding the object can change them directly.
         */
        public boolean isLike;
        public int likeCount;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getForumId() {
        return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorid() {
        return authorid;
    }

    public void setAuthorid(String authorid) {
        this.authorid = authorid;
    }

    public String getAuthorgroup() {
        return authorgroup;
    }

    public void setAuthorgroup(String authorgroup) {
        this.authorgroup = authorgroup;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUviptype() {
        return uviptype;
    }

    public void setUviptype(int uviptype) {
        this.uviptype = uviptype;
    }

    public int getUviplevel() {
        return uviplevel;
    }

    public void setUviplevel(int uviplevel) {
        this.uviplevel = uviplevel;
    }

    public Long getDateline() {
        return dateline;
    }

    public void setDateline(Long dateline) {
        this.dateline = dateline;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getDisplayorder() {
        return displayorder;
    }

    public void setDisplayorder(String displayorder) {
        this.displayorder = displayorder;
    }

    public Integer getViews() {
        return views;
    }

    public void setViews(Integer views) {
        this.views = views;
    }

    public Integer getReplies() {
        return replies;
    }

    public void setReplies(Integer replies) {
        this.replies = replies;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public Integer getHaslong() {
        return haslong;
    }

    public void setHaslong(Integer haslong) {
        this.haslong = haslong;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(Integer likeStatus) {
        this.likeStatus = likeStatus;
    }

    public boolean getFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public boolean canSetBestAnswer() {
        return canSetBestAnswer;
    }

    public void setCanSetBestAnswer(boolean canSetBestAnswer) {
        this.canSetBestAnswer = canSetBestAnswer;
    }

    public String getBestAnswerPid() {
        return bestAnswerPid;
    }

    public void setBestAnswerPid(String bestAnswerPid) {
        this.bestAnswerPid = bestAnswerPid;
    }

    public ThreadLike getThreadLike() {
        return threadLike;
    }

    public void setThreadLike(ThreadLike threadLike) {
        this.threadLike = threadLike;
    }

    public java.util.List<ThreadContent> getContent() {
        return content;
    }

    public void setContent(java.util.List<ThreadContent> content) {
        this.content = content;
    }

    public java.util.List<ThreadContent> getThreadContent() {
        return threadContent;
    }

    public void setThreadContent(java.util.List<ThreadContent> threadContent) {
        this.threadContent = threadContent;
    }

    public java.util.List<com.xiaomi.bbs.activity.forum.ForumReply> getReplyList() {
        return replyList;
    }

    public void setReplyList(java.util.List<com.xiaomi.bbs.activity.forum.ForumReply> replyList) {
        this.replyList = replyList;
    }
}
