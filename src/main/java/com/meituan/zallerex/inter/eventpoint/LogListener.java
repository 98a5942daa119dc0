/*
 * Single-method listener; EventPointHub uses it with LogEntry to receive each logged entry.
 */
package com.meituan.zallerex.inter.eventpoint;

public interface LogListener<T> {

    void onEvent(T event);
}
