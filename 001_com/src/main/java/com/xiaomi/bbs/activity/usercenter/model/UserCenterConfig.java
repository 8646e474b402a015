/*
 * Gson-mapped user center layout config: three lists of UserCenterSection read from the "tools",
 * "recommend" and "link" keys, each left null when its key is absent.
 */
package com.xiaomi.bbs.activity.usercenter.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserCenterConfig {
    @Expose
    @SerializedName("tools")
    public List<UserCenterSection> toolsList;

    @Expose
    @SerializedName("recommend")
    public List<UserCenterSection> recommendList;

    @Expose
    @SerializedName("link")
    public List<UserCenterSection> linkList;
}
