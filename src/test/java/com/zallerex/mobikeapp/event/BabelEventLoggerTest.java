/*
 * Starts the Babel SDK on the test application, sends one info log and one error log through
 * BabelEventLogger, and reads back the JSON the SDK writes to logcat under its tag. The test then
 * checks each record's text, tag and level, and checks that the extra block carries both the
 * caller's options and the common fields.
 */
package com.zallerex.mobikeapp.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meituan.android.common.babel.Babel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A business log reaches the Babel SDK with the common parameters, the caller's options replacing
 * a common value of the same key; an error log goes at the error level.
 */
@RunWith(RobolectricTestRunner.class)
public class BabelEventLoggerTest {
    @Test
    public void logsCarryCommonParamsAndLevel() throws Exception {
        // The SDK has to be started before the logger is called, or nothing reaches logcat.
        Babel.init(RuntimeEnvironment.getApplication());
        Map<String, Object> option = new HashMap<>();
        option.put("zallerex_business_type", "consume_time");
        option.put("zallerex_city", "Beijing");
        BabelEventLogger.logInfo("zallerex_common_busniness", "splash", option);
        BabelEventLogger.logError("zallerex_common_busniness", "failed", option);

        // The last two entries under this tag are the two calls above, in the order they were
        // made.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("KiteFly");
        JSONObject info = new JSONObject(logs.get(logs.size() - 2).msg);
        JSONObject error = new JSONObject(logs.get(logs.size() - 1).msg);
        assertEquals("splash", info.getString("log"));
        assertEquals("zallerex_common_busniness", info.getString("tag"));
        // The info record uses level 0 and the error record uses level 1.
        assertEquals(0, info.getInt("level"));
        assertEquals("failed", error.getString("log"));
        assertEquals(1, error.getInt("level"));
        JSONObject extra = info.getJSONObject("extra");
        assertEquals("consume_time", extra.getString("zallerex_business_type"));
        assertEquals("Beijing", extra.getString("zallerex_city"));
        // Signed out: the user id is empty but present.
        assertEquals("", extra.getString("zallerex_userid"));
        // Only the presence of the location fields is checked, because their values depend on the
        // device state.
        assertTrue(extra.has("zallerex_adcode"));
        assertTrue(extra.has("zallerex_lat"));
        // The timestamp arrives as a string holding a positive number.
        assertTrue(Long.parseLong(extra.getString("zallerex_timestamp")) > 0);
    }
}
