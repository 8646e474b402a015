/*
 * Gson model for the home page header: a list of gallery items, a list of sections and a
 * background string for the section area, each read from its snake_case key. Both lists stay null,
 * not empty, when their keys are absent, so callers must null-check before iterating.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomePageHeaderEntity {
    @SerializedName("gallery_list")
    @Expose
    private List<GalleryEntity> galleryList = null;
    @SerializedName("section_list")
    @Expose
    private List<SectionEntity> sectionList = null;
    @SerializedName("section_bg")
    @Expose
    private String sectionBg;

    public List<GalleryEntity> getGalleryList() {
        return galleryList;
    }

    public void setGalleryList(List<GalleryEntity> galleryList) {
        this.galleryList = galleryList;
    }

    public List<SectionEntity> getSectionList() {
        return sectionList;
    }

    public void setSectionList(List<SectionEntity> sectionList) {
        this.sectionList = sectionList;
    }

    public String getSectionBg() {
        return sectionBg;
    }

    public void setSectionBg(String sectionBg) {
        this.sectionBg = sectionBg;
    }

}
