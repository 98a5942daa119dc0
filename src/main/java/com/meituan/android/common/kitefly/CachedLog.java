/*
 * Holds one cached log row in package-private mutable fields with no logic, so any checks on the
 * values happen where rows are read or written.
 */
package com.meituan.android.common.kitefly;

/**
 * 数据库中缓存的一条日志，字段与表的列一一对应；type 为日志的标签。
 */
class CachedLog {
    int id;
    String type;
    long time;
    String uploaded;
    /** The log's tags (option values and text) as a JSON object's text. */
    String tags;
    String sversion;
    String oversion;
    String aversion;
    String token;
    String category;
    int status;
    int mainThread;
    String processName;
    /** The value as stored: a whole number's text, or "nil" when the log had none. */
    String value;
    String env;
    String networkType;
    String details;
    String raw;
}
