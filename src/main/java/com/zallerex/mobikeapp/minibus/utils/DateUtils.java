/*
 * Formats, parses and compares millisecond timestamps for display, either in the device zone or in
 * a fixed GMT+8 zone. The day-label methods first ask daysBetween how many calendar days lie
 * between now and the target. They then pick a time-only, date-only or date-and-time pattern, and
 * for nearby days add a string resource before or after the date. Each call builds its own
 * SimpleDateFormat or Calendar, so calls share no state.
 */
package com.zallerex.mobikeapp.minibus.utils;

import android.content.Context;

import com.zallerex.mobikeapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    /**
     * format date with the given pattern
     */
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * format time in millis with the given pattern
     */
    public static String formatDate(long time, String neededFormat) {
        // The time is first cut down to what the pattern can express, so with "HH:mm" the seconds
        // and milliseconds are dropped before formatting.
        return formatDate(normalizeDate(time, neededFormat), neededFormat);
    }

    public static Date parseDate(String dateString, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date date;
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            // Unparseable text quietly yields the current moment, so callers cannot tell a failed
            // parse from a real result.
            date = new Date(System.currentTimeMillis());
        }
        return date;
    }

    public static Date normalizeDate(long time, String neededFormat) {
        // The time goes out to text and back through the pattern, which discards every field the
        // pattern omits: with "HH:mm", 23:15:42.500 comes back as 23:15 with zero seconds and
        // milliseconds.
        return parseDate(formatDate(new Date(time), neededFormat), neededFormat);
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }

    /**
     * format 23:15
     */
    public static String formatClockTime(Context context, long time, boolean east8) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        if (east8) {
            format.setTimeZone(getEast8TimeZone());
        }
        return format.format(date);
    }

    /**
     * 今天、明天、后天 -> 01:00
     * N天后 -> 01:00，all 为 true 时 -> 00月00日 02:02
     *
     * @param east8 使用东八区
     * @param all   N天后是否显示日期
     */
    public static String formatRelativeTime(Context context, long time, boolean east8, boolean all) {
        Date date1 = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        if (east8) {
            format.setTimeZone(getEast8TimeZone());
        }

        String result;
        // Days are counted as calendar days in the same zone as the format, not as 24-hour spans;
        // past days give a negative count and fall to the default branch.
        int days = daysBetween(System.currentTimeMillis(), time, east8);
        switch (days) {
            case 0:
                result = format.format(date1);
                break;
            case 1:
                result = format.format(date1);
                break;
            case 2:
                result = format.format(date1);
                break;
            default:
                if (all) {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                    Date dateTime = new Date(time);
                    if (east8) {
                        dateTimeFormat.setTimeZone(getEast8TimeZone());
                    }
                    result = dateTimeFormat.format(dateTime);
                } else {
                    result = format.format(date1);
                }
                break;
        }
        return result;
    }

    /**
     * 今天 -> 今天 0月0日（reverse 为 false 时 0月0日 今天）
     * 明天 -> 明天 0月0日
     * 后天 -> 后天 0月0日
     * N天后 -> 00月00日 02:02（reverse 为 false 时 0月0日）
     *
     * @param reverse      日的名称在前
     * @param globalSwitch 今天的开关
     */
    public static String formatDayLabel(Context context, long time, boolean east8, boolean reverse, boolean globalSwitch) {
        Date date1 = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("M月d日");
        if (east8) {
            format.setTimeZone(getEast8TimeZone());
        }

        String result;
        int days = daysBetween(System.currentTimeMillis(), time, east8);
        switch (days) {
            case 0:
                // globalSwitch affects only today: when it is off the today string is left out and
                // the date gets a single leading space; reverse moves the day name in front of the
                // date.
                if (globalSwitch) {
                    if (reverse) {
                        result = context.getString(R.string.mini_bus_date_time_today) + " " + format.format(date1);
                    } else {
                        result = format.format(date1) + " " + context.getString(R.string.mini_bus_date_time_today);
                    }
                } else {
                    result = " " + format.format(date1);
                }
                break;
            case 1:
                if (reverse) {
                    result = context.getString(R.string.mini_bus_date_time_tomorrow) + " " + format.format(date1);
                } else {
                    result = format.format(date1);
                }
                break;
            case 2:
                if (reverse) {
                    result = context.getString(R.string.mini_bus_date_time_after_tomorrow) + " " + format.format(date1);
                } else {
                    result = format.format(date1);
                }
                break;
            default:
                // Later days never get a day name: reverse picks the zero-padded month-day-time
                // pattern, otherwise the same unpadded date as nearer days.
                SimpleDateFormat laterDayFormat = null;
                if (reverse) {
                    laterDayFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                } else {
                    laterDayFormat = new SimpleDateFormat("M月d日");

                }
                Date laterDay = new Date(time);
                if (east8) {
                    laterDayFormat.setTimeZone(getEast8TimeZone());
                }
                result = laterDayFormat.format(laterDay);
                break;
        }
        return result;
    }

    /**
     * now time to a time in days
     */
    public static int daysFromToday(long time) {
        return daysBetween(System.currentTimeMillis(), time);
    }

    /**
     * return days between two days
     */
    public static int daysBetween(long first, long second) {
        return daysBetween(first, second, false);
    }

    /**
     * return days between two days, use east8 time zone or not
     */
    public static int daysBetween(long first, long second, boolean east8) {
        Date one = new Date(first);
        Date two = new Date(second);
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(one);
        c2.setTime(two);

        if (east8) {
            c1.setTimeZone(getEast8TimeZone());
            c2.setTimeZone(getEast8TimeZone());
        }

        // Adding the zone and daylight-saving offsets turns each instant into local wall-clock
        // milliseconds, so the division below counts local midnights.
        long time1 = one.getTime() + c1.get(Calendar.ZONE_OFFSET) + c1.get(Calendar.DST_OFFSET);
        long time2 = two.getTime() + c2.get(Calendar.ZONE_OFFSET) + c2.get(Calendar.DST_OFFSET);
        // Each time becomes a local day index (whole hours, then whole days), and the result is
        // the difference. Example: 23:00 on local day 0 is 82,800,000 ms, which is 23 hours or day
        // 0. 01:00 the next day is 90,000,000 ms, which is 25 hours or day 1. The two times are
        // two hours apart, yet the result is 1.
        return ((int) (time2 / (1000 * 3600))) / 24 - ((int) (time1 / (1000 * 3600))) / 24;
    }

    public static TimeZone getEast8TimeZone() {
        // A custom "GMT+hh" ID gives a fixed eight-hour offset with no daylight saving, so
        // DST_OFFSET is zero in this zone.
        return TimeZone.getTimeZone("GMT+08");
    }
}
