/*
 * Round-trips logs through LogCacher. insertLog stores a log, queryLogs returns the stored logs
 * grouped as a map of lists, and deleteUploadedLog removes one by its id in string form. Each test
 * inserts one log and reads it back through only, so any entry left by another test makes it fail.
 */
package com.meituan.android.common.kitefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LogCacherTest {

    /**
     * Fails unless there is exactly one group holding exactly one log, and returns that log.
     */
    private static CachedLog only(Map<String, List<CachedLog>> groups) {
        assertEquals(1, groups.size());
        List<CachedLog> logs = groups.values().iterator().next();
        assertEquals(1, logs.size());
        return logs.get(0);
    }

    @Test
    public void cachedLogReadsBackWithItsTagsAndIsDeletedOnceUploaded() throws Exception {
        LogCacher cacher = new LogCacher(RuntimeEnvironment.getApplication());
        Log log = new Log.LogBuilder("scan failed").tag("bike_scan").category("fe_perf_report")
                .value(12.7).extra(Collections.<String, Object>singletonMap("bikeId", "B1")).build();

        assertTrue(cacher.insertLog(log));
        CachedLog cached = only(cacher.queryLogs());

        assertEquals("bike_scan", cached.type);
        assertEquals("fe_perf_report", cached.category);
        // The value 12.7 is stored as "12": the fraction is cut off, not rounded.
        assertEquals("12", cached.value);
        JSONObject tags = new JSONObject(cached.tags);
        assertEquals("B1", tags.getString("bikeId"));
        // The tags JSON holds the extra's entries plus the message under "log".
        assertEquals("scan failed", tags.getString("log"));

        assertTrue(cacher.deleteUploadedLog(String.valueOf(cached.id)));
        assertTrue(cacher.queryLogs().isEmpty());
    }

    @Test
    public void logWithoutTagOrValueIsKeptAsDefaultAndNil() {
        LogCacher cacher = new LogCacher(RuntimeEnvironment.getApplication());
        assertTrue(cacher.insertLog(new Log.Builder("").build()));

        CachedLog cached = only(cacher.queryLogs());
        // A log with an empty message and no tag, category or value is kept as "default",
        // "fe_log_report" and "nil".
        assertEquals("default", cached.type);
        assertEquals("fe_log_report", cached.category);
        assertEquals("nil", cached.value);
        assertTrue(cacher.deleteUploadedLog(String.valueOf(cached.id)));
    }
}
