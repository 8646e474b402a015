/*
 * Top-level search response: Gson maps "list" to the hits and "forum_list" to the forums, and a
 * missing key leaves its field null.
 */
package com.xiaomi.bbs.activity.search.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResult {
    @SerializedName("list")
    @Expose
    public ArrayList<SearchInfo> searchInfoList;

    @SerializedName("forum_list")
    @Expose
    public ArrayList<ForumInfo> forumInfoList;

    public SearchResult() {

    }
}
