/*
 * Holds one page of a forum listing: regular entries under forum_data, pinned entries under
 * top_list, and the page number and page count. Both lists start as empty ArrayLists, so an object
 * built by its no-argument constructor has lists to work with even before data arrives. setData
 * copies another instance into this one, and checkNotNull reports whether any regular entries
 * exist.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ForumListItemInfo {

    /**
     * Starts as an empty list, but setForumData(null) can still make it null. checkNotNull tests
     * for that case.
     */
    @Expose
    @SerializedName("forum_data")
    private ArrayList<ForumData> forumData = new ArrayList<>();
    @Expose
    @SerializedName("top_list")
    private ArrayList<ForumData> topData = new ArrayList<>();
    /**
     * page and pageCount are boxed and stay null when their keys are absent.
     */
    @Expose
    @SerializedName("page")
    private Integer page;
    @Expose
    @SerializedName("page_count")
    private Integer pageCount;

    public ArrayList<ForumData> getForumData() {
        return forumData;
    }

    public void setForumData(ArrayList<ForumData> forumData) {
        this.forumData = forumData;
    }

    public ArrayList<ForumData> getTopData() {
        return topData;
    }

    public void setTopData(ArrayList<ForumData> topData) {
        this.topData = topData;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Copies both lists into new ArrayLists, so later adds or removes on either object do not
     * affect the other. The ForumData elements themselves stay shared, so editing one entry
     * changes it in both. The call throws NullPointerException if the source is null or either of
     * its lists is null.
     */
    public void setData(ForumListItemInfo forumListInfo) {
        this.forumData = new ArrayList<>(forumListInfo.forumData);
        this.topData = new ArrayList<>(forumListInfo.topData);
        this.page = forumListInfo.page;
        this.pageCount = forumListInfo.pageCount;
    }

    /**
     * Looks only at forumData; topData is ignored. For example, an empty forum_data with three
     * top_list entries gives false, while one forum_data entry gives true.
     */
    public boolean checkNotNull() {
        return forumData != null && forumData.size() != 0;
    }

}
