/*
 * Checks that InterceptorChain passes an event given to its onNewEvent on to an interceptor
 * registered through addInterceptor, by recording what that interceptor receives.
 */
package com.meituan.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.meituan.metrics.interceptor.EventInterceptor;
import com.meituan.metrics.model.MetricEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The chain hands each event to the interceptors added to it. */
@RunWith(RobolectricTestRunner.class)
public class InterceptorChainTest {
    @Test
    public void anAddedInterceptorGetsTheEvent() {
        final List<MetricEvent> seen = new ArrayList<>();
        InterceptorChain chain = new InterceptorChain();
        chain.addInterceptor(new EventInterceptor() {
            @Override
            public void onNewEvent(MetricEvent event) {
                seen.add(event);
            }

            @Override
            public void onReportEvent(MetricEvent event) {
            }
        });
        // An empty anonymous subclass is enough, because only the object's identity is checked.
        MetricEvent event = new MetricEvent() {
        };

        chain.onNewEvent(event);

        assertEquals(1, seen.size());
        // assertSame rather than assertEquals: the chain must hand on this very object, not an
        // equal one.
        assertSame(event, seen.get(0));
    }
}
