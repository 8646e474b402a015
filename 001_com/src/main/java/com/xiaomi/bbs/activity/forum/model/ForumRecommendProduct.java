/*
 * Describes one recommended product shown in a forum: its name, description, picture, price range,
 * button text and an action string, all filled by Gson; no method here does more than get or set a
 * field.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class ForumRecommendProduct {
    private String name;
    private String desc;
    private String pic;
    /**
     * The prices are boxed Float, so a price missing from the JSON stays null rather than 0;
     * callers must check before unboxing, or a NullPointerException follows.
     */
    private Float minPrice;
    private Float maxPrice;
    private String button;
    private String action;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Float getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Float minPrice) {
        this.minPrice = minPrice;
    }

    public Float getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(Float maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
