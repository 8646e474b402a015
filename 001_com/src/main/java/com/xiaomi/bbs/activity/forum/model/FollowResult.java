package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class FollowResult {
    /**
     * The key is all lowercase; an absent key reads 0.
     */
    private int isfollow;
    private String message;

    public int getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
