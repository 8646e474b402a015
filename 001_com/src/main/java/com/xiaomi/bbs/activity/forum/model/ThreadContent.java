/*
 * Models one block of a post's body as Gson reads it: the type string tells a reader which of the
 * many optional fields carry data, such as the text slots, image and size fields, a quote or
 * reply, a link, a video, a table of images, or a nested vote, activity, author, forum, rush,
 * product or related-thread object. Fields a block does not use stay at their defaults: null for
 * objects and boxed numbers, 0 for size. Each getter returns the stored reference itself, so a
 * caller changing a returned list changes this block too.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * One piece of a post's content; its type says which of the fields it uses.
 */
public class ThreadContent {
    /**
     * The type is a free string; nothing in this class checks it or clears fields that do not
     * match it.
     */
    private String type;
    /**
     * txt, txt1 and txt2 are three separate text slots; this class does not tie them to each
     * other.
     */
    private String txt;
    private String txt1;
    private String txt2;
    private String attr;
    private String label;
    private String html;
    private String url;
    /**
     * img and imgUrl are two separate strings; setting one does not touch the other.
     */
    private String img;
    private String imgUrl;
    /**
     * Boxed Integer, so a missing width or height is null; unboxing such a value into an int
     * throws a NullPointerException.
     */
    private Integer width;
    private Integer height;
    private String attach;
    /**
     * Primitive long, so an absent size reads as 0 and cannot be told apart from a real 0.
     */
    private long size;
    private String quote;
    private String reply;
    private String replyName;
    private String replyComment;
    private String linkTitle;
    private String linkUrl;
    private String video;
    /**
     * A nested list: an outer list of inner string lists; either level may be null or empty.
     */
    private java.util.List<java.util.List<String>> tableImageList;
    /**
     * Nested objects are filled only when the JSON carries the matching key; otherwise they stay
     * null.
     */
    private ThreadVote voteData;
    private ForumActivityData activityData;
    private ForumAuthorData authorData;
    private ForumInfoData forumInfoData;
    private ForumRushData forumRushData;
    /**
     * Both lists are null, not empty, when the JSON omits them, so loops over them need a null
     * check.
     */
    private java.util.List<ForumRecommendProduct> products;
    private java.util.List<ForumRelateThreadData> relateThreads;

    /** The bug report options of a feedback thread. */
    public com.xiaomi.bbs.activity.forum.feedback.BugInfo bugInfo;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getTxt1() {
        return txt1;
    }

    public void setTxt1(String txt1) {
        this.txt1 = txt1;
    }

    public String getTxt2() {
        return txt2;
    }

    public void setTxt2(String txt2) {
        this.txt2 = txt2;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    /**
     * Returns 0 for blocks that carry no size.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public String getReplyComment() {
        return replyComment;
    }

    public void setReplyComment(String replyComment) {
        this.replyComment = replyComment;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    /**
     * Returns the nested list itself; edits by the caller show up in this block.
     */
    public java.util.List<java.util.List<String>> getTableImageList() {
        return tableImageList;
    }

    public void setTableImageList(java.util.List<java.util.List<String>> tableImageList) {
        this.tableImageList = tableImageList;
    }

    public ThreadVote getVoteData() {
        return voteData;
    }

    public void setVoteData(ThreadVote voteData) {
        this.voteData = voteData;
    }

    public ForumActivityData getActivityData() {
        return activityData;
    }

    public void setActivityData(ForumActivityData activityData) {
        this.activityData = activityData;
    }

    public ForumAuthorData getAuthorData() {
        return authorData;
    }

    public void setAuthorData(ForumAuthorData authorData) {
        this.authorData = authorData;
    }

    public ForumInfoData getForumInfoData() {
        return forumInfoData;
    }

    public void setForumInfoData(ForumInfoData forumInfoData) {
        this.forumInfoData = forumInfoData;
    }

    public ForumRushData getForumRushData() {
        return forumRushData;
    }

    public void setForumRushData(ForumRushData forumRushData) {
        this.forumRushData = forumRushData;
    }

    public java.util.List<ForumRecommendProduct> getProducts() {
        return products;
    }

    public void setProducts(java.util.List<ForumRecommendProduct> products) {
        this.products = products;
    }

    public java.util.List<ForumRelateThreadData> getRelateThreads() {
        return relateThreads;
    }

    public void setRelateThreads(java.util.List<ForumRelateThreadData> relateThreads) {
        this.relateThreads = relateThreads;
    }
}
