/*
 * Holds one row of the user-central list: an id, an icon reference, a title and a count.
 */
package com.xiaomi.bbs.plugin.admin.user.model;

public class UserCentralData {
    public int mId;
    public int mIcon;
    public String mTitle;
    public int mCount;

    public UserCentralData(int id, int icon, String title, int count) {
        mId = id;
        mIcon = icon;
        mTitle = title;
        mCount = count;
    }
}
