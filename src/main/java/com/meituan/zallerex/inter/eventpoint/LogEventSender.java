/*
 * Forwards entries to whatever LogEventPoint its provider returns at the moment of each call.
 */
package com.meituan.zallerex.inter.eventpoint;

public class LogEventSender {
    public static boolean enabled = false;
    private LogEventPoint.EventPointSource provider;

    public LogEventSender(LogEventPoint.EventPointSource provider) {
        this.provider = provider;
    }

    public LogEventPoint.EventPointSource getProvider() {
        return provider;
    }

    public void log(LogEntry logEntry) {
        // With a null provider, log does nothing.
        if (provider!=null) {
            provider.getEventPoint().log(logEntry);
        }
    }

    public void clear() {
        // Unlike log, clear has no null check, so it needs a non-null provider.
        provider.getEventPoint().clear();
    }
}
