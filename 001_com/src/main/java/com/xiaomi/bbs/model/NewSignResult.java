/*
 * Gson model for the result of a sign-in call: a ground URL, a list of AwLog entries and a tips
 * string, each tied to its JSON key by @SerializedName. awLogList stays null when its key is
 * absent, and toString prints the list through each AwLog's own toString.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewSignResult {

    @SerializedName("ground")
    @Expose
    private String groundUrl;

    @SerializedName("awLogList")
    @Expose
    private List<AwLog> awLogList;

    @SerializedName("tips")
    @Expose
    private String tips;

    public String getGroundUrl() {
        return groundUrl;
    }

    public void setGroundUrl(String groundUrl) {
        this.groundUrl = groundUrl;
    }

    public List<AwLog> getAwLogList() {
        return awLogList;
    }

    public void setAwLogList(List<AwLog> awLogList) {
        this.awLogList = awLogList;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override public String toString() {
        return "NewSignResult{" +
                "groundUrl='" + groundUrl + '\'' +
                ", awLogList=" + awLogList +
                ", tips='" + tips + '\'' +
                '}';
    }
}
