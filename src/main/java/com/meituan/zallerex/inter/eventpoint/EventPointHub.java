/*
 * Provides a single LogEventPoint that passes each logged entry to its registered listeners in
 * registration order. The listeners sit in a copy-on-write list, so adding listeners or clearing
 * the list during a log call leaves the running loop untouched.
 */
package com.meituan.zallerex.inter.eventpoint;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventPointHub extends LogEventPoint.EventPointSource {

    private LogListenerHub listenerHub = new LogListenerHub();


    @Override
    public LogEventPoint getEventPoint() {
        return listenerHub;
    }

    class LogListenerHub implements LogEventPoint {

        CopyOnWriteArrayList<LogListener<LogEntry>> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void log(LogEntry logEntry) {
            for (LogListener<LogEntry> listener : listeners) {
                listener.onEvent(logEntry);
            }
        }

        @Override
        public void addListener(LogListener<LogEntry> logEntryLogListener) {
            // A listener that is already registered, compared by equals, is not added again.
            listeners.addIfAbsent(logEntryLogListener);
        }

        @Override
        public void clear() {
            listeners.clear();
        }
    }

}
