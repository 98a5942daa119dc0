package com.zallerex.mobikeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The ride history: the screen asks the app's API for the first page, a small server on this
 * machine answers, the trips fill the list and a row opens that trip's page.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTripsActivityTest {
    private HttpServer server;
    private volatile String lastRequest = "";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            lastRequest = exchange.getRequestURI().getPath() + "?"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = ("{\"code\":0,\"object\":["
                    + "{\"tripid\":31,\"bikeid\":\"8600001\",\"times\":1600000000000,\"ridingtime\":\"12\",\"cost\":1.5},"
                    + "{\"tripid\":30,\"bikeid\":\"8600002\",\"times\":1500000000000,\"ridingtime\":\"5\",\"cost\":1}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void loadsTheFirstPageAndOpensATrip() throws Exception {
        MyTripsActivity activity = Robolectric.buildActivity(MyTripsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.my_trips_listview);
        for (int i = 0; i < 250 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, list.getAdapter().getCount());
        assertTrue(lastRequest, lastRequest.startsWith("/api/v2/trip/history?"));
        assertTrue(lastRequest, lastRequest.contains("lastid=0"));
        assertEquals(30, activity.lastTripId);

        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TripInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(31, next.getLongExtra(TripInfoActivity.EXTRA_TRIP_ID, 0));
        assertEquals("8600001", next.getStringExtra(TripInfoActivity.EXTRA_BIKE_ID));
    }
}
