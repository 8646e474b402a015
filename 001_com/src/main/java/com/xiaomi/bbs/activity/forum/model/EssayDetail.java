/*
 * Gathers an essay page: its author, card and feeling parts, a page marker, a list of post ids,
 * reply records, a more-replies value and a forward flag. The author field uses the nested
 * AuthorBean, which adds nothing to the base AuthorBean. setAuthor therefore accepts only the
 * nested type, and a plain base AuthorBean cannot be passed in.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class EssayDetail {
    private EssayDetail.AuthorBean author;
    private CardBean card;
    private FeelingBean feeling;
    /**
     * page is kept as a String, and nothing here parses it.
     */
    private String page;
    private java.util.List<String> pidData;
    private java.util.List<BbsThreadDetailInfo> replys;
    /**
     * moreReply is an int even though its getter is named isMoreReply. It reads 0 when unset and
     * cannot be used directly as a condition.
     */
    private int moreReply;
    /**
     * canBeForward reads false when never set.
     */
    private boolean canBeForward;

    /** The essay's author, as the thread rows show it. */
    public static class AuthorBean extends com.xiaomi.bbs.activity.forum.model.AuthorBean {
    }

    public EssayDetail.AuthorBean getAuthor() {
        return author;
    }

    public void setAuthor(EssayDetail.AuthorBean author) {
        this.author = author;
    }

    public CardBean getCard() {
        return card;
    }

    public void setCard(CardBean card) {
        this.card = card;
    }

    public FeelingBean getFeeling() {
        return feeling;
    }

    public void setFeeling(FeelingBean feeling) {
        this.feeling = feeling;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public java.util.List<String> getPidData() {
        return pidData;
    }

    public void setPidData(java.util.List<String> pidData) {
        this.pidData = pidData;
    }

    public java.util.List<BbsThreadDetailInfo> getReplys() {
        return replys;
    }

    public void setReplys(java.util.List<BbsThreadDetailInfo> replys) {
        this.replys = replys;
    }

    public int isMoreReply() {
        return moreReply;
    }

    public void setMoreReply(int moreReply) {
        this.moreReply = moreReply;
    }

    public boolean isCanBeForward() {
        return canBeForward;
    }

    public void setCanBeForward(boolean canBeForward) {
        this.canBeForward = canBeForward;
    }
}
