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
        final List<Long> times = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                times.add(System.currentTimeMillis());
                // Two server errors, then a 401, which ends the fetch.
                exchange.sendResponseHeaders(times.size() < 3 ? 500 : 401, -1);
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

        assertEquals(3, times.size());
        // The second retry waits longer than the first (5 s after 2 s).
        assertTrue(times.get(2) - times.get(1) > times.get(1) - times.get(0) + 2000);
    }

    @Test
    public void aClientErrorIsNotRetried() throws Exception {
        final List<Long> times = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                times.add(System.currentTimeMillis());
                // A 404, then a 401 that ends the fetch should it retry.
                exchange.sendResponseHeaders(times.size() < 2 ? 404 : 401, -1);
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

        assertEquals(1, times.size());
    }
}
