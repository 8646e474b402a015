/*
 * Carries a rush event's start and end times and a supplies string, filled by Gson; each accessor
 * reads or writes one field.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class ForumRushData {
    /**
     * Primitive long fields, so an absent time reads as 0.
     */
    private long startTime;
    private long endTime;
    private String supplies;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getSupplies() {
        return supplies;
    }

    public void setSupplies(String supplies) {
        this.supplies = supplies;
    }
}
