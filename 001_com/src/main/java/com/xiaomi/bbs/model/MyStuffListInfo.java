package com.xiaomi.bbs.model;

/**
 * One user of the follower and following lists (/v1/user/fanlist, /v1/user/followlist), read by
 * Gson under the field names. isFollow is 1 when the signed-in user follows this one.
 */
public class MyStuffListInfo {
    private String miid;
    private String userName;
    private String avatar;
    private String signhtml;
    private String groupTitle;
    /**
     * 0 when absent, so a missing key reads as not followed.
     */
    private int isFollow;

    public String getMiid() {
        return miid;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignhtml() {
        return signhtml;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public int getIsFollow() {
        return isFollow;
    }

    /**
     * Changes only this copy; nothing is sent to the server.
     */
    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }
}
