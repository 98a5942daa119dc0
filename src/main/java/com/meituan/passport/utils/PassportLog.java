/*
 * Writes one comma-joined "Passport, tag, msg, extra" line to Logan with type 3.
 */
package com.meituan.passport.utils;

public class PassportLog {

    public static void log(String tag, String msg, String extra) {
        com.dianping.networklog.Logan.w("Passport, " + tag + ", " + msg + ", " + extra, 3);
    }
}
