package com.xiaomi.bbs.model;

/**
 * The answer to a photo upload: the new photo's id.
 */
public class GalleryResult {
    /**
     * Null when the reply carries no id.
     */
    private String id;

    public String getId() {
        return id;
    }
}
