package com.xiaomi.bbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the user's favourite threads, as the favourites list returns it.
 */
public class FavoriteListItem {
    @Expose
    @SerializedName("forum_data")
    private ArrayList<ForumData> forumData = new ArrayList<>();
    @Expose
    @SerializedName("page_count")
    private Integer pageCount;

    public ArrayList<ForumData> getForumData() {
        return forumData;
    }

    public Integer getPageCount() {
        return pageCount;
    }
}
