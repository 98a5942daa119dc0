/*
 * Writes messages to the Android log at a chosen level. Messages longer than 4000 characters are
 * split into consecutive pieces, and each piece is logged as its own entry.
 */
package com.meituan.android.common.utils.mtguard.MTGLog;

import android.util.Log;

public class LogPrinter {
    enum LogLevel {
        info,
        debug,
        error,
        verbose,
        warning
    }

    /**
     * Maps the level to the matching Log call. A level that matches none of the branches,
     * including null, falls back to info.
     */
    private static void printLog(String tag, String msg, LogLevel level) {
        if (level == LogLevel.debug) {
            Log.d(tag, msg);
        }
        else if (level == LogLevel.info) {
            Log.i(tag, msg);
        }
        else if (level == LogLevel.error) {
            Log.e(tag, msg);
        }
        else if (level == LogLevel.verbose) {
            Log.v(tag, msg);
        }
        else if (level == LogLevel.warning) {
            Log.w(tag, msg);
        }
        else {
            Log.i(tag, msg);
        }
    }

    /**
     * Steps through the text 4000 characters at a time. For example, a 9000-character message
     * becomes pieces 0–4000, 4000–8000 and 8000–9000, with the last piece taking whatever remains.
     */
    private static void printChunked(String tag, String msg, LogLevel level) {
        if (msg.length() > 4000) {
            for (int i = 0; i < msg.length(); i+= 4000) {
                if (i+ 4000 < msg.length()) {
                    printLog(tag, msg.substring(i,i+4000), level);
                }
                else {
                    printLog(tag, msg.substring(i,msg.length()), level);
                }
            }
        }
        else {
            printLog(tag, msg, level);
        }
    }

    static void debug(String tag, String msg) {
        printChunked(tag, msg, LogLevel.debug);
    }

    static void error(String tag, String msg) {
        printChunked(tag, msg, LogLevel.error);
    }
}
