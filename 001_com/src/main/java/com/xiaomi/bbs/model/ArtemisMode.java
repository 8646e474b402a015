/*
 * Holds a start-end window in Unix seconds, a dummy value and an auto-refresh flag read from JSON.
 * inside reports whether the current time falls in that window.
 */
package com.xiaomi.bbs.model;

import org.json.JSONObject;

public class ArtemisMode {
    private long start;
    private long end;
    private int dummy;
    private boolean auto_refresh;

    /**
     * jsonObject must not be null; missing keys become 0 or false.
     */
    public ArtemisMode(JSONObject jsonObject){
        this.start = jsonObject.optLong("start");
        this.end = jsonObject.optLong("end");
        this.dummy = jsonObject.optInt("dummy");
        this.auto_refresh = jsonObject.optBoolean("auto_refresh");
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getDummy() {
        return dummy;
    }

    public void setDummy(int dummy) {
        this.dummy = dummy;
    }

    public boolean isAuto_refresh() {
        return auto_refresh;
    }

    public void setAuto_refresh(boolean auto_refresh) {
        this.auto_refresh = auto_refresh;
    }

    public boolean inside(){
        long cur = System.currentTimeMillis()/1000;
        // Both bounds are inclusive. If start and end are both 0 because their keys were missing,
        // the result is false at any current time.
        return (cur >= start && cur <= end) ? true : false ;
    }
}
