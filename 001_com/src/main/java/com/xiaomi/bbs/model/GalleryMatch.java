/*
 * Pairs a list of gallery activities with a list of gallery types. The fields have no annotations,
 * so a name-based mapper would bind them to the keys activities and types.
 */
package com.xiaomi.bbs.model;

import java.util.ArrayList;
import java.util.List;

public class GalleryMatch {
    private List<GalleryActivityInfo> activities;
    private ArrayList<GalleryTypeInfo> types;

    /**
     * Returns the ArrayList itself, not a copy, so changes made through it show up in this object.
     */
    public ArrayList<GalleryTypeInfo> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<GalleryTypeInfo> types) {
        this.types = types;
    }

    public List<GalleryActivityInfo> getActivities() {
        return activities;
    }

    public void setActivities(List<GalleryActivityInfo> activities) {
        this.activities = activities;
    }
}
