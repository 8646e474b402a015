/*
 * Holds a recommended user's id, name, avatar, a reason text and a follow value, with getters and
 * setters only. EssayData keeps a list of these in a transient field.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class EssayRecommendUserInfo {
    private String miid;
    private String userName;
    private String avatar;
    private String reason;
    /**
     * isFollow is an int, so a missing value reads 0 and callers compare numbers, not booleans.
     */
    private int isFollow;

    public String getMiid() {
        return miid;
    }

    public void setMiid(String miid) {
        this.miid = miid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }
}
