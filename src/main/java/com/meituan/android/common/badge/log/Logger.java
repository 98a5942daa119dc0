/*
 * Declares five logging calls, one per level, each taking a tag and message, plus an error call
 * that also carries a throwable.
 */
package com.meituan.android.common.badge.log;

/**
 * Where the badge SDK writes its log lines, by level.
 */
public interface Logger {
    void info(String tag, String message);

    void debug(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message);

    void errorWithThrowable(String tag, String message, Throwable t);
}
