/*
 * Holds one forum thread entry decoded from JSON. Each mapped field pairs @Expose with
 * @SerializedName, so the Java name can differ from the key: miid comes from authorid, dateLine
 * from dateline, and isForwardable from is_forward. The nested extra and card objects decode into
 * ForumExtraData and CardBean. Numbers and flags use wrapper types such as Integer, Long and
 * Boolean, so a missing key reads back as null rather than zero or false. Two fields, extraObject
 * and isEmptyType, carry no annotations, and the shown code changes them only through their own
 * setters.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.bbs.activity.forum.model.CardBean;

import java.util.List;

public class ForumData {
    @Expose
    @SerializedName("tid")
    private String tid;
    @Expose
    @SerializedName("fid")
    private String fid;
    @Expose
    @SerializedName("author")
    private String author;
    /**
     * The authorid key lands here. Its accessors are getMiid and setMiid; there is no getAuthorid.
     */
    @Expose
    @SerializedName("authorid")
    private String miid;
    @Expose
    @SerializedName("author_group")
    private String authorGroup;
    @Expose
    @SerializedName("avatar")
    private String avatar;
    /**
     * is_vip and uviplevel are separate keys with separate Integer values. Either can be null even
     * when the other is set.
     */
    @Expose
    @SerializedName("is_vip")
    private Integer isVip;
    @Expose
    @SerializedName("uviplevel")
    private Integer uviplevel;
    @Expose
    @SerializedName("subject")
    private String subject;
    @Expose
    @SerializedName("summary")
    private String summary;
    /**
     * Both timestamps are boxed Long, so getLastpost or getDateLine returns null when the key is
     * missing. Assigning that result straight to a long would throw NullPointerException.
     */
    @Expose
    @SerializedName("lastpost")
    private Long lastpost;
    @Expose
    @SerializedName("dateline")
    private Long dateLine;
    @Expose
    @SerializedName("views")
    private Integer views;
    @Expose
    @SerializedName("replies")
    private Integer replies;
    @Expose
    @SerializedName("digest")
    private Integer digest;
    @Expose
    @SerializedName("likes")
    private Integer likes;
    @Expose
    @SerializedName("view_type")
    private Integer viewType;
    @Expose
    @SerializedName("stamp")
    private String stamp;
    @Expose
    @SerializedName("stamp_id")
    private Integer stampId;
    @Expose
    @SerializedName("color")
    private String color;
    @Expose
    @SerializedName("top")
    private Integer top;
    @Expose
    @SerializedName("special")
    private Integer special;
    @Expose
    @SerializedName("cover_path")
    private String coverPath;
    @Expose
    @SerializedName("image_count")
    private Integer imageCount;
    /**
     * The explicit null is the same as the default. getImages returns null, not an empty list,
     * when images is absent, so check before iterating or reading image_count alongside it.
     */
    @Expose
    @SerializedName("images")
    private List<String> images = null;
    @Expose
    @SerializedName("extra")
    private ForumExtraData extra;
    @Expose
    @SerializedName("card")
    private CardBean card;
    /**
     * Despite the boolean-sounding name, this field is bound to is_forward and typed Integer. It
     * holds whatever number the server sends.
     */
    @Expose
    @SerializedName("is_forward")
    private Integer isForwardable;
    /**
     * The accessors for this Boolean are getLike and setLike. A null value means the is_like key
     * was not present.
     */
    @Expose
    @SerializedName("is_like")
    private Boolean isLike;
    @Expose
    @SerializedName("fav_time")
    private Long favTime;
    @Expose
    @SerializedName("forward_times")
    private Integer forwardTimes;
    /**
     * Holds any object attached from code. It has no JSON binding, and a caller must cast the
     * result of getExtraObject back to the type it stored.
     */
    private Object extraObject;
    /**
     * This is a primitive, so it starts false. Only setEmptyType sets it to true, and no method
     * here sets it back to false.
     */
    private boolean isEmptyType;

    /**
     * Returns this so the flag can be chained onto construction. For example, new
     * ForumData().setEmptyType() gives an entry whose isEmptyType() is true while every mapped
     * field is still null.
     */
    public ForumData setEmptyType() {
        isEmptyType = true;
        return this;
    }

    public boolean isEmptyType() {
        return isEmptyType;
    }

    public void setExtraObject(Object object) {
        extraObject = object;
    }

    public Object getExtraObject() {
        return extraObject;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getAuthor() {
        return author;
    }

    public String getMiid() {
        return miid;
    }

    public void setMiid(String miid) {
        this.miid = miid;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorGroup() {
        return authorGroup;
    }

    public void setAuthorGroup(String authorGroup) {
        this.authorGroup = authorGroup;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getIsVip() {
        return this.isVip;
    }

    public void setIsVip(Integer isVip) {
        this.isVip = isVip;
    }

    public Integer getUviplevel() {
        return this.uviplevel;
    }

    public void setUviplevel(Integer uviplevel) {
        this.uviplevel = uviplevel;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Long getLastpost() {
        return lastpost;
    }

    /**
     * This is the primitive overload. A call such as setLastpost(0L) or setLastpost(5) resolves
     * here because int widens to long before boxing is tried. setLastpost(null) goes to the Long
     * overload instead, because null cannot be a long.
     */
    public void setLastpost(long lastpost) {
        this.lastpost = lastpost;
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

    public Integer getDigest() {
        return digest;
    }

    public void setDigest(Integer digest) {
        this.digest = digest;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Integer getViewType() {
        return viewType;
    }

    public void setViewType(Integer viewType) {
        this.viewType = viewType;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public Integer getStampId() {
        return stampId;
    }

    public void setStampId(Integer stampId) {
        this.stampId = stampId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getTop() {
        return this.top;
    }

    public void setTop(Integer top) {
        this.top = top;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public Integer getImageCount() {
        return imageCount;
    }

    public void setImageCount(Integer imageCount) {
        this.imageCount = imageCount;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public Integer getSpecial() {
        return special;
    }

    public void setSpecial(Integer special) {
        this.special = special;
    }

    public ForumExtraData getExtra() {
        return extra;
    }

    public void setExtra(ForumExtraData extra) {
        this.extra = extra;
    }

    /**
     * This boxed overload is the only way to store null into lastpost from code.
     */
    public void setLastpost(Long lastpost) {
        this.lastpost = lastpost;
    }

    public CardBean getCard() {
        return card;
    }

    /**
     * The parameter is named atlas, but it is stored as the card returned by getCard.
     */
    public void setCard(CardBean atlas) {
        this.card = atlas;
    }

    public Integer getIsForwardable() {
        return isForwardable;
    }

    public void setIsForwardable(Integer isForwardable) {
        this.isForwardable = isForwardable;
    }

    public Boolean getLike() {
        return isLike;
    }

    public void setLike(Boolean like) {
        isLike = like;
    }

    public Integer getForwardTimes() {
        return forwardTimes;
    }

    public void setForwardTimes(Integer forwardTimes) {
        this.forwardTimes = forwardTimes;
    }

    public Long getFavTime() {
        return favTime;
    }

    public void setFavTime(Long favTime) {
        this.favTime = favTime;
    }

    public Long getDateLine() {
        return dateLine;
    }

    public void setDateLine(Long dateLine) {
        this.dateLine = dateLine;
    }
}
