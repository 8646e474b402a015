/*
 * Gson model of the answer shown under a question. Its fields pick the row layout: type img marks
 * an ad, an empty type marks title only, and the number of imgUrls chooses between the picture
 * layouts.
 */
package com.xiaomi.bbs.qanda.qandalist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.bbs.util.StringUtils;

import java.util.ArrayList;

public class RecommendAnswer {

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("message")
    @Expose
    public String message;

    @SerializedName("likes")
    @Expose
    public String likes;

    @SerializedName("imgUrls")
    @Expose
    public ArrayList<String> imgUrls;

    public boolean isAdType(){
        return "img".equals(type);
    }

    public String getFirstImageUrl(){
        return imgUrls != null && imgUrls.size() > 0 ? imgUrls.get(0) : "";
    }

    public boolean isOnlyTitle(){
        return StringUtils.isEmpty(type);
    }
}
