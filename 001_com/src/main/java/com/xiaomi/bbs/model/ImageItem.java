package com.xiaomi.bbs.model;

/**
 * A picture of a listed thread: its address on the server.
 */
public class ImageItem {
    /**
     * Null when the reply omits url.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
