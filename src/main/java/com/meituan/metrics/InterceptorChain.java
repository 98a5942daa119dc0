/*
 * Sends each metric event to every registered EventInterceptor in the order they were added, so
 * callers can treat the whole set as one interceptor.
 */
package com.meituan.metrics;

import com.meituan.metrics.interceptor.EventInterceptor;
import com.meituan.metrics.model.MetricEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InterceptorChain implements EventInterceptor {

    /**
     * The copy-on-write list lets interceptors be added while another thread loops over them; each
     * loop sees the list as it was when the loop began.
     */
    private final List<EventInterceptor> interceptors = new CopyOnWriteArrayList<>();

    public void addInterceptor(EventInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    @Override
    public void onNewEvent(MetricEvent event) {
        if (interceptors == null || event == null) {
            return;
        }
        for (EventInterceptor interceptor : interceptors) {
            // A null entry is skipped so the remaining interceptors still receive the event.
            if (interceptor == null) {
                continue;
            }
            interceptor.onNewEvent(event);
        }
    }

    @Override
    public void onReportEvent(MetricEvent event) {
        if (interceptors == null || event == null) {
            return;
        }
        for (EventInterceptor interceptor : interceptors) {
            if (interceptor == null) {
                continue;
            }
            interceptor.onReportEvent(event);
        }
    }
}
