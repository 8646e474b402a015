package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class EssayData {
    private AuthorBean author;
    private CardBean card;
    private FeelingBean feeling;
    /**
     * Reads 0 when absent.
     */
    private int isRec;
    private boolean forward;

    /** Local state of a list row: an expanded text, and the empty row shown when a list has no posts. */
    public transient boolean expand;
    /**
     * Gson skips transient fields, so these are set only in code and start at their defaults after
     * every parse.
     */
    public transient boolean isEmptyType;
    public transient java.util.List<EssayRecommendUserInfo> recommendInfoList;

    /**
     * Returns this, so an empty row can be built and added in one expression, e.g. list.add(new
     * EssayData().setEmptyType()).
     */
    public EssayData setEmptyType() {
        isEmptyType = true;
        return this;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public void setAuthor(AuthorBean author) {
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

    public int getIsRec() {
        return isRec;
    }

    public void setIsRec(int isRec) {
        this.isRec = isRec;
    }

    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }
}
