package com.xiaomi.passport.appwhitelist.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One app of the white list: its package, the signatures it may be signed with and the service
 * ids it may ask tokens for ("any" first for all of them).
 */
public class AppWhiteListEntry {
    /**
     * Gson sets only the keys the JSON holds; absent ones stay null.
     */
    @SerializedName("packageName")
    public String packageName;
    @SerializedName("signatureHashes")
    public AppSignatureHash[] signatureHashes;
    @SerializedName("sids")
    public String[] sids;
}
