package com.synovia.yiconnect.im.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.synovia.yiconnect.im.common.SdkConstants;
import com.synovia.yiconnect.im.manager.YIConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Fetching the IM SDK's configs from a server that fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImApiTest {

    @Test
    public void configRetriesBackOffWhileTheServerKeepsFailing() throws Exception {
        // Two server errors, then a 401, which ends the fetch.
        List<Long> times = fetchConfigsAnswering(500, 500);

        assertEquals(3, times.size());
        // The second retry waits longer than the first (5 s after 2 s).
        assertTrue(times.get(2) - times.get(1) > times.get(1) - times.get(0) + 2000);
    }

    @Test
    public void aClientErrorIsNotRetried() throws Exception {
        // A 404, then a 401 that ends the fetch should it retry.
        assertEquals(1, fetchConfigsAnswering(404).size());
    }

    /** Fetches the configs from a server that answers the given codes in turn, then 401; returns the request times. */
    private static List<Long> fetchConfigsAnswering(final int... codes) throws Exception {
        final List<Long> times = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                times.add(System.currentTimeMillis());
                exchange.sendResponseHeaders(times.size() <= codes.length ? codes[times.size() - 1] : 401, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            YIConfig.applicationContext = RuntimeEnvironment.getApplication();
            SdkConstants.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();

            ImApi.fetchConfigs();
        } finally {
            server.stop(0);
        }
        return times;
    }
}
