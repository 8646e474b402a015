package com.xiaomi.bbs.model;

/**
 * A gallery activity a photo can join on upload (GalleryMatch "activities").
 */
public class GalleryActivityInfo {
    /**
     * 0 when the reply omits aid.
     */
    private int aid;
    private String title;

    public int getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }
}
