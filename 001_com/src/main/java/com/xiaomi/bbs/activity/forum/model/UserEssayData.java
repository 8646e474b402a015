/*
 * Wraps one page of a user's essay list: a type code, the total page count and the feelings list
 * of EssayData, as Gson reads them.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class UserEssayData {
    private int type;
    /**
     * When the JSON has no totalPage this stays 0.
     */
    private int totalPage;
    private java.util.List<EssayData> feelings;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public java.util.List<EssayData> getFeelings() {
        return feelings;
    }

    public void setFeelings(java.util.List<EssayData> feelings) {
        this.feelings = feelings;
    }
}
