/*
 * Gson model for one forum in the user's forum list: identifiers, display strings, a status code
 * and a follow flag, each bound to its snake_case JSON key. It holds no logic, and the getters and
 * setters read and write the private fields directly. The @Expose marks only take effect if the
 * parsing Gson is built to exclude unmarked fields, and every field here carries one.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyForumListInfo {
    /**
     * forum_id is kept as a String, so a caller must parse it before comparing it as a number.
     */
    @SerializedName("forum_id")
    @Expose
    private String forumId;

    @SerializedName("fup")
    @Expose
    private String fup;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("displayorder")
    @Expose
    private String displayorder;

    @SerializedName("icon")
    @Expose
    private String icon;

    @SerializedName("navimg")
    @Expose
    private String navimg;

    /**
     * Both status and is_follow are plain ints. An absent key leaves 0, and nothing here limits
     * the range.
     */
    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("is_follow")
    @Expose
    private int isfollow;

    @SerializedName("description")
    @Expose
    private String description;

    public String getForumId() {
        return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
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

    public String getDisplayorder() {
        return displayorder;
    }

    public void setDisplayorder(String displayorder) {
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
