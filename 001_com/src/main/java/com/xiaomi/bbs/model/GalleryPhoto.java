package com.xiaomi.bbs.model;

/**
 * One photo of an author's or an activity's gallery, read by Gson. An empty-type photo is a
 * client-side placeholder for an empty list.
 */
public class GalleryPhoto {
    private int pid;
    private String pic;
    private int width;
    private int height;
    private String desc;
    /**
     * transient: Gson neither reads nor writes it, so a parsed photo is never empty-type, and only
     * setEmptyType marks one.
     */
    private transient boolean isEmptyType;

    /**
     * Returns this, so a placeholder takes one expression: new GalleryPhoto().setEmptyType().
     */
    public GalleryPhoto setEmptyType() {
        isEmptyType = true;
        return this;
    }

    public boolean isEmptyType() {
        return isEmptyType;
    }

    public int getPid() {
        return pid;
    }

    public String getPic() {
        return pic;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getDesc() {
        return desc;
    }
}
