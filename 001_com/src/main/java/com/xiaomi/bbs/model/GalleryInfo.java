package com.xiaomi.bbs.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the gallery stream (pai/homepage "photo_list"), read by Gson. type tells a photo
 * ("photo") from an activity card; phone keys the list's shop_url map.
 */
public class GalleryInfo {
    private String type;
    private int aid;
    private int pid;
    private String pic;
    /**
     * Both are 0 when the reply omits them.
     */
    private int width;
    private int height;
    private String desc;
    private String author;
    private String phone;
    /**
     * The like count as text, as sent; setLike(String) replaces it.
     */
    private String like;
    @SerializedName("is_like")
    private boolean isLike;

    public String getType() {
        return type;
    }

    public int getAid() {
        return aid;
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

    public String getAuthor() {
        return author;
    }

    public String getPhone() {
        return phone;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public boolean isLike() {
        return isLike;
    }

    /**
     * An overload of setLike(String): a boolean argument sets isLike, while a String sets the
     * count text. Neither overload changes the other field.
     */
    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }
}
