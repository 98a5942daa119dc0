/*
 * Callback that receives a lag's duration, thread name and sampled stack traces.
 */
package com.meituan.metrics.laggy;

import java.util.List;

public interface LaggyListener {
    void onLaggyEvent(long lagDuration, String threadName, List<StackTraceElement[]> stackTraceElements);
}
