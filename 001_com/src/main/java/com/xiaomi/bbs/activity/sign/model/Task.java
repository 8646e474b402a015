/*
 * Gson model of one task entry, mapping the JSON keys id, name, icon, description, applicants,
 * category, rewardtext, status and applystatus onto fields. TaskList holds lists of these for
 * daily and vip tasks. All text values arrive as Strings, applicants included, and the two state
 * fields are nullable Integers.
 */
package com.xiaomi.bbs.activity.sign.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Task {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("applicants")
    @Expose
    private String applicants;
    @SerializedName("category")
    @Expose
    private String category;
    /**
     * The JSON key is the lower-case rewardtext while the field is camel case; SerializedName
     * bridges the two.
     */
    @SerializedName("rewardtext")
    @Expose
    private String rewardText;
    /**
     * Boxed, so unboxing it for an int comparison throws when the key was absent.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("applystatus")
    @Expose
    private Integer applyStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApplicants() {
        return applicants;
    }

    public void setApplicants(String applicants) {
        this.applicants = applicants;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * The accessors keep the lower-case spelling getRewardtext and setRewardtext, unlike the
     * field, so callers must use that spelling; the same holds for getApplystatus.
     */
    public String getRewardtext() {
        return rewardText;
    }

    public void setRewardtext(String rewardText) {
        this.rewardText = rewardText;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getApplystatus() {
        return applyStatus;
    }

    public void setApplystatus(Integer applyStatus) {
        this.applyStatus = applyStatus;
    }
}
