/*
 * Checks that a recorded event reaches the debug log and that BabelSampler decides per tag from a
 * remote config. The config is seeded by writing a JSON object under the key "babel" in the
 * "horn_configs" preferences. HornManager.init runs after that write, and a new sampler then reads
 * the result. Each tag's entry is itself a JSON string, not a nested object.
 */
package com.meituan.android.common.babel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meituan.android.common.kitefly.DebugFlags;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BabelTest {

    @Test
    public void recordedEventReachesTheLog() {
        Context context = RuntimeEnvironment.getApplication();
        Babel.init(context);
        Babel.recordEvent("bike_unlock", "scan", Collections.<String, Object>singletonMap("bikeId", "B1"));

        boolean found = false;
        // Searches the log lines captured under DebugFlags.LOG_TAG for one that holds both the tag
        // and the extra's value.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DebugFlags.LOG_TAG)) {
            found |= item.msg.contains("\"tag\":\"bike_unlock\"") && item.msg.contains("B1");
        }
        assertTrue(found);
    }

    @Test
    public void samplerFollowsTheRemoteConfigPerTag() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Cases: toggle off; sample-rate type 0 with user_samplerate false or true; the same but
        // with this app's package in process_blacklist; and an entry that has no "direct" section.
        JSONObject config = new JSONObject()
                .put("off", "{\"direct\":{\"toggle\":false}}")
                .put("fixedOff", "{\"direct\":{\"toggle\":true,\"samplerate_type\":0,\"user_samplerate\":false}}")
                .put("fixedOn", "{\"direct\":{\"toggle\":true,\"samplerate_type\":0,\"user_samplerate\":true}}")
                .put("blocked", "{\"direct\":{\"toggle\":true,\"samplerate_type\":0,\"user_samplerate\":true,"
                        + "\"process_blacklist\":[\"" + context.getPackageName() + "\"]}}")
                .put("noDirect", "{\"other\":{}}")
                .put("pickup", "id-7");
        context.getSharedPreferences("horn_configs", Context.MODE_PRIVATE).edit()
                .putString("babel", config.toString()).commit();
        com.meituan.android.common.horn.HornManager.init(context);

        BabelSampler sampler = new BabelSampler(context);

        // Expected: off, fixedOff and blocked are dropped, fixedOn is kept, and both an entry
        // without "direct" and a tag missing from the config count as sampled.
        assertFalse(sampler.isSampled("off"));
        assertFalse(sampler.isSampled("fixedOff"));
        assertTrue(sampler.isSampled("fixedOn"));
        assertFalse(sampler.isSampled("blocked"));
        assertTrue(sampler.isSampled("noDirect"));
        assertTrue(sampler.isSampled("unknown"));
    }
}
