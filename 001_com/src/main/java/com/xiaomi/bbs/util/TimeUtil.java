/*
 * Turns epoch-millisecond times into display strings and into the bounds of the current day, using
 * the device's default time zone and locale. A new SimpleDateFormat is built on every call, so no
 * formatter is shared between threads. The relative-age methods read their unit labels from string
 * resources through the app context, so that context must already be available when they run.
 */
package com.xiaomi.bbs.util;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

  public static long timesMorning() {
    Calendar today_start = Calendar.getInstance();
    today_start.set(Calendar.HOUR_OF_DAY, 0);
    today_start.set(Calendar.SECOND, 0);
    today_start.set(Calendar.MINUTE, 0);
    today_start.set(Calendar.MILLISECOND, 0);
    return today_start.getTimeInMillis();
  }

  public static long timesNight() {
    Calendar today_night = Calendar.getInstance();
    // A lenient Calendar rolls hour 24 over to 00:00 of the next day, so the result is the first
    // millisecond after today rather than a time within it.
    today_night.set(Calendar.HOUR_OF_DAY, 24);
    today_night.set(Calendar.SECOND, 0);
    today_night.set(Calendar.MINUTE, 0);
    today_night.set(Calendar.MILLISECOND, 0);
    return today_night.getTimeInMillis();
  }

  public static String formatTime(long time) {
    SimpleDateFormat fmtTime = new SimpleDateFormat("yyyy年MM月dd日");
    Date date = new Date(time);
    return fmtTime.format(date);
  }

  public static String formatTimeWithOutYear(long time) {
    SimpleDateFormat fmtTime = new SimpleDateFormat(
        BbsApp.getContext().getString(R.string.view_image_date_format));
    Date date = new Date(time);
    return fmtTime.format(date);
  }


  public static String formatTimeBasic(long time) {
    SimpleDateFormat fmtTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    Date date = new Date(time);
    return fmtTime.format(date);
  }

  public static String formatTimeBasic2(long time) {
    SimpleDateFormat fmtTime = new SimpleDateFormat("MM-dd HH:mm");
    Date date = new Date(time);
    return fmtTime.format(date);
  }

  public static String formatTimeStr(long time) {
    SimpleDateFormat fmtTime = new SimpleDateFormat("yyyy.MM.dd");
    Date date = new Date(time);
    return fmtTime.format(date);
  }

  /**
   * Divides the elapsed seconds down through the units with integer truncation, for example 7200
   * gives 120 minutes, then 2 hours, then "2" plus the hour label. Months count as 30 days and
   * years as 12 such months.
   */
  public static String computeFromNowStr(long seconds) {
    // A zero or negative age is shown as one second ago.
    if (seconds <= 0) {
      seconds = 1;
    }
    String[] units = {BbsApp.getContext().getString(R.string.seconds_ago),
        BbsApp.getContext().getString(R.string.minute_ago), BbsApp.getContext().getString(R.string.hour_ago),
        BbsApp.getContext().getString(R.string.day_ago), BbsApp.getContext().getString(R.string.month_ago),
        BbsApp.getContext().getString(R.string.year_ago)};
    String unit = units[0];
    if (seconds >= 60) {
      seconds /= 60;
      unit = units[1];
      if (seconds >= 60) {
        seconds /= 60;
        unit = units[2];
        if (seconds >= 24) {
          seconds /= 24;
          unit = units[3];
          if (seconds >= 30) {
            seconds /= 30;
            unit = units[4];
            if (seconds >= 12) {
              seconds /= 12;
              unit = units[5];
            }
          }
        }
      }
    }
    return seconds + unit;
  }

  /**
   * Takes an absolute time in milliseconds. An age under a minute, including a future time, shows
   * only the just-now label; 3 days shows "3" plus the day label; older entries fall back to a
   * dotted date.
   */
  public static String computeFromNowStrNew(long time) {
    long seconds = (System.currentTimeMillis() - time) / 1000;
    if (seconds <= 0) {
      seconds = 1;
    }
    String[] units = { BbsApp.getContext().getString(R.string.just_now), BbsApp.getContext().getString(R.string.minute_ago), BbsApp.getContext().getString(R.string.hour_ago),
        BbsApp.getContext().getString(R.string.day_ago) };
    String unit = units[0];
    if (seconds > 0 && seconds < 60) {
      return unit;
    }
    if (seconds >= 60) {
      seconds /= 60;
      unit = units[1];
      if (seconds >= 60) {
        seconds /= 60;
        unit = units[2];
        if (seconds >= 24) {
          seconds /= 24;
          unit = units[3];
          // Exactly 7 days still shows as relative; 8 or more days shows the date instead.
          if (seconds> 7) {
              return formatTimeStr(time);
          }
        }
      }
    }
    return seconds + unit;
  }

  /**
   * Parses the JDBC timestamp form such as "2000-01-02 03:04:05". Null or malformed input returns
   * 0, which callers cannot tell apart from the epoch itself.
   */
  public static long strToTimestamp(String time) {
    Timestamp ts = null;
    try {
      ts = Timestamp.valueOf(time);
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
    return ts.getTime();
  }

}
