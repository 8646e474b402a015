/*
 * Holds three board-wide counts kept as strings: registered members, total posts and posts from
 * the previous day, each exposed through a getter and setter.
 */
package com.xiaomi.bbs.model;

import org.json.JSONObject;

public class BbsBoardGlobalTopInfo {
    /*
     * 注册会员数
     */
    private String globalMember;
    /**
     * 总帖数
     */
    private String globalPosts;
    /**
     * 昨日发帖数
     */
    private String lastDayPosts;

    /**
     * The constructor reads nothing from jsonObject, so all three fields stay null until their
     * setters run, and toString prints them as null.
     */
    public BbsBoardGlobalTopInfo(JSONObject jsonObject) {
    }

    public String getGlobalMember() {
        return globalMember;
    }

    public void setGlobalMember(String globalMember) {
        this.globalMember = globalMember;
    }

    public String getGlobalPosts() {
        return globalPosts;
    }

    public void setGlobalPosts(String globalPosts) {
        this.globalPosts = globalPosts;
    }

    public String getLastDayPosts() {
        return lastDayPosts;
    }

    public void setLastDayPosts(String lastDayPosts) {
        this.lastDayPosts = lastDayPosts;
    }

    @Override
    public String toString() {
        return "BbsBoardGlobalTopInfo{" +
                "globalMember='" + globalMember + '\'' +
                ", globalPosts='" + globalPosts + '\'' +
                ", lastDayPosts='" + lastDayPosts + '\'' +
                '}';
    }
}
