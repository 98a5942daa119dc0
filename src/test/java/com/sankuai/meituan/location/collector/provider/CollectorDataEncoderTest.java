/*
 * Encodes one collector record that has empty cell and wifi lists and a GPS flag with an age of
 * 300. The test only checks that CollectorDataEncoder returns bytes rather than null, and that it
 * does not throw.
 */
package com.sankuai.meituan.location.collector.provider;

import static org.junit.Assert.assertNotNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Collector records encoded for upload. */
@RunWith(RobolectricTestRunner.class)
public class CollectorDataEncoderTest {

    @Test
    public void aRecordWithAnOldGpsFixIsStillEncoded() throws Exception {
        JSONObject record = new JSONObject().put("cgi", new JSONArray()).put("wifi", new JSONArray())
                .put("hasgps", true).put("gpsage", 300);
        byte[] encoded = new CollectorDataEncoder().encode(new JSONArray().put(record), new CollectorDataBuilder());
        assertNotNull(encoded);
    }
}
