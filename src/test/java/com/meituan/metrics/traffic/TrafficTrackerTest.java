/*
 * Feeds a tracker from TrafficTrackerFactory by hand through the life of one request and checks
 * the RequestRecord that TrafficProcessor hands to its listeners. Metrics is initialized and
 * enabled first. The tracker is then driven in order: start, wrapped request body, sent, response
 * headers, and finally the wrapped response body read to its end and closed.
 */
package com.meituan.metrics.traffic;

import static org.junit.Assert.assertEquals;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.snare.SnareHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrafficTrackerTest {

    @Test
    public void aTrackedRequestIsCountedAndSortedOnceItsResponseIsRead() throws Exception {
        // Everything in the config except isEnabled is left empty or null.
        Metrics.getInstance().init(RuntimeEnvironment.getApplication(), new MetricsConfig() {
            @Override
            public SnareHandler getSnareHandler() {
                return null;
            }

            @Override
            public String getToken() {
                return "";
            }

            @Override
            public String getChannel() {
                return "";
            }

            @Override
            public String getUuid() {
                return "";
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });
        final List<RequestRecord> completed = new ArrayList<>();
        // The listener stays registered on the process-wide TrafficProcessor, and completed
        // collects every record it reports.
        TrafficProcessor.getInstance().addListener(new TrafficListener() {
            @Override
            public void onRequestCompleted(RequestRecord record) {
                completed.add(record);
            }
        });
        String url = "https://img.example.com/bike.png";
        TrafficTracker tracker = TrafficTrackerFactory.createTracker(url, TrafficProcessor.getInstance());

        tracker.onRequestStart(url, Collections.<String, List<String>>emptyMap());
        OutputStream out = tracker.wrapOutputStream(new ByteArrayOutputStream());
        // Three bytes written through the wrapped stream become requestBodySize 3.
        out.write(new byte[]{1, 2, 3});
        tracker.onRequestSent();
        Map<String, List<String>> headers = Collections.singletonMap("Content-Type", Collections.singletonList("image/png"));
        tracker.onResponseReceived(200, "OK", headers);
        // Five zero bytes are read two at a time: 2, 2, 1, then -1 at the end, which gives
        // responseBodySize 5.
        InputStream in = tracker.wrapInputStream(new ByteArrayInputStream(new byte[5]));
        while (in.read(new byte[2]) != -1) {
            // read the whole body
        }
        in.close();

        // There is exactly one record even though the body was both read to its end and closed, so
        // completion is reported once.
        assertEquals(1, completed.size());
        RequestRecord record = completed.get(0);
        assertEquals(url, record.url);
        assertEquals(3, record.requestBodySize);
        assertEquals(5, record.responseBodySize);
        assertEquals(200, record.statusCode);
        // a static resource by its address
        assertEquals(0, record.category);
    }

    @Test
    public void aRequestWithoutHeadersIsAcceptedWhenTheSystemNamesAnAgent() {
        // The previous http.agent value is saved here and restored in finally, because system
        // properties outlive the test.
        String old = System.getProperty("http.agent");
        System.setProperty("http.agent", "Dalvik/2.1.0");
        try {
            String url = "https://api.example.com/bikes";
            TrafficTracker tracker = TrafficTrackerFactory.createTracker(url, TrafficProcessor.getInstance());
            // Headers are null; the test passes as long as starting and then failing the request
            // throw nothing.
            tracker.onRequestStart(url, null);
            tracker.onRequestFailed(url);
        } finally {
            if (old == null) {
                System.clearProperty("http.agent");
            } else {
                System.setProperty("http.agent", old);
            }
        }
    }
}
