/*
 * Holds one image's attachment string with its width and height, as Gson reads them; the accessors
 * only get and set.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class ImagesBean {
    private String attachment;
    /**
     * Width and height are kept as strings, so any arithmetic on them needs parsing first.
     */
    private String width;
    private String height;

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
