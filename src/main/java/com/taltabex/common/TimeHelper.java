/*
 * Formats durations as minutes:seconds and turns the gap between two dates into an English phrase
 * such as "3 days ago". TimeDistanceFromNow parses a UTC timestamp string and passes it, with the
 * current time, to TimeDistance. TimeCounter is a separate elapsed-time timer.
 */
package com.taltabex.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeHelper {
  // Takes duration in seconds and returns minutes:seconds string representation
  public static String HumanizeDuration(double ticksInSec) {
    // Minutes are not wrapped at an hour and the fraction is dropped, so 125.7 gives "02:05" and
    // 3700 gives "61:40".
    String rv = (String.format(Locale.US, "%02d", (long) (ticksInSec / 60)) + ":");
    rv += String.format(Locale.US, "%02d", (long) ticksInSec % 60);
    return rv;
  }

  public static String TimeDistance(Date Time1, Date Time2) {
    long time1Ms = Time1.getTime();
    long time2Ms = Time2.getTime();
    long diffMs = time2Ms - time1Ms;

    if (diffMs <= 0) {
      return "Just now";
    }

    // Years and months use average lengths. Each smaller unit comes from what the larger ones
    // leave, so only the largest nonzero unit is reported.
    long monthMs = (long) (30.5 * 24 * 60 * 60 * 1000);
    long yearMs = (long) (365.25 * 24 * 60 * 60 * 1000);

    long years = diffMs / yearMs;

    if (years > 1) {
      return years + " years ago";
    } else if (years == 1) {
      return "One year ago";
    }
    long months = (diffMs % yearMs) / monthMs;
    if (months > 1) {
      return months + " months ago";
    } else if (months == 1) {
      return "One month ago";
    }

    long days = ((diffMs % yearMs) % monthMs) / (24 * 60 * 60 * 1000);
    if (days > 1) {
      return days + " days ago";
    } else if (days == 1) {
      return "Yesterday";
    }

    long hours = (((diffMs % yearMs) % monthMs) % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
    if (hours > 1) {
      return hours + " hours ago";
    } else if (hours == 1) {
      return "One hour ago";
    }
    // A gap under two minutes reads as "Just now"; for 90 seconds, hours is 0 and minutes is 1.
    long minutes = (((diffMs % yearMs) % monthMs) % (60 * 60 * 1000)) / (60 * 1000);
    if (minutes > 1) {
      return minutes + " minutes ago";
    } else {
      return "Just now";
    }
  }

  public static String TimeDistanceFromNow(String time1) {
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    String rv = "";
    Date time1Date;
    Date time2Date = cal.getTime();

    try {
      time1Date = dateFormat.parse(time1);
      rv = TimeDistance(time1Date, time2Date);
    } catch (ParseException e) {
      // Input that does not match the pattern comes back unchanged. A time in the future gives
      // "Just now".
      return time1;
    }
    return rv;
  }

  /**
   * Timing starts at construction. IsExpired is true once elapsed milliseconds reach seconds *
   * 1000, at once for 0, and Reset restarts the count from now.
   */
  public static class TimeCounter {
    private Date start = null;
    private long triggerTime = 0;

    public TimeCounter(long seconds) {
      Calendar cal = Calendar.getInstance();
      start = cal.getTime();
      triggerTime = seconds * 1000;
    }

    public boolean IsExpired() {
      Calendar cal = Calendar.getInstance();
      Date actual = cal.getTime();

      return ((actual.getTime() - start.getTime()) >= triggerTime);
    }

    public void Reset() {
      Calendar cal = Calendar.getInstance();
      start = cal.getTime();
    }
  }
}
