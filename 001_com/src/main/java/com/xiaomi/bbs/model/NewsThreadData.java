/*
 * Gson fills every field; missing keys leave the numbers at 0 and the text fields and images null.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A thread of a user's news list, read by Gson under the field names. dateline is in seconds.
 */
public class NewsThreadData {
    private String subject;
    private String authorname;
    private String avatar;
    /**
     * abstract is a Java keyword and cannot name a field, so the key is bound to summary and
     * getAbstract returns it.
     */
    @SerializedName("abstract")
    private String summary;
    private long dateline;
    private int views;
    private int replies;
    private int likeCount;
    private String device;
    private List<ImageItem> images;

    public String getSubject() {
        return subject;
    }

    public String getAuthorname() {
        return authorname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAbstract() {
        return summary;
    }

    /**
     * Returned in seconds, unlike CmsMainEntity's getters; multiply by 1000 before building a
     * Date.
     */
    public long getDateline() {
        return dateline;
    }

    public int getViews() {
        return views;
    }

    public int getReplies() {
        return replies;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getDevice() {
        return device;
    }

    public List<ImageItem> getImages() {
        return images;
    }
}
