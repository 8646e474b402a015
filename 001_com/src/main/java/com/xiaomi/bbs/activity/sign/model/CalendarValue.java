/*
 * One day cell of the sign-in calendar, filled by Gson from the year, month, day, type and
 * is_signed keys.
 */
package com.xiaomi.bbs.activity.sign.model;

import com.google.gson.annotations.SerializedName;

public class CalendarValue {

    @SerializedName("year")
    public String year;
    @SerializedName("month")
    public String month;
    @SerializedName("day")
    public String day;
    /**
     * NewSignCalendarView draws -1 as a dot with grey text, 0 as a current-month day, and any
     * other value as grey text.
     */
    @SerializedName("type")
    public int type;
    /**
     * Only 1 counts as signed when drawn.
     */
    @SerializedName("is_signed")
    public int isSigned;

    @Override
    public String toString() {
        return "CalendarValue{" +
                "year='" + year + '\'' +
                ", month='" + month + '\'' +
                ", day='" + day + '\'' +
                ", type=" + type +
                ", isSigned=" + isSigned +
                '}';
    }
}
