/*
 * Gson fills these fields by reflection, matching each key to a field name unless @SerializedName
 * names another key. The setters let client code build or change a board after parsing, for
 * example its follow state or follower count. Only dotColor has no setter, so it keeps whatever
 * the reply gave.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A board or a category of the board list (forum/boardlist), read by Gson. The keys are those
 * that BbsBoardInfo reads from the same reply. A category's subs holds its boards' ids;
 * forumsList is filled by the client from the stored boards.
 */
public class BoardInfo {
    /**
     * The reply's "forum_id" key lands here and is kept as a string, the same form as the ids
     * listed in a category's subs.
     */
    @SerializedName("forum_id")
    private String fid;
    private String fup;
    private String name;
    private int displayorder;
    private String icon;
    private String navimg;
    /**
     * Gson leaves this null when the key is absent, so check it before iterating.
     */
    private List<String> subs;
    private String dotColor;
    private int status;
    @SerializedName("threads_total")
    private int threadTotal;
    /**
     * isFollow and the counts are plain ints, so a missing key leaves them at 0.
     */
    @SerializedName("is_follow")
    private int isFollow;
    @SerializedName("focus_user_total")
    private int followers;
    private List<BoardInfo> forumsList;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFup() {
        return fup;
    }

    public void setFup(String fup) {
        this.fup = fup;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDisplayorder() {
        return displayorder;
    }

    public void setDisplayorder(int displayorder) {
        this.displayorder = displayorder;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNavimg() {
        return navimg;
    }

    public void setNavimg(String navimg) {
        this.navimg = navimg;
    }

    public List<String> getSubs() {
        return subs;
    }

    public void setSubs(List<String> subs) {
        this.subs = subs;
    }

    public String getDotColor() {
        return dotColor;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getThreadTotal() {
        return threadTotal;
    }

    public void setThreadTotal(int threadTotal) {
        this.threadTotal = threadTotal;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public List<BoardInfo> getForumsList() {
        return forumsList;
    }

    public void setForumsList(List<BoardInfo> forumsList) {
        this.forumsList = forumsList;
    }
}
