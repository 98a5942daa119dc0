/*
 * Formats a count of seconds as mm:ss, or as h:mm:ss from one hour up, using the minute form for
 * the remainder.
 */
package com.zallerex.android;

/**
 * 常用工具
 */
public final class DurationFormatter {
    public static final String formatMinutesSeconds(long seconds) {
        int minutes = (int) (seconds / 60);
        long secondsInt = seconds - (minutes * 60);

        // Minutes and seconds are padded to two digits, but minutes are not capped: 125 gives
        // 02:05 and 3599 gives 59:59.
        String mm = minutes > 9 ? String.valueOf(minutes) : "0" + minutes;
        String ss = secondsInt > 9 ? String.valueOf(secondsInt) : "0" + secondsInt;

        return mm + ":" + ss;
    }

    public static final String formatHoursMinutesSeconds(long seconds) {
        long hours = seconds / 3600;

        if (hours == 0) {
            return formatMinutesSeconds(seconds);
        } else {
            // For 3725 seconds: hours 1, remainder 125, result 1:02:05; the hour part is never
            // padded.
            return hours + ":" + formatMinutesSeconds(seconds - (hours * 3600));
        }
    }
}
