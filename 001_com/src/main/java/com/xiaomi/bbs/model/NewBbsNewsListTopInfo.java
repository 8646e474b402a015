/*
 * Header data for a forum's post list, filled by hand from an org.json object in the constructor.
 * The constructor reads a snake_case key for every field, including threadsToday, attentions and
 * isFavor, which carry no @SerializedName. The annotations describe only part of the key mapping
 * and apply only when Gson parses the object. A null json leaves every field at its Java default.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class NewBbsNewsListTopInfo {
    /**
     * Read from threads_today; a missing key gives 0.
     */
    private int threadsToday;

    @SerializedName("threads_total")
    private long threadsTotal;

    private int attentions;

    @SerializedName("moderator")
    private String moderator;

    /**
     * In the JSON, is_favor is an int, and the constructor collapses it to a boolean. Any non-zero
     * value becomes true, so 1 and 2 both read true, while 0 or a missing key reads false.
     */
    private boolean isFavor;

    @SerializedName("focus_user_total")
    @Expose
    private int focusUserTotal;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("icon")
    @Expose
    private String icon;

    @SerializedName("navimg")
    @Expose
    private String navimg;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("QR")
    @Expose
    private String qrCode;

    public NewBbsNewsListTopInfo(JSONObject json) {
        if (json != null) {
            threadsToday = json.optInt("threads_today");
            // threads_total is read as a long, so counts beyond the int range survive;
            // threads_today and attentions use optInt.
            threadsTotal = json.optLong("threads_total");
            attentions = json.optInt("attentions");
            moderator = json.optString("moderator");
            isFavor = json.optInt("is_favor") != 0;
            focusUserTotal = json.optInt("focus_user_total");
            name = json.optString("name");
            icon = json.optString("icon");
            navimg = json.optString("navimg");
            description = json.optString("description");
            // The key is the uppercase "QR", which matches the @SerializedName on qrCode. A
            // missing key gives an empty string from optString rather than null.
            qrCode = json.optString("QR");
        }
    }

    public int getThreadsToday() {
        return threadsToday;
    }

    public void setThreadsToday(int threadsToday) {
        this.threadsToday = threadsToday;
    }

    public long getThreadsTotal() {
        return threadsTotal;
    }

    public void setThreadsTotal(long threadsTotal) {
        this.threadsTotal = threadsTotal;
    }

    public int getAttentions() {
        return attentions;
    }

    public void setAttentions(int attentions) {
        this.attentions = attentions;
    }

    public boolean isFavor() {
        return isFavor;
    }

    public void setFavor(boolean favor) {
        isFavor = favor;
    }

    public String getModerator() {
        return moderator;
    }

    public void setModerator(String moderator) {
        this.moderator = moderator;
    }

    public int getFocusUserTotal() {
        return focusUserTotal;
    }

    public void setFocusUserTotal(int focusUserTotal) {
        this.focusUserTotal = focusUserTotal;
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

    public String getNavimg() {
        return navimg;
    }

    public void setNavimg(String navimg) {
        this.navimg = navimg;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    @Override public String toString() {
        // Prints every parsed field, with strings quoted, so one log line shows what the
        // constructor read.
        return "NewBbsNewsListTopInfo{" +
                "threadsToday=" + threadsToday +
                ", threadsTotal=" + threadsTotal +
                ", attentions=" + attentions +
                ", isFavor=" + isFavor +
                ", moderator='" + moderator + '\'' +
                ", focusUserTotal=" + focusUserTotal +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", navimg='" + navimg + '\'' +
                ", description='" + description + '\'' +
                ", qrCode='" + qrCode + '\'' +
                '}';
    }
}
