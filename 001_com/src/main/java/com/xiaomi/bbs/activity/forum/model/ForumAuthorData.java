package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class ForumAuthorData {
    /**
     * Markup kept as the server sends it; this class does not parse it.
     */
    private String signhtml;

    public String getSignhtml() {
        return signhtml;
    }

    public void setSignhtml(String signhtml) {
        this.signhtml = signhtml;
    }
}
