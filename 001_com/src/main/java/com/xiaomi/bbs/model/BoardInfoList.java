/*
 * Plain holder for three board lists: forums, categories and hot forums. Each list is set and read
 * through a matching setter and getter, and it stays null until its setter is called.
 */
package com.xiaomi.bbs.model;

import java.util.List;

public class BoardInfoList {

    private List<BoardInfo> forumList;


    private List<BoardInfo> catList;


    private List<HotForumInfo> hotList;

    /**
     * Returns the stored list itself, so changes made by the caller show up in this holder.
     */
    public List<BoardInfo> getForumList() {
        return forumList;
    }

    public void setForumList(List<BoardInfo> forumList) {
        this.forumList = forumList;
    }

    public List<BoardInfo> getCatList() {
        return catList;
    }

    public void setCatList(List<BoardInfo> catList) {
        this.catList = catList;
    }

    public List<HotForumInfo> getHotList() {
        return hotList;
    }

    public void setHotList(List<HotForumInfo> hotList) {
        this.hotList = hotList;
    }

    @Override
    public String toString() {
        return "BoardInfoList{" +
                "hotList=" + hotList +
                ", catList=" + catList +
                ", forumList=" + forumList +
                '}';
    }
}
