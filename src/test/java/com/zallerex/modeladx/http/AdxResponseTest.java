/*
 * Tests the ad response parser. Nested ad fields, click-tracking lists and record info are read
 * from JSON, and unknown keys are skipped. Serializing a response and parsing it again gives an
 * equal response. A second test covers nested fields whose JSON value is not an object; these read
 * as shared empty instances.
 */
package com.zallerex.modeladx.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdxResponseTest {

    @Test
    public void readsTheAdsOfASpotAndWritesThemBack() throws Exception {
        String json = "{\"data\":{\"type\":2,\"spotId\":7,\"infos\":[{\"id\":42,\"title\":\"Ride free\","
                + "\"ads\":{\"adId\":\"a1\",\"isApp\":true,\"eventTrackingClick\":[\"http://t/1\",\"http://t/2\"]},"
                + "\"recordInfo\":{\"eventId\":9,\"docName\":\"spring\"},\"unknown\":{\"x\":[1,2]}}]}}";

        AdxResponse response = AdxResponse.Companion.parse(json);

        AdxInfo info = response.data.infos.get(0);
        assertEquals(7, response.data.spotId);
        assertEquals(42L, info.getId());
        assertEquals("Ride free", info.getTitle());
        assertEquals("a1", info.getAds().getAdId());
        assertTrue(info.getAds().isApp());
        assertEquals(2, info.getAds().getEventTrackingClick().size());
        assertEquals(9L, info.getRecordInfo().eventId);
        assertEquals("spring", info.getRecordInfo().docName);
        // In this round trip, serializing and parsing again must give a response equal to the
        // original, which relies on equals comparing field values.
        assertEquals(response, AdxResponse.Companion.parse(AdxResponse.Companion.serialize(response)));
    }

    @Test
    public void nestedValuesThatAreNoObjectsReadAsEmpty() throws Exception {
        // ads is null and recordInfo is an array; both fall back to the shared empty instance,
        // which assertSame checks by identity.
        AdxInfo info = AdxInfo.Companion.parse("{\"id\":1,\"ads\":null,\"recordInfo\":[1]}");
        assertSame(Ad.Companion.getEmpty(), info.getAds());
        assertSame(AdxRecordInfo.Companion.getEmpty(), info.getRecordInfo());

        // icon is an object, so it is read; screenshots is a string, so it becomes the shared
        // empty screenshots.
        PubContent content = PubContent.Companion.parse("{\"title\":\"t\",\"icon\":{\"url\":\"u\",\"width\":3},\"screenshots\":\"none\"}");
        assertEquals("u", content.getIcon().getUrl());
        assertEquals(3, content.getIcon().getWidth());
        assertSame(Screenshots.Companion.getEmptyScreenshots(), content.getScreenshots());

        // The keys name tracking slots. "8" holds an object with urls and is read, while "1" holds
        // a number and so reads as the empty value.
        EventTracking tracking = EventTracking.Companion.parse("{\"8\":{\"urls\":[\"http://e/8\"]},\"1\":5}");
        assertEquals("http://e/8", tracking.getEight().urls.get(0));
        assertSame(OneUrls.Companion.emptyValue(), tracking.getOne());
    }
}
