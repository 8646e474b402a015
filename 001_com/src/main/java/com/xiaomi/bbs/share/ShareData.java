/*
 * Read-only holder for a share's link, title, image URL and description, exposed only through
 * getters; nothing in the class assigns the fields.
 */
package com.xiaomi.bbs.share;

public class ShareData {

    private String url;
    private String title;
    private String imageUrl;//图片的url
    private String description;

    public String getUrl(){
        return url;
    }
    public String getTitle(){
        return title;
    }
    public String getImageUrl(){
        return imageUrl;
    }
    public String getDesctiption(){
        return description;
    }
}
