/*
 * Holds one page of gallery photos together with a page count and a string-to-string map decoded
 * from shop_url. The fields carry @SerializedName but not @Expose, so only a Gson instance that
 * does not demand @Expose will fill them.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class GalleryInfoList {
    @SerializedName("photo_list")
    private List<GalleryInfo> galleryInfoList;

    /**
     * A primitive int, so it reads as 0, not null, when page_count is missing.
     */
    @SerializedName("page_count")
    private int pageCount;

    /**
     * Decodes shop_url as a JSON object whose values are all strings. It stays null when the key
     * is absent.
     */
    @SerializedName("shop_url")
    private Map<String, String> shopUrl;

    public List<GalleryInfo> getGalleryInfoList() {
        return galleryInfoList;
    }

    public void setGalleryInfoList(List<GalleryInfo> galleryInfoList) {
        this.galleryInfoList = galleryInfoList;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public Map<String, String> getShopUrl() {
        return shopUrl;
    }

    public void setShopUrl(Map<String, String> shopUrl) {
        this.shopUrl = shopUrl;
    }

    /**
     * Builds its text from the List and Map toString results. A field that is null prints as
     * "null" and does not throw.
     */
    @Override
    public String toString() {
        return "GalleryInfoList{" +
                "galleryInfoList=" + galleryInfoList +
                ", pageCount=" + pageCount +
                ", shopUrl=" + shopUrl +
                '}';
    }
}
