package com.xiaomi.bbs.model;

/**
 * One banner of the home header ("gallery_list"), read by Gson: an image and the action a tap
 * dispatches.
 */
public class GalleryEntity {
    private String image;
    /**
     * Null when the banner has no action; check before dispatching a tap.
     */
    private HomePageDispatchActionEntity action;

    public String getImage() {
        return image;
    }

    public HomePageDispatchActionEntity getAction() {
        return action;
    }
}
