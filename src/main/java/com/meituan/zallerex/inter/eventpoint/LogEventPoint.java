/*
 * Contract for a log sink that accepts entries and listeners; an EventPointSource supplies the
 * sink instance.
 */
package com.meituan.zallerex.inter.eventpoint;

public interface LogEventPoint {

    void log(LogEntry logEntry);

    void addListener(LogListener<LogEntry> logEntryLogListener);

    void clear();

    abstract class EventPointSource {
        public abstract LogEventPoint getEventPoint();
    }
}
