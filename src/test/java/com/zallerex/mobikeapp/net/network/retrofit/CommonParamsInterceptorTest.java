/*
 * Checks the header map CommonParamsInterceptor builds from the application. Latitude and
 * longitude come from the latest value on the location stream, or from the default location when
 * no value has arrived. The map, mapType and platform headers hold fixed values, and the trace id
 * is 16 characters long. The expected location is read from the same stream at run time, so the
 * test passes whatever fix earlier tests left behind.
 */
package com.zallerex.mobikeapp.net.network.retrofit;

import static org.junit.Assert.assertEquals;

import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonParamsInterceptorTest {
    @Test
    public void theHeadersCarryTheCurrentLocationOrTheDefaultOne() {
        // Other tests of this run may have published a fix; before any, the default location counts.
        Location current = LocationServices.getLocationProvider().getLocationStream().getValue();
        Location expected = current != null ? current : LocationServices.getDefaultLocation();
        Map<String, String> headers = new CommonParamsInterceptor(RuntimeEnvironment.getApplication()).getHeaders();
        // Both coordinates are compared as the text String.valueOf makes from the doubles, so the
        // header must use the same formatting.
        assertEquals(String.valueOf(expected.latitude), headers.get("latitude"));
        assertEquals(String.valueOf(expected.longitude), headers.get("longitude"));
        assertEquals("BAIDU", headers.get("map"));
        assertEquals("BAIDU", headers.get("mapType"));
        assertEquals("1", headers.get("platform"));
        // Only the trace id's 16-character length is checked, not its value.
        assertEquals(16, headers.get("X-B3-TraceId").length());
    }
}
