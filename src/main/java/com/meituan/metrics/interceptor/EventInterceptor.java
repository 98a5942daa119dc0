/*
 * Declares two callbacks, each handed a MetricEvent; implementations supply the behavior.
 */
package com.meituan.metrics.interceptor;

import com.meituan.metrics.model.MetricEvent;

public interface EventInterceptor {
    void onNewEvent(MetricEvent event);

    void onReportEvent(MetricEvent event);
}
