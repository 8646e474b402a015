/*
 * Converts values for display and input. It turns timestamps into relative-time text and reads
 * numbers and booleans from strings, falling back to a default on empty or bad input. It also
 * converts size strings with unit letters to bytes, moves between Dates and hour/minute pairs, and
 * wraps attachment ids in editor tags. The parse helpers feed each other: checkSize relies on
 * parseLong returning 0 for anything it cannot read.
 */
package com.xiaomi.bbs.qanda.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class FormatUtil {

    /**
     * diff is the age in ms. For example, 90,000 falls under 3,600,000 and gives 1 minute. A
     * future time gives a negative diff, which counts as "just now". Ages of 7 days or more go to
     * DateUtils.
     */
    public static String formateRelativeTime(Context context, long time) {
        long diff = System.currentTimeMillis() - time;
        String formated;
        Resources res = context.getResources();
        if (diff < 1000) {
            formated = context.getString(R.string.time_in_justnow);
        } else if (diff < 60000) {
            // The count is both the plural selector and the format argument, so "1 second" and "5
            // seconds" pick different forms.
            formated = res.getQuantityString(R.plurals.time_in_second, (int) (diff / 1000),
                    (int) (diff / 1000));
        } else if (diff < 3600000) {
            formated = res.getQuantityString(R.plurals.time_in_minute, (int) (diff / 60000),
                    (int) (diff / 60000));
        } else if (diff < 86400000) {
            formated = res.getQuantityString(R.plurals.time_in_hour, (int) (diff / 3600000),
                    (int) (diff / 3600000));

        } else if (diff < 604800000) {
            formated = res.getQuantityString(R.plurals.time_in_day, (int) (diff / 86400000),
                    (int) (diff / 86400000));
        } else {
            formated = String.valueOf(DateUtils.getRelativeTimeSpanString(time));
        }
        return formated;
    }


    /**
     * Base 10, with 0 as the default.
     */
    public static int parseInt(String s) {
        return parseInt(s, 10);
    }

    public static int parseInt(String s, int base) {
        return parseInt(s, base, 0);
    }

    public static int parseInt(String s, int base, int defaultValue) {
        if (StringUtils.isEmpty(s)) {
            return defaultValue;
        }
        try {
            // Trimmed first, so " 42 " gives 42. "4x", or a value beyond int range, throws
            // NumberFormatException and returns defaultValue.
            return Integer.parseInt(s.trim(), base);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Returns 0 for empty, malformed or out-of-range input, so a result of 0 does not tell these
     * apart from "0".
     */
    public static long parseLong(String summary) {
        long summaryCount = 0;
        if (StringUtils.isEmpty(summary)) {
            return summaryCount;
        } else {
            try {
                summaryCount = Long.valueOf(summary.trim());
                return summaryCount;
            } catch (NumberFormatException e) {
                return summaryCount;
            }
        }
    }

    public static boolean parseBoolean(String s) {
        boolean value = false;
        if (StringUtils.isEmpty(s)) {
            return value;
        } else {
            try {
                // Boolean.valueOf gives true only for "true" in any letter case. Any other text
                // gives false.
                value = Boolean.valueOf(s.trim());
                return value;
            } catch (NumberFormatException e) {
                return value;
            }

        }
    }

    /**
     * The result is boxed from a primitive, so it is never null. It is 0 for empty or bad input.
     */
    public static Float parseFloat(String s) {
        float value = 0f;
        if (StringUtils.isEmpty(s)) {
            return value;
        } else {
            try {
                value = Float.valueOf(s.trim());
                return value;
            } catch (NumberFormatException e) {
                return value;
            }

        }
    }

    public static Double parseDouble(String s) {
        double value = 0;
        if (StringUtils.isEmpty(s)) {
            return value;
        } else {
            try {
                value = Double.valueOf(s.trim());
                return value;
            } catch (NumberFormatException e) {
                return value;
            }

        }
    }

    /**
     * Converts to bytes with 1024-based units. For example, "2k" is uppercased to "2K", parseLong
     * gives 0, and 2 × 1024 = 2048. "3M" gives 3145728.
     */
    public static long checkSize(String size) {
        long bytes = 0;
        if (StringUtils.isEmpty(size)) {
            return bytes;
        } else {
            size = size.toUpperCase();
            // Only a positive plain number returns here. "0" or "-5" fall through to the unit
            // checks and, having no unit letter, end at 0.
            if (parseLong(size) > 0)
                return parseLong(size);
            // Unit letters are checked in the order B, K, M, G, and the text before the first
            // letter found is parsed.
            if (size.contains("B")) {
                String str = size.substring(0, size.indexOf('B'));
                return parseLong(str);
            } else if (size.contains("K")) {
                String str = size.substring(0, size.indexOf('K'));
                bytes = parseLong(str) * 1024;
                return bytes;
            } else if (size.contains("M")) {
                String str = size.substring(0, size.indexOf('M'));
                bytes = parseLong(str) * 1024 * 1024;
                return bytes;
            } else if (size.contains("G")) {
                String str = size.substring(0, size.indexOf('G'));
                // The multiply happens in long because parseLong returns long, so "2G" gives
                // 2147483648 without int overflow.
                bytes = parseLong(str) * 1024 * 1024 * 1024;
                return bytes;

            } else {
                return bytes;
            }

        }
    }

    /**
     * The hour of day and minute of a date, or null for no date.
     */
    public static int[] parseDate(Date date) {
        if (date == null) {
            return null;
        }
        // Uses the default time zone and locale Calendar.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new int[]{c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    /**
     * Today at hour:minute, with no seconds.
     */
    public static Date parseDate(int hour, int minute) {
        // The date fields stay those of today. Calendar is lenient by default, so out-of-range
        // values such as hour 25 roll into the next day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * The message tag of an uploaded image id, as the editor writes it: "[attachimg]aid[/attachimg]";
     * "" for an empty id and null for none.
     */
    public static String formateAttachment(String aid) {
        if (aid == null) {
            return null;
        }
        // A blank id gives "". For example, " 12 " gives "[attachimg]12[/attachimg]".
        return aid.trim().isEmpty() ? "" : "[attachimg]" + aid.trim() + "[/attachimg]";
    }
}
