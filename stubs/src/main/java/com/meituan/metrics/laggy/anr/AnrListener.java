// Stand-in for the metrics SDK's ANR watch (com.meituan.metrics.laggy.anr): told when the main
// thread has been stuck in one message for too long.
package com.meituan.metrics.laggy.anr;

import java.util.List;

public interface AnrListener {
    void onAnrEvent(String processName, String reason, List<StackTraceElement[]> stackTraces);
}
