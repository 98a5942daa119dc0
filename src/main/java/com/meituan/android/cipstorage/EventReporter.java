/*
 * Sink for reporting a named event along with its key-value payload.
 */
package com.meituan.android.cipstorage;

import java.util.Map;

public interface EventReporter {
    /**
     * 上报事件
     */
    void report(String id, Map<String, Object> values);
}
