package com.xiaomi.bbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of a user's threads from the v11 user thread list (the list is "thread_data", as
 * BbsApiManager.getMyThreadList reads the same answer), shown by NewsThreadAdapter.
 */
public class NewsThreadList {
    @Expose
    @SerializedName("thread_data")
    public ArrayList<NewsThreadData> threadDataList = new ArrayList<>();
    @Expose
    @SerializedName("page_count")
    public int pageCount;
}
