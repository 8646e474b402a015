package com.xiaomi.passport.appwhitelist.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The account server's answer to the white list request; usable when code is 0 and result "ok".
 */
public class AppWhiteListResponse {
    /**
     * Gson leaves this 0 when the key is absent, so check result as well.
     */
    @SerializedName("code")
    public int code;
    @SerializedName("result")
    public String result;
    @SerializedName("appWhiteList")
    public AppWhiteList appWhiteList;
}
