/*
 * Describes one thread type option: typeid, fid, display order, name, an allowed flag and a
 * condition. It is built either from a JSON object or from explicit values. Afterward, name,
 * display order, allowed and condition can be changed, but typeid and fid cannot.
 */
package com.xiaomi.bbs.model;

import android.util.Log;

import org.json.JSONObject;

public class ThreadTypeInfo {

    private String typeid;
    private String fid;
    private String displayorder;
    private String name;
    private boolean allowed;
    /**
     * Neither constructor sets condition, so it is 0 until setCondition is called.
     */
    private int condition;

    public ThreadTypeInfo(JSONObject threadJsonObject) {
        // Logs the raw input, including the text "null", before the null check.
        Log.d("ThreadTypeInfo",String.valueOf(threadJsonObject));
        if (threadJsonObject != null) {
            typeid = threadJsonObject.optString("typeid");
            fid = threadJsonObject.optString("fid");
            name = threadJsonObject.optString("name");
            displayorder = threadJsonObject.optString("displayorder");
            // allowed is true only when the value is exactly 1; a missing key, 0 or 2 all give
            // false.
            allowed = threadJsonObject.optInt("allowed") == 1 ? true : false;
        }
    }

    /**
     * The argument order is typeid, fid, name, displayorder, allowed; condition still stays 0.
     */
    public ThreadTypeInfo(String typeid,String fid,String name,String displayorder,boolean allowed) {
        this.typeid = typeid;
        this.fid = fid;
        this.name = name;
        this.displayorder = displayorder;
        this.allowed = allowed;
    }

    public String getTypeid() {
        return typeid;
    }

    public String getFid() {
        return fid;
    }

    public String getDisplayorder() {
        return displayorder;
    }

    public void setDisplayorder(String displayorder) {
        this.displayorder = displayorder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    @Override
    public String toString() {
        return "ThreadTypeInfo{" +
                "allowed=" + allowed +
                ", typeid='" + typeid + '\'' +
                ", fid='" + fid + '\'' +
                ", name='" + name + '\'' +
                ", displayorder='" + displayorder + '\'' +
                ", condition=" + condition +
                '}';
    }
}
