/*
 * Holds one forum's id, name, description, header image address and a follow flag, as Gson fills
 * them from the server's JSON; each getter and setter only reads or writes its field.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class ForumInfoData {
    private String fid;
    private String name;
    private String description;
    private String navImg;
    /**
     * Gson matches the JSON key isFollow to this field by name; when the key is absent the field
     * stays false.
     */
    private boolean isFollow;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNavImg() {
        return navImg;
    }

    public void setNavImg(String navImg) {
        this.navImg = navImg;
    }

    public boolean getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }
}
