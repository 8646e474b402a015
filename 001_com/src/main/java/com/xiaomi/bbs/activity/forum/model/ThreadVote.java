/*
 * Holds a vote attached to a post: a status code, the most options one user may select, a total
 * user count and the list of ThreadVotingOptions.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class ThreadVote {
    private int status;
    private int maxSelected;
    private int totalUser;
    /**
     * The getter hands back this list itself, not a copy; it is null when the JSON has no list.
     */
    private java.util.List<ThreadVotingOptions> list;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMaxSelected() {
        return maxSelected;
    }

    public void setMaxSelected(int maxSelected) {
        this.maxSelected = maxSelected;
    }

    public int getTotalUser() {
        return totalUser;
    }

    public void setTotalUser(int totalUser) {
        this.totalUser = totalUser;
    }

    public java.util.List<ThreadVotingOptions> getList() {
        return list;
    }

    public void setList(java.util.List<ThreadVotingOptions> list) {
        this.list = list;
    }
}
