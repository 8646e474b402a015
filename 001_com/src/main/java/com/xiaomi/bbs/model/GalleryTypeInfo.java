package com.xiaomi.bbs.model;

import java.io.Serializable;

/**
 * A photo category offered on upload (GalleryMatch "types"); handed to the picker in a Bundle.
 */
public class GalleryTypeInfo implements Serializable {
    /**
     * Serializable so the object can travel in a Bundle; any added field must be serializable too.
     */
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
