/*
 * Holds an author's avatar, group title, id, name, VIP level and fan flag as plain fields with
 * getters and setters and no checks, and serves as the base of EssayDetail.AuthorBean.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class AuthorBean {
    private String avatar;
    private String grouptitle;
    private String miid;
    private String username;
    /**
     * vipLevel is a String, so nothing here parses it or limits its range.
     */
    private String vipLevel;
    /**
     * isFan is an int rather than a boolean: it reads 0 when never set, and callers must compare
     * it with a number.
     */
    private int isFan;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGrouptitle() {
        return grouptitle;
    }

    public void setGrouptitle(String grouptitle) {
        this.grouptitle = grouptitle;
    }

    public String getMiid() {
        return miid;
    }

    public void setMiid(String miid) {
        this.miid = miid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getIsFan() {
        return isFan;
    }

    public void setIsFan(int isFan) {
        this.isFan = isFan;
    }
}
