/*
 * Reads the statistics state left behind by the application's start under Robolectric; nothing is
 * set up here.
 */
package com.zallerex.mobikeapp.util;

import static org.junit.Assert.assertTrue;

import com.meituan.android.common.statistics.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start sets up the statistics environment with the app's own values.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {
    @Test
    public void statisticsReportASignedOutUserWithoutCity() {
        assertTrue(Statistics.isInitialized());
        // The environment text must begin with a uid of 0 and an empty city value followed by a
        // space, which is what a signed-out user without a city gives.
        assertTrue(Statistics.environmentText(), Statistics.environmentText().startsWith("uid=0 city= "));
    }
}
