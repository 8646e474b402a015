package com.xiaomi.bbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of a user's threads from the v11 user thread list.
 */
public class NewsThreadList {
    @Expose
    @SerializedName("forum_data")
    public ArrayList<ForumData> threadDataList = new ArrayList<>();
    @Expose
    @SerializedName("page_count")
    public int pageCount;
}
