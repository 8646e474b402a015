package com.xiaomi.passport.appwhitelist.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The apps allowed to ask the account service for tokens.
 */
public class AppWhiteList {
    /**
     * Gson leaves this null when the JSON has no "entries" key.
     */
    @SerializedName("entries")
    public AppWhiteListEntry[] entries;
}
