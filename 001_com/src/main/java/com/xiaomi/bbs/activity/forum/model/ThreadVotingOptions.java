/*
 * Describes one option of a post's vote, as listed in ThreadVote: its id, title, cover image,
 * amount, persent value and whether the current user picked it, all set by Gson.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class ThreadVotingOptions {
    private String poid;
    private String title;
    private String cover;
    /**
     * amount and persent are boxed, so they stay null when the JSON omits them; userVoted is
     * primitive and then reads false.
     */
    private Integer amount;
    private Double persent;
    private boolean userVoted;

    public String getPoid() {
        return poid;
    }

    public void setPoid(String poid) {
        this.poid = poid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Double getPersent() {
        return persent;
    }

    public void setPersent(Double persent) {
        this.persent = persent;
    }

    public boolean getUserVoted() {
        return userVoted;
    }

    public void setUserVoted(boolean userVoted) {
        this.userVoted = userVoted;
    }
}
