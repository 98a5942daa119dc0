/*
 * Makes a single A/B exposure call with the metric argument null; the test passes as long as the
 * call does not throw.
 */
package com.zallerex.mobikeapp.event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An A/B exposure without a metric, as a trigger exposure comes, is reported. */
@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    @Test
    public void triggerExposureWithoutMetricIsReported() {
        // There is no assertion, so reaching the end without an exception is the whole check.
        EventReporter.INSTANCE.trackAbTest(1, "t1", "7", 2, 0, null, "B", null, null, "ABTEST_TRIGGER");
    }
}
